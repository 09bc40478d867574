/*
 * TrackAdapter subclass whose section headers are TextViews inflated from R.layout.header through
 * the GPS activity's inflater, each showing the given text.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.TextView;

final class HeaderViewFactory extends TrackAdapter
{
	final GPS gps;

	HeaderViewFactory(GPS paramGPS)
	{
		this.gps = paramGPS;
	}

	@Override
	protected final View createHeaderView(String paramString)
	{
		// Inflated with a null parent, so the returned view carries no layout params from a
		// parent.
		TextView localTextView = (TextView)this.gps.getLayoutInflater().inflate(R.layout.header, null);
		localTextView.setText(paramString);
		return localTextView;
	}
}
