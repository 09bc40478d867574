// Stand-in for Google Play Services' ActivityRecognitionResult: reads the judgement sent by the
// ActivityRecognitionApi stand-in back from the intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

public final class ActivityRecognitionResult {
	static final String EXTRA_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
	static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCE";

	private final DetectedActivity activity;

	private ActivityRecognitionResult(DetectedActivity activity) {
		this.activity = activity;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_TYPE);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		return hasResult(intent) ? new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
				intent.getIntExtra(EXTRA_CONFIDENCE, 0))) : null;
	}

	public DetectedActivity getMostProbableActivity() {
		return activity;
	}

	/** The stand-in judges one activity at a time. */
	public List<DetectedActivity> getProbableActivities() {
		return Collections.singletonList(activity);
	}
}
