/*
 * Positive-button handler of the login-error dialog in UniversalTask.handleResult. When
 * Prefs.prefs_new_signin is set, it opens SignInActivity on top of FileSelect. Otherwise it
 * finishes FileSelect and returns result code 20002, with an empty "Online Services" extra, to
 * whatever started it.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torreza.race.signin.SignInActivity;

final class SignInListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Prefs.prefs_new_signin) {
            this.owner.fileSelect.startActivity(new Intent(this.owner.fileSelect, SignInActivity.class));
        } else {
            Intent intent = new Intent(this.owner.fileSelect, FileSelect.class);
            Bundle bundle = new Bundle();
            bundle.putString("Online Services", "");
            intent.putExtras(bundle);
            this.owner.fileSelect.setResult(20002, intent);
            this.owner.fileSelect.finish();
        }
    }

    SignInListener(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
