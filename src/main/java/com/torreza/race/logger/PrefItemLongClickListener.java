/*
 * A long press on an entry of the preference list opens the Help activity for that preference. The
 * adapter item at the pressed position must be a Preference. Its title and key are toasted and
 * passed as intent extras, together with the activity's main title and key. When prefs.findParent
 * finds a parent under the stored screen, the parent's title and key are passed as well.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

final class PrefItemLongClickListener
        implements
        AdapterView.OnItemLongClickListener {
    /**
     * The parent view is cast to ListView, so this listener must be attached to a ListView.
     */
    @Override
    public boolean onItemLongClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Extract the preference from the long-clicked item
        Object listItem = ((ListView) parent).getAdapter().getItem(
                position);
        // Set to false for items that are not Preference objects, so the long press is then not
        // consumed.
        boolean isComplete;
        // is it actually a preference ?
        if (listItem != null && listItem instanceof Preference) {

            // retrieve the preference
            Preference pref = (Preference) listItem;
            // display the essential preference data
            CharSequence message = pref.getTitle()
                    + "\n" + pref.getKey();
            Toast.makeText(
                    prefs
                            .getApplicationContext(),
                    message, Toast.LENGTH_LONG
            ).show();

            Intent intent = new Intent(
                    prefs,
                    Help.class
            );
            intent.putExtra(
                    "main_title",
                    prefs.mainTitle
            );
            intent.putExtra(
                    "main_key",
                    prefs.mainKey
            );

            // Searches from the screen given at construction by the pressed preference's key. When
            // no parent is found, the parent_title and parent_key extras are left out.
            Preference parentPref = prefs
                    .findParent(
                            screen, pref.getKey()
                    );
            if (parent != null && parentPref != null) {
                intent.putExtra(
                        "parent_title",
                        parentPref.getTitle()
                );
                intent.putExtra(
                        "parent_key",
                        parentPref.getKey()
                );
            }
            intent.putExtra(
                    "title",
                    pref.getTitle()
            );
            intent.putExtra(
                    "key",
                    pref.getKey()
            );
            prefs.startActivity(intent);
            // True tells the list that the long press was consumed.
            isComplete = true;
        } else {
            isComplete = false;
        }
        return isComplete;
    }

    PrefItemLongClickListener(Prefs prefs, PreferenceScreen screen) {
        this.prefs = prefs;
        this.screen = screen;
    }

    final Prefs prefs;
    final PreferenceScreen screen;
}
