/*
 * Restricts key input to ASCII letters, digits, space, '#', '_' and '-', reporting input type 1,
 * the plain text class.
 */
package com.torreza.race.logger;

import android.text.method.NumberKeyListener;

final class IdKeyListener extends NumberKeyListener {
	public final int getInputType() {
		return 1;
	}

	protected final char[] getAcceptedChars() {
		return " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#_-".toCharArray();
	}
}
