// Stand-in for the Android License Verification Library: a policy decides from the licence
// server's answers whether the app may be used. LICENSED_InApp is the app's own answer for an
// in-app purchase.
package com.android.vending.licensing;

public interface Policy {

    boolean allowAccess();

    enum LicenseResponse {
        LICENSED, NOT_LICENSED, RETRY, LICENSED_InApp
    }
}
