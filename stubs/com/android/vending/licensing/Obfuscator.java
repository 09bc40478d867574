// Stand-in for the Android License Verification Library (com.android.vending.licensing), which no
// registry serves: the obfuscator interface used for the licence preferences.
package com.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
