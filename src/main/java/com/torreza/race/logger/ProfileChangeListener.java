/*
 * Reacts to a new choice in the profile list preference. A Professional choice without
 * AppConfig.flagB is refused and handed to prefs.showProDialog. "Add new profile" opens a name
 * dialog whose OK button goes to ProfileNameListener. A value starting with "Remove current"
 * switches to the Default profile and deletes the current profile's file. Any other value becomes
 * the active profile. The remove and switch branches commit active_profile, clear
 * Prefs.cached_StorageDir and FileSelect.selectedDir, and finish the activity with result 20004.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.EditText;

import com.torreza.DebugLog;

import java.io.File;

final class ProfileChangeListener
        implements
        Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(
            Preference p,
            Object newValue) {
        boolean isComplete;
        String profile = newValue.toString();
        // One editor is opened per change; it is either committed here or passed on to
        // showProDialog or ProfileNameListener.
        SharedPreferences.Editor e = preferences.edit();
        // "Professional" or "Professional (*)" without AppConfig.flagB goes to
        // showProDialog and is rejected by returning false.
        if ((profile.equalsIgnoreCase("Professional (*)") || profile
                .equalsIgnoreCase("Professional"))
                && !AppConfig.flagB) {

            prefs.showProDialog(
                    e,
                    preferences
            );

            // False keeps the list preference at its old value.
            isComplete = false;
        } else {
            if (profile.equalsIgnoreCase("Add new profile")) {
                // ask user for name for new profile
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        prefs);
                final EditText input = new EditText(
                        prefs);
                builder.setTitle("Add");
                builder.setMessage("Enter name for new profile");
                builder.setView(input);
                builder.setPositiveButton(
                        "OK",
                        new ProfileNameListener(this, input, e)
                );
                builder.setNegativeButton(
                        "Cancel",
                        new NoOpDialogListener2(this)
                );
                builder.show();
            } else if (profile.startsWith("Remove current")) {
                // Unlike the other tests, this prefix match is case-sensitive.
                DebugLog.showToast(
                        prefs,
                        prefs.tag,
                        "Removing Profile..."
                );
                // Update shared preferences to activate the default profile
                e.putBoolean(
                        "allow_profiles",
                        true
                );
                e.putString(
                        "active_profile",
                        "Default"
                );
                // commit writes synchronously, so the Default selection is stored before the
                // profile file is deleted and the activity finishes.
                e.commit();
                // delete the removed profile's preference file
                File dummyPath = new File(
                        prefs.getDataDir(),
                        "shared_prefs/"
                                + prefs
                                        .getBaseContext()
                                        .getPackageName()
                                + "_preferences_profile_"
                                + currentProfile
                                + ".xml"
                );
                // Deletes shared_prefs/<package>_preferences_profile_<currentProfile>.xml under
                // the data dir; for example, profile "Race" gives a name ending in
                // _preferences_profile_Race.xml. The profile named at construction is removed, not
                // newValue, and the boolean result of delete is ignored.
                dummyPath
                        .delete();

                Prefs.cached_StorageDir = null;
                FileSelect.selectedDir = "";
                Intent intent = new Intent(
                        prefs,
                        Prefs.class
                );
                prefs.setResult(
                        20004,
                        intent
                );

                prefs.finish();

            } else {
                DebugLog.showToast(
                        prefs,
                        prefs.tag,
                        "Changing active profile..."
                );

                // The match ignores case, so "professional (*)" is also stored as "Professional";
                // every other name is stored as typed.
                if (profile.equalsIgnoreCase("Professional (*)")) {
                    profile = "Professional";
                }
                // Update shared preferences to activate new profile
                e.putBoolean(
                        "allow_profiles",
                        true
                );
                e.putString(
                        "active_profile",
                        profile
                );
                e.commit();
                // reload shared preferences
                Prefs.cached_StorageDir = null;
                FileSelect.selectedDir = "";

                AppConfig
                        .clearCategories();

                Intent intent = new Intent(
                        prefs,
                        Prefs.class
                );
                // Uses the same result code 20004 as the remove branch, set on the activity
                // together with an Intent for Prefs.
                prefs.setResult(
                        20004,
                        intent
                );
                prefs.finish();

            }
            // Every branch except the refused Professional one returns true, so the preference
            // keeps newValue, even "Add new profile" while its name dialog is open.
            isComplete = true;
        }
        return isComplete;
    }

    ProfileChangeListener(Prefs prefs, SharedPreferences preferences, String currentProfile) {
        this.prefs = prefs;
        this.preferences = preferences;
        this.currentProfile = currentProfile;
    }

    final Prefs prefs;
    final SharedPreferences preferences;
    /**
     * Name of the profile that was active when the listener was made; it is used only to build the
     * file name that removal deletes.
     */
    final String currentProfile;
}
