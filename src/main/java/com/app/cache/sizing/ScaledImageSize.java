/*
 * Pairs an ImageSize with a source URI and a non-zero scale type to serve as a SizeAware, taking
 * width and height from the ImageSize.
 */
package com.app.cache.sizing;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class ScaledImageSize implements SizeAware {
	protected final ImageSize imageSize;
	protected final String uri;
	protected final int scaleType;
	
	public ScaledImageSize(String uri, ImageSize imageSize, int scaleType)
	{
		if (imageSize == null) {
			throw new IllegalArgumentException("imageSize must not be null");
		}
		
		if (scaleType == 0) {
			throw new IllegalArgumentException("scaleType must not be null");
		}
		
		this.uri = uri;
		this.imageSize = imageSize;
		this.scaleType = scaleType;
	}
	
	@Override
	public final int getWidth() {
		return this.imageSize.getWidth();
	}
	
	@Override
	public final int getHeight() {
		return this.imageSize.getHeight();
	}

	@Override
	public final int getScaleType() {
		return this.scaleType;
	}
	
	@Override
    public final int getId() {
		// Instances for the same non-empty URI share an id. A null or empty URI falls back to
		// Object's identity hash, so each such instance gets its own id.
		return TextUtils.isEmpty(this.uri) ? super.hashCode() : this.uri.hashCode();
	}
}
