/*
 * Click listener that only shows a "Hello" toast on the GPS activity with ToastMode.always; it
 * changes no state.
 */
package com.torreza.race.logger;

import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class LicenseClickListener
	implements View.OnClickListener
{
	final GPS gps;

	LicenseClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final void onClick(View paramView)
	{
		DebugLog.showToast(this.gps, this.gps.logTag, "Hello", ToastMode.always);
	}
}
