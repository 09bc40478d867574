/*
 * Accepts only ASCII letters, digits, space, '#', '_' and '-' in a route name field.
 * NumberKeyListener ignores any other character, while the field keeps a plain text keyboard.
 */
package com.torreza.race.logger;

import android.text.InputType;
import android.text.method.NumberKeyListener;

final class RouteNameKeyListener extends NumberKeyListener {
	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected final char[] getAcceptedChars() {
		return " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#_-"
				.toCharArray();
	}
}
