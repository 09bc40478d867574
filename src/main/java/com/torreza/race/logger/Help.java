/*
 * Shows a help page in a WebView. It reads the main, parent and specific title and key from the
 * intent extras, turning each missing one into "None". Each key is mapped to a raw resource by
 * swapping "prefs_" for "hlp_" and looking up a static int in HelpResourceKeys. The text comes
 * from the most specific key that has a resource. An info marker in the text is replaced with a
 * notice, and the parent and specific keys go to the web view client as anchors.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Get the parameters
		 */
		final String main_title = this.getIntent().getStringExtra("main_title");
		final String main_key = this.getIntent().getStringExtra("main_key");

		final String parent_title = this.getIntent().getStringExtra("parent_title");
		final String parent_key = this.getIntent().getStringExtra("parent_key");

		final String title = this.getIntent().getStringExtra("title");
		final String key = this.getIntent().getStringExtra("key");

		/*
		 * Now this help view is a webview
		 */
		WebView wv = new WebView(this);
		// JavaScript is enabled for the help pages loaded into this view.
		wv.getSettings().setJavaScriptEnabled(true);

		// Kept in a local variable so its anchor fields can be set after the HTML is built.
		HelpWebViewClient client = new HelpWebViewClient(this);

		wv.setWebViewClient(client);
		setContentView(wv);

		/*
		 * Summary markup built from the titles and keys (not displayed)
		 */
		String summary = "<html><body>" + "<h1>" + main_title + "</h1><br>" + "<h2>" + main_key + "</h2>" + "</body></html>";
		if ((title != null) && (key != null)) {
			summary = "<html><body>" + "<h1>" + main_title + "</h1><br>" + "<h2>" + main_key + "</h2><br>" + "<h3>" + title + "</h3><br>"
					+ "<h3>" + key + "</h3>" + "</body></html>";
		}


		/*
		 * Substitute "None" for missing parameters
		 */
		String tmp_main_title = (main_title==null?"None":main_title);
		String tmp_main_key = (main_key==null?"None":main_key);
		String tmp_parent_title = (parent_title==null?"None":parent_title);
		String tmp_parent_key = (parent_key==null?"None":parent_key);
		String tmp_title = (title==null?"None":title);
		String tmp_key = (key==null?"None":key);
		String msg = tmp_main_title + " [" + tmp_main_key + "] " +
					 tmp_parent_title + " [" + tmp_parent_key + "] " + 
					 tmp_title + " [" + tmp_key + "]";

		try {
			msg = msg + "";
		}
		catch (Exception ex) {
			
		}
		
		/*
		 * Look up the help resource id for each key
		 */
		int main_key_resource_id = AppConfig.getStaticIntField(tmp_main_key.replace("prefs_", "hlp_"), HelpResourceKeys.class);
		int parent_key_resource_id = AppConfig.getStaticIntField(tmp_parent_key.replace("prefs_", "hlp_"), HelpResourceKeys.class);
		int key_resource_id = AppConfig.getStaticIntField(tmp_key.replace("prefs_", "hlp_"), HelpResourceKeys.class);

		
		// Debug toast listing each title and key with the resource id found for it.
		DebugLog.showToast(this, "Help",
				tmp_main_title + " [" + tmp_main_key + " = "+main_key_resource_id+"]\n" + 
				tmp_parent_title + " [" + tmp_parent_key + " = "+parent_key_resource_id+"]\n" + 
				tmp_title + " [" + tmp_key + " = "+key_resource_id+"]", ToastMode.debug,true);
		
		// Fallback runs from most specific to least: the key, then the parent key, then the main
		// key.
		String html_data = readRawResource(key_resource_id);
		if (html_data==null) {
			html_data = readRawResource(parent_key_resource_id);
		}
		if (html_data==null) {
			html_data = readRawResource(main_key_resource_id);
		}
		if (html_data==null) {
			// With no resource at all the page is only the marker, so the replacement below leaves
			// just the notice.
			html_data = "<!--UGL_INFO-->";
		}

		// Every occurrence of the marker is replaced, whichever resource supplied the text.
		html_data = html_data.replace("<!--UGL_INFO-->", "<span style=\"color: rgb(255, 0, 0); font-weight: bold;\">The help system is under construction, it will be concluded in the upcoming versions of Race Logger!!!<br><br>Check out the <a href=\"open://userguide\">Quick Start and User Guide</a></span><br><br>");
				// When debug logging is on, the final HTML is also written to ugl_help.html in the
				// external log directory, replacing the previous copy; a write failure is only
				// printed.
				if (DebugLog.isDebugEnabled()) {
					FileWriter fstream;
					try {
						fstream = new FileWriter(DebugLog.getExternalLogDir() + "/ugl_help.html");
						BufferedWriter out = new BufferedWriter(fstream);
						out.write(html_data);
						// Close the output stream
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		
		/*
		 * Hand the parent key and the key to the web view client
		 */
		client.anchor = tmp_parent_key;
		client.pending_anchor = tmp_key;
		// With a null encoding, loadData treats the string as plain, not base64-encoded, HTML.
		wv.loadData(html_data, "text/html", null);
	}
	
	/**
	 * Returns the whole resource as text with '\n' after every line, including the last. It
	 * returns null for id -1 or when a read fails. The reader is closed in every case, and errors
	 * on closing are ignored.
	 */
	private String readRawResource(int raw_id) {

		String data = null;

        /*
         * -1 means there is no such resource
         */
        if (raw_id==-1) {
        	return null;
        }

        /*
         * Open the readable resource and wrap the input stream with a buffered reader
         */
        InputStream inputStream = this.getResources().openRawResource(raw_id);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
       
        /*
         * This will hold the data we're reading
         */
        StringBuilder content_buffer = new StringBuilder();
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;

        /*
         * Try reading from the stream, append lines while there are some
         */
        try {
            while ((line = buffreader.readLine()) != null) {
                //append to buffer
                content_buffer.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }
        
        /*
         * Return all the file data as a string
         */
        data = content_buffer.toString();
        
        return data;
    }

}
