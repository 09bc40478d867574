// Stand-in for the Microsoft Live SDK for Android's LiveAuthClient. Sign-in is a plain stand-in:
// no Microsoft account is signed in or can sign in here, so every attempt ends NOT_CONNECTED.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

public class LiveAuthClient {

    public LiveAuthClient(Context context, String clientId) {
    }

    public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
        listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
    }
}
