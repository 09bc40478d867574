/*
 * Puts the chosen list entry into the edit field of the owner's EditTextDialogPreference,
 * replacing any earlier text.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PresetPickerBItemListener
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

    PresetPickerBItemListener(PresetPickerBClickListener presetPickerBClickListener, String[] items) {
        owner = presetPickerBClickListener;
        this.items = items;
    }

    final PresetPickerBClickListener owner;
    final String[] items;
}
