/*
 * Offers the entries of ConfigLists.logNameOptionArray as a pick list for the attached
 * EditTextDialogPreference. PresetPickerAItemListener copies the chosen entry into that
 * preference's edit field.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.view.View;

import com.torreza.ConfigLists;
import com.torreza.preferences.EditTextDialogPreference;

final class PresetPickerAClickListener
        implements
        View.OnClickListener {
    @Override
    public void onClick(View l) {
        // The same array goes to the item listener, so the index it receives points at the entry
        // that was shown.
        final String[] items = ConfigLists.logNameOptionArray;

        AlertDialog.Builder builder = new AlertDialog.Builder(
                prefs);
        builder.setItems(
                items,
                new PresetPickerAItemListener(this, items)
        );
        builder.show();
    }

    PresetPickerAClickListener(Prefs prefs, EditTextDialogPreference editTextPreference) {
        this.prefs = prefs;
        this.preference = editTextPreference;
    }

    final Prefs prefs;
    final EditTextDialogPreference preference;
}
