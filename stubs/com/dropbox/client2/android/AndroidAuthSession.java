// Stand-in for the Dropbox Android SDK 1.x AndroidAuthSession. Sign-in is a plain stand-in: there
// is no Dropbox app or server to authenticate with, so authentication never succeeds and the
// session stays unlinked.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public AccessTokenPair getAccessTokenPair() {
        return this.accessTokenPair;
    }

    public void startAuthentication(Context context) {
    }

    public boolean authenticationSuccessful() {
        return false;
    }

    public String finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("Dropbox authentication was not completed");
    }
}
