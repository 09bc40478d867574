package com.torreza.race.logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This class can show a scrolling log, where the lines can be added through the use of the log-method.
 **/
public final class LiveLog implements AdapterView.OnItemClickListener {

	// Instance fields
	String logTag = "UGL_LiveLog";
	/**
	 * This must be an Activity, because logAtLevel and addLine cast it to post refreshes to the UI
	 * thread.
	 */
	Context context;
	SimpleAdapter adapter;
	
	// Shared fields
	static ArrayList<HashMap<String, String>> logEntries = new ArrayList<HashMap<String, String>>();
	SimpleDateFormat shortFormatter = new SimpleDateFormat(" HH:mm:ss");

	/**
	 * Wraps adapter to add separators; the ListView shows this one.
	 */
	TrackAdapter adapter2 = new LogListAdapter(this);

	/**
	 * Create an event log object and view.
	 * Example:
	 * public class Info extends Activity {
	 *		public void onCreate(Bundle savedInstanceState){
	 *			super.onCreate(savedInstanceState);
	 *			setContentView(new LiveLog().createView(this));
	 *		}
	 *	}
	 */
	public final ListView createView(Context viewContext){
		
		// Init shared variables
		context = viewContext;
		
		// Create views/adapters/lists, to display the list in a specific way
		adapter = new SimpleAdapter(context,
				logEntries,
				R.layout.livelogs_itm,
				new String[] {"loglines"},
				new int[] {R.id.loglines});
		adapter.setViewBinder(new HtmlViewBinder(this));	// Process e.g. bold text
		
		// Bind the results adapter to the list view;  TrackAdapter is used for separators
		adapter2.setAdapter(adapter);

		// Construct a list view
		final ListView listView = new ListView(context);
		listView.setOnItemClickListener(this);

		// Bind analysis result adapter to lists
		listView.setAdapter(adapter2);
		
		// Return the created list view (ready for addition to some activity view)
		return listView;
	}

	
	/**
	 * Log one or more strings to the visual log. If one text is posted, the local time is added before it.
	 * (When multiple lines are posted, they are separated by a line break).
	 */
	public final void logLines(String... texts) {
		logAtLevel(ToastMode.always, texts);
	}
	
	public final void logAtLevel(ToastMode level, String... texts) {
		// The lines are the list's adapter data, so they change on the UI thread alone (a
		// Bluetooth GPS's fixes are logged on its reading thread).
		if (Looper.myLooper() != Looper.getMainLooper()) {
			((Activity)context).runOnUiThread(() -> logAtLevel(level, texts));
			return;
		}
		// Debug-level lines are shown only when debug logging is on. A single text gets a
		// timestamp written into the caller's array.
		if (level != ToastMode.debug || DebugLog.isDebugEnabled()){

			// If a single logline as per parameter overload/call: add the time before it
			if (texts.length == 1)
				texts[0] = shortFormatter.format(new Date()) + " " + texts[0];
			
			// Create prefixless text
			String text = "";
			String text2 = "";
			for(String t: texts){
				text2 += t + ", ";
				// Lines are rendered with Html.fromHtml, so arrows and the ".>." and ".<." markers
				// are escaped; "a.>.b" shows as "a>b". Tags such as <b> stay as markup.
				text += t.replace("->", "-&gt;").replace("<=", "&lt;=").replace(".>.", "&gt;") .replace(".<.", "&lt;") + "<br>";
			}
			text = AppConfig.trimAffix(text, "<br>");	// Remove the trailing line break
			// The debug copy joins texts with ", " and strips bold tags.
			DebugLog.logDebug(logTag, "LiveLog: " + text2.replace("<b>", "").replace("</b>", ""));
		
			// Add line
			synchronized(logEntries){	// Update the Line Array and the List on screen
				// At most one Filter line is kept, at index 0. Other lines go just below it, so
				// the newest line is at the top.
				if (text.contains("Filter")){ // For readability: place the Filter before other lines..
					// (Only one "Filter" at a time)
					for (HashMap<String, String> item : logEntries){
						String source = item.get("loglines");
						if (source.contains("Filter")){
							// Removing during iteration only works because the loop breaks right
							// after.
							logEntries.remove(item);
							break;
						}
					}
					addLine(adapter, logEntries, text, 0);
						
				}else if (logEntries.size() > 0 && logEntries.get(0).get("loglines").contains("Filter")){
					addLine(adapter, logEntries, text, 1);
				}else{
					addLine(adapter, logEntries, text, 0);
				}
				
				// Truncate array and remove oldest if too large
				if (logEntries.size() > 50){
					logEntries.remove(logEntries.size()-1);
				}
			}
			// Refresh list..., in UI Thread
			((Activity)context).runOnUiThread(new LogRefreshTask(this));
		}
	}
	

	public static void flush() {
		// Intentionally empty
	}


	/**
	 * Add a line to the List
	 * @param simple Simple Adapter to notify of changes
	 * @param newList List of lines
	 * @param line Line to log
	 * @param pos Index at which the line is inserted
	 * @return HashMap of Line to add
	 */
	private HashMap<String, String> addLine(final SimpleAdapter simple, ArrayList<HashMap<String, String>> newList, String line, int pos) {
        // The "loglines" key must match the from-array given in createView.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loglines", line);
		newList.add(pos, map);	// List of HashMap<String, String>; add at index pos
		
		// Refresh UI list; must run on UI-thread
		((Activity)context).runOnUiThread(new AdapterRefreshTask(this, simple));

		// Return the line as HashMap
		return map;
	}	


	/**
	 * Listen to click of item in list of serialized lines
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// Option list
        final CharSequence[] items = {"Send log", "Reset Log"};
        // The item order must match LogMenuListener: send at 0, clear at 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Options");
        builder.setItems(items, new LogMenuListener(this));
        AlertDialog menu = builder.create();
        menu.show();
	}



}
