package com.torreza.race.logger;

import android.view.View;

/**
 * Adapter to convert long click to a normal click.
 */
final class LongClickToClickAdapter implements View.OnLongClickListener {

	final View.OnClickListener clickListener;
	
	LongClickToClickAdapter(final View.OnClickListener clickListener ){
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean onLongClick(final View button) {
		// Passes a null view, which PaymentMethodClickListener handles separately; returning false
		// leaves the long click unconsumed.
		this.clickListener.onClick(null);
		return false;
	}
}
