/*
 * Selects when DebugLog.showToast displays a toast.
 */
package com.torreza;

public enum ToastMode {
	always(0),
	debug(1),
	verbose(2);
	
	@SuppressWarnings("unused")
	private final int duration; 
	
	ToastMode(final int duration) {
		this.duration = duration;
	}
}
