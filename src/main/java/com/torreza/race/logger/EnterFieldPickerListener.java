/*
 * On a click of the enter wildcard button, opens a list dialog of the ConfigLists file name
 * templates. Through EnterItemClickListener, the picked template replaces the text of the enter
 * field.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torreza.ConfigLists;

final class EnterFieldPickerListener implements View.OnClickListener {
    final PoiActionListener owner;
    final TextView target;

    EnterFieldPickerListener(PoiActionListener owner, TextView target) {
        this.owner = owner;
        this.target = target;
    }

    public final void onClick(View view) {
        String[] templates = ConfigLists.fileNameTemplateArray;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.owner.tabManager);
        builder.setItems(templates, new EnterItemClickListener(this, templates));
        builder.show();
    }
}
