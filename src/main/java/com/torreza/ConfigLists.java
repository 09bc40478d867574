/*
 * Holds fixed option strings in five public lists, filled once by the static initializer when the
 * class is first loaded. Each list is then copied into a matching array for callers that need a
 * String[]. Each array is a snapshot taken at that moment, so anything later added to a public
 * list does not show up in its array.
 */
package com.torreza;

import java.util.ArrayList;
import java.util.List;

public final class ConfigLists {
	public static List<String> targets = new ArrayList<String>();
	public static List<String> commands = new ArrayList<String>();
	public static List<String> fileNameTemplates = new ArrayList<String>();
	public static List<String> placeholders = new ArrayList<String>();
	public static List<String> logNameOptions = new ArrayList<String>();

	/**
	 * Set only in the static block below, so it stays null until the class is initialized and then
	 * holds that snapshot's entries in list order.
	 */
	public static String[] targetArray;
	public static String[] commandArray;
	public static String[] fileNameTemplateArray;
	public static String[] placeholderArray;
	public static String[] logNameOptionArray;

	static {
		targets.add("Target: Auto");
		targets.add("Target: Ultra GPS Logger");
		targets.add("Target: Ultra GPS Logger Lite");
		targets.add("Target: EZ Tracks");
		targets.add("Target: UGL + EZ");
		targets.add("Target: UGL-Lite + EZ");
		targets.add("Target: UGL + UGL-Lite");
		targets.add("Target: All");
		// Passing an array of exactly the list's size makes toArray fill and return that array, so
		// the order matches the add calls above.
		targetArray = targets.toArray(new String[targets.size()]);
		
		commands.add("StartStop_Toggle");
		commands.add("StartDlgStop_Toggle");
		commands.add("PauseResume_Toggle");
		commands.add("MarkPOIDlg");
		commands.add("StartLog");
		commands.add("StartLogDlg");
		commands.add("PauseLog");
		commands.add("ResumeLog");
		commands.add("StopLog");
		commands.add("StopUGL");
		commands.add("ChangeCategory");
		commands.add("ChangeProfile");
		commands.add("BackgroundGPS_On");
		commands.add("BackgroundGPS_Off");
		commands.add("Lockscreen");
		commands.add("EMail");
		commands.add("TTS");
		commands.add("GetRemoteCfg");
		commands.add("GetUserRemoteCfg");
		commands.add("GetLocation");
		commands.add("GetVersion");
		commandArray = commands.toArray(new String[commands.size()]);

		fileNameTemplates.add("#FromToCityOrPOI#");
		fileNameTemplates.add("#FromToCity#");
		fileNameTemplates.add("#FromToPOI#");
		fileNameTemplates.add("#NxtCityOrPOI#");
		fileNameTemplates.add("#NxtCity#");
		fileNameTemplates.add("#NxtPOI#");
		fileNameTemplates.add("#NoName#");
		fileNameTemplates.add("#FixedName#");
		// These entries combine several #-delimited tokens in one string, while the earlier
		// entries are a single token each; the same two combined strings reappear as log name
		// options below.
		fileNameTemplates.add("#FN##yyyy#-#MM#-#dd#");
		fileNameTemplates.add("#FN##yyyy#-#MM#-#dd#_#HH##mm##ss#.#SSS#");
		fileNameTemplateArray = fileNameTemplates.toArray(new String[fileNameTemplates.size()]);

		// Shares its first four entries with the file name templates above, in the same order, but
		// is a separate list and array.
		placeholders.add("#NxtCityOrPOI#");
		placeholders.add("#NxtCity#");
		placeholders.add("#NxtPOI#");
		placeholders.add("#NoName#");
		placeholders.add("#ND#");
		placeholders.add("#NDL#");
		placeholders.add("#NDM#");
		placeholders.add("#Lat#");
		placeholders.add("#Lng#");
		placeholders.add("#LatLng#");
		placeholders.add("#Alt#");
		placeholderArray = placeholders.toArray(new String[placeholders.size()]);

		logNameOptions.add("#SameAsFileName#");
		logNameOptions.add("#FN##yyyy#-#MM#-#dd#");
		logNameOptions.add("#FN##yyyy#-#MM#-#dd#_#HH##mm##ss#.#SSS#");
		logNameOptionArray = logNameOptions.toArray(new String[logNameOptions.size()]);
	}
}
