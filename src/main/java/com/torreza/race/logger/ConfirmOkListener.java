/*
 * OK handler for the alert shown after a remote configuration download succeeds; onClick has an
 * empty body, so the alert simply closes.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class ConfirmOkListener implements android.content.DialogInterface.OnClickListener {
	final RemoteCfgDownloadListener owner;	
	ConfirmOkListener(RemoteCfgDownloadListener remotecfgdownloadlistener) {
		owner = remotecfgdownloadlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
