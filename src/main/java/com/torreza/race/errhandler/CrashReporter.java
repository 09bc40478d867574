package com.torreza.race.errhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.torreza.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes crash reports into the app's files directory. Installed as the default handler it also
 * shows ErrorActivity for an uncaught error and ends the crashed process.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

	public String tag = "";
	public String version = "";
	public String message;
	public String filesDir;
	final Context context;

	public CrashReporter(Context context) {
		this.context = context;
		filesDir = context.getFilesDir().getPath();
	}

	public static void installHandler(CrashReporter reporter) {
		Thread.setDefaultUncaughtExceptionHandler(reporter);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		buildReport(thread, ex, false);
	}

	/**
	 * Saves the report as files/crash-<time>.txt. A handled error ends there; an uncaught one
	 * opens ErrorActivity with the report and kills the process.
	 */
	public void buildReport(Thread thread, Throwable ex, boolean handled) {
		Date now = new Date();
		StringWriter text = new StringWriter();
		PrintWriter pw = new PrintWriter(text);
		pw.println(tag + " " + version);
		pw.println(now + ", thread " + thread.getName());
		pw.println("Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), "
				+ Build.MANUFACTURER + " " + Build.MODEL);
		if (message != null) {
			pw.println(message);
		}
		if (ex != null) {
			ex.printStackTrace(pw);
		}
		pw.flush();
		String report = text.toString();

		File file = new File(filesDir, "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".txt");
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(report);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			DebugLog.logErrorWithTrace(tag, "Crash report not saved", e);
		}
		DebugLog.logErrorWithTrace(tag, "Crash report " + file.getPath(), ex);

		if (!handled) {
			Intent intent = new Intent(context, ErrorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("report", report);
			// The count travels with the intent, because the new screen runs in a new process.
			intent.putExtra("errorCount", ErrorActivity.errorCount + 1);
			context.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
