/*
 * Forwards the index of a clicked dialog item to setMapMode on the viewer that the given
 * OfflineMapChoiceListener holds.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ChoiceForwardListener implements DialogInterface.OnClickListener {
	private final OfflineMapChoiceListener parent;
	ChoiceForwardListener(final OfflineMapChoiceListener p) {
		this.parent = p;
	}
	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		parent.viewer.setMapMode(item);
	}
}
