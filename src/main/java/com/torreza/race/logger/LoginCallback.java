package com.torreza.race.logger;

import com.torreza.DebugLog;

import java.util.Arrays;

/**
 * First login step. An error shows its message as a toast. Any status other than CONNECTED starts
 * an interactive login, whose result goes to LoginStatusCallback.
 */
final class LoginCallback implements com.c.a.al {

    final ReportSender owner;
    final TaskCallback uploader;

    LoginCallback(final ReportSender theOwner, final TaskCallback theUploader) {
        owner = theOwner;
        uploader = theUploader;
    }

    @Override
    public final void a(final com.c.a.ak exception) {

        DebugLog.showToast(owner.logger.getActivity(), "", exception.getMessage());
    }

    @Override
    public final void a(final com.c.a.bb status, final com.c.a.au session) {

        // When CONNECTED, the session is stored as the shared AppConfig.httpClient before joinPath
        // runs.
        if (status == com.c.a.bb.CONNECTED) {

            /* Client connected successfully */
            AppConfig.httpClient = session;

            owner.logger.joinPath("repeat_after_Connected1");

        } else {

            /* Not connected yet: log in through the activity */
            owner.liveAuthClient.a(uploader.getActivity(), Arrays.asList(ReportSender.scopes), new LoginStatusCallback(this));
        }
    }

}
