/*
 * Takes the oldest entry from UniversalTask.pending and passes it to handleResult; remove() throws
 * if the queue is empty.
 */
package com.torreza.race.logger;

final class PendingMessageRunner
        implements Runnable {
    @Override
    public final void run() {
        this.owner.handleResult(this.owner.pending.remove());
    }

    PendingMessageRunner(UniversalTask task) {
        this.owner = task;
    }

    final UniversalTask owner;
}
