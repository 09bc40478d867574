/*
 * Downloads the image at the given URL on its own thread and decodes it into the owner's image
 * field. It then signals the owner's handler with message 0 on success, or 1 on a malformed URL or
 * an I/O failure.
 */
package com.torreza.race.logger.loaderimageview;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class ImageLoadThread extends Thread {
	
	final String url;
	final LoaderImageView owner;

	ImageLoadThread(LoaderImageView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		try {   
          
			// download the image
			InputStream is = (InputStream) new URL(url).getContent();
			try {
				owner.image = Drawable.createFromStream(is, "name");
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			// Sent only after the stream is closed; the handler reads owner.image on its own
			// thread.
			owner.handler.sendEmptyMessage(0);			

		} catch (MalformedURLException e) {
			owner.handler.sendEmptyMessage(1);
		} catch (IOException e) {
			owner.handler.sendEmptyMessage(1);
		}
	}
}
