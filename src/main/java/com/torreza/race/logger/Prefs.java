/*
 * Runs the app's settings screen and also holds the settings themselves as static fields. The
 * activity inflates the preference tree and binds it to the active profile. It wires buttons to
 * listeners and builds the per-category trigger editor and the profile list at run time. It hides
 * entries above the user's level and, while in the foreground, keeps summaries and enabled states
 * in step with the stored values. The static half copies stored values into the prefs_ fields by
 * reflection (loadPreferences), writes chosen fields back (savePreferencesInternal) and caches the
 * category trigger values beside them; storage folders, export/import, locale and track styling
 * are derived from the same fields and the active profile's SharedPreferences.
 */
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
import android.content.UriPermission;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.torreza.DebugLog;
import com.torreza.ToastMode;
import com.torreza.crypto.StringCrypto;
import com.torreza.easytracking.TrackedPreferenceActivity;
import com.torreza.preferences.BlankPreference;
import com.torreza.preferences.EditTextDialogPreference;
import com.torreza.preferences.EncryptedEditTextPreference;
import com.torreza.preferences.FileDirPreference;
import com.torreza.preferences.MultiSelectListPreference;
import com.torreza.preferences.MyListPreference;
import com.torreza.preferences.NegativeTimePickerPreference;
import com.torreza.preferences.TimePickerPreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as the change listener of its preferences only between onResume and onPause, so
 * onSharedPreferenceChanged reacts to edits made while the screen is in the foreground; the static
 * members below are used with or without an instance.
 */
public class Prefs extends TrackedPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	String tag ="Prefs";

	/**
	 * Passed to Help as main_title and main_key; onCreate replaces both with the title and key of
	 * the sub screen it ends up showing.
	 */
	String mainTitle="Overview";
	String mainKey="prefs_overview";

	/**
	 * Entries of the active_profile list, filled in onCreate: "Default", the stored profile names,
	 * then action entries; filterByLevel reads its size.
	 */
	List<String> profileNames = new ArrayList<String>();

	MenuItem helpMenuItem;

	/**
	 * Maps each indexed preference to the group that directly holds it, so filterByLevel can
	 * remove a preference through its real parent; indexPreference fills it from the full tree
	 * before onCreate narrows the shown screen.
	 */
	Map<Preference,Preference> prefParents=new HashMap<Preference,Preference> ();

	/**
	 * Writes the tree depth first: a group's header uses prefix, and its children get newPrefix as
	 * their prefix and newPrefix plus a tab for their own children, while a leaf writes its key,
	 * stored value and title/summary at newPrefix. Called with "" and "" at the root, leaves
	 * directly under it come out indented by one tab.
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
			// getAll() holds only stored keys, so a preference that was never saved prints as
			// "null".
			bw.write(newPrefix+pref.getKey()+" = "+sp.getAll().get(pref.getKey())+"\n");			
			bw.write(newPrefix+"["+pref.getTitle()+" => "+pref.getSummary()+"]\n");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called ahead of super.onCreate, before any view of the activity exists.
		AppConfig.applyTheme(this);
		super.onCreate(savedInstanceState);
		// Order matters: the profile binding and the locale come before the XML is inflated, so
		// whatever applyPreferencesName sets on the preference manager and the language from
		// prefs_locale are in place when the preferences are created.
		PrefsProvider.applyPreferencesName(this,getPreferenceManager());
		Prefs.applyLocale();
		addPreferencesFromResource(R.xml.prefs);

	    if (AppConfig.actionBar!=null)
	    	try {AppConfig.actionBar.setIcon(AppConfig.actionBarIcon);} catch (Exception e) {};


		final PreferenceScreen ps = getPreferenceScreen();
		//
		// Set head-to default color
		//
		ColorPickerPreference colorPref = (ColorPickerPreference)ps.findPreference(this.getString(R.string.prefs_headto_color));
		// Alpha slider on, so the stored ARGB value can carry transparency; the default is the
		// currently loaded prefs_headto_color.
		colorPref.setAlphaSliderEnabled(true);
		colorPref.setDefaultValue(Prefs.prefs_headto_color);

		// fill offline map list with the files
		// found in the maps folder
		//
		final ListPreference offlineMaps = (ListPreference)findPreference("prefs_offline_map");
		// Entries and values are the same file names from the maps folder (getMapsDir creates it
		// when absent), so the stored value is the file name itself.
		String mapsDir[] = Prefs.getMapsDir().list(new MapFileFilter3(this));
		offlineMaps.setEntries(mapsDir);
		offlineMaps.setEntryValues(mapsDir);
		final ListPreference offlineMapsJgw = (ListPreference)findPreference("prefs_offline_jgw");
		String jgwDir[] = Prefs.getMapsDir().list(new JgwFileFilter3(this));
		offlineMapsJgw.setEntries(jgwDir);
		offlineMapsJgw.setEntryValues(jgwDir);

		// Indexing runs on the full tree before any sub screen is made the root, so prefParents
		// covers preferences on nested screens too and those screens get their launch intents.
		for (int i=0;i<getPreferenceScreen().getPreferenceCount();i++)
		{
			indexPreference(getPreferenceScreen().getPreference(i));
		}

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		Date dt = new Date();
		
		
		// In debug mode the whole tree with stored values is dumped to ugl_prefs.txt in the
		// external log folder; a write failure only prints the stack trace and onCreate goes on.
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
		// The folder chooser for prefs_log_dir_new reports back through this callback object.
		fp.callback=new PrefsFileChosenListener(this);

		// The three button sets below (gc, r, l) each get backup, restore and defaults actions;
		// each key must exist in the inflated tree, because findPreference returns null otherwise
		// and the call on it throws.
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
		// Bluetooth server and client: the summary shows the stored address, or "name [address]"
		// when a bonded device has that address, compared without case.
		prefBTServer.setOnPreferenceClickListener(new EnableClickListener(this));

		try {
			prefBTServer.setSummary(this.getString(R.string.bt_address_server,Prefs.prefs_bt_address_server));
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			for (BluetoothDevice pd : pairedDevices) {
				if (Prefs.prefs_bt_address_server.equalsIgnoreCase(pd.getAddress()))
					prefBTServer.setSummary(this.getString(R.string.bt_address_server,pd.getName()+" ["+pd.getAddress()+"]"));
			}
		} catch (Exception e)
		{
			// Any exception here, for example from a device without a Bluetooth adapter where
			// getDefaultAdapter returns null, is logged and the address-only summary stays.
			DebugLog.logErrorWithTrace("BluetoothAdapter", "Error Prefs/BluetoothAdapter", e);
		}

		Preference prefBTClient =  (Preference)findPreference("prefs_bt_address_client");
		prefBTClient.setOnPreferenceClickListener(new DisableClickListener(this));

		try {
			prefBTClient.setSummary(this.getString(R.string.bt_address_client,Prefs.prefs_bt_address_client));
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			for (BluetoothDevice pd : pairedDevices) {
				if (Prefs.prefs_bt_address_client.equalsIgnoreCase(pd.getAddress()))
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
		// The stored default category is shown through AppConfig.delocalizeCategory rather than as
		// raw text.
		defaultCatPref.setSummary(AppConfig.delocalizeCategory(Prefs.prefs_default_cat));
		defaultCatPref.setOnPreferenceClickListener(new CategoryPickerClickListener(this));

		PreferenceScreen preferenceCategory;
		PreferenceCategory pc;
		PreferenceCategory pc2;

		preferenceCategory = (PreferenceScreen)findPreference("hlp_categories");
		// The categories screen from the XML is emptied and rebuilt in code on every creation, in
		// one of two forms chosen by the launch extras.
		preferenceCategory.removeAll();

		final List<String> cats = AppConfig.loadCategories();

		// Extras set by the category buttons below (PreferenceScreen, ShowPreferenceScreen,
		// InsideCat, Cat) select the per-category editor; without all of them the list form is
		// built.
		String preferenceScreen = ((TrackedPreferenceActivity) this).getIntent().getStringExtra("PreferenceScreen");
		Boolean showPreferenceScreen = ((TrackedPreferenceActivity) this).getIntent().getBooleanExtra("ShowPreferenceScreen",false);
		Boolean insideCat = ((TrackedPreferenceActivity) this).getIntent().getBooleanExtra("InsideCat",false);
		String categoryName = ((TrackedPreferenceActivity) this).getIntent().getStringExtra("Cat");


		// Per-category editor: shown only when this activity was started from a category button,
		// with Cat naming the category.
		if (((preferenceScreen!=null) && preferenceScreen.startsWith("hlp_categories")) && showPreferenceScreen && insideCat)
		{
			preferenceCategory.setTitle("Category: "+categoryName);

			pc = new PreferenceCategory(this); 
			pc.setTitle("Color & Width - Screen");
			preferenceCategory.addPreference(pc); 


			EditTextDialogPreference trackWidthSPref = new EditTextDialogPreference(this); 
			trackWidthSPref.setTitle("Track width");
			// Width and colour keys keep the category's case, e.g. Cat "Car" gives
			// prefs_Car_track_width_screen, matching trackKey used by the getters; the defaults
			// shown are the values those getters return now.
			trackWidthSPref.setKey("prefs_"+categoryName+"_track_width_screen");
			trackWidthSPref.setDefaultValue(""+Prefs.getTrackWidthScreen(categoryName,false));
			pc.addPreference(trackWidthSPref);
			updateSummary(trackWidthSPref);

			ColorPickerPreference trackColorSPref = new ColorPickerPreference(this,null); 
			trackColorSPref.setTitle("Track color");
			trackColorSPref.setKey("prefs_"+categoryName+"_track_color_screen");
			trackColorSPref.setDefaultValue(Prefs.getTrackColorScreen(categoryName,false));
			trackColorSPref.setAlphaSliderEnabled(true);
			pc.addPreference(trackColorSPref);
			updateSummary(trackColorSPref);

			EditTextDialogPreference trackBTWidthSPref = new EditTextDialogPreference(this); 
			trackBTWidthSPref.setTitle("Track BT width");
			trackBTWidthSPref.setKey("prefs_"+categoryName+"_BT_track_width_screen");
			trackBTWidthSPref.setDefaultValue(""+Prefs.getTrackWidthScreen(categoryName,true));
			pc.addPreference(trackBTWidthSPref);
			updateSummary(trackBTWidthSPref);

			ColorPickerPreference trackBTColorSPref = new ColorPickerPreference(this,null); 
			trackBTColorSPref.setTitle("Track BT color");
			trackBTColorSPref.setKey("prefs_"+categoryName+"_BT_track_color_screen");
			trackBTColorSPref.setDefaultValue(Prefs.getTrackColorScreen(categoryName,true));
			trackBTColorSPref.setAlphaSliderEnabled(true);
			pc.addPreference(trackBTColorSPref);			
			updateSummary(trackBTColorSPref);

			pc2 = new PreferenceCategory(this); 
			pc2.setTitle("Color & Width - File");
			preferenceCategory.addPreference(pc2); 


			EditTextDialogPreference trackWidthFPref = new EditTextDialogPreference(this); 
			trackWidthFPref.setTitle("Track width");
			trackWidthFPref.setKey("prefs_"+categoryName+"_track_width_file");
			trackWidthFPref.setDefaultValue(""+Prefs.getTrackWidthFile(categoryName,false));
			pc2.addPreference(trackWidthFPref);
			updateSummary(trackWidthFPref);


			ColorPickerPreference trackColorFPref = new ColorPickerPreference(this,null); 
			trackColorFPref.setTitle("Track color");
			trackColorFPref.setKey("prefs_"+categoryName+"_track_color_file");
			// getTrackColorHex returns eight hex digits, which parseColor reads after the "#";
			// e.g. the default green 0xFF00FF00 gives "ff00ff00" and comes back as the same
			// colour.
			trackColorFPref.setDefaultValue(Color.parseColor("#"+Prefs.getTrackColorHex(categoryName,false)));
			trackColorFPref.setAlphaSliderEnabled(true);
			pc2.addPreference(trackColorFPref);
			updateSummary(trackColorFPref);


			EditTextDialogPreference trackBTWidthFPref = new EditTextDialogPreference(this); 
			trackBTWidthFPref.setTitle("Track BT width");
			trackBTWidthFPref.setKey("prefs_"+categoryName+"_BT_track_width_file");
			trackBTWidthFPref.setDefaultValue(""+Prefs.getTrackWidthFile(categoryName,true));
			pc2.addPreference(trackBTWidthFPref);
			updateSummary(trackBTWidthFPref);

			ColorPickerPreference trackBTColorFPref = new ColorPickerPreference(this,null); 
			trackBTColorFPref.setTitle("Track BT color");
			trackBTColorFPref.setKey("prefs_"+categoryName+"_BT_track_color_file");
			trackBTColorFPref.setDefaultValue(Color.parseColor("#"+Prefs.getTrackColorHex(categoryName,true)));
			trackBTColorFPref.setAlphaSliderEnabled(true);
			pc2.addPreference(trackBTColorFPref);
			updateSummary(trackBTColorFPref);


			// Trigger keys use the lower-cased name from here on, e.g. "Car" gives
			// prefs_car_kml_trigger, the form loadCategoryTriggers reads.
			categoryName=categoryName.toLowerCase();

			pc = new PreferenceCategory(this); 
			pc.setTitle("Trigger");
			preferenceCategory.addPreference(pc);
			pc2 = new PreferenceCategory(this); 
			pc2.setTitle("Accuracy");
			preferenceCategory.addPreference(pc2); 

			// With per-category triggers off, the groups stay visible but disabled; below user
			// level 2 they are removed from the screen, while the preferences below are still
			// created inside the detached groups.
			if (!Prefs.prefs_triggers_by_cat)
			{
				pc.setEnabled(false);
				pc2.setEnabled(false);
			}

			if (Prefs.prefs_user_lvl<2)
			{
				preferenceCategory.removePreference(pc);
				preferenceCategory.removePreference(pc2);
			}

			// Each list preference is filled from a resource array pair, and its summary is
			// rebuilt from the stored value right after it is added.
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
			// The remove action receives the lower-cased category name; the button only appears
			// from user level 2.
			btnLP.setOnPreferenceClickListener(new RemoveCategoryClickListener(this,categoryName));

			if (Prefs.prefs_user_lvl>=2)
				preferenceCategory.addPreference(btnLP);

		} else
		{
			// List form: one group holding the add button and the per-category switch (both from
			// user level 2), plus a button per category.
			pc = new PreferenceCategory(this); 
			pc.setTitle("Categories");
			preferenceCategory.addPreference(pc); 

			// Button to add new category
			BlankPreference btnT = new BlankPreference(this);
			btnT.setTitle("Add category");
			btnT.setKey("Add category");
			btnT.setOnPreferenceClickListener(new AddCategoryClickListener(this));

			if (Prefs.prefs_user_lvl>=2)
				pc.addPreference(btnT);
			
			CheckBoxPreference prefC = new CheckBoxPreference(this);
			// Bound to the same key as Prefs.prefs_triggers_by_cat, which selects per-category
			// keys in loadCategoryTriggers.
			prefC.setKey(this.getString(R.string.prefs_triggers_by_cat));
			prefC.setDefaultValue(false);
			prefC.setSummary("Manage different trigger/filter by category");
			prefC.setTitle("Trigger by category");
			prefC.setOnPreferenceChangeListener(new TriggersByCategoryChangeListener(this));
			if (Prefs.prefs_user_lvl>=2)
				pc.addPreference(prefC);

			if (cats!=null)
				for (String cat : cats)
				{
					// Names ending in _BT get no button of their own; their BT width and colour
					// are edited on the base category's screen.
					if (!cat.endsWith("_BT"))
					{
						BlankPreference btn = new BlankPreference(this);
						btn.setTitle(cat);
						btn.setKey(cat);
						if (DebugLog.isDebugEnabled())
							btn.setTitle(btn.getTitle()+" (*)");
						// Each button starts a new instance of this activity with extras that make
						// the next onCreate build that category's editor, without a transition
						// animation.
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
		// Each plugin entry: when AppConfig.hasPermission reports the plugin's permission, the XML
		// entry stays with an installed summary; otherwise it is swapped for a plain Preference
		// with the same title and order, so it keeps its slot and carries the store-link listener.
		if (AppConfig.hasPermission(this, "com.torreza.ultra.gps.l_plugin"))
		{
			plugCheck.setSummary(R.string.installed_click_to_remove);
			plugCheck.setOnPreferenceClickListener(new UninstallPluginClickListener(this));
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
			PreferenceScreen ps3 = (PreferenceScreen)plugCheck;		
			MyListPreference sel =(MyListPreference)ps3.findPreference("prefs_broadcast_type");

			String t = sel.getValue();
			// An absent or non-numeric broadcast type counts as 0, so any value under 10 is raised
			// to "10" while the broadcast plugin is present.
			int tI = 0;
			if (t!=null)
				try { 
					tI=Integer.parseInt(t);
				} catch (Exception e) {}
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
		((EditTextPreference)findPreference("prefs_phone_id")).getEditText().setKeyListener(new PhoneIdKeyListener());
		((EditTextPreference)findPreference("prefs_sail_no")).getEditText().setKeyListener(new SailNoKeyListener());
		((EditTextPreference)findPreference("prefs_rcfg_user")).getEditText().setKeyListener(new IdKeyListener());
		((EditTextDialogPreference)findPreference("prefs_default_name")).getEditText().setKeyListener(new FixedNameKeyListener());

		// Pressure and altitude buttons; their enabled state is set later by
		// updatePressureControls and onSharedPreferenceChanged.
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

		// Schedule fields are usable only in autolog mode "2"; onSharedPreferenceChanged applies
		// the same rule when the mode changes.
		findPreference("prefs_sel_days").setEnabled(isAutolog);
		findPreference("prefs_time_start").setEnabled(isAutolog);
		findPreference("prefs_time_stop").setEnabled(isAutolog);
		
		//
		// Trigger: minimum distance only for triggers above 100
		//
		boolean isKML = Integer.parseInt(((MyListPreference)findPreference("prefs_kml_trigger")).getValue())>100;

		// Minimum distance applies only to trigger values above 100, the time-based range of
		// getKmlTrigger; e.g. "130" enables it and "10" disables it.
		findPreference("prefs_min_distance").setEnabled(isKML);

		// Runs after the XML values are in place, to set the pressure controls from the stored
		// altitude compensation.
		updatePressureControls();

		// Long clicks on rows go to PrefItemLongClickListener, which gets the full root screen
		// captured before any sub screen is chosen.
		getListView().setOnItemLongClickListener(new PrefItemLongClickListener(this,ps));

		//
		// Defaults
		//
		EditTextDialogPreference prefSL = (EditTextDialogPreference)findPreference("prefs_default_remote_folder");
		// These text dialogs expose an extra button, each wired to its own preset picker.
		prefSL.getButton().setOnClickListener(new PresetPickerBClickListener(this,prefSL));

		prefSL = (EditTextDialogPreference)findPreference("prefs_default_name");
		prefSL.getButton().setOnClickListener(new PresetPickerAClickListener(this,prefSL));

		prefSL = (EditTextDialogPreference)findPreference("prefs_default_poi_name");
		prefSL.getButton().setOnClickListener(new PresetPickerCClickListener(this,prefSL));

		//
		// Profiles / monitor
		//


		File[] list = new File(this.getDataDir(), "shared_prefs/").listFiles(new ProfileFileFilter(this));
		// Profile files are found among the app's shared preference files; the list is rebuilt on
		// each creation.
		profileNames.clear();
		profileNames.add("Default");
		for (File f : Arrays.asList(list))
		{			
			// The name follows "_preferences_profile_" (21 characters) with ".xml" removed:
			// "x_preferences_profile_Work.xml" gives "Work"; names still ending in ".bak" after
			// that are skipped.
			String pN = f.getName().substring(f.getName().indexOf("_preferences_profile_")+21).replace(".xml", "");
			if (!pN.endsWith(".bak"))
				profileNames.add(pN);
		}

		// The active profile name lives in a separate preferences file named by PrefsProvider, not
		// in a profile's own file; a missing entry means "Default".
		SharedPreferences pm = ((TrackedPreferenceActivity)this).getSharedPreferences(PrefsProvider.getProfilesInfoPrefsName(this), Context.MODE_PRIVATE);
		String currentProfile = pm.getString("active_profile","Default");

		// Appended action entries, in order: "Professional (*)" when no profile is named exactly
		// "Professional", then "Add new profile", then "Remove current [name]" unless the active
		// one is Default.
		if (!profileNames.contains("Professional"))
			profileNames.add("Professional (*)");

		// Add profile button
		//
		profileNames.add("Add new profile");

		// Remove current profile button
		// 
		if (!currentProfile.equalsIgnoreCase("Default"))
			profileNames.add("Remove current ["+currentProfile+"]");

		MyListPreference prefA = (MyListPreference)findPreference("active_profile");

		// Entries and values are identical, so the selected value is the visible name, action
		// entries included; ProfileChangeListener receives that text.
		String[] profileNamesS = profileNames.toArray(new String[profileNames.size()]);
		String[] profileNamesS2= profileNames.toArray(new String[profileNames.size()]);

		prefA.setEntries(profileNamesS);
		prefA.setEntryValues(profileNamesS2);

		// idx ends at the last case-insensitive match of the current profile, or at 0 ("Default")
		// when none matches; setValueIndex then makes the list show that entry.
		int idx=0;
		for (int i=0;i<profileNamesS2.length;i++)
			if (profileNamesS2[i].equalsIgnoreCase(currentProfile))
				idx=i;

		prefA.setDefaultValue(currentProfile);
		prefA.setValue(currentProfile);
		prefA.setValueIndex(idx);
		prefA.setOnPreferenceChangeListener(new ProfileChangeListener(this,pm,currentProfile));
		updateSummary(prefA);

		prefA = (MyListPreference)findPreference("prefs_user_lvl");

		// Changes of user level go to UserLevelChangeListener together with the profiles info
		// preferences.
		prefA.setOnPreferenceChangeListener(new UserLevelChangeListener(this,pm));
		
		
		
		// Opened for a sub screen (from indexPreference or a category button): that screen becomes
		// the root and gives Help its title and key.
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
			// Without that extra and with the action bar default on, the prefs_yrl screen is the
			// root.
			PreferenceScreen prefScrS = (PreferenceScreen)findPreference("prefs_yrl");
			this.setPreferenceScreen(prefScrS);
			// Outside debug mode, the entry keyed "preferencescreen" is removed from
			// yrl_preferences.
			if (!DebugLog.isDebugEnabled())
			{
				PreferenceCategory pcS = (PreferenceCategory)prefScrS.findPreference("yrl_preferences");
				pcS.removePreference(pcS.findPreference("preferencescreen"));
			}
			mainTitle = (String) prefScrS.getTitle();
			mainKey = prefScrS.getKey();
										
		}

		// prefs_user_lvl 0 to 3 map to beginner, advanced, expert and pro; other values filter
		// nothing. filterByLevel looks keys up in the screen that is the root by now, so keys
		// outside it are only logged.
		if (Prefs.prefs_user_lvl==0)
		{
			filterByLevel(UserLevel.beginner);						
		}
		if (Prefs.prefs_user_lvl==1)
		{
			filterByLevel(UserLevel.advanced);
		}
		else
		if (Prefs.prefs_user_lvl==2)
		{
			filterByLevel(UserLevel.expert);						
		}
		else
		if (Prefs.prefs_user_lvl==3)
		{
			filterByLevel(UserLevel.pro);						
		}


	}

	/**
	 * Asks whether to activate Professional; the positive button passes the profiles info
	 * preferences and the caller's editor to ActiveProfileListener, and this method itself commits
	 * nothing.
	 */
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

		// Each increase here is matched by the decrease in onPause.
		AppConfig.increaseForegroundCounter();
		PreferenceScreen ps = getPreferenceScreen();
		SharedPreferences sp = ps.getSharedPreferences(); 
		// Listens to the root screen's preferences only while in the foreground; onPause
		// unregisters the same object.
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

		// key is used without a null check, so each change event must carry a key; resets go
		// through emptied rather than Editor.clear for that reason.
		if (key.equalsIgnoreCase("prefs_use_pressure"))
		{
			// prefC is null when the key is not on the current root screen, and then the
			// dependents are left alone.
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
			// When AppConfig.hardwareAccelerated is set, a change of this key unchecks the box
			// again and shows the reason in a toast.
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
			// The stored list value is text; "2" (schedule) enables the day and time fields, while
			// e.g. "0" disables them.
			boolean isAutolog = Integer.parseInt(sharedPreferences.getString(key, "0"))==2;		
			findPreference("prefs_sel_days").setEnabled(isAutolog);
			findPreference("prefs_time_start").setEnabled(isAutolog);
			findPreference("prefs_time_stop").setEnabled(isAutolog);
		}

		if (key.equalsIgnoreCase("prefs_kml_trigger"))
		{
			// Same threshold as in onCreate: a trigger above 100 enables the minimum distance.
			boolean isKML = Integer.parseInt(sharedPreferences.getString("prefs_kml_trigger", "0"))>100;			
			if (findPreference("prefs_min_distance")!=null)
				findPreference("prefs_min_distance").setEnabled(isKML);
		}

		// Changes of altitude compensation re-derive which pressure controls apply.
		if (key.equalsIgnoreCase("prefs_alt_comp")) updatePressureControls();
		
		// Refreshes the changed preference's summary; for a key not on the current screen,
		// findPreference gives null and updateSummary, matching no type, does nothing.
		updateSummary(findPreference(key));


	}

	/**
	 * Depth-first search for the group that directly contains a preference with the given key,
	 * compared without case; returns null when start is not a group or nothing matches. A child
	 * without a key throws inside the loop, and the catch makes that group, with its remaining
	 * children, count as not found.
	 */
	Preference findParent(Preference start, String key)
	{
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
		// Walks the tree: each child of a category or screen is put into prefParents with its
		// direct parent and then visited; leaves only get their summary set.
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
			// A non-empty screen gets an intent and click listener that open this activity with
			// the screen's key as the root (see the end of onCreate).
			if (pS.getPreferenceCount()>0)
			{
				if (DebugLog.isDebugEnabled())
				{
					pS.setTitle(pS.getTitle()+" (*)");
				}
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
			// Blank preferences launch this activity with their own key as PreferenceScreen, so
			// that key must name a PreferenceScreen for the cast at the end of onCreate to hold.
			BlankPreference pa=(BlankPreference)pref;
			if (DebugLog.isDebugEnabled())
				pa.setTitle(pa.getTitle()+" (*)");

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

	/**
	 * Sets the summary from the preference's current value; the type tests are not exclusive, so a
	 * preference matching several ends with the summary of the last matching block.
	 */
	private void updateSummary(Preference pref)
	{			        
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
				// A summary template given as "@string/name" is resolved by name through
				// StringRes.
				if (mySummary.startsWith("@string"))
					mySummary=this.getString(StringRes.getResourceId(mySummary.replace("@string/","")));

				// The entry text replaces "!value!" or "%value%"; without either, it is appended
				// after a blank line. E.g. "Every %value%" with entry "5 s" gives "Every 5 s".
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
					// An empty chosen folder shows the default storage folder instead, marked with
					// "* ".
					if (Prefs.prefs_log_dir_new.equalsIgnoreCase("") && Prefs.getStorageDir()!=null)
						pref.setSummary("* "+Prefs.getStorageDir().getPath());
				}
			}
		}

		if (pref instanceof EditTextDialogPreference)
		{
			pref.setSummary(((EditTextDialogPreference)pref).getValue());			
		}

		if (pref instanceof TimePickerPreference)
		{
			// Start and stop are compared as times of today; when start is later, e.g. 22:00 to
			// 06:00, the stop summary gets "(next day)". Values are read as "H:mm" text, with
			// 07:00 and 18:00 when not stored.
			if (((TimePickerPreference)pref).getKey().equalsIgnoreCase("prefs_time_start") ||
					((TimePickerPreference)pref).getKey().equalsIgnoreCase("prefs_time_stop"))
			{
				// prepare prefs_time_stop summary update if earlier hour => Show (next day)
				Date d = new Date();
				PreferenceScreen ps = this.getPreferenceScreen();
				SharedPreferences sp = ps.getSharedPreferences();

				String s=sp.getString("prefs_time_start", "07:00");
				String e=sp.getString("prefs_time_stop", "18:00");

				int sH = Integer.valueOf(s.split(":")[0]);
				int sM = Integer.valueOf(s.split(":")[1]);
				int eH = Integer.valueOf(e.split(":")[0]);
				int eM = Integer.valueOf(e.split(":")[1]);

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

			// When the field masks input, the summary shows one asterisk per character of the
			// stored text instead of the text itself.
			if (pref2.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod)
			{
				String summary="";
				for (int i=0;i<pref2.getText().length();i++)
					summary+="*";
				pref.setSummary(summary);

			} else
				pref.setSummary(((EncryptedEditTextPreference)pref).getText());
		}
		if (pref instanceof ColorPickerPreference)
		{                                            
			ColorPickerPreference pref2 = (ColorPickerPreference)pref;
			// Shown as the ARGB value in hex, e.g. 0xFFFF0000 gives "ffff0000".
			pref.setSummary(Integer.toHexString(pref2.getValue()));
		}



	}	        


	/**
	 * Request and result codes are tested independently, not as else-if, so result codes 20006 and
	 * 20010 act whatever the request was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		DebugLog.showToast(this, "Prefs", "Prefs.java onActivityResult req: "+requestCode+" res:"+resultCode, ToastMode.debug);

		// 10006 and 10005 reopen the device picker, for the server and the client address
		// respectively.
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
			// For request 10004, the listed result codes are passed on to this activity's caller
			// together with the data, and this screen closes.
			if ((resultCode == 20001) || (resultCode== 20004) || (resultCode== 20003) || (resultCode==20005))
			{
				this.setResult(resultCode, intent);
				this.finish();
			}			        	
		}
		// 20006 restarts this screen with the same intent, so onCreate rebuilds it from the
		// current values.
		if (resultCode==20006)
		{
			this.finish();
			startActivity(getIntent());
		}

		// 20010 shows prefs_google_id in a toast and copies prefs_user into the autosend address
		// preference and its summary.
		if (resultCode==20010)
		{
			Toast.makeText(this.getApplicationContext(),Prefs.prefs_google_id,Toast.LENGTH_SHORT).show();

			EditTextPreference prefS = (EditTextPreference)this.findPreference("prefs_autosend_to");
			prefS.setText(Prefs.prefs_user);
			prefS.setSummary(Prefs.prefs_user);	                
		}

	}


	/**
	 * Lists two fixed actions followed by the bonded devices, so device i of pairedDevices is at
	 * row i + 2; BluetoothAddressPickerListener gets boServer and the same device array.
	 */
	void showBluetoothPicker(boolean boServer) {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			DebugLog.showToast(this,tag, "Bluetooth not available",ToastMode.always);
		} else
		{
			BluetoothDevice[] pairedDevices = mBluetoothAdapter.getBondedDevices().toArray(new BluetoothDevice[0]);

			ArrayList<IconItem> bluetoothItems = new ArrayList<IconItem>();
			bluetoothItems.add(new IconItem(0, "", this.getString(R.string.pair_new_device),android.R.drawable.ic_menu_add));
			bluetoothItems.add(new IconItem(0, "", this.getString(R.string.deactivate),android.R.drawable.ic_menu_delete));

			for (BluetoothDevice pd : pairedDevices) {
				bluetoothItems.add(new IconItem(0, "", pd.getName()+"\n"+pd.getAddress(),android.R.drawable.ic_menu_agenda));
			}


			IconListAdapter adapter = new IconListAdapter(this,this,bluetoothItems,bluetoothItems);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_bt_device);
			builder.setAdapter(adapter, new BluetoothAddressPickerListener(this,boServer,pairedDevices));
			AlertDialog alert = builder.create();
			alert.show();
		}			        	
	}


	/**
	 * The help item is only added where an action bar is supported; returning false otherwise
	 * shows no menu.
	 */
	@SuppressLint("NewApi") 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (AppConfig.isActionBarSupported())
		{
		    helpMenuItem =menu.add(10,R.string.Help,0,R.string.Help).setIcon(android.R.drawable.ic_menu_help);
			
			if (AppConfig.isActionBarSupported()) helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return(true);
		}
		
		return false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item is routed as id -1; handleMenuItem returns true for any id, handled or not.
		if (item==null) return handleMenuItem(-1);
		return handleMenuItem(item.getItemId());
	}

	private boolean handleMenuItem(int id) {
		switch(id) {

		case R.string.Help:
		{            	
			// Help receives the title and key of the screen shown; see mainTitle.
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
		// The superclass handles the click; this method returns false on each path.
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

	/**
	 * Confirmation before restoring defaults; restore, cancel and dismissal each go to their own
	 * listener.
	 */
	public final void showRestoreDefaultsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restore_defaults);

		builder.setMessage(R.string.do_you_really_want_to_restore);

		builder.setPositiveButton(R.string.restore, new ResetOptionsListener(this));

		builder.setNegativeButton(R.string.cancel, new CancelClickListener2(this));
		
		builder.setOnCancelListener(new CancelListener5(this));
		builder.show();
	}

	/**
	 * Removes from the current root each mapped key whose level is above lvl; keys without an
	 * entry stay visible.
	 */
	private void filterByLevel(UserLevel lvl)
	{
		// Debug mode overrides the caller's level with UserLevel.debug.
		if (DebugLog.isDebugEnabled())
			lvl = UserLevel.debug;
		
		Map<String,UserLevel> filter = new HashMap<String,UserLevel>();
		
		if (profileNames.size()==2)
			filter.put("profile",UserLevel.expert);
		else
			filter.put("profile",UserLevel.beginner);
			
		
		// Keys are preference keys looked up with findPreference; a key that is not on the current
		// root is only logged.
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
		filter.put("prefs_alt_service_bind", UserLevel.debug);

		// prefs_yrl is hidden below debug level unless the action bar default makes it the root
		// screen.
		if (!AppConfig.useActionBarDefault)
			filter.put("prefs_yrl",UserLevel.debug); // YRL 
		
		// After the trial ends, broadcast, remote configuration and folder choices are hidden, and
		// so are the account buttons when GET_ACCOUNTS is not granted (checkPermission other than
		// 0).
		if (AppConfig.isTrialExpired())
		{
			filter.put("hlp_broadcast",UserLevel.hidden);
			filter.put("Remote Cfg",UserLevel.hidden);

			filter.put("prefs_log_dir",UserLevel.hidden);
			filter.put("prefs_def_folder",UserLevel.hidden);
			if (PermissionCompat.checkPermission(this, Manifest.permission.GET_ACCOUNTS) != 0)
			{
				filter.put("prefs_select_account_button", UserLevel.hidden);
				filter.put("prefs_select_account_button2", UserLevel.hidden);
			}
		}
		
		// With the action bar default, the account buttons are hidden whenever GET_ACCOUNTS is not
		// granted, trial or not.
		if (AppConfig.useActionBarDefault)
			if (PermissionCompat.checkPermission(this, Manifest.permission.GET_ACCOUNTS) != 0)
			{
				filter.put("prefs_select_account_button", UserLevel.hidden);
				filter.put("prefs_select_account_button2", UserLevel.hidden);
			}
		
		filter.put("hlp_profiles_schedules", UserLevel.debug);

		filter.put("prefs_poi_avg_ms", UserLevel.expert);
		filter.put("prefs_poi_by_time", UserLevel.expert);
		filter.put("prefs_poi_by_distance", UserLevel.expert);
		filter.put("prefs_poi_by_steps", UserLevel.expert);


		// Any exception stops the loop and is logged; preferences already removed stay removed.
		try {
			for(Map.Entry<String, UserLevel> entry : filter.entrySet()) {
				String key = entry.getKey();
				// Compares UserLevel.getLevel() values; an entry at the same level as lvl stays.
				if (entry.getValue().getLevel()>lvl.getLevel())
				{				
					Preference pref = this.findPreference(key);
					if (pref!=null)
					{
						PreferenceGroup prefGrp;
						Preference prefRem;
						// The parent comes from prefParents; removal goes through that group
						// because PreferenceGroup.removePreference only removes direct children.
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
							// Without an indexed parent, the group keyed "preferencescreen" is
							// tried.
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

    /**
     * Derives the pressure controls from prefs_alt_comp: 0 leaves the checkbox as it is, 6 and 1–2
     * force it off, 3–5 force it on, and other values change neither. prefs_ref_pressure_upd is
     * enabled for 1 to 5 and disabled for 0 and 6.
     */
    private void updatePressureControls()
    {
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
		
		// The pressure value and its buttons follow the checkbox, whatever set it; the same rule
		// runs when prefs_use_pressure changes.
		boolean used = ((CheckBoxPreference)findPreference("prefs_use_pressure")).isChecked();
		findPreference("prefs_pressure").setEnabled(used);
		findPreference("prefs_pressure_button").setEnabled(used);
		findPreference("prefs_pressure_alt_button").setEnabled(used);
		findPreference("prefs_pressure_alt_poi_button").setEnabled(used);
		findPreference("prefs_reset_pressure_button").setEnabled(used);

    }

	// ------------------------------------------------------------------------------------------
	// The settings model: static copies of the stored settings, read and written all over the
	// app. A field prefs_x is stored under the key "prefs_x" of the active profile's
	// SharedPreferences (PrefsProvider); StringRes sets the same fields by name.
	// ------------------------------------------------------------------------------------------

	public static boolean prefs_AutoLogInPassive = false;
	public static boolean prefs_alt = false;
	public static boolean prefs_alt_freq_increase = false;
	public static boolean prefs_alt_service_bind = false;
	public static boolean prefs_always_use_GP_RMC_GGA_GSA_GSV = false;
	public static boolean prefs_as_overlay = false;
	public static boolean prefs_async_send = true;
	public static boolean prefs_autosend_email = false;
	public static boolean prefs_backgroundgps = false;
	public static boolean prefs_broadcast = false;
	public static boolean prefs_bt_dual = false;
	public static boolean prefs_bt_forward_internal = false;
	public static boolean prefs_bt_mock = false;
	public static boolean prefs_bt_support = false;
	public static boolean prefs_cleanup = false;
	public static boolean prefs_compr_kml = false;
	public static boolean prefs_compr_nmea = false;
	public static boolean prefs_compr_of_csv = false;
	public static boolean prefs_compr_of_gpx = false;
	public static boolean prefs_compr_of_kml = false;
	public static boolean prefs_compr_of_nmea = false;
	public static boolean prefs_csv_UTMorMGRS = false;
	public static boolean prefs_csv_verbose_time_info = false;
	public static boolean prefs_custom_grid_main_active = false;
	public static boolean prefs_db_v2 = false;
	public static boolean prefs_dgps_lost = false;
	public static boolean prefs_ensure_gps_deactivation_on_time = false;
	public static boolean prefs_example_pois = true;
	public static boolean prefs_exit_on_idle = false;
	public static boolean prefs_finishline = false;
	public static boolean prefs_fix_gpsdate = false;
	public static boolean prefs_fl_log_summary = false;
	public static boolean prefs_fl_stop_log = false;
	public static boolean prefs_flashled = false;
	public static boolean prefs_force_startNmark = false;
	public static boolean prefs_full_screen = false;
	public static boolean prefs_gc_backup_auto = false;
	public static boolean prefs_gcm = false;
	public static boolean prefs_gcm_notify = false;
	public static boolean prefs_gen_poi = false;
	public static boolean prefs_gpx_comments = false;
	public static boolean prefs_gpx_ms = false;
	public static boolean prefs_gpx_speed = false;
	public static boolean prefs_include_vt_lnk = false;
	/** Set again by loadCategoryTriggers from the category's key while triggers go by category. */
	public static boolean prefs_jump_filter = false;
	public static boolean prefs_lock_custom_grid = false;
	public static boolean prefs_lock_custom_grid_main = false;
	public static boolean prefs_long_term = false;
	public static boolean prefs_moon_data = false;
	public static boolean prefs_new_MapOpts = false;
	public static boolean prefs_new_resume = false;
	public static boolean prefs_new_signin = false;
	public static boolean prefs_omit_comments = false;
	public static boolean prefs_op_attach = true;
	public static boolean prefs_op_auto_send = false;
	public static boolean prefs_op_dropbox = false;
	public static boolean prefs_op_googledrive = false;
	public static boolean prefs_op_merge = false;
	public static boolean prefs_op_publishFTP = false;
	public static boolean prefs_op_publishUOS = false;
	public static boolean prefs_op_skydrive = false;
	public static boolean prefs_playsound = false;
	public static boolean prefs_pos_info = false;
	public static boolean prefs_quickcontrol_user = false;
	public static boolean prefs_segment_summary = false;
	public static boolean prefs_share_db = false;
	public static boolean prefs_show_custom_grid = false;
	public static boolean prefs_show_custom_grid_main = false;
	public static boolean prefs_show_scale = false;
	public static boolean prefs_showabout = true;
	public static boolean prefs_simplify = false;
	public static boolean prefs_sms_fline = false;
	public static boolean prefs_snd_csv = false;
	public static boolean prefs_snd_gpx = true;
	public static boolean prefs_snd_kml = true;
	public static boolean prefs_snd_nmea = false;
	public static boolean prefs_start_in_map = false;
	public static boolean prefs_start_in_tracks = false;
	public static boolean prefs_step_log = false;
	/** Stopping a log asks first. */
	public static boolean prefs_stop_log_dlg = true;
	/**
	 * Chooses per-category keys in loadCategoryTriggers and enables the category screen's Trigger
	 * and Accuracy groups.
	 */
	public static boolean prefs_triggers_by_cat = false;
	public static boolean prefs_ugl_nmea_dbg = false;
	public static boolean prefs_use_OWN_fences = false;
	public static boolean prefs_use_google_id = false;
	public static boolean prefs_use_gps_standby = false;
	public static boolean prefs_use_gps_standby_with_steps = false;
	public static boolean prefs_use_html_mail = false;
	public static boolean prefs_use_maps_activtiy = true;
	public static boolean prefs_use_nmea_ext = false;
	public static boolean prefs_use_offline_jgw = false;
	public static boolean prefs_use_offline_maps = false;
	public static boolean prefs_use_outgoing_conn = false;
	public static boolean prefs_use_pressure = false;
	public static boolean prefs_vibrate = false;
	public static boolean prefs_welcome_shown = false;

	public static int prefs_activity_recognition = 0;
	public static int prefs_alt_comp = 0;
	public static int prefs_altitudeMode = 0;
	public static int prefs_auto_follow = 1;
	public static int prefs_autolog_mode = 0;
	public static int prefs_autosend = 0;
	/** Quick control buttons: resource id of the chosen action, with its entry name in _str. */
	public static int prefs_b1_id = 0;
	public static int prefs_b2_id = 0;
	public static int prefs_b3_id = 0;
	public static int prefs_b4_id = 0;
	public static int prefs_b5_id = 0;
	public static int prefs_b6_id = 0;
	public static int prefs_b7_id = 0;
	public static int prefs_b8_id = 0;
	public static int prefs_broadcast_max = 100;
	public static int prefs_broadcast_min = 1;
	public static int prefs_broadcast_mode = 0;
	public static int prefs_csv_poi_mode = 0;
	public static int prefs_decimal_alt = 1;
	public static int prefs_dgps_age = 0;
	public static int prefs_dropbox_mode = 0;
	public static int prefs_existingfile = 1;
	public static int prefs_file_provider = 0;
	public static int prefs_file_type_order = 0;
	public static int prefs_finishline_delay = 0;
	public static int prefs_fix_gpsdate_last_ntp_offset_in_ms = 0;
	public static int prefs_fix_gpsdate_offset_in_ms = 0;
	public static int prefs_ftp_mode = 0;
	public static int prefs_ftp_port = 21;
	public static int prefs_fusion_prio = 100;
	public static int prefs_fusion_provider = 0;
	public static int prefs_geofences = 0;
	public static int prefs_gps_provider = 2;
	public static int prefs_gpx_accelerometer_log = 0;
	public static int prefs_gpx_format = 0;
	public static int prefs_latlon_format = 0;
	public static int prefs_units = 0;
	/**
	 * ARGB head-to colour, edited with an alpha slider in onCreate.
	 */
	public static int prefs_headto_color = 0xFFFF0000;
	public static int prefs_headto_width = 3;
	public static int prefs_map = 0;
	public static int prefs_map_Bearing = 0;
	public static int prefs_map_Follow = 0;
	public static int prefs_map_Tilt = 0;
	public static int prefs_map_Zoom = 0;
	public static int prefs_network_provider = 1;
	public static int prefs_nmea_provider = 0;
	public static int prefs_notification_type = 1;
	public static int prefs_passive_provider = 0;
	public static int prefs_poi_avg_ms = 0;
	public static int prefs_ref_pressure_upd = 0;
	public static int prefs_theme = 0;
	public static int prefs_time_offset_in_ms = 0;
	/**
	 * 0 to 3 select the level passed to filterByLevel; the category screen's trigger groups and
	 * buttons need 2 or more.
	 */
	public static int prefs_user_lvl = 0;

	public static float prefs_alt_ofst = 0f;
	public static float prefs_fl_bow_ofst = 0f;
	public static float prefs_pressure = 1013.25f;
	public static float prefs_rating = 0f;

	public static String prefs_autosend_to = "";
	public static String prefs_b1_id_str = "";
	public static String prefs_b2_id_str = "";
	public static String prefs_b3_id_str = "";
	public static String prefs_b4_id_str = "";
	public static String prefs_b5_id_str = "";
	public static String prefs_b6_id_str = "";
	public static String prefs_b7_id_str = "";
	public static String prefs_b8_id_str = "";
	public static String prefs_bt_address_client = "";
	public static String prefs_bt_address_server = "";
	public static String prefs_bt_talkerid = "$GP";
	/**
	 * Comma-separated, with each category followed later by its _BT twin in this default.
	 */
	public static String prefs_cats = "Car,Hike,Train,Bus,Plane,Bike,Horse,Ship,Swim,Misc,Car_BT,Hike_BT,Train_BT,Bus_BT,Plane_BT,Bike_BT,Horse_BT,Ship_BT,Swim_BT,Misc_BT";
	public static String prefs_csv_char = ",";
	public static String prefs_db_key = "";
	public static String prefs_db_sec = "";
	/**
	 * Sub-folder of the storage folder that currentLogDir uses when it exists.
	 */
	public static String prefs_def_folder = "GPSLogs";
	public static String prefs_default_cat = "";
	public static String prefs_default_name = "";
	public static String prefs_default_remote_folder = "#SameAsFileName#";
	public static String prefs_ftp_dir = "";
	public static String prefs_ftp_pw = "";
	/** A server still containing "your_server" counts as not configured (ReportSender). */
	public static String prefs_ftp_server = "ftp.your_server.com";
	public static String prefs_ftp_url = "";
	public static String prefs_ftp_user = "";
	public static String prefs_google_id = "";
	public static String prefs_google_name = "";
	public static String prefs_kml_trigger_2nd = "5";
	public static String prefs_last_cat = "";
	/** Language code forced on the app; null or "" keeps the system's. */
	public static String prefs_locale = null;
	/** Name of the log folder made on the external storage when prefs_log_dir_new is empty. */
	public static String prefs_log_dir = "GPSLogs";
	/**
	 * Empty means the default folder from prefs_log_dir; updateSummary marks that case with "* ".
	 */
	public static String prefs_log_dir_new = "";
	public static String prefs_offline_jgw = "";
	public static String prefs_offline_map = "";
	public static String prefs_phone_id = "";
	public static String prefs_publish_method = "";
	public static String prefs_rcfg_pw = "";
	public static String prefs_rcfg_user = "";
	public static String prefs_sail_no = "";
	public static String prefs_smartmgr = "com.samsung.android.sm";
	public static String prefs_sms_number = "";
	/**
	 * Stored as "HH:mm" text; updateSummary splits it at ":".
	 */
	public static String prefs_time_start = "07:00";
	public static String prefs_time_stop = "18:00";
	public static String prefs_token = "";
	public static String prefs_user = "";

	/** Record delimiter of written CSV files; not a stored setting. */
	public static char prefs_RecordDelimiter = '\n';

	/** Item index chosen in the trigger override dialog; read by the service's "cTrigger". */
	public static int overwrite_trigger = 0;

	/** Cleared when the profile changes, so the next getStorageDir resolves the folder again. */
	public static File cached_StorageDir = null;

	/**
	 * Context used by the static reads and writes and by applyLocale; set through setContext.
	 */
	static Context appContext = null;
	static GPSService gpsService = null;
	/**
	 * Cached result of getPermittedUri; reset by resetCachedUris.
	 */
	private static Uri cachedUri = null;

	/** Trigger and filter values of the category that loadCategoryTriggers loaded last. */
	private static String triggerCategory = "default";
	private static int catKmlTrigger = 5;
	private static int catMinDistance = 0;
	private static boolean catLogStopsOn = false;
	private static int catLogStops = 120;
	private static boolean catUseKalman = true;
	private static int catMinAccuracy = 0;
	private static int catGpsDeactivationAfter = 0;

	/** Fields the app itself changes; savePreferences writes only these (the screen writes the rest). */
	private static final List<String> STATE = Arrays.asList("prefs_auto_follow", "prefs_autolog_mode",
			"prefs_b1_id", "prefs_b2_id", "prefs_b3_id", "prefs_b4_id", "prefs_b5_id", "prefs_b6_id", "prefs_b7_id", "prefs_b8_id",
			"prefs_b1_id_str", "prefs_b2_id_str", "prefs_b3_id_str", "prefs_b4_id_str", "prefs_b5_id_str", "prefs_b6_id_str",
			"prefs_b7_id_str", "prefs_b8_id_str", "prefs_backgroundgps", "prefs_broadcast", "prefs_bt_address_client",
			"prefs_bt_address_server", "prefs_cats", "prefs_cleanup", "prefs_custom_grid_main_active", "prefs_db_key",
			"prefs_db_sec", "prefs_db_v2", "prefs_def_folder", "prefs_default_cat", "prefs_fix_gpsdate_last_ntp_offset_in_ms",
			"prefs_alt_ofst", "prefs_fl_bow_ofst", "prefs_google_id", "prefs_google_name", "prefs_last_cat", "prefs_log_dir_new",
			"prefs_map", "prefs_map_Bearing", "prefs_map_Follow", "prefs_map_Tilt", "prefs_map_Zoom", "prefs_offline_jgw",
			"prefs_offline_map", "prefs_phone_id", "prefs_pressure", "prefs_rating", "prefs_rcfg_pw", "prefs_rcfg_user",
			"prefs_sail_no", "prefs_show_custom_grid_main", "prefs_showabout", "prefs_token", "prefs_triggers_by_cat",
			"prefs_user", "prefs_welcome_shown");
	/** Numbers kept as numbers when not stored yet; other numbers are stored as text, like list and text preferences keep them. */
	private static final List<String> NUMERIC = Arrays.asList("prefs_auto_follow", "prefs_b1_id", "prefs_b2_id",
			"prefs_b3_id", "prefs_b4_id", "prefs_b5_id", "prefs_b6_id", "prefs_b7_id", "prefs_b8_id",
			"prefs_fix_gpsdate_last_ntp_offset_in_ms", "prefs_headto_color", "prefs_map", "prefs_map_Bearing",
			"prefs_map_Follow", "prefs_map_Tilt", "prefs_map_Zoom", "prefs_rating",
			// kept by IntListPreference rows
			"prefs_activity_recognition", "prefs_altitudeMode", "prefs_broadcast_max", "prefs_broadcast_min",
			"prefs_broadcast_mode", "prefs_csv_poi_mode", "prefs_dgps_age", "prefs_dropbox_mode", "prefs_existingfile",
			"prefs_file_provider", "prefs_file_type_order", "prefs_ftp_mode", "prefs_fusion_prio", "prefs_gpx_accelerometer_log",
			"prefs_gpx_format", "prefs_headto_width", "prefs_nmea_provider", "prefs_notification_type", "prefs_poi_avg_ms",
			"prefs_theme");
	/** Stored encrypted, as EncryptedEditTextPreference keeps them (values over 20 characters). */
	private static final List<String> ENCRYPTED = Arrays.asList("prefs_ftp_pw", "prefs_rcfg_pw");
	/** The initial values above, taken before anything changes them. */
	private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

	static {
		// Runs after the field initializers above it, so DEFAULTS holds the declared values; a
		// prefs_ field declared below this block would be captured at 0, false or null.
		try {
			for (Field f : prefFields())
				DEFAULTS.put(f.getName(), f.get(null));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Selects the static fields whose names start with prefs_ and whose type is String, boolean,
	 * int or float; prefs_RecordDelimiter (a char) and fields without that prefix are left out of
	 * load, save and DEFAULTS.
	 */
	private static List<Field> prefFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : Prefs.class.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("prefs_")
					&& (t == String.class || t == boolean.class || t == int.class || t == float.class))
				fields.add(f);
		}
		return fields;
	}

	/**
	 * Reads through appContext, so setContext must have run first.
	 */
	private static SharedPreferences activePrefs() {
		return PrefsProvider.getActiveSharedPreferences(appContext);
	}

	/** A stored number or numeric text; anything else gives def. */
	private static double number(Object value, double def) {
		// E.g. 3 or "130" give their value, while "abc" gives def; null becomes the text "null"
		// and also gives def, as do Booleans.
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Null gives def; otherwise only text equal to "true", in any case, gives true.
	 */
	private static boolean bool(Object value, boolean def) {
		return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
	}

	/** A failure is logged and leaves the text as it is. */
	private static String crypt(String text, boolean encrypt) {
		try {
			// StringCrypto is called on the whole text; on any exception the input comes back
			// unchanged.
			return encrypt ? StringCrypto.encrypt(text) : StringCrypto.decrypt(text);
		} catch (Exception e) {
			DebugLog.logErrorWithTrace("Prefs", "StringCrypto", e);
			return text;
		}
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void setGpsService(GPSService service) {
		gpsService = service;
	}

	/** Reads every field from the active profile; a missing key gives the field's initial value. */
	public static void loadPreferences() {
		// Snapshot of the stored map; fields are set from it one by one.
		Map<String, ?> stored = activePrefs().getAll();
		try {
			for (Field f : prefFields()) {
				Object v = stored.get(f.getName());
				Object def = DEFAULTS.get(f.getName());
				// Missing key: the initial value. Booleans go through bool, ints and floats
				// through number (ints truncated, so "12.7" gives 12, and unparsable text keeps
				// the initial value). The two encrypted strings are decrypted only when longer
				// than 20 characters; shorter ones are taken as plain text.
				if (v == null)
					f.set(null, def);
				else if (f.getType() == boolean.class)
					f.set(null, bool(v, (Boolean) def));
				else if (f.getType() == int.class)
					f.set(null, (int) number(v, (Integer) def));
				else if (f.getType() == float.class)
					f.set(null, (float) number(v, (Float) def));
				else if (ENCRYPTED.contains(f.getName()) && v.toString().length() > 20)
					f.set(null, crypt(v.toString(), false));
				else
					f.set(null, v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Re-reads the last trigger category, which also overwrites the prefs_jump_filter just
		// loaded above with the category's value.
		loadCategoryTriggers(triggerCategory);
	}

	public static void savePreferences() {
		// STATE fields only, committed before returning.
		savePreferencesInternal(false, false);
	}

	/** For the settings screen's own actions: the same values, written without waiting. */
	public static void savePreferencesBasic() {
		savePreferencesInternal(false, true);
	}

	/**
	 * all: every field, also those the settings screen edits (after code or a remote config set
	 * them); otherwise only the fields the app changes itself. async: apply instead of commit.
	 * A number keeps the type it is stored with.
	 */
	public static void savePreferencesInternal(boolean all, boolean async) {
		// One editor for all fields, written at the end by commit or apply.
		SharedPreferences sp = activePrefs();
		Map<String, ?> stored = sp.getAll();
		SharedPreferences.Editor editor = sp.edit();
		try {
			for (Field f : prefFields()) {
				String key = f.getName();
				// Without all, a field not listed in STATE is skipped, so a new field the app
				// changes itself must be added there to be saved.
				if (!all && !STATE.contains(key))
					continue;
				Object v = f.get(null);
				Object old = stored.get(key);
				// A null value removes the key (prefs_locale starts as null). Strings of ENCRYPTED
				// fields are encrypted unless empty. An int or float is written as a number when
				// the key already holds a number, or holds nothing and the field is in NUMERIC;
				// otherwise it is written as text, e.g. prefs_alt_ofst 1.5 over stored text
				// becomes "1.5".
				if (v == null)
					editor.remove(key);
				else if (v instanceof Boolean)
					editor.putBoolean(key, (Boolean) v);
				else if (v instanceof String)
					editor.putString(key, ENCRYPTED.contains(key) && !v.toString().equalsIgnoreCase("") ? crypt((String) v, true) : (String) v);
				else if (old instanceof Number || (old == null && NUMERIC.contains(key))) {
					// The field's own type picks putInt or putFloat.
					if (v instanceof Integer)
						editor.putInt(key, (Integer) v);
					else
						editor.putFloat(key, (Float) v);
				} else
					editor.putString(key, String.valueOf(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// apply writes in the background and returns at once; commit writes before returning.
		if (async)
			editor.apply();
		else
			editor.commit();
	}

	public static void saveNtpOffset() {
		// Writes this one key as an int and leaves all other fields untouched.
		activePrefs().edit().putInt("prefs_fix_gpsdate_last_ntp_offset_in_ms", prefs_fix_gpsdate_last_ntp_offset_in_ms).commit();
	}

	/**
	 * An editor removing every stored key. Not Editor.clear(): from API 30 that tells the
	 * screen's change listener of a null key.
	 */
	private static SharedPreferences.Editor emptied(SharedPreferences sp) {
		// Removals are staged on the returned editor, so callers can add puts and commit once;
		// nothing changes until that commit.
		SharedPreferences.Editor editor = sp.edit();
		for (String key : sp.getAll().keySet())
			editor.remove(key);
		return editor;
	}

	/** Empties the active profile and reads it again, so every field is back at its initial value. */
	public static void resetPreferences() {
		// Removing every key makes loadPreferences fall back to DEFAULTS; the folder cache is
		// cleared because the folder fields change too.
		emptied(activePrefs()).commit();
		cached_StorageDir = null;
		loadPreferences();
	}

	/** No flavour settings of D2 are visible in the code: the reset values are stored as they are. */
	public static void applyFlagD2Defaults() {
		savePreferencesInternal(true, false);
	}

	/** No flavour settings of P are visible in the code: the reset values are stored as they are. */
	public static void applyFlagPDefaults() {
		savePreferencesInternal(true, false);
	}

	/** YRL's second trigger starts at the finish line (LocationHandler), so YRL starts with it on. */
	public static void applyYrlDefaults() {
		// Set before saving, so the full write stores finishline on together with the rest.
		prefs_finishline = true;
		savePreferencesInternal(true, false);
	}

	/** Writes the active profile's stored values to file, in the form of a shared preferences file. */
	public static void exportPreferences(File file) throws IOException {
		// Output follows the SharedPreferences XML layout: a map element holding one element per
		// key, named by its type. E.g. an int becomes int name="prefs_map" value="3", while string
		// values go in as element text.
		FileOutputStream out = new FileOutputStream(file);
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "map");
			for (Map.Entry<String, ?> e : activePrefs().getAll().entrySet()) {
				Object v = e.getValue();
				// Values of other types, such as string sets, fall into "string" and are written
				// as their String.valueOf text.
				String type = v instanceof Boolean ? "boolean" : v instanceof Integer ? "int"
						: v instanceof Long ? "long" : v instanceof Float ? "float" : "string";
				xml.startTag(null, type);
				xml.attribute(null, "name", e.getKey());
				if (type.equals("string"))
					xml.text(String.valueOf(v));
				else
					xml.attribute(null, "value", String.valueOf(v));
				xml.endTag(null, type);
			}
			xml.endTag(null, "map");
			xml.endDocument();
		} finally {
			// The stream is closed even when serialising fails; on success, endDocument has
			// already flushed the serializer.
			out.close();
		}
	}

	/** Replaces the active profile's values with those of a file written by exportPreferences. */
	public static void importPreferences(File file) throws IOException, XmlPullParserException {
		// Starts from an editor that removes every current key, so keys missing from the file
		// disappear; since nothing is committed before the whole file is parsed, a parse error
		// leaves the stored values as they were.
		SharedPreferences.Editor editor = emptied(activePrefs());
		FileInputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				// Only start tags below map are handled.
				if (ev != XmlPullParser.START_TAG || parser.getName().equals("map"))
					continue;
				String type = parser.getName();
				String key = parser.getAttributeValue(null, "name");
				// name and value are read before nextText, which moves the parser past the
				// element; string elements carry text and no value attribute. Any tag not named
				// boolean, int, long or float is read as a string.
				String value = parser.getAttributeValue(null, "value");
				if (type.equals("boolean"))
					editor.putBoolean(key, Boolean.parseBoolean(value));
				else if (type.equals("int"))
					editor.putInt(key, Integer.parseInt(value));
				else if (type.equals("long"))
					editor.putLong(key, Long.parseLong(value));
				else if (type.equals("float"))
					editor.putFloat(key, Float.parseFloat(value));
				else
					editor.putString(key, parser.nextText());
			}
		} finally {
			in.close();
		}
		// After the commit, the folder cache is dropped and the fields are read again.
		editor.commit();
		cached_StorageDir = null;
		loadPreferences();
	}

	/**
	 * Loads the trigger and filter settings: the category's own keys while triggers go by category
	 * (category lower-cased, as the category screen stores them), otherwise the general ones.
	 * "default" stands for the general ones.
	 */
	public static void loadCategoryTriggers(String category) {
		// Remembered so that loadPreferences reloads the same category.
		triggerCategory = category;
		Map<String, ?> stored = activePrefs().getAll();
		String p = "prefs_";
		// E.g. "Hike" with per-category triggers gives keys like prefs_hike_kml_trigger; with them
		// off, or for "default" or null, the general keys like prefs_kml_trigger are read.
		if (prefs_triggers_by_cat && category != null && !category.equalsIgnoreCase("default"))
			p = "prefs_" + category.toLowerCase() + "_";
		// List values are stored as text and parsed by number; a missing or unparsable value gives
		// the built-in default named here.
		catKmlTrigger = (int) number(stored.get(p + "kml_trigger"), 5);
		catMinDistance = (int) number(stored.get(p + "min_distance"), 0);
		catLogStopsOn = bool(stored.get(p + "log_stops_on_off"), false);
		catLogStops = (int) number(stored.get(p + "log_stops"), 120);
		catUseKalman = bool(stored.get(p + "use_kalman"), true);
		// The jump filter is kept in the public field rather than in a cat field.
		prefs_jump_filter = bool(stored.get(p + "jump_filter"), false);
		catMinAccuracy = (int) number(stored.get(p + "min_accuracy"), 0);
		catGpsDeactivationAfter = (int) number(stored.get(p + "gps_deactivation_after"), 0);
	}

	/** 0 every fix, 1-99 metres, 101-999 seconds + 100, over 1000 seconds + 1000. */
	public static int getKmlTrigger() {
		return catKmlTrigger;
	}

	public static int getMinDistance() {
		return catMinDistance;
	}

	public static boolean getLogStopsEnabled() {
		return catLogStopsOn;
	}

	/** Seconds. */
	public static int getLogStops() {
		return catLogStops;
	}

	public static boolean getUseKalman() {
		return catUseKalman;
	}

	public static int getMinAccuracy() {
		return catMinAccuracy;
	}

	/** Seconds. */
	public static int getGpsDeactivationAfter() {
		return catGpsDeactivationAfter;
	}

	/** Removes the category's stored trip (or, with total, total) statistics. */
	public static void resetCategoryStats(Context context, String category, boolean total) {
		// E.g. "Car" without total removes every key starting with "prefs_car_trip_".
		String prefix = "prefs_" + category.toLowerCase() + (total ? "_total_" : "_trip_");
		SharedPreferences sp = PrefsProvider.getActiveSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Keys come from a snapshot of the stored map and are staged on the editor; the single
		// commit writes all the removals.
		for (String key : sp.getAll().keySet())
			if (key.startsWith(prefix))
				editor.remove(key);
		editor.commit();
	}

	private static String trackKey(String category, boolean bt, String what) {
		// Keeps the category's case: ("Car", true, "color_file") gives
		// "prefs_Car_BT_track_color_file", as the category editor builds its keys.
		return "prefs_" + category + (bt ? "_BT" : "") + "_track_" + what;
	}

	/** Track colour on maps (ARGB), as the category screen's colour picker stores it. */
	public static int getTrackColorScreen(String category, boolean bt) {
		// Missing or unparsable values give 0xFFFF00FF for BT tracks and 0xFF00FF00 otherwise; the
		// double from number holds any int exactly, so the cast returns the stored colour
		// unchanged.
		return (int) number(activePrefs().getAll().get(trackKey(category, bt, "color_screen")), bt ? 0xFFFF00FF : 0xFF00FF00);
	}

	/** Track width on maps in dp. */
	public static double getTrackWidthScreen(String category, boolean bt) {
		// Missing or unparsable widths give 3; text from the width dialog is parsed, so "4.5"
		// gives 4.5.
		return number(activePrefs().getAll().get(trackKey(category, bt, "width_screen")), 3);
	}

	/** Track width in written KML files. */
	public static double getTrackWidthFile(String category, boolean bt) {
		return number(activePrefs().getAll().get(trackKey(category, bt, "width_file")), 3);
	}

	/** Track colour in written KML files, in KML's aabbggrr form. */
	public static String getTrackColorHex(String category, boolean bt) {
		int c = (int) number(activePrefs().getAll().get(trackKey(category, bt, "color_file")), bt ? 0xFFFF00FF : 0xFF00FF00);
		// Reorders the ARGB channels: 0xFF112233 gives "ff332211".
		return String.format("%02x%02x%02x%02x", Color.alpha(c), Color.blue(c), Color.green(c), Color.red(c));
	}

	/** Folder of the logs: the chosen one, else prefs_log_dir on the external storage (null while none is mounted). */
	public static File resolveStorageDir(boolean create) {
		File dir;
		// A non-empty chosen folder wins; otherwise prefs_log_dir below
		// DebugLog.getExternalLogDir().
		if (prefs_log_dir_new != null && !prefs_log_dir_new.equalsIgnoreCase("")) {
			dir = new File(prefs_log_dir_new);
		} else {
			File root = DebugLog.getExternalLogDir();
			if (root == null)
				return null;
			dir = new File(root, prefs_log_dir);
		}
		// With create set, a missing folder is created along with its parents; a failed mkdirs is
		// not reported and the File is returned anyway.
		if (create && !dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static File getStorageDir() {
		// A null result is not cached, so the next call tries again.
		if (cached_StorageDir == null)
			cached_StorageDir = resolveStorageDir(true);
		return cached_StorageDir;
	}

	/** The default folder inside the storage folder when it exists, else the storage folder. */
	public static File currentLogDir() {
		// E.g. with prefs_def_folder "GPSLogs", logs go to <storage>/GPSLogs when that is a
		// directory.
		File dir = new File(getStorageDir(), prefs_def_folder);
		return dir.isDirectory() ? dir : getStorageDir();
	}

	/** Offline maps (*.map, *.jgw) sit in "Maps" inside the storage folder. */
	public static File getMapsDir() {
		// Created on first use; with a null storage folder, the File(File, String) constructor
		// resolves "Maps" against no parent.
		File dir = new File(getStorageDir(), "Maps");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/** Map themes (*.xml) sit in "Themes" inside the maps folder. */
	public static File getThemesDir() {
		return new File(getMapsDir(), "Themes");
	}

	/** The theme chosen for a map (ThemeSelectListener): "Default", "Osmarender", a theme file's path, or null. */
	public static String getThemePath(String mapFilePath) {
		// Keys use the lower-cased map path, so paths differing only in case share one theme.
		String theme = activePrefs().getString("prefs_theme_for_map_" + mapFilePath.toLowerCase(), null);
		if (theme == null || theme.equalsIgnoreCase("Default") || theme.equalsIgnoreCase("Osmarender"))
			return theme;
		// Any other value is a theme file name inside Themes, e.g. "x.xml" gives
		// <maps>/Themes/x.xml.
		return new File(getThemesDir(), theme).getPath();
	}

	/** The folder granted through the storage access framework, if any (first writable grant). */
	public static Uri getPermittedUri(Context context) {
		// Only a found grant is cached; when there is none, the persisted permissions are read
		// again on each call.
		if (cachedUri == null)
			for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions())
				if (permission.isWritePermission()) {
					cachedUri = permission.getUri();
					break;
				}
		return cachedUri;
	}

	/**
	 * Forces the next getPermittedUri call to query the grants again.
	 */
	public static void resetCachedUris() {
		cachedUri = null;
	}

	/** File path of a storage access framework folder ("primary:GPSLogs" gives <external storage>/GPSLogs). */
	public static String getRealPathFromDocumentFile(DocumentFile docFile) {
		// Splits the document id once at ":", e.g. "primary:GPSLogs" or "1234-ABCD:Logs"; an id
		// without ":" gives null. Volumes other than primary map to /storage/<volume id>.
		String[] id = DocumentsContract.getDocumentId(docFile.getUri()).split(":", 2);
		if (id.length < 2)
			return null;
		File root = id[0].equalsIgnoreCase("primary") ? Environment.getExternalStorageDirectory() : new File("/storage", id[0]);
		return new File(root, id[1]).getPath();
	}

	/** Forces the language of prefs_locale on the app; null or "" leaves the system's. */
	public static void applyLocale() {
		// Null or empty keeps the system language and changes nothing.
		if (prefs_locale == null || prefs_locale.equalsIgnoreCase(""))
			return;
		Locale locale = new Locale(prefs_locale);
		// Sets both the JVM default locale and the app resources' configuration, so strings loaded
		// afterwards come in that language.
		Locale.setDefault(locale);
		Configuration config = appContext.getResources().getConfiguration();
		config.locale = locale;
		appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
	}

	/** Puts the entries of a JSON object (as stored by the licence state) into map. */
	public static void parseJsonMap(String json, Map<String, String> map) {
		// Null or empty text adds nothing.
		if (json == null || json.equalsIgnoreCase(""))
			return;
		try {
			JSONObject o = new JSONObject(json);
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString returns non-string values as their text; keys already in the map are
				// overwritten.
				map.put(key, o.getString(key));
			}
		} catch (JSONException e) {
			// On a parse error, the map keeps whatever was added before it, and the error is only
			// logged.
			DebugLog.logErrorWithTrace("Prefs", "parseJsonMap", e);
		}
	}

}
