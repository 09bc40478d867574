package com.torreza.customgrid;

import android.view.View;

/**
 * Passes a tap or long tap on one grid slot to the adapter's GridItemListener.
 */
final class SlotClickListener implements View.OnClickListener, View.OnLongClickListener {

	final GridAdapter adapter;
	final GrItem item;
	final int row;
	final int col;

	SlotClickListener(GridAdapter adapter, GrItem item, int row, int col) {
		this.adapter = adapter;
		this.item = item;
		this.row = row;
		this.col = col;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onItemClick(item, row, col);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onItemLongClick(item, row, col);
		}
		return true;
	}
}
