// Stand-in for Google Play Services' Marker: a pin on the map, kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
	/** The options it was added with: icon, anchor and draggable stay as given. */
	public final MarkerOptions options;
	private LatLng position;
	private String title;
	private String snippet;
	private boolean visible = true;

	public Marker(MarkerOptions options) {
		this.options = options;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
