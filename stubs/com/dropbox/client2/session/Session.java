// Stand-in for the Dropbox Android SDK 1.x session interface and its access types.
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        DROPBOX, APP_FOLDER
    }
}
