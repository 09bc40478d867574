/*
 * Writes the files at paths into one zip archive at zipPath, opened through
 * StreamOpener.openOutputStream2 with append set to false. Files are added in array order. Any
 * exception is printed and stops the remaining files; the streams are still closed in finally.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.util.Log;

import com.torreza.storage.StreamOpener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the given files into a zip archive.
 */
public final class FileZipper {
  private String[] paths;
  private String zipPath;

  public FileZipper(String[] srcFiles, String zipFile) {
    paths = srcFiles;
    zipPath = zipFile;
  }

  public final void compress(Context context) {
    OutputStream fosOut = null;
    BufferedInputStream origin = null;
    ZipOutputStream out = null;
    try {
      fosOut =
        StreamOpener.openOutputStream2(new File(zipPath), false, context, null);
      out = new ZipOutputStream(new BufferedOutputStream(fosOut));

      // Files are copied in 2048-byte chunks; count is the number of bytes the last read filled,
      // so only that many are written.
      byte data[] = new byte[2048];

      for (int i = 0; i < paths.length; i++) {
        Log.v("Compress", "Adding: " + paths[i]);
        FileInputStream fi = new FileInputStream(paths[i]);
        origin = new BufferedInputStream(fi, 2048);

        // The entry is named after the text after the last slash, e.g. /sdcard/tracks/a.kml is
        // stored as a.kml.
        ZipEntry entry =
          new ZipEntry(paths[i].substring(paths[i].lastIndexOf("/") + 1));
        out.putNextEntry(entry);

        int count;

        while ((count = origin.read(data, 0, 2048)) != -1) {
          out.write(data, 0, count);
        }

        // origin keeps a reference to the latest source, so finally can close it if a copy throws
        // partway.
        origin.close();
      }

      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AppConfig.closeQuietly(origin);
      // Closing the zip stream also closes the wrapped file stream; fosOut is closed directly only
      // when the zip stream was never created.
      AppConfig.closeQuietly(out != null ? out : fosOut);
    }
  }
}
