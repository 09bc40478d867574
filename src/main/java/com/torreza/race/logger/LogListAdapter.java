/*
 * TrackAdapter subclass that LiveLog wraps around its SimpleAdapter, supplying separator header
 * views inflated from R.layout.header.
 */
package com.torreza.race.logger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

// Outer class does support onItemClick
final class LogListAdapter extends TrackAdapter {
	final LiveLog parent;

	LogListAdapter (LiveLog outer){
		parent = outer;
	}
	
	@Override
	protected final View createHeaderView(String title) {
		// Relies on LiveLog.createView having set context before any header is built.
		final LayoutInflater inflater = (LayoutInflater) parent.context.getSystemService("layout_inflater");
		
		// Set header text and return
		TextView view = (TextView) inflater.inflate(R.layout.header, null);
		view.setText(title);
		return view;
	}
}
