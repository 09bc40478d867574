/*
 * Declares what the upload code needs from its host: error formatting, URL and path building,
 * uploading and sharing file URIs, and access to the folder and the activity.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;

public interface TaskCallback {

    String formatError(Exception theException, String... theMessages);
    String buildUrl(String theHostName, String theFoldername);
    void uploadFiles(String theProvider, String theRequestUrl, String thename, ArrayList<Uri> action);
    String getFolder();
    void shareFiles(String service, String title1, String situation, ArrayList<Uri> action);
    Activity getActivity();
    String joinPath(String... thePath);
}
