/*
 * Reports whether the caller runs off the main thread. On the context's main looper it logs an
 * error with an unthrown IllegalStateException and returns false when the app targets FROYO or
 * later; any other thread gets true.
 */
package com.torreza.race.location;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.torreza.DebugLog;

public final class ThreadUtils {

	static String logTag = "Utils";

	public static boolean isNotMainThread(Context context) {
		Looper myLooper = Looper.myLooper();

		//  Check if looper is equals to the main Looper
		if ((myLooper != null) && (myLooper == context.getMainLooper())) {
			IllegalStateException isException = new IllegalStateException(
					"calling this from your main thread can lead to deadlock");
			DebugLog.logErrorWithTrace(logTag,
					"calling this from your main thread can lead to deadlock and/or ANRs",
					isException);
			if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO) {
				return false;
			}
		}
		return true;
	}

}
