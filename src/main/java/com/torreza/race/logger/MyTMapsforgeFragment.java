/*
 * Applies the same wrapping as the map fragment to a TileSourceManager subclass: the view built by
 * the superclass goes inside a MyTouchableWrapper, and getView returns the inner view. Log lines
 * include the identity hash so that separate instances can be told apart.
 */
package com.torreza.race.logger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torreza.DebugLog;

public class MyTMapsforgeFragment extends TileSourceManager {
	    
	    static String logTag2 = "UGL_MyTMapsforgeFragment";
	    public View contentView;
	    public MyTouchableWrapper touchWrapper;
	    
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			DebugLog.logDebug(logTag2 + AppConfig.cycleSuffix, "onCreateView " + System.identityHashCode(this));
			
			// Stays null until this runs, and getView returns it as is.
			contentView = super.onCreateView(inflater, container, savedInstanceState);
		
			touchWrapper = new MyTouchableWrapper(getActivity());
	        touchWrapper.addView(contentView);
	        
			return touchWrapper;
		}
	    
		 /**
		  * Gets the view.
		  * 
		  * @return the view
		  */
		 public View getView() {
				DebugLog.logDebug(logTag2 + AppConfig.cycleSuffix, "getView " + System.identityHashCode(this));
				return contentView;
		}

}
