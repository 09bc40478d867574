/*
 * Builds the content of a map marker's info window from the maps_popup layout. It fills in the
 * title and snippet and hides the icon and web view. Returning null from getInfoWindow keeps the
 * default window frame around this content.
 */
package com.torreza.race.logger;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
	 LayoutInflater inflater=null;

	MarkerInfoAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = inflater.inflate(R.layout.maps_popup, null);

         TextView tv = (TextView) v.findViewById(R.id.title);
         tv.setText(marker.getTitle());

         tv = (TextView) v.findViewById(R.id.snippet);
         String s = marker.getSnippet();
         // A null or empty snippet hides its text view entirely.
         if (s == null || s.equalsIgnoreCase(""))
         	tv.setVisibility(View.GONE);
         else
         {
             // A snippet counts as HTML if any part looks like a tag, e.g. "Lap <b>2</b>"; if not,
             // the AppConfig regex gets a second try.
             boolean isHtml = s.matches(".*\\<[^>]+>.*");
             if (!isHtml)
              isHtml = AppConfig.matchesRegex("</?(a|A|img|IMG|div|DIV)[^>]*>", s);
             if (isHtml)
             	tv.setText(Html.fromHtml(s.replaceAll("</?(a|A|img|IMG)[^>]*>","")));
             else
            	 tv.setText(s);
         }
         ImageView iv = (ImageView) v.findViewById(R.id.icon);
         iv.setVisibility(View.GONE);
		
		WebView wb = (WebView) v.findViewById(R.id.webview);
		wb.setVisibility(View.GONE);

		return v;
	}

}
