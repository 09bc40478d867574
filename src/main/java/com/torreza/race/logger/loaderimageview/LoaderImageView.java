/*
 * A horizontal LinearLayout holding a progress spinner and an image view, which shows a picture
 * fetched from a URL. setImageDrawable shows the spinner, hides the image and starts an
 * ImageLoadThread. That thread stores the decoded drawable in image and messages handler, whose
 * ImageLoadHandler callback replaces the spinner with a scaled copy of the image.
 */
package com.torreza.race.logger.loaderimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Useful component to show an external image (via url).
 */
public class LoaderImageView extends LinearLayout {

	private Context context;
	
	ImageView imageView;
	ProgressBar progressBar;
	Drawable image;

	public LoaderImageView(Context context, String imageUrl) {
		super(context);
		
		setup(context, imageUrl);
		
	}

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The URL comes from an image attribute read without a namespace; when it is absent, the
		// view starts with no load.
		String imageUrl = attrs.getAttributeValue(null, "image");

		if (imageUrl != null) {
			setup(context, imageUrl);
		} else {
			setup(context, null);
		}
	}
	
	// receives the result of the loader thread on the UI thread
	final Handler handler = new Handler(new ImageLoadHandler(this));
	
	/**
	 * The spinner is added before the image view, so it sits first in the row.
	 */
	private void setup(Context context, String imageUrl) {
		this.context = context;

		// image
		imageView = new ImageView(this.context);
		imageView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// progress spinner
		progressBar = new ProgressBar(this.context);
		progressBar.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBar.setIndeterminate(true);

		// two elements
		this.addView(progressBar);
		this.addView(imageView);

		if (imageUrl != null) {
			setImageDrawable(imageUrl);
		}
			
	}

	public void setImageDrawable(String imageUrl) {
		// The previous drawable is dropped before the new thread starts. Any earlier loader thread
		// keeps running, because nothing here cancels it.
		image = null;
		progressBar.setVisibility(View.VISIBLE); // in case this is a reload
		imageView.setVisibility(View.GONE);

		ImageLoadThread imageLoaderThread = new ImageLoadThread(this, imageUrl);
		imageLoaderThread.start();
	}
}
