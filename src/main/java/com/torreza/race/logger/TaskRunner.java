package com.torreza.race.logger;

/**
 * Each run verifies the owner's Google Drive login off the main thread, as the inline path does.
 */
final class TaskRunner implements Runnable {

    final ReportSender owner;
    
    TaskRunner(ReportSender theOwner) {
        owner = theOwner;
    }
    
    @Override
    public final void run() {
        owner.verifyDriveLogin(true);
    }
}
