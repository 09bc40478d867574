package com.torreza.race.logger;

/**
 * Each run calls ReportSender.access$000 on the owner.
 */
final class TaskRunner implements Runnable {

    final ReportSender owner;
    
    TaskRunner(ReportSender theOwner) {
        owner = theOwner;
    }
    
    @Override
    public final void run() {
        ReportSender.access$000(owner);
    }
}
