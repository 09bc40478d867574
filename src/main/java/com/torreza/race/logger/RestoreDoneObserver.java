/*
 * Overrides no RestoreObserver callback; RestoreOkListener only needs an instance to pass to
 * BackupManager.requestRestore.
 */
package com.torreza.race.logger;

import android.app.backup.RestoreObserver;

final class RestoreDoneObserver extends RestoreObserver {

    RestoreDoneObserver(RestoreOkListener restoreOkListener) {
        owner = restoreOkListener;
    }

    final RestoreOkListener owner;
}
