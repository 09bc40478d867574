/*
 * Runs after the live POI dialog. It hands result code 0 with KMLPath "live" back to FileSelect's
 * caller and finishes FileSelect.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.os.Bundle;

final class ReturnToLiveListener implements Runnable {

	final FileActionListener owner;

	ReturnToLiveListener(FileActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Intent i = new Intent(owner.fileSelect, FileSelect.class);
		Bundle extras = new Bundle();
		extras.putString("KMLPath", "live");
		i.putExtras(extras);
		owner.fileSelect.setResult(0, i);
		owner.fileSelect.finish();
	}

}
