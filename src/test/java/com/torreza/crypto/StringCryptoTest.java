package com.torreza.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringCryptoTest {

	@Test
	public void encryptsReversiblyAndLongEnoughToBeDecryptedBack() {
		String stored = StringCrypto.encrypt("pw");
		assertNotEquals("pw", stored);
		// EncryptedEditTextPreference decrypts only stored values longer than 20 characters.
		assertTrue(stored.length() > 20);
		assertEquals("pw", StringCrypto.decrypt(stored));
		assertEquals("Ready\nmsg", StringCrypto.decrypt(StringCrypto.encrypt("Ready\nmsg")));
	}
}
