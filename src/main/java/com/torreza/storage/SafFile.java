/*
 * A File whose delete and rename first try plain file access. On failure they retry through the
 * document tree the user granted, whose uri Prefs holds.
 */
package com.torreza.storage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.torreza.race.logger.Prefs;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * File with delete and rename falling back
 * to the permitted SAF tree
 * 
 *
 */

public final class SafFile extends File {
  
  public SafFile(String name) {
    super(name);  
  }

  public boolean deleteWithFallback(Context context) {
    boolean b = super.delete();
    if (!b) {
      Uri nameUri = Prefs.getPermittedUri (context);
      if (nameUri != null) {
        
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, nameUri);
        // The file is looked up by name among the tree's top-level entries only, so a file in a
        // subfolder of the tree is not found and the result stays false.
        DocumentFile fileDirectSuc = pickedDir.findFile(getName());
        if (fileDirectSuc != null)
          b = fileDirectSuc.delete();
        
      }
    }
    return b;
  }
  
  
  public boolean renameWithFallback(Context context, File file) throws FileNotFoundException {
    boolean b = super.renameTo(file);

    if (!b) {
      Uri nameUri = null; // try new android 5.0 permission storage way

      nameUri = Prefs.getPermittedUri (context);
      if (nameUri != null) {
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, nameUri);
        DocumentFile fileDirectSuc = pickedDir.findFile(getName());
        if (fileDirectSuc != null) {
          // Only the target's name is used, so the entry is renamed in place inside the tree and
          // the target's folder is not applied.
          b = fileDirectSuc.renameTo(file.getName());
        }
      }
    }

    return b;
  }

}
