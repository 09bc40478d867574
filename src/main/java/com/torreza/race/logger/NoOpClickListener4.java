/*
 * Dialog click listener whose onClick ignores the dialog and the item, so a click triggers nothing
 * here.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class NoOpClickListener4 implements DialogInterface.OnClickListener {
	private final MapViewerV2 viewer;
	NoOpClickListener4(final MapViewerV2 o) {this.viewer = o;}
	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
	}
}
