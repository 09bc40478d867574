/*
 * Turns the SAX events of a KML document into points, track segments, markers and styles.
 * characters appends text to a shared buffer, startElement clears it, and endElement reads it
 * trimmed. Leaf values such as name, coordinates, when and styleUrl are kept in fields. When a
 * container ends (gx:track, LineString, LinearRing, Placemark, Style or StyleMap), the handler
 * builds its results from those fields and clears them. Results go to the constructor's lists and
 * maps and to the TrackParser's styles registry. The handler also reads and writes the parser's
 * currentTrack, placemarkName and lastTrackName.
 */
package com.torreza.trackimport;

import android.graphics.Color;

import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class KmlHandler extends DefaultHandler {

	final TrackParser parser;
	final StringBuilder text;
	/**
	 * Receives the parser's tracksForSegments map, which holds the LineString and gx:track
	 * segments under unique names.
	 */
	final HashMap trackSegments;
	final List allPositions;
	/**
	 * Receives each Placemark point, each address-only placemark, and the first point of each
	 * LineString and LinearRing.
	 */
	final List markerPositions;
	final File currentFile;
	/**
	 * Receives the parser's tracks map; only LinearRing rings are stored here.
	 */
	final HashMap tracks4Segments;


	KmlHandler(final TrackParser parser, final StringBuilder text, final HashMap segments,
			final List allPositions, final List markerPositions, final File currentFile,
			final HashMap tracks4Segments) {
		super();

		this.parser = parser;
		this.text = text;
		this.trackSegments = segments;
		this.allPositions = allPositions;
		this.markerPositions = markerPositions;
		this.currentFile = currentFile;
		this.tracks4Segments = tracks4Segments;
		// timestamps are read as UTC; the formats are reused for every placemark
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		isoMillisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Per-element scratch values, each set when its element ends and cleared by the container that
	 * consumes it.
	 */
	String elementText = "";
	String description = "";
	String timestamp = "";
	String coordinates = "";
	String address = "";
	String radius = "";
	String actionEnter = "";
	String parsEnter = "";
	String actionExit = "";
	String parsExit = "";

	/**
	 * The StyleMap being filled. inStyleMap tells a styleUrl end whether it belongs to one of this
	 * map's Pairs, and mapKey holds that Pair's last key.
	 */
	StyleMap currentStyleMap = new StyleMap();
	Boolean inStyleMap = false;
	String mapKey = "";
	String styleUrl = "";
	String styleId = "";
	String color = "";
	String width = "";
	String icon = "";

	/**
	 * The most recently built point, reused by every branch.
	 */
	GeoPosition currentPoint = null;

	/**
	 * The two formats are tried in order: whole seconds first, then with milliseconds.
	 */
	SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	@Override
	public final void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes attr) {
		// A Style without an id attribute falls back to the last styleUrl run through
		// AppConfig.trimAffix with "#", and then to "no_id". Icon, color and width are cleared so
		// values from the previous style don't carry over.
		if (qName.equalsIgnoreCase("style")) {
			styleId = attr.getValue("id");
			if (styleId == null || styleId.length() == 0) {
				styleId = AppConfig.trimAffix(styleUrl, "#");
			}
			if (styleId == null || styleId.length() == 0) {
				styleId = "no_id";
			}
			icon = "";
			color = "";
			width = "";
		} else if (qName.equalsIgnoreCase("stylemap")) {
			inStyleMap = true;
			currentStyleMap = new StyleMap();
			styleId = attr.getValue("id");
			if (styleId == null || styleId == "") {
				styleId = AppConfig.trimAffix(styleUrl, "#");
			}
			if (styleId == null || styleId == "") {
				styleId = "no_id";
			}
			icon = "";
			color = "";
			width = "";
		}
		elementText = "";
		// Because the buffer is cleared at every start tag, it holds only the text that follows
		// the latest one.
		this.text.setLength(0);
	}

	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		// Since the buffer is cleared only at start tags, an enclosing element ends with its last
		// child's text plus whitespace, which trim removes. For example, an Icon wrapping an href
		// ends with the href text, and that is what reaches icon.
		elementText = this.text.toString().trim();

		if (qName.equalsIgnoreCase("gx:track")) {
			// gx:coord already appended the points as they arrived. An empty track stores nothing,
			// but the reset below still runs.
			if (parser.currentTrack.size() > 0) {
				// store the finished segment under a unique name
				if (trackSegments != null) {
					// On a name collision, dots are added until the name is free: a second "Lap"
					// becomes "Lap.", a third becomes "Lap..". The first point is renamed to the
					// new key.
					while (trackSegments.containsKey(parser.placemarkName)) {
						parser.placemarkName += ".";
						parser.currentTrack.get(0).name = parser.placemarkName;
					}

					trackSegments.put(parser.placemarkName, parser.currentTrack);
				}
			}

			// ...reset all values/strings for the next track segment.
			parser.currentTrack = new ArrayList<GeoPosition>();
			elementText = "";
			// placemarkName is not cleared here, so further gx:track elements in the same
			// placemark get dotted keys of the same name. lastTrackName lets a following summary
			// comment find this segment.
			parser.lastTrackName = parser.placemarkName;
			description = "";
			timestamp = "";
			coordinates = "";
			styleUrl = "";
			mapKey = "";
		} else if (qName.equalsIgnoreCase("gx:coord")) {
			// gx:coord holds space-separated "lon lat [alt]". Splitting after each space keeps the
			// spaces: "8.5 47.3 410" gives "8.5 ", "47.3 " and "410", so longitude is 8.5 and
			// latitude 47.3. Double.parseDouble ignores the trailing space.
			final String[] coordinate = elementText.split("(?<=[ ])");

			final String latitude = coordinate[1].replace(",", "");
			final String longitude = coordinate[0].replace(",", "");

			// Altitude is somewhat optional
			double altitude = 0.0;
			if (coordinate.length > 2) {
				final String altitudeStr = coordinate[2].replace(",", "").trim();
				altitude = Double.parseDouble(altitudeStr);
			}
			currentPoint = new PositionMarker(Double.parseDouble(latitude), Double.parseDouble(longitude),
					altitude, null, LocationSource2.File);

			// Each gx:track point is added to the current track and to the full point list, but
			// adds no marker.
			if (parser.currentTrack != null) {
				parser.currentTrack.add(currentPoint);
			}
			if (allPositions != null) {
				allPositions.add(currentPoint);
			}

		}

		// This chain runs for every end tag, keyed on the element name alone. Any name element,
		// including one belonging to a Folder or Document, overwrites placemarkName.
		if (qName.equalsIgnoreCase("name")) {
			parser.placemarkName = elementText;
		} else if (qName.equalsIgnoreCase("coordinates")) {
			coordinates = elementText;
		} else if (qName.equalsIgnoreCase("radius")) {
			radius = elementText;
		} else if (qName.equalsIgnoreCase("action_enter")) {
			actionEnter = elementText;
		} else if (qName.equalsIgnoreCase("pars_enter")) {
			parsEnter = elementText;
		} else if (qName.equalsIgnoreCase("action_exit")) {
			actionExit = elementText;
		} else if (qName.equalsIgnoreCase("pars_exit")) {
			parsExit = elementText;
		} else if (qName.equalsIgnoreCase("address")) {
			address = elementText;
		} else if (qName.equalsIgnoreCase("styleurl")) {
			styleUrl = elementText;
			// Inside a StyleMap, each Pair's styleUrl is mapped from the Pair's preceding key
			// after going through AppConfig.trimAffix. The key therefore has to appear before the
			// styleUrl.
			if (inStyleMap == true) {
				currentStyleMap.styleIds.put(mapKey, AppConfig.trimAffix(styleUrl, "#"));
			}
		} else if (qName.equalsIgnoreCase("description")) {
			description = elementText;
		} else if (qName.equalsIgnoreCase("when")) {
			timestamp = elementText;
		} else if (qName.equalsIgnoreCase("color")) {
			color = elementText;
		} else if (qName.equalsIgnoreCase("icon")) {
			icon = elementText;
		} else if (qName.equalsIgnoreCase("width")) {
			width = elementText;
		} else if (qName.equalsIgnoreCase("key")) {
			mapKey = elementText;
		} else if (qName.equalsIgnoreCase("stylemap")) {
			// The registry keeps a list per id, and lookups use the newest entry, so a later
			// definition with the same id wins.
			currentStyleMap.id = styleId;
			List<TrackStyle> tStyles;
			if (parser.styles.containsKey(currentStyleMap.id)) {
				tStyles = parser.styles.get(currentStyleMap.id);
			} else {
				tStyles = new ArrayList<TrackStyle>();
			}
			tStyles.add(currentStyleMap);
			parser.styles.put(currentStyleMap.id, tStyles);
			styleId = "";
			icon = "";
			color = "";
			width = "";
			inStyleMap = false;
		} else if (qName.equalsIgnoreCase("style")) {
			final TrackStyle style = new TrackStyle();
			style.icon = icon;
			style.id = styleId;
			try {
				// KML colors are aabbggrr, Android expects aarrggbb
				String tc = color;
				// For example, KML "ff0000ff" (aabbggrr, opaque red) becomes "ffff0000"
				// (aarrggbb). An empty or short color makes substring throw, and the style keeps
				// its default color.
				tc = tc.substring(0, 2) + tc.substring(6, 8) + tc.substring(4, 6) + tc.substring(2, 4);
				style.color = Color.parseColor("#" + tc);
			} catch (final Exception e) {
			}
			try {
				// A missing or non-numeric width likewise leaves the default.
				style.width = Double.parseDouble(width);
			} catch (final Exception e) {
			}
			List<TrackStyle> tStyles;
			if (parser.styles.containsKey(style.id)) {
				tStyles = parser.styles.get(style.id);
			} else {
				tStyles = new ArrayList<TrackStyle>();
			}
			tStyles.add(style);
			parser.styles.put(style.id, tStyles);
			styleId = "";
			icon = "";
			color = "";
			width = "";
		}

		// Whitespace and line breaks between tuples are turned into single newlines, and each
		// entry keeps its trailing "\n". Tuples with two or three values make a point, e.g.
		// "8.5,47.3,410" or "8.5,47.3". The altitude defaults to 0.
		if (qName.equalsIgnoreCase("LineString") && !coordinates.equalsIgnoreCase("")) {
			String str = coordinates;
			String[] entries;

			if (str.contains(" ")) {
				str = str.replace(" ", "\n");
			}
			if (str.contains("\r\n")) {
				str = str.replace("\r\n", "\n");
			}
			if (str.contains("\r")) {
				str = str.replace("\r", "\n");
			}
			// A single pass collapses only pairs of newlines, so longer runs can leave empty
			// entries. Each of these becomes a bare "\n" piece that splits into one part and is
			// skipped by the length check.
			if (str.contains("\n\n")) {
				str = str.replace("\n\n", "\n");
			}
			entries = str.split("(?<=[\n])");

			boolean first = true;
			// Each LineString starts a fresh segment and drops any points left in currentTrack.
			parser.currentTrack = new ArrayList<GeoPosition>();
			for (final String entry : entries) {
				final String location = entry;

				// Splitting after commas keeps the commas: "8.5,47.3,410\n" gives "8.5,", "47.3,"
				// and "410\n". After commas are removed and the altitude trimmed, this is
				// longitude 8.5, latitude 47.3, altitude 410.
				final String[] coordinate = location.split("(?<=[,])");
				if (coordinate.length > 1) {
					try {
						final String latitude = coordinate[1].replace(",", "");
						final String longitude = coordinate[0].replace(",", "");
						double altitude = 0.0;

						if (coordinate.length > 2) {
							final String altitudeStr = coordinate[2].replace(",", "").trim();
							altitude = Double.parseDouble(altitudeStr);
						}
						currentPoint = new PositionMarker(Double.parseDouble(latitude), Double
								.parseDouble(longitude), altitude, null, LocationSource2.File);

						if (allPositions != null) {
							allPositions.add(currentPoint);
						}
						if (parser.currentTrack != null) {
							parser.currentTrack.add(currentPoint);

							// The first valid point doubles as a marker named "PL: " plus the
							// placemark name, and it carries the placemark's style. If the first
							// tuple fails to parse, first stays true and the next good point takes
							// this role.
							if (first == true) {
								currentPoint.name = "PL: " + parser.placemarkName;
								final PositionMarker bm = (PositionMarker) currentPoint;
								// Only styles parsed before this point can be found; the newest
								// one under the trimmed styleUrl is used.
								final List<TrackStyle> tStyles = parser.styles.get(AppConfig.trimAffix(styleUrl,
										"#"));

								if (tStyles != null) {
									bm.style = tStyles.get(tStyles.size() - 1);
									// Each StyleMap key is resolved now to the newest style of its
									// referenced id. Ids not yet registered are left for the pass
									// in TrackParser after parsing.
									if (bm.style instanceof StyleMap) {
										final Iterator<Map.Entry<String, String>> it4 = ((StyleMap) bm.style).styleIds.entrySet()
												.iterator();
										while (it4.hasNext()) {
											final Map.Entry<String, String> e4 = it4.next();
											final String key1 = (String) e4.getKey();
											final String key2 = (String) e4.getValue();
											if (parser.styles.containsKey(key2)) {
												final List<TrackStyle> tmpStyles = parser.styles
														.get(key2);
												((StyleMap) bm.style).styles.put(key1, tmpStyles
														.get(tmpStyles.size() - 1));
											}
										}
									}
								}

								first = false;
								markerPositions.add(currentPoint);
							}
						}
					} catch (final Exception e) {
						// A bad tuple is logged with the file name and skipped, and the loop goes
						// on with the next one.
						DebugLog.logErrorWithTrace("SAX", "[" + currentFile.getName()
								+ "] Error during parsing GPS pos: " + location, e);
					}
				}
			}

			// store the finished segment under a unique name
			if (parser.currentTrack.size() > 0) {
				if (trackSegments != null) {
					// A collision renames the first point to the bare key, which replaces its "PL:
					// " name.
					while (trackSegments.containsKey(parser.placemarkName)) {
						parser.placemarkName += ".";
						// we set a new key, also, we have to alter the sample
						// point's name as well...
						parser.currentTrack.get(0).name = parser.placemarkName;
					}
					trackSegments.put(parser.placemarkName, parser.currentTrack);
				}
			}

			// ...reset all values/strings for the next line string
			elementText = "";
			parser.lastTrackName = parser.placemarkName;
			// Clearing coordinates and placemarkName means the enclosing Placemark end finds no
			// coordinates and builds nothing more unless it has an address.
			parser.placemarkName = "";
			description = "";
			timestamp = "";
			coordinates = "";
			styleUrl = "";
			mapKey = "";
		} else if (qName.equalsIgnoreCase("LinearRing") && !coordinates.equalsIgnoreCase("")) {
			String str = coordinates;
			String[] entries;

			if (str.contains(" ")) {
				str = str.replace(" ", "\n");
			}
			if (str.contains("\r\n")) {
				str = str.replace("\r\n", "\n");
			}
			if (str.contains("\r")) {
				str = str.replace("\r", "\n");
			}
			if (str.contains("\n\n")) {
				str = str.replace("\n\n", "\n");
			}
			entries = str.split("(?<=[\n])");

			boolean first = true;
			parser.currentTrack = new ArrayList<GeoPosition>();
			for (final String entry : entries) {
				final String location = entry;

				final String[] coordinate = location.split("(?<=[,])");
				if (coordinate.length > 1) {
					try {
						final String latitude = coordinate[1].replace(",", "");
						final String longitude = coordinate[0].replace(",", "");
						double altitude = 0.0;

						if (coordinate.length > 2) {
							final String altitudeStr = coordinate[2].replace(",", "").trim();
							altitude = Double.parseDouble(altitudeStr);
						}
						currentPoint = new PositionMarker(Double.parseDouble(latitude), Double
								.parseDouble(longitude), altitude, null, LocationSource2.File);

						if (allPositions != null) {
							allPositions.add(currentPoint);
						}
						if (parser.currentTrack != null) {
							parser.currentTrack.add(currentPoint);

							if (first == true) {
								currentPoint.name = "PR: " + parser.placemarkName;
								final PositionMarker bm = (PositionMarker) currentPoint;
								final List<TrackStyle> tStyles = parser.styles.get(AppConfig.trimAffix(styleUrl, "#"));

								if (tStyles != null) {
									bm.style = tStyles.get(tStyles.size() - 1);
									if (bm.style instanceof StyleMap) {
										final Iterator<Map.Entry<String, String>> it4 = ((StyleMap) bm.style).styleIds.entrySet()
												.iterator();
										while (it4.hasNext()) {
											final Map.Entry<String, String> e4 = it4.next();
											final String key1 = (String) e4.getKey();
											final String key2 = (String) e4.getValue();
											if (parser.styles.containsKey(key2)) {
												final List<TrackStyle> tmpStyles = parser.styles
														.get(key2);
												((StyleMap) bm.style).styles.put(key1, tmpStyles
														.get(tmpStyles.size() - 1));
											}
										}
									}
								}

								first = false;
								markerPositions.add(currentPoint);
							}
						}
					} catch (final Exception e) {
						DebugLog.logErrorWithTrace("SAX", "[" + currentFile.getName()
								+ "] Error during parsing GPS pos: " + location, e);
					}
				}
			}

			// store the finished ring under a unique name
			if (parser.currentTrack.size() > 0) {
				// Dot suffixes are checked against the ring map only, so a ring can share a name
				// with a line segment.
				if (tracks4Segments != null) {
					while (tracks4Segments.containsKey(parser.placemarkName)) {
						parser.placemarkName += ".";
						// we set a new key, also, we have to alter the sample
						// point's name as well...
						parser.currentTrack.get(0).name = parser.placemarkName;
					}
					tracks4Segments.put(parser.placemarkName, parser.currentTrack);
				}
			}

			// ...reset all values/strings for the next line string
			elementText = "";
			parser.lastTrackName = parser.placemarkName;
			parser.placemarkName = "";
			description = "";
			timestamp = "";
			coordinates = "";
			styleUrl = "";
			mapKey = "";
		} else if (qName.equalsIgnoreCase("Placemark") && !coordinates.equalsIgnoreCase("")) {
			try {
				// A Point's coordinates are split after commas without whitespace normalization.
				// For example, "8.5,47.3" gives longitude 8.5, latitude 47.3 and altitude 0.
				final String[] coordinate = coordinates.split("(?<=[,])");
				final String latitude = coordinate[1].replace(",", "");
				final String longitude = coordinate[0].replace(",", "");

				// Altitude is somewhat optional
				double altitude = 0.0;
				if (coordinate.length > 2) {
					final String altitudeStr = coordinate[2].replace(",", "").trim();
					altitude = Double.parseDouble(altitudeStr);
				}

				// PlaceMark-Timestamps should be in ISO format
				Date loggedAt = null;
				// If neither format parses, loggedAt stays null and the point has no time.
				if (!timestamp.equalsIgnoreCase("")) {
					try {
						loggedAt = isoFormat.parse(timestamp);
					} catch (final ParseException pe) {
						try {
							loggedAt = isoMillisFormat.parse(timestamp);
						} catch (final ParseException ignored) {
							// ignore
						}
					}
				}

				currentPoint = new PositionMarker(Double.parseDouble(latitude), Double.parseDouble(longitude),
						altitude, loggedAt, LocationSource2.File);

				currentPoint.name = AppConfig.stripCdata(parser.placemarkName);

				// The literal description tags and the "Created: " prefix are removed before
				// AppConfig.stripCdata runs on the rest.
				description = description.replace("<description>", "");
				description = description.replace("</description>", "");
				description = description.replace("Created: ", "");

				currentPoint.description = description;
				currentPoint.description = AppConfig.stripCdata(currentPoint.description);

				// Only placemarks with a radius carry the extra fields. The radius becomes heading
				// with commas dropped, so "1,200" reads as 1200. action_enter goes to category,
				// pars_enter to provider2, action_exit to comment and pars_exit to label.
				if (radius.equalsIgnoreCase("") == false) {
					((PositionMarker) currentPoint).heading = (float) Double.parseDouble(radius.replace(",", ""));
					((PositionMarker) currentPoint).category = AppConfig.stripCdata(actionEnter);
					((PositionMarker) currentPoint).provider2 = AppConfig.stripCdata(parsEnter);
					((PositionMarker) currentPoint).comment = AppConfig.stripCdata(actionExit);
					((PositionMarker) currentPoint).label = AppConfig.stripCdata(parsExit);
				}

				markerPositions.add(currentPoint);
			} catch (final Exception e) {
				DebugLog.logErrorWithTrace("SAX", "[" + currentFile.getName()
						+ "] Error during parsing GPS pos: " + coordinates, e);
			}
			// ...reset all values/strings for the next placemark
			elementText = "";
			// lastTrackName is set for single points too, so a summary comment after a Placemark
			// attaches to its name.
			parser.lastTrackName = parser.placemarkName;
			parser.placemarkName = "";
			description = "";
			timestamp = "";
			coordinates = "";
			address = "";
			radius = "";
			actionEnter = "";
			parsEnter = "";
			actionExit = "";
			parsExit = "";
			styleUrl = "";
			mapKey = "";
		} else if (qName.equalsIgnoreCase("Placemark") && !address.equalsIgnoreCase("")) {
			try {
				// PlaceMark-Timestamps should be in ISO format
				Date loggedAt = null;
				if (!timestamp.equalsIgnoreCase("")) {
					try {
						loggedAt = isoFormat.parse(timestamp);
					} catch (final ParseException pe) {
						try {
							loggedAt = isoMillisFormat.parse(timestamp);
						} catch (final ParseException ignored) {
							// ignore
						}
					}
				}

				currentPoint = new PositionMarker(0.0, 0.0, 0.0, loggedAt, LocationSource2.File);

				currentPoint.name = AppConfig.stripCdata(parser.placemarkName);

				description = description.replace("<description>", "");
				description = description.replace("</description>", "");
				description = description.replace("Created: ", "");

				currentPoint.description = description;
				currentPoint.description = AppConfig.stripCdata(currentPoint.description);

				currentPoint.description = address + "\n" + currentPoint.description;

				markerPositions.add(currentPoint);
			} catch (final Exception e) {
				DebugLog.logErrorWithTrace("SAX", "[" + currentFile.getName()
						+ "] Error during parsing GPS pos: " + coordinates, e);
			}
			// ...reset all values/strings for the next placemark
			elementText = "";
			parser.lastTrackName = parser.placemarkName;
			parser.placemarkName = "";
			description = "";
			timestamp = "";
			coordinates = "";
			address = "";
			radius = "";
			actionEnter = "";
			parsEnter = "";
			actionExit = "";
			parsExit = "";
			styleUrl = "";
			mapKey = "";
		}
	}

	@Override
	public final void characters(final char[] chars, final int start, final int length) {
		// SAX may deliver one element's text in several chunks, so the chunks are appended and
		// read only at the end tag.
		text.append(chars, start, length);
	}
}
