/*
 * Receives the rename dialog's result and renames the track's logs through FileSelect.renameLogs.
 * splitLogName pairs the old base name with the entered text.
 */
package com.torreza.race.logger;


final class RenameListener implements SentenceListener {

	final FileActionListener owner;

	final String baseName;

	RenameListener(FileActionListener owner, String name) {
		this.owner = owner;

		this.baseName = name;
	}

	@Override
	public final void onSentenceData(String pattern,
			String dialogResult, String fileName, String dirName, String speedType) {
		// Failures are only printed; the list is rebuilt either way so it matches what is on disk.
		try {
			StringPair resultPair =
					AppConfig.splitLogName(baseName, dialogResult);
			FileSelect.renameLogs(owner.fileSelect.gpsService,
					owner.fileSelect, pattern, resultPair.getSecond(),
					dialogResult, resultPair.getFirst(), fileName, dirName,
					speedType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// repopulate list
		owner.fileSelect.populateList();
		owner.fileSelect.listAdapter.notifyDataSetChanged();
	}

}
