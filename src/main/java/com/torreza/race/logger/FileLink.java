/*
 * Builds the links shown for one uploaded file: a full URL made from prefix and host, shortened
 * main, download and edit links chosen by the storage service named in the source, and matching
 * HTML anchors. All the work happens in the constructor, which fills public string fields that
 * start empty. Any exception is logged and ends construction early, so fields set before it keep
 * their values and the rest stay empty.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

import java.net.URLDecoder;

final class FileLink {
    public String fullUrl = "";
    public String host = "";
    public String editUrl = "";
    public String linkUrl = "";
    public String downloadUrl = "";
    public String editLink = "";
    public String linkHtml = "";
    public String downloadHtml = "";
    public String editHtml = "";


    public String description = "";
    public String manageLabel = "";
    public String downloadLabel = "";
    public String fileName = "";
    public String source = "";

    public String service = "";
    public String resource = "";

    public FileLink(final UrlShortener sourceShortener, final String prefix, final String linkHost, final String editingUrl,
            final String sourceName, final String theFileName) {

        try {
            // the "gdrive/vmt" source uses the prefix alone
            if (sourceName.equalsIgnoreCase("gdrive/vmt")) {
                fullUrl = prefix;
            } else {
                fullUrl = prefix + linkHost;
            }

            host = linkHost;
            editUrl = editingUrl;
            source = sourceName;

            // The lookbehind splits after each slash and keeps it, so "gdrive/vmt" gives service
            // "gdrive/" and resource "vmt". A source without a slash makes sourcePath[1] throw,
            // and the catch logs it.
            final String[] sourcePath = source.split("(?<=[/])");
            service = sourcePath[0];
            resource = sourcePath[1];

            fileName = theFileName;

            // track files get their own shortened link
            final boolean fileDownloadable = fileName.endsWith(".kmz") || fileName.endsWith(".kml") || fileName.endsWith(".gpx");
            if (fileDownloadable) {
                linkUrl = sourceShortener.shorten(fullUrl, source, fileName);
            } else {
                linkUrl = "";
            }

            // Unlike the equality check above, this test is case sensitive and matches any source
            // containing the text; it shortens the link even for non-track files.
            if (sourceName.contains("gdrive/vmt")) {
                linkUrl = sourceShortener.shorten(fullUrl, source, fileName);
            }

            host = AppConfig.trimAffix(host, "http://");
            host = AppConfig.trimAffix(host, "https://");

            // prepare targets for links and buttons
            description = fileName + " on " + source;
            manageLabel = "manage";
            downloadLabel = "download";

            // Branches are tried in this order and the first match wins, so a source containing
            // both "dropbox" and "gdrive" takes the dropbox branch. A source that matches none
            // leaves downloadUrl empty.
            if (source.contains("uos")) {
                downloadUrl = sourceShortener.shorten("http://www.uploads.example/ugl/" + host, "uos/download", fileName);
                if (editUrl != null && !editUrl.equalsIgnoreCase("")) {
                    editLink = sourceShortener.shorten(editUrl, "uos/edit", fileName);
                }
            } else if (source.contains("dropbox")) {
                // The host is rebuilt from the decoded original, so the trimming done above is
                // repeated on the decoded text.
                host = URLDecoder.decode(linkHost);
                host = AppConfig.trimAffix(host, "http://");
                host = AppConfig.trimAffix(host, "https://");

                downloadUrl = sourceShortener.shorten("http://" + host, "dropbox/download", fileName);
                // This replaces the caller's edit URL, so dropbox always gets an edit link,
                // pointing at the same host with "?dl=0" in place of "?dl=1".
                editUrl = "http://" + host.replace("?dl=1", "?dl=0");
                if (editUrl != null && !editUrl.equalsIgnoreCase("")) {
                    editLink = sourceShortener.shorten(editUrl, "dropbox/edit", fileName);
                }
            } else if (source.contains("ftp")) {
                // FTP sources get a download link only, and editLink stays empty.
                downloadUrl = sourceShortener.shorten("http://" + host, "ftp/download", fileName);
            } else if (source.contains("gdrive")) {
                host = URLDecoder.decode(linkHost);
                host = AppConfig.trimAffix(host, "http://");
                host = AppConfig.trimAffix(host, "https://");

                downloadUrl = sourceShortener.shorten("http://" + host, "gdrive/download", fileName);
                if (editUrl != null && !editUrl.equalsIgnoreCase("")) {
                    editLink = sourceShortener.shorten(editUrl, "gdrive/edit", fileName);
                }
            } else if (source.contains("skydrive") || source.contains("onedrive")) {
                host = URLDecoder.decode(linkHost);
                host = AppConfig.trimAffix(host, "http://");
                host = AppConfig.trimAffix(host, "https://");

                downloadUrl = sourceShortener.shorten("http://" + host, "onedrive/download", fileName);
                if (editUrl != null && !editUrl.equalsIgnoreCase("")) {
                    editLink = sourceShortener.shorten(editUrl, "onedrive/edit", fileName);
                }
            }

            // Non-track files, other than gdrive/vmt ones, end up with the download link as their
            // main link.
            if (linkUrl.equalsIgnoreCase("")) {
                linkUrl = downloadUrl;
            }

            // build links / buttons
            linkHtml = "<a href=\"" + linkUrl + "\">" + description + "</a>";
            downloadHtml = "<a href=\"" + downloadUrl + "\">" + downloadLabel + "</a>";
            // editHtml stays empty when there is no edit URL. The five-argument constructor
            // ensures that for every source except dropbox.
            if (editUrl != null && !editUrl.equalsIgnoreCase("")) {
                editHtml = "<a href=\"" + editLink + "\">" + manageLabel + "</a>";
            }
        } catch (final Exception ex) {
            DebugLog.logErrorWithTrace("UGL_URL", "Error while preparing URL", ex);
        }
    }

    public FileLink(final UrlShortener sourceShortener, final String prefix, final String linkHost, final String sourceName,
            final String theFileName) {
        this(sourceShortener, prefix, linkHost, "", sourceName, theFileName);
    }
}
