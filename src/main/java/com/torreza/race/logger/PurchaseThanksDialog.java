/*
 * Runnable posted by PurchaseFinishedListener after a successful purchase. It builds and shows an
 * AlertDialog on the owner's GPS activity with purchaseType in the thank-you message and an OK
 * button handled by PurchaseDismissListener.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;

final class PurchaseThanksDialog
	implements Runnable
{
	final PurchaseFinishedListener owner;
	final String purchaseType;

	PurchaseThanksDialog(PurchaseFinishedListener paramPurchaseFinishedListener, String paramString)
	{
		this.owner = paramPurchaseFinishedListener;
		this.purchaseType = paramString;
	}

	public final void run()
	{
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.owner.gps);
		localBuilder.setTitle("Thank you");
		localBuilder.setMessage("Thank you, your " + this.purchaseType + " is highly appreciated :-)");
		localBuilder.setPositiveButton("OK", new PurchaseDismissListener(this));
		localBuilder.show();
	}
}
