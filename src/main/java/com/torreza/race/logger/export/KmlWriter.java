/*
 * Writes a GPS track as a KML file through a StorageWriter. writeHeader creates the file or
 * reopens it for appending, writeSegmentHeader opens a Placemark with its styles and a coordinates
 * list, the point methods append one coordinate line each, writeSegmentFooter closes the
 * Placemark, and writeDocumentFooter closes the document and the writer. Calls must follow that
 * order, because each step leaves elements open for the next one. setServiceAndErrorHandler must
 * be called first, since the service opens the file and receives logged-point events. Exceptions
 * inside the write blocks go to the error handler, when one is set, instead of being thrown.
 */
package com.torreza.race.logger.export;

import android.location.Location;

import com.torreza.race.events.LogSink;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.storage.StorageWriter;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.List;

public final class KmlWriter {
	
	/**
	 * Set by writeHeader; getFileLength reads this file's size on disk.
	 */
	public File file;
	public long fileSize;
	/**
	 * Null before writeHeader, after a failed open and after writeDocumentFooter; point writes
	 * skip while it is null.
	 */
	public OutputStreamWriter writer;
	
	String logTag = "LW_KML";
	LogSink errorHandler = null;
	
	GPSService service;
	
	public final void setServiceAndErrorHandler(GPSService service, 
			LogSink errorHandler) {
		
		this.service = service;
		this.errorHandler = errorHandler;
	}
	
	public final void writeHeader(boolean p_new, boolean skipSegmentHeader,
			String fileName, String segmentTitle, String segmentType,
			boolean elevType, String arg_title) {
		
		writer = null;
		
		// A non-empty arg_title replaces the segment title only in the two append branches; a new
		// file always uses segmentTitle.
		String appendTitle = segmentTitle;
		if (arg_title != null && !arg_title.isEmpty())
			appendTitle = arg_title;
		
		try
		{
			file = new File(fileName);
			// Appending happens only when the preference is positive, the caller did not ask for a
			// new file and the file already exists; otherwise the file is created from scratch.
			if (Prefs.prefs_existingfile > 0 && !p_new && file.exists())
			{
				if (Prefs.prefs_existingfile==3)
				{
					// Mode 3 cuts the file at the `</LineString>` marker and reopens it for
					// appending with no new segment header, so the points written next follow what
					// remains of the old track.
					AppConfig.truncateAndReadPois(file,"</LineString>","", 28,service,false);
					writer = new StorageWriter(fileName, true, service);
					if (!Prefs.prefs_omit_comments)
						writer.write("<!-- segment: " + appendTitle + " category: " + segmentType + " :: wo summary -->\n");
				}
				else
				{
					// Other modes cut the file at `</Placemark>` and get back a list of lines.
					// These are written back in reverse list order, then a fresh segment numbered
					// 0 is opened.
					List<String> plmarks = AppConfig.truncateAndReadPois(file,"</Placemark>","", 0,service, false);
					writer = new StorageWriter(fileName, true, service);
					writer.write("\n");
					
					if (plmarks!=null)
						for (int i=plmarks.size()-1;i>=0;i--)
							writer.write(plmarks.get(i) + "\n");
					
					writeSegmentHeader(appendTitle, segmentType, elevType, 0);
				}
			} else {
				writer = new StorageWriter(fileName,service);
				writer.write("<?xml version=\"1.0\" ?>\n");
				writer.write("<kml xmlns=\"http://earth.google.com/kml/2.0\">\n");
				writer.write("<Document>\n");
	    		// With skipSegmentHeader set, the caller must call writeSegmentHeader itself
	    		// before writing any points.
	    		if (!skipSegmentHeader)
				    writeSegmentHeader(segmentTitle, segmentType, elevType, 0);			
			}
			
			// fileSize is refreshed from disk after every flush, here and in each write method.
			writer.flush();
			fileSize = file.length();
		} catch (Exception e) {
			if (errorHandler != null)
				errorHandler.log(logTag, "Header", this, e);
		}
	}
	
	public final void writeSegmentHeader(String segmentTitle, 
			String segmentType, boolean elevType, int segmentNbr) {
		
		try
		{
			if (!Prefs.prefs_omit_comments)
				writer.write("<!-- segment: " + segmentTitle + " category: " 
						+ segmentType + " -->\n");
			
			// Segment 0 gets the id track; segment 2, for example, gets track_2.
			if (segmentNbr == 0)
				writer.write("<Placemark id=\"track\">\n");
			else
				writer.write("<Placemark id=\"track_" + segmentNbr + "\">\n");
			
			writer.write("<name>" + segmentTitle + "</name>\n");
	
			writer.write("<Style id=\"normalState\">\n");
			writer.write("<LineStyle>\n");
			writer.write("<color>" 
					+ Prefs.getTrackColorHex(segmentType, elevType) 
					+ "</color>\n");
			writer.write("<width>" 
					+ Prefs.getTrackWidthFile(segmentType, elevType)
					+ "</width>\n");
			writer.write("</LineStyle>\n");
			writer.write("</Style>\n");
			
			writer.write("<Style id=\"highlightState\">\n");
			writer.write("<LineStyle>\n");
			writer.write("<color>" + "ccff00ff" + "</color>\n");
			writer.write("<width>" 
					+ Prefs.getTrackWidthFile(segmentType, elevType)
					+ "</width>\n");
			writer.write("</LineStyle>\n");
			writer.write("</Style>\n");
			
			writer.write("<StyleMap id=\"styleMap\">\n");
			writer.write("<Pair>\n");
			writer.write("<key>normal</key>\n");
			writer.write("<styleUrl>#normalState</styleUrl>\n");
			writer.write("</Pair>\n");
			writer.write("<Pair>\n");
			writer.write("<key>highlight</key>\n");
			writer.write("<styleUrl>#highlightState</styleUrl>\n");
			writer.write("</Pair>\n");
			writer.write("</StyleMap>\n");
			writer.write("<styleUrl>#styleMap</styleUrl>\n");
			
			writer.write("<LineString>\n");
			
			// Mode 1 writes relativeToGround and mode 2 writes absolute; 0 or any other value
			// writes no altitudeMode element.
			if (Prefs.prefs_altitudeMode != 0)
				if (Prefs.prefs_altitudeMode == 1)
					writer.write("<altitudeMode>relativeToGround</altitudeMode>\n");
				else if (Prefs.prefs_altitudeMode == 2)
					writer.write("<altitudeMode>absolute</altitudeMode>\n");
			
			// The Placemark, LineString and coordinates elements stay open until
			// writeSegmentFooter closes them.
			writer.write("<coordinates>\n");
			writer.flush();
			fileSize = file.length();
		} catch (Exception e) {
			if (errorHandler != null)
				errorHandler.log(logTag, "SecHeader", this, e);
		}	
	}
	
	public final void writePoint(AdvLocation logPos) {
		writeLocationLine(logPos, false);
	}
	
	/**
	 * A null Location becomes a null AdvLocation, so nothing is written.
	 */
	public final void writeLocationPoint(Location p_logPos, boolean p_no_event) {
		
		writeLocationLine(AdvLocation.fromLocation(p_logPos,
				LocationSource2.Unknown), p_no_event);
	}
	
	/**
	 * The logged-point event fires before the null checks, so a null position is still reported
	 * unless p_no_event is set.
	 */
	private void writeLocationLine(AdvLocation logPos, boolean p_no_event) {
		if(!p_no_event)
			service.onLocationLogged(logPos);
		
		if (logPos != null && writer != null)
		{
			// Coordinates are written in KML order, longitude then latitude then altitude, one
			// point per line.
			String newline = 
					AppConfig.formatLatLng(logPos.getLongitude()) + ","
					+ AppConfig.formatLatLng(logPos.getLatitude()) + ","
					+ AppConfig.formatAltitude(logPos.getAltitude()) + "\n";
			
			try
			{
				writer.write(newline);
				writer.flush();
				fileSize = file.length();
			} catch (Exception e) {
				if (errorHandler != null)
					errorHandler.log(logTag, "Line", this, e);
			}
		}
	}
	
	public final void writeSegmentFooter(String t_data, String t_avg_cyc, 
			String t_avg_mov) {
		
		try
		{
			writer.write("</coordinates>\n");
			writer.write("</LineString>\n");
			
			// The three arguments appear in the description in the order duration, length, speed.
			writer.write("<description>Duration: " + t_data 
					+ " Length: " + t_avg_cyc 
					+ " Speed: " + t_avg_mov + "</description>\n");
			
			writer.write("</Placemark>\n");
			
			writer.flush();
			fileSize = file.length();
		} catch (Exception e) {
			if (errorHandler != null)
				errorHandler.log(logTag, "SecFooter", this, e);
		}	
	}
	
	public final void writeDocumentFooter(boolean p_omithead, String p_title, 
			String duration, String length, String speed, 
			String stdev, String locStartTS, String locEndTS, 
			List<GeoPosition> traces, 
			String startDate, String startTime, 
			String TZO, 
			String endDate, String endTime, String TZO2,
			String refOffset, String loggerTZO) {		
		
		try
		{			
			// With p_omithead set, no segment footer is written, so the caller must not leave a
			// segment open.
			if (!p_omithead)
				writeSegmentFooter(duration, length, speed);
			if (traces != null)
				service.writeKmlPoints(writer, traces);
			
			writer.write("</Document>\n");
			writer.write("</kml>\n");
			
			// The trailer gets the writer after `</kml>` has been written, so anything it writes
			// comes after the root element.
			service.writeKmlTrailer(writer, traces, p_title, duration, length, speed, stdev,
					locStartTS, locEndTS, startDate, startTime, TZO, endDate,
					endTime, TZO2, refOffset, loggerTZO);
			
			writer.flush();
			fileSize = file.length();
		} catch (Exception e) {
			if (errorHandler != null)
				errorHandler.log(logTag, "Footer", this, e);
		}
		// Closing sits in its own try so that the writer is closed even when the footer writes
		// fail. Setting it to null afterwards turns later point writes into no-ops.
		try
		{
			if (writer != null)
				writer.close();
		} catch (Exception e) {
			if (errorHandler != null)
				errorHandler.log(logTag, "Footer", this, e);
		}
		writer = null;
	}
	
	/**
	 * Points go out without logged-point events; p_points must not be null.
	 */
	public final void writePoints(List<GeoPosition> p_points) {
		for(GeoPosition genericPos : p_points)
		{
			writeLocationPoint(genericPos.getLocation(), true);
		}
	}
	
	/**
	 * Returns 0 before writeHeader has run; after that, it returns the current size on disk.
	 */
	public final long getFileLength() {
		if (file!=null)
			fileSize = file.length();
		return fileSize;
	}
}
