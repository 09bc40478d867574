/*
 * Opens a list dialog for choosing the default category, with "[Last used]" as the first entry.
 * CategoryPickerItemListener turns the tapped index into a value taken from the raw category list
 * built here.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;

final class CategoryPickerClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	 CategoryPickerClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		 List<String> names=new ArrayList<String>();
		 List<String> names2=new ArrayList<String>();
		  try
         {
			  for (String category : AppConfig.loadCategories())
			  {
				  // Categories ending in _BT are left out of the list the stored value comes from.
				  if (!category.endsWith("_BT"))
				  	names.add(category);
			  }
			  names.add(0, "[Last used]");
		     CharSequence[] sequences = names.toArray(new CharSequence[names.size()]);
		     names2 = AppConfig.getCategoryNames();
		     names2.add(0, "[Last used]");
		     // The labels shown come from getCategoryNames, while the value stored on a pick comes
		     // from sequences at the same index; both lists get "[Last used]" at index 0.
		     String[] s2 = names2.toArray(new String[names2.size()]);
		     AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
		     
		     builder.setTitle(R.string.select_default_category);
		     builder.setItems(s2, new CategoryPickerItemListener(this, sequences)).show();
         }
         catch (Exception e)
         {
         }
		
		return true;
	}

}
