/*
 * OK handler for the alert shown when a remote configuration download fails; onClick has an empty
 * body, so the alert simply closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class FailureOkListener implements android.content.DialogInterface.OnClickListener {
	final RemoteCfgDownloadListener owner;	
	FailureOkListener(RemoteCfgDownloadListener remotecfgdownloadlistener) {
		owner = remotecfgdownloadlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
