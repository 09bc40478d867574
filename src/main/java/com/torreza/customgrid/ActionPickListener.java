/*
 * Applies a choice from the long-press action menu that GridItemListener2 builds. The chosen
 * position is read as a resource id, turned into its entry name, and resolved back to an R.string
 * id by reflection. Row commands (insert a one-, two- or three-column row, delete a row, restore
 * defaults) change the owner's item list. "Change text size" opens a second menu that
 * TextSizeClickListener handles, and any other id becomes the action of the slot being edited. The
 * listener reads editingItem, selectedRow and selectedSlot, which GridItemListener2 stores on the
 * GridManager before it shows the menu.
 */
package com.torreza.customgrid;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.IconMenuAdapter;
import com.torreza.race.logger.R;

import java.lang.reflect.Field;

final class ActionPickListener implements DialogInterface.OnClickListener {

	/**
	 * The listener that opened the menu; all shared grid state is reached through its owner
	 * GridManager.
	 */
	final GridItemListener2 gridListener;

	ActionPickListener(GridItemListener2 instance) {
		this.gridListener = instance;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		int id = 0;
		String lbl = "";

		// Which is treated as a resource id. Its entry name, such as "add_1c_row", must match an
		// R.string field name.
		String filename = gridListener.owner.gps.getResources().getResourceEntryName(which);
		if (filename == null || filename.equalsIgnoreCase("")) {
			return;
		}

		// the action id is looked up by the resource entry name
		try {
			// If the lookup fails, the error is logged and id stays 0.
			Field field = R.string.class.getField(filename);
			id = field.getInt(null);
		} catch (Exception e) {
			DebugLog.logErrorWithTrace("MyTag", "Failure to get id. - setToolBarItm", e);
		}
		if (id == R.string.add_1c_row) {
			// The new row goes just after the selected one: with selectedRow 2 in a five-row grid
			// it lands at index 3. When the last row is selected, the index equals the size and
			// the row is appended. The constructor takes three strings per column, so 3, 6 or 9
			// arguments give one, two or three columns.
			gridListener.owner.items.add(gridListener.owner.selectedRow + 1, new GrItem("StartLog", "xyz", "Text"));
			gridListener.owner.saveItems();
			gridListener.owner.refreshImages();
			gridListener.owner.adapter.notifyDataSetChanged();

		} else if (id == R.string.add_2c_row) {
			gridListener.owner.items.add(gridListener.owner.selectedRow + 1, new GrItem("StartLog", "Mark", "User", "Text", "Home", "Text"));
			gridListener.owner.saveItems();
			gridListener.owner.refreshImages();
			gridListener.owner.adapter.notifyDataSetChanged();

		} else if (id == R.string.add_3c_row) {
			gridListener.owner.items.add(gridListener.owner.selectedRow + 1, new GrItem("StartLog", "StartLog", "StartLog", "User", "Text", "Home", "Text", "House", "Text"));
			gridListener.owner.saveItems();
			gridListener.owner.refreshImages();
			gridListener.owner.adapter.notifyDataSetChanged();

		} else if (id == R.string.del_row) {
			// At least one row is always kept. With a single row left, only a toast is shown and
			// nothing is saved.
			if (gridListener.owner.items.size() > 1) {
				// No refreshImages call is needed here, because the remaining items keep the
				// images they already have.
				gridListener.owner.items.remove(gridListener.owner.selectedRow);
				gridListener.owner.saveItems();
				gridListener.owner.adapter.notifyDataSetChanged();
			} else {
				DebugLog.showToast(gridListener.owner.gps, gridListener.owner.logTag, "Last row cannot be deleted.", ToastMode.always);
			}

		} else if (id == R.string.restore_def) {
			// restoreDefaults rebuilds the list with new items, so their images must be set before
			// the adapter redraws.
			gridListener.owner.restoreDefaults("User restore");
			gridListener.owner.saveItems();
			gridListener.owner.refreshImages();
			gridListener.owner.adapter.notifyDataSetChanged();

		} else if (id == R.string.change_text_size) {
			IconMenuAdapter sizeMenu = new IconMenuAdapter(gridListener.owner.gps);
			Resources res = gridListener.owner.gps.getResources();
			String[] list = res.getStringArray(R.array.cg_text_size_factor);
			String[] list2 = res.getStringArray(R.array.cg_text_size_factor_values);

			// "Default" takes position 0, so each size entry moves up by one.
			// TextSizeClickListener subtracts 1 to index list2, so position 1 maps to list2[0].
			sizeMenu.addItemWithLabel(0, 0, "Default");
			int i = 1;
			for (String entry : list) {
				sizeMenu.addItemWithLabel(i, 0, entry);
				i++;
			}
			sizeMenu.setItemClickListener(new TextSizeClickListener(this, list2));
			Integer textViewId = R.id.text1;
			sizeMenu.showDialogWithTitleRes(R.string.change_text_size);

		} else {
			// process selection
			lbl = gridListener.owner.gps.getString(id);

			gridListener.owner.gps.getActionIcon(id);

			// selectedSlot is the tapped column, 1 to 3. Any other value changes no slot, but the
			// list is still saved and redrawn.
			switch (gridListener.owner.selectedSlot) {
				case 1:
					// The slot stores the entry name rather than the numeric id. onItemClick later
					// resolves that name back to an id with the same reflection lookup.
					gridListener.owner.editingItem.setAction(filename);
					gridListener.owner.editingItem.setTitle(lbl);
					gridListener.owner.editingItem.setText(lbl);
					gridListener.owner.editingItem.setImage(gridListener.owner.gps);
					gridListener.owner.editingItem.setRose(gridListener.owner.gps);
					break;
				case 2:
					gridListener.owner.editingItem.setAction2(filename);
					gridListener.owner.editingItem.setTitle2(lbl);
					gridListener.owner.editingItem.setText2(lbl);
					gridListener.owner.editingItem.setImage2(gridListener.owner.gps);
					gridListener.owner.editingItem.setRose2(gridListener.owner.gps);
					break;
				case 3:
					gridListener.owner.editingItem.setAction3(filename);
					gridListener.owner.editingItem.setTitle3(lbl);
					gridListener.owner.editingItem.setText3(lbl);
					gridListener.owner.editingItem.setImage3(gridListener.owner.gps);
					gridListener.owner.editingItem.setRose3(gridListener.owner.gps);
					break;
			}
			gridListener.owner.saveItems();
			gridListener.owner.adapter.notifyDataSetChanged();
		}
	}

}
