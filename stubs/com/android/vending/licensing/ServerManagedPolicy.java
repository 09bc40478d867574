// Stand-in for the Android License Verification Library's ServerManagedPolicy. It would allow
// access after a LICENSED answer of the licence server; the stand-in server never gives one.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public boolean allowAccess() {
        return false;
    }
}
