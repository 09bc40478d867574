/*
 * Handles the result of the interactive login started by LoginCallback, reaching the sender
 * through parent.owner. A connected session is stored in AppConfig.httpClient and reported with
 * its own joinPath step. Any other status, and any error, only shows a toast, so this class makes
 * no further login attempt.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

final class LoginStatusCallback implements com.microsoft.live.LiveAuthListener {

    final LoginCallback parent;

    LoginStatusCallback(final LoginCallback theParent) {
        parent = theParent;
    }

    @Override
    public final void onAuthComplete(final com.microsoft.live.LiveStatus status, final com.microsoft.live.LiveConnectSession session, final Object userState) {

        if (status == com.microsoft.live.LiveStatus.CONNECTED) {

            /* Client connected successfully */
            AppConfig.httpClient = session;

            parent.owner.logger.joinPath("repeat_after_Connected2");

        } else {

            /* Failed to connect, show error toast */
            DebugLog.showToast(parent.owner.logger.getActivity(), "", "Login did not connect. Status is " + status + ".");
        }
    }

    @Override
    public final void onAuthError(final com.microsoft.live.LiveAuthException error, final Object userState) {

        /* Show connection error */
        DebugLog.showToast(parent.owner.logger.getActivity(), "", error.getMessage());
    }
}
