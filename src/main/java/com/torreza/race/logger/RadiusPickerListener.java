/*
 * On a click of the radius button, offers five preset radii in a list dialog. The picked value
 * replaces the radius field's text, which GeofenceSaveListener later parses as a float.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class RadiusPickerListener implements View.OnClickListener {
    final PoiActionListener owner;
    final EditText target;

    RadiusPickerListener(PoiActionListener owner, EditText target) {
        this.owner = owner;
        this.target = target;
    }

    public final void onClick(View view) {
        String[] radii = {"50", "100", "150", "250", "500"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.owner.tabManager);
        builder.setItems(radii, new RadiusItemClickListener(this, radii));
        builder.show();
    }
}
