/*
 * Handles the first sign-in result from the Microsoft Live client. A connected session is stored
 * in AppConfig.httpClient and reported to the sender's logger through joinPath. Any other status
 * starts an interactive login with the drive scopes, and LoginStatusCallback receives its result.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

import java.util.Arrays;

final class LoginCallback implements com.microsoft.live.LiveAuthListener {

    final ReportSender owner;
    final TaskCallback uploader;

    LoginCallback(final ReportSender theOwner, final TaskCallback theUploader) {
        owner = theOwner;
        uploader = theUploader;
    }

    @Override
    public final void onAuthError(final com.microsoft.live.LiveAuthException exception, final Object userState) {

        DebugLog.showToast(owner.logger.getActivity(), "", exception.getMessage());
    }

    @Override
    public final void onAuthComplete(final com.microsoft.live.LiveStatus status, final com.microsoft.live.LiveConnectSession session, final Object userState) {

        if (status == com.microsoft.live.LiveStatus.CONNECTED) {

            /* Client connected successfully */
            AppConfig.httpClient = session;

            // This step name differs from the one used after an interactive login, which keeps the
            // two paths apart.
            owner.logger.joinPath("repeat_after_Connected1");

        } else {

            /* Not connected yet: log in through the activity */
            owner.liveAuthClient.login(uploader.getActivity(), Arrays.asList(ReportSender.driveScopes), new LoginStatusCallback(this));
        }
    }

}
