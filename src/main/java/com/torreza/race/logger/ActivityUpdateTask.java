/*
 * Carries one activity reading captured by ActivityListener. When run on the service handler, it
 * shows that reading and the service's judgement text in the activity view, if a view is set.
 */
package com.torreza.race.logger;

final class ActivityUpdateTask implements Runnable {
    final ActivityListener owner;
    final String activity;
    final int confidence;
    final int recognizedCount;

    ActivityUpdateTask(ActivityListener owner, String activity, int confidence, int recognizedCount) {
        this.owner = owner;
        this.activity = activity;
        this.confidence = confidence;
        this.recognizedCount = recognizedCount;
    }

    @Override
    public void run() {
        // Tell the activity
        if (owner.service.activityView != null)
            owner.service.activityView.showActivity(
                    "<b>Activity: </b> " + activity + ", " + confidence + ", " + recognizedCount,
                    "<b>Judgement: </b> " + owner.service.activityJudgement);
    }
}
