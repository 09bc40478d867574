/*
 * Handles a tap on a child row of the drawer's expandable list. It looks up the DrawerItem at that
 * group and child position in gps.layerStore, passes it and its id to gps.onMapLayerSelection,
 * marks it selected and redraws the list.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.ExpandableListView;

import com.torreza.drawer.DrawerItem;

final class ChildClickListener
	implements ExpandableListView.OnChildClickListener
{
	final GPS gps;

	ChildClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1, int paramInt2, long paramLong)
	{
		DrawerItem child = (DrawerItem)this.gps.layerStore.getChild(paramInt1, paramInt2);
		int str = child.getId();
		gps.onMapLayerSelection(child, str);
		child.setSelected(true);
		this.gps.layerStore.notifyDataSetChanged();
		// Returning false leaves the click unconsumed, so the list view still applies its default
		// child-click handling.
		return false;
	}
}
