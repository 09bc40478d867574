// Stand-in for the Microsoft Live SDK for Android's LiveConnectClient. No Microsoft account can
// sign in here (see LiveAuthClient), so every call the app makes is refused as not signed in.
package com.microsoft.live;

import org.json.JSONObject;

import java.io.File;

public class LiveConnectClient {

    public LiveConnectClient(LiveConnectSession session) {
    }

    public LiveOperation get(String path) throws LiveOperationException {
        throw notSignedIn();
    }

    public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
        throw notSignedIn();
    }

    public LiveOperation upload(String path, String filename, File file, OverwriteOption overwrite) throws LiveOperationException {
        throw notSignedIn();
    }

    private static LiveOperationException notSignedIn() {
        return new LiveOperationException("not signed in", null);
    }
}
