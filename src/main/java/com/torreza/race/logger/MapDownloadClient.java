package com.torreza.race.logger;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

/**
 * Browses the map download page in its own view. A link to a .map file is downloaded into the
 * maps folder, where the offline map settings list it; its end opens the "Download complete" dialog.
 */
final class MapDownloadClient extends WebViewClient {

	final MapDownload owner;

	MapDownloadClient(MapDownload owner, byte unused) {
		this.owner = owner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.toLowerCase().endsWith(".map")) {
			return false;
		}
		String name = new File(Uri.parse(url).getLastPathSegment()).getName();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		request.setDestinationUri(Uri.fromFile(new File(Prefs.getMapsDir(), name)));
		AutoStart.pendingDownloads.put(((DownloadManager) owner.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request), name);
		Toast.makeText(owner, name, Toast.LENGTH_LONG).show();
		return true;
	}
}
