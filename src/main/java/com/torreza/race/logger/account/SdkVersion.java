/*
 * Parses the platform's SDK level string and tests whether it is at least 7.
 */
package com.torreza.race.logger.account;

import android.os.Build;

public final class SdkVersion {

    public static boolean hasFroyo() {
        return Integer.parseInt(Build.VERSION.SDK) >= 7;
    }
}
