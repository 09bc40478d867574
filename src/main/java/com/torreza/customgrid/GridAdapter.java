package com.torreza.customgrid;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.R;
import com.torreza.race.logger.Rose;

import java.util.HashMap;

/**
 * Adapter of the custom grid: one view per GrItem row with its one to three slots. A slot shows
 * the label of its action (labels, keyed by action name) or its own title, and below it the live
 * value of a status label (values, filled by GPS.updateRow) or its own text.
 */
public final class GridAdapter extends BaseAdapter {

	final GridManager owner;
	public HashMap<String, String> labels = new HashMap<String, String>();
	public HashMap<String, String> values = new HashMap<String, String>();
	public GridItemListener listener;

	public GridAdapter(GridManager owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.items.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GrItem item = owner.items.get(position);
		LinearLayout row = new LinearLayout(owner.gps);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(slot(item, position, 1, item.action, item.title, item.text, item.image, item.rose, item.textSize));
		if (item.cols >= 2) {
			row.addView(slot(item, position, 2, item.action2, item.title2, item.text2, item.image2, item.rose2, item.textSize2));
		}
		if (item.cols >= 3) {
			row.addView(slot(item, position, 3, item.action3, item.title3, item.text3, item.image3, item.rose3, item.textSize3));
		}
		return row;
	}

	private View slot(final GrItem item, final int row, final int col, String action, String title, String text, int image, int rose, float size) {
		LinearLayout cell = new LinearLayout(owner.gps);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		cell.setBackgroundColor(AppConfig.getBackgroundColor());
		float factor = size > 0 ? size : 1f;
		if (rose > 0) {
			Rose r = new Rose(owner.gps);
			r.setImageResource(R.drawable.arrow);
			r.mode = rose;
			cell.addView(r);
		} else if (image != 0) {
			ImageView icon = new ImageView(owner.gps);
			icon.setImageResource(image);
			cell.addView(icon);
		}
		String label = action == null ? null : labels.get(action);
		TextView titleView = new TextView(owner.gps);
		titleView.setText(label != null ? label : title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f * factor);
		titleView.setGravity(Gravity.CENTER);
		cell.addView(titleView);
		String value = action == null ? null : values.get(action);
		if (value != null || label == null) {
			TextView valueView = new TextView(owner.gps);
			valueView.setText(value != null ? value : text);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f * factor);
			valueView.setGravity(Gravity.CENTER);
			cell.addView(valueView);
		}
		cell.setOnClickListener(new SlotClickListener(this, item, row, col));
		cell.setOnLongClickListener(new SlotClickListener(this, item, row, col));
		return cell;
	}
}
