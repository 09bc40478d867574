/*
 * Binds each log row's text as HTML, so the markup LiveLog builds, such as <b> and <br>, renders
 * formatted.
 */
package com.torreza.race.logger;

import android.text.Html;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public final class HtmlViewBinder implements SimpleAdapter.ViewBinder {
	final LiveLog parent;
	
	public HtmlViewBinder(LiveLog liveLog) {
		parent = liveLog;
	}

	@Override
	public final boolean setViewValue(View view, Object data, String textRepresentation) {
		// Returning false for other views leaves their binding to SimpleAdapter's default
		// handling.
		if (view instanceof TextView) {
			((TextView) view).setText(Html.fromHtml(textRepresentation));
			return true;
		}
		return false;
	}
	
}
