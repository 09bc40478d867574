package com.torreza.race.logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torreza.race.license.ProductType;

/**
 * Shows the licence and about dialogs: a message with up to three buttons, each running its own
 * click listener. diag is the dialog currently shown.
 */
final class AppHelper {
	static Dialog diag = null;

	private AppHelper() {
	}

	static void showLicenseDialog(GPS gps, String title, String message, String button1, String button2,
			String button3, View.OnClickListener listener1, View.OnClickListener listener2,
			View.OnClickListener listener3, DialogInterface.OnCancelListener cancelListener) {
		showDialog(gps, title, message, button1, button2, button3, 0, false, listener1, listener2, listener3,
				cancelListener);
	}

	/**
	 * A null message shows the about page aboutPage, whose legal notices link opens that screen. A
	 * button without text is left out; one without listener only closes the dialog. html renders
	 * the message as HTML.
	 */
	static void showDialog(Activity activity, String title, String message, String button1, String button2,
			String button3, int aboutPage, boolean html, View.OnClickListener listener1,
			View.OnClickListener listener2, View.OnClickListener listener3,
			DialogInterface.OnCancelListener cancelListener) {
		dismiss();
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(title != null ? title : AppConfig.appTitle + " " + AppConfig.creatorVersion);
		String text = message != null ? message : aboutText(aboutPage);
		TextView textView = new TextView(activity);
		textView.setPadding(20, 20, 20, 20);
		textView.setText(html ? Html.fromHtml(text) : text);
		if (message == null) {
			ClickableLink.linkify(textView, LEGAL_NOTICES, new LegalNoticesOpener(activity));
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(textView);
		LinearLayout buttons = new LinearLayout(activity);
		String[] labels = {button1, button2, button3};
		View.OnClickListener[] listeners = {listener1, listener2, listener3};
		for (int i = 0; i < 3; i++) {
			if (labels[i] != null) {
				Button button = new Button(activity);
				button.setText(labels[i]);
				button.setOnClickListener(listeners[i] != null ? listeners[i] : new CancelDialogListener2(dialog));
				if (listeners[i] != null) {
					// a long press runs the listener with a null view (the payment choice's own path)
					button.setOnLongClickListener(new LongClickToClickAdapter(listeners[i]));
				}
				buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		layout.addView(buttons);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		diag = dialog;
		dialog.show();
	}

	static final String LEGAL_NOTICES = "Legal Notices";

	/** Page 0 names the app, version and device; other pages add the licence state; all end with the legal notices link. */
	private static String aboutText(int page) {
		String text = AppConfig.appTitle + " " + AppConfig.creatorVersion + " (" + AppConfig.versionCode + ")\n"
				+ AppConfig.shortDeviceId;
		if (page != 0) {
			text = text + "\n\n" + licenseState();
		}
		return text + "\n\n" + LEGAL_NOTICES;
	}

	static void showAbout(GPS gps, int page) {
		gps.uiHandler.post(new OkayDialogRunnable(gps, page));
	}

	static void dismiss() {
		if (diag != null) {
			diag.dismiss();
			diag = null;
		}
	}

	private static String licenseState() {
		return "Status: " + AppConfig.licenseStatus + "\nProduct: " + AppConfig.licenseProduct + "\nVoucher: "
				+ (AppConfig.isLicenseType(ProductType.unknown) ? "-" : "yes") + "\nPRO: " + AppConfig.proEnabled
				+ "\nTrial expired: " + AppConfig.isTrialExpired();
	}

	static String licenseSummary(GPS gps) {
		return AppConfig.dateFormatFull.format(new java.util.Date()) + "\n" + licenseState() + "\nVoucher status: "
				+ gps.appInfo.voucherStatus + "\nLast check: " + AppConfig.dateFormatDmy.format(gps.appInfo.lastSuccessCheck)
				+ "\nDevice: " + AppConfig.shortDeviceId + "\n";
	}
}
