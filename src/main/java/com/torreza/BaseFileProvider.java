/*
 * Read-only content provider base that answers every query with one row describing the file named
 * by the URI, and rejects insert, update and delete. Subclasses supply the size by overriding
 * getFileSize.
 */
package com.torreza;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.net.URLConnection;

abstract class BaseFileProvider  extends ContentProvider{
	  private static final String[] DEFAULT_PROJECTION = new String[] { "_display_name", "_size", "_data" };

	  @Override
	  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    // With no projection the row has the three default columns; requested columns keep their
	    // order, and unknown names get null.
	    if (projection == null) {
	      projection = DEFAULT_PROJECTION;
	    }

	    int i = 0;
	    MatrixCursor cursor = new MatrixCursor(projection, 1);
	    MatrixCursor.RowBuilder builder = cursor.newRow();
	    String[] columns;
	    int count = (columns = projection).length;
	    for (i = 0; i < count; i++) {
	      String col = columns[i];
	      if ("_display_name".equals(col))
	        builder.add(uri.getLastPathSegment());
	      else if ("_size".equals(col))
	        builder.add(Long.valueOf(getFileSize(uri)));
	      else if ("_data".equals(col))
	        builder.add(uri.getLastPathSegment());
	      else {
	          builder.add(null);
	      }
	    }
	    return cursor;
	  }
	  
	  @Override
	  public String getType(Uri uri) {
	      // The MIME type is guessed from the URI's trailing name, such as image/png for a .png
	      // ending, and is null when no type matches.
	      return URLConnection.guessContentTypeFromName(uri.toString());
	  }

	  protected long getFileSize(Uri uri) {
	    return -1L;
	  }

	  @Override
	  public Uri insert(Uri uri, ContentValues values) {
	    throw new RuntimeException("Operation not supported");
	  }

	  @Override
	  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    throw new RuntimeException("Operation not supported");
	  }

	  @Override
	  public int delete(Uri uri, String selection, String[] selectionArgs) {
	    throw new RuntimeException("Operation not supported");
	  }
	}
