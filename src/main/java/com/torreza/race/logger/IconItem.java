/*
 * Holds a list entry's id, group, text and icon; toString shows only the text, while ordering
 * compares group and text joined together, ignoring case, so entries sort by group first.
 */
package com.torreza.race.logger;

/**
 * List entry with group, text and icon, sorted by group and text.
 */
public class IconItem implements Comparable<IconItem> {

	public int id;
	public String grp;
	public String text;
	public int icon;

	public IconItem(int id_in, String group_in, String message_in, Integer icon_in) {
		id = id_in;
		grp = group_in;
		text = message_in;
		icon = icon_in;
	}

	@Override
	public String toString() {
		return this.text;
	}

	public String toStringWithGrp() {
		return (this.grp + this.text);
	}

	@Override
	public int compareTo(IconItem other) {
		 // Example: group "A" with text "b" compares as "Ab", which sorts before "AC" because case
		 // is ignored.
		 return this.toStringWithGrp().compareToIgnoreCase(other.toStringWithGrp());
	}

}
