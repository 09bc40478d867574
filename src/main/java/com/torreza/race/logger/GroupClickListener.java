/*
 * Handles taps on drawer group headers. Only groups with at most one item act as a layer choice;
 * all groups still fall through to the list's normal expand and collapse.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.ExpandableListView;

import com.torreza.drawer.DrawerGroup;

import java.util.Iterator;

final class GroupClickListener
	implements ExpandableListView.OnGroupClickListener
{
	final GPS gps;

	GroupClickListener(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	public final boolean onGroupClick(ExpandableListView paramExpandableListView, View paramView, int paramInt, long paramLong)
	{
		DrawerGroup localDrawerGroup = (DrawerGroup)this.gps.layerStore.getGroup(paramInt);
		// A group with zero or one item is selected as a layer itself; a group with two or more
		// leaves the choice to its children (see ChildClickListener).
		if (localDrawerGroup.getItems().size() <= 1)
		{
			int str = localDrawerGroup.getId();
			gps.onMapLayerSelection(localDrawerGroup, str);
			// Every group in gps.layersById is deselected first, so only the tapped group ends up
			// selected.
			Iterator localIterator = this.gps.layersById.values().iterator();
			while (localIterator.hasNext())
				((DrawerGroup)localIterator.next()).setSelected(false);
			localDrawerGroup.setSelected(true);
			gps.layerStore.notifyDataSetChanged();
		}	
		// false lets the list expand or collapse the group as usual.
		return false;
	}
}
