/*
 * Receives the chosen file or directory, or null on cancel.
 */
package com.torreza;

import java.io.File;

public interface FileSelectListener {
	void onFileSelected(File file);
}
