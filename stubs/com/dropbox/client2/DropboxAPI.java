// Stand-in for the Dropbox Android SDK 1.x DropboxAPI (not served by any registry; its server API
// is shut down). No account can be linked here, so every call to the server fails as unlinked.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.InputStream;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return this.session;
    }

    public Account accountInfo() throws DropboxException {
        throw new DropboxUnlinkedException();
    }

    public void putFileOverwrite(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
        throw new DropboxUnlinkedException();
    }

    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        throw new DropboxUnlinkedException();
    }

    public DropboxLink share(String path) throws DropboxException {
        throw new DropboxUnlinkedException();
    }

    public static class Account {
        public long uid;
    }

    public static class DropboxLink {
        public String url;
    }
}
