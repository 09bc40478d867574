package com.torreza.race.logger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the weather page that the caller put in pageContent, styled with weather_style, in a
 * WebView; AnchorWebViewClient opens the weather service's links outside.
 */
public class Weather extends Activity {

	/** The page to show, set before the activity is started. */
	public static String pageContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new AnchorWebViewClient(this, (byte) 0));
		setContentView(wv);
		String page = pageContent == null ? "" : pageContent.replace("<!--STYLE-->", loadTemplate(this, R.raw.weather_style));
		wv.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
	}

	/**
	 * The raw resource as UTF-8 text; a missing resource throws, a read error gives what was read.
	 */
	public static String loadTemplate(Context context, int rawId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = context.getResources().openRawResource(rawId);
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return out.toString();
		}
	}
}
