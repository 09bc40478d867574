// Stand-in for the Android License Verification Library's LicenseChecker. There is no licence
// server here: every check is refused, so the callback always gets dontAllow().
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    private final Policy policy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }

    public boolean isLicensed() {
        return this.policy.allowAccess();
    }
}
