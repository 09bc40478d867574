/*
 * Receives the license check result and forwards it as a status string. allow yields ALLOW unless
 * AppConfig forces DONTALLOW, dontAllow yields DONTALLOW, and an application error yields the
 * error code's name. Each path stores the string in AppConfig.licenseStatus before passing it to
 * the GPS activity's checkLicenseServer.
 */
package com.torreza.race.logger;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode;
import com.torreza.DebugLog;

final class GpsLicenseCallback implements LicenseCheckerCallback
{
    final GPS gps;

    private GpsLicenseCallback( GPS gps )
    {
	this.gps = gps;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    GpsLicenseCallback( GPS gps, byte flag )
    {
	this( gps );
    }

    @Override
    public final void allow()
    {
	DebugLog.logDebug(this.gps.logTag, "MyLicenseCheckerCallback: allow");
	AppConfig.licenseStatus = "ALLOW";
        if( AppConfig.forceDontAllow )
        {
            AppConfig.licenseStatus = "DONTALLOW";
        }
	this.gps.checkLicenseServer(AppConfig.licenseStatus);
    }

    @Override
    public final void dontAllow()
    {
	DebugLog.logDebug(this.gps.logTag, "MyLicenseCheckerCallback: DONTALLOW");
	AppConfig.licenseStatus = "DONTALLOW";
	this.gps.checkLicenseServer(AppConfig.licenseStatus);
    }

    @Override
    public final void applicationError( ApplicationErrorCode applicationError )
    {
	DebugLog.logDebug(this.gps.logTag, "MyLicenseCheckerCallback: applicationError: " + applicationError.toString());
	AppConfig.licenseStatus = applicationError.toString();
	this.gps.checkLicenseServer(AppConfig.licenseStatus);
    }
}
