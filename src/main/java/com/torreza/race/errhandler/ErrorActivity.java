package com.torreza.race.errhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.torreza.race.logger.R;

/**
 * Error screen opened by CrashReporter after an uncaught error: shows the report, and OK or back
 * restarts the main screen (OK only up to 5 errors in a row).
 */
public class ErrorActivity extends Activity {

	/** Errors in a row, handed on by CrashReporter. */
	static int errorCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorCount = getIntent().getIntExtra("errorCount", errorCount + 1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getIntent().getStringExtra("report"));
		builder.setPositiveButton(android.R.string.ok, new CancelDialogListener(this));
		builder.setOnCancelListener(new CancelListener(this));
		builder.show();
	}
}
