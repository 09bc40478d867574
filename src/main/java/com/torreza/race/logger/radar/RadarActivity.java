/*
 * Shows a radar screen aimed at a target whose latitude, longitude and name arrive as intent
 * extras. The RadarView receives orientation sensor events and GPS and network location updates
 * that onResume registers and onPause removes. A GPSService is started and bound either once in
 * onCreate or on every onResume, depending on Prefs.prefs_alt_service_bind, and serviceBound
 * tracks whether an unbind is owed. Imperial and Metric entries in a popup menu, and in the action
 * bar where supported, all reach handleMenuItem by id 2 or 3; the handler stores the choice under
 * "metric" and passes it to the view.
 */
package com.torreza.race.logger.radar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.easytracking.TrackedActivity;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.GPS;
import com.torreza.race.logger.GPSService;
import com.torreza.race.logger.MenuItem2;
import com.torreza.race.logger.MenuListener;
import com.torreza.race.logger.PopupMenu;
import com.torreza.race.logger.Prefs;
import com.torreza.race.logger.PrefsProvider;
import com.torreza.race.logger.R;
import com.torreza.race.logger.Rose;
import com.torreza.race.logger.satview.GeoConstants;

import java.util.ArrayList;

public class RadarActivity extends TrackedActivity implements MenuListener {
	private LocationManager locationManager;
	private SensorManager sensorManager;
	private TextView bearingText;
	private TextView accText;
	private TextView lonText;
	private TextView latText;
	private TextView altText;
	private Rose northRose;
	private Rose destRose;
	RadarView radarView;
	private SharedPreferences prefs;
	private Intent serviceIntent;
	GPSService gpsService;
	String logTag = "Radar";
	/**
	 * True from bindGpsService until an unbind, so onPause and onDestroy unbind at most once per
	 * bind.
	 */
	boolean serviceBound;
	private PopupMenu optionsMenu;

	/**
	 * The same instance must be passed to bindService and unbindService, so it is created once per
	 * activity.
	 */
	private ServiceConnection serviceConnection = new RadarServiceConnection(this);
	/**
	 * Only read by onKeyDown; when false, Menu and Back get default handling.
	 */
	boolean keysEnabled = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Prefs.applyLocale();
		if(!AppConfig.applyTheme(this))
		{
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.radar);
		radarView = (RadarView) findViewById(R.id.radar);
		bearingText = (TextView) findViewById(R.id.text_bearing);
		accText = (TextView) findViewById(R.id.text_acc);
		latText = (TextView) findViewById(R.id.text_lat);
		lonText = (TextView) findViewById(R.id.text_lon);
		altText = (TextView) findViewById(R.id.text_alt);
		northRose = (Rose) findViewById(R.id.icon_rose_north);
		northRose.mode = 3;
		destRose = (Rose) findViewById(R.id.icon_rose_dest);
		destRose.mode = 1;
		ImageView accRose = (ImageView) findViewById(R.id.icon_rose_acc);
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		prefs = PrefsProvider.getActiveSharedPreferences(this);

		// Do we use US or Metric?
		boolean metric = prefs.getBoolean("metric", false);

		// The default false means imperial units until Metric is chosen.
		radarView.setUseMetric(metric);

		Intent intent = getIntent();

		// Missing extras default to 0.0, putting the target at 0,0; the float extra holds about
		// seven significant digits before scaling by GeoConstants.microScale.
		final float lat2 = intent.getFloatExtra("latitude", 0.0F);
		int latFrom = (int) (lat2 * GeoConstants.microScale);

		final float lon2 = intent.getFloatExtra("longitude", 0.0F);
		int lonFrom = (int) (lon2 * GeoConstants.microScale);

		radarView.setTarget(latFrom, lonFrom);

		radarView.setDistanceView((TextView) findViewById(R.id.distance));
		radarView.setNorthRose(northRose, bearingText, accText, latText, lonText, altText, accRose);

		TextView poiname = (TextView) findViewById(R.id.poiname);
		poiname.setText(intent.getStringExtra("name"));
		// Binding happens either once here or on every onResume, chosen by
		// Prefs.prefs_alt_service_bind. onPause unbinds in the onResume mode and onDestroy
		// otherwise, so each bind has one matching unbind.
		if(!Prefs.prefs_alt_service_bind)
		{
			serviceIntent = new Intent(this, GPSService.class);
			AppConfig.startServiceSafely(this, serviceIntent);
			bindGpsService();
		}
		AppConfig.setOrientation(this, Configuration.ORIENTATION_PORTRAIT);
		optionsMenu = new PopupMenu(this, this, getLayoutInflater());
		optionsMenu.enableDismissOnSelect();
		optionsMenu.setPortraitColumns(2);
		optionsMenu.setLandscapeColumns(2);
		// Both lists get the same two items, whose extras 2 and 3 match the ids handled in
		// handleMenuItem.
		ArrayList<MenuItem2>  items = new ArrayList<MenuItem2> ();
		ArrayList<MenuItem2>  extendedItems = new ArrayList<MenuItem2> ();
		MenuItem2 item;
		item = new MenuItem2();
		item.setCaption("Imperial");
		item.setIcon(android.R.drawable.ic_menu_preferences);
		item.setExtra(2);
		items.add(item);
		extendedItems.add(item);
		item = new MenuItem2();
		item.setCaption("Metric");
		item.setIcon(android.R.drawable.ic_menu_preferences);
		item.setExtra(3);
		items.add(item);
		extendedItems.add(item);

		if(!optionsMenu.isShowing())
		{
			try
			{
				// A failure here is reported in an alert with the exception message, and the
				// activity continues without menu items.
				optionsMenu.setItems(items, extendedItems);
			}
			catch(Exception e)
			{
			    AlertDialog.Builder menuAlert = new AlertDialog.Builder(this);
			    menuAlert.setTitle("Error!");
			    menuAlert.setMessage(e.getMessage());
			    menuAlert.show();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(Prefs.prefs_alt_service_bind)
		{
			serviceIntent = new Intent(this, GPSService.class);
			AppConfig.startServiceSafely(this, serviceIntent);
			bindGpsService();
		}
		// Listen to the orientation sensor at game rate
		sensorManager.registerListener(radarView, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);

		radarView.resume();
		// Each provider reports at most once per 1000 ms and only after 1 m of movement, and both
		// feed radarView as its listener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, radarView);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, radarView);
		AppConfig.setOrientation(this, Configuration.ORIENTATION_PORTRAIT);
		// Paired with the decrement in onPause so the counter tracks visible clients.
		AppConfig.increaseForegroundCounter();
		// Binding is asynchronous, so right after bindGpsService this is usually still null and
		// the call is skipped.
		if(gpsService != null)
		{
			gpsService.onClientResume();
		}
	}
	@Override
	protected void onPause() {
		// Undoes the onResume registrations so no sensor or location events reach the view while
		// paused.
		AppConfig.setUnspecifiedOrientation(RadarActivity.this);
		sensorManager.unregisterListener(radarView);
		locationManager.removeUpdates(radarView);
		AppConfig.decreaseForegroundCounter();
		if(gpsService != null)
		{
			gpsService.onClientPause();
		}
		radarView.pause();
	    super.onPause();
	    // Unbinds here only in the per-resume binding mode; in the bind-once mode onDestroy does
	    // it.
	    if (Prefs.prefs_alt_service_bind && serviceBound)
	    {
	    	if(Prefs.prefs_alt_service_bind)
	    	{
	    		// Cleared so onResume and onPause call into the service only after a new reference
	    		// is set.
	    		gpsService = null;
	    	}
	        GPSService.onUnbind(logTag);
	        RadarActivity.this.unbindService(serviceConnection);
	        serviceBound = false;
	    }
	}
	@Override
	protected void onDestroy() {
		// In the per-resume mode onPause has already cleared serviceBound, so this unbinds only
		// the bind made in onCreate.
		if (serviceBound)
		{
			GPSService.onUnbind(logTag);
			RadarActivity.this.unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onDestroy();
	}
	private void bindGpsService() {
    	// BIND_AUTO_CREATE creates the service if needed; serviceBound records the bind for the
    	// later unbind.
    	RadarActivity.this.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    	serviceBound = true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keysEnabled)
		{
			try
			{
				if(keyCode == KeyEvent.KEYCODE_MENU)
				{
					if(optionsMenu.isShowing())
					{
						optionsMenu.dismiss();
					}
					else
					{
						optionsMenu.show(findViewById(R.id.radar));
					}
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_BACK && optionsMenu.isShowing()) {
					optionsMenu.dismiss();
					return true;
				}
			}
			catch(Exception e)
			{
			}
		}
	    return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
	    if(AppConfig.isActionBarSupported())
	    {
		    MenuItem mi;
			mi = menu.add(10, 2, 0, "Imperial");
			mi.setIcon(android.R.drawable.ic_menu_preferences);
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			mi = menu.add(10, 3, 0, "Metric");
			mi.setIcon(android.R.drawable.ic_menu_preferences);
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		    // The string resource id doubles as the item id, so handleMenuItem can match it with
		    // case R.string.More.
		    mi = menu.add(20, R.string.More, 0, R.string.More);
		    mi.setIcon(android.R.drawable.ic_menu_more);
		    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    return true;
	    }
	    return false;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// A null item maps to -1, which no case matches, so false is returned.
		return item == null ? handleMenuItem(-1) : handleMenuItem(item.getItemId());
    }
	private boolean handleMenuItem(int id) {
	    switch (id) {
	    	case android.R.id.home:
				Intent intent = new Intent(this, GPS.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
	        // Toggles the popup, then breaks out of the switch and returns false, unlike the other
	        // handled cases.
	        case R.string.More:
	        	if(optionsMenu.isShowing())
				{
					optionsMenu.dismiss();
				}
				else
				{
					optionsMenu.show(findViewById(R.id.radar));
				}
				break;
			case 2:
				setMetric(false);
				return true;
			case 3:
				setMetric(true);
				return true;
	    }
		return false;
	}
	private void setMetric(boolean newVal)
	{
		// commit writes synchronously, so the setting is stored before the view changes and
		// onCreate reads it next time.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("metric", newVal);
		edit.commit();

		radarView.setUseMetric(newVal);
	}
	@Override
	public final void onItemClick(MenuItem2 item) {
		// The popup item's extra serves as the id, so Imperial and Metric reach the same cases as
		// the action bar items.
		handleMenuItem(item.getExtra());
	}
	@Override
	public final void onItemLongClick(MenuItem2 item) {
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(optionsMenu != null && optionsMenu.isShowing())
			{
				optionsMenu.dismiss();
				optionsMenu.show(findViewById(R.id.radar));
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(optionsMenu != null && optionsMenu.isShowing())
			{
				optionsMenu.dismiss();
				optionsMenu.show(findViewById(R.id.radar));
			}
		}
	}
}
