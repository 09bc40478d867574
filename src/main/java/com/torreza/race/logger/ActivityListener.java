/*
 * Receives activity readings and tallies each real activity in the service's shared maps: how
 * often it was seen and the sum of its recognized counts. It then rebuilds the service's judgement
 * text and posts a task to the service handler, which puts the reading on screen.
 */
package com.torreza.race.logger;

final class ActivityListener implements FixListener {
    final GPSService service;

    ActivityListener(GPSService service) { this.service = service; }

    @Override
    public void onPositionData(String activity, int confidence, int RecognizedCount) {
        // Count only real activities, ignoring tilting, still and unknown
        if (!activity.equalsIgnoreCase("tilting") && !activity.equalsIgnoreCase("still") && !activity.equalsIgnoreCase("unknown")) {
            // The first sighting of an activity puts 1 and RecognizedCount into the two maps. Each
            // later sighting adds one to the count and adds RecognizedCount to the sum.
            if (service.activityCounts.containsKey(activity)) {
                service.activityCounts.put(activity, service.activityCounts.get(activity) + 1);
                service.recognizedCounts.put(activity, service.recognizedCounts.get(activity) + RecognizedCount);
            } else {
                service.activityCounts.put(activity, 1);
                service.recognizedCounts.put(activity, RecognizedCount);
            }
        }

        // Rebuilt for every reading, including ignored ones, so the judgement shows the latest
        // activity even when it is not tallied.
        service.activityJudgement = activity + " " + confidence + "\n" + service.getActivityStats(true);

        ActivityUpdateTask task = new ActivityUpdateTask(this, activity, confidence, RecognizedCount);
        service.handler.post(task);
    }
}
