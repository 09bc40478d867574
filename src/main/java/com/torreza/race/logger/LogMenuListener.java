package com.torreza.race.logger;

import android.content.DialogInterface;
import android.content.Intent;

final class LogMenuListener implements DialogInterface.OnClickListener {
	final LiveLog parent;
	/**
	 * These indices follow the item order built in LiveLog.onItemClick.
	 */
	final int clearIndex = 1;
	final int sendIndex = 0;

	LogMenuListener (LiveLog outer){
		parent = outer;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == clearIndex){		// Clear Log
			// The list is static, so this clears the log for every LiveLog; both adapters are
			// told.
			LiveLog.logEntries.clear();
			parent.adapter.notifyDataSetChanged();
			parent.adapter2.notifyDataSetChanged();
	    }else if (which == sendIndex){	// Send Log -> this is constant, just like the item-id
	    	String mailTo = Prefs.prefs_autosend_to;
			String body = LiveLog.logEntries.toString();

			// Create proper intent object to send mail
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("text/plain");
			// Recipients come from prefs_autosend_to, split on commas. The body is the list's
			// toString, so it holds the raw maps with HTML markup.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailTo.split(",")); 
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Race Logger: Live Log text");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			
			// Send mail
			parent.context.startActivity(Intent.createChooser(emailIntent,  "Send mail..."));
	    }
	    // else cancel, do nothing
	}
}
