/*
 * Puts the chosen list entry into the edit field of the owner's EditTextDialogPreference,
 * replacing any earlier text.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PresetPickerAItemListener
        implements
        DialogInterface.OnClickListener {
    @Override
    public void onClick(
            DialogInterface dialog,
            int item) {

        owner.preference.getEditText().setText(items[item]);
        // Moves the cursor to the end, for example to position 12 after a 12-character entry, so
        // typing appends.
        owner.preference.getEditText().setSelection(
                owner.preference.getEditText().getText()
                        .length());
    }

    PresetPickerAItemListener(PresetPickerAClickListener presetPickerAClickListener, String[] items) {
        owner = presetPickerAClickListener;
        this.items = items;
    }

    final PresetPickerAClickListener owner;
    final String[] items;
}
