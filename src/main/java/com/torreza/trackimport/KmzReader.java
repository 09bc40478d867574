package com.torreza.trackimport;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens the archive once in the constructor. The stream that openKmlStream returns closes the
 * archive when it is closed.
 */
public final class KmzReader {
    private ZipFile zipFile;

    public KmzReader(File kmzFile) throws IOException {
        zipFile = new ZipFile(kmzFile);
    }

    /**
     * Returns a stream over the first entry, in archive order, whose name ends in ".kml" in any
     * letter case. Returns null when there is no such entry.
     */
    public final synchronized InputStream openKmlStream() throws IOException {
        InputStream is = null;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        while (entries.hasMoreElements()) {
            final ZipEntry entry = (ZipEntry) entries.nextElement();
            if (!entry.getName().toLowerCase().endsWith(".kml")) {
                continue;
            } else {
                is = new FilterInputStream(zipFile.getInputStream(entry)) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        zipFile.close();
                    }
                };
                break; // the first KML entry is used
            }
        }

        return is;
    }
}
