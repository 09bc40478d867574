/*
 * One entry in a drawer group, holding display fields and a selected flag. Selecting it also tells
 * its owning DrawerGroup, if any, so the group's selected item stays in step.
 */
package com.torreza.drawer;

/**
 *
 * a drawer menu item
 *
 */


public final class DrawerItem {

	private String name = "";
	private String subtitle = "";
	private int icon;
	private int id;
	private String counterText = "0"; // text in counter
	private boolean visible = true;
	private boolean subtitleVisible =false;
	private boolean counterVisible = false;
	private boolean selected = false;
	private boolean enabled = true;
	/**
	 * Optional owner; when null, selection stays local to this item.
	 */
	private DrawerGroup group = null;
	
	public DrawerItem(int id, String name, int icon, boolean sw, String txt, DrawerGroup group) {
		
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.group = group;
		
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
	
	public String getName() {
		return name;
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
	
	public boolean isSubtitleVisible() {
		return subtitleVisible;
	}
	
	public boolean isCounterVisible() {
		return counterVisible;
	}
	
	public void setSelected(boolean selected) {
		// Disabled items ignore both selecting and deselecting, including the deselection coming
		// from DrawerGroup.selectItem.
		if (enabled) {
			this.selected = selected;
			if (selected) {
				// update group if exists
				if (group != null) {
					// This check stops the loop: selectItem sets its selected item first, so its
					// own call back into this method finds this item already selected and returns.
					if (group.getSelectedItem() != this)
						group.selectItem(this);
				}
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
}
