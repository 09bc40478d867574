/*
 * Writes a recorded track as GPX XML, choosing GPX 1.0, plain 1.1, or 1.1 with extension
 * namespaces from prefs_gpx_format. attach must come first. open then either starts a new file
 * with a header and an optional segment header, or reopens an existing file through
 * AppConfig.truncateAndReadPois. Each fix becomes a <trkpt> through writeTrackPoint. While
 * accelerometer logging is on, points wait in a time-ordered queue so that acceleration samples
 * from the GPSService can be attached before they are written. close empties that queue, ends the
 * segment, adds waypoints, the root end tag and the service's summary, then closes the writer.
 */
package com.torreza.race.logger.export;

import static com.torreza.race.logger.Prefs.*;

import android.location.Location;

import com.torreza.race.events.LogSink;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.DurationFormatter;
import com.torreza.race.logger.TimedPosition;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.storage.StorageWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public final class GpxTrackWriter {
	GPSService gpsService;
	public long fileLength;
	public OutputStreamWriter writer;
	public File file;	
	String tag = "LW_GPX";
	LogSink logger = null;
	/**
	 * Track points waiting for their acceleration samples, ordered by fix time through
	 * PendingGpxPoint.compareTo; this queue is used only while prefs_gpx_accelerometer_log is
	 * positive.
	 */
	PriorityBlockingQueue<PendingGpxPoint> pendingPoints = new PriorityBlockingQueue<PendingGpxPoint>();
	/**
	 * Previous fix for the dly/dst debug comment, kept separately for dual-mode Bluetooth fixes
	 * and for all others. open resets both, and only the prefs_gpx_comments path updates them.
	 */
	AdvLocation lastLocation = null;
	AdvLocation lastBtLocation = null;

	public void attach(GPSService outer, LogSink logSink) {
		gpsService = outer;
		logger = logSink;
	}

	public void open(boolean recreateFile, boolean rest, String recordingName, String segmentTitle, String categoryParam, String streamName) {
		// A null or empty stream name falls back to the segment title, which then labels the
		// segment comment when appending.
		if( streamName == null || streamName.isEmpty() ) {
			streamName = segmentTitle;
		}
		try { 
			writer = null; 
			file = new File(recordingName); 
			lastLocation = null;
			lastBtLocation = null;

			// A new file is started when prefs_existingfile is not positive, recreateFile is set
			// or the file is missing; otherwise the existing file is reopened according to
			// prefs_existingfile.
			if( Prefs.prefs_existingfile <= 0 || recreateFile || !file.exists() ) {	
				// just do the normal thing: write standard header, open track segment, etc.
				writer = new StorageWriter(recordingName, gpsService);
				// Accelerometer logging forces the shared format pref to 2 before the header is
				// chosen. The change stays in Prefs, so writeTrackPoint and later recordings see
				// it too.
				if (prefs_gpx_accelerometer_log > 0) {
					prefs_gpx_format = 2; // Garmin gpx
				}	
				if( prefs_gpx_format == 2 ) {
					writer.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n"); 
					writer.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\" xmlns:gpxtrkx=\"http://www.garmin.com/xmlschemas/TrackStatsExtension/v1\" xmlns:wptx1=\"http://www.garmin.com/xmlschemas/WaypointExtension/v1\" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v2\" xmlns:gpxacc=\"http://www.garmin.com/xmlschemas/AccelerationExtension/v1\" creator=\"" + AppConfig.appTitle + "\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackStatsExtension/v1 http://www.garmin.com/xmlschemas/TrackStatsExtension.xsd http://www.garmin.com/xmlschemas/WaypointExtension/v1 http://www.garmin.com/xmlschemas/WaypointExtensionv1.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v2 http://www.garmin.com/xmlschemas/TrackPointExtensionv2.xsd http://www.garmin.com/xmlschemas/AccelerationExtension/v1 http://www.garmin.com/xmlschemas/AccelerationExtensionv1.xsd\">\n");
				} else if( prefs_gpx_format == 1 ) {
					writer.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
					writer.write("<gpx"); 
					writer.write(" version=\"1.1\"");
					writer.write(" creator=\"" + AppConfig.appTitle + "\"");
					writer.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
					writer.write(" xmlns=\"http://www.topografix.com/GPX/1/1\"");
					writer.write(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"");
					writer.write(">\n");
				} else {
					writer.write("<?xml version=\"1.0\"?>\n");
					writer.write("<gpx");
					writer.write(" version=\"1.0\"");
					writer.write(" creator=\"" + AppConfig.appTitle + "\"");
					writer.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
					writer.write(" xmlns=\"http://www.topografix.com/GPX/1/0\"");
					writer.write(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\"");
					writer.write(">\n");
				}
				writer.flush(); 
				fileLength = file.length();
				// Points queued during an earlier recording are dropped so that they are not
				// written into this file.
				pendingPoints.clear();
				// With rest set, no <trk> or <trkseg> is opened here, and the caller has to call
				// writeSegmentHeader before track points are written; close with rest set likewise
				// skips the footer.
				if( !rest ) {
					writeSegmentHeader(segmentTitle, categoryParam, false);
				}
			} else { 
				// For prefs_existingfile 3, the file is cut back using the "</trkseg>" marker and
				// reopened for appending. Only the optional comment is written, with no new <trk>
				// or <trkseg>, so new points follow directly.
				if( prefs_existingfile == 3 ) {
					AppConfig.truncateAndReadPois(file, "</trkseg>", null, 9, gpsService, true);
					writer = new StorageWriter(recordingName, true, gpsService);
					// only add a segment header comment
					if( !prefs_omit_comments ) {
						writer.write("<!-- segment: " + streamName + " category: " + categoryParam + " :: wo summary -->\n"); 
					}
				} else if( prefs_existingfile == 2 ) {
					// For prefs_existingfile 2, the file is cut back at "</trk>" and the returned
					// lines are written back in reverse order, so a list [a, b] is written as b
					// then a. Because skipHeader is true, only a new <trkseg> is then opened
					// inside the existing track.
					List<String> waypoints = AppConfig.truncateAndReadPois(file, "</trk>", null, 7, gpsService, true);
					writer = new StorageWriter(recordingName, true, gpsService);
					writer.write("\n"); 
					if( waypoints != null ) {
						for(int i=waypoints.size()-1; i>=0; i--) {
							writer.write(""+waypoints.get(i)+"\n"); // will have already written trk and probably also name
						}
					}
					writeSegmentHeader(streamName, categoryParam, true);
				} else {
					// For any other positive value, waypoint lines are also collected using
					// "</wpt>" and written back in reverse. Then a full <trk>, <name> and <trkseg>
					// start a new track.
					List<String> waypoints = AppConfig.truncateAndReadPois(file, "</trk>", "</wpt>", 0, gpsService, true);
					writer = new StorageWriter(recordingName, (byte) 0);
					writer.write("\n"); 
					if( waypoints != null ) {
						for(int i=waypoints.size()-1; i>=0; i--) {
							writer.write(""+waypoints.get(i)+"\n"); // will have already written trk and probably also name
						}
					}
					writeSegmentHeader(streamName, categoryParam, false);
				}
			}
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "Header", this, ex);
		}
	}

	/**
	 * Opens a segment. When skipHeader is true, only <trkseg> and the optional comment are
	 * written, for appending inside a <trk> that is still open. segmentTitle is passed through
	 * AppConfig.wrapCdata in <name> but written as-is in the comment.
	 */
	public void writeSegmentHeader(final String segmentTitle, final String category, Boolean skipHeader) {
		try {
			if( !prefs_omit_comments ) {
				writer.write("<!-- segment: " + segmentTitle + " category: " + category + " -->\n"); 
			}
			if( !skipHeader ) {
				writer.write("<trk>\n"); // skip this line if we're appending to an existing file that we truncated above
			}
			if( !skipHeader ) { 
				writer.write("<name>" + AppConfig.wrapCdata(segmentTitle) + "</name>\n"); 
			}
			writer.write("<trkseg>\n");
			writer.flush(); 
			fileLength = file.length();
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "SecHeader", this, ex);
		}
	}

	public void writeLocation(AdvLocation advLocation) {
		writeTrackPoint( advLocation );
	}	

	public void writeAndroidLocation(Location location) {
		writeTrackPoint( AdvLocation.fromLocation(location, LocationSource2.Unknown) );
	}

	// Writes one <trkpt> entry, or queues it while accelerometer data is logged
	private void writeTrackPoint(AdvLocation advLocation) {
		// A null location, or a writer that is not open (before open or after close), writes
		// nothing.
		if( advLocation != null ) {
			if( writer != null ) {
				try {
					// The opening tag is built without its close, because every comment variant
					// below starts with "</trkpt>" and so always supplies it. The "<!-- extensions
					// -->" marker, added for format 2 or for accelerometer logging, is later
					// replaced by the extensions block.
					String xml = "<trkpt lat=\"" + AppConfig.formatLatLng(advLocation.getLatitude()) + "\" lon=\"" + AppConfig.formatLatLng(advLocation.getLongitude()) + "\">" ;
					xml += "<ele>" + AppConfig.formatAltitude(advLocation.getAltitude()) + "</ele>" ;
					// With prefs_gpx_ms, the time comes from getTimeOrReference and includes
					// milliseconds; otherwise the plain fix time is used. Both add
					// prefs_time_offset_in_ms.
					if( prefs_gpx_ms ) {
						xml += "<time>" + gpsService.timeFormatWithMs.format( (advLocation.getTimeOrReference().getTime()+prefs_time_offset_in_ms)) + "</time>";
					} else {
						xml += "<time>" + gpsService.timeFormat.format( (advLocation.getTime()+prefs_time_offset_in_ms)) + "</time>";
					}
					// <speed> is written only for format 0; format 2 carries speed inside the
					// extensions block instead.
					if( prefs_gpx_speed && prefs_gpx_format == 0 ) {
						xml += "<speed>" + (AppConfig.format2Decimal(advLocation.getSpeed())) + "</speed>";
					}
					if( prefs_gpx_format == 2 ) {
						xml += "<pdop>" + (advLocation.getAccuracy()) + "</pdop>";
					}
					if( prefs_gpx_accelerometer_log > 0 || prefs_gpx_format == 2 ) {
						xml += "<!-- extensions -->" ; // This tag will be replaced with the real extensions block
					}
					String comment = "";
					// With prefs_gpx_comments on, a debug comment follows the closing tag. Its dly
					// and dst are measured against the previous fix of the same kind and are left
					// out for the first fix of each kind.
					if( prefs_gpx_comments ) {
						if( prefs_bt_support && prefs_bt_dual && advLocation.fromBluetooth ) {
							if( lastBtLocation == null ) {
								comment = "</trkpt>" +
										"<!-- acc:"+advLocation.getAccuracy()+
										" spd:"+advLocation.getSpeed()+
										" bea:"+advLocation.getBearing()+
										" prv:"+advLocation.getSourceDescription()+
										gpsService.getDebugComment() + 
										" alt:"+advLocation.getRawAltitude()+"::"+advLocation.getAltitude()+
										" cbt:"+advLocation.fromBluetooth+
										" -->\n";
							} else {
								comment = "</trkpt>" +
										"<!-- acc:"+advLocation.getAccuracy()+
										" spd:"+advLocation.getSpeed()+
										" bea:"+advLocation.getBearing()+
										" prv:"+advLocation.getSourceDescription()+
										" dly:"+DurationFormatter.formatDuration(advLocation.getTime()-lastBtLocation.getTime())+
										" dst:"+AppConfig.format1Decimal(AppConfig.distanceBetweenPoints(new GeoPosition(advLocation), new GeoPosition(lastBtLocation)))+
										gpsService.getDebugComment() + 
										" alt:"+advLocation.getRawAltitude()+"::"+advLocation.getAltitude()+
										" cbt:"+advLocation.fromBluetooth+
										" -->\n";
							}
							lastBtLocation = advLocation;
						} else {
							if( lastLocation == null ) {
								comment = "</trkpt>" +
										"<!-- acc:"+advLocation.getAccuracy()+
										" spd:"+advLocation.getSpeed()+
										" bea:"+advLocation.getBearing()+
										" prv:"+advLocation.getSourceDescription()+
										gpsService.getDebugComment() + 
										" alt:"+advLocation.getRawAltitude()+"::"+advLocation.getAltitude()+
										" cbt:"+advLocation.fromBluetooth+
										" -->\n";
							} else {
								comment = "</trkpt>" +
										"<!-- acc:"+advLocation.getAccuracy()+
										" spd:"+advLocation.getSpeed()+
										" bea:"+advLocation.getBearing()+
										" prv:"+advLocation.getSourceDescription()+
										" dly:"+DurationFormatter.formatDuration(advLocation.getTime()-lastLocation.getTime())+
										" dst:"+AppConfig.format1Decimal(AppConfig.distanceBetweenPoints(new GeoPosition(advLocation), new GeoPosition(lastLocation)))+
										gpsService.getDebugComment() + 
										" alt:"+advLocation.getRawAltitude()+"::"+advLocation.getAltitude()+
										" cbt:"+advLocation.fromBluetooth+
										" -->\n";
							}
							lastLocation = advLocation;
						}
					} else {
						comment = "</trkpt>\n";
					}

					// Garmin gpx stuff goes in <extensions> section
					String extensions = "";

					// The extensions block is always built but is used only where the marker is
					// present. With accelerometer logging it carries a second marker, which
					// flushPendingPoints replaces with the acceleration samples.
					extensions += "\n<extensions>\n";
					extensions += "<gpxtpx:TrackPointExtension>\n";
					extensions += "<gpxtpx:speed>"+AppConfig.format2Decimal(advLocation.getSpeed())+"</gpxtpx:speed>\n";
					extensions +="</gpxtpx:TrackPointExtension>\n";
					if( prefs_gpx_accelerometer_log > 0 ) {
						extensions +="<!-- extensions -->" ; // This tag will be replaced with the real extensions block
					}
					extensions +="</extensions>\n";
					// With accelerometer logging, the finished markup is queued instead of
					// written. flushPendingPoints(1) then writes every queued point except the
					// latest by time, which stays queued until a later point or close arrives.
					if ( prefs_gpx_accelerometer_log > 0 ) {
						// write line into buffer for now
						PendingGpxPoint newPoint = new PendingGpxPoint(this);
						newPoint.xml = xml.replace("<!-- extensions -->", extensions) + comment;
						newPoint.time = new Date( advLocation.getTime() );
						pendingPoints.add(newPoint);
						// dequeue all points older than last point and write to disk
						flushPendingPoints(1);
					} else {
						// Format 2 puts the extensions block in place of the marker; other formats
						// have no marker at this point and are written as built.
						if( prefs_gpx_format == 2 ) {
							writer.write((xml.replace("<!-- extensions -->", extensions) + comment));
							writer.flush();
						} else {
							writer.write( xml + comment );
							writer.flush();
						}
					}
					fileLength = file.length();
				} catch( Exception ex ) {
					if( logger != null ) logger.log(tag, "Line", this, ex);
				}
			}
		}
	}

	public void writeSegmentFooter() {
		try { 
			writer.write("</trkseg>\n");
			writer.write("</trk>\n");
			writer.flush(); 
			fileLength = file.length();
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "SecFooter", this, ex);
		}
	}

	public void close(boolean rest, String areaDescParam, String areaNotesParam, String areaCatParam, String areaStart, String areaEnd, String areaLength, String areaColour, final List<GeoPosition> pointsOfInterest, 
			String dwsuuid, String diruuid, String allptnl, String curpnt, String samespnt, String byespnt, String boundsnm, String boundary_lposa) {
		try {
			// All queued points are written first (buffer size 0), so none is lost and they all
			// land before the segment footer.
			if ( prefs_gpx_accelerometer_log > 0 ) {
				// write remaining lines to disk
				flushPendingPoints(0);
			}
			// rest skips the footer, matching an open with rest that wrote no segment header.
			if( !rest ) {
				writeSegmentFooter();
			}
			// Waypoints come after the closed track and before the root end tag. As with track
			// points, the closing </wpt> comes from the comment branch, and locations that are not
			// AdvLocation get a shorter comment without alt and cbt.
			if( pointsOfInterest != null ) {
				String xml = "";
				final OutputStreamWriter wptWriter = writer;
				GPSService outer = gpsService;
				for (final GeoPosition pt : pointsOfInterest) {
					xml = "<wpt lat=\"" + AppConfig.formatLatLng(pt.latitude) + "\" lon=\"" + AppConfig.formatLatLng(pt.longitude) + "\">";
					xml += "<ele>" + AppConfig.formatAltitude(pt.altitude) + "</ele>";
					if( prefs_gpx_ms ) {
						xml += "<time>" + outer.timeFormatWithMs.format( (pt.getLocation().getTime()+prefs_time_offset_in_ms)) + "</time>";
					} else {
						xml += "<time>" + outer.timeFormat.format( (pt.getLocation().getTime()+prefs_time_offset_in_ms)) + "</time>";
					}
					xml += "<name>" + AppConfig.wrapCdata(pt.name) + "</name>";
					xml += "<desc>" + AppConfig.wrapCdata(pt.description) + "</desc>";
					if( prefs_gpx_comments ) {
						if( pt.getLocation() instanceof AdvLocation ) {
							AdvLocation ptadvLocation = (AdvLocation)pt.getLocation();
							xml += "</wpt>" +
									"<!-- acc:"+ptadvLocation.getAccuracy()+
									" spd:"+ptadvLocation.getSpeed()+
									" bea:"+ptadvLocation.getBearing()+
									" prv:"+ptadvLocation.getSourceDescription()+
									outer.getDebugComment() + 
									" alt:"+ptadvLocation.getRawAltitude()+"::"+ptadvLocation.getAltitude()+
									" cbt:"+ptadvLocation.fromBluetooth+
									" -->\n";
						} else {
							xml += "</wpt>" +
									"<!-- acc:"+pt.getLocation().getAccuracy()+
									" spd:"+pt.getLocation().getSpeed()+
									" bea:"+pt.getLocation().getBearing()+
									" prv:"+pt.getLocation().getProvider()+
									outer.getDebugComment() + 
									"-->\n";
						}
					} else {
						xml += "</wpt>\n";
					}
					wptWriter.write(xml);
				}
			}
			writer.write("</gpx>\n");

			// writeSummary receives the writer after </gpx> has been written, so anything it
			// writes follows the root element.
			gpsService.writeSummary(writer, pointsOfInterest, areaDescParam, areaNotesParam, areaCatParam, areaStart, areaEnd, areaLength, areaColour, dwsuuid, diruuid, allptnl, curpnt, samespnt, byespnt, boundsnm, boundary_lposa);

			writer.flush(); 
			fileLength = file.length();
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "Footer", this, ex);
		}
		// Closing has its own try so it runs even if writing the footer failed. writer is then
		// nulled, so later track points are ignored.
		try {
			if( writer != null ) writer.close(); 
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "Footer", this, ex);
		}
		writer = null; 
	}

	/**
	 * Writes queued points, earliest fix first, until only bufferSize remain. Each point gets the
	 * samples strictly after its fix time and strictly before one second later, with the offset in
	 * milliseconds and x/y/z taken from the sample's latitude/longitude/altitude fields. For
	 * example, a fix at 10000 ms with samples at 9990, 10250, 11000 and 11200 drops 9990, writes
	 * 10250 with offset 250, drops 11000 and stops at 11200.
	 */
	private void flushPendingPoints(int bufferSize) throws IOException {
		if( writer != null ) {
			while( pendingPoints.size() > bufferSize ) {
				PendingGpxPoint nextPoint = pendingPoints.poll();
				Date lastPointTime = new Date( nextPoint.time.getTime() + 1000 ); // +1 second pad
				// add the accelerometer samples within one second after this point
				String extensions = "";
				// With no samples at all, the marker becomes an empty string. Otherwise the
				// wrapper element is written even when no sample falls inside the window.
				if( gpsService.accelerometerSamples.size() > 0 ) {
					extensions += "<acc:AccelerationExtension xmlns:acc=\"http://www.garmin.com/xmlschemas/AccelerationExtension/v1\">\n"; 
					while( gpsService.accelerometerSamples.peek() != null ) {
						TimedPosition thisTPos = gpsService.accelerometerSamples.peek();
						if( thisTPos.time.after(nextPoint.time) && thisTPos.time.before(lastPointTime) ) {
							extensions +="<acc:accel offset=\""+(thisTPos.time.getTime()-nextPoint.time.getTime())+"\" x=\""+AppConfig.format2Decimal(thisTPos.latitude)+"\" y=\""+AppConfig.format2Decimal(thisTPos.longitude)+"\" z=\""+AppConfig.format2Decimal(thisTPos.altitude)+"\" />\n";
						} 
						// A sample past the window stays in the queue for the next point. Every
						// other sample inspected, whether in the window or at or before the fix,
						// is removed.
						if( thisTPos.time.after(lastPointTime) ) {
							// stop once a sample lies past the one-second window
							break;
						}
						gpsService.accelerometerSamples.poll(); // remove it from the queue
					}
					extensions +="</acc:AccelerationExtension>\n"; // always close tag else broken xml
				}
				writer.write(nextPoint.xml.replace("<!-- extensions -->", extensions));
			}
			writer.flush(); 
			fileLength = file.length();			
		}
	}

	/**
	 * Writes each point as an ordinary track point with an Unknown source, so it appears in the
	 * track rather than as a <wpt>.
	 */
	public void writeLocations(final List<GeoPosition> pois) {
		for (final GeoPosition pt : pois) {
			writeAndroidLocation(pt.getLocation());
		}
	}

	/**
	 * Reads the current size from disk when a file is set; otherwise returns the last stored
	 * value.
	 */
	public long getFileLength() {
		if( file != null ) {
			fileLength = file.length();
		}
		return fileLength;
	}

}
