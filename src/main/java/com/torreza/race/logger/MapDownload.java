/*
 * Hosts a WebView with JavaScript enabled and a MapDownloadClient as its WebViewClient, then loads
 * the map download page. It also reads the raw hlp_settings resource into a string.
 */
package com.torreza.race.logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Activity showing the map download page in a WebView.
 */
public class MapDownload extends Activity {

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MapDownloadClient(this, (byte) 0));
		setContentView(webview);
		readSettingsText();
		webview.loadUrl("https://download.example/data/");		
	}

	/**
	 * Reads the raw resource line by line and adds a newline after each line, so a two-line file
	 * yields "a\nb\n". Returns null if reading fails, because x0 is set only after the loop
	 * finishes.
	 */
	private String readSettingsText() {
		InputStream v = getResources().openRawResource(R.raw.hlp_settings);
		InputStreamReader u = new InputStreamReader(v);
		BufferedReader r = new BufferedReader(u);
		StringBuilder sw0 = new StringBuilder();
		String x0 = null;
		try {
			while (true) {
				String line = r.readLine();
				if (line == null)
					break;
				sw0.append(line).append('\n');
			}
			x0 = sw0.toString();
		}
		catch (IOException ex) {
		}
		finally {
			// Closing the BufferedReader also closes the wrapped resource stream, and a failure
			// here is ignored.
			try {
				r.close();
			}
			catch (IOException ex) {
			}
		}
		return x0;
	}

}
