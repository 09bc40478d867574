/*
 * Callback that receives any event as a plain Object.
 */
package com.torreza.race.events;

public interface EventListener {

	public void onEvent(Object event);
}
