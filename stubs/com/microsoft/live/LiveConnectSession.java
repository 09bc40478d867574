// Stand-in for the Microsoft Live SDK for Android's LiveConnectSession: a signed-in session, here
// the local folder that stands in for the user's OneDrive.
package com.microsoft.live;

import java.io.File;

public class LiveConnectSession {

    final File folder;

    public LiveConnectSession(File folder) {
        this.folder = folder;
    }
}
