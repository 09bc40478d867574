/*
 * Intercepts every touch passed to a wrapped map view and records it in static flags shared by all
 * wrappers and callers. tmpBlock lasts for a single touch. permBlock is set by a touch held over
 * 200 ms or by pauseFollow, and lasts until deactivateBlock clears it. The hosting context must
 * implement ActionCallback, which is notified when a long touch sets the lasting block.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.torreza.DebugLog;

/*
  Wraps a map view and records touches in flags that block
  automatic camera updates permanently or temporarily.
                                                                             */
public class MyTouchableWrapper extends FrameLayout {
	
	    public static boolean permBlock = false;
	    public static boolean tmpBlock = false;
	    public static boolean followPaused = false;
	    public static long touchDownTime = 0;
	    public static long tmpTime = 0;
	    
	    private ActionCallback updateListener;

	    public MyTouchableWrapper(Context context) {
	        super(context);
	        try {
	            // A context without ActionCallback makes construction fail immediately, rather
	            // than failing on the first long touch.
	            updateListener = (ActionCallback) context;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInterection");
	        }
	    }

	    @Override
	    public boolean dispatchTouchEvent(MotionEvent event) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	tmpBlock = true;
	        	touchDownTime = (SystemClock.uptimeMillis());
	            break;
	        case MotionEvent.ACTION_UP:
	        	// Example: down at 1000 ms and up at 1350 ms gives 350 > 200, so the lasting block
	        	// is set and the callback runs; a 150 ms tap only clears tmpBlock.
	        	if ((SystemClock.uptimeMillis() - touchDownTime) > 200) {
	        		// touch held longer than 200 ms
	             	MyTouchableWrapper.activateBlock();
	           		updateListener.onDone();	        		
	        	}
            	MyTouchableWrapper.tmpBlock = false;
	            break;
	        default:
	            break;
	        }
    		DebugLog.logDebug("TOUCH", "perm_block/tmp_block = " + permBlock + "/" + tmpBlock);
	        // The flags are updated before the event reaches the map, and the event is always
	        // passed on and never consumed here.
	        return super.dispatchTouchEvent(event);
	    }

	    // stops automatic camera updates
	    public static void activateBlock() {
     		permBlock = true;
        	touchDownTime = (SystemClock.uptimeMillis());
        	tmpTime = 0;        	
    		DebugLog.logDebug("TOUCH", "ActivateBlock perm_block/tmp_block = " + permBlock + "/" + tmpBlock);
	    }
	    
	    // stops automatic camera updates and pauses following
	    public static void pauseFollow() {
     		permBlock = true;
     		followPaused = true;
     		
    		DebugLog.logDebug("TOUCH", "PauseFollow perm_block/tmp_block = " + permBlock + "/" + tmpBlock);
	    }

	    // resumes automatic camera updates
	    public static void deactivateBlock() {
     		permBlock = false;
     		followPaused = false;
        	touchDownTime = 0;
        	tmpTime = 0;
	    	DebugLog.logDebug("TOUCH", "DeActivateBlock perm_block/tmp_block = " + permBlock + "/" + tmpBlock);
     		// Clearing the lasting block also clears tmpBlock, so after this call none of the
     		// three block flags is set.
     		deactivateTmpBlock();
	    }
	    
	    public static void deactivateTmpBlock() {
     		tmpBlock = false;
 	    	DebugLog.logDebug("TOUCH", "DeActivateTmpBlock perm_block/tmp_block = " + permBlock + "/" + tmpBlock);	    		 
	    }

}
