/*
 * Collects errors from a ReportSender session for the backup and restore flows. formatError keeps
 * the last exception and appends each comment line to message, which callers read after an upload
 * or download to detect failure; the other callback methods return null or do nothing.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;

final class BackupTaskCallback implements TaskCallback {

	public Exception exception;
	public String message;
	final Prefs activity;

	private BackupTaskCallback(Prefs activity) {
		this.activity = activity;
		// message starts empty, and callers treat empty as success.
		this.message = "";
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor.
	 */
	BackupTaskCallback(Prefs activity, byte unused) {
		this(activity);
	}

	@Override
	public String joinPath(String... pathElements) {
		return null;
	}

	@Override
	public String buildUrl(String cmd, String pathname) {
		return null;
	}

	@Override
	public String formatError(Exception ex, String... comments) {
		this.exception = ex;
		for (int i = 0; i < comments.length; i++) {
			// Each comment gets its own newline, e.g. comments "a" and "b" add "a\nb\n".
			message += comments[i] + "\n";
		}
		return null;
	}

	@Override
	public void uploadFiles(String title, String description, String visibility, ArrayList<Uri> selection) {
	}

	@Override
	public void shareFiles(String title, String description, String visibility, ArrayList<Uri> selection) {
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public String getFolder() {
		// Hands back the collected error text rather than a folder path.
		return message;
	}
}
