// Stand-in for the Google Maps add-on's MapView. It fetches and draws no map: it draws its
// overlays round a centre and zoom level that its controller moves, and places points on its
// pixels as the web map tiling does (256 * 2^zoom pixels round the world).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private GeoPoint center = new GeoPoint(0, 0);
	private double world = 256 * Math.pow(2, 2);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return new MapController() {
			@Override
			public void animateTo(GeoPoint point) {
				setCenter(point);
			}

			@Override
			public void setCenter(GeoPoint point) {
				if (point != null) {
					center = point;
					invalidate();
				}
			}

			@Override
			public int setZoom(int zoomLevel) {
				int zoom = Math.max(1, Math.min(21, zoomLevel));
				world = 256 * Math.pow(2, zoom);
				invalidate();
				return zoom;
			}
		};
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.draw(canvas, this, false, getDrawingTime())) {
				invalidate();
			}
		}
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	private static double mercatorY(double latitudeE6) {
		double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitudeE6 / 1E6)));
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	private static int latitudeE6(double mercatorY) {
		return (int) (Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2) * 1E6);
	}

	/** Microdegrees of latitude between the view's top and bottom edges. */
	public int getLatitudeSpan() {
		double half = getHeight() / 2d / world;
		double y = mercatorY(center.getLatitudeE6());
		return latitudeE6(y - half) - latitudeE6(y + half);
	}

	/** Microdegrees of longitude between the view's left and right edges. */
	public int getLongitudeSpan() {
		return (int) Math.min(360E6, getWidth() / world * 360E6);
	}

	public Projection getProjection() {
		return (in, out) -> {
			Point p = out != null ? out : new Point();
			p.x = (int) Math.round(getWidth() / 2d + (in.getLongitudeE6() - center.getLongitudeE6()) / 360E6 * world);
			p.y = (int) Math.round(getHeight() / 2d + (mercatorY(in.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * world);
			return p;
		};
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
