package com.torreza.i;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file byte for byte, replacing the target.
 */
final class FileCopier {
	private FileCopier() {
	}

	static void copyFile(String srcPath, String dstPath) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		try {
			OutputStream out = new FileOutputStream(dstPath);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
