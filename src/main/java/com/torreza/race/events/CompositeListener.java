/*
 * Fans each event out to a list of listeners in registration order, ignoring duplicate adds as
 * judged by equals.
 */
package com.torreza.race.events;

import java.util.ArrayList;
import java.util.List;

public final class CompositeListener implements EventListener {
	private List<EventListener> listeners = new ArrayList<>();

	public final void addListener(EventListener eventListener) {
		if (!this.listeners.contains(eventListener)) {
			this.listeners.add(eventListener);
		}
	}

	public final void removeListener(EventListener eventListener) {
		if (this.listeners.contains(eventListener)) {
			this.listeners.remove(eventListener);
		}
	}

	@Override
	public final void onEvent(Object event) {
		// A listener that adds or removes listeners during dispatch can make the list iterator
		// throw ConcurrentModificationException.
		for (EventListener listener : this.listeners) {
			listener.onEvent(event);
		}
	}

}
