package com.torreza.customgrid;

/**
 * Receives taps and long taps on a grid slot; col is the 1-based slot index within the row.
 */
public interface GridItemListener {
	void onItemClick(GrItem item, int row, int col);
	void onItemLongClick(GrItem item, int row, int col);
}
