/*
 * OK-button handler for the dialog shown by PurchaseThanksDialog; onClick is empty, so tapping OK
 * just closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class PurchaseDismissListener
	implements DialogInterface.OnClickListener
{
	final PurchaseThanksDialog dialog;

	PurchaseDismissListener(PurchaseThanksDialog paramPurchaseThanksDialog)
	{
		this.dialog = paramPurchaseThanksDialog;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
	}
}
