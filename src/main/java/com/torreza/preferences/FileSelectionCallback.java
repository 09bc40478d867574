package com.torreza.preferences;

import java.io.File;

/**
 * Set on FileDirPreference.callback; the field may be null, and callers check before use.
 */
public interface FileSelectionCallback {
    /**
     * Called with the file or directory chosen for the preference.
     * @param file
     *            The selected file.
     */
    void onFileSelected(File file);
}
