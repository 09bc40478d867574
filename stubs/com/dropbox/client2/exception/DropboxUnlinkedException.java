// Stand-in for the Dropbox Android SDK 1.x: no account is linked to the session.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("No Dropbox account is linked");
    }
}
