// Stand-in for the Android License Verification Library's util.Base64; hands on to
// android.util.Base64 (standard alphabet, padded, no line breaks).
package com.android.vending.licensing.util;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
