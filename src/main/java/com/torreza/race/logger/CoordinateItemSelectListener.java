/*
 * Writes the entry tapped in the coordinate lookup list into that lookup's name field, with the
 * cursor placed at the end.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class CoordinateItemSelectListener implements DialogInterface.OnClickListener {
    final CoordinateCityClickListener parent;
    final String[] names;
    CoordinateItemSelectListener(CoordinateCityClickListener parent, String[] names) {
        this.parent = parent;
        this.names = names;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The clear marker entry, matched ignoring case, empties the field instead of being
        // inserted, and focus stays where it was.
        if (names[which].equalsIgnoreCase("-> Clear ->")) {
            parent.nameInput.setText("");
        } else {
            parent.nameInput.requestFocus();
            parent.nameInput.setText(names[which]);
            parent.nameInput.setSelection(parent.nameInput.getText().length());
        }

    }
}
