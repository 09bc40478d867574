/*
 * Writes a recorded GPS track as delimited text: one header row, then one row per fix. attach must
 * run before open, because open and every row read the GPSService for the storage writer, time
 * formats, satellite counts, DOP values and accumulated distance. open creates or appends the file
 * and resets the previous-fix markers. writeLocation, writeAndroidLocation and writePois all feed
 * writeRow, and finish optionally adds point-of-interest rows before closing the writer. After
 * every flushed row, fileLength is refreshed from the file on disk.
 */
package com.torreza.race.logger.export;

import static com.torreza.race.logger.Prefs.*;

import android.location.Location;

import com.torreza.csv.CsvParser;
import com.torreza.race.events.LogSink;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.DurationFormatter;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.storage.StorageWriter;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class CsvTrackWriter {
	GPSService gpsService;
	public long fileLength;
	public CsvParser csvWriter;
	public File file;
	String tag = "LW_CSV";
	LogSink logger = null;
	/**
	 * Previous fix for the Dly/Dst columns. lastBtLocation holds it for Bluetooth rows in dual
	 * mode and lastLocation for all other rows; lastBtLocation also serves as the previous fix for
	 * the elapsedMode totals.
	 */
	AdvLocation lastLocation = null;
	AdvLocation lastBtLocation = null;

	public void attach(GPSService outer, LogSink logSink) {
		gpsService = outer;
		logger = logSink;
	}

	public void open(boolean recreateFile, String recordingName) {
		file = new File(recordingName); 
		try {
			// Appends only when the file already exists, recreateFile is false and
			// prefs_existingfile is positive; in every other case the file is started afresh and
			// gets a header.
			boolean append = !(!file.exists() || recreateFile || Prefs.prefs_existingfile <= 0); 
			// Cleared first so that if building the writer fails, csvWriter stays null and
			// writeRow skips writing instead of using an earlier writer. The delimiter is the
			// first character of prefs_csv_char; if that string is empty, charAt throws, the catch
			// logs it and csvWriter stays null.
			csvWriter = null;
			csvWriter = new CsvParser( new StorageWriter(file, append, gpsService), prefs_csv_char.charAt(0), prefs_RecordDelimiter ); 
			lastLocation = null;
			lastBtLocation = null;

			// Header columns are written in the same order that writeRow writes its fields. The
			// three optional trailing columns depend on the same prefs, which must keep their
			// values for the whole file or rows stop lining up with the header; an appended file
			// gets no new header.
			if( !append ) {
				csvWriter.write( "Lat" );
				csvWriter.write( "Lng" );
				csvWriter.write( "Alt" );
				csvWriter.write( "Acc" );
				csvWriter.write( "Time" );
				csvWriter.write( "Prv" );
				csvWriter.write( "OrgLat" );
				csvWriter.write( "OrgLng" );
				csvWriter.write( "OrgAlt" );
				csvWriter.write( "OrgAcc" );
				csvWriter.write( "Speed" );
				csvWriter.write( "Bearing" );
				csvWriter.write( "AdvPrv" );
				csvWriter.write( "Dly" );
				csvWriter.write( "Dst" );
				csvWriter.write( "AltOfst" );
				csvWriter.write( "Pressure" );
				csvWriter.write( "PressureRef" );
				csvWriter.write( "RefAge" );
				csvWriter.write( "FromBT" );
				csvWriter.write( "Sats" );
				csvWriter.write( "Secs" );
				csvWriter.write( "AccDst" );
				csvWriter.write( "Quality" );
				csvWriter.write( "PDOP" );
				csvWriter.write( "VDOP" );
				csvWriter.write( "HDOP" );
				csvWriter.write( "DGPSAge" );
				csvWriter.write( "DGPSStat" );
				csvWriter.write( "Category" ); 
				csvWriter.write( "TimeWithTZ" );
				csvWriter.write( "TimeWithMS" );
				if( Prefs.prefs_csv_verbose_time_info ) {
					csvWriter.write( "DeviceTime" );
					csvWriter.write( "WriteTime" );
				}
				if( Prefs.prefs_csv_UTMorMGRS ) {
					csvWriter.write( AppConfig.getSecondaryFormatName() + "" );
				}
				if( Prefs.prefs_step_log ) {
					csvWriter.write( "Steps" );
				}
				csvWriter.endRecord();
				csvWriter.flush();
				fileLength = file.length();
			}
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "Header", this, ex);
		}
	}

	/**
	 * Adds one ordinary fix row. elapsedParam is the recording time in milliseconds, written as
	 * whole seconds in Secs unless elapsedMode is on.
	 */
	public void writeLocation( AdvLocation lastLocationParam, long elapsedParam ) {
		writeRow(lastLocationParam, elapsedParam, null);
	}

	/**
	 * With poi set, the row describes a point of interest: its name replaces Prv, the delay,
	 * distance and satellite fields get fixed values, and the previous-fix markers are left alone.
	 * A null location writes nothing and notifies nobody. When csvWriter is null (before open or
	 * after finish), nothing is written but non-POI rows still reach gpsService.onLocationWritten.
	 */
	private void writeRow( AdvLocation lastLocationParam, long elapsedParam, GeoPosition poi ) {
		if( lastLocationParam != null ) {
			if( csvWriter != null ) {
				try { 
					csvWriter.write( AppConfig.formatLatLng(lastLocationParam.getLatitude()) ); // Lat
					csvWriter.write( AppConfig.formatLatLng(lastLocationParam.getLongitude()) ); // Lng
					csvWriter.write( AppConfig.formatAltitude(lastLocationParam.getAltitude()) ); // Alt
					csvWriter.write( AppConfig.format2Decimal(lastLocationParam.getAccuracy()) ); // Acc 
					// The fix time is shifted by prefs_time_offset_in_ms before formatting;
					// TimeWithTZ below applies the same offset.
					csvWriter.write( gpsService.timeFormatWithMs.format( (lastLocationParam.getTime()+prefs_time_offset_in_ms) ) ); // Time
					if( poi == null ) {
						csvWriter.write( lastLocationParam.getProvider() + "" ); // Prv
					} else {
						csvWriter.write( poi.name ); // Prv
					}
					csvWriter.write( AppConfig.formatLatLng(lastLocationParam.getRawLatitude()) ); // OrgLat
					csvWriter.write( AppConfig.formatLatLng(lastLocationParam.getRawLongitude()) ); // OrgLng
					csvWriter.write( AppConfig.formatAltitude(lastLocationParam.getRawAltitude()) ); // OrgAlt
					csvWriter.write( AppConfig.format2Decimal(lastLocationParam.getRawAccuracy()) ); // OrgAcc
					csvWriter.write( AppConfig.format2Decimal(lastLocationParam.getSpeed()) ); // Speed
					csvWriter.write( lastLocationParam.getBearing() + "" ); // Bearing
					if( poi == null ) {
						csvWriter.write( lastLocationParam.getSourceDescription() + "" ); // AdvPrv
						// Dual-mode Bluetooth fixes measure Dly and Dst against the previous
						// Bluetooth fix, and all other fixes against the previous other fix, so
						// the two sources never mix. The first fix of each kind is compared with
						// itself and gives zero; fixes at 10:00:00 and 10:00:05 give a 5000 ms
						// delay on the second row.
						if( prefs_bt_support && prefs_bt_dual && lastLocationParam.fromBluetooth ) {
							if( lastBtLocation == null ) {
								lastBtLocation = lastLocationParam;
							}
							csvWriter.write(DurationFormatter.formatDuration(lastLocationParam.getTime()-lastBtLocation.getTime())+""); // Dly
							csvWriter.write(AppConfig.format1Decimal(AppConfig.distanceBetweenPoints(new GeoPosition(lastLocationParam), new GeoPosition(lastBtLocation)))+""); // Dst
							lastBtLocation = lastLocationParam;
						} else {
							if( lastLocation == null ) {
								lastLocation = lastLocationParam;
							}
							csvWriter.write(DurationFormatter.formatDuration(lastLocationParam.getTime()-lastLocation.getTime())+""); // Dly
							csvWriter.write(AppConfig.format1Decimal(AppConfig.distanceBetweenPoints(new GeoPosition(lastLocationParam), new GeoPosition(lastLocation)))+""); // Dst
							lastLocation = lastLocationParam;
						}
					} else {
						csvWriter.write( "POI" ); // AdvPrv
						csvWriter.write( "00:00:00" ); // Dly
						csvWriter.write( "0" ); // Dst
					}
					csvWriter.write( prefs_alt_ofst + "" ); // AltOfst
					if( prefs_use_pressure ) {
						csvWriter.write( AppConfig.lastSpeed + "" ); // Pressure
						csvWriter.write( prefs_pressure + "" ); // PressureRef
						csvWriter.write( AppConfig.describeTimeSinceFix(gpsService) ); // RefAge
					} else {
						csvWriter.write( "" ); // Pressure
						csvWriter.write( "" ); // PressureRef
						csvWriter.write( AppConfig.describeTimeSinceFix(gpsService) ); // RefAge
					}
					csvWriter.write( lastLocationParam.fromBluetooth + "" ); // FromBT
					if( poi == null ) {
						if( elapsedMode) {
							csvWriter.write( "NA" ); // Sats 
						} else if( prefs_bt_support && prefs_bt_dual && lastLocationParam.fromBluetooth ) {
							csvWriter.write( gpsService.secondaryActiveSats + " / " + gpsService.secondaryVisibleSats ); // Sats
						} else {
							csvWriter.write( gpsService.satellitesUsed + " / " + gpsService.satellitesInView ); // Sats 
						}
					} else {
						csvWriter.write( "0 / 0" ); // Sats 
					}

					// In elapsedMode, Secs and AccDst come from this writer's own running totals:
					// each row adds the time and distance since lastBtLocation, which is shared
					// with the dual-Bluetooth branch above. For example, rows at 0, 1500 and 4000
					// ms give elapsedMs 0, 1500 and 4000 and Secs 0, 1 and 4 by integer division.
					// POI rows pass through here too and add to the totals.
					if( elapsedMode ) {
						if( lastBtLocation == null ) {
							lastBtLocation = lastLocationParam;
						}
						elapsedMs += (lastLocationParam.getTime()-lastBtLocation.getTime());
						distance += AppConfig.distanceBetweenPoints( new GeoPosition(lastLocationParam), new GeoPosition(lastBtLocation) );
						csvWriter.write( (elapsedMs / 1000) +"" );
						csvWriter.write( AppConfig.format1Decimal(distance) +"" );
						lastBtLocation = lastLocationParam;
					} else {
						// Otherwise Secs is the caller's elapsedParam cut to whole seconds (65432
						// ms gives 65), and AccDst is the service's accumulated distance.
						csvWriter.write( (elapsedParam / 1000) +"" ); // Secs 
						csvWriter.write( AppConfig.format1Decimal(gpsService.accumulatedDistance) +"" ); // AccDst
					}
					if( prefs_bt_support && prefs_bt_dual && lastLocationParam.fromBluetooth ) {
						csvWriter.write( gpsService.secondaryQuality+ "" ); // Quality
						csvWriter.write( gpsService.secondaryPdop+ "" ); // PDOP
						csvWriter.write( gpsService.secondaryVdop+ "" ); // VDOP
						csvWriter.write( gpsService.secondaryHdop+ "" ); // HDOP
						csvWriter.write( gpsService.dualForegroundStart+ "" ); // DGPSAge
						csvWriter.write( gpsService.secondaryDgpsStationId+ "" ); // DGPSStat
					} else {
						csvWriter.write( gpsService.fixQuality+ "" ); // Quality
						csvWriter.write( gpsService.pdop+ "" ); // PDOP
						csvWriter.write( gpsService.vdop+ "" ); // VDOP
						csvWriter.write( gpsService.hdop+ "" ); // HDOP
						csvWriter.write( gpsService.dgpsAge+ "" ); // DGPSAge
						csvWriter.write( gpsService.dgpsStation+ "" ); // DGPSStat
					}
					csvWriter.write( gpsService.currentCategory+ "" ); // Category

					// TimeWithTZ uses the phone's time zone when no current position is known, and
					// otherwise the time at that position. When the zone rules differ and the two
					// strings are not equal, both are written, as "X (Location TZ), Y (Phone TZ)".
					TimeZone displayTimeZone = Calendar.getInstance().getTimeZone();
					Date displayDate = new Date(lastLocationParam.getTime()+prefs_time_offset_in_ms);
					GeoPosition lastPos = AppConfig.getCurrentPosition();
					String z_time;
					if( lastPos == null ) {
						z_time = AppConfig.formatTimeWithTimeZone(displayDate, displayTimeZone, false, false, true, 0);
					} else {
						z_time = AppConfig.formatTimeAtPoint(gpsService, lastPos, displayDate, 0);
						if( !displayTimeZone.hasSameRules(TimeZone.getTimeZone(lastPos.geocode.address)) ) {
							String pz_time = AppConfig.formatTimeWithTimeZone(displayDate, displayTimeZone, false, false, true, 0);
							if( !z_time.equalsIgnoreCase(pz_time) ) {
								z_time = z_time + " (Location TZ), " + pz_time + " (Phone TZ)";
							}
						} 
					}
					csvWriter.write( z_time ); // TimeWithTZ

					// TimeWithMS is the fix's reference time, or NA when there is none.
					if( lastLocationParam.getReferenceTime() != null ) {
						csvWriter.write( AppConfig.formatTimeOnly(lastLocationParam.getReferenceTime()) ); // TimeWithMS
					} else {
						csvWriter.write( "NA" ); // TimeWithMS
					}
					
					if( Prefs.prefs_csv_verbose_time_info ) {
						if( lastLocationParam.getCreatedAt() != null ) {
							csvWriter.write( AppConfig.formatTimeOnly(lastLocationParam.getCreatedAt()) ); // DeviceTime
						} else {
							csvWriter.write( "NA" ); // DeviceTime
						}
						// WriteTime comes from the clock at the moment this row is built, not from
						// the fix.
						csvWriter.write( AppConfig.formatTimeOnly(new Date()) ); // WriteTime
					}
					
					if( Prefs.prefs_csv_UTMorMGRS ) {
						csvWriter.write( AppConfig.formatUtm(lastLocationParam.getLatitude(), lastLocationParam.getLongitude()) + "" ); // UTM or MGRS
					}

					if( Prefs.prefs_step_log ) {
						if( lastLocationParam.hasCount() ) {
							csvWriter.write( lastLocationParam.getCount() + "" ); // Steps
						} else {
							csvWriter.write( "" ); // Steps
						}
					}
					
					// Each row is flushed at once, so every fix reaches the file before the next
					// one arrives and fileLength matches the disk.
					csvWriter.endRecord(); 
					csvWriter.flush();
					fileLength = file.length();
				} catch( Exception ex ) {
					if( logger != null ) logger.log(tag, "Line", this, ex);
				}
			}
			// Only real fixes are reported back to the service, and this runs even when writing
			// was skipped or failed above.
			if( poi == null ) {
				gpsService.onLocationWritten(lastLocationParam);
			}
		}
	}
	
	

	/**
	 * Platform Location objects carry no source information, so they are wrapped with
	 * LocationSource2.Unknown and written with an elapsed time of 0.
	 */
	public void writeAndroidLocation(Location location) {
		writeRow( AdvLocation.fromLocation(location, LocationSource2.Unknown), 0, null );
	}

	/**
	 * Point-of-interest rows are added only when prefs_csv_poi_mode is 1, each through writeRow
	 * with the POI so that it is marked as one. Closing has its own try so it is still attempted
	 * when flushing fails, and csvWriter is then nulled so later rows are skipped until open runs
	 * again.
	 */
	public void finish(final List<GeoPosition> pointsOfInterest) {
		try {
			if( Prefs.prefs_csv_poi_mode == 1 ) {
				// write one row per point of interest
				if( pointsOfInterest != null ) {
					for (final GeoPosition pt : pointsOfInterest) {
						writeRow( pt.getAdvLocation(), 0, pt );
					}
				}
			}
			csvWriter.flush(); 
			fileLength = file.length();
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "Footer", this, ex);
		}
		try {
			if( csvWriter != null ) csvWriter.close(); 
		} catch( Exception ex ) {
			if( logger != null ) logger.log(tag, "Footer", this, ex);
		}
		csvWriter = null; 
	}
	
	/**
	 * Unlike finish, these points go through writeAndroidLocation, so each becomes an ordinary fix
	 * row with an Unknown source and zero elapsed time, and each one notifies the service.
	 */
	public void writePois(final List<GeoPosition> pointsOfInterest) {
		for (final GeoPosition pt : pointsOfInterest) {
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

	/**
	 * Running totals for elapsedMode. open leaves them untouched, and within this class only
	 * elapsedMode rows change them.
	 */
	public double distance = 0.0;
	public boolean elapsedMode = false;
	public long elapsedMs = 0;
}
