/*
 * Runs once when the process starts, filling shared AppConfig fields and setting up app-wide
 * services before other components use them. It records the package name, version name and code,
 * build type and target SDK. It then builds two device id strings from the Android id, telephony
 * identifiers and the build serial, and each lookup falls back to "NA" if it throws. After that it
 * installs the crash reporter, loads preferences and category triggers, syncs the passive receiver
 * and applies a stored locale. onConfigurationChanged reloads preferences and reapplies the
 * locale.
 */
package com.torreza.race.logger;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.torreza.DebugLog;
import com.torreza.race.errhandler.CrashReporter;
import com.torreza.race.passive.PassiveReceiverManager;

public class MyApplication extends Application {
    
	String logTag = "MyApp";

    public void onCreate() {
        super.onCreate();
        DebugLog.init("UGL", ""); 
        // Below API level 9 the shared flag apiLevel9Features is cleared; on later levels it keeps
        // whatever value AppConfig gives it.
        if (android.os.Build.VERSION.SDK_INT < 9) {
             AppConfig.apiLevel9Features = false; 
        }
		
		// get app name, version 
        String creatorName = "";
        String creatorVersion = "NA";
        int versionCode = 0;
        // If getPackageInfo fails, creatorVersion stays "NA" and versionCode stays 0, while
        // creatorName keeps the package name already read.
        try {
        	creatorName = getPackageName();
        	PackageInfo pi = getPackageManager().getPackageInfo(creatorName, 0);
        	creatorVersion = pi.versionName;
        	versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
        }

        AppConfig.creatorName = creatorName;
        AppConfig.creatorVersion = creatorVersion;
        AppConfig.versionCode = versionCode;
        
        // get build type (debug/release)
        AppConfig.detectBuildType(this);
        
        try {
            // minVersionCode is filled with the target SDK, not a version code. RemoteService
            // compares it with API level 24 to decide whether to check permissions.
            ApplicationInfo pi = getPackageManager().getApplicationInfo(creatorName, 0);
            if (pi != null) {
            	AppConfig.minVersionCode = pi.targetSdkVersion;
            } 
            else {
            	AppConfig.minVersionCode = 0;
            }
        } 
        catch (Exception e) {
            AppConfig.minVersionCode = 0;
        }        
        
        // get device ids
        String android_id = "NA";
		try { 
        	android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		}
        catch (Exception e) {
        }
        String imei = "NA";
		try { 
		    final TelephonyManager tm = 
		    	(TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        	// Prefixing with "" turns a null device id into the text "null", which the check below
        	// catches regardless of case.
        	imei = "" + tm.getDeviceId();
		}
        catch (Exception e) {
        }
        // Without a usable telephony id, "NA:" followed by the build serial is used instead;
        // "NA:NA" remains if reading the serial throws.
        if (imei.equalsIgnoreCase("NULL") || imei.equalsIgnoreCase("NA")) {
        	imei = "NA:NA";
			try { 
				imei = "NA:" + Build.SERIAL;
			}
	        catch (Exception e) {
	        }        	
        }
        
        String ata = "NA";
		try { 
		    final TelephonyManager tm = 
		    	(TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		    ata = "" + tm.getLine1Number();
		}
        catch (Exception e) {
        }
        String simSerial = "NA";
		try { 
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    simSerial = tm.getSimSerialNumber();		    
		}
        catch (Exception e) {
        }        
        String subscriberId = "NA";
		try { 
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = tm.getSubscriberId();
		}
        catch (Exception e) {
        }	        
        
     	// combined device id strings
     	AppConfig.shortDeviceId = "NP::" + android_id + "-" + imei;
     	// A null simSerial or subscriberId still appears as "null" here, because string
     	// concatenation converts it.
     	AppConfig.deviceId = android_id + "-" + imei + "-" + ata + "-" + simSerial + "-" + subscriberId;
     	
        // init log 
        DebugLog.isAvailable();
        
        // init error handler
        CrashReporter y = new CrashReporter(this);
        y.tag = "UGL App";
        y.version = AppConfig.creatorVersion + " - " + AppConfig.versionCode;
        y.filesDir = getFilesDir().getPath();
        // The crash handler is installed only after the version fields are known, since its
        // version text is built from them.
        CrashReporter.installHandler(y);
        
        // init preferences
        try {
        	// The context must be set before loading. If any of these three calls throws, the
        	// error is logged and the remaining calls in the block are skipped.
        	Prefs.setContext(getBaseContext());
        	Prefs.loadPreferences();
        	Prefs.loadCategoryTriggers("default");
        } catch (Exception e) { 
        	DebugLog.logErrorWithTrace(logTag, "Error in MyApp", e);
        }
        
        // init listener
        PassiveReceiverManager.syncPassiveProvider(getBaseContext());
        
        // force locale if included in prefs
        if (Prefs.prefs_locale != null) {
        	Prefs.applyLocale();
        }
    }
    
    
    /**
     * Sets the context and reloads preferences before reapplying the locale, so the locale stored
     * in preferences takes effect again after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            
    	// reload preferences
		Prefs.setContext(getBaseContext());
        Prefs.loadPreferences();
		
        // apply configured locale
    	Prefs.applyLocale();
    }

}
