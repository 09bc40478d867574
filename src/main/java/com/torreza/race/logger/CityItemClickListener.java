/*
 * Handles a tap on an entry of the city picker list by writing the chosen name into the picker's
 * name field.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CityItemClickListener implements DialogInterface.OnClickListener {
    final CityPickerClickListener parent;
    final String[] names;
    CityItemClickListener(CityPickerClickListener parent, String[] names) {
        this.parent = parent;
        this.names = names;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.parent.nameInput.requestFocus();
        this.parent.nameInput.setText(names[which]);
        // Putting the cursor after the last character lets the user keep typing at the end of the
        // inserted name.
        this.parent.nameInput.setSelection(this.parent.nameInput.getText().length());
    }

}
