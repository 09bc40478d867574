/*
 * Reads a KML, KMZ or GPX file with a SAX parser and fills the caller's lists and maps with
 * points, markers, track segments and, when enabled, comment summaries. Each parse first resets
 * the shared state that the handlers read and write through this object's package fields, and then
 * runs the parser. After a KML parse, a pass links StyleMap entries to their styles. If the static
 * pendingSegmentKey names a parsed segment, the result is narrowed to that segment and the key is
 * cleared.
 */
package com.torreza.trackimport;

import com.torreza.DebugLog;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.position.GeoPosition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public final class TrackParser {

	/**
	 * Maps each style id to every style parsed under it, newest last. The handler and the
	 * post-parse pass use the last entry.
	 */
	Map<String, List<TrackStyle>> styles = new ConcurrentHashMap<String, List<TrackStyle>>();

	/**
	 * Name and cursor state written by the handlers during one parse; resetState clears it before
	 * each parse.
	 */
	String commentKey = "";
	String lastTrackName = "";
	List<GeoPosition> currentTrack = new ArrayList<GeoPosition>();
	boolean firstSegment = true;
	String placemarkName = "";
	String extraText = "";
	String extraNote = "";

	/**
	 * A one-shot segment selector set from outside; it is consumed at the end of parseKml and
	 * parseGpx.
	 */
	public static String pendingSegmentKey = null;

	/**
	 * Must run first in each parse so that styles and names from an earlier file don't leak into
	 * this one.
	 */
	private void resetState() {
		styles = new ConcurrentHashMap<String, List<TrackStyle>>();
		commentKey = "";
		currentTrack = new ArrayList<GeoPosition>();
		firstSegment = true;
		extraNote = placemarkName = lastTrackName = "";
	}

	// track files never need external entities, so they are not resolved
	private static void disableExternalEntities(final SAXParserFactory factory) {
		// If the parser rejects a feature, the exception is swallowed and parsing continues with
		// the parser's default entity handling.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final Exception e) {
			// the installed parser does not know these features
		}
	}

	public final void parseKml(final String file_name, final List<GeoPosition> allPoints,
			final List<GeoPosition> placeMarks, final HashMap<String, List<GeoPosition>> tracks,
			final HashMap<String, List<GeoPosition>> tracksForSegments,
			final LinkedHashMap<String, ArrayList<String>> segmentStats) throws IOException,
			ParserConfigurationException, SAXException {
		resetState();

		final long startTime = System.nanoTime();
		DebugLog.logDebug("ParseKML_Univ", "File: " + file_name);

		final StringBuilder text = new StringBuilder();
		final File file = new File(file_name);

		final SAXParserFactory sax_parser_factory = SAXParserFactory.newInstance();
		disableExternalEntities(sax_parser_factory);
		final SAXParser sax_parser = sax_parser_factory.newSAXParser();
		// Summaries are collected only when the preference is on and a map was given. A parser
		// without lexical events logs the error and parses without summaries.
		if (Prefs.prefs_segment_summary && segmentStats != null) {
			try {
				sax_parser.setProperty("http://xml.org/sax/properties/lexical-handler",
						new KmlCommentHandler(this, tracksForSegments, segmentStats));
			} catch (final SAXNotRecognizedException e) {
				DebugLog.logError("SAX", "Installed XML parser does not provide lexical events...");
			} catch (final SAXNotSupportedException e) {
				DebugLog.logError("SAX", "Cannot turn on comment processing here");
			}
		}
		// The argument names cross over: tracksForSegments becomes the handler's map for line and
		// gx:track segments, while tracks receives the LinearRing rings.
		final KmlHandler kml_sax_handler = new KmlHandler(this, text, tracksForSegments, allPoints, placeMarks,
				file, tracks);
		InputStream is;
		// A .kmz is read through its first .kml entry; any other file name is read as plain KML.
		if (file.getName().toLowerCase().endsWith(".kmz")) {
			is = new KmzReader(file).openKmlStream();
		} else {
			is = new FileInputStream(file);
		}
		long start = System.nanoTime();
		final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		final BufferedReader buffer = new BufferedReader(isr, 8192);
		final InputSource fileInputSource = new InputSource(buffer);
		fileInputSource.setEncoding("UTF-8");
		// Closing the reader closes the stream under it, and for a KMZ that stream also closes the
		// archive.
		try {
			sax_parser.parse(fileInputSource, kml_sax_handler);
		} finally {
			buffer.close();
		}
		long time = System.nanoTime() - start;
		// Elapsed nanoseconds are divided by 1e9 to give seconds.
		DebugLog.logDebug("TIME", "InputStreamReader (BufferedReader):  " + time / 1000000000.0);
		// map styles through StyleMap
		try {
			final Iterator<Map.Entry<String, List<TrackStyle>>> iterator = styles.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<String, List<TrackStyle>> entry = (Map.Entry<String, List<TrackStyle>>) iterator.next();
				final List<TrackStyle> styleList = (List<TrackStyle>) entry.getValue();
				final Iterator<TrackStyle> it2 = styleList.iterator();
				while (it2.hasNext()) {
					final TrackStyle tStyle = (TrackStyle) it2.next();
					if (tStyle instanceof StyleMap) {
						final Iterator<Map.Entry<String, String>> it3 = ((StyleMap) tStyle).styleIds.entrySet().iterator();
						while (it3.hasNext()) {
							final Map.Entry<String, String> e2 = it3.next();
							final String key1 = (String) e2.getKey();
							final String key2 = (String) e2.getValue();
							if (styles.containsKey(key2)) {
								final List<TrackStyle> tmp = styles.get(key2);
								if (!((StyleMap) tStyle).styles.containsKey(key1)) {
									((StyleMap) tStyle).styles.put(key1, tmp.get(tmp.size() - 1));
								}
							}
						}
					}
				}
			}
		} catch (final Exception e) {
			DebugLog.logErrorWithTrace("SAX", "Error while mapping Style/StyleMap", e);
		}

		// For example, if pendingSegmentKey is "Lap." and that segment was parsed, allPoints is
		// replaced by its points, both segment maps are emptied and the key is cleared so later
		// parses are not narrowed. If the key was not parsed, it stays set.
		if (pendingSegmentKey != null && tracksForSegments.containsKey(pendingSegmentKey)) {
			allPoints.clear();
			for (final GeoPosition gp : tracksForSegments.get(pendingSegmentKey)) {
				allPoints.add(gp);
			}

			tracks.clear();
			tracksForSegments.clear();

			pendingSegmentKey = null;
		}
		DebugLog.logDebug("TIME", "ParseKML_Univ:  " + (System.nanoTime() - startTime) / 1000000000.0);
	}

	public final void parseGpx(final String file_name, final List<GeoPosition> thePlainPositions,
			final List<GeoPosition> theMarkers, final HashMap<String, List<GeoPosition>> trackSegments,
			final HashMap<String, List<GeoPosition>> tracksForSegments,
			final LinkedHashMap<String, ArrayList<String>> segmentStats) throws IOException,
			ParserConfigurationException, SAXException {
		resetState();
		final long startTime = System.nanoTime();
		DebugLog.logDebug("ParseGPX_Univ", "File: " + file_name);
		final StringBuilder text = new StringBuilder();
		final File file = new File(file_name);

		final SAXParserFactory sax_parser_factory = SAXParserFactory.newInstance();
		disableExternalEntities(sax_parser_factory);
		final SAXParser sax_parser = sax_parser_factory.newSAXParser();
		if (Prefs.prefs_segment_summary && segmentStats != null) {
			try {
				sax_parser.setProperty("http://xml.org/sax/properties/lexical-handler",
						new KmlCommentHandler(this, tracksForSegments, segmentStats));
			} catch (final SAXNotRecognizedException e) {
				DebugLog.logError("SAX", "Installed XML parser does not provide lexical events...");
			} catch (final SAXNotSupportedException e) {
				DebugLog.logError("SAX", "Cannot turn on comment processing here");
			}
		}
		// The GPX parse uses the same reset and comment handler. trackSegments is not given to the
		// handler; it is only cleared by the pending-segment step below.
		final GpxHandler gpx_sax_handler = new GpxHandler(this, thePlainPositions, text, theMarkers, tracksForSegments);
		// GPX files are always read directly from disk, with no archive unpacking.
		final FileInputStream fis = new FileInputStream(file);
		final InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
		final BufferedReader buffer = new BufferedReader(isr, 8192);
		final InputSource fileInputSource = new InputSource(buffer);
		fileInputSource.setEncoding("UTF-8");
		try {
			sax_parser.parse(fileInputSource, gpx_sax_handler);
		} finally {
			buffer.close();
		}

		if (pendingSegmentKey != null && tracksForSegments.containsKey(pendingSegmentKey)) {

			thePlainPositions.clear();
			for (final GeoPosition gp : tracksForSegments.get(pendingSegmentKey)) {
				thePlainPositions.add(gp);
			}

			trackSegments.clear();
			tracksForSegments.clear();

			pendingSegmentKey = null;
		}
		DebugLog.logDebug("TIME", "ParseGPX_Univ:  " + (System.nanoTime() - startTime) / 1000000000.0);
	}
}
