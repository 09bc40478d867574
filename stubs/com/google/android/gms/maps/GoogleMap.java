// Stand-in for Google Play Services' GoogleMap. It draws no map: it keeps what is added to it
// (markers, lines, areas, circles, overlays) and its camera, hands taps on its view to the click
// listeners (as the web map tiling places them) and shows a marker's info window from the
// InfoWindowAdapter.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public final List<Marker> markers = new ArrayList<>();
	public final List<Polyline> polylines = new ArrayList<>();
	public final List<Polygon> polygons = new ArrayList<>();
	public final List<Circle> circles = new ArrayList<>();
	public final List<GroundOverlay> groundOverlays = new ArrayList<>();
	public final List<TileOverlay> tileOverlays = new ArrayList<>();

	private final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0d, 0d), 2f, 0f, 0f);
	private int mapType = MAP_TYPE_NORMAL;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private boolean myLocationEnabled;
	private LocationSource locationSource;
	private Location myLocation;
	private View infoWindow;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(FrameLayout view) {
		this.view = view;
		final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mapLongClickListener != null) {
					mapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
				}
			}
		});
		view.setOnTouchListener((v, e) -> detector.onTouchEvent(e));
	}

	// ---- what the map holds

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon p = new Polygon(options);
		polygons.add(p);
		return p;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options);
		circles.add(c);
		return c;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay g = new GroundOverlay(options);
		groundOverlays.add(g);
		return g;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay t = new TileOverlay(options, tileOverlays);
		tileOverlays.add(t);
		return t;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
		circles.clear();
		groundOverlays.clear();
		tileOverlays.clear();
		hideInfoWindow();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		this.mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	// ---- camera

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(this);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	/** Nothing is drawn, so the camera arrives at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.cameraChangeListener = listener;
	}

	/** Width of the map's view inside the padding (256 before the view is laid out). */
	int width() {
		int w = view.getWidth() - paddingLeft - paddingRight;
		return w > 0 ? w : 256;
	}

	int height() {
		int h = view.getHeight() - paddingTop - paddingBottom;
		return h > 0 ? h : 256;
	}

	/** Web Mercator y of a latitude, 0 at the bottom of the world and 1 at its top. */
	static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
		return 0.5 + Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	/** The point under a pixel of the view, bearing and tilt aside. */
	LatLng fromScreen(float x, float y) {
		double world = 256 * Math.pow(2, camera.zoom);
		double wx = (camera.target.longitude + 180) / 360 + (x - paddingLeft - width() / 2d) / world;
		double wy = mercatorY(camera.target.latitude) - (y - paddingTop - height() / 2d) / world;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((wy - 0.5) * 2 * Math.PI)) - Math.PI / 2);
		return new LatLng(lat, wx * 360 - 180);
	}

	// ---- my location

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource != null && enabled != myLocationEnabled) {
			if (enabled) {
				locationSource.activate(location -> myLocation = location);
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(location -> myLocation = location);
		}
	}

	/** The last fix of the location source while my location is enabled, else null. */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	// ---- taps and info windows

	private void onTap(float x, float y) {
		LatLng at = fromScreen(x, y);
		LatLng corner = fromScreen(x + 24 * view.getResources().getDisplayMetrics().density, y);
		double reach = Math.abs(corner.longitude - at.longitude);
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (m.isVisible() && Math.abs(m.getPosition().longitude - at.longitude) <= reach
					&& Math.abs(m.getPosition().latitude - at.latitude) <= reach) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
					showInfoWindow(m);
				}
				return;
			}
		}
		hideInfoWindow();
		if (mapClickListener != null) {
			mapClickListener.onMapClick(at);
		}
	}

	private void showInfoWindow(Marker marker) {
		hideInfoWindow();
		if (infoWindowAdapter != null) {
			View v = infoWindowAdapter.getInfoWindow(marker);
			infoWindow = v != null ? v : infoWindowAdapter.getInfoContents(marker);
			if (infoWindow != null) {
				view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		}
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		this.mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
