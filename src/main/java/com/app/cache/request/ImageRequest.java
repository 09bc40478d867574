/*
 * Captures what is needed to load and show one image: its source, cache key, target size,
 * orientation and displayer. It also reads density, extra, cacheability and decode settings from a
 * DisplayOptions once, at construction. Later changes to that DisplayOptions reach none of these
 * fields. All fields are final and are only read through getters.
 */
package com.app.cache.request;

import android.graphics.BitmapFactory;
import android.os.Build;

import com.app.cache.core.DisplayOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class ImageRequest {
	
	private final BitmapFactory.Options decodeOptions;
	private final boolean cacheable;
	private final Object extra;
	private final BitmapDisplayer displayer;
	private final int orientation;
	private final int density;
	private final ImageSize imageSize;
	private final String tag;
	private final String key;
	private final String uri;
	
	/**
	 * displayOptions and its getDecodeOptions() result must both be non-null, since both are
	 * dereferenced here.
	 */
	public ImageRequest(String uri, String key, String tag, ImageSize imageSize, int orientation, BitmapDisplayer displayer, DisplayOptions displayOptions) {
		this.uri = uri;
		this.key = key;
		this.tag = tag;
		this.imageSize = imageSize;
		this.density = displayOptions.getDensity();
		this.orientation = orientation;
		this.displayer = displayer;
		this.extra = displayOptions.getExtra();
		this.cacheable = displayOptions.isCacheable();
		
		// copy the decode options so later changes to the display options do not leak in
		this.decodeOptions = new BitmapFactory.Options();
		BitmapFactory.Options options = displayOptions.getDecodeOptions();
		
		// Fields not copied below keep the defaults of a fresh Options. inTempStorage, and
		// inBitmap further down, are an array and a bitmap reference, so those objects are shared
		// with the source rather than duplicated.
		this.decodeOptions.inDensity = options.inDensity;
		this.decodeOptions.inDither = options.inDither;
		this.decodeOptions.inInputShareable = options.inInputShareable;
		this.decodeOptions.inJustDecodeBounds = options.inJustDecodeBounds;
		this.decodeOptions.inPreferredConfig = options.inPreferredConfig;
		this.decodeOptions.inPurgeable = options.inPurgeable;
		this.decodeOptions.inSampleSize = options.inSampleSize;
		this.decodeOptions.inScaled = options.inScaled;
		this.decodeOptions.inScreenDensity = options.inScreenDensity;
		this.decodeOptions.inTargetDensity = options.inTargetDensity;
		this.decodeOptions.inTempStorage = options.inTempStorage;
		
		// Each newer field is copied only on API levels that have it: inPreferQualityOverSpeed
		// from 10, and inBitmap and inMutable from 11.
		if (Build.VERSION.SDK_INT >= 10) {
			this.decodeOptions.inPreferQualityOverSpeed = options.inPreferQualityOverSpeed;
		}
		
		if (Build.VERSION.SDK_INT >= 11) {
			this.decodeOptions.inBitmap = options.inBitmap;
			this.decodeOptions.inMutable = options.inMutable;
		}
	}
	
	public final String getUri() {
		return this.uri;
	}
	
	public final String getKey() {
		return this.key;
	}
	
	public final ImageSize getImageSize() {
		return this.imageSize;
	}
	
	public final int getDensity() {
		return this.density;
	}
	
	public final int getOrientation() {
		return this.orientation;
	}
	
	public final BitmapDisplayer getDisplayer() {
		return this.displayer;
	}
	
	public final Object getExtra() {
		return this.extra;
	}
	
	public final boolean isCacheable() {
		return this.cacheable;
	}
	
	/**
	 * Returns the internal copy itself, so a caller that changes it changes how this request
	 * decodes.
	 */
	public final BitmapFactory.Options getDecodeOptions() {
		return this.decodeOptions;
	}
}
