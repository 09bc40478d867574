package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Help page links: "open://userguide" opens the overview help, "open://contact" a mail to support,
 * other links the browser. After a load the page scrolls to anchor, then to pending_anchor.
 */
final class HelpWebViewClient extends WebViewClient {
	String anchor = null;
	String pending_anchor = null;
	final Help owner;

	HelpWebViewClient(Help owner) {
		this.owner = owner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.equalsIgnoreCase("open://userguide")) {
			Intent intent = new Intent(owner, Help.class);
			intent.putExtra("main_title", "User Guide");
			intent.putExtra("main_key", "prefs_overview");
			owner.startActivity(intent);
		} else if (url.equalsIgnoreCase("open://contact")) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Race Logger - Help");
			owner.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} else {
			owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (anchor != null) view.loadUrl("javascript:scrollAnchor(\"" + anchor + "\");");
		if (pending_anchor != null) view.loadUrl("javascript:scrollAnchor(\"" + pending_anchor + "\");");
		anchor = null;
		pending_anchor = null;
	}
}
