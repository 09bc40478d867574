/*
 * A character writer over the stream that StreamOpener.openOutputStream2 returns, so it gets the
 * same SAF fallback and optional gzip compression by file extension. Writes use the platform
 * default charset.
 */
package com.torreza.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * writer on a stream opened by StreamOpener
 * 
 *
 */

public final class StorageWriter extends OutputStreamWriter {
  /**
   * Without a Context, a failed plain open is rethrown and no SAF fallback is tried.
   */
  public StorageWriter(String name) throws IOException {
    super(StreamOpener.openOutputStream2(new File(name), false, null, null));
  }

  // always appends; the byte only keeps this signature apart
  public StorageWriter(String name, byte unused) throws IOException {
    super(StreamOpener.openOutputStream2(new File(name), true, null, null));
  }

  public StorageWriter(File file) throws IOException {
    super(StreamOpener.openOutputStream2(file, false, null, null));
  }

  public StorageWriter(String name, Context context) throws IOException {
    super(StreamOpener.openOutputStream2(new File(name), false, context, null));
  }

  /**
   * With append set and the entry already in the SAF tree, the entry is opened in mode "wa";
   * otherwise "wt" is used.
   */
  public StorageWriter(String name, boolean append, Context context) throws IOException {
    super(StreamOpener.openOutputStream2(new File(name), append, context, null));
  }

  public StorageWriter(File dummyfile, boolean append, Context context) throws IOException {
    super(StreamOpener.openOutputStream2(dummyfile, append, context, null));
  }
}
