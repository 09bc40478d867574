/*
 * Browses the file system in an AlertDialog list rebuilt by each call to browse. Click listeners
 * in this package call browse again to navigate, and report the result through fileListener or
 * cancelListener. Besides real directories, a * view lists the detected writable storage roots.
 * Public flags, read when browse runs and when its buttons are pressed, decide what is listed,
 * which buttons appear, and whether a directory must pass a test write.
 */
package com.torreza;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileChooser {

	/**
	 * Select mode lists directories only and adds a Select button that picks the shown directory.
	 */
	public boolean allowSelect = false;
	public boolean allowCreate = false;
	/**
	 * When true, Select and Create first run isWritable on the shown directory and show an
	 * access-denied alert if it fails.
	 */
	public boolean requireWritable = true;
	public boolean autoCreateSubdir = true;
	public FileSelectListener fileListener;
	public FileSelectListener cancelListener;
	/**
	 * Prefills the new-directory name and is appended by Select on storage roots; a directory with
	 * this name never counts as a root.
	 */
	public String subdirName = "";
	/**
	 * A case-sensitive name suffix such as .gpx; an empty value lists all files.
	 */
	public String extensionFilter = "";
	/**
	 * Filled by browse in the same order as entryLabels, so a list position maps to its File.
	 */
	File[] entries;
	private String[] entryLabels;
	private File[] storageRoots;

	public final void browse(String path, Context context) {
		storageRoots = findStorageRoots(context);
		if (path == null || path.equalsIgnoreCase("")) {
			path = "/";
		}

		// The * view needs at least one root; otherwise the chooser falls back to /.
		if (path.equals("*") && (storageRoots == null || storageRoots.length == 0)) {
			path = "/";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		File f = new File(path);
		Object files;
		if (f.exists()) {
			files = f.listFiles(new ChooserFilter(this));
			// listFiles returns null for an unreadable directory; that and a missing path both
			// give an empty listing.
			if (files == null) {
				files = new File[0];
			}
		} else {
			files = new File[0];
		}

		int len;
		// Layouts: * lists /, /storage and the roots; / lists * and then its children; any other
		// path lists *, /, .. and then its children, so children start at index 1 or 3.
		if (path.equals("*")) {
			this.entries = new File[storageRoots.length + 2];
			this.entryLabels = new String[storageRoots.length + 2];
			this.entries[0] = new File("/");
			this.entryLabels[0] = "/";
			this.entries[1] = new File("/storage");
			this.entryLabels[1] = "/storage";

			for (len = 0; len < this.storageRoots.length; ++len) {
				this.entries[len + 2] = this.storageRoots[len];
				this.entryLabels[len + 2] = this.storageRoots[len].getPath();
			}
		} else if (path.equals("/")) {
			this.entries = new File[((File[]) files).length + 1];
			this.entryLabels = new String[((File[]) files).length + 1];
			this.entries[0] = new File("*");
			this.entryLabels[0] = "*";

			for (len = 0; len < ((File[]) files).length; ++len) {
				this.entries[len + 1] = (File) ((File[]) files)[len];
				this.entryLabels[len + 1] = ((File[]) files)[len].getName();
			}
		} else {
			this.entries = new File[((File[]) files).length + 3];
			this.entryLabels = new String[((File[]) files).length + 3];
			this.entries[0] = new File("*");
			this.entryLabels[0] = "*";
			this.entries[1] = new File("/");
			this.entryLabels[1] = "/";
			this.entries[2] = new File(getParentPath(path));
			this.entryLabels[2] = "..";

			for (len = 0; len < ((File[]) files).length; ++len) {
				this.entries[len + 3] = (File) ((File[]) files)[len];
				this.entryLabels[len + 3] = ((File[]) files)[len].getName();
			}
		}

		builder.setTitle("Path: " + path);
		builder.setItems(this.entryLabels, new EntryClickListener(this, context));
		builder.setNegativeButton("Cancel", new CancelClickListener(this));
		if (this.allowSelect) {
			builder.setPositiveButton("Select", new SelectClickListener(this, path, context));
			if (this.allowCreate) {
				builder.setNeutralButton("Create", new CreateDirClickListener(this, path, context));
			}
		}

		builder.create().show();
	}

	private static String getParentPath(String path) {
		// split drops trailing empty strings, so /mnt/sdcard and /mnt/sdcard/ both give /mnt/, and
		// /mnt gives /.
		String[] dirArray = path.split("/");
		StringBuilder usePath = new StringBuilder("");

		for (int index = 0; index < dirArray.length - 1; ++index) {
			usePath.append(dirArray[index]).append("/");
		}

		return usePath.toString();
	}

	private static File[] findStorageRoots(Context context) {
		List<String> rootDirTest = new ArrayList();
		List<String> packageSpecificPathTest = new ArrayList();
		rootDirTest.add("/sdcard/");
		rootDirTest.add("/mnt/sdcard/");
		rootDirTest.add("/external_sd/");
		rootDirTest.add("/extSdCard/");
		rootDirTest.add("/sdcard/external_sd/");
		rootDirTest.add("/sdcard/extSdCard/");
		rootDirTest.add("/storage/external_sd/");
		rootDirTest.add("/storage/extSdCard/");
		rootDirTest.add("/mnt/external_sd/");
		rootDirTest.add("/mnt/extSdCard/");
		rootDirTest.add("/Removable/MicroSD/");
		rootDirTest.add("/sdcard-ext/");
		// The app's own external files directory joins the candidates. Each candidate C also adds
		// C/Android/data/<package>/files when that exists and is writable. An exception ends this
		// extra probing.
		if (context != null && Build.VERSION.SDK_INT >= 8) {
			try {
				rootDirTest.add(context.getExternalFilesDir((String) null).getPath());

				for (String dir : rootDirTest) {
					File root = new File(dir);
					File packageSpecificPath = new File(root.getPath() + "/Android/data/" + context.getPackageName() + "/files");

					try {
						if (packageSpecificPath.exists() && packageSpecificPath.canWrite()) {
							packageSpecificPathTest.add(packageSpecificPath.getPath());
						}
					} catch (Exception ignored) {
					}
				}
			} catch (Exception ignored) {
			}
		}

		List foundDirs = new ArrayList();
		Iterator f = rootDirTest.iterator();

		File root;
		while (f.hasNext()) {
			String path = (String) f.next();
			root = new File(path);
			// Only existing, writable paths are kept: fixed candidates first, then package paths,
			// with duplicates kept. If none is found, the result is an empty array.
			if (root.exists() && root.canWrite()) {
				foundDirs.add(root);
			}
		}

		f = packageSpecificPathTest.iterator();
		while (f.hasNext()) {
			String path = (String) f.next();
			root = new File(path);
			if (root.exists() && root.canWrite()) {
				foundDirs.add(root);
			}
		}

		File[] result;
		if (foundDirs.size() > 0) {
			result = new File[foundDirs.size()];
			result = (File[]) ((File[]) foundDirs.toArray(result));
		} else {
			result = new File[0];
		}

		return result;
	}

	public static boolean isWritable(File dir) {
		boolean isWritable = false;

		try {
			// Writes and then deletes external_sd.txt in dir; any exception, including a missing
			// directory, means not writable.
			File testFile = new File(dir.getPath(), "external_sd.txt");
			FileOutputStream out = new FileOutputStream(testFile.getPath());
			try {
				String textString = "Write test...";
				byte[] text = textString.getBytes();
				out.write(text);
			} finally {
				out.close();
			}
			testFile.delete();
			isWritable = true;
			DebugLog.logDebug("VP", "write test succeded");
		} catch (Exception e) {
			isWritable = false;
			DebugLog.logErrorWithTrace("VP", "write test failed", e);
		}

		return isWritable;
	}

	public final boolean isStorageRoot(Context context, File dir) {
		boolean ret;
		try {
			ret = false;
			File f = new File(dir, "UserPOIs");
			// Names containing sdcard, external_sd or extSdCard count as roots. So do top-level
			// directories, such as /data, whose parent / has an empty name, and children of mnt,
			// Removable, storage or the app package. For example, /storage/emulated is a root and
			// /storage/emulated/0 is not.
			if (!f.exists() && !dir.getName().equalsIgnoreCase(this.subdirName)) {
				if (dir.getParentFile() == null) {
					ret = true;
				} else if (dir.getName().contains("sdcard")) {
					ret = true;
				} else if (dir.getName().contains("external_sd")) {
					ret = true;
				} else if (dir.getName().contains("extSdCard")) {
					ret = true;
				} else if (dir.getParentFile().getName().equalsIgnoreCase("")) {
					ret = true;
				} else if (dir.getParentFile().getName().equalsIgnoreCase("mnt")) {
					ret = true;
				} else if (dir.getParentFile().getName().equalsIgnoreCase("Removable")) {
					ret = true;
				} else if (dir.getParentFile().getName().equalsIgnoreCase("storage")) {
					ret = true;
				} else if (dir.getParentFile().getName().equalsIgnoreCase(context.getPackageName())) {
					ret = true;
				}
			}
		} catch (Exception e) {
			// Any exception counts the directory as a root.
			ret = true;
		}

		return ret;
	}
}
