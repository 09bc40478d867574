package com.app.cache.sizing;

/**
 * Something an image is sized for: its size, scale type and an id.
 */
public interface SizeAware {
	int getWidth();

	int getHeight();

	int getScaleType();

	int getId();
}
