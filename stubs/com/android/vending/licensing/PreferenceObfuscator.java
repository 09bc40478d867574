// Stand-in for the Android License Verification Library's PreferenceObfuscator: keeps string
// preferences obfuscated by an Obfuscator.
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {

    private final SharedPreferences preferences;
    private final Obfuscator obfuscator;
    private SharedPreferences.Editor editor;

    public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    public void putString(String key, String value) {
        if (this.editor == null) {
            this.editor = this.preferences.edit();
        }
        this.editor.putString(key, this.obfuscator.obfuscate(value, key));
    }

    /** A missing value, or one that does not decode under this key, gives defValue. */
    public String getString(String key, String defValue) {
        String value = this.preferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return this.obfuscator.unobfuscate(value, key);
        } catch (ValidationException e) {
            return defValue;
        }
    }

    public void commit() {
        if (this.editor != null) {
            this.editor.commit();
            this.editor = null;
        }
    }
}
