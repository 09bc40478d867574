/*
 * Stand-in for the class of the same name in mapsforge-map-android-extras, which Maven Central
 * does not serve: only the two permission helpers that LocationOverlay calls.
 */
package org.mapsforge.map.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public final class AndroidSupportUtil {

    private AndroidSupportUtil() {
    }

    /** True when fine location must still be asked for at run time (API 23+ and not granted). */
    public static boolean runtimePermissionRequiredForAccessFineLocation(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** True when at least one permission was asked for and every one of them was granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
