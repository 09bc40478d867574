/*
 * Click handler that pauses map following, sets the label of each follow button that exists back
 * to Follow, and shows a toast.
 */
package com.torreza.race.logger;

import android.view.View;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

final class FollowPauseClickListener implements View.OnClickListener
{
    final GPS gps;

    FollowPauseClickListener(GPS ref)
    {
        gps = ref;
    }

    public final void onClick(final View arg0)
    {
        MyTouchableWrapper.pauseFollow();
        // Either button may be absent, so each one is checked on its own.
        if (gps.followButton != null)
        {gps.followButton.setText("Follow");}
        if (gps.cgFollowButton != null)
        {gps.cgFollowButton.setText("Follow");}
        DebugLog.showToast(gps, gps.logTag, "Follow paused", ToastMode.always);
    }
}
