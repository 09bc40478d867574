/*
 * Applies a choice from the text-size menu to the slot of the item being edited, then saves the
 * grid and redraws it.
 */
package com.torreza.customgrid;

import android.content.DialogInterface;

final class TextSizeClickListener implements DialogInterface.OnClickListener {

	final ActionPickListener parent;
	final String[] sizeValues;

	TextSizeClickListener(ActionPickListener parent, String[] sizeValues) {
		this.parent = parent;
		this.sizeValues = sizeValues;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// A value of 0 stands for "Default". Otherwise position 2, for example, reads
		// sizeValues[1].
		float value = 0;
		// position 0 is "Default", the others map onto the size values
		if (which > 0) {
			value = Float.parseFloat(sizeValues[which - 1]);
		}
		switch (parent.gridListener.owner.selectedSlot) {
			case 1: parent.gridListener.owner.editingItem.setTextSize(value); break;
			case 2: parent.gridListener.owner.editingItem.setTextSize2(value); break;
            case 3: parent.gridListener.owner.editingItem.setTextSize3(value); break;
		}
		parent.gridListener.owner.saveItems();
		parent.gridListener.owner.adapter.notifyDataSetChanged();
	}

}
