/*
 * Key listener that limits a field to ASCII letters, digits, space, '#', '_' and '-'; input type 1
 * is the plain text class.
 */
package com.torreza.race.logger;

import android.text.method.NumberKeyListener;

final class TrackNameKeyListener extends NumberKeyListener {
    TrackNameKeyListener() {
    }

    @Override
    public final int getInputType() {
        return 1;
    }

    @Override
    protected final char[] getAcceptedChars() {
        return " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#_-".toCharArray();
    }
}
