/*
 * Runnable that logs a successful login and feeds the stored request code and intent back into
 * gps.onActivityResult with RESULT_OK. The result is then handled as if the started activity had
 * returned successfully.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

final class LoginSuccessRunnable implements Runnable
{
    final GPS gps;
    final String loginName;
    final int requestCode;
    final Intent data;

    LoginSuccessRunnable(final GPS ref, final String loginName_,
                         final int requestCode_, final Intent data_)
    {
        gps = ref;
        loginName = loginName_;
        requestCode = requestCode_;
        data = data_;
    }

    public final void run()
    {
        Log.d(gps.logTag, "Loggin success for " + loginName + "!");
        gps.onActivityResult(requestCode, Activity.RESULT_OK, data);
    }
}
