package com.torreza.trackimport;

/**
 * One KML Style: line colour (Android aarrggbb), line width, icon and the style's id. A width of
 * 0 means none was given.
 */
public class TrackStyle {
	public String id = "";
	public String icon = "";
	/** KML's default colour, opaque white, until the style names one. */
	public int color = 0xffffffff;
	public double width = 0;
}
