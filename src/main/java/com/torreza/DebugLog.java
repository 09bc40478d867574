/*
 * Static logging utility: each log call strips newlines, echoes to Android Log when debug mode is
 * on, and passes a timestamped line to appendLine, which keeps a bounded in-memory history and
 * also writes to a text file when one is open. Debug and logging modes are switched by marker
 * files in a directory on external storage, and their existence checks are cached until init or a
 * setter clears the cache. init sets the prefix and suffix used in the marker and log file names,
 * so it should run before the other calls.
 */
package com.torreza;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class DebugLog {
	/**
	 * Each cached flag pairs with the value after it: when the flag is false, the next check reads
	 * the marker file again.
	 */
	private static boolean debugCached = false;
	private static boolean debugEnabledCached = false;
	private static boolean loggingCached = false;
	private static boolean loggingEnabledCached = false;
	private static String logFilePath;
	private static String logPrefix;
	private static String logSuffix;
	/**
	 * Null means no file is open; appendLine writes only when this is set, and closeLog resets it
	 * to null.
	 */
	private static BufferedWriter logWriter;
	public static String logTag = "MyLog";
	/**
	 * Only init sets this to true, when the deactivate_nmea marker exists; nothing in this class
	 * clears it.
	 */
	public static boolean nmeaDeactivated = false;

	/**
	 * Reads and writes go through the synchronized wrapper; appendLine also locks on it so that
	 * trimming the list happens as one step.
	 */
	public final static List<String> logBuffer = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * When true, isDebugEnabled returns true without looking for the marker file.
	 */
	static boolean debugOverride = false;
	/**
	 * SimpleDateFormat is not thread-safe, so appendLine locks on this instance while formatting.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM. HH:mm:ss.SSS");
	/**
	 * Clearing both caches makes the marker checks below use the new prefix instead of results
	 * cached under an earlier one.
	 */
	public static void init(String mLogPrefix, String mLogSuffix) {
		logPrefix = mLogPrefix;
		logSuffix = mLogSuffix;
		debugCached = false;
		loggingCached = false;

		if (DebugLog.isDebugEnabled()) {
			if (DebugLog.isLoggingEnabled()) 
				DebugLog.openLogFile();

			// This marker lives in a different subdirectory of external storage than the FL_Debug
			// directory used by getLogDir.
			File f = new File(DebugLog.getExternalLogDir(), "UGL_debug");
			File f2 = new File(f.getPath(), "deactivate_nmea");
			if (f2.exists()) {
				DebugLog.logDebug(logTag, "NMEA forced to be DEACTIVE");
				nmeaDeactivated = true;
			}
		}
		
		// Logged last so that, if a file was just opened, this line also reaches it.
		DebugLog.logDebug(logTag, "Logging initialized: " + logPrefix + " - " + logSuffix);
	}
	public static File getLogDir() {
		return new File(getExternalLogDir(), "FL_Debug");
	}
	/**
	 * Opens at most one file at a time. For prefix "App" and suffix "gps" the name is
	 * <yyyy-MM-dd_HHmmss>_App_gps.txt, and with an empty suffix it is <yyyy-MM-dd_HHmmss>_App.txt.
	 * FileWriter does not create FL_Debug, so if it is missing the IOException leaves logWriter
	 * null and logging stays in memory only.
	 */
	public static void openLogFile() {
		if (isLoggingEnabled() && logWriter == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			Date now = new Date();
			File logDir = getLogDir();

			String suffix = logSuffix;
			if (!suffix.equalsIgnoreCase(""))
				suffix = "_" + suffix;
			logFilePath = logDir.getPath() + "/" + sdf.format(now) + "_" + logPrefix + suffix + ".txt";

			try {
				FileWriter fw = new FileWriter(logFilePath);
				logWriter = new BufferedWriter(fw);
			} catch (IOException e) {e.printStackTrace();}	
		}
	}
	public static boolean isAvailable() {
		return true;
	}
	public static boolean isDebugEnabled() {
		if (debugOverride) 
			return true;

		if (debugCached)
			return debugEnabledCached;

		// Debug mode is switched on by a marker file in the log directory
		File f = new File(getLogDir(), logPrefix + "_debug.txt");
		debugEnabledCached = f.exists();
		debugCached = true;

		return debugEnabledCached;
	}
	public static boolean isLoggingEnabled() {
		if (loggingCached)
			return loggingEnabledCached;

		// Unlike isDebugEnabled, no override applies here; only the marker file counts.
		File f = new File(getLogDir(), logPrefix + "_logging.txt");
		loggingEnabledCached = f.exists();
		loggingCached = true;

		return loggingEnabledCached;
	}
	public static boolean isWriterOpen() {
		return (logWriter == null ? false : true);
	}
	/**
	 * Returns the path of the file just closed. logFilePath becomes "" after a clean close and
	 * "error" if close throws. logWriter is nulled in both cases, so a later openLogFile creates a
	 * new file.
	 */
	public static String closeLog() {
		String ret = logFilePath;

		try {
			if (logWriter != null)
				logWriter.close();
			logFilePath = "";			
		} catch (Exception e) {
			e.printStackTrace();
			ret = "error";
			logFilePath = "error";
		}

		logWriter = null;
		return ret;		
	}
	/**
	 * mkdir creates only the last directory level. Clearing the cache makes the next
	 * isDebugEnabled see the change; the open log file is not touched.
	 */
	public static void setDebugEnabled(boolean enabled) {

		File d = getLogDir();
		File f = new File(getLogDir(), logPrefix + "_debug.txt");

		if (enabled) {
			try {
				if (!d.exists()) 
					d.mkdir();

				f.createNewFile();
			} catch (IOException e) {e.printStackTrace();}		
		} else 
			f.delete();

		debugCached = false;
	}
	public static void setLoggingEnabled(boolean enabled) {
		File d = getLogDir();
		File f = new File(getLogDir(), logPrefix + "_logging.txt");

		// Closing first means that enabling logging again starts a fresh timestamped file rather
		// than keeping the old writer.
		closeLog();

		if (enabled) {
			try {
				if (!d.exists()) 
					d.mkdir();

				f.createNewFile();
			} catch (IOException e) {e.printStackTrace();}		
		} else 
			f.delete();

		loggingCached = false;

		// Runs after the cache reset, so a file is opened only when the marker now exists.
		openLogFile();
	}
	/**
	 * Pads tags shorter than 20 characters with spaces and leaves longer ones as they are; "GPS"
	 * becomes "GPS" followed by 17 spaces, which keeps messages aligned in the recorded lines.
	 */
	private static String padTag(String tag) {
		StringBuffer ret = new StringBuffer(tag);
		while (ret.length() < 20)
			ret.append(' ');
		return ret.toString();
	}
	public static void logError(String tag, String msg) {
		DebugLog.logErrorWithTrace(tag, msg, null);
	}
	public static void logErrorWithTrace(String tag, String msg, Throwable tr) {
		if (msg == null)
			msg = "";

		msg = msg.replace("\n", "");
		if (tr == null) {
			if (isDebugEnabled())
				Log.e(tag, msg);
		} else {
			if (isDebugEnabled())
				Log.e(tag, msg, tr);

			StringWriter sw = new StringWriter();
			tr.printStackTrace(new PrintWriter(sw));
			// The stack trace is added after newlines were stripped, so the recorded line keeps
			// the trace's own line breaks.
			msg += " :: " + sw.toString();
		}

		recordLine("e", tag, msg);
	}
	public static void logWarning(String tag, String msg) {
		if (msg == null)
			msg = "";

		msg = msg.replace("\n", "");
		if (isDebugEnabled())
			Log.w(tag, msg);

		recordLine("w", tag, msg);
	}
	public static void logInfo(String tag, String msg) {
		if (msg == null)
			msg = "";

		msg = msg.replace("\n", "");
		if (isDebugEnabled())
			Log.i(tag, msg);

		recordLine("i", tag, msg);
	}
	public static boolean verboseEnabled = false;
	/**
	 * Unlike the other levels, this one is gated by the logging marker rather than debug mode, and
	 * nothing is recorded unless verboseEnabled is set.
	 */
	public static void logVerbose(String tag, String msg) {
		if (verboseEnabled)  {
			if (msg == null)
				msg = "";

			msg = msg.replace("\n", "");
			if (isLoggingEnabled())
				Log.v(tag, msg);

			if (isLoggingEnabled()) 
				recordLine("v", tag, msg);
		}
	}
	public static void logDebug(String tag, String msg) {
		if (msg == null)
			msg = "";

		msg = msg.replace("\n", "");
		if (isDebugEnabled())
			Log.d(tag, msg);
		recordLine("d", tag, msg);
	}
	/**
	 * Toasts must be shown on the main thread, so calls from other threads are posted to the
	 * activity's UI thread through ToastRunnable.
	 */
	private static void showToastOnUi(final Activity ctx, final String msg, final int duration) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			Toast.makeText(ctx, msg, duration).show();
		else {
			ctx.runOnUiThread(new ToastRunnable(ctx, msg, duration));
		}

	}
	public static void showToast(Context ctx, String tag, String msg) {
		DebugLog.showToast(ctx, tag, msg, ToastMode.always);
	}
	public static void showToast(Context ctx, String tag, String msg, ToastMode mode) {
		DebugLog.showToast(ctx, tag, msg, mode, false);
	}
	public static void showToast(Context ctx, String tag, String msg, ToastMode mode, boolean isMultiLine) {
		// Passes duration 1, which is Toast.LENGTH_LONG.
		DebugLog.showToast(ctx, tag, msg, mode, isMultiLine, 1);
	}
	public static void showToast(Context ctx, String tag, String msg, ToastMode mode, boolean isMultiLine, int duration) {
		if (msg == null)
			msg = "";

		// Without a context no toast can be built, so the message is only recorded, with the
		// reason added to the level field.
		if (ctx == null) 
			recordLine("T." + mode + " (Toast not shown due to ctx == null)", tag, msg);
		else {
			if (!isMultiLine)
				msg = msg.replace("\n", "");

			// Only an Activity can forward to the UI thread; for other contexts the Toast call
			// runs on the calling thread.
			if (ctx instanceof Activity) {
				try {
					if (mode == ToastMode.always) 
						showToastOnUi((Activity) ctx, msg, duration);
					else if (mode == ToastMode.debug) {	
						if (isDebugEnabled())
							showToastOnUi((Activity) ctx, msg, duration);
					} else if (mode == ToastMode.verbose) {	
						if (isDebugEnabled() && verboseEnabled)
							showToastOnUi((Activity) ctx, msg, duration);
					}
				} catch (Exception e) {DebugLog.logErrorWithTrace(tag, "Error while ctx toast", e);}
			} else {
				try {
					if (mode == ToastMode.always) 
						Toast.makeText(ctx, msg, duration).show();
					else if (mode == ToastMode.debug) {	
						if (isDebugEnabled())
							Toast.makeText(ctx, msg, duration).show();
					} else if (mode == ToastMode.verbose) {	
						if (isDebugEnabled() && verboseEnabled)	
							Toast.makeText(ctx, msg, duration).show();
					}
				} catch (Exception e) {DebugLog.logErrorWithTrace(tag, "Error while ctx toast", e);}			
			}

			if (isDebugEnabled())
				Log.d(tag, msg);
			// Recorded as "T.always", "T.debug" or "T.verbose" whether or not the mode let the
			// toast show.
			recordLine("T." + mode, tag, msg);
		}
	}
	private static void recordLine(String level, String tag, String msg) {
		appendLine(level, tag, msg);
	}
	private static void appendLine(String level, String tag, String msg) {
		if (msg == null)
			msg = "";
		
		String time;
		synchronized (timeFormat) {
			time = timeFormat.format(new Date());
		}
		// For level "d" and tag "Main", the line is "d <dd.MM. HH:mm:ss.SSS> Main" padded to 20
		// characters, then a space, the message and a newline.
		String fullMsg = level + " " + time + " " + padTag(tag) + " " + msg + "\n";

		// Keep a larger in-memory history while debugging
		int bufferSize = 75;
		// The limit is checked on every call, so turning debug off trims the history from 500 down
		// to 75 lines on the next recorded line.
		if (isDebugEnabled()) 
			bufferSize = 500;

		logBuffer.add(fullMsg);
		synchronized (logBuffer) {
			while (logBuffer.size() > bufferSize)
				logBuffer.remove(0);
		}

		try {
			if (logWriter != null) {
				// Flushing after every line keeps the file complete up to the last message if the
				// process dies.
				logWriter.write(fullMsg);
				logWriter.flush();
			}	
		} catch (IOException e) {e.printStackTrace();}
	}
	static int storageWarnCount = 0;
	/**
	 * Null means the write test has not run yet; getExternalLogDir sets it once, to true or false.
	 */
	static Boolean storageWritable = null;
	public static Boolean getStorageWritable() {
		return storageWritable;
	}
	/**
	 * Runs a fresh write test on every call and does not update storageWritable.
	 */
	public static Boolean canWriteExternalStorage() {
		try {
			File file = new File(Environment.getExternalStorageDirectory().getPath(), "write_test.txt");
			FileOutputStream out = new FileOutputStream(file.getPath());
			try {
				out.write("Write test...".getBytes());
			} finally {
				out.close();
				file.delete();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Returns null when storage is not mounted. Callers then pass null as the parent File, which
	 * yields a path relative to the working directory. The write test runs only on the first call
	 * while mounted, and warnings stop after 5 unmounted calls in a row; the count resets once
	 * storage is mounted again.
	 */
	public static File getExternalLogDir() {
		File acd = null;
		String externalStorageState = Environment.getExternalStorageState();
		if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			acd = Environment.getExternalStorageDirectory();
			if (storageWritable == null) {
				try {
					File file = new File(acd.getPath(), "write_test.txt");
					FileOutputStream out = new FileOutputStream(file.getPath());
					String str = "Write test...";
					try {
						out.write(str.getBytes());
					} finally {
						out.close();
						file.delete();
					}
					// Set before logging, because logDebug can call back into this method through
					// isDebugEnabled; with the flag already set, that nested call skips the write
					// test.
					storageWritable = true;
					DebugLog.logDebug(logTag, "getExternalStorageDirectory: write test succeeded");
				} catch (Exception e) {
					storageWritable = false;
					DebugLog.logErrorWithTrace(logTag, "getExternalStorageDirectory: write test failed", e);
				}
			}

			storageWarnCount = 0;
		} else if (storageWarnCount < 5) {
			storageWarnCount++;
			DebugLog.logDebug(logTag, "Warning [" + storageWarnCount + "]: getExternalStorageState returned: " + externalStorageState);
		}

		return acd;
	}
	/**
	 * The uri argument is passed as a package name. NameNotFoundException means the package is not
	 * installed; any other exception is logged and also returns false.
	 */
	public static boolean isAppInstalled(Context ctx, String uri) {
		try {
			PackageManager pm = ctx.getPackageManager();
			boolean appInstalled = false;
			try {
				pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				appInstalled = true;
			}
			catch (PackageManager.NameNotFoundException e) {
				appInstalled = false;
			}

			return appInstalled; 
		} catch (Exception e) {logErrorWithTrace(logTag, "Error in isAppInstalled", e); 
		return false;}
	}
}
