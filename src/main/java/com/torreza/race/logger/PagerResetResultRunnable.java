/*
 * Delivers an activity result after switching the view pager back to its first page.
 */
package com.torreza.race.logger;

import android.content.Intent;

final class PagerResetResultRunnable implements Runnable {
    final GPS activity;
    final Intent intent;
    final int requestCode;
    final int resultCode;

    /**
     * Unlike ActivityResultRunnable, this takes the intent before the two codes; the intent must
     * not be null because run adds an extra to it.
     */
    PagerResetResultRunnable(GPS gps, Intent intent, int i, int i2) {
        this.activity = gps;
        this.intent = intent;
        this.requestCode = i;
        this.resultCode = i2;
    }

    @Override
    public final void run() {
        // The calledByRunnable extra marks this delivery. The jump to the first page uses no
        // smooth scroll and happens before the result is handled.
        this.intent.putExtra("calledByRunnable", true);
        if (this.activity.viewPager.getCurrentItem() != 0) {
            this.activity.viewPager.setCurrentItem(0, false);
        }
        this.activity.onActivityResult(this.requestCode, this.resultCode, this.intent);
    }
}
