/*
 * Draws POI markers and name bubbles on an osmdroid map, and turns taps and long presses into a
 * selection or a stored point. draw paints markers from three sources on mapViewer.service: main
 * POIs, visible user POI groups, and either track POIs or live markers. It then calls drawLabels,
 * which puts a bubble over selectedItem and, at zoom 18 or more, over every shown item.
 * onSingleTapUp hit-tests the same sources in the same order and sets selectedItem, which the next
 * draw reads. onTouchEvent records multi-touch times so that onLongPress can reject presses that
 * come too soon after one.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;

import java.util.Iterator;
import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public final class MapLocationOverlay2 extends org.osmdroid.views.overlay.Overlay {

	String logTag = "UGL_MapLocationOverlayOSM";

	/**
	 * elapsedRealtime in milliseconds of the latest event with more than one pointer. While it is
	 * still 0, any long press passes the 1500 ms check once uptime exceeds that.
	 */
	long lastTouchTime = 0;

	/**
	 * Supplies service, handler, longPressRunnable and isLive. Drawing and hit-testing skip all
	 * POIs while its service is null.
	 */
	private MapViewer mapViewer = null;

	/**
	 * POI chosen by the last single tap, or null. Only onSingleTapUp changes it, and drawLabels
	 * reads it.
	 */
	private GeoPosition selectedItem;

	/**
	 * The three bubble paints start as null and are built on first use by their getters, then
	 * reused for every later bubble.
	 */
	private Paint backgroundPaint;
	private Paint strokePaint;
	private Paint textPaint;

	private Bitmap mainPoiBitmap;
	private Bitmap trackPoiBitmap;
	private Bitmap userPoiBitmap;
	private Bitmap personBitmap;

	/**
	 * Decodes the four marker bitmaps once from mapViewer's resources; the context is used only
	 * for osmdroid's resource proxy.
	 */
	public MapLocationOverlay2(Context context, MapViewer mapViewer) {
		super(new org.osmdroid.DefaultResourceProxyImpl(context));
		this.mapViewer = mapViewer;
		mainPoiBitmap = BitmapFactory.decodeResource(mapViewer.getResources(),
				R.drawable.main_poi);
		trackPoiBitmap = BitmapFactory.decodeResource(mapViewer.getResources(),
				R.drawable.track_poi);
		userPoiBitmap = BitmapFactory.decodeResource(mapViewer.getResources(),
				R.drawable.user_poi);
		personBitmap = BitmapFactory.decodeResource(mapViewer.getResources(),
				R.drawable.person);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
		DebugLog.logDebug(logTag, "onTouchEvent: " + event.getAction());
		// Remember when the last multi-touch occurred, so that a long press
		// following it can be ignored.
		if (event.getPointerCount() > 1) {
			lastTouchTime = SystemClock.elapsedRealtime();
		}
		// Returning false leaves every event to the map and the other overlays; this method only
		// records timing.
		return false;
	}

	@Override
	public final boolean onLongPress(final MotionEvent event, final MapView mapView) {
		DebugLog.logDebug(logTag, "onLongPress");
		// Example: a multi-touch at 10,000 ms followed by a long press at 11,200 ms gives 1,200 <
		// 1,500, so the press is ignored and left to the map.
		if ((SystemClock.elapsedRealtime() - lastTouchTime) < 1500) {
			return false;
		}
		GeoPoint geoPoint = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(),
				(int) event.getY());
		AppConfig.setPreviousPoint(new GeoPosition(geoPoint));
		// The point is stored in AppConfig before the runnable is posted. The runnable then runs
		// on the handler's thread after this callback has returned.
		mapViewer.handler.postDelayed(mapViewer.longPressRunnable, 1);
		return true;
	}

	@Override
	public final boolean onSingleTapUp(final MotionEvent event, final MapView mapView) {
		DebugLog.logDebug(logTag, "onSingleTapUp");
		// Taps made with more than one pointer never select anything.
		if (event.getPointerCount() > 1) {
			return false;
		}
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		GeoPoint geoPoint = (GeoPoint) mapView.getProjection().fromPixels(x, y);

		// Every single-finger tap stores its point, whether or not it hits a POI.
		AppConfig.setPreviousPoint(new GeoPosition(geoPoint));

		// Remembers whether something was selected before this tap, so a tap that only clears the
		// selection still counts as a change.
		boolean found = (selectedItem != null);
		selectedItem = null;

		if (mapViewer.service != null) {
			// One rectangle and one point are reused for every hit test in all three sources.
			final RectF hitTestRect = new RectF();
			final Point screenCoords = new Point();

			if (mapViewer.service.showMainPois) {
				for (final GeoPosition item : mapViewer.service.mainPois) {
					mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);

					// The hit box matches where draw places a marker: centred horizontally on the
					// item, with its bottom edge on it. Example: a 20x30 bitmap for an item at
					// pixel (100,200) gives a box from (90,170) to (110,200).
					hitTestRect.set(-mainPoiBitmap.getWidth() / 2, -mainPoiBitmap.getHeight(), mainPoiBitmap.getWidth() / 2, 0);
					hitTestRect.offset(screenCoords.x, screenCoords.y);

					// screenCoords now receives the tap's own pixel position. It is recomputed for
					// every item because the next iteration overwrites it with that item's
					// position.
					mapView.getProjection().toPixels(geoPoint, screenCoords);

					if (hitTestRect.contains(screenCoords.x, screenCoords.y)) {
						selectedItem = item;
						// The break ends only this source. The user and track sources below are
						// still tested and can replace selectedItem, so a later source's hit wins
						// over an earlier one.
						break;
					}
				}
			}

			if (mapViewer.service.showUserPois) {
				for (final Map.Entry<String, PoiGroup> entry : mapViewer.service.userPoiGroups.entrySet()) {
					String trackLog = entry.getKey();
					if (!mapViewer.service.isGroupVisible(trackLog)) {
						continue;
					}
					
					Object[] userPositions;
					// The broadcast group, matched case-insensitively, keeps its positions in the
					// values of positions2; other groups use positions. toArray takes a copy of
					// the current items to iterate.
					if (entry.getKey().equalsIgnoreCase("* Broadcast *")) {
						userPositions = ((BroadcastPoiGroup) entry.getValue()).positions2.values().toArray();
					} else {
						userPositions = entry.getValue().positions.toArray();
					}
					
					for (Object obj : userPositions) {
						final GeoPosition item = (GeoPosition) obj;
						mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);

						// The box uses mainPoiBitmap's size here too, even though draw shows these
						// items with the user or person bitmap.
						hitTestRect.set(-mainPoiBitmap.getWidth() / 2, -mainPoiBitmap.getHeight(), mainPoiBitmap.getWidth() / 2, 0);
						hitTestRect.offset(screenCoords.x, screenCoords.y);

						mapView.getProjection().toPixels(geoPoint, screenCoords);

						if (hitTestRect.contains(screenCoords.x, screenCoords.y)) {
							selectedItem = item;
							// This break leaves only the current group, so the remaining visible
							// groups are still tested.
							break;
						}
					}
				}
			}

			// Track markers take part only when showTrackPois is set and either live markers are
			// enabled or the viewer is not live. Live mode tests liveMarkers; otherwise trackPois
			// is tested.
			if (mapViewer.service.showTrackPois && (mapViewer.service.liveMarkersEnabled || (!mapViewer.isLive))) {

				Iterator<GeoPosition> trackCrumbIter;
				if (mapViewer.isLive) {
					trackCrumbIter = mapViewer.service.liveMarkers.iterator();
				} else {
					trackCrumbIter = mapViewer.service.trackPois.iterator();
				}

				while (trackCrumbIter.hasNext()) {
					final GeoPosition item = trackCrumbIter.next();
					mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);

					hitTestRect.set(-mainPoiBitmap.getWidth() / 2,
							-mainPoiBitmap.getHeight(), mainPoiBitmap.getWidth() / 2,
							0);
					hitTestRect.offset(screenCoords.x, screenCoords.y);

					mapView.getProjection().toPixels(geoPoint, screenCoords);
					if (hitTestRect.contains(screenCoords.x, screenCoords.y)) {
						selectedItem = item;
						break;
					}
				}
			}
		}

		if (found || selectedItem != null) {
			mapView.invalidate();
		}
		// This redraw runs after every tap that gets this far, so the bubble for the new
		// selectedItem appears, or the old one disappears.
		mapView.invalidate();

		/* Yield "Event handled". */
		return (selectedItem != null);
	}

	/**
	 * Each bubble is a 100x25 rounded box centred over the item, with its bottom 5 px above the
	 * top of a main POI marker. Example: an item at (200,300) with a 30 px tall bitmap gives
	 * xd=150 and yd=300-25-30-5=240. The box then spans (150,240) to (250,265), and the text
	 * starts at (160,255).
	 */
	private void drawLabels(Canvas canvas, MapView mapView) {
		// Without a service, not even the selected item's bubble is drawn.
		if (mapViewer.service == null) {
			return;
		}

		if (selectedItem != null) {
			final Point screenCoords = new Point();
			mapView.getProjection().toPixels(selectedItem.getOsmGeoPoint(), screenCoords);

			RectF bubbleRect = new RectF(0, 0, 100, 25);
			int xd = screenCoords.x - 50;
			int yd = screenCoords.y - 25 - mainPoiBitmap.getHeight() - 5;

			bubbleRect.offset(xd, yd);
			// The fill is painted before the outline, so the white border lies on top of it; the
			// text comes last so it is not covered.
			canvas.drawRoundRect(bubbleRect, 5, 5, getBubbleFillPaint());
			canvas.drawRoundRect(bubbleRect, 5, 5, getBubbleStrokePaint());

			canvas.drawText(selectedItem.name, xd + 10, yd + 15,
					getBubbleTextPaint());
		}

		// Labels for every item are drawn only when mapView.getZoomLevel() is at least 18. Otherwise only the
		// selected label is drawn.
		if (mapView.getZoomLevel() >= 18) {
			if (mapViewer.service.showMainPois) {
				for (final GeoPosition item : mapViewer.service.mainPois) {

					final Point screenCoords = new Point();
					mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);

					RectF bubbleRect = new RectF(0, 0, 100, 25);
					int xd = screenCoords.x - 50;
					int yd = screenCoords.y - 25 - mainPoiBitmap.getHeight() - 5;

					bubbleRect.offset(xd, yd);
					canvas.drawRoundRect(bubbleRect, 5, 5, getBubbleFillPaint());
					canvas.drawRoundRect(bubbleRect, 5, 5,
							getBubbleStrokePaint());

					canvas.drawText(item.name, xd + 10, yd + 15,
							getBubbleTextPaint());

				}
			}

			if (mapViewer.service.showUserPois) {
				for (final Map.Entry<String, PoiGroup> entry : mapViewer.service.userPoiGroups.entrySet()) {
					String trackLog = entry.getKey();
					if (!mapViewer.service.isGroupVisible(trackLog)) {
						continue;
					}
					Object[] userPositions;
					if (entry.getKey().equalsIgnoreCase("* Broadcast *")) {
						userPositions = ((BroadcastPoiGroup) entry.getValue()).positions2.values().toArray();
					} else {
						userPositions = entry.getValue().positions.toArray();
					}
					for (Object obj : userPositions) {
						final GeoPosition item = (GeoPosition) obj;
						final Point screenCoords = new Point();
						mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);

						RectF bubbleRect = new RectF(0, 0, 100, 25);
						int xd = screenCoords.x - 50;
						int yd = screenCoords.y - 25 - mainPoiBitmap.getHeight() - 5;

						bubbleRect.offset(xd, yd);
						canvas.drawRoundRect(bubbleRect, 5, 5, getBubbleFillPaint());
						canvas.drawRoundRect(bubbleRect, 5, 5, getBubbleStrokePaint());

						canvas.drawText(item.name, xd + 10, yd + 15,
								getBubbleTextPaint());
					}

				}

			}
			if (mapViewer.service.showTrackPois && (mapViewer.service.liveMarkersEnabled || (!mapViewer.isLive))) {

				Iterator<GeoPosition> trackCrumbIter;
				if (mapViewer.isLive) {
					trackCrumbIter = mapViewer.service.liveMarkers.iterator();
				} else {
					trackCrumbIter = mapViewer.service.trackPois.iterator();
				}

				while (trackCrumbIter.hasNext()) {
					final GeoPosition item = trackCrumbIter.next();
					final Point screenCoords = new Point();
					mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);

					RectF bubbleRect = new RectF(0, 0, 100, 25);
					int xd = screenCoords.x - 50;
					int yd = screenCoords.y - 25 - mainPoiBitmap.getHeight() - 5;

					bubbleRect.offset(xd, yd);
					canvas.drawRoundRect(bubbleRect, 5, 5, getBubbleFillPaint());
					canvas.drawRoundRect(bubbleRect, 5, 5,
							getBubbleStrokePaint());

					canvas.drawText(item.name, xd + 10, yd + 15,
							getBubbleTextPaint());
				}
			}

		}

	}

	/**
	 * Semi-transparent dark grey fill (alpha 225 of 255) with anti-aliasing, created once.
	 */
	private Paint getBubbleFillPaint() {
		if (backgroundPaint == null) {
			backgroundPaint = new Paint();
			backgroundPaint.setARGB(225, 75, 75, 75);
			backgroundPaint.setAntiAlias(true);
		}
		return backgroundPaint;
	}

	/**
	 * White outline, 2 px wide, drawn in stroke style so only the edge of the box is painted.
	 */
	private Paint getBubbleStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setARGB(255, 255, 255, 255);
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2.0f);
		}
		return strokePaint;
	}

	/**
	 * White anti-aliased text at the Paint's default text size.
	 */
	private Paint getBubbleTextPaint() {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setAntiAlias(true);
		}
		return textPaint;
	}

	/**
	 * The shadow flag is not read, so the same markers and labels are drawn on every call.
	 */
	@Override
	protected final void draw(final Canvas canvas, final MapView mapView, boolean shadow) {

		Bitmap poiBitmap = null;

		if (mapViewer.service != null) {
			Point screenCoords;
			if (mapViewer.service.showMainPois) {

				Iterator<GeoPosition> mainPoiIter = mapViewer.service.mainPois.iterator();
				screenCoords = new Point();

				while (mainPoiIter.hasNext()) {

					GeoPosition item = mainPoiIter.next();

					mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);
					poiBitmap = mainPoiBitmap;

					// Anchors the bitmap bottom-centre on the item. Example: a 20x30 bitmap at
					// (100,200) is drawn with its top-left corner at (90,170).
					canvas.drawBitmap(poiBitmap, screenCoords.x - poiBitmap.getWidth() / 2, screenCoords.y - poiBitmap.getHeight(), null);
				}
			}

			if (mapViewer.service.showUserPois) {
				screenCoords = new Point();
				for (Map.Entry<String, PoiGroup> entry : mapViewer.service.userPoiGroups.entrySet()) {
					String trackLog = entry.getKey();
					if (!mapViewer.service.isGroupVisible(trackLog)) {
						continue;
					}
					
					Object[] userPositions;
					if (entry.getKey().equalsIgnoreCase("* Broadcast *")) {
						userPositions = ((BroadcastPoiGroup) entry.getValue()).positions2.values().toArray();
					} else {
						userPositions = entry.getValue().positions.toArray();
					}
					for (Object obj : userPositions) {
						GeoPosition item = (GeoPosition) obj;
						mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);
						// Members of the broadcast group get the person bitmap; every other
						// visible group gets the user POI bitmap.
						if (entry.getKey().equalsIgnoreCase("* Broadcast *")) {
							poiBitmap = personBitmap;
						} else {
							poiBitmap = userPoiBitmap;
						}

						canvas.drawBitmap(poiBitmap, screenCoords.x - poiBitmap.getWidth() / 2, screenCoords.y - poiBitmap.getHeight(), null);
					}
				}
			}

			// Uses the same live-mode rule and the same source choice as the tap hit test, so what
			// can be tapped matches what is drawn.
			if (mapViewer.service.showTrackPois && (mapViewer.service.liveMarkersEnabled || (!mapViewer.isLive))) {

				Iterator<GeoPosition> trackCrumbIter;
				if (mapViewer.isLive) {
					trackCrumbIter = mapViewer.service.liveMarkers.iterator();
				} else {
					trackCrumbIter = mapViewer.service.trackPois.iterator();
				}
				screenCoords = new Point();

				while (trackCrumbIter.hasNext()) {

					GeoPosition item = trackCrumbIter.next();

					mapView.getProjection().toPixels(item.getOsmGeoPoint(), screenCoords);
					poiBitmap = trackPoiBitmap;

					canvas.drawBitmap(poiBitmap, screenCoords.x - poiBitmap.getWidth() / 2, screenCoords.y - poiBitmap.getHeight(), null);
				}
			}

		}

		// Labels are drawn after all markers, so the bubbles sit above every bitmap.
		drawLabels(canvas, mapView);

	}

}
