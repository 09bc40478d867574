/*
 * Reacts to taps and long presses on grid cells. A tap reads the action name stored in the tapped
 * column, resolves it to an R.string id by reflection and asks gps to run it. A long press first
 * checks whether the current grid file is locked in preferences. If not, it builds a menu of row
 * commands, label entries and available actions, records the item, row and column on the owner,
 * and shows the menu. ActionPickListener handles the choice.
 */
package com.torreza.customgrid;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.IconMenuAdapter;
import com.torreza.race.logger.MenuItem2;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.R;

import java.lang.reflect.Field;
import java.util.Map;

final class GridItemListener2 implements GridItemListener {

	/**
	 * Grid state shared with the menu listeners, which reach it through this field.
	 */
	final GridManager owner;

	GridItemListener2(GridManager instance) {
		this.owner = instance;
	}

	@Override
	public final void onItemLongClick(GrItem item, int row, int col) {
		DebugLog.showToast(owner.gps, owner.logTag, "onLongClick c: " + row + " / " + col, ToastMode.debug);
		// Only the files "grid.dat" and "grid_main.dat" can be locked; grids stored under any
		// other name stay editable.
		if (Prefs.prefs_lock_custom_grid && owner.fileName != null && owner.fileName.equalsIgnoreCase("grid.dat")) {
			DebugLog.showToast(owner.gps, owner.logTag, "Custom grid is locked in settings.", ToastMode.always);
			return;
		}
		if (Prefs.prefs_lock_custom_grid_main && owner.fileName != null && owner.fileName.equalsIgnoreCase("grid_main.dat")) {
			DebugLog.showToast(owner.gps, owner.logTag, "Main grid is locked in settings.", ToastMode.always);
			return;
		}
		// Columns 1 to 3 correspond to the three slots of a row.
		switch (col) {
			case 1:		owner.items.get(row).setText("changed"); break;
			case 2:		owner.items.get(row).setText2("changed"); break;
			case 3:		owner.items.get(row).setText3("changed"); break;
		}
		owner.adapter.notifyDataSetChanged();

		int id = 0;
		IconMenuAdapter menu = new IconMenuAdapter(owner.gps);
		menu.setItemClickListener(new ActionPickListener(this));

		// Each menu item is keyed by the same R.string id that ActionPickListener compares against
		// when the item is chosen.
		menu.addItemWithKeyAndRes(R.string.add_1c_row, "aa1_", 0, R.string.add_1c_row);				// add 1 column row
		menu.addItemWithKeyAndRes(R.string.add_2c_row, "aa2_", 0, R.string.add_2c_row);				// add 2 column row
		menu.addItemWithKeyAndRes(R.string.add_3c_row, "aa3_", 0, R.string.add_3c_row);				// add 3 column row
		menu.addItemWithKeyAndRes(R.string.del_row, "aa4_", 0, R.string.del_row);					// del row
		menu.addItemWithKeyAndRes(R.string.restore_def, "aa5_", 0, R.string.restore_defaults);		// restore defaults
		menu.addItemWithKeyAndRes(R.string.change_text_size, "aa6_", 0, R.string.change_text_size);		// change text size


		// display labels; the id is looked up by the label key's field name
		for (Map.Entry<String, String> entry : owner.adapter.labels.entrySet()) {
			id = 0;
			try {
				Field field = R.string.class.getField(entry.getKey());
				id = field.getInt(null);
			} catch (Exception e) {
				DebugLog.logErrorWithTrace("MyTag", "Failure to get id. - setToolBarItm", e);
			}
			menu.addItemWithKey(id, "bbb_", 0, entry.getValue());
		}

		// While the trial is active, all three of these actions are offered. Once it has expired,
		// only Broadcast remains, and only if the app holds the named permission.
		if (!AppConfig.isTrialExpired()) {
			menu.addItemWithKeyAndRes(R.string.Background, "ccc_", owner.gps.getActionIcon(R.string.Background), R.string.Background);
			menu.addItemWithKeyAndRes(R.string.Broadcast, "ccc_", owner.gps.getActionIcon(R.string.Broadcast), R.string.Broadcast);
			menu.addItemWithKeyAndRes(R.string.RemoteCFG, "ccc_", owner.gps.getActionIcon(R.string.RemoteCFG), R.string.RemoteCFG);
		} else {
			if (AppConfig.hasPermission(owner.gps, "com.torreza.ultra.gps.broadcast")) {
				menu.addItemWithKeyAndRes(R.string.Broadcast, "ccc_", owner.gps.getActionIcon(R.string.Broadcast), R.string.Broadcast);
			}
		}

		menu.addItemWithKeyAndRes(R.string.SatelliteView, "ccc_", owner.gps.getActionIcon(R.string.SatelliteView), R.string.SatelliteView);
		menu.addItemWithKeyAndRes(R.string.ChangeTrigger, "ccc_", owner.gps.getActionIcon(R.string.ChangeTrigger), R.string.ChangeTrigger);
		menu.addItemWithKeyAndRes(R.string.ChangeCategory, "ccc_", owner.gps.getActionIcon(R.string.ChangeCategory), R.string.ChangeCategory);

		// An exception from any one action item is swallowed, so the remaining actions are still
		// added.
		for (MenuItem2 menuItem : owner.gps.actionList.items) {
			try {
				menu.addItemWithKeyAndRes(menuItem.getExtra(), "ccc_", menuItem.getIcon(), menuItem.getExtra());
			} catch (Exception e) {
				
			}
		}


		// These must be set before the dialog opens, because ActionPickListener and
		// TextSizeClickListener read them when an item is chosen.
		owner.editingItem = item;
		owner.selectedRow = row;
		owner.selectedSlot = col;

		menu.sortAndReindex();
		Integer textViewId = R.id.text1;
		menu.showDialog("Set QuickControl action");
	}

	@Override
	public final void onItemClick(GrItem item, int row, int col) {
		DebugLog.showToast(owner.gps, owner.logTag, "onClick: " + row + " / " + col, ToastMode.debug);
		// Starts from slot 1; a column outside 1 to 3 keeps that action.
		String action = item.getAction();
		switch (col) {
			case 1:		action = item.getAction(); break;
			case 2:		action = item.getAction2(); break;
			case 3:		action = item.getAction3(); break;
		}
		if (action == null || action.equalsIgnoreCase("")) {
			return;
		}

		int id = 0;
		// If no R.string field has this name, id stays 0 and the tap does nothing.
		try {
			Field field = R.string.class.getField(action);
			id = field.getInt(null);
		} catch (Exception e) {
			DebugLog.logErrorWithTrace("MyTag", "Failure to get id. - setToolBarItm", e);
		}
		// An id of 0 means the name did not resolve, so nothing is run.
		if (id == 0) {
			return;
		}
		owner.gps.getString(id);

		owner.gps.getActionIcon(id);
		owner.gps.runAction(id);
	}

}
