/*
 * Moves the service's overlay window while it is dragged: each move event shifts the window's
 * layout position by the touch point's offset within the view. Every touch event is consumed by
 * returning true.
 */
package com.torreza.race.logger;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

final class DragTouchListener implements View.OnTouchListener {
    final GPSService service;

    DragTouchListener(GPSService service) { this.service = service; }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: 
            event.getX();
            event.getY();
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_MOVE:
            int x = (int) event.getX();
            int y = (int) event.getY();

            WindowManager.LayoutParams p =
                    (WindowManager.LayoutParams) service.overlayView.getLayoutParams();

            // Touch coordinates are relative to the view, so they act as a shift. For example, a
            // touch at x 20 on a window at p.x 100 moves the window to 120.
            p.x = x + p.x;
            p.y = y + p.y;

            service.overlayView.setLayoutParams(p);
            break;
        }
        return true;
    }
}
