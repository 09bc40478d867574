package com.torreza.race.logger;

import afzkl.development.colorpickerview.preference.ColorPickerPreference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.easytracking.TrackedPreferenceActivity;
import com.torreza.preferences.BlankPreference;
import com.torreza.preferences.EditTextDialogPreference;
import com.torreza.preferences.EncryptedEditTextPreference;
import com.torreza.preferences.FileDirPreference;
import com.torreza.preferences.MultiSelectListPreference;
import com.torreza.preferences.MyListPreference;
import com.torreza.preferences.NegativeTimePickerPreference;
import com.torreza.preferences.TimePickerPreference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Prefs extends TrackedPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	String tag ="Prefs";

	/**
	 * Handed to Help. Replaced by the title and key of the displayed sub-screen.
	 */
	String mainTitle="Overview";
	String mainKey="prefs_overview";

	/**
	 * Rebuilt on every onCreate: "Default", then profile files, then the action entries.
	 */
	List<String> profileNames = new ArrayList<String>();

	MenuItem helpMenuItem;

	/**
	 * Maps each indexed preference to the category or screen that directly contains it. Filled by
	 * indexPreference and read by filterByLevel.
	 */
	Map<Preference,Preference> prefParents=new HashMap<Preference,Preference> ();

	/**
	 * Writes the tree as text. Categories and screens both get a "[PS]" header, and their children
	 * are written one tab deeper. Leaf values come from the stored map, so an unset key or a
	 * keyless preference prints "null".
	 */
	private void dumpPreference(BufferedWriter bw, Preference pref,SharedPreferences sp ,String prefix, String newPrefix) throws IOException
	{
		if (pref instanceof PreferenceCategory)
		{
			bw.write(prefix+"[PS] "+pref.getTitle()+" => "+pref.getSummary()+" ["+pref.getKey()+"]"+"\n");
			PreferenceCategory pc = (PreferenceCategory)pref;
			for (int i=0;i<pc.getPreferenceCount();i++)
			{
				dumpPreference(bw, pc.getPreference(i),sp,newPrefix,newPrefix+"\t");
			}
		} else
		if (pref instanceof PreferenceScreen)
		{
			bw.write(prefix+"[PS] "+pref.getTitle()+" => "+pref.getSummary()+" ["+pref.getKey()+"]"+"\n");
			PreferenceScreen ps = (PreferenceScreen)pref;
			for (int i=0;i<ps.getPreferenceCount();i++)
			{
				dumpPreference(bw,ps.getPreference(i),sp,newPrefix,newPrefix+"\t");
			}
		} else
		{
			bw.write(newPrefix+pref.getKey()+" = "+sp.getAll().get(pref.getKey())+"\n");			
			bw.write(newPrefix+"["+pref.getTitle()+" => "+pref.getSummary()+"]\n");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in place before any view is created.
		AppConfig.applyTheme(this);
		super.onCreate(savedInstanceState);
		// This runs before the XML is inflated, so anything it sets on the preference manager
		// applies to every inflated preference.
		PrefsProvider.applyPreferencesName(this,getPreferenceManager());
		AppPrefs.applyLocale();
		addPreferencesFromResource(R.xml.prefs);

	    if (AppConfig.actionBar!=null)
	    	try {AppConfig.actionBar.setIcon(AppConfig.actionBarIcon);} catch (Exception e) {};


		final PreferenceScreen ps = getPreferenceScreen();
		//
		// Set head-to default color
		//
		ColorPickerPreference colorPref = (ColorPickerPreference)ps.findPreference(this.getString(R.string.prefs_headto_color));
		colorPref.setAlphaSliderEnabled(true);
		colorPref.setDefaultValue(AppPrefs.prefs_headto_color);

		// fill offline map list with the files
		// found in the maps folder
		//
		final ListPreference offlineMaps = (ListPreference)findPreference("prefs_offline_map");
		// Bare file names serve as both label and stored value, so the stored value is relative to
		// the maps folder. File.list returns null when the folder is missing.
		String mapsDir[] = AppPrefs.getMapsDir().list(new MapFileFilter3(this));
		offlineMaps.setEntries(mapsDir);
		offlineMaps.setEntryValues(mapsDir);
		final ListPreference offlineMapsJgw = (ListPreference)findPreference("prefs_offline_jgw");
		String jgwDir[] = AppPrefs.getMapsDir().list(new JgwFileFilter3(this));
		offlineMapsJgw.setEntries(jgwDir);
		offlineMapsJgw.setEntryValues(jgwDir);

		// Indexing runs on the full tree before narrowing and filtering, and both depend on it.
		// Preferences added later in this method are not indexed.
		for (int i=0;i<getPreferenceScreen().getPreferenceCount();i++)
		{
			indexPreference(getPreferenceScreen().getPreference(i));
		}

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		Date dt = new Date();
		
		
		// While debug logging is on, every onCreate overwrites ugl_prefs.txt in the log folder.
		if (DebugLog.isDebugEnabled())
			try
			{
				FileWriter fw = new FileWriter(DebugLog.getExternalLogDir()+"/ugl_prefs.txt");
				BufferedWriter bw = new BufferedWriter(fw);
				SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
				dumpPreference(bw, ps, sp,"","");
				
				bw.close();
			} catch (IOException ex)
			{				
				ex.printStackTrace();
			}
		
		
		FileDirPreference fp = (FileDirPreference)findPreference("prefs_log_dir_new");
		fp.callback=new PrefsFileChosenListener(this);

		Preference backupButton =  (Preference)findPreference("prefs_gc_backup_button");
		backupButton.setOnPreferenceClickListener(new BackupClickListener(this));

		Preference restoreButton =  (Preference)findPreference("prefs_gc_restore_button");
		restoreButton.setOnPreferenceClickListener(new RestoreClickListener(this));

		Preference resetAdvSettingsButton =  (Preference)findPreference("prefs_gc_restore_defaults_button");
		resetAdvSettingsButton.setOnPreferenceClickListener(new ReloadPrefsClickListener(this));

		backupButton =  (Preference)findPreference("prefs_r_backup_button");
		backupButton.setOnPreferenceClickListener(new BackupCreateClickListener(this));

		restoreButton =  (Preference)findPreference("prefs_r_restore_button");
		restoreButton.setOnPreferenceClickListener(new RestoreBackupClickListener(this));

		resetAdvSettingsButton =  (Preference)findPreference("prefs_r_restore_defaults_button");
		resetAdvSettingsButton.setOnPreferenceClickListener(new PrefsActionClickListener(this));

		backupButton =  (Preference)findPreference("prefs_l_backup_button");
		backupButton.setOnPreferenceClickListener(new CreateBackupClickListener(this));

		restoreButton =  (Preference)findPreference("prefs_l_restore_button");
		restoreButton.setOnPreferenceClickListener(new BackupFileBrowseClickListener(this));

		resetAdvSettingsButton =  (Preference)findPreference("prefs_l_restore_defaults_button");
		resetAdvSettingsButton.setOnPreferenceClickListener(new PrefsRefreshClickListener(this));

		Preference prefsReloadButton2 =  (Preference)findPreference("prefs_restore_button2");
		prefsReloadButton2.setOnPreferenceClickListener(new PrefsReloadClickListener(this));

		Preference prefsSendButton =  (Preference)findPreference("prefs_l_send_backup_button");
		prefsSendButton.setOnPreferenceClickListener(new PrefsBackupSendListener(this));

		// bluetooth connections
		//
		Preference prefBTServer =  (Preference)findPreference("prefs_bt_address_server");
		prefBTServer.setOnPreferenceClickListener(new EnableClickListener(this));

		// The raw stored address is shown first. It is replaced by "name [address]" only when a
		// bonded device matches it case-insensitively. Any failure, including no Bluetooth
		// adapter, is logged and leaves the raw address.
		try {
			prefBTServer.setSummary(this.getString(R.string.bt_address_server,AppPrefs.prefs_bt_address_server));
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			for (BluetoothDevice pd : pairedDevices) {
				if (AppPrefs.prefs_bt_address_server.equalsIgnoreCase(pd.getAddress()))
					prefBTServer.setSummary(this.getString(R.string.bt_address_server,pd.getName()+" ["+pd.getAddress()+"]"));
			}
		} catch (Exception e)
		{
			DebugLog.logErrorWithTrace("BluetoothAdapter", "Error Prefs/BluetoothAdapter", e);
		}

		Preference prefBTClient =  (Preference)findPreference("prefs_bt_address_client");
		prefBTClient.setOnPreferenceClickListener(new DisableClickListener(this));

		try {
			prefBTClient.setSummary(this.getString(R.string.bt_address_client,AppPrefs.prefs_bt_address_client));
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			for (BluetoothDevice pd : pairedDevices) {
				if (AppPrefs.prefs_bt_address_client.equalsIgnoreCase(pd.getAddress()))
					prefBTClient.setSummary(this.getString(R.string.bt_address_client,pd.getName()+" ["+pd.getAddress()+"]"));
			}
		} catch (Exception e)
		{
			DebugLog.logErrorWithTrace("BluetoothAdapter", "Error Prefs/BluetoothAdapter", e);
		}

		Preference selectAccountButton =  (Preference)findPreference("prefs_select_account_button");
		selectAccountButton.setOnPreferenceClickListener(new EmailPickerClickListener(this));

		Preference selectAccountButton2 =  (Preference)findPreference("prefs_select_account_button2");
		selectAccountButton2.setOnPreferenceClickListener(new DefaultEmailPickerClickListener(this));

		Preference defaultCatPref =  (Preference)findPreference("prefs_default_cat");
		defaultCatPref.setSummary(AppConfig.delocalizeCategory(AppPrefs.prefs_default_cat));
		defaultCatPref.setOnPreferenceClickListener(new CategoryPickerClickListener(this));

		PreferenceScreen preferenceCategory;
		PreferenceCategory pc;
		PreferenceCategory pc2;

		preferenceCategory = (PreferenceScreen)findPreference("hlp_categories");
		// The declared children are dropped, so the screen holds either one category's settings or
		// the category list, never both.
		preferenceCategory.removeAll();

		final List<String> cats = AppConfig.loadCategories();

		String preferenceScreen = ((TrackedPreferenceActivity) this).getIntent().getStringExtra("PreferenceScreen");
		Boolean showPreferenceScreen = ((TrackedPreferenceActivity) this).getIntent().getBooleanExtra("ShowPreferenceScreen",false);
		Boolean insideCat = ((TrackedPreferenceActivity) this).getIntent().getBooleanExtra("InsideCat",false);
		String categoryName = ((TrackedPreferenceActivity) this).getIntent().getStringExtra("Cat");


		// Detail mode for one category needs all three extras together. The category buttons built
		// further down set exactly these, plus "Cat".
		if (((preferenceScreen!=null) && preferenceScreen.startsWith("hlp_categories")) && showPreferenceScreen && insideCat)
		{
			preferenceCategory.setTitle("Category: "+categoryName);

			// Everything in this branch is added after indexPreference ran. None of it is in
			// prefParents, so each summary is set by an explicit updateSummary call.
			pc = new PreferenceCategory(this); 
			pc.setTitle("Color & Width - Screen");
			preferenceCategory.addPreference(pc); 


			EditTextDialogPreference trackWidthSPref = new EditTextDialogPreference(this); 
			trackWidthSPref.setTitle("Track width");
			trackWidthSPref.setKey("prefs_"+categoryName+"_track_width_screen");
			trackWidthSPref.setDefaultValue(""+AppPrefs.getTrackWidthScreen(categoryName,false));
			pc.addPreference(trackWidthSPref);
			updateSummary(trackWidthSPref);

			ColorPickerPreference trackColorSPref = new ColorPickerPreference(this,null); 
			trackColorSPref.setTitle("Track color");
			trackColorSPref.setKey("prefs_"+categoryName+"_track_color_screen");
			trackColorSPref.setDefaultValue(AppPrefs.getTrackColorScreen(categoryName,false));
			trackColorSPref.setAlphaSliderEnabled(true);
			pc.addPreference(trackColorSPref);
			updateSummary(trackColorSPref);

			EditTextDialogPreference trackBTWidthSPref = new EditTextDialogPreference(this); 
			trackBTWidthSPref.setTitle("Track BT width");
			trackBTWidthSPref.setKey("prefs_"+categoryName+"_BT_track_width_screen");
			trackBTWidthSPref.setDefaultValue(""+AppPrefs.getTrackWidthScreen(categoryName,true));
			pc.addPreference(trackBTWidthSPref);
			updateSummary(trackBTWidthSPref);

			ColorPickerPreference trackBTColorSPref = new ColorPickerPreference(this,null); 
			trackBTColorSPref.setTitle("Track BT color");
			trackBTColorSPref.setKey("prefs_"+categoryName+"_BT_track_color_screen");
			trackBTColorSPref.setDefaultValue(AppPrefs.getTrackColorScreen(categoryName,true));
			trackBTColorSPref.setAlphaSliderEnabled(true);
			pc.addPreference(trackBTColorSPref);			
			updateSummary(trackBTColorSPref);

			pc2 = new PreferenceCategory(this); 
			pc2.setTitle("Color & Width - File");
			preferenceCategory.addPreference(pc2); 


			EditTextDialogPreference trackWidthFPref = new EditTextDialogPreference(this); 
			trackWidthFPref.setTitle("Track width");
			trackWidthFPref.setKey("prefs_"+categoryName+"_track_width_file");
			trackWidthFPref.setDefaultValue(""+AppPrefs.getTrackWidthFile(categoryName,false));
			pc2.addPreference(trackWidthFPref);
			updateSummary(trackWidthFPref);


			ColorPickerPreference trackColorFPref = new ColorPickerPreference(this,null); 
			trackColorFPref.setTitle("Track color");
			trackColorFPref.setKey("prefs_"+categoryName+"_track_color_file");
			// Color.parseColor needs "#" plus 6 or 8 hex digits; "FF0000" gives opaque red.
			// Anything else throws IllegalArgumentException, which nothing here catches.
			trackColorFPref.setDefaultValue(Color.parseColor("#"+AppPrefs.getTrackColorHex(categoryName,false)));
			trackColorFPref.setAlphaSliderEnabled(true);
			pc2.addPreference(trackColorFPref);
			updateSummary(trackColorFPref);


			EditTextDialogPreference trackBTWidthFPref = new EditTextDialogPreference(this); 
			trackBTWidthFPref.setTitle("Track BT width");
			trackBTWidthFPref.setKey("prefs_"+categoryName+"_BT_track_width_file");
			trackBTWidthFPref.setDefaultValue(""+AppPrefs.getTrackWidthFile(categoryName,true));
			pc2.addPreference(trackBTWidthFPref);
			updateSummary(trackBTWidthFPref);

			ColorPickerPreference trackBTColorFPref = new ColorPickerPreference(this,null); 
			trackBTColorFPref.setTitle("Track BT color");
			trackBTColorFPref.setKey("prefs_"+categoryName+"_BT_track_color_file");
			trackBTColorFPref.setDefaultValue(Color.parseColor("#"+AppPrefs.getTrackColorHex(categoryName,true)));
			trackBTColorFPref.setAlphaSliderEnabled(true);
			pc2.addPreference(trackBTColorFPref);
			updateSummary(trackBTColorFPref);


			// From here on the category name is lowercased, but the color and width keys above
			// keep its case. So "Running" gives "prefs_Running_track_width_screen" yet
			// "prefs_running_kml_trigger". The remove listener also receives the lowercased name.
			categoryName=categoryName.toLowerCase();

			pc = new PreferenceCategory(this); 
			pc.setTitle("Trigger");
			preferenceCategory.addPreference(pc);
			pc2 = new PreferenceCategory(this); 
			pc2.setTitle("Accuracy");
			preferenceCategory.addPreference(pc2); 

			// The trigger and accuracy groups stay visible but disabled unless per-category
			// triggers are on. Below user level 2 they are removed entirely.
			if (!AppPrefs.prefs_triggers_by_cat)
			{
				pc.setEnabled(false);
				pc2.setEnabled(false);
			}

			if (AppPrefs.prefs_user_lvl<2)
			{
				preferenceCategory.removePreference(pc);
				preferenceCategory.removePreference(pc2);
			}

			MyListPreference prefLP = new MyListPreference(this);
			prefLP.setKey("prefs_"+categoryName+"_kml_trigger");					                
			prefLP.setDefaultValue("5");
			prefLP.setEntries(R.array.trigger);
			prefLP.setEntryValues(R.array.trigger_values);
			prefLP.setSummary(R.string.ps_KMLGPXTriggerSummary);
			prefLP.setTitle(R.string.ps_KMLGPXTrigger);
			pc.addPreference(prefLP);
			updateSummary(prefLP);

			prefLP = new MyListPreference(this);
			prefLP.setKey("prefs_"+categoryName+"_min_distance");					                
			prefLP.setDefaultValue("0");
			prefLP.setEntries(R.array.min_distance);
			prefLP.setEntryValues(R.array.min_distance_values);
			prefLP.setSummary(R.string.ps_DistanceNeeded);
			prefLP.setTitle(R.string.ps_MinimumDistance);
			prefLP.setMySummary(this.getString(R.string.ps_DistanceNeeded));
			pc.addPreference(prefLP);
			updateSummary(prefLP);

			CheckBoxPreference prefLSO = new CheckBoxPreference(this);
			prefLSO.setKey("prefs_"+categoryName+"_log_stops_on_off");					                
			prefLSO.setDefaultValue(false);
			prefLSO.setSummary(R.string.ps_LogStopsSummary);
			prefLSO.setTitle(R.string.ps_LogStops);
			pc.addPreference(prefLSO);
			updateSummary(prefLSO);

			prefLP = new MyListPreference(this);
			prefLP.setKey("prefs_"+categoryName+"_log_stops");
			prefLP.setDefaultValue("120");
			prefLP.setEntries(R.array.log_stops);
			prefLP.setEntryValues(R.array.log_stops_values);
			prefLP.setSummary(R.string.ps_StopTriggerSummary);
			prefLP.setTitle(R.string.ps_StopTrigger);
			pc.addPreference(prefLP);
			updateSummary(prefLP);

			CheckBoxPreference prefCB1 = new CheckBoxPreference(this);
			prefCB1.setKey("prefs_"+categoryName+"_use_kalman");					                
			prefCB1.setDefaultValue(true);
			prefCB1.setTitle("Kalman filter");
			pc2.addPreference(prefCB1);
			updateSummary(prefCB1);

			CheckBoxPreference prefCB2 = new CheckBoxPreference(this);
			prefCB2.setKey("prefs_"+categoryName+"_jump_filter");					                
			prefCB2.setDefaultValue(false);
			prefCB2.setTitle("Jump filter");

			prefLP = new MyListPreference(this);
			prefLP.setKey("prefs_"+categoryName+"_min_accuracy");					                
			prefLP.setDefaultValue("0");
			prefLP.setEntries(R.array.accuracy);
			prefLP.setEntryValues(R.array.accuracy_values);
			prefLP.setSummary(R.string.ps_SurpressPositions);
			prefLP.setTitle(R.string.ps_AccuracyTargetFilter);
			pc2.addPreference(prefLP);
			updateSummary(prefLP);

			prefLP = new MyListPreference(this);
			prefLP.setKey("prefs_"+categoryName+"_log_inaccurate");					                
			prefLP.setDefaultValue("2");
			prefLP.setEntries(R.array.inaccurate);
			prefLP.setEntryValues(R.array.inaccurate_values);
			prefLP.setSummary(R.string.ps_TimeAfter);
			prefLP.setTitle(R.string.ps_LogInaccurate);
			pc2.addPreference(prefLP);
			updateSummary(prefLP);

			prefLP = new MyListPreference(this);
			prefLP.setKey("prefs_"+categoryName+"_gps_deactivation_after");					                
			prefLP.setDefaultValue("0");
			prefLP.setEntries(R.array.timeout);
			prefLP.setEntryValues(R.array.timeout_values);
			prefLP.setSummary(R.string.ps_DeactivateGPSafter_intervals);
			prefLP.setMySummary(this.getString(R.string.ps_InCaseNoGoodFixSummary));
			prefLP.setTitle(R.string.ps_DeactivateGPSafter);
			pc2.addPreference(prefLP);
			updateSummary(prefLP);

			BlankPreference btnLP = new BlankPreference(this);
			btnLP.setTitle("Remove this category");
			btnLP.setKey("Remove this category");
			btnLP.setOnPreferenceClickListener(new RemoveCategoryClickListener(this,categoryName));

			if (AppPrefs.prefs_user_lvl>=2)
				preferenceCategory.addPreference(btnLP);

		} else
		{
			pc = new PreferenceCategory(this); 
			pc.setTitle("Categories");
			preferenceCategory.addPreference(pc); 

			// Button to add new category
			BlankPreference btnT = new BlankPreference(this);
			btnT.setTitle("Add category");
			btnT.setKey("Add category");
			btnT.setOnPreferenceClickListener(new AddCategoryClickListener(this));

			if (AppPrefs.prefs_user_lvl>=2)
				pc.addPreference(btnT);
			
			CheckBoxPreference prefC = new CheckBoxPreference(this);
			prefC.setKey(this.getString(R.string.prefs_triggers_by_cat));
			prefC.setDefaultValue(false);
			prefC.setSummary("Manage different trigger/filter by category");
			prefC.setTitle("Trigger by category");
			prefC.setOnPreferenceChangeListener(new TriggersByCategoryChangeListener(this));
			if (AppPrefs.prefs_user_lvl>=2)
				pc.addPreference(prefC);

			if (cats!=null)
				for (String cat : cats)
				{
					// Entries ending in "_BT" get no button of their own. The base category's
					// screen carries the BT width and color settings.
					if (!cat.endsWith("_BT"))
					{
						BlankPreference btn = new BlankPreference(this);
						btn.setTitle(cat);
						btn.setKey(cat);
						if (DebugLog.isDebugEnabled())
							btn.setTitle(btn.getTitle()+" (*)");
						Intent i = new Intent(this, Prefs.class);
						i.putExtra("ShowPreferenceScreen", true);
						i.putExtra("InsideCat", true);
						i.putExtra("PreferenceScreen", "hlp_categories");
						i.putExtra("Cat", cat);
			            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						btn.setIntent(i);
						btn.setOnPreferenceClickListener(new StartActivityClickListener(this,i));
	
						pc.addPreference(btn);
					}
					
				}

		}
		
		PreferenceCategory pluginCat =  (PreferenceCategory)findPreference("prefs_plugin");

		Preference plugCheck =  (Preference)findPreference("prefs_plugin_locale");
		// A plugin row stays as declared only while the matching permission is held; otherwise it
		// becomes a store link.
		if (AppConfig.hasPermission(this, "com.torreza.ultra.gps.l_plugin"))
		{
			plugCheck.setSummary(R.string.installed_click_to_remove);
			plugCheck.setOnPreferenceClickListener(new UninstallPluginClickListener(this));
		} else
		{
			// The plain replacement copies title and order so it takes the same slot. The removed
			// entry's own children and listener go with it.
			CharSequence t = plugCheck.getTitle();
			int idx = plugCheck.getOrder();
			pluginCat.removePreference(plugCheck);
			Preference p = new Preference(this);
			p.setOrder(idx);
			p.setTitle(t);
			p.setSummary(R.string.not_installed_click_to_get_from_google_play);
			pluginCat.addPreference(p);
			p.setOnPreferenceClickListener(new LocalePluginMarketClickListener(this));

		}
		plugCheck =  (Preference)findPreference("prefs_plugin_sms");
		if (AppConfig.hasPermission(this, "com.torreza.ultra.gps.smsctrl"))
		{
			plugCheck.setSummary(R.string.installed_click_to_configure);
		} else
		{
			CharSequence t = plugCheck.getTitle();
			int idx = plugCheck.getOrder();
			pluginCat.removePreference(plugCheck);
			Preference p = new Preference(this);
			p.setOrder(idx);
			p.setTitle(t);
			p.setSummary(R.string.not_installed_click_to_get_from_google_play);
			pluginCat.addPreference(p);
			p.setOnPreferenceClickListener(new SmsPluginMarketClickListener(this));

		}
		plugCheck =  (Preference)findPreference("prefs_plugin_widget");
		if (AppConfig.hasPermission(this, "com.torreza.ultra.gps.ugl_widget"))
		{
			plugCheck.setSummary(R.string.installed_click_to_remove);
			plugCheck.setOnPreferenceClickListener(new UninstallWidgetClickListener(this));
		} else
		{
			CharSequence t = plugCheck.getTitle();
			int idx = plugCheck.getOrder();
			pluginCat.removePreference(plugCheck);
			Preference p = new Preference(this);
			p.setOrder(idx);
			p.setTitle(t);
			p.setSummary(R.string.not_installed_click_to_get_from_google_play);
			pluginCat.addPreference(p);
			p.setOnPreferenceClickListener(new WidgetPluginMarketClickListener(this));

		}
		plugCheck =  (Preference)findPreference("prefs_plugin_broadcast");
		if (AppConfig.hasPermission(this, "com.torreza.ultra.gps.broadcast"))
		{
			
			plugCheck.setSummary(R.string.installed_click_to_configure);
			// When installed, the broadcast entry is a PreferenceScreen holding
			// prefs_broadcast_type.
			PreferenceScreen ps3 = (PreferenceScreen)plugCheck;		
			MyListPreference sel =(MyListPreference)ps3.findPreference("prefs_broadcast_type");

			String t = sel.getValue();
			int tI = 0;
			if (t!=null)
				try { 
					tI=Integer.parseInt(t);
				} catch (Exception e) {}
			// The broadcast type is held at 10 or more. A missing or non-numeric value counts as
			// 0, so "3", "" or "abc" become "10", while "12" is kept.
			if (tI<10)
			{
				sel.setValue("10");
			}
		} else
		{
			CharSequence t = plugCheck.getTitle();
			int idx = plugCheck.getOrder();
			pluginCat.removePreference(plugCheck);
			Preference p = new Preference(this);
			p.setOrder(idx);
			p.setTitle(t);
			p.setSummary(R.string.not_installed_click_to_get_from_google_play);
			pluginCat.addPreference(p);
			p.setOnPreferenceClickListener(new BroadcastPluginMarketClickListener(this));

		}
		((EditTextPreference)findPreference("prefs_pressure")).getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		((EditTextPreference)findPreference("prefs_alt_ofst")).getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		((EditTextPreference)findPreference("prefs_fl_bow_ofst")).getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));
		((EditTextPreference)((PreferenceScreen)findPreference("prefs_yrl")).findPreference("prefs_fl_bow_ofst")).getEditText().setKeyListener(DigitsKeyListener.getInstance(true, true));

		Preference pressureButton =  (Preference)findPreference("prefs_pressure_button");
		pressureButton.setOnPreferenceClickListener(new PressureCalibrateClickListener(this));

		Preference pressureAltButton =  (Preference)findPreference("prefs_pressure_alt_button");
		pressureAltButton.setOnPreferenceClickListener(new AltitudeClickListener(this));

		Preference pressureAltPOIButton =  (Preference)findPreference("prefs_pressure_alt_poi_button");
		pressureAltPOIButton.setOnPreferenceClickListener(new AltitudeFromPoiClickListener(this));

		Preference resetPressureButton =  (Preference)findPreference("prefs_reset_pressure_button");
		resetPressureButton.setOnPreferenceClickListener(new ResetPressureClickListener(this));

		Preference altOfstButton =  (Preference)findPreference("prefs_alt_ofst_button");
		altOfstButton.setOnPreferenceClickListener(new CopyAltitudeClickListener(this));

		Preference altResetButton =  (Preference)findPreference("prefs_alt_reset_button");
		altResetButton.setOnPreferenceClickListener(new ResetAltitudeOffsetClickListener(this));

		Preference startRestoreButton =  (Preference)findPreference("prefs_edit_FLStart_button");
		startRestoreButton.setOnPreferenceClickListener(new StartFlightClickListener(this));

		Preference stopRestoreButton =  (Preference)findPreference("prefs_edit_FLStop_button");
		stopRestoreButton.setOnPreferenceClickListener(new StopFlightClickListener(this));

		Preference presetGpsButton =  (Preference)findPreference("prefs_preset_gps_button");
		presetGpsButton.setOnPreferenceClickListener(new GpsNetworkPresetClickListener(this));

		Preference presetFusionButton =  (Preference)findPreference("prefs_preset_fusion_button");
		presetFusionButton.setOnPreferenceClickListener(new FusionPresetClickListener(this));

		Preference presetPassiveButton =  (Preference)findPreference("prefs_preset_passive_button");
		presetPassiveButton.setOnPreferenceClickListener(new PassivePresetClickListener(this));

		//
		// AutoLog enabled by schedule?
		//
		boolean isAutolog = ((MyListPreference)findPreference("prefs_autolog_mode")).getValue().equalsIgnoreCase("2");		

		findPreference("prefs_sel_days").setEnabled(isAutolog);
		findPreference("prefs_time_start").setEnabled(isAutolog);
		findPreference("prefs_time_stop").setEnabled(isAutolog);
		
		//
		// Trigger: minimum distance only for triggers above 100
		//
		boolean isKML = Integer.parseInt(((MyListPreference)findPreference("prefs_kml_trigger")).getValue())>100;

		findPreference("prefs_min_distance").setEnabled(isKML);

		updatePressureControls();

		getListView().setOnItemLongClickListener(new PrefItemLongClickListener(this,ps));

		//
		// Defaults
		//
		EditTextDialogPreference prefSL = (EditTextDialogPreference)findPreference("prefs_default_remote_folder");
		prefSL.getButton().setOnClickListener(new RemoteFolderPresetClickListener(this,prefSL));

		prefSL = (EditTextDialogPreference)findPreference("prefs_default_name");
		prefSL.getButton().setOnClickListener(new NamePresetClickListener(this,prefSL));

		prefSL = (EditTextDialogPreference)findPreference("prefs_default_poi_name");
		prefSL.getButton().setOnClickListener(new PoiNamePresetClickListener(this,prefSL));

		//
		// Profiles / monitor
		//


		File[] list = new File(AppPrefs.getDataDir(), "shared_prefs/").listFiles(new ProfileFileFilter(this));
		profileNames.clear();
		profileNames.add("Default");
		for (File f : Arrays.asList(list))
		{			
			// 21 is the length of "_preferences_profile_", so "x_preferences_profile_Race.xml"
			// yields "Race". A backup named "x_preferences_profile_Race.xml.bak" yields "Race.bak"
			// and is skipped below.
			String pN = f.getName().substring(f.getName().indexOf("_preferences_profile_")+21).replace(".xml", "");
			if (!pN.endsWith(".bak"))
				profileNames.add(pN);
		}

		// The active profile is kept in a separate profiles-info file and defaults to "Default".
		SharedPreferences pm = ((TrackedPreferenceActivity)this).getSharedPreferences(PrefsProvider.getProfilesInfoPrefsName(this), Context.MODE_PRIVATE);
		String currentProfile = pm.getString("active_profile","Default");

		// A "Professional (*)" entry is offered whenever no profile file is named exactly
		// "Professional".
		if (!profileNames.contains("Professional"))
			profileNames.add("Professional (*)");

		// Add profile button
		//
		profileNames.add("Add new profile");

		// Remove current profile button
		// 
		if (!currentProfile.equalsIgnoreCase("Default"))
			profileNames.add("Remove current ["+currentProfile+"]");

		// The action rows are ordinary entries and values. The change listener receives "Add new
		// profile" or "Remove current [Race]" as the chosen value.
		MyListPreference prefA = (MyListPreference)findPreference("active_profile");

		String[] profileNamesS = profileNames.toArray(new String[profileNames.size()]);
		String[] profileNamesS2= profileNames.toArray(new String[profileNames.size()]);

		prefA.setEntries(profileNamesS);
		prefA.setEntryValues(profileNamesS2);

		int idx=0;
		// Matching is case-insensitive and the last match wins. Without a match the index stays 0,
		// which is "Default".
		for (int i=0;i<profileNamesS2.length;i++)
			if (profileNamesS2[i].equalsIgnoreCase(currentProfile))
				idx=i;

		prefA.setDefaultValue(currentProfile);
		prefA.setValue(currentProfile);
		// setValueIndex runs last, so the stored value takes the list's spelling of the profile.
		prefA.setValueIndex(idx);
		prefA.setOnPreferenceChangeListener(new ProfileChangeListener(this,pm,currentProfile));
		updateSummary(prefA);

		prefA = (MyListPreference)findPreference("prefs_user_lvl");

		prefA.setOnPreferenceChangeListener(new UserLevelChangeListener(this,pm));
		
		
		
		// This runs after all lookups and listener wiring on the full tree. Once a sub-screen is
		// set, findPreference only searches that screen. filterByLevel below can then remove only
		// keys inside it and logs the rest as not found. The same narrowing is why
		// onSharedPreferenceChanged null-checks its lookups.
		if (((TrackedPreferenceActivity) this).getIntent().getBooleanExtra("ShowPreferenceScreen",false))
		{
			preferenceScreen = ((TrackedPreferenceActivity) this).getIntent().getStringExtra("PreferenceScreen");
			PreferenceScreen prefScrS = (PreferenceScreen)findPreference(preferenceScreen);          												
			this.setPreferenceScreen(prefScrS);
			mainTitle = (String) prefScrS.getTitle();
			mainKey = prefScrS.getKey();
		}
		else
		if (AppConfig.useActionBarDefault)
		{
			PreferenceScreen prefScrS = (PreferenceScreen)findPreference("prefs_yrl");
			this.setPreferenceScreen(prefScrS);
			if (!DebugLog.isDebugEnabled())
			{
				PreferenceCategory pcS = (PreferenceCategory)prefScrS.findPreference("yrl_preferences");
				pcS.removePreference(pcS.findPreference("preferencescreen"));
			}
			mainTitle = (String) prefScrS.getTitle();
			mainKey = prefScrS.getKey();
										
		}

		// Levels 0 to 3 map to beginner, advanced, expert and pro. Any other value applies no
		// filtering at all.
		if (AppPrefs.prefs_user_lvl==0)
		{
			filterByLevel(UserLevel.beginner);						
		}
		if (AppPrefs.prefs_user_lvl==1)
		{
			filterByLevel(UserLevel.advanced);
		}
		else
		if (AppPrefs.prefs_user_lvl==2)
		{
			filterByLevel(UserLevel.expert);						
		}
		else
		if (AppPrefs.prefs_user_lvl==3)
		{
			filterByLevel(UserLevel.pro);						
		}


	}

	final void showProDialog(SharedPreferences.Editor edit,SharedPreferences pm)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Professional");
		builder.setMessage(this.getString(R.string.activate_pro));

		builder.setPositiveButton(R.string.yes, new ActiveProfileListener(this, pm, edit));

		builder.setNegativeButton(R.string.no, new UpgradeAbortListener(this));

		builder.show();
	}

	@Override
	protected void onResume()
	{						
		super.onResume();
		DebugLog.logDebug(tag+AppConfig.cycleSuffix, "onResume");

		// Paired with decreaseForegroundCounter in onPause; the two calls must stay balanced.
		AppConfig.increaseForegroundCounter();
		PreferenceScreen ps = getPreferenceScreen();
		SharedPreferences sp = ps.getSharedPreferences(); 
		// Registered only while resumed. Changes made while paused get no summary or enable
		// updates.
		sp.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		DebugLog.logDebug(tag+AppConfig.cycleSuffix, "onPause");

		AppConfig.decreaseForegroundCounter();
		PreferenceScreen ps = getPreferenceScreen();
		SharedPreferences sharedPref = ps.getSharedPreferences(); 
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);

		DebugLog.logDebug(tag, "onPause");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equalsIgnoreCase("prefs_use_pressure"))
		{
			Preference prefC = (Preference)findPreference("prefs_use_pressure");
			if (prefC!=null)
			{  
				boolean used = ((CheckBoxPreference)prefC).isChecked();
				findPreference("prefs_pressure").setEnabled(used);
				findPreference("prefs_pressure_button").setEnabled(used);
				findPreference("prefs_pressure_alt_button").setEnabled(used);
				findPreference("prefs_pressure_alt_poi_button").setEnabled(used);
				findPreference("prefs_reset_pressure_button").setEnabled(used);
			}
		}

		if (key.equalsIgnoreCase("prefs_show_scale"))
		{
			// With hardware acceleration the scale bar cannot be switched on. The box is unchecked
			// again and a toast explains why.
			if (AppConfig.hardwareAccelerated)
			{
				Preference prefC = (Preference)findPreference("prefs_show_scale");
				if (prefC!=null)
				{                                            
					((CheckBoxPreference)prefC).setChecked(false);
					Toast.makeText(getBaseContext(), R.string.scalebar_is_incompatible_with_hardware_acceleration_review_android_setting_force_gpu, Toast.LENGTH_LONG).show();					
				}				
			}
		}
		

		if (key.equalsIgnoreCase("prefs_autolog_mode"))
		{
			// A missing value reads as "0". Only exactly 2 enables the schedule fields.
			boolean isAutolog = Integer.parseInt(sharedPreferences.getString(key, "0"))==2;		
			findPreference("prefs_sel_days").setEnabled(isAutolog);
			findPreference("prefs_time_start").setEnabled(isAutolog);
			findPreference("prefs_time_stop").setEnabled(isAutolog);
		}

		if (key.equalsIgnoreCase("prefs_kml_trigger"))
		{
			boolean isKML = Integer.parseInt(sharedPreferences.getString("prefs_kml_trigger", "0"))>100;			
			if (findPreference("prefs_min_distance")!=null)
				findPreference("prefs_min_distance").setEnabled(isKML);
		}

		// updatePressureControls may check or uncheck prefs_use_pressure. That can fire this
		// method again for that key while the listener is registered.
		if (key.equalsIgnoreCase("prefs_alt_comp")) updatePressureControls();
		
		// A key outside the current screen gives null here. updateSummary then does nothing,
		// because every instanceof test fails on null.
		updateSummary(findPreference(key));


	}

	private Preference findParent(Preference start, String key)
	{
		// Depth-first search for the group that directly holds key, compared case-insensitively. A
		// child without a key throws inside the comparison, which ends the search of that group
		// with null. The calling level then moves on to the next sibling.
		DebugLog.logDebug("findParent", "Check: "+start.getKey()+" ? "+key);
		Preference f;
		try {
			if (!(start instanceof PreferenceGroup)) 
			{
				DebugLog.logDebug("findParent", "no Group: "+start.getKey()+" ? "+key);
				return null;
			}

			PreferenceGroup pA = (PreferenceGroup)start;
			for (int n=0;n<pA.getPreferenceCount();n++)
			{
				if (pA.getPreference(n).getKey().equalsIgnoreCase(key))
				{
					DebugLog.logDebug("findParent", "Found: "+start.getKey()+" includes: "+key);
					return start;
				}
				else
				{
					f = findParent(pA.getPreference(n),key);
					if (f!=null)
						return f;
				}
			}
		} catch (Exception e)
		{
			DebugLog.logDebug("findParaent", "crashed: "+start.getKey()+" ? "+key+" e:"+e.toString());
			return null;
		}
		DebugLog.logDebug("findParaent", "giving up: "+start.getKey()+" ? "+key);
		
		return null;
	}

	// Index Preference Objects from topmost up to find parental relationsships
	// in order to remove them easily from the designated PreferenceScreen
	//
	private void indexPreference(Preference pref)
	{					
		// Only categories and screens are recorded as parents. The top-level entries passed in
		// from onCreate never get an entry of their own.
		if (pref instanceof PreferenceCategory)
		{							
			PreferenceCategory pC = (PreferenceCategory)pref;
			for (int n=0;n<pC.getPreferenceCount();n++)
			{
				prefParents.put(pC.getPreference(n),pC);
				indexPreference(pC.getPreference(n));
			}
		} else
		if (pref instanceof PreferenceScreen)
		{									
			PreferenceScreen pS = (PreferenceScreen)pref;
			if (pS.getPreferenceCount()>0)
			{
				if (DebugLog.isDebugEnabled())
				{
					pS.setTitle(pS.getTitle()+" (*)");
				}
				// Each non-empty sub-screen opens as its own Prefs activity with its key in
				// "PreferenceScreen". onCreate later makes that screen the displayed root.
				Intent i = new Intent(this, Prefs.class);
				i.putExtra("ShowPreferenceScreen", true);
				i.putExtra("PreferenceScreen", pref.getKey());
	            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				pS.setIntent(i);
				pS.setOnPreferenceClickListener(new ActivityLaunchPreferenceListener(this,i));
			}
			for (int n=0;n<pS.getPreferenceCount();n++)
			{
				prefParents.put(pS.getPreference(n), pS);
				indexPreference(pS.getPreference(n));
			}

		} else
		if (pref instanceof BlankPreference)
		{
			BlankPreference pa=(BlankPreference)pref;
			if (DebugLog.isDebugEnabled())
				pa.setTitle(pa.getTitle()+" (*)");

			// Blank preferences launch the same way, passing their own key as "PreferenceScreen".
			Intent i = new Intent(this, Prefs.class);
			i.putExtra("ShowPreferenceScreen", true);
			i.putExtra("PreferenceScreen", pref.getKey());
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			pa.setIntent(i);
			pa.setOnPreferenceClickListener(new IntentLaunchPreferenceListener(this,i));
		}							
		else
			updateSummary(pref);
	}

	private void updateSummary(Preference pref)
	{			        
		// These are independent checks, not else-ifs. A preference matching several types ends up
		// with the summary from the last matching block.
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}

		if (pref instanceof MyListPreference)
		{
			MyListPreference listPref = (MyListPreference) pref;

			String mySummary = listPref.getMySummary(); 
			if (mySummary!=null)
			{
				// "@string/name" is resolved through StringRes to the string resource of that
				// name.
				if (mySummary.startsWith("@string"))
					mySummary=this.getString(StringRes.getResourceId(mySummary.replace("@string/","")));

				// "!value!" takes precedence over "%value%". With neither placeholder, the entry
				// is appended after a blank line, e.g. "Distance needed" becomes "Distance
				// needed\n\n50 m".
				if (mySummary.contains("!value!"))
					pref.setSummary(mySummary.replace("!value!", listPref.getEntry()));
				else
				if (mySummary.contains("%value%"))
					pref.setSummary(mySummary.replace("%value%", listPref.getEntry()));
				else
					pref.setSummary(mySummary+"\n\n"+listPref.getEntry());

			} else
				pref.setSummary(listPref.getEntry());
		}

		if (pref instanceof EditTextPreference)
		{
			pref.setSummary(((EditTextPreference)pref).getText());
			if (pref.hasKey())
			{
				if (pref.getKey().equalsIgnoreCase("prefs_log_dir_new"))
				{
					if (AppPrefs.prefs_log_dir_new.equalsIgnoreCase("") && AppPrefs.getStorageDir()!=null)
						pref.setSummary("* "+AppPrefs.getStorageDir().getPath());
				}
			}
		}

		if (pref instanceof EditTextDialogPreference)
		{
			pref.setSummary(((EditTextDialogPreference)pref).getValue());			
		}

		if (pref instanceof TimePickerPreference)
		{
			// Only the start and stop pickers get a summary here; other TimePickerPreferences keep
			// theirs.
			if (((TimePickerPreference)pref).getKey().equalsIgnoreCase("prefs_time_start") ||
					((TimePickerPreference)pref).getKey().equalsIgnoreCase("prefs_time_stop"))
			{
				// prepare prefs_time_stop summary update if earlier hour => Show (next day)
				Date d = new Date();
				PreferenceScreen ps = this.getPreferenceScreen();
				SharedPreferences sp = ps.getSharedPreferences();

				String s=sp.getString("prefs_time_start", "07:00");
				String e=sp.getString("prefs_time_stop", "18:00");

				// Both times need a colon; a value without one throws
				// ArrayIndexOutOfBoundsException. The default start "07:00" gives sH=7 and sM=0.
				int sH = Integer.valueOf(s.split(":")[0]);
				int sM = Integer.valueOf(s.split(":")[1]);
				int eH = Integer.valueOf(e.split(":")[0]);
				int eM = Integer.valueOf(e.split(":")[1]);

				// Both dates are clones of the same instant, so only hour and minute differ. Start
				// 22:00 with stop 06:00 gives the stop the format "%value% (next day)". Equal
				// times get no suffix.
				Date sDt = (Date) d.clone();
				sDt.setHours(sH);
				sDt.setMinutes(sM);
				Date eDt = (Date) d.clone();
				eDt.setHours(eH);
				eDt.setMinutes(eM);

				if (sDt.after(eDt))
				{
					((TimePickerPreference)findPreference("prefs_time_stop")).summaryFormat="%value% (next day)";
				}
				else
				{
					((TimePickerPreference)findPreference("prefs_time_stop")).summaryFormat="";
				}
				pref.setSummary(((TimePickerPreference)pref).getFormattedValue());
			}
		}
		if (pref instanceof NegativeTimePickerPreference)
		{
			pref.setSummary(((NegativeTimePickerPreference)pref).getFormattedValue());			
		}

		if (pref instanceof MultiSelectListPreference)
		{
			MultiSelectListPreference pref2 = (MultiSelectListPreference)pref;
			pref.setSummary(pref2.getSelectedText());			
		}

		if (pref instanceof EncryptedEditTextPreference)
		{                                            
			EncryptedEditTextPreference pref2 = (EncryptedEditTextPreference)pref;

			if (pref2.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod)
			{
				String summary="";
				// One asterisk per character, so a 6-character value shows as "******" and an
				// empty one as an empty summary.
				for (int i=0;i<pref2.getText().length();i++)
					summary+="*";
				pref.setSummary(summary);

			} else
				pref.setSummary(((EncryptedEditTextPreference)pref).getText());
		}
		if (pref instanceof ColorPickerPreference)
		{                                            
			ColorPickerPreference pref2 = (ColorPickerPreference)pref;
			pref.setSummary(Integer.toHexString(pref2.getValue()));
		}



	}	        


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		DebugLog.showToast(this, "Prefs", "Prefs.java onActivityResult req: "+requestCode+" res:"+resultCode, ToastMode.debug);

		// Returning from request 10006 reopens the picker for the server address; 10005 reopens it
		// for the client address.
		if (requestCode == 10006)
		{
			showBluetoothPicker(true);
		} 
		if (requestCode == 10005)
		{
			showBluetoothPicker(false);
		} 
		if (requestCode == 10004)
		{
			// Only these result codes from request 10004 are passed on to this activity's caller,
			// and this screen closes with them.
			if ((resultCode == 20001) || (resultCode== 20004) || (resultCode== 20003) || (resultCode==20005))
			{
				this.setResult(resultCode, intent);
				this.finish();
			}			        	
		}
		// This is checked for any request code. The screen closes and restarts with its own
		// intent, rebuilding the whole tree.
		if (resultCode==20006)
		{
			this.finish();
			startActivity(getIntent());
		}

		if (resultCode==20010)
		{
			Toast.makeText(this.getApplicationContext(),AppPrefs.prefs_google_id,Toast.LENGTH_SHORT).show();

			// The autosend address is overwritten with prefs_user, and its summary is set
			// directly.
			EditTextPreference prefS = (EditTextPreference)this.findPreference("prefs_autosend_to");
			prefS.setText(AppPrefs.prefs_user);
			prefS.setSummary(AppPrefs.prefs_user);	                
		}

	}


	private void showBluetoothPicker(boolean boServer) {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null when the device has no Bluetooth.
		if (mBluetoothAdapter == null) {
			DebugLog.showToast(this,tag, "Bluetooth not available",ToastMode.always);
		} else
		{
			// Positions 0 and 1 are the pair and deactivate actions, so paired device k sits at
			// position k+2. The listener gets the same pairedDevices array and must allow for that
			// offset.
			BluetoothDevice[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			List<IconItem> bluetoothItems = new ArrayList<IconItem>();
			bluetoothItems.add(new IconItem(this.getString(R.string.pair_new_device),android.R.drawable.ic_menu_add));
			bluetoothItems.add(new IconItem(this.getString(R.string.deactivate),android.R.drawable.ic_menu_delete));

			for (BluetoothDevice pd : pairedDevices) {
				bluetoothItems.add(new IconItem(pd.getName()+"\n"+pd.getAddress(),android.R.drawable.ic_menu_agenda));
			}


			IconListAdapter adapter = new IconListAdapter(this,this,bluetoothItems,bluetoothItems);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_bt_device);
			builder.setAdapter(adapter, new BluetoothAddressPickerListener(this,boServer,pairedDevices));
			AlertDialog alert = builder.create();
			alert.show();
		}			        	
	}


	@SuppressLint("NewApi") 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (AppConfig.isActionBarSupported())
		{
		    // The string resource id doubles as the menu item id that handleMenuItem switches on.
		    helpMenuItem =menu.add(10,R.string.Help,0,R.string.Help).setIcon(android.R.drawable.ic_menu_help);
			
			if (AppConfig.isActionBarSupported()) helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return(true);
		}
		
		// Without an action bar no options menu is shown.
		return false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item is routed as id -1, which matches nothing. Every id returns true.
		if (item==null) return handleMenuItem(-1);
		return handleMenuItem(item.getItemId());
	}

	private boolean handleMenuItem(int id) {
		switch(id) {

		case R.string.Help:
		{            	
			Intent helpI = new Intent(this,Help.class);
		    helpI.putExtra("main_title", mainTitle);
			helpI.putExtra("main_key",mainKey);
			startActivity(helpI);
			break;
		}
		}
		
		return(true);
	} 
    



	@SuppressLint("NewApi") 
	@Override
	public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);

		if (preference==null)
			return false;
		
		if (preference instanceof PreferenceScreen)
		{
			PreferenceScreen ps = (PreferenceScreen)preference;
													
			if (ps.getDialog()!= null)
			{
				final Dialog dialog = ((PreferenceScreen)preference).getDialog();
			
			
				Window w = ((Window) dialog.getWindow());
				dialog.isShowing();
				w.findViewById(android.R.id.list);
				dialog.findViewById(android.R.id.list);
			}
		}								

		return false;
	}

	public final void showRestoreDefaultsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restore_defaults);

		builder.setMessage(R.string.do_you_really_want_to_restore);

		builder.setPositiveButton(R.string.restore, new ResetOptionsListener(this));

		builder.setNegativeButton(R.string.cancel, new RestoreDefaultsCancelClickListener(this));
		
		// Cancelling with back has its own listener, separate from the negative button.
		builder.setOnCancelListener(new RestoreDefaultsCancelListener(this));
		builder.show();
	}

	private void filterByLevel(UserLevel lvl)
	{
		if (DebugLog.isDebugEnabled())
			lvl = UserLevel.debug;
		
		Map<String,UserLevel> filter = new HashMap<String,UserLevel>();
		
		if (profileNames.size()==2)
			filter.put("profile",UserLevel.expert);
		else
			filter.put("profile",UserLevel.beginner);
			
		
		filter.put("hlp_log_options",UserLevel.beginner);
		filter.put("Format",UserLevel.beginner);
		filter.put("Format options",UserLevel.advanced);
		filter.put("prefs_gpx_accelerometer_log",UserLevel.expert);
		filter.put("Naming",UserLevel.beginner);
		filter.put("AutoLog",UserLevel.advanced);
		
		filter.put("Trigger",UserLevel.advanced);
		filter.put("hlp_accuracy",UserLevel.expert); // Accuracy filter
		filter.put("prefs_jump_filter", UserLevel.debug);
		
		filter.put("prefs_onlineservices",UserLevel.beginner); // Online services group
		filter.put("hlp_autosend",UserLevel.advanced);     
		filter.put("hlp_publish_ftp",UserLevel.advanced);  
		filter.put("hlp_remotectrl",UserLevel.expert);  
		filter.put("hlp_altitude",UserLevel.advanced); // Altitude
		filter.put("hlp_fix_lost",UserLevel.advanced); // Fix lost
		filter.put("DGPS age",UserLevel.expert);       // DGPS age
		filter.put("hlp_map_options",UserLevel.advanced);    // Map options
		filter.put("hlp_power_options",UserLevel.advanced);
		filter.put("hlp_bluetooth",UserLevel.expert); // Bluetooth
		filter.put("hlp_categories",UserLevel.advanced); // Categories   

		filter.put("hlp_provider",UserLevel.expert);
		filter.put("prefs_file_provider", UserLevel.debug);
		filter.put("prefs_file_provider_path", UserLevel.debug);
		filter.put("prefs_nmea_provider", UserLevel.debug);

		filter.put("hlp_layout",UserLevel.expert); // Layout

		filter.put("prefs_decimal_latlng", UserLevel.pro);				
		filter.put("prefs_decimal_alt", UserLevel.pro);				
		filter.put("Pro",UserLevel.pro); // Pro only options
		filter.put("hlp_settings",UserLevel.beginner);
		filter.put("hlp_finishline",UserLevel.advanced); // Finishline
		filter.put("hlp_carmode",UserLevel.advanced); // Carmode

		filter.put("hlp_backup_restore_gc",UserLevel.debug);
		filter.put("hlp_backup_restore_r",UserLevel.expert);
		filter.put("hlp_backup_restore_l",UserLevel.advanced); // Backup restore
		filter.put("hlp_plugins",UserLevel.beginner); // Plugins
		
		filter.put("prefs_debug_section", UserLevel.debug);
		
		filter.put("prefs_step_log", UserLevel.expert);
		filter.put("prefs_use_gps_standby_with_steps", UserLevel.expert);
		
		filter.put("OFCompr", UserLevel.expert);
		
		filter.put("prefs_support_OSM", UserLevel.debug);
		filter.put("prefs_alternate_service_bind", UserLevel.debug);

		// Unless the action bar default is used, prefs_yrl is shown only with debug logging on.
		if (!AppConfig.useActionBarDefault)
			filter.put("prefs_yrl",UserLevel.debug); // YRL 
		
		if (AppConfig.isTrialExpired())
		{
			filter.put("hlp_broadcast",UserLevel.hidden);
			filter.put("Remote Cfg",UserLevel.hidden);

			filter.put("prefs_log_dir",UserLevel.hidden);
			filter.put("prefs_def_folder",UserLevel.hidden);
			// A non-zero result counts as not granted and hides both account buttons.
			if (PermissionHelper.checkPermission(this, Manifest.permission.GET_ACCOUNTS) != 0)
			{
				filter.put("prefs_select_account_button", UserLevel.hidden);
				filter.put("prefs_select_account_button2", UserLevel.hidden);
			}
		}
		
		if (AppConfig.useActionBarDefault)
			if (PermissionHelper.checkPermission(this, Manifest.permission.GET_ACCOUNTS) != 0)
			{
				filter.put("prefs_select_account_button", UserLevel.hidden);
				filter.put("prefs_select_account_button2", UserLevel.hidden);
			}
		
		filter.put("hlp_profiles_schedules", UserLevel.debug);

		filter.put("prefs_poi_avg_ms", UserLevel.expert);
		filter.put("prefs_poi_by_time", UserLevel.expert);
		filter.put("prefs_poi_by_distance", UserLevel.expert);
		filter.put("prefs_poi_by_steps", UserLevel.expert);


		// One exception ends the whole loop. Because HashMap order is unspecified, which remaining
		// entries get skipped is not predictable.
		try {
			for(Map.Entry<String, UserLevel> entry : filter.entrySet()) {
				String key = entry.getKey();
				// An entry is removed only when its required level is strictly above the current
				// one. With debug logging on, the current level was already raised to
				// UserLevel.debug.
				if (entry.getValue().getLevel()>lvl.getLevel())
				{				
					Preference pref = this.findPreference(key);
					if (pref!=null)
					{
						PreferenceGroup prefGrp;
						Preference prefRem;
						// removePreference only detaches direct children, so the parent recorded
						// by indexPreference is used here. Top-level entries and anything added
						// after indexing have no recorded parent, so they fall back to the group
						// keyed "preferencescreen".
						if (prefParents.containsKey(pref))
						{
							prefGrp = (PreferenceGroup)prefParents.get(pref);
							prefRem = prefGrp.findPreference(key.toString());
							if (prefRem!=null)
								prefGrp.removePreference(prefRem);
							else
							{
								DebugLog.logDebug(tag, "Could not find pref in parent: "+key);								
							}
						}
						else
						{
							DebugLog.logDebug(tag, "Could not find parent (trying main) of: "+key);
							prefGrp = (PreferenceGroup)this.findPreference("preferencescreen");
							if (prefGrp!=null)
							{
								prefRem = prefGrp.findPreference(key.toString());
								if (prefRem!=null)
									prefGrp.removePreference(prefRem);
								else
								{
									DebugLog.logDebug(tag, "Could not find pref in main: "+key);								
								}
							} else
							{
								DebugLog.logDebug(tag, "Could not find main (trouble): "+key);								
							}
						}
					}
					else
					{
						DebugLog.logDebug(tag, "Could not find: "+key);
					}

				}
			}

		} catch (Exception e)
		{
			DebugLog.logErrorWithTrace(tag, "Could not filter by user level", e);

		}
	}

    private void updatePressureControls()
    {
		// prefs_alt_comp must hold a number. Values outside 0 to 6 leave both controls' enabled
		// state unchanged. The block below always syncs the pressure controls to the checkbox.
		int altComp = Integer.parseInt(((MyListPreference)findPreference("prefs_alt_comp")).getValue());
		if (altComp==0)
		{
			findPreference("prefs_ref_pressure_upd").setEnabled(false);
			findPreference("prefs_use_pressure").setEnabled(true);
		}
		else
		if (altComp==6)
		{
			findPreference("prefs_ref_pressure_upd").setEnabled(false);
			findPreference("prefs_use_pressure").setEnabled(false);
			((CheckBoxPreference)findPreference("prefs_use_pressure")).setChecked(false);
		}
		else
		if (altComp==3 || altComp==4 || altComp==5)
		{
			findPreference("prefs_ref_pressure_upd").setEnabled(true);
			findPreference("prefs_use_pressure").setEnabled(true);
			((CheckBoxPreference)findPreference("prefs_use_pressure")).setChecked(true);
		}
		else
		if (altComp==1 || altComp==2)
		{
			findPreference("prefs_ref_pressure_upd").setEnabled(true);
			findPreference("prefs_use_pressure").setEnabled(false);
			((CheckBoxPreference)findPreference("prefs_use_pressure")).setChecked(false);
		}
		
		boolean used = ((CheckBoxPreference)findPreference("prefs_use_pressure")).isChecked();
		findPreference("prefs_pressure").setEnabled(used);
		findPreference("prefs_pressure_button").setEnabled(used);
		findPreference("prefs_pressure_alt_button").setEnabled(used);
		findPreference("prefs_pressure_alt_poi_button").setEnabled(used);
		findPreference("prefs_reset_pressure_button").setEnabled(used);

    }

}
