/*
 * Feeds an ExpandableListView built from a list of DrawerGroup entries, each holding DrawerItem
 * children. Group rows and child rows are both inflated from the same drawer_list_item layout.
 * Each row is filled from the model's selected, visible, subtitle and counter flags, so the view
 * only mirrors model state, while selection itself lives in DrawerGroup and DrawerItem. A group
 * with fewer than two items reports no children and shows as a single row. Ids are plain
 * positions.
 */
package com.torreza.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.race.logger.R;

import java.util.ArrayList;

/**
 * The drawer menu adapter
 *  
 */

public final class DrawerAdapter extends BaseExpandableListAdapter {

	/**
	 * Held by reference and shared with the caller, so changes to this list or its groups show up
	 * the next time rows are drawn.
	 */
	private ArrayList<DrawerGroup> groups;
	private Context context;

	public DrawerAdapter(Context context, ArrayList<DrawerGroup> items) {
		this.context = context;
		groups = items;
	}


	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A lone item is folded into its group: one item gives a count of 0, so the group cannot
		// expand, while two items give 2.
		ArrayList<DrawerItem> chList = groups.get(groupPosition).getItems();		
		int sz = chList.size();
		if (sz > 1)
			return chList.size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}


	@Override
	public boolean hasStableIds() {
		return true;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {


		DrawerGroup group = (DrawerGroup) getGroup(groupPosition);
		// Reuses a recycled row when one is offered. The row is inflated without a parent, so
		// layout params from the parent are not applied.
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.drawer_list_item, null);
		}

		View holder = convertView.findViewById(R.id.holder);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView title2 = (TextView) convertView.findViewById(R.id.title2);
		TextView counter = (TextView) convertView.findViewById(R.id.counter);

		// Every flag is written in both branches because a recycled row still carries the state of
		// the row it showed before.
		if (group.isSelected()) 
			holder.setBackgroundResource(R.color.list_background_pressed);
		else
			holder.setBackgroundResource(R.color.list_background);

		// The title comes from DrawerGroup.getName, which appends the selected child's name, for
		// example "Track: GPX".
		icon.setImageResource(group.getIcon());
		title.setText(group.getName());
		if (group.isVisible())
			holder.setVisibility(View.VISIBLE); 
		else
			holder.setVisibility(View.GONE);

		if (group.isSubtitleVisible()) {
			title2.setVisibility(View.VISIBLE);
			title2.setText(group.getSubtitle());
		}
		else
			title2.setVisibility(View.GONE);

		if (group.isCounterVisible()) {
			counter.setVisibility(View.VISIBLE);
			counter.setText(group.getCounterText());
		}
		else
			counter.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		DrawerItem child = (DrawerItem) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.drawer_list_item, null);
		}

		View holder = convertView.findViewById(R.id.holder);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView title2 = (TextView) convertView.findViewById(R.id.title2);
		TextView counter = (TextView) convertView.findViewById(R.id.counter);

		// Children use their own pressed colour, so a selected child can be told apart from a
		// selected group.
		if (child.isSelected()) 
			holder.setBackgroundResource(R.color.list_background_pressed_child);
		else
			holder.setBackgroundResource(R.color.list_background);

		icon.setImageResource(child.getIcon());
		// The icon is set and then made INVISIBLE, so it is not drawn but still takes up its space
		// in the row.
		icon.setVisibility(View.INVISIBLE);
		title.setText(child.getName());
		if (child.isVisible())
			holder.setVisibility(View.VISIBLE); 
		else
			holder.setVisibility(View.GONE);

		if (child.isSubtitleVisible()) {
			title2.setVisibility(View.VISIBLE);
			title2.setText(child.getSubtitle());
		}
		else
			title2.setVisibility(View.GONE);

		if (child.isCounterVisible()) {
			counter.setVisibility(View.VISIBLE);
			counter.setText(child.getCounterText());
		}
		else
			counter.setVisibility(View.GONE);

		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public boolean isEmpty() {
		return false;
	}


	@Override
	public void onGroupExpanded(int groupPosition) {
	}


	@Override
	public void onGroupCollapsed(int groupPosition) {
	}


	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}


	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}


}
