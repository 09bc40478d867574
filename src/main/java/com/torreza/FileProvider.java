package com.torreza;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends BaseFileProvider {
	private static File cacheDir;

	@Override
	public boolean onCreate() {
		this.cacheDir = getContext().getCacheDir();
		if (this.cacheDir == null || !this.cacheDir.exists()) {
			Log.e("FileProvider", "Can't access cache directory");
			return false;
		}
		
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = uri.getPath();
		File file = resolveFile(path);
		if (file == null || !file.exists())
			throw new FileNotFoundException(uri.getPath());
		return ParcelFileDescriptor.open(file, 268435456);
	}

	@Override
	protected final long getFileSize(Uri uri) {
		File file = resolveFile(uri.getPath());
		// An unresolved path reports size 0.
		return file == null ? 0L : file.length();
	}

	private File resolveFile(String path) {
		File file = new File(path);
		// A path not already inside the cache is appended to it. The final check rejects anything
		// that canonicalizes outside, such as paths using .., and also the cache directory itself.
		if (!isInCacheDir(file)) {
			file = new File(this.cacheDir, path);
		}
		return isInCacheDir(file) ? file : null;
	}

	private static boolean isInCacheDir(File file) {
		try {
			String base = cacheDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The separator suffix keeps a sibling such as cache2 from passing as inside cache.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A file outside the cache directory (the storage folder's tracks, backups...) is shared as its
	 * copy under the cache directory at its own path, where resolveFile looks for it.
	 */
	public static Uri buildUri(String authority, File file) {
		// Nothing is copied before onCreate has run or for files already in the cache; a failed
		// copy is only logged, and the URI is still returned.
		if (cacheDir != null && !isInCacheDir(file)) {
			File copy = new File(cacheDir, file.getPath());
			copy.getParentFile().mkdirs();
			try {
				java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Log.e("FileProvider", "Can't share " + file, e);
			}
		}
		return Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_CONTENT).append("://").
				append(authority).append(file.getPath()).toString());
	}
}
