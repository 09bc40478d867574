package com.torreza.race.logger;

import android.content.SharedPreferences;

import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that import a (remote) configuration file line by line.
 */
public final class StringRes {
	public static GPSService service = null;
    public static GPS gps = null;
    
    // Process the config file if any
	public static String logFile = ""; // Local config file path
    public static int errorLine = 0;
    public static String errorMessage = "";	// Also set by 'InfoMsg'
    public static boolean keepRemoteCfg = false;

    /**
     * This can be used from the configuration file to set values.
     * Values can be anything public: String, boolean int... (no arrays yet if needed: prefs_b1_id and prefs_b1_id_str) 	
     */
    private static boolean setPrefField(String property, String value, SharedPreferences.Editor editor2){
    	// Compatibility
    	if (property.equalsIgnoreCase("prefs_default_email")){
    		// The old key is renamed before the lookup, so both the Prefs field and the stored key
    		// use prefs_autosend_to.
    		property = "prefs_autosend_to";
    	}
    	// Reflect it..
    	try {
    		// The property must exactly match a declared field of Prefs, case included; an unknown
    		// name is only printed, so the line still counts as success.
    		Field f = Prefs.class.getDeclaredField(property);
    		Class<?> t = f.getType();
    		if (t.equals(String.class)){
    			f.set(null, value);	// Static value
    			editor2.putString(property, value);
    		}else if(t.equals(boolean.class) || t.equals(Boolean.class)){
    			// Booleans are given as integers: "0" gives false and any other integer gives
    			// true; "true" throws NumberFormatException, which importConfig reports as a
    			// failing line.
    			Boolean v = (Integer.parseInt(value) != 0);
    			f.set(null, v);
    			editor2.putBoolean(property, v);
    		}else if(t.equals(int.class) || t.equals(Integer.class)){
    			Integer v = Integer.parseInt(value);
    			f.set(null, v);
    			if (property.equalsIgnoreCase("prefs_autolog_mode") ||
    					property.equalsIgnoreCase("prefs_finishline_delay") ||
    					property.equalsIgnoreCase("prefs_units") ||
    					property.equalsIgnoreCase("prefs_latlon_format") ||
    					property.equalsIgnoreCase("prefs_autosend") ||
    					property.equalsIgnoreCase("prefs_geofences") ||
    					property.equalsIgnoreCase("prefs_override_rl_gui")){
    	    			// These keys back list preferences that hold strings, so for example 2 is
    	    			// stored as "2".
    	    			editor2.putString(property, String.valueOf(v));	// To please preference type
    			}else{
    				editor2.putInt(property, v);
    			}
    		}else if(t.equals(long.class) || t.equals(Long.class)){
    			Long v = Long.parseLong(value);
    			f.set(null, v);
    			editor2.putLong(property, v);
    		}else if(t.equals(float.class) || t.equals(Float.class)){
    			Float v = Float.parseFloat(value);
    			f.set(null, v);	// Static value
    			if (property.equalsIgnoreCase("prefs_fl_bow_ofst")) {
    				// (Shared Preferences for ListPreference must be string)
        			editor2.putString(property, String.valueOf(v));	
    			}else{
        			editor2.putFloat(property, v);
    			}
    		}else if(t.equals(double.class) || t.equals(Double.class)){
    			Double v = Double.parseDouble(value);
    			f.set(null, v);	// Static value
    			// SharedPreferences has no double, so the stored value is narrowed to float while
    			// the static field keeps the full double.
    			editor2.putFloat(property, v.floatValue());
    		}
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
        // Always true; reflection failures are only printed and never stop the import.
        return true;
    }

    /**
     * Grid ids are compared case-insensitively; any other id, or a missing gps or grid, is ignored
     * and still reports success.
     */
    private static boolean saveGrid(String gridId){
    	if (gridId.equalsIgnoreCase("Custom")){
    		if (gps != null && gps.customGrid != null)
    			gps.customGrid.saveItems();
    		
    	}else if (gridId.equalsIgnoreCase("Main")){
    		if (gps != null && gps.customGridMain != null)
    			gps.customGridMain.saveItems();
    	}
		return true;
    }
    /**
     * Titles match case-insensitively; if several items share a title, the last one wins. An
     * unknown title appends a new PositionMarker.
     */
    private static boolean setPoi(String title, double lat, double lon, double heading){
    	GeoPosition poiItem = null;
    	for (GeoPosition pos: service.inventory){
    		if (pos.name.equalsIgnoreCase(title)){
    			poiItem = pos;
    		}
    	}
    	if (poiItem != null){
    		poiItem.setPosition(lat, lon, 0, service.getTimestamp());
    		// Only a PositionMarker takes a heading; other GeoPosition items get the new position
    		// only.
    		if (poiItem instanceof PositionMarker)
    			((PositionMarker)poiItem).heading = (float)heading;
    	}else{
    		PositionMarker m = new PositionMarker(lat, lon, service.getTimestamp());
    		m.name = title;
    		m.heading = (float)heading;
    		service.inventory.add(m);
    	}
		try {
			// A failing menu refresh is only printed; the inventory change stays and the line
			// still succeeds.
			service.refreshMenuTitles();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return true;
    }

    private static boolean clearPois(){
		service.inventory.clear();
		try {
			service.refreshMenuTitles();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return true;
    }



    /**
     * Reads a public static int field of R.string by name; 0 means not found or unreadable, and
     * callers treat it that way.
     */
    public static int getResourceId(String name){
    	Integer correctId = 0;
		try {
			Class<R.string> res = R.string.class;
			Field field = res.getField(name);
			correctId = field.getInt(null);
		} catch (Exception e1) {
			DebugLog.logErrorWithTrace("MyTag", "Failure to get drawable id.", e1);
			correctId = 0;
		} 
		return correctId;
    }    
    
    
    /*
     * Import the configuration file if any; returns the line number of the first failing line, or 0
     */
    public static int importConfig(String sdContents, SharedPreferences.Editor editor){
    	
    	// Reset on every import so a KeepRemoteCfg or error line from an earlier run does not
    	// carry over.
    	keepRemoteCfg = false;
    	errorLine = 0;
    	int lineNum = 0;
    	
    	// Check each line...
    	for (String line: sdContents.split("\n")){
    		// lineNum is 1-based, so errorLine 0 means every line ran.
    		lineNum++;
    		try{
	    		if (!executeLine(line, editor)){
	    			errorLine = lineNum;
	    			errorMessage =  "Error line [" + lineNum + "]: " + line;
	    			// Processing stops at the first failing line. Commands already run stay
	    			// applied, for example values put into the editor and POIs.
	    			break;
	    		}
    		}catch (Exception ex){
    			DebugLog.logErrorWithTrace("MyTag", "Error line [" + lineNum + "]: " + line, ex);
    			errorLine = lineNum;
    			errorMessage = "Error line [" + lineNum + "]: " + line + " / " + ex.toString();
    			break;
    		}
    	}
    	// Delete or keep the file
    	if (keepRemoteCfg){
        	try {
				// Without the append flag this truncates logFile; the whole input is written back,
				// including lines after a failing one.
				FileWriter fwo = new FileWriter(logFile);	// overwrite!
				fwo.write(sdContents);
				fwo.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}else{
    		deleteRemoteConfig();
    	}
		return errorLine;
    }


    /**
     * When the complete configuration has been executed, or when the 'DeleteRemoteCfg'-command has been detected
     */
	public static boolean deleteRemoteConfig() {
		// A later KeepRemoteCfg line in the same file sets the flag again, so the order of these
		// two commands decides the outcome.
		keepRemoteCfg = false;
		File file = new File(logFile);
		if (file.exists()){
			file.delete();	// Delete the config file on SD card
		}
		return true;
	}
    
    
    /**
     * Execute a line from the remote configuration file.
     * @return false for an unknown or invalid command
     */
    private static boolean executeLine(String line, SharedPreferences.Editor editor){
		// ;, comment, may occur also at end of line
		if (line.contains(";")){
			if (line.startsWith(";"))	// A line starting with ";" is skipped completely
				return true;
			
			// Everything from the first ";" on is dropped, even inside quotes: InfoMsg "a;b"
			// becomes InfoMsg "a.
			line = line.substring(0, line.indexOf(";"));
		}

		// Setting
		line = line.trim();	

		List<String> values = new ArrayList<String>();
	    // A token is a bare word, a double-quoted string (group 1) or a single-quoted string
	    // (group 2). SetPOI "Start buoy" 52.1 4.3 gives [SetPOI, Start buoy, 52.1, 4.3].
	    Matcher m = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'").matcher(line);	// Keep quoted groupings together
	    while (m.find()) {
	        if (m.group(1) != null) {
	            // Add double-quoted string without the quotes.
	        	values.add(m.group(1));
	        } else if (m.group(2) != null) {
	            // Add single-quoted string without the quotes.
	        	values.add(m.group(2));
	        } else {
	            // Add unquoted word.
	        	values.add(m.group());
	        }
		}

		if (values.isEmpty())	// Blank or comment-only line
			return true;

		// SetGrid
		String key1 = values.get(0);
		// Commands match case-insensitively. The token count picks the grid action: 3 sets
		// parameters, 4 sets a label, 5 sets a value; any other count returns false.
		if (key1.equalsIgnoreCase("SetGrid")){
			boolean result = false;
			if (values.size() == 3){
				String gridId = values.get(1);
				String gridParams = values.get(2);
				if (gridId.equalsIgnoreCase("Custom")){
					if (gps != null && gps.customGrid != null)
						gps.customGrid.setGrid( gridParams);
					
				}else if (gridId.equalsIgnoreCase("Main")){
		    		if (gps != null && gps.customGridMain != null)
		    			gps.customGridMain.setGrid( gridParams);
				}
				result = true;
			
			}else if (values.size() == 4){
				// (Nested if needed because String such as GridId cannot be constant in a switch condition)
				String gridId = values.get(1);
				String label = values.get(2);				
				String gridParams = values.get(3);
				if (gridId.equalsIgnoreCase("Custom")){
					if (gps != null && gps.customGrid != null)
						gps.customGrid.setGridLabel(label,  gridParams);
					
				}else if (gridId.equalsIgnoreCase("Main")){
		    		if (gps != null && gps.customGridMain != null)
		    			gps.customGridMain.setGridLabel(label,  gridParams);
				}
				
				result = true;
			}else if (values.size() == 5){
				String gridId = values.get(1);
				String valueField = values.get(2);				
				String valueType = values.get(3);				
				String gridParams = values.get(4);
				if (gridId.equalsIgnoreCase("Custom")){
					if (gps != null && gps.customGrid != null)
						gps.customGrid.setGridValue(valueField, valueType, gridParams);
					
				}else if (gridId.equalsIgnoreCase("Main")){
		    		if (gps != null && gps.customGridMain != null)
		    			gps.customGridMain.setGridValue(valueField, valueType, gridParams);
				}
				result = true;
			}
			return result;
		
		
		// SaveGrid
		}else if (key1.equalsIgnoreCase("SaveGrid")){
			// A missing grid id is caught and counted as success, unlike ClearGrid and
			// RestoreGridDefaults, where the exception fails the line.
			boolean result = true;
			try{
				result = saveGrid(values.get(1));
			}catch(Exception ex){
				result = true;
			}
			return result;
			
			
		// ClearGrid
		}else if (key1.equalsIgnoreCase("ClearGrid")){
			boolean result = false;
			String gridId = values.get(1);
			if (gridId.equalsIgnoreCase("Custom")){
				if (gps != null && gps.customGrid != null)
					gps.customGrid.items.clear();
				
			}else if (gridId.equalsIgnoreCase("Main")){
	    		if (gps != null && gps.customGridMain != null)
	    			gps.customGridMain.items.clear();
			}
			result = true;
			return result;

		// RestoreGridDefaults
		}else if (key1.equalsIgnoreCase("RestoreGridDefaults")){
			boolean result = false;
			String gridId = values.get(1);
			if (gridId.equalsIgnoreCase("Custom")){
				if (gps != null && gps.customGrid != null)
					gps.customGrid.restoreDefaults( "RestoreGridDefaults Custom by ImportReflect");
				
			}else if (gridId.equalsIgnoreCase("Main")){
	    		if (gps != null && gps.customGridMain != null)
	    			gps.customGridMain.restoreDefaults("RestoreGridDefaults Custom by ImportReflect");
			}
			result = true;
			return result;

					
		// SetPrefs
		}else if (key1.equalsIgnoreCase("SetPrefs")){
			String key = values.get(1);
			String value = values.get(2);
			// The editor is not committed here; only the Prefs field and the editor entry change.
			return setPrefField(key, value, editor);

		// SetPOI
		}else if (key1.equalsIgnoreCase("SetPOI")){
			// With four tokens the heading is 0. Any other count reads a heading at index 4, so
			// three tokens throw.
			if (values.size() == 4){
				String title = values.get(1);
				String lat = values.get(2);
				String lon = values.get(3);
				Double dLat = Double.parseDouble(lat);
				Double dLon = Double.parseDouble(lon);
				return setPoi(title, dLat, dLon, 0);
				
			}else{
				String title = values.get(1);
				String lat = values.get(2);
				String lon = values.get(3);
				String head = values.get(4);
				Double dLat = Double.parseDouble(lat);
				Double dLon = Double.parseDouble(lon);
				Double dHead = Double.parseDouble(head);
				return setPoi(title, dLat, dLon, dHead);
			}
			
		// ClearPOIs
		}else if (key1.equalsIgnoreCase("ClearPOIs")){
			return clearPois();
		
		// InfoMsg
		}else if (key1.equalsIgnoreCase("InfoMsg")){
			// errorMessage carries this text back to the caller; errorLine stays 0, so it is not a
			// failure.
			errorMessage = values.get(1);
			return true;

		// OverrideButton
		}else if (key1.equalsIgnoreCase("OverrideButton")){
			String buttonNr = values.get(1);
			String iconSpec = values.get(2);

			// The icon must name a non-zero R.string field. Button numbers outside 1..8 match no
			// case but still succeed.
			Integer iButtonNum = Integer.parseInt(buttonNr);
			Integer accuracyResId = getResourceId(iconSpec);
			if (accuracyResId == 0)
				return false;	// Icon id not found

			switch(iButtonNum){
				case 1: Prefs.prefs_b1_id = accuracyResId; Prefs.prefs_b1_id_str = iconSpec; break;
				case 2: Prefs.prefs_b2_id = accuracyResId; Prefs.prefs_b2_id_str = iconSpec; break;
				case 3: Prefs.prefs_b3_id = accuracyResId; Prefs.prefs_b3_id_str = iconSpec; break;
				case 4: Prefs.prefs_b4_id = accuracyResId; Prefs.prefs_b4_id_str = iconSpec; break;
				case 5: Prefs.prefs_b5_id = accuracyResId; Prefs.prefs_b5_id_str = iconSpec; break;
				case 6: Prefs.prefs_b6_id = accuracyResId; Prefs.prefs_b6_id_str = iconSpec; break;
				case 7: Prefs.prefs_b7_id = accuracyResId; Prefs.prefs_b7_id_str = iconSpec; break;
				case 8: Prefs.prefs_b8_id = accuracyResId; Prefs.prefs_b8_id_str = iconSpec; break;
			}
			return true;

		// WritePrefs
		}else if (key1.equalsIgnoreCase("WritePrefs")){
			Prefs.savePreferencesInternal(true, false);	// Flush values into the Prefs!
			return true;

		// KeepRemoteCfg
		}else if (key1.equalsIgnoreCase("KeepRemoteCfg")){
			// This only takes effect when importConfig finishes; a later DeleteRemoteCfg line
			// clears it again.
			keepRemoteCfg = true;
			return true;

		// DeleteRemoteCfg
		}else if (key1.equalsIgnoreCase("DeleteRemoteCfg")){
			return deleteRemoteConfig();

		// ForceFinishLine
		}else if (key1.equalsIgnoreCase("ForceFinishLine")){
			AppConfig.simulateFinishLine = true;
			return true;
		}

    	return false;	// Unknown command
    }
    
}
