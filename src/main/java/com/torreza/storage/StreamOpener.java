package com.torreza.storage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * neutral stream handling
 * 
 * original file name is always given
 * for consistently chosing the stream type
 * 
 *
 */

public final class StreamOpener {

  /**
   * The file name decides the compression whatever opened the stream. With a null context, or
   * before Lollipop, a failed plain open is rethrown.
   */
  public static OutputStream openOutputStream2(File originalLocalFile, boolean append, Context context, String saFileNameAppend) throws IOException {

    OutputStream os = null;
    IOException plainError = null;

    /* try old file access ways */
    try {
      os = new FileOutputStream(originalLocalFile, append);
    }
    catch (IOException eio) {
      if (context == null || !AppConfig.isLollipopOrNewer()) throw eio;
      plainError = eio;
    }

    /* try new android 5.0 permission storage way */
    if (os == null && context != null) {
      Uri nameUri = Prefs.getPermittedUri (context);
      if (nameUri != null) {
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, nameUri);
        DocumentFile fileDirectSuc = pickedDir.findFile(originalLocalFile.getName());
        OutputStream saStream = null;
        // Appending to an entry found in the tree uses mode "wa". Otherwise an entry found is
        // reused, or a new entry is made when it is absent, and opened with "wt". A non-null
        // saFileNameAppend replaces either mode.
        if (append && fileDirectSuc != null) {
          saFileNameAppend = saFileNameAppend == null ? "wa" : saFileNameAppend;
          saStream = context.getContentResolver().openOutputStream(fileDirectSuc.getUri(), saFileNameAppend);
        }
        else {
          saFileNameAppend = saFileNameAppend == null ? "wt" : saFileNameAppend;
          DocumentFile newFile = fileDirectSuc != null ? fileDirectSuc : pickedDir.createFile("", originalLocalFile.getName());
          if (newFile == null) throw new IOException("cannot create " + originalLocalFile.getName());
          saStream = context.getContentResolver().openOutputStream(newFile.getUri(), saFileNameAppend);
        }
        os = saStream;
      }
    }
    if (os == null && plainError != null) throw plainError;

    // Only the first matching type is wrapped, and poi.kml and log_poi.kml stay uncompressed. The
    // true flag makes flush() write out what is compressed so far instead of holding it until
    // close.
    if (Prefs.prefs_compr_of_nmea &&
        (originalLocalFile.getName().toLowerCase().endsWith(".nmea") || originalLocalFile.getName().toLowerCase().endsWith(".txt"))) {
      os = new GZIPOutputStream(os, true);
    }
    else if (Prefs.prefs_compr_of_kml &&
        originalLocalFile.getName().toLowerCase().endsWith(".kml") &&
        !originalLocalFile.getName().equalsIgnoreCase("poi.kml") &&
        !originalLocalFile.getName().equalsIgnoreCase("log_poi.kml")) {
      os = new GZIPOutputStream(os, true);
    }
    else if (Prefs.prefs_compr_of_gpx &&
        originalLocalFile.getName().toLowerCase().endsWith(".gpx")) {
      os = new GZIPOutputStream(os, true);
    }

    else if (Prefs.prefs_compr_of_csv &&
        originalLocalFile.getName().toLowerCase().endsWith(".csv")) {
      os = new GZIPOutputStream(os, true);
    }
    return os;
  }

}
