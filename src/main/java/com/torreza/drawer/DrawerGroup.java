/*
 * Model of one drawer group: its display fields, its child DrawerItem list and which child is
 * selected. Selection runs through selectItem, which records the child, marks the group selected,
 * and sets that child selected and the others unselected, working together with
 * DrawerItem.setSelected.
 */
package com.torreza.drawer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * a drawer menu group
 *
 */

public final class DrawerGroup {

	private ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
	private String name = "";
	private String subtitle = "";
	private int icon;
	private int id;
	private String counterText = "0"; // text in counter
	private boolean visible = true;
	private boolean subtitleVisible =false;
	private boolean counterVisible = false;
	private boolean enabled = true;
	private DrawerItem selectedItem;
	private boolean selected = false;
	
	public DrawerGroup(int id, String name, int icon, boolean sw, String txt) {
		
		this.name = name;
		this.id = id;
		this.icon = icon;
		
		// A short txt under 3 characters, for example "12", becomes the counter, while a longer
		// one, for example "last lap", becomes the subtitle; sw decides whether that part is
		// shown.
		if (txt != null) {
			if (txt.length() < 3) {
				this.counterVisible = sw;
				this.counterText = txt;
			}
			else {
				this.subtitleVisible = sw;
				this.subtitle = txt;
			}
		}
	}
	
	public ArrayList<DrawerItem> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<DrawerItem> items) {
		this.items = items;
	}

	public String getName() {
		if (selectedItem == null)
			return name;
		else
			return name + ": " + selectedItem.getName();
	}

	public String getSubtitle() {
		return subtitle;
	}
	
	public int getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}
	
	public String getCounterText() {
		return counterText;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public DrawerItem getSelectedItem() {
		return selectedItem;
	}

	public boolean isSubtitleVisible() {
		return subtitleVisible;
	}
	
	public boolean isCounterVisible() {
		return counterVisible;
	}
	
	public void setCounterText(String counterText) {
		this.counterText = counterText;
	}
	
	public void setSelected(boolean selected) {
		// A disabled group ignores the call and keeps its current selected state.
		if (enabled) 
			this.selected = selected;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void selectItem(DrawerItem di) {
		// This is set before the loop because the loop calls DrawerItem.setSelected(true) on di.
		// That call comes back here only when getSelectedItem() differs, so setting it first ends
		// the recursion.
		this.selectedItem = di;
		
		setSelected(true);
		
		Iterator<DrawerItem> iitems = items.iterator();
		while (iitems.hasNext()) {
			DrawerItem item = iitems.next();
			if (item == di) {
				item.setSelected(true);
			}
			else {
				item.setSelected(false);
			}
		}
	}
	
}
