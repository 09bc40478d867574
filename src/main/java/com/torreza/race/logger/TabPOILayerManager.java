/*
 * Activity with two tabs that lists points of interest held by a bound GPSService and lets the
 * user switch POI layers on and off. In the default mode the service is bound in onCreate and
 * released in onDestroy. When Prefs.prefs_alt_service_bind is set, it is bound in onResume and
 * released in onPause, which also clears gpsService. refreshLists rebuilds the rows for each
 * selected layer, sorts them by distance or name according to sortMode, and writes the sorted
 * lists back onto the service. Clicks from the action bar and from the popup menu both go to
 * handleOptionItem; the menu key toggles the popup directly in onKeyDown.
 */
package com.torreza.race.logger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;

import com.torreza.DebugLog;
import com.torreza.FileProvider;
import com.torreza.easytracking.TrackedTabActivity;
import com.torreza.race.logger.position.AdvLocation;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives orientation readings as a SensorListener, tab switches, and clicks from its own
 * PopupMenu as the MenuListener.
 */
public class TabPOILayerManager extends TrackedTabActivity implements SensorListener, TabHost.OnTabChangeListener, MenuListener {

	/**
	 * Any returning activity may have changed POIs, so the rows are rebuilt whatever the request
	 * or result code. This is skipped while gpsService is null, because refreshLists dereferences
	 * it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gpsService != null) {
			refreshLists();
			poiListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * When false, onKeyDown hands every key straight to the superclass, so Menu and Back no longer
	 * open or close the popup.
	 */
	boolean keyHandling = true;
	
	// Menu...
	private PopupMenu popupMenu;
	
	/**
	 * Long presses on popup entries do nothing; only plain clicks reach handleOptionItem.
	 */
	@Override
	public final void onItemLongClick(final MenuItem2 item) {
		
	}
	
	@Override
	public final void onItemClick(final MenuItem2 item) {
		// The extra set on each MenuItem2 in onCreate is the string resource id of its caption,
		// which is what the cases in handleOptionItem match.
		handleOptionItem(item.getExtra());
	}

	/**
	 * Dispatches an action by id: either the string resource ids used as menu item ids and popup
	 * extras, or android.R.id.home. An id that matches no case, such as the -1 passed for a null
	 * MenuItem, does nothing but is still reported as handled.
	 */
	private boolean handleOptionItem(final int id) {
		switch (id) {
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing GPS activity in the task, closing the
		// activities above it, instead of stacking a new copy on top.
		case android.R.id.home:
			final Intent intent = new Intent(this, GPS.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
			break;
		case R.string.Sort:
			// Sort...
			sortMode = (sortMode == 0) ? 1 : 0;
			// sortMode flips between 0 (distance) and 1 (name), and the rows are rebuilt so that
			// sortPois applies the new order at once.
			refreshLists();
			poiListAdapter.notifyDataSetChanged();
			break;
		case R.string.SelectNone:
			// Select None
			final Boolean tmpVal1 = false;
			// Each user POI group is unchecked in two places: in stored preferences under "POIs_"
			// plus the group name, and in the service's live "UserPOI" layer selection. This makes
			// the change persist and also take effect immediately.
			SharedPreferences.Editor edt = PrefsProvider.getActiveSharedPreferences(getBaseContext())
					.edit();
			for (Map.Entry<String, PoiGroup> input: this.gpsService.billingListener.entrySet()) {
				edt.putBoolean("POIs_" + input.getKey(), tmpVal1.booleanValue());
				gpsService.setLayerSelection("UserPOI", input.getKey(), tmpVal1.booleanValue());
			}
			// The editor is committed once, after all groups. Both tab adapters are then notified,
			// so the POI rows and the layer checkboxes redraw.
			edt.commit();
			Prefs.savePreferences();
			refreshLists();
			poiListAdapter.notifyDataSetChanged();
			layerListAdapter.notifyDataSetChanged();
			break;
		// Same steps as Select None, but every group in billingListener is stored and selected as
		// true.
		case R.string.SelectAll:
			// Select All
			final Boolean tmpVal2 = true;
			edt = PrefsProvider.getActiveSharedPreferences(getBaseContext()).edit();
			for (Map.Entry<String, PoiGroup> input: this.gpsService.billingListener.entrySet()) {
				edt.putBoolean("POIs_" + input.getKey(), tmpVal2.booleanValue());
				gpsService.setLayerSelection("UserPOI", input.getKey(), tmpVal2.booleanValue());
			}
			edt.commit();
			Prefs.savePreferences();
			refreshLists();
			poiListAdapter.notifyDataSetChanged();
			layerListAdapter.notifyDataSetChanged();
			break;
		case R.string.Mark:
			AppConfig.showNewPoiDialogSimple(this, gpsService, false);
			break;
		case R.string.Send:
			// Send...
			final File file = new File(gpsService.poiKmlPath);
			final ArrayList<Uri> uris = new ArrayList<Uri>();
			Uri uri;
			// With AppConfig.useContentUris, the KML file is shared through the FileProvider
			// authority built from the creator name plus ".Files". Otherwise a plain file Uri is
			// used.
			if (AppConfig.useContentUris) {
				uri = FileProvider.buildUri(AppConfig.creatorName + ".Files", file);
			} else {
				uri = Uri.fromFile(file);
			}			
			// register the Uris for the file
			uris.add(uri);
	        String sendEmailTo = Prefs.prefs_autosend_to;
		    String mailSubject = "Race Logger: POI";
		    String mailBody = getString(R.string.attached_please_find_the_latest_poi_file_from_ultra_gps_logger_); 
			// ACTION_SEND_MULTIPLE carries the Uri list in EXTRA_STREAM. The recipients come from
			// Prefs.prefs_autosend_to split on commas, so two entries separated by a comma become
			// two recipients.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE); 
	        emailIntent.setType("plain/text"); 
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendEmailTo.split(",")); 
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject); 
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
	        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			break;
		case R.string.More:
			// More toggles the popup, anchored on the POI list view.
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			} else {
				popupMenu.show(this.findViewById(R.id.list1));
			}
			break;
		}
		return true;
	}
	
	// Uses the last intent as the chooser target and the remaining ones as initial choices
	static Intent buildChooserIntent(List intents, String title) {
		// The list passed in is modified: its last element is removed and wrapped by the chooser,
		// and whatever remains becomes EXTRA_INITIAL_INTENTS. For [A, B, C], the chooser wraps C
		// and offers A and B first. A single-element list gives an empty initial array; an empty
		// list throws IndexOutOfBoundsException.
		final Intent chooser = Intent.createChooser((Intent) intents.remove(intents.size() - 1), title);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intents.toArray(new Parcelable[0]));
		return chooser;
	}
	
	/**
	 * Menu toggles the popup and consumes the key. Back is consumed only when it closes an open
	 * popup; otherwise normal back handling runs. Exceptions from the popup are swallowed, so the
	 * key then falls through to super.onKeyDown.
	 */
	@Override
    public boolean onKeyDown(final int key, final KeyEvent event) {
		if (keyHandling) {
			if (key == KeyEvent.KEYCODE_MENU) {
				try {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					} else {
						popupMenu.show(this.findViewById(R.id.list1));
					}
					return true;
				} catch (Exception e) {
				}
			} else if (key == KeyEvent.KEYCODE_BACK) {
				try {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return super.onKeyDown(key, event);
    }
	
	/**
	 * Only when an action bar is supported are Mark and More added as action items, with their
	 * string ids as item ids. Returning false shows no options menu, which leaves the menu key to
	 * onKeyDown and the popup.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (AppConfig.isActionBarSupported()) {
			menu.add(10, R.string.Mark, 0, R.string.Mark).setIcon(android.R.drawable.ic_menu_myplaces).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(20, R.string.More, 0, R.string.More).setIcon(android.R.drawable.ic_menu_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		} else {
			return false;
		}
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return true;
    }    
    
	/**
	 * A null item is mapped to -1, which matches no case in handleOptionItem.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item == null) {
			return this.handleOptionItem(-1);
		} else {
			return this.handleOptionItem(item.getItemId());	
		}
	}

	private Intent gpsServiceIntent;
	TabHost tabHost;
	/**
	 * Row lists that back the SimpleAdapters. Each row maps the adapter's from-keys (icon, name,
	 * created label, distance, lat, lon, or CheckBox_POI) to display strings.
	 */
	ArrayList<HashMap<String, String>> mainPoiItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> userPoiItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> trackPoiItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> cityPoiItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> placesPoiItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> poweredItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> userPoiSelectItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> placesPoiSelectItems = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> layerSelectItems = new ArrayList<HashMap<String, String>>();
	ListView layerListView;
	ListView poiListView;
	
	/**
	 * The composite adapters for the two tab lists. They are notified after the row lists change
	 * so that each tab redraws.
	 */
	SectionedAdapter poiListAdapter = new SectionViewAdapter(this);
	SectionedAdapter layerListAdapter = new HeaderViewAdapter(this);

	SimpleAdapter mainPoiAdapter;

	SimpleAdapter userPoiListAdapter;

	SimpleAdapter trackPoiAdapter;
	
	SimpleAdapter cityPoiAdapter;
	
	SimpleAdapter placesPoiListAdapter;

	SimpleAdapter userPoiAdapter;

	SimpleAdapter placesPoiAdapter;

	SimpleAdapter layerSelectAdapter;
	
	SimpleAdapter poweredAdapter;

	/**
	 * Null until the service connects. In alternate bind mode unbindGpsService sets it back to
	 * null, which is why the lifecycle methods check it.
	 */
	GPSService gpsService;
	/**
	 * Set when bindService is requested and cleared on unbind, so unbindService is called only
	 * after a matching bind.
	 */
	boolean serviceBound = false;
	
    private ServiceConnection serviceConnection = new PoiServiceConnection(this);

	Handler handler = new Handler();
	
	boolean pendingStart = false;
	boolean paused = false;
	
	/**
	 * In alternate bind mode, onPause removes any pending post of this runnable before unbinding.
	 */
	Runnable unbindRunnable = new PoiRefreshTask(this);
	
	/**
	 * bindService connects asynchronously. The flag records that a bind was requested, not that
	 * the connection has arrived.
	 */
	private void bindGpsService() {
		bindService(gpsServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// SetFlags...
		this.serviceBound = true;
	}
	
	/**
	 * The client registered under logTag is removed from GPSService before the binding is
	 * released. In alternate mode the reference is also dropped, so no code keeps using an unbound
	 * service.
	 */
	private void unbindGpsService() {
		if (this.serviceBound) {
			if (Prefs.prefs_alt_service_bind) {
				// Reset the reference to the Service...
				this.gpsService = null;
			}
			GPSService.removeClient(this.logTag);
			// Disconnect Service
			unbindService(serviceConnection);
			this.serviceBound = false;
		}
	}
	
	@Override
    public void onStart() {
    	super.onStart();
    	DebugLog.logDebug(this.logTag, "onStart");
    }
    
    /**
     * In default bind mode the binding lasts for the activity's whole life and ends here. In
     * alternate mode onPause has already unbound.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	DebugLog.logDebug(this.logTag, "onDestroy");
    	if (!Prefs.prefs_alt_service_bind) {
    		this.paused = false;
    		unbindGpsService();
    	}
    }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.applyTheme(this);
        Prefs.applyLocale();
        this.setContentView(R.layout.tab_activity_layout);
        tabHost = getTabHost();
        tabHost.setOnTabChangedListener(this);
        poiListView = (ListView) tabHost.findViewById(R.id.list1);
        layerListView = (ListView) tabHost.findViewById(R.id.list2);
        poiListView.setOnItemClickListener(poiItemClickListener);
        layerListView.setOnItemClickListener(layerItemClickListener);
        tabHost.addTab(tabHost.newTabSpec("POI").setIndicator("POI").setContent(new PoiTabContentFactory(this)));            
        tabHost.addTab(tabHost.newTabSpec("Layer").setIndicator("Layer").setContent(new PoiOptionsTabContentFactory(this)));
        this.mainPoiAdapter = new CheckedRowAdapter(this, mainPoiItems, R.layout.poimanager_itm, new String[] { "icon", "icon_arrow", "text_poi_name", "text_created", "text_distance", "text_lat", "text_lon" }, new int[] { R.id.icon, R.id.icon_arrow, R.id.text_poi_name, R.id.text_created, R.id.text_distance, R.id.text_lat, R.id.text_lon });
		this.userPoiListAdapter = new CheckedRowAdapter(this, userPoiItems, R.layout.poimanager_itm, new String[] { "icon", "icon_arrow", "text_poi_name", "text_created", "text_distance", "text_lat", "text_lon" }, new int[] { R.id.icon, R.id.icon_arrow, R.id.text_poi_name, R.id.text_created, R.id.text_distance, R.id.text_lat, R.id.text_lon });
		this.trackPoiAdapter = new CheckedRowAdapter(this, trackPoiItems, R.layout.poimanager_itm, new String[] { "icon", "icon_arrow", "text_poi_name", "text_created", "text_distance", "text_lat", "text_lon" }, new int[] { R.id.icon, R.id.icon_arrow, R.id.text_poi_name, R.id.text_created, R.id.text_distance, R.id.text_lat, R.id.text_lon });
		this.cityPoiAdapter = new CheckedRowAdapter(this, cityPoiItems, R.layout.poimanager_itm, new String[] { "icon", "icon_arrow", "text_poi_name", "text_created", "text_distance", "text_lat", "text_lon" }, new int[] { R.id.icon, R.id.icon_arrow, R.id.text_poi_name, R.id.text_created, R.id.text_distance, R.id.text_lat, R.id.text_lon });
		this.placesPoiListAdapter = new CheckedRowAdapter(this, placesPoiItems, R.layout.poimanager_itm, new String[] { "icon", "icon_arrow", "text_poi_name", "text_created", "text_distance", "text_lat", "text_lon" }, new int[] { R.id.icon, R.id.icon_arrow, R.id.text_poi_name, R.id.text_created, R.id.text_distance, R.id.text_lat, R.id.text_lon });
		this.poweredAdapter = new CheckedRowAdapter(this, poweredItems, R.layout.powered, new String[] { "icon", "icon_arrow", "text_poi_name", "text_created", "text_distance", "text_lat", "text_lon" }, new int[] { R.id.icon, R.id.icon_arrow, R.id.text_poi_name, R.id.text_created, R.id.text_distance, R.id.text_lat, R.id.text_lon });
		this.layerSelectAdapter = new CheckedRowAdapter(this, layerSelectItems, R.layout.upoi_select_itm, new String[] { "CheckBox_POI" }, new int[] { R.id.CheckBox_POI });
		this.userPoiAdapter = new CheckedRowAdapter(this, userPoiSelectItems, R.layout.upoi_select_itm, new String[] { "CheckBox_POI" }, new int[] { R.id.CheckBox_POI });
		this.placesPoiAdapter = new SimpleAdapter(this, placesPoiSelectItems, R.layout.upoi_select_itm, new String[] { "CheckBox_POI" }, new int[] { R.id.CheckBox_POI });
		// Create the Service...
		if (!Prefs.prefs_alt_service_bind) {
			// Start and bind service...
			this.gpsServiceIntent = new Intent(TabPOILayerManager.this, GPSService.class);
			// Start Service before binding
			AppConfig.startServiceSafely(this, this.gpsServiceIntent);
			// Bind...
			this.bindGpsService();
		}
		this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		this.popupMenu = new PopupMenu(this, this, this.getLayoutInflater());
		this.popupMenu.enableDismissOnSelect();
		this.popupMenu.setPortraitColumns(4);
		this.popupMenu.setLandscapeColumns(4);
		final ArrayList<MenuItem2> pa = new ArrayList<MenuItem2>();
		final ArrayList<MenuItem2> la = new ArrayList<MenuItem2>();
		final MenuItem2 m1 = new MenuItem2();
		m1.setCaption(getString(R.string.Mark));
		m1.setIcon(android.R.drawable.ic_menu_myplaces);
		m1.setExtra(R.string.Mark);
		final MenuItem2 m2 = new MenuItem2();
		m2.setCaption(getString(R.string.Send));
		m2.setIcon(android.R.drawable.ic_menu_send);
		m2.setExtra(R.string.Send);
		final MenuItem2 m3 = new MenuItem2();
		m3.setCaption(getString(R.string.SelectAll));
		m3.setIcon(android.R.drawable.checkbox_on_background);
		m3.setExtra(R.string.SelectAll);
		final MenuItem2 m4 = new MenuItem2();
		m4.setCaption(getString(R.string.SelectNone));
		m4.setIcon(android.R.drawable.checkbox_off_background);
		m4.setExtra(R.string.SelectNone);
		final MenuItem2 m5 = new MenuItem2();
		m5.setCaption(getString(R.string.Sort));
		m5.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		m5.setExtra(R.string.Sort);
		pa.add(m1);
		pa.add(m2);
		pa.add(m3);
		pa.add(m4);
		pa.add(m5);
		la.add(m1);
		la.add(m2);
		la.add(m3);
		la.add(m4);
		la.add(m5);
		// A failure while filling the popup is shown in an error dialog instead of ending
		// onCreate.
		if (!this.popupMenu.isShowing()) {
			try {
				this.popupMenu.setItems(pa, la);
			} catch (Exception e) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Error!");
				builder.setMessage(e.getMessage());
				builder.show();
			}
		}
    }
    
	/**
	 * In alternate bind mode the binding is renewed on every resume. Because binding is
	 * asynchronous, gpsService can still be null here, in which case the service calls below are
	 * skipped. The foreground counter increment is balanced by the decrement in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
    	DebugLog.logDebug(this.logTag, "onResume");
    	if (Prefs.prefs_alt_service_bind) {
    		// Start and bind service...
			this.gpsServiceIntent = new Intent(TabPOILayerManager.this, GPSService.class);
			// Start Service before binding
			AppConfig.startServiceSafely(this, this.gpsServiceIntent);
			// Bind...
			this.bindGpsService();    		
    	}
		if (gpsService != null) {
			gpsService.resumeUpdates();
		}
		// Orientation readings go to onSensorChanged; onPause removes this listener.
		sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION);
    	AppConfig.increaseForegroundCounter();
		if (gpsService != null) {
			gpsService.onClientResume();
		}
	}
	
	/**
	 * In alternate bind mode, every pause cancels a queued unbindRunnable and unbinds, which also
	 * sets gpsService to null until the next resume connects again.
	 */
	@Override
	public void onPause() {
		super.onPause();
    	DebugLog.logDebug(this.logTag, "onPause");
		if (gpsService != null) {
			gpsService.pauseUpdates();
		}
		sensorManager.unregisterListener(this);
    	AppConfig.decreaseForegroundCounter();
		if (gpsService != null) {
			gpsService.onClientPause();
		}
    	if (Prefs.prefs_alt_service_bind) {
    		if (handler != null) {
    			// Remove pending request, if any...
    			handler.removeCallbacks(unbindRunnable);
			}    		
			this.paused = false;
			unbindGpsService();
    	}
	}
	
	@Override
	public void onStop() {
		super.onStop();
    	DebugLog.logDebug(this.logTag, "onStop");
	}

	SensorManager sensorManager;
	
	@Override
	public void onTabChanged(final String tabId) {
		if (tabId.equals("POI")) {
		} else if (tabId.equals("Layer")) {
		}
	}

    /**
     * 0 sorts by distance from the current position; any other value sorts by name.
     */
    int sortMode = 0;
    int selectionMode = 0;
	
	/**
	 * Rebuilds the POI tab rows for each selected layer and requires gpsService to be non-null.
	 * Each layer's positions are sorted in place, the sorted list is published on the service's
	 * matching Displayed field, and each row map is stored in pos.extras so that a position can
	 * reach its row.
	 */
	public final void refreshLists() {
		AdvLocation currentLocation = AppConfig.getLastLocation();
		if (currentLocation == null) {
			// Default...
			DebugLog.logWarning(this.logTag, "No valid pos in populateList");
			// Without a last location, a 0,0,0 position is used so that sorting and the
			// nearby-city lookup can still run. Distances are then measured from that point.
			currentLocation = new AdvLocation(new GeoPosition(0D, 0D, 0D).getLocation());
		}
		final GeoPosition currentPos = new GeoPosition(currentLocation);
		// Only the POI tab's row lists are cleared; addPoiEntry notifies each adapter as rows are
		// added again.
		mainPoiItems.clear();
		userPoiItems.clear();
		trackPoiItems.clear();
		cityPoiItems.clear();
		placesPoiItems.clear();
		// Main POIs...
		if (gpsService.isLayerSelected("Main POIs")) {
			// Sorted...
			// Also collect main pois and let user manage them...
			synchronized(gpsService.inventory) {
				// Sorting happens inside the lock on inventory. Because sortPois returns its
				// input, mainPoisDisplayed ends up as the same list object as inventory, now
				// reordered.
				gpsService.mainPoisDisplayed = sortPois(gpsService.inventory, currentPos);
				for (GeoPosition pos: gpsService.inventory) {
					String text_lat = "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, pos.latitude, pos.longitude);
					String text_lon = "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, pos.latitude, pos.longitude);
					// Only user POIs get a computed distance; the other layers show the fixed text
					// "NA*".
					pos.extras = addPoiEntry(this.mainPoiAdapter, mainPoiItems, "2130837696", "2130837659," + pos.latitude + "," + pos.longitude, pos.name, pos.getLabel(gpsService), "NA" + "*", text_lat, text_lon);
				}
			}			
		}
		// User POIs...
		if (gpsService.isLayerSelected("User POIs")) {
			// User groups are merged from billingListener, skipping groups that are not selected
			// and keys containing " :: PR: " or " :: PL: ".
			final List<GeoPosition> userPosList = new ArrayList<GeoPosition>();
			final List<GeoPosition> broadcastPosList = new ArrayList<GeoPosition>();			
			// Add them to the list...
			for (Map.Entry<String, PoiGroup> input: this.gpsService.billingListener.entrySet()) {
				if (gpsService.isLayerSelected(input.getKey()) && !input.getKey().contains(" :: PR: ") && !input.getKey().contains(" :: PL: ")) {
					// The broadcast group is a BroadcastPoiGroup whose points come from positions2,
					// not positions.
					if (input.getKey().equalsIgnoreCase("* Broadcast *")) {
						// Broadcast points go into their own list, so they are sorted among
						// themselves and listed after all ordinary user POIs.
						broadcastPosList.addAll(((BroadcastPoiGroup)input.getValue()).positions2.values());
					} else {
						userPosList.addAll(input.getValue().positions);
					}
				}
			}
			// Sort...
			sortPois(userPosList, currentPos);
			// Sort...
			sortPois(broadcastPosList, currentPos);
			// Add an entry for each user POI...
			for (GeoPosition pos: userPosList) {
				String text_lat = "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, pos.latitude, pos.longitude);
				String text_lon = "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, pos.latitude, pos.longitude);
				String distance = "NA";
				if (null != currentLocation) {
					// The distance from the current location to the POI is computed with the
					// "meter" unit and formatted by formatDistanceAlt; a "*" is then appended to
					// it.
					distance = AppConfig.formatDistanceAlt(AppConfig.haversineDistance(pos.latitude, pos.longitude, currentLocation.getLatitude(), currentLocation.getLongitude(), "meter"));
				}
				pos.extras = addPoiEntry(this.userPoiListAdapter, userPoiItems, "2130837747", "2130837659," + pos.latitude + "," + pos.longitude, pos.name, pos.getLabel(gpsService), distance + "*", text_lat, text_lon);
			}
			// Add an entry for each broadcast POI...
			for (GeoPosition pos: broadcastPosList) {
				String text_lat = "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, pos.latitude, pos.longitude);
				String text_lon = "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, pos.latitude, pos.longitude);
				pos.extras = addPoiEntry(this.userPoiListAdapter, userPoiItems, "2130837724", "2130837659," + pos.latitude + "," + pos.longitude, pos.name, pos.getLabel(gpsService), "NA" + "*", text_lat, text_lon);
			}
			// userPoisDisplayed receives the ordinary user POIs followed by the broadcast ones,
			// the same order as the rows.
			userPosList.addAll(broadcastPosList);
			gpsService.userPoisDisplayed = userPosList;
		}
		final List<GeoPosition> flightPlan;
		// When lineMapActive is set, track POIs come from inventoryListener; otherwise from
		// fallbackTrackPois. The chosen list belongs to the service and is reordered in place.
		if (gpsService.lineMapActive) {
			flightPlan = gpsService.inventoryListener;
		} else {
			flightPlan = gpsService.fallbackTrackPois;
		}
		// Track POIs...
		if (gpsService.isLayerSelected("Track POIs")) {
			// Sorted...
			gpsService.trackPoisDisplayed = sortPois(flightPlan, currentPos);
			// Add an entry for each track POI...
			for (GeoPosition pos: flightPlan) {
				String text_lat = "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, pos.latitude, pos.longitude);
				String text_lon = "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, pos.latitude, pos.longitude);
				pos.extras = addPoiEntry(this.trackPoiAdapter, trackPoiItems, "2130837746", "2130837659," + pos.latitude + "," + pos.longitude, pos.name, pos.getLabel(gpsService), "NA" + "*", text_lat, text_lon);
			}
		}
		// City POIs
		if (gpsService.isLayerSelected("City POIs")) {
			// Nearby cities...
			final List<LocationInfo> input = gpsService.getNearbyCities(currentLocation.getLatitude(), currentLocation.getLongitude());
			final ArrayList<GeoPosition> cityPosList = new ArrayList<GeoPosition>();
			PositionMarker marker = null;
			// Each nearby city becomes a PositionMarker at altitude 0, named by its title, with
			// its LocationInfo kept in geocode.
			for (LocationInfo locationInfo: input) {
				// Wrap each location as a position marker
				marker = new PositionMarker(locationInfo.latitude, locationInfo.longitude, 0D);
				marker.name = locationInfo.title;
				marker.geocode = locationInfo;
				cityPosList.add(marker);
			}
			gpsService.cityPoisDisplayed = sortPois(cityPosList, currentPos);
			// Add an entry for each city POI...
			for (GeoPosition pos: cityPosList) {
				String text_lat = "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, pos.latitude, pos.longitude);
				String text_lon = "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, pos.latitude, pos.longitude);
				pos.extras = addPoiEntry(this.cityPoiAdapter, cityPoiItems, "2130837746", "2130837659," + pos.latitude + "," + pos.longitude, pos.name, pos.getLabel(gpsService), "NA" + "*", text_lat, text_lon);
			}
			// initialized receives the same sorted list object as cityPoisDisplayed.
			gpsService.initialized = cityPosList;
		}
		
		// Places POIs
		if (gpsService.isPlacesLayerSelected("Places POIs")) {
			// Sorted...
			final List<GeoPosition> placesPosList = new ArrayList<GeoPosition>();
			// Places groups come from licenseChecking. Unlike user groups, any group whose key
			// passes isPlacesLayerSelected is included, with no name filtering.
			for (Map.Entry<String, PoiGroup> input: this.gpsService.licenseChecking.entrySet()) {
				if (gpsService.isPlacesLayerSelected(input.getKey())) {
					placesPosList.addAll(input.getValue().positions);
				}
			}
			gpsService.placesPoisDisplayed = sortPois(placesPosList, currentPos);
			// Add an entry for each places POI...
			for (GeoPosition pos: placesPosList) {
				String text_lat = "Lat: " + AppConfig.formatLatLon(CoordinateType.ONE, pos.latitude, pos.longitude);
				String text_lon = "Lon: " + AppConfig.formatLatLon(CoordinateType.TWO, pos.latitude, pos.longitude);
				pos.extras = addPoiEntry(this.placesPoiListAdapter, placesPoiItems, "2130837747", "2130837659," + pos.latitude + "," + pos.longitude, pos.name, pos.getLabel(gpsService), "NA" + "*", text_lat, text_lon);
			}
		}
	}

	/**
	 * Sorts input in place, using DistanceComparator from pos when sortMode is 0 and
	 * NameComparator otherwise, then returns that same list. Callers holding a reference to the
	 * list therefore see the new order.
	 */
	private List<GeoPosition> sortPois(List<GeoPosition> input, final GeoPosition pos) {
		final GeoPosition[] poiSortList = input.toArray(new GeoPosition[input.size()]);
		if (sortMode == 0) {
			Collections.sort(input, new DistanceComparator(this, pos));
		} else {
			Collections.sort(input, new NameComparator(this));
		}
		input.toArray(new GeoPosition[input.size()]);
		return input;
	}
	
	/**
	 * Fills the layer tab's checkbox rows from the service's "UserPOI" and "PlacesPOI" selection
	 * maps, leaving out the built-in layer names so that only named groups appear. Preferences are
	 * reloaded first, and the UserPOIs folder under the storage directory is created if it is
	 * missing. No rows are added while gpsService or its map is null.
	 */
	public final void loadUserPoiSelection() {
		userPoiSelectItems.clear();
		Prefs.loadPreferences();
		File directory = Prefs.getStorageDir();
        directory = new File(directory.getPath(), "UserPOIs");
        if (!directory.exists()) {
        	directory.mkdirs();
        }
        final File[] files = directory.listFiles();
        if (gpsService != null && gpsService.debugToggleItem != null) {
	        if (gpsService.debugToggleItem.containsKey("UserPOI")) {
			    for (Map.Entry<String, Boolean> e: gpsService.debugToggleItem.get("UserPOI").entrySet()) {
			    	if (e.getKey().equals("Track") ||
			    			e.getKey().equals("Main POIs") ||
			    			e.getKey().equals("User POIs") ||
			    			e.getKey().equals("Track POIs") ||
			    			e.getKey().equals("City POIs") ||
		    				e.getKey().equals("Places POIs")) {
			    		continue ;
			    	}
			    	addCheckBoxEntry(this.userPoiAdapter, userPoiSelectItems, e.getKey());
			    }
	        }
	    	placesPoiSelectItems.clear();
	        if (gpsService.debugToggleItem.containsKey("PlacesPOI")) {
			    for (Map.Entry<String, Boolean> e: gpsService.debugToggleItem.get("PlacesPOI").entrySet()) {
			    	if (e.getKey().equals("Track") ||
			    			e.getKey().equals("Main POIs") ||
			    			e.getKey().equals("User POIs") ||
			    			e.getKey().equals("Track POIs") ||
			    			e.getKey().equals("City POIs") ||
		    				e.getKey().equals("Places POIs")) {
			    		continue ;
			    	}
			    	addCheckBoxEntry(this.placesPoiAdapter, placesPoiSelectItems, e.getKey());
			    }
	        }
        }
	}
    
	/**
	 * An empty icon string leaves that key out of the row. The adapter is notified after every
	 * row, and the row map is returned so callers can store it in pos.extras.
	 */
	private static HashMap<String, String> addPoiEntry(final SimpleAdapter adapter, final ArrayList<HashMap<String, String>> data, final String icon1, final String icon2, final String poiName, final String text_created, final String text_distance, final String text_lat, final String text_lon) {
		final HashMap<String, String> item = new HashMap<String, String>();
		if (!icon1.equals("")) {
			item.put("icon", icon1);
		}
		if (!icon2.equals("")) {
			item.put("icon_arrow", icon2);
		}
		item.put("text_poi_name", poiName);
		item.put("text_created", text_created);
		item.put("text_distance", text_distance);
		item.put("text_lat", text_lat);
		item.put("text_lon", text_lon);
		// Needed to redraw the List/ Table View!
		data.add(item);
		adapter.notifyDataSetChanged();		
		return item;
	}    
    
	/**
	 * Appends a one-key row whose CheckBox_POI text is the group name, then notifies the adapter.
	 */
	static HashMap<String, String> addCheckBoxEntry(SimpleAdapter adapter, final ArrayList<HashMap<String, String>> data, final String text) {
		final HashMap<String, String> item = new HashMap<String, String>();
		item.put("CheckBox_POI", text);
		data.add(item);
		adapter.notifyDataSetChanged();
		return item;
	}

	private AdapterView.OnItemClickListener poiItemClickListener = new PoiItemClickListener2(this);
	
	private AdapterView.OnItemClickListener layerItemClickListener = new PoiItemClickListener(this);
	
	/**
	 * Used as the debug log tag and as the client key removed from GPSService on unbind.
	 */
	String logTag = "UGL_POIManager";
	
	/**
	 * values[0] is taken as the azimuth. When it is NaN and the array has more than three entries,
	 * values[3] is used instead. A NaN with three or fewer entries leaves AppConfig.azimuth
	 * unchanged.
	 */
	@Override
	public void onSensorChanged(final int sensor, final float[] values) {
    	if (!Float.isNaN(values[0])) {
    		// Azimuth...
    		AppConfig.azimuth = values[0];
    	} else if (values.length > 3) {
    		AppConfig.azimuth = values[3];
    	}
	}

	@Override
	public void onAccuracyChanged(final int sensor, final int accuracy) {
	}
	
	/**
	 * On rotation an open popup is dismissed and shown again, so it is laid out anew for the new
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (this.popupMenu != null && this.popupMenu.isShowing()) {
				this.popupMenu.dismiss();
				this.popupMenu.show(this.findViewById(R.id.list1));
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (this.popupMenu != null && this.popupMenu.isShowing()) {
				this.popupMenu.dismiss();
				this.popupMenu.show(this.findViewById(R.id.list1));
			}
		}
	}
	
}
