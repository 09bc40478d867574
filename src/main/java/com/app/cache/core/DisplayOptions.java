package com.app.cache.core;

import android.graphics.BitmapFactory;

/**
 * How an image is to be decoded and kept: target density, an extra for the loader, whether it may
 * be cached, and the decode options (never null).
 */
public final class DisplayOptions {
	private final int density;
	private final Object extra;
	private final boolean cacheable;
	private final BitmapFactory.Options decodeOptions;

	public DisplayOptions(int density, Object extra, boolean cacheable, BitmapFactory.Options decodeOptions) {
		this.density = density;
		this.extra = extra;
		this.cacheable = cacheable;
		this.decodeOptions = decodeOptions != null ? decodeOptions : new BitmapFactory.Options();
	}

	public int getDensity() {
		return density;
	}

	public Object getExtra() {
		return extra;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public BitmapFactory.Options getDecodeOptions() {
		return decodeOptions;
	}
}
