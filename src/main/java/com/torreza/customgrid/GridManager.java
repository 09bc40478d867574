/*
 * Keeps the rows of one grid view as a list of GrItem. The list is saved with Java serialization
 * to a file, named by fileName, in the app's files directory. Defaults are rebuilt when that file
 * is empty or cannot be read, and remote configuration commands can rewrite rows, titles, texts
 * and sizes. gps, gridView and adapter must be set before initLabels, which fills the adapter's
 * labels and attaches the adapter and a GridItemListener2. The editingItem, selectedRow and
 * selectedSlot fields carry the long-press selection to the menu listeners.
 */
package com.torreza.customgrid;

import com.torreza.DebugLog;
import com.torreza.race.logger.GPS;
import com.torreza.race.logger.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class GridManager {
	
	/**
	 * Supplies strings, icons, the files directory and the actions for every part of the grid.
	 */
	public GPS gps;
	public MyGridView gridView;
	public GridAdapter adapter;
	public String logTag = "GridMgr";
	/**
	 * Picks both the storage file and the defaults: only "grid.dat" gets the extra default rows.
	 * The lock checks in GridItemListener2 compare against this name.
	 */
	public String fileName = "grid.dat";
	public ArrayList<GrItem> items = new ArrayList<GrItem>();

	
	/**
	 * Set by a long press and read by the menu listeners to know which item, row and slot to
	 * change.
	 */
	public GrItem editingItem = null;
	public int selectedRow;
	public int selectedSlot;
	
	/**
	 * Maps each label key (the text of an lbl_ resource) to its display text. The long-click menu
	 * offers these keys, and resolves each one to an action id through the R.string field of the
	 * same name. The labels are filled before the adapter is attached to the view.
	 */
	public final void initLabels() {
		adapter.labels.put(gps.getString(R.string.lbl_Lat), gps.getString(R.string.Latitude));
		adapter.labels.put(gps.getString(R.string.lbl_Lon), gps.getString(R.string.Longitude));
		adapter.labels.put(gps.getString(R.string.lbl_Alt), gps.getString(R.string.Altitude));
		adapter.labels.put(gps.getString(R.string.lbl_TimeUTC), gps.getString(R.string.TimeUTC));
		adapter.labels.put(gps.getString(R.string.lbl_TimeLocal), gps.getString(R.string.LocalTime));
		adapter.labels.put(gps.getString(R.string.lbl_FixValid), gps.getString(R.string.GPSProvider));
		adapter.labels.put(gps.getString(R.string.lbl_FixAge), gps.getString(R.string.FixAge));
		adapter.labels.put(gps.getString(R.string.lbl_LocCity), gps.getString(R.string.ClosestCity));
		adapter.labels.put(gps.getString(R.string.lbl_LocPOI), gps.getString(R.string.ClosestPOI));
		adapter.labels.put(gps.getString(R.string.lbl_Compass), gps.getString(R.string.Compass));
		adapter.labels.put(gps.getString(R.string.lbl_Accuracy), gps.getString(R.string.AccuracyWithin));
		adapter.labels.put(gps.getString(R.string.lbl_Speed), gps.getString(R.string.Speed));
		adapter.labels.put(gps.getString(R.string.lbl_AvgSpeed), gps.getString(R.string.AvgSpeed));
		adapter.labels.put(gps.getString(R.string.lbl_MaxSpeed), gps.getString(R.string.MaxSpeed));
		adapter.labels.put(gps.getString(R.string.lbl_FileSize), gps.getString(R.string.Size));
		adapter.labels.put(gps.getString(R.string.lbl_Cagtegory), gps.getString(R.string.Category));
		adapter.labels.put(gps.getString(R.string.lbl_Duration), gps.getString(R.string.Duration));
		adapter.labels.put(gps.getString(R.string.lbl_Started), gps.getString(R.string.Started));
		adapter.labels.put(gps.getString(R.string.lbl_Length), gps.getString(R.string.Length));
		adapter.labels.put(gps.getString(R.string.lbl_Stops), gps.getString(R.string.Stops));
		adapter.labels.put(gps.getString(R.string.lbl_POIs), gps.getString(R.string.POI));
		adapter.labels.put(gps.getString(R.string.lbl_LogFile), gps.getString(R.string.File));
		adapter.labels.put(gps.getString(R.string.lbl_Time), gps.getString(R.string.NTPTime));
		adapter.labels.put(gps.getString(R.string.lbl_GPS_Sats), gps.getString(R.string.GPSSatellites));
		adapter.labels.put(gps.getString(R.string.lbl_Quality), gps.getString(R.string.Quality));
		adapter.labels.put(gps.getString(R.string.lbl_PDOP), gps.getString(R.string.PDOP));
		adapter.labels.put(gps.getString(R.string.lbl_HDOP), gps.getString(R.string.HDOP));
		adapter.labels.put(gps.getString(R.string.lbl_VDOP), gps.getString(R.string.VDOP));
		adapter.labels.put(gps.getString(R.string.lbl_DGPS_age), gps.getString(R.string.DGPS_age));
		adapter.labels.put(gps.getString(R.string.lbl_DGPS_statid), gps.getString(R.string.DGPS_statid));
		adapter.labels.put(gps.getString(R.string.lbl_Battery), gps.getString(R.string.Battery));
		adapter.labels.put(gps.getString(R.string.lbl_Battery_per), gps.getString(R.string.Battery)+ " %");
		adapter.labels.put(gps.getString(R.string.lbl_Battery_temp), gps.getString(R.string.Battery)+ " °C");
		adapter.labels.put(gps.getString(R.string.lbl_YRL_LogStatusNTime), "RL Status");
		adapter.labels.put(gps.getString(R.string.lbl_YRL_SMSStatus), "SMS status");
		adapter.labels.put(gps.getString(R.string.lbl_YRL_EMailStatus), "Email status");
		adapter.labels.put(gps.getString(R.string.lbl_YRL_Start), "Start");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing10), "Bearing POI (Compass)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing11), "Bearing POI (GPS)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing12), "Bearing POI (Map)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing13), "North (Compass)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing14), "North Pole (Map)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing15), "Heading (Compass)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing16), "Heading (GPS)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing17), "Bearing Cur (Compass)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing18), "Bearing Cur (GPS)");
		adapter.labels.put(gps.getString(R.string.lbl_Bearing19), "Bearing Cur (Map)");
		adapter.labels.put(gps.getString(R.string.lbl_DistanceCur), "Distance Cur");
		adapter.labels.put(gps.getString(R.string.lbl_DistancePOI), "Distance POI");
		adapter.labels.put(gps.getString(R.string.lbl_DistancePOItoPointer), "Distance Cur to POI");
		adapter.labels.put(gps.getString(R.string.lbl_DistancePointertoPointer), "Distance Cur to Cur");
		adapter.labels.put(gps.getString(R.string.lbl_DistancePOItoPOI), "Distance POI to POI");
		
		// Labels are filled before this point, so the adapter has them when it is attached.
		gridView.setAdapter(adapter);
		adapter.listener = new GridItemListener2(this);
	}
	
	/**
	 * Recomputes the image and rose of all three slots of every item, whatever its column count.
	 */
	public final void refreshImages() {
		for (GrItem item : items) {
			item.setImage(gps);
			item.setImage2(gps);
			item.setImage3(gps);
			item.setRose(gps);
			item.setRose2(gps);
			item.setRose3(gps);
		}
	}
	
	/**
	 * Matches names case-insensitively, and counts a slot only when the item has that many
	 * columns. For example, an item with cols 2 and a matching action3 does not count. The loop
	 * does not stop at the first match, but the result is the same.
	 */
	public final boolean containsAction(String action) {
		boolean res = false;
		for (GrItem item : items) {
			if (item.cols > 0 && item.action != null && item.action.equalsIgnoreCase(action)) {
				res = true;
			}
			if (item.cols >= 2 && item.action2 != null && item.action2.equalsIgnoreCase(action)) {
            	res = true;
            }
			if (item.cols >= 3 && item.action3 != null && item.action3.equalsIgnoreCase(action)) {
            	res = true;
            }
		}
		return res;
	}
	
	/**
	 * Writes the whole list as one serialized object and replaces the previous file. A failure is
	 * only printed, and the list in memory is left as it was.
	 */
	public final void saveItems() {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(gps.getFilesDir().getPath() + "/" + fileName);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(items);
			out.close();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		} finally {
			if (fileOut != null) {
				try { fileOut.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
	
	public final void saveAndRefresh() {
		saveItems();
		refreshImages();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Uses the three-string constructor, the one-column form also used when rows are inserted from
	 * the menu.
	 */
	public final void addRow(String action) {
		items.add(new GrItem(action, "", ""));
	}
	
	public final void addTwoColumnRow(String t1, String t2) {
		items.add(new GrItem(t1, t2, "", "", "", ""));
	}
	
	public final void addThreeColumnRow(String t1, String t2, String t3) {
		items.add(new GrItem(t1, t2, t3, "", "", "", "", "", ""));
	}
	
	/**
	 * Replaces the items reference with the list read from the file. A missing or unreadable file,
	 * or one holding an empty list, leads to restoreDefaults. The defaults are kept in memory
	 * only; they are not written back here.
	 */
	public final void loadItems() {
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(gps.getFilesDir().getPath() + "/" + fileName);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			items = (ArrayList<GrItem>) in.readObject();
			in.close();
			if (items.size() == 0) {
				restoreDefaults("0 entries after LoadGrid");
			}
         } catch (Exception i) {
			DebugLog.logErrorWithTrace(logTag, "Exception while loading " + fileName, i);
			restoreDefaults("Exception while LoadGrid");
        } finally {
			if (fileIn != null) {
				try { fileIn.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Clears the existing list in place and adds four three-column rows. For "grid.dat", seven
	 * more rows of two or three columns follow.
	 */
	public final void restoreDefaults(String reason) {
		DebugLog.logInfo(logTag, "RestoreGridDefaults triggered by: " + reason);
		items.clear();
		items.add(new GrItem("lbl_Time", "lbl_TimeLocal", "lbl_TimeUTC", "", "", "", "", "", ""));
		items.add(new GrItem("lbl_Lat", "lbl_Lon", "lbl_Alt", "", "", "", "", "", ""));
		items.add(new GrItem("lbl_Bearing10", "lbl_Bearing11", "lbl_DistancePOI", "", "", "", "", "", ""));
		items.add(new GrItem("lbl_Bearing17", "lbl_Bearing18", "lbl_DistanceCur", "", "", "", "", "", ""));
		if (fileName.equalsIgnoreCase("grid.dat")) {
			items.add(new GrItem("lbl_FixAge", "lbl_FixValid", "", "", "", ""));
			items.add(new GrItem("lbl_Compass", "lbl_Accuracy", "", "", "", ""));
			items.add(new GrItem("lbl_LocCity", "lbl_LocPOI", "", "", "", ""));
			items.add(new GrItem("lbl_Speed", "lbl_AvgSpeed", "lbl_MaxSpeed", "", "", "", "", "", ""));
			items.add(new GrItem("lbl_Started", "lbl_Duration", "lbl_Length", "", "", "", "", "", ""));
			items.add(new GrItem("lbl_LogFile", "lbl_FileSize", "lbl_Cagtegory", "", "", "", "", "", ""));
			items.add(new GrItem("lbl_Stops", "lbl_POIs", "", "", "", ""));
		}
	}
	
	/** Remote config: the rows of the grid, separated by ';', each one to three actions separated by ','. */
	public final void setGrid(String params) {
		// For example, "lbl_Lat, lbl_Lon;lbl_Speed" gives a two-column row and then a one-column
		// row, with names trimmed. Fields after the third are ignored. Trailing ";" produce no
		// rows, and an empty params string gives one row with an empty action.
		items.clear();
		for (String row : params.split(";")) {
			String[] a = row.split(",");
			if (a.length == 1) addRow(a[0].trim());
			else if (a.length == 2) addTwoColumnRow(a[0].trim(), a[1].trim());
			else addThreeColumnRow(a[0].trim(), a[1].trim(), a[2].trim());
		}
		saveAndRefresh();
	}

	/** Remote config: the title shown in every slot that shows the action label. */
	public final void setGridLabel(String label, String params) {
		// A slot whose action is null never matches, because equalsIgnoreCase returns false for
		// null.
		for (GrItem item : items) {
			if (label.equalsIgnoreCase(item.action)) item.title = params;
			if (label.equalsIgnoreCase(item.action2)) item.title2 = params;
			if (label.equalsIgnoreCase(item.action3)) item.title3 = params;
		}
		saveAndRefresh();
	}

	/** Remote config: the text ("text") or text size ("size") of every slot that shows the action field. */
	public final void setGridValue(String field, String type, String params) {
		// Any type other than "size" sets the text. If params is not a number, parseFloat throws
		// partway through the loop: slots changed before that stay changed in memory, and nothing
		// is saved.
		boolean size = type.equalsIgnoreCase("size");
		for (GrItem item : items) {
			if (field.equalsIgnoreCase(item.action)) { if (size) item.textSize = Float.parseFloat(params); else item.text = params; }
			if (field.equalsIgnoreCase(item.action2)) { if (size) item.textSize2 = Float.parseFloat(params); else item.text2 = params; }
			if (field.equalsIgnoreCase(item.action3)) { if (size) item.textSize3 = Float.parseFloat(params); else item.text3 = params; }
		}
		saveAndRefresh();
	}

	/** Reads the grid file again, after a remote configuration may have replaced it. */
	public final void updateSettings() {
		// The list is replaced by loadItems, so images must be rebuilt before the adapter redraws.
		loadItems();
		refreshImages();
		adapter.notifyDataSetChanged();
	}
}
