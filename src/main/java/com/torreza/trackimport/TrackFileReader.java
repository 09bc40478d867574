/*
 * Reads recorded tracks from KML, GPX, CSV and NMEA files into caller-supplied lists of
 * GeoPosition markers. readKml and readGpx fill the public summary fields as they read. Both first
 * try a fast line-by-line scan. It expects one coordinate or trackpoint per line, then placemarks
 * or waypoints, then a comment-block summary. Any exception in that scan clears the point lists
 * and passes the file to TrackParser, which is also used directly when logEvents is true. The date
 * formats and summary fields are instance state kept between calls, so the fields hold whatever
 * the last KML or GPX read set; readCsv and readNmea never touch them.
 */
package com.torreza.trackimport;

import com.torreza.DebugLog;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.NmeaUtil;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.LocationSource2;
import com.torreza.race.logger.position.PositionMarker;
import com.torreza.csv.CsvReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class TrackFileReader
{
	/**
	 * Does the full parse both when logEvents is true and as the fallback after the fast scan
	 * fails.
	 */
	TrackParser trackParser = new TrackParser();
	
	String logTag = "Reader";	
	/**
	 * Every text timestamp is tried with this format first, then with the millisecond variant
	 * below; the constructor sets both to UTC, so the literal 'Z' is read as UTC.
	 */
	SimpleDateFormat iso8601dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
	SimpleDateFormat iso8601dateFormatMS = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );

	/**
	 * Set only inside a summary block; not reset at the start of a read, so a file without a
	 * summary keeps the values of the previous file.
	 */
	public String trackName;
	public double length;
	public double speed;

	/**
	 * Filled from AppConfig.parseTrackHeader only when it reports FoundSummary as "true";
	 * otherwise left as they were.
	 */
	public String maxSpeed = "";
	public String stopped = "";
	public String avgMovingSpeed = "";
	public String steps = "";
	public String duration;
	/**
	 * Byte sizes of the files sharing the track's base name, 0 when that file is absent.
	 */
	public long kmlFileLength;
	public long txtFileLength;
	public long gpxFileLength;
	public String category;
	public String origin;
	public String destination;
	public String fromCity;
	public String toCity;
	
	/**
	 * Trimmed text from the FromUTC/ToUTC summary line, empty when that line cannot be read.
	 */
	public String fromUtc;
	public String toUtc;
	
	/**
	 * NMEA date (ddMMyy) followed by time (HHmmss with optional fraction); readNmea sets them to
	 * UTC on each call.
	 */
	private final SimpleDateFormat dateFormatMillis = new SimpleDateFormat("ddMMyyHHmmss.SSS");
	private final SimpleDateFormat dateFormatNoMillis = new SimpleDateFormat("ddMMyyHHmmss");
	
	public TrackFileReader()
	{
		iso8601dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		iso8601dateFormatMS.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}
	
	/**
	 * Read kml. The file is read line by line; on any error the SAX parser is used instead.
	 * 
	 * @param kmlFile the kml file
	 * @param pointList the point list
	 * @param placemarkList the placemark list
	 * @param lineStyleList the line style list
	 * @param lineStyleMap the line style map
	 * @param logEvents if true, the SAX parser is used directly
	 * @param logExtendedData the log extended data
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the sAX exception
	 */
	public final void readKml(String kmlFile, List<GeoPosition> pointList, List<GeoPosition> placemarkList, HashMap<String, List<GeoPosition>> lineStyleList, HashMap<String, List<GeoPosition>> lineStyleMap,
			boolean logEvents, LinkedHashMap<String, ArrayList<String>> logExtendedData) throws IOException, ParserConfigurationException, SAXException
	{
		DebugLog.logDebug("ReadKML" , "File: ["+logEvents+"] " + kmlFile);
		FileReader reader = null;
		BufferedReader br = null;
		String line = null;
		// All outputs are cleared before parsing, so the caller's previous contents are lost even
		// if the read fails.
		pointList.clear();
		placemarkList.clear();
		lineStyleList.clear();
		lineStyleMap.clear();
		logExtendedData.clear();
		if (logEvents)
		{
			trackParser.parseKml(kmlFile, pointList, placemarkList, lineStyleList, lineStyleMap, logExtendedData);
		}
		else
		{
			long start  = System.nanoTime();
			try
			{
				reader = new FileReader(kmlFile);
				br = new BufferedReader(reader);

				String[] parts = null;
				String name = "";
				String description = "";
				Date when = null;
				String name1 = null;
				String description1 = null;
				String when1 = null;
				String lat = null;
				String lon = null;
				double latitude, longitude;
				// Any line with a comma counts as a track coordinate. The first line containing
				// "/coordinates" starts the inner loop, which reads to the end of the file, so
				// this loop then ends too.
				while ((line = br.readLine()) != null)
				{
					if (line.contains(","))
					{
						// The lookbehind split keeps each comma on its piece, e.g. "8.5,47.3,410"
						// gives "8.5,", "47.3," and "410"; the commas are then stripped. A line
						// with fewer than three pieces throws, which leads to the SAX fallback.
						parts = line.split("(?<=[,])");

						lat = parts[1].replace(",", "");
						lon = parts[0].replace(",", "");
						String alt = parts[2].replace(",", "");

						latitude = Double.parseDouble(lat);
						longitude = Double.parseDouble(lon);

						// A KML coordinate gives the longitude first, then the latitude.
						GeoPosition pos = new PositionMarker(latitude, longitude, Double.parseDouble(alt), null, LocationSource2.File);
						// Track points carry no time; only placemarks get a timestamp.
						pointList.add(pos);
					}
					else if (line.contains("/coordinates"))
					{
						// after the track coordinates follow the placemarks and the summary
						while ((line = br.readLine()) != null)
						{
							// Name, description and timestamp come from their own lines and are
							// held until the next coordinate line, which builds the placemark and
							// resets name and description. when is not reset, so a placemark
							// without its own timestamp keeps the previous one.
							if (line.contains("<name>"))
							{
								name1 = line.replace("<name>", "");
								name1 = name1.replace("</name>", "");

								name = AppConfig.stripCdata(name1);
							}
							else if (line.contains("<description>"))
							{
								description1 = line.replace("<description>", "");
								description1 = description1.replace("</description>", "");
								description1 = description1.replace("Created: ", "");

								description = AppConfig.stripCdata(description1);
							}
							else if (line.contains("<timestamp>"))
							{
								when1 = line.replace("<timestamp>", "");
								when1 = when1.replace("</timestamp>", "");
								when1 = when1.replace("<when>", "");
								when1 = when1.replace("</when>", "");
								try
								{
									// If both formats fail, when keeps its earlier value, which is
									// null before any timestamp was read.
									when = iso8601dateFormat.parse(when1);
								}
								catch (ParseException e)
								{
									try
									{
										when = iso8601dateFormatMS.parse(when1);
									}
									catch (ParseException e2)
									{	
									}
								}
							}
							else if (line.contains(","))
							{
								parts = line.split("(?<=[,])");

								lat = parts[1].replace(",", "");
								lon = parts[0].replace(",", "");
								String alt = parts[2].replace(",", "");

								latitude = Double.parseDouble(lat);
								longitude = Double.parseDouble(lon);

								PositionMarker pos = new PositionMarker(latitude, longitude, Double.parseDouble(alt), when, LocationSource2.File);
								pos.name = name;
								pos.description = description;
								pos.time = when;
								placemarkList.add(pos);
								description = "";
								name = "";
							}
							else if (line.contains("<!-- Summary"))
							{
								// The summary lines follow in a fixed order: an optional Creator
								// line, Name, Duration, Length, Speed, POI, Category, From/To,
								// FromCity/ToCity, then FromUTC/ToUTC. The first four have no
								// catch of their own, so a failure there reaches the outer catch
								// and the SAX fallback.
								line = br.readLine();
								if (line.contains("Creator")) line = br.readLine();
								trackName = AppConfig.substringBetween(line, "Name: ", " -->");
								line = br.readLine();
								duration = AppConfig.substringBetween(line, "Duration: ", " -->");
								line = br.readLine();
								String lenghtStr = AppConfig.substringBetween(line, "Length: ", " -->");
								line = br.readLine();
								String speedStr = AppConfig.substringBetween(line, "Speed: ", " -->");
								try
								{
									// the POI line is read but its value is not kept
									line = br.readLine();
									String poistr = AppConfig.substringBetween(line, "POI: ", " -->");
									if (poistr.trim().equals("")) poistr = "0";
									poistr.contains("null");
								}
								catch (Exception ex)
								{
								}

								// Each later summary line has its own try, so a missing or
								// malformed line clears only its own fields and the rest still
								// parse.
								try
								{
									line = br.readLine();
									category = AppConfig.substringBetween(line, "Category: ", " -->");
									// A blank category, or one containing "null", becomes empty.
									if (category.trim().equals("")) category = "";
									if (category.contains("null")) category = "";
								}
								catch (Exception ex)
								{
									category = "";
								}

								try
								{
									line = br.readLine();
									String temp1 = br.readLine();
									// Origin ends at "To:" on the same line; the city pair is read
									// from the following line.
									origin = AppConfig.substringBetween(line, "From: ", "To:").trim();
									destination = AppConfig.substringBetween(line, "To: ", " -->").trim();
									fromCity = AppConfig.substringBetween(temp1, "FromCity: ", "ToCity:").trim();
									toCity = AppConfig.substringBetween(temp1, "ToCity: ", " -->").trim();
								}
								catch (Exception ex)
								{
									origin = "";
									destination = "";
									fromCity = "";
									toCity = "";
								}
								
								try
								{
									line = br.readLine();
									fromUtc = AppConfig.substringBetween(line, "FromUTC: ", "ToUTC:").trim();
									toUtc = AppConfig.substringBetween(line, "ToUTC: ", " -->").trim();
								}
								catch (Exception ex)
								{
									fromUtc = "";
									toUtc = "";
								}								
			
								// The base name drops ".kml" and ".txt" wherever they appear, e.g.
								// "/t/run.kml" becomes "/t/run", and then run.kml, run.txt,
								// run.nmea and run.gpx are checked.
								String baseName = kmlFile.replace(".kml", "").replace(".txt", "");
								String kmlFile1 = baseName + ".kml";
								String txtFile = baseName + ".txt";
								String nmeaFile = baseName + ".nmea";
								String gpxFile = baseName + ".gpx";

								kmlFileLength = 0;
								txtFileLength = 0;
								gpxFileLength = 0;

								File fin = null;

								fin = new File(kmlFile1);
								if (fin.exists()) kmlFileLength = fin.length();
								fin = new File(txtFile);
								if (fin.exists()) txtFileLength = fin.length();
								// an NMEA log is counted as the text log
								fin = new File(nmeaFile);
								if (fin.exists()) txtFileLength = fin.length();
								fin = new File(gpxFile);
								if (fin.exists()) gpxFileLength = fin.length();
								
								// Both start at 0. An empty string leaves 0. A non-numeric length
								// leaves both at 0; a non-numeric speed keeps the parsed length
								// and a speed of 0.
								length = 0;
								speed = 0;
								try
								{
									if (!lenghtStr.equals("")) length = Double.parseDouble(lenghtStr);
									if (!speedStr.equals("")) speed = Double.parseDouble(speedStr);
								}
								catch (Exception e)
								{
								}
							}
							else if (line.contains("<LineString"))
							{
								// A second LineString after the first coordinate block ends the
								// fast scan; the catch below re-reads the file with SAX.
								throw new Exception("No UGL KML file, multiple LineString entries");
							}
						}

					}
				}
				reader.close();
				// The header is parsed from the file a second time, apart from the line scan.
				HashMap<String, String> summary = AppConfig.parseTrackHeader(new File(kmlFile));
				if (Boolean.parseBoolean(summary.get("FoundSummary")))
				{
					maxSpeed = summary.get("MaxSpeed");
					stopped = summary.get("Stopped");
					avgMovingSpeed = summary.get("AvgMovSpeed");
					if (summary.containsKey("Steps")) steps = summary.get("Steps");
					else steps = "";
				}
				DebugLog.logDebug("TIME" , "ReadKML:  "+((System.nanoTime() - start)/1000000000.0));
				return;
			}
			catch (Exception ex)
			{
				// Only the point and placemark lists are cleared, because the fast scan never
				// fills the style maps or extended data. Summary fields set before the failure are
				// kept.
				DebugLog.logErrorWithTrace(logTag, "ReadKML failed, will try SAX", ex);
				if (reader != null) reader.close();
				pointList.clear();
				placemarkList.clear();
				trackParser.parseKml(kmlFile, pointList, placemarkList, lineStyleList, lineStyleMap, logExtendedData);
			}
		}
	}

	/**
	 * Read gpx. The file is read line by line; on any error the SAX parser is used instead.
	 * 
	 * @param gpxFile the gpx file
	 * @param pointList the point list
	 * @param placemarkList the placemark list
	 * @param lineStyleList the line style list
	 * @param lineStyleMap the line style map
	 * @param logEvents if true, the SAX parser is used directly
	 * @param logExtendedData the log extended data
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the sAX exception
	 */
	public final void readGpx(String gpxFile, List<GeoPosition> pointList, List<GeoPosition> placemarkList, HashMap<String, List<GeoPosition>> lineStyleList, HashMap<String, List<GeoPosition>> lineStyleMap,
	                          boolean logEvents, LinkedHashMap<String, ArrayList<String>> logExtendedData) throws IOException, ParserConfigurationException, SAXException
	{
		DebugLog.logDebug("ReadGPX" , "File: ["+logEvents+"] " + gpxFile);
		FileReader reader = null;
		BufferedReader br = null;
		String line = null;
		pointList.clear();
		placemarkList.clear();
		lineStyleList.clear();
		lineStyleMap.clear();
		logExtendedData.clear();
		// Same two paths as readKml: SAX directly, or the line scan with SAX as the fallback.
		if (logEvents)
		{
			trackParser.parseGpx(gpxFile, pointList, placemarkList, lineStyleList, lineStyleMap, logExtendedData);
		}
		else
		{
			long start  = System.nanoTime();
			try
			{
				reader = new FileReader(gpxFile);
				br = new BufferedReader(reader);

				String lon = null;
				String lat = null;
				String spd = null;
				String ele = null;
				double d1, d2;
				while ((line = br.readLine()) != null)
				{
					// A trackpoint must sit on one line with lat before lon and no other quotes in
					// its attributes. For `<trkpt lat="47.3"
					// lon="8.5"><ele>410</ele><time>…</time></trkpt>`, the quote-keeping split
					// gives sep[1] `47.3"`, sep[3] `8.5"`, and sep[4] holding the ele, time and
					// optional speed tags.
					if (line.contains("trkpt"))
					{
						String [] sep = line.split("(?<=[\"])");
						lat = sep[1].replace("\"", "");
						lon = sep[3].replace("\"", "");
						ele = sep[4];
						String tim = sep[4];
						spd = "0";
						// indexOf plus the tag length skips past the opening tag. If the tag is
						// missing, the closing indexOf is -1 and substring throws, which sends the
						// file to the SAX fallback; the same holds for time.
						ele = ele.substring(ele.indexOf("<ele>")+5);
						ele = ele.substring(0, ele.indexOf("</ele>"));
						tim = tim.substring(tim.indexOf("<time>")+6);
						tim = tim.substring(0, tim.indexOf("</time>"));
						if (sep[4].contains("speed"))
						{
							spd = sep[4];
							spd = spd.substring(spd.indexOf("<speed>")+7);
							spd = spd.substring(0, spd.indexOf("</speed>"));
						}
						// This local shadows the speed field, so the summary speed is not
						// affected; it stays 0 when the point has no speed tag.
						double speed = Double.parseDouble(spd);
						d1 = Double.parseDouble(lat);
						d2 = Double.parseDouble(lon);
						double elevation = Double.parseDouble(ele);
						// Defaults to the current time when neither timestamp format matches.
						Date ts = new Date();
						try
						{
							ts = iso8601dateFormat.parse(tim);
						}
						catch (ParseException e1)
						{
							try
							{
								ts = iso8601dateFormatMS.parse(tim);
							}
							catch (ParseException e2)
							{								
							}
						}
						
						PositionMarker pos = new PositionMarker(d1, d2, elevation, ts, LocationSource2.File);
						// Elevation goes in through the constructor; speed is set afterwards on
						// the underlying location.
						pos.getLocation().setSpeed((float)speed);
						pointList.add(pos);
					}
					else if (line.contains("/trkseg"))
					{
						// after the track segment follow the waypoints and the summary
						while ((line = br.readLine()) != null)
						{
							if (line.contains("<wpt"))
							{								
								// Waypoints use the same one-line layout as trackpoints. A name
								// tag is required, because a missing one makes substring throw;
								// the description is optional and defaults to empty.
								String [] sep = line.split("(?<=[\"])");
								lat = sep[1].replace("\"", "");
								lon = sep[3].replace("\"", "");
								ele = sep[4];
								String tim = sep[4];
								String na = sep[4];
								String de = sep[4];
								ele = ele.substring(ele.indexOf("<ele>")+5);
								ele = ele.substring(0, ele.indexOf("</ele>"));
								tim = tim.substring(tim.indexOf("<time>")+6);
								tim = tim.substring(0, tim.indexOf("</time>"));
								na = na.substring(na.indexOf("<name>")+6);
								na = na.substring(0, na.indexOf("</name>"));
								na = AppConfig.stripCdata(na);
								if (de.indexOf("<description>") != -1)
								{
									de = de.substring(de.indexOf("<description>")+13);
									de = AppConfig.stripCdata(de.substring(0, de.indexOf("</description>")));
								}
								else
								{
									de = "";
								}

								d1 = Double.parseDouble(lat);
								d2 = Double.parseDouble(lon);
								double elevation = Double.parseDouble(ele);
								Date ts = new Date();
								try
								{
									ts = iso8601dateFormat.parse(tim);
								}
								catch (ParseException e)
								{
									try
									{
										ts = iso8601dateFormatMS.parse(tim);
									}
									catch (ParseException e2)
									{	
									}
								}
								
								PositionMarker pos = new PositionMarker(d1, d2, elevation, ts, LocationSource2.File);
								pos.name = na;
								pos.description = de;
								placemarkList.add(pos);
							}
							else if (line.contains("<!-- Summary"))
							{
								line = br.readLine();
								if (line.contains("Creator")) line = br.readLine();
								trackName = AppConfig.substringBetween(line, "Name: ", " -->");
								line = br.readLine();
								duration = AppConfig.substringBetween(line, "Duration: ", " -->");
								line = br.readLine();
								String lenghtStr = AppConfig.substringBetween(line, "Length: ", " -->");
								line = br.readLine();
								String speedStr = AppConfig.substringBetween(line, "Speed: ", " -->");
								try
								{
									// the POI line is read but its value is not kept
									line = br.readLine();
									String poistr = AppConfig.substringBetween(line, "POI: ", " -->");
									if (poistr.trim().equals("")) poistr = "0";
									poistr.contains("null");
								}
								catch (Exception ex)
								{
								}

								try
								{
									line = br.readLine();
									category = AppConfig.substringBetween(line, "Category: ", " -->");
									if (category.trim().equals("")) category = "";
									if (category.contains("null")) category = "";
								}
								catch (Exception ex)
								{
									category = "";
								}

								try
								{
									line = br.readLine();
									String temp1 = br.readLine();
									origin = AppConfig.substringBetween(line, "From: ", "To:").trim();
									destination = AppConfig.substringBetween(line, "To: ", " -->").trim();
									fromCity = AppConfig.substringBetween(temp1, "FromCity: ", "ToCity:").trim();
									toCity = AppConfig.substringBetween(temp1, "ToCity: ", " -->").trim();
								}
								catch (Exception ex)
								{
									origin = "";
									destination = "";
									fromCity = "";
									toCity = "";
								}

								try
								{
									line = br.readLine();
									fromUtc = AppConfig.substringBetween(line, "FromUTC: ", "ToUTC:").trim();
									toUtc = AppConfig.substringBetween(line, "ToUTC: ", " -->").trim();
								}
								catch (Exception ex)
								{
									fromUtc = "";
									toUtc = "";
								}	
								// Unlike readKml, ".gpx" is also stripped, so any of the three
								// extensions maps to the same base name.
								String baseName = gpxFile.replace(".kml", "").replace(".txt", "").replace(".gpx", "");
								String kmlFile = baseName + ".kml";
								String txtFile = baseName + ".txt";
								String nmeaFile = baseName + ".nmea";
								String gpx = baseName + ".gpx";

								kmlFileLength = 0;
								txtFileLength = 0;
								gpxFileLength = 0;

								File fin = null;

								fin = new File(kmlFile);
								if (fin.exists()) kmlFileLength = fin.length();
								fin = new File(txtFile);
								if (fin.exists()) txtFileLength = fin.length();
								// an NMEA log is counted as the text log
								fin = new File(nmeaFile);
								if (fin.exists()) txtFileLength = fin.length();
								fin = new File(gpx);
								if (fin.exists()) gpxFileLength = fin.length();
								
								length = 0;
								speed = 0;
								try
								{
									if (!lenghtStr.equals("")) length = Double.parseDouble(lenghtStr);
									if (!speedStr.equals("")) speed = Double.parseDouble(speedStr);
								}
								catch (Exception e)
								{
								}
							}
							
							else if (line.contains("<trk"))
							{
								throw new Exception("No UGL GPX file, multiple trk entries");
							}
						}
					}
				}
				reader.close();
				// As in readKml, the header is parsed again and its fields are applied only when a
				// summary was found.
				HashMap<String, String> summary = AppConfig.parseTrackHeader(new File(gpxFile));
				if (Boolean.parseBoolean(summary.get("FoundSummary")))
				{
					maxSpeed = summary.get("MaxSpeed");
					stopped = summary.get("Stopped");
					avgMovingSpeed = summary.get("AvgMovSpeed");
					if (summary.containsKey("Steps")) steps = summary.get("Steps");
					else steps = "";
				}
				DebugLog.logDebug("TIME" , "ReadGPX:  "+((System.nanoTime() - start)/1000000000.0));
				return;
			}
			catch (Exception ex)
			{
				DebugLog.logErrorWithTrace(logTag, "ReadGPX failed, will try SAX", ex);
				if (reader != null) reader.close();
				pointList.clear();
				placemarkList.clear();
				trackParser.parseGpx(gpxFile, pointList, placemarkList, lineStyleList, lineStyleMap, logExtendedData);
			}
		}
	}

	/**
	 * Read csv.
	 * 
	 * @param csvFile the csv file
	 * @param pointList the point list
	 * @param placemarkList the placemark list
	 */
	public final void readCsv(String csvFile, final List<GeoPosition> pointList, final List<GeoPosition> placemarkList)
	{
		DebugLog.logDebug("ReadCSV" , "File: " + csvFile);
		pointList.clear();
		placemarkList.clear();
		long start  = System.nanoTime();
		CsvReader tcsv = null;
		try
		{
			// The separator is the first character of Prefs.prefs_csv_char. The header row is read
			// first, so columns are found by name and their order in the file does not matter.
			tcsv = new CsvReader(csvFile, Prefs.prefs_csv_char.charAt(0));
			tcsv.readHeader();
			while (tcsv.hasNext())
			{
				String tstamp = tcsv.getColumn("Time");
				String lat = tcsv.getColumn("Lat");
				String lng = tcsv.getColumn("Lng");
				String alt = tcsv.getColumn("Alt");
				String acc = tcsv.getColumn("Acc");

				String prv = tcsv.getColumn("Prv");

				String origlat = tcsv.getColumn("OrgLat");
				String origlng = tcsv.getColumn("OrgLng");
				String origalt = tcsv.getColumn("OrgAlt");
				String origacc = tcsv.getColumn("OrgAcc");

				// With ";" as the separator, decimal commas are turned into points, e.g. "47,3"
				// becomes "47.3".
				if (Prefs.prefs_csv_char.equalsIgnoreCase(";"))
				{
					tstamp = tstamp.replace(",", ".");
					lat = lat.replace(",", ".");
					lng = lng.replace(",", ".");
					alt = alt.replace(",", ".");
					acc = acc.replace(",", ".");
					prv = prv.replace(",", ".");
					origlat = origlat.replace(",", ".");
					origlng = origlng.replace(",", ".");
					origalt = origalt.replace(",", ".");
					origacc = origacc.replace(",", ".");
				}

				// the Org columns are only used when enabled, otherwise the regular ones
				if (!AppConfig.useOriginalColumns)
				{
					origacc = acc;
					origlat = lat;
					origlng = lng;
					origalt = alt;
				}

				// A non-numeric coordinate throws NumberFormatException, which is not caught here.
				// It leaves the method after the finally block closes the reader, and rows already
				// added stay in pointList.
				double d1 = Double.parseDouble(origlat);
				double d2 = Double.parseDouble(origlng);
				double elevation = Double.parseDouble(origalt);
				// Defaults to the current time when the Time column matches neither format.
				Date ts = new Date();
				try
				{
					ts = iso8601dateFormat.parse(tstamp);
				}
				catch (ParseException e1)
				{
					try
					{
						ts = iso8601dateFormatMS.parse(tstamp);
					}
					catch (ParseException e2)
					{	
					}
				}
				PositionMarker pos = new PositionMarker(d1, d2, elevation, ts, LocationSource2.File);
				AdvLocation loc = pos.getAdvLocation();
				// Steps and Speed are optional; a value that fails to parse is logged and that row
				// is kept without it.
				if (!tcsv.getColumn("Steps").equalsIgnoreCase(""))
				{
					try
					{
						loc.setCount(Integer.parseInt(tcsv.getColumn("Steps")));
					}
					catch (Exception ex)
					{
						DebugLog.logErrorWithTrace(logTag, "Error parsing steps", ex);
					}
				}
				if (!tcsv.getColumn("Speed").equalsIgnoreCase(""))
				{
					try
					{
						loc.setSpeed(Float.parseFloat(tcsv.getColumn("Speed")));
					}
					catch (Exception ex)
					{
						DebugLog.logErrorWithTrace(logTag, "Error parsing speed", ex);
					}
				}
				// Accuracy is stored on both the marker and its location; a non-numeric value
				// throws like the coordinates.
				if (!origacc.equalsIgnoreCase(""))
				{
					pos.accuracy = (float)Double.parseDouble(origacc);
					loc.setAccuracy(pos.accuracy);
				}
				if (!prv.equalsIgnoreCase(""))
				{
					loc.setProvider(prv);
				}
				// A POI row (CsvTrackWriter) has AdvPrv "POI" and its name in Prv.
				if (tcsv.getColumn("AdvPrv").equals("POI"))
				{
					pos.name = prv;
				}
				// POI rows go into pointList too; placemarkList stays empty after a CSV read.
				pointList.add(pos);
			}
			// The finally block closes the reader again and ignores any error from that second
			// close.
			tcsv.close();
		} catch (FileNotFoundException e1)
		{
			// I/O errors are only printed; the method returns normally with the rows read so far.
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			if (tcsv != null)
			{
				try
				{
					tcsv.close();
				}
				catch (Exception e2)
				{
				}
			}
		}
		DebugLog.logDebug("TIME" , "ReadCSV:  "+((System.nanoTime() - start)/1000000000.0));
		return;
	}

	/**
	 * Read nmea.
	 * 
	 * @param nmeaFile the nmea file
	 * @param pointList the point list
	 * @param placemarkList the placemark list
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public final void readNmea(String nmeaFile, List<GeoPosition> pointList, List<GeoPosition> placemarkList) throws IOException
	{
		DebugLog.logDebug("ReadNMEA" , "File: " + nmeaFile);
		pointList.clear();
		placemarkList.clear();
		File fp = null;
		long start  = System.nanoTime();
		FileInputStream in11 = null;
		InputStreamReader in12 = null;
		BufferedReader in13 = null;
		
		fp = new File(nmeaFile);
		// A missing file returns with both lists empty and nothing logged.
		if (fp.exists())
		{
			in11 = new FileInputStream(fp);
			in12 = new InputStreamReader(in11);
			in13 = new BufferedReader(in12);
			
			dateFormatMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateFormatNoMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			String line;
			// The loop runs while the reader reports data ready, and stops once the catch below
			// sets in13 to null.
			while (in13 != null && in13.ready())
			{
				line = in13.readLine();
				// Only RMC sentences are used; every other line is skipped.
				if (line != null && line.startsWith("$GPRMC"))
				{
					try
					{
						// The split keeps the commas, as in readKml. Index 1 is the time, 3 to 6
						// are latitude, N/S, longitude and E/W, and 9 is the date, so fewer than
						// 10 pieces cannot be used.
						String[] parts = line.split("(?<=[,])");
						if (parts.length < 10)
						{
							DebugLog.logDebug(logTag, "Skipping invalid: "+line);
							continue;
						}
						String lat = parts[3].replace(",", "");
						String ns = parts[4].replace(",", "");
						String lon = parts[5].replace(",", "");
						String ew = parts[6].replace(",", "");
						String time = parts[1].replace(",", "");
						String date = parts[9].replace(",", "");


						// A null result, presumably for fields NmeaUtil cannot convert, skips the
						// sentence without stopping the loop.
						GeoPosition pos = NmeaUtil.createPosition(lat, ns, lon, ew);
						if (pos != null)
						{
							// The date comes before the time to match the ddMMyyHHmmss patterns.
							// Parsing with a ParsePosition returns null instead of throwing, so a
							// time without a fraction falls through to the second format. If both
							// fail, the time is null.
							String dateTime = date + time;
							ParsePosition pp = new ParsePosition(0);
							Date parsedTime = dateFormatMillis.parse(dateTime, pp);
							if (parsedTime == null)
							{
								pp = new ParsePosition(0);
								parsedTime = dateFormatNoMillis.parse(dateTime, pp);
							}
							pos.time = parsedTime;
							// The marker is built from the position and then tagged as
							// file-sourced through its location.
							PositionMarker pos1 = PositionMarker.fromPosition(pos);
							pos1.toAdvLocation(LocationSource2.File);
							pointList.add(pos1);
						}
					}
					catch (Exception ex)
					{
						// dropping the reader ends the loop
						DebugLog.logErrorWithTrace(logTag, "Error ReadNMEA" , ex);
						// Points added before the failing sentence stay in pointList; the rest of
						// the file is not read.
						in13.close();
						in13 = null;
					}
				}
			}
			// Needed only on normal exit, because the catch has already closed and cleared the
			// reader.
			if (in13 != null) in13.close();
			DebugLog.logDebug("TIME" , "ReadNMEA:  "+((System.nanoTime() - start)/1000000000.0));
		}
	}
}
