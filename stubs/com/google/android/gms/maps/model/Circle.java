// Stand-in for Google Play Services' Circle: a circle on the map, kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
	private static int count;

	private final String id = "c" + count++;
	private final LatLng center;
	private final double radius;
	private int fillColor;
	private int strokeColor;
	private float strokeWidth;

	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
		fillColor = options.fillColor;
		strokeColor = options.strokeColor;
		strokeWidth = options.strokeWidth;
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}
}
