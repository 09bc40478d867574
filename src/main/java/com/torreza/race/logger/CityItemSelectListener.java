/*
 * Handles a tap on an entry of the city lookup list by writing the chosen name into the lookup's
 * name field, with the cursor at the end.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CityItemSelectListener implements DialogInterface.OnClickListener {
    final CityLookupClickListener parent;
    final String[] names;
    CityItemSelectListener(CityLookupClickListener parent, String[] names) {
        this.parent = parent;
        this.names = names;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // An entry equal to the clear marker, compared ignoring case, empties the field instead of
        // being inserted, and focus is not moved.
        if (names[which].equalsIgnoreCase("-> Clear ->")) {
            parent.nameInput.setText("");
        } else {
            parent.nameInput.requestFocus();
            parent.nameInput.setText(names[which]);
            parent.nameInput.setSelection(parent.nameInput.getText().length());
        }

    }
}
