package com.torreza.trackimport;

import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for GPX, the twin of KmlHandler. Every trkpt goes into the plain list and into the
 * open segment; each trkseg is stored in the segment map under its track's name, made unique by
 * appending "." as for KML. Every wpt becomes a marker.
 */
final class GpxHandler extends DefaultHandler {

	final TrackParser parser;
	final List<GeoPosition> plainPositions;
	final StringBuilder text;
	final List<GeoPosition> markers;
	final HashMap<String, List<GeoPosition>> trackSegments;

	GpxHandler(final TrackParser parser, final List<GeoPosition> plainPositions, final StringBuilder text,
			final List<GeoPosition> markers, final HashMap<String, List<GeoPosition>> trackSegments) {
		super();
		this.parser = parser;
		this.plainPositions = plainPositions;
		this.text = text;
		this.markers = markers;
		this.trackSegments = trackSegments;
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		isoMillisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	boolean inPoint = false;
	String latitude = "";
	String longitude = "";
	String elevation = "";
	String timestamp = "";
	String speed = "";
	String name = "";
	String description = "";

	@Override
	public final void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes attr) {
		if (qName.equalsIgnoreCase("trkpt") || qName.equalsIgnoreCase("wpt")) {
			inPoint = true;
			latitude = attr.getValue("lat");
			longitude = attr.getValue("lon");
			elevation = "";
			timestamp = "";
			speed = "";
			name = "";
			description = "";
		} else if (qName.equalsIgnoreCase("trk")) {
			parser.placemarkName = "";
		} else if (qName.equalsIgnoreCase("trkseg")) {
			parser.currentTrack = new ArrayList<GeoPosition>();
		}
		this.text.setLength(0);
	}

	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		final String elementText = this.text.toString().trim();

		if (qName.equalsIgnoreCase("ele")) {
			elevation = elementText;
		} else if (qName.equalsIgnoreCase("time")) {
			timestamp = elementText;
		} else if (qName.equalsIgnoreCase("speed")) {
			speed = elementText;
		} else if (qName.equalsIgnoreCase("name")) {
			if (inPoint) {
				name = elementText;
			} else {
				parser.placemarkName = elementText;
			}
		} else if (qName.equalsIgnoreCase("desc")) {
			description = elementText;
		} else if (qName.equalsIgnoreCase("trkpt") || qName.equalsIgnoreCase("wpt")) {
			inPoint = false;
			try {
				final double altitude = elevation.equals("") ? 0.0 : Double.parseDouble(elevation);
				final PositionMarker point = new PositionMarker(Double.parseDouble(latitude),
						Double.parseDouble(longitude), altitude, parseTime(timestamp), LocationSource2.File);
				if (!speed.equals("")) {
					point.getAdvLocation().setSpeed(Float.parseFloat(speed));
				}
				if (qName.equalsIgnoreCase("wpt")) {
					point.name = AppConfig.stripCdata(name);
					point.description = AppConfig.stripCdata(description);
					markers.add(point);
				} else {
					plainPositions.add(point);
					parser.currentTrack.add(point);
				}
			} catch (final Exception e) {
				DebugLog.logErrorWithTrace("SAX", "Error during parsing GPS pos: " + latitude + "," + longitude, e);
			}
		} else if (qName.equalsIgnoreCase("trkseg")) {
			// store the finished segment under a unique name
			if (parser.currentTrack.size() > 0 && trackSegments != null) {
				String key = parser.placemarkName;
				while (trackSegments.containsKey(key)) {
					key += ".";
					parser.currentTrack.get(0).name = key;
				}
				trackSegments.put(key, parser.currentTrack);
				parser.lastTrackName = key;
			}
			parser.currentTrack = new ArrayList<GeoPosition>();
		}
	}

	/** The plain ISO form is tried first, then the form with milliseconds; else null. */
	private Date parseTime(final String time) {
		if (time.equals("")) {
			return null;
		}
		try {
			return isoFormat.parse(time);
		} catch (final ParseException pe) {
			try {
				return isoMillisFormat.parse(time);
			} catch (final ParseException ignored) {
				return null;
			}
		}
	}

	@Override
	public final void characters(final char[] chars, final int start, final int length) {
		text.append(chars, start, length);
	}
}
