/*
 * Records the tapped list row in the chooser. The row is preselected in later dialogs and is read
 * when OK is pressed.
 */
package com.torreza.race.logger.account;

import android.content.DialogInterface;

final class SelectionListener implements DialogInterface.OnClickListener {

    final AccountChooser owner;
    
    SelectionListener(final AccountChooser theOwner) {
        owner = theOwner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        owner.selectedIndex = which;
    }
    
}
