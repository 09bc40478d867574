/*
 * Handles OK on the add-category dialog. A non-empty name is added through AppConfig, then the
 * reloaded category list is joined into Prefs.prefs_cats and saved. In every case the Prefs
 * activity restarts afterwards.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torreza.DebugLog;

final class AddCategoryConfirmListener implements DialogInterface.OnClickListener {
	final EditText text;
	final AddCategoryClickListener parent;

    AddCategoryConfirmListener(AddCategoryClickListener parent, EditText text) {
		this.parent = parent;
		this.text = text;
	}

	public void onClick(DialogInterface dialog, int which) {
        String value = text.getText().toString();
        // Only the empty string is rejected; a name made only of spaces passes and gets added.
        if (!value.equalsIgnoreCase(""))
        {
      	   DebugLog.showToast(parent.prefs, parent.prefs.tag, "Adding Category...");
      	   AppConfig.addCategory(value);
      	   Prefs.prefs_cats = AppConfig.joinList(AppConfig.loadCategories());
      	   Prefs.savePreferences();
        }
        else
            DebugLog.showToast(parent.prefs, parent.prefs.tag, "Name cannot be empty...");
        
        // Finishing and relaunching with the same intent rebuilds the screen so the category list
        // reflects the change.
        parent.prefs.finish();
        parent.prefs.startActivity(parent.prefs.getIntent());            
		
	}
}
