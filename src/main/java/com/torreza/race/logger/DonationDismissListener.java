/*
 * OK-button handler for the dialog built by DonationThanksDialog; onClick is empty, so tapping OK
 * only closes the dialog.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

final class DonationDismissListener
	implements DialogInterface.OnClickListener
{
	final DonationThanksDialog dialog;

	DonationDismissListener(DonationThanksDialog paramDonationThanksDialog)
	{
		this.dialog = paramDonationThanksDialog;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
	}
}
