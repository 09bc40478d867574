/*
 * Adapts IconItem entries for a dialog list, using the platform select-dialog row layout and
 * drawing each item's icon to the left of its text.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class IconListAdapter extends ArrayAdapter<IconItem> {

	final Prefs activity;
	final ArrayList iconItems;

	IconListAdapter(Prefs activity, Context context, List<IconItem> objects, ArrayList iconItems) {
		super(context, android.R.layout.select_dialog_item, android.R.id.text1, objects);
		this.activity = activity;
		this.iconItems = iconItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		// The icon comes from iconItems at the same position, not from the adapter's own list, so
		// both lists must keep the same order and size.
		IconItem item = (IconItem) iconItems.get(position);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels with rounding; at density 1.5, 5 * 1.5 + 0.5 = 8.0 gives 8 px.
		tv.setCompoundDrawablePadding((int) (5 * density + 0.5f));
		return v;
	}
}
