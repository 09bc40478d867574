/*
 * Returns the status of a permission. Below Android 6.0 it reports PERMISSION_GRANTED without
 * checking, since permissions are granted at install there. From 6.0 on it asks ContextCompat for
 * the runtime status.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public final class PermissionCompat {
    public static int checkPermission(Context ctx, String permission) {
        int permissionStatus=PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android 6.0 on
            permissionStatus= ContextCompat.checkSelfPermission(ctx, permission);
        }
        return permissionStatus;
    }
}
