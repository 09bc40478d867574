/*
 * EditTextPreference whose stored text passes through StringCrypto: setText encrypts non-empty
 * input before handing it to the superclass, and getText decrypts it on the way out.
 */
package com.torreza.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.torreza.crypto.StringCrypto;

/**
 * EditTextPreference with text encrypted before be save on the preference. 
 *
 */
public class EncryptedEditTextPreference extends EditTextPreference  {
	
	public EncryptedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EncryptedEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EncryptedEditTextPreference(Context context) {
		super(context);
	}

	@Override
	public String getText() {
		String text= super.getText();
		if (text==null) text="";
		// Shorter values, including "", come back exactly as stored. A failed decryption yields
		// the text "Error".
		if (text.length()>20) // only values longer than 20 characters are decrypted
		try {
			text= StringCrypto.decrypt(text);
		} catch (Exception e) {
			e.printStackTrace();
			text="Error";
		}
		return text;
	}

	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Calls super.setText directly, so a restored value is stored as-is instead of being
		// encrypted a second time.
		super.setText(restoreValue ? getPersistedString(null) : (String)defaultValue);
	}

	@Override
	public void setText(String text) {
		if (text==null) text="";
		if (text.equalsIgnoreCase("")) {
			super.setText(text);
		} else {
		try {
			text= StringCrypto.encrypt(text);
			super.setText(text);
		} catch (Exception e) {
			// On failure the superclass is never called, so the previous text stays.
			e.printStackTrace();
		}
    }
	}


}
