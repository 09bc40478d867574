/*
 * Runnable posted to gps.uiHandler by PurchaseFinishedListener. It builds and shows a thank-you
 * AlertDialog whose message embeds donationType, with an OK button handled by
 * DonationDismissListener.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

final class DonationThanksDialog
	implements Runnable
{
	final PurchaseFinishedListener owner;
	final String donationType;

	DonationThanksDialog(PurchaseFinishedListener paramPurchaseFinishedListener, String paramString)
	{
		this.owner = paramPurchaseFinishedListener;
		this.donationType = paramString;
	}

	public final void run()
	{
		// The owner's GPS activity is the dialog context, so the dialog is built when the handler
		// runs this, not inside the billing callback.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.owner.gps);
		localBuilder.setTitle("Thank you");
		localBuilder.setMessage("Thank you, your " + this.donationType + " is highly appreciated ;-)");
		localBuilder.setPositiveButton("OK", new DonationDismissListener(this));
		localBuilder.show();
	}
}
