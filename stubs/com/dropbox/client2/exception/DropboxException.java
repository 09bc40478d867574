// Stand-in for the Dropbox Android SDK 1.x: the base of its exceptions.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
