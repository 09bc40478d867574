/*
 * Extends the Google Maps support fragment so that its map view sits inside a MyTouchableWrapper,
 * which lets touches on the map set the shared block flags. Each lifecycle callback is logged with
 * the cycle suffix. getView returns the unwrapped map view stored by onCreateView, not the wrapper
 * that was handed to the framework.
 */
package com.torreza.race.logger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torreza.DebugLog;
import com.google.android.gms.maps.SupportMapFragment;

public class MyMapFragment extends SupportMapFragment {
	    
	    String logTag = "MyMapFragment";
	    public View contentView;
	    public MyTouchableWrapper touchWrapper;
	    
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onCreateView");

			// contentView has to be kept because getView returns it in place of the wrapper.
			contentView = super.onCreateView(inflater, container, savedInstanceState);
		
			// The wrapper casts the hosting activity to ActionCallback, so this fragment can only
			// be added to an activity that implements it; any other activity causes a
			// ClassCastException here.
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
				// Returns null until onCreateView has run.
				DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "getView");
				return contentView;
		}

		
		// ##################### lifecycle methods with debug logging
	    
	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onCreate");
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onResume() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onResume");
			super.onResume();
		}

		@Override
		public void onPause() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onPause");
			super.onPause();
		}

		@Override
		public void onStart() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onStart");
			super.onStart();
		}

		@Override
		public void onStop() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onStop");
			super.onStop();
		}

		@Override
		public void onDestroyView() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onDestroyView");
			super.onDestroyView();
		}

		@Override
		public void onDestroy() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onDestroy");
			super.onDestroy();
		}

		@Override
		public void onLowMemory() {
			DebugLog.logDebug(logTag + AppConfig.cycleSuffix, "onLowMemory");
			super.onLowMemory();
		}

}
