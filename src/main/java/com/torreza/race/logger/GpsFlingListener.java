/*
 * Maps horizontal swipes on the GPS activity to actions. A leftward fling sends the activity the
 * Background menu item. A rightward fling starts a log named QuickLog when none is running, or
 * asks for confirmation before stopping the running one. Flings are ignored when AppConfig
 * disables them, when they travel too far vertically, or when they move upward.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GpsFlingListener extends GestureDetector.SimpleOnGestureListener
{
    final GPS gps;

    GpsFlingListener( GPS gps )
    {
	this.gps = gps;
    }

    @Override
    public boolean onFling( MotionEvent motionEvent, MotionEvent motionEvent1, float vx, float vy )
    {
        if( AppConfig.flingDisabled )
        {
            return false;
        }

        try
        {
            // A gesture whose vertical travel exceeds 250 pixels in either direction is not
            // treated as a horizontal swipe.
            if( Math.abs(motionEvent.getY() - motionEvent1.getY()) > 250.0F )
            {
                return false;
            }

            // upward flings are ignored
            if( motionEvent.getY() - motionEvent1.getY() > 180F && Math.abs(vy) > 200F )
            {
                return false;
            }

            // Start X minus end X above 180 means the finger moved left; for example, 600 to 300
            // gives 300, which counts if the horizontal speed is also above 200.
            if( motionEvent.getX() - motionEvent1.getX() > 180F && Math.abs(vx) > 200F )
            {
                Log.d("leftFling", motionEvent.toString());
                this.gps.handleMenuItem(R.string.Background);
            }
            else if( motionEvent1.getX() - motionEvent.getX() > 180F && Math.abs(vx) > 200F )
            {
                Log.d("rightFling", motionEvent.toString());

                if( this.gps.gpsService.currentLog == null )
                {
                    this.gps.gpsService.startLogging("QuickLog");
                }
                else
                {
                    // With a log running, stopping needs confirmation, and only the Yes button
                    // actually stops it.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this.gps);
                    dialog.setTitle(R.string.stop_logging);
                    dialog.setMessage(R.string.do_you_really_want_to_stop_logging);
                    dialog.setPositiveButton(R.string.yes, new FlingStopConfirmListener(this));
                    dialog.setNegativeButton(R.string.no, new FlingStopCancelListener(this));
                    dialog.setOnCancelListener(new FlingStopDismissListener(this));
                    dialog.show();
                }
            }
        }
        catch( Exception e )
        {
            Log.e("GpsFlingListener", "fling handling failed", e);
        }

        // Always returns false, so the fling is never reported as consumed; exceptions above are
        // logged.
        return false;
    }
}
