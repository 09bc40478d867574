package com.torreza.trackimport;

import java.util.HashMap;

/**
 * One KML StyleMap: styleIds pairs each key ("normal", "highlight") with a style id, and styles
 * holds the style each key resolves to.
 */
public final class StyleMap extends TrackStyle {
	public final HashMap<String, String> styleIds = new HashMap<String, String>();
	public final HashMap<String, TrackStyle> styles = new HashMap<String, TrackStyle>();
}
