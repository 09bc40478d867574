/*
 * Resolves which SharedPreferences file holds the settings of the active profile.
 * getActiveSharedPreferences reads the profile switches from a separate info file into static
 * fields. applyPreferencesName relies on those fields to point a PreferenceManager at the same
 * file, so it must run after getActiveSharedPreferences. A named profile gets its own file, which
 * is seeded once with defaults.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** 
 * Manages preference profiles and the shared preferences file of the active profile.
 */
public final class PrefsProvider {
	// if profiles are enabled, keep name of file where profile to be saved when user accesses prefs view
	static boolean profilesEnabled = true;
	static String profilePrefsName = null;
	
	public static String activeProfile = "Default";
	
	public static String getProfilesInfoPrefsName(Context c) {
		return (c.getPackageName() + "_preferences_profiles_info");
	}
	
	public static SharedPreferences getActiveSharedPreferences(Context c) {
		SharedPreferences sp = c.getSharedPreferences(getProfilesInfoPrefsName(c),0);
		profilesEnabled = sp.getBoolean("allow_profiles",false);
		activeProfile = sp.getString("active_profile","Default");
		
		SharedPreferences sp_profile = null;
		
		// set up for the active profile
		if( !profilesEnabled || activeProfile.equalsIgnoreCase("Default")) {
			sp_profile = PreferenceManager.getDefaultSharedPreferences(c);
		} else {
			
			// For example, package name pkg with profile "Race" gives the file
			// "pkg_preferences_profile_Race".
			profilePrefsName = c.getPackageName() + "_preferences_" + "profile_" + activeProfile;
			sp_profile = c.getSharedPreferences(profilePrefsName,0);
			
			// now see if default settings should be applied
			String key = "defaults_applied_v8";
			// This flag marks a profile file as seeded, so defaults are written once per profile;
			// renaming the key would seed every profile again.
			if( !sp_profile.getBoolean(key, false)) {
				SharedPreferences.Editor editor_profile = sp_profile.edit();
				
				// fill in the default categories if none are saved
				String prefsCats = sp_profile.getString("prefs_cats","");

				// Categories are filled only when empty, so a saved list survives seeding.
				if( prefsCats == null || prefsCats.equalsIgnoreCase(""))
					editor_profile.putString("prefs_cats","Car,Hike,Train,Bus,Plane,Bike,Horse,Ship,Swim,Misc,Car_BT,Hike_BT,Train_BT,Bus_BT,Plane_BT,Bike_BT,Horse_BT,Ship_BT,Swim_BT,Misc_BT");
				// apply the settings of the Professional profile
				if( activeProfile.equalsIgnoreCase("Professional")) {
					
					editor_profile.putString("prefs_user_lvl", "3");
					editor_profile.putInt("prefs_map", 10);
					editor_profile.putBoolean("prefs_show_custom_grid_main",true);
					editor_profile.putBoolean("prefs_new_MapOpts", true);
					editor_profile.putBoolean("prefs_show_live_log",true);
					editor_profile.putBoolean("prefs_force_startNmark",true);
					editor_profile.putString("prefs_decimal_latlng", "8");
					editor_profile.putString("prefs_decimal_alt", "2");
					
					editor_profile.putBoolean("prefs_use_maps_activtiy", false);
					editor_profile.putBoolean("prefs_use_offline_maps", true);
					
					editor_profile.putBoolean("prefs_log_csv", true);
					editor_profile.putBoolean("prefs_snd_csv", true);
					
					editor_profile.putBoolean("prefs_op_auto_send",true);
					editor_profile.putBoolean("prefs_op_publishUOS",true);
					
					// Step logging is turned on only if the device reports a step counter; any
					// exception from that check leaves the option unset.
					try {
						if( AppConfig.hasStepCounter(c.getPackageManager())) {
							editor_profile.putBoolean("prefs_step_log",true);
						}
					} catch( Exception ex ) {
					}
				}

				editor_profile.putBoolean(key, true);
				editor_profile.commit();
			}
		}
		return sp_profile;
	}

	public static void applyPreferencesName(Context context, PreferenceManager pm) {
		if( profilesEnabled ) {
			
			// A named profile without a file name means getActiveSharedPreferences did not take
			// its named-profile path first, and that call order is enforced by throwing.
			if( profilePrefsName == null && !activeProfile.equalsIgnoreCase("Default") )
				throw new RuntimeException("profile_file_name was not set");
		
			// Choosing "Default" turns profiles off and stores that, together with the active
			// profile name, in the info file.
			if( activeProfile.equalsIgnoreCase("Default")) {
				profilesEnabled = false;
				String name = pm.getSharedPreferencesName();
				SharedPreferences sp = context.getSharedPreferences(getProfilesInfoPrefsName(context),0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("allow_profiles", profilesEnabled);
				editor.putString("active_profile", "Default");
				editor.commit();
				if( !(pm.getSharedPreferencesName().equalsIgnoreCase(name))) {
					pm.setSharedPreferencesName(context.getPackageName() + "_preferences");
					pm.setSharedPreferencesMode(0);
				}
			} else {
				// Named profiles redirect the manager to the profile's own file, in mode 0, so
				// edits are saved there.
				pm.setSharedPreferencesName(profilePrefsName);
				pm.setSharedPreferencesMode(0);
			}
		}
	}

}
