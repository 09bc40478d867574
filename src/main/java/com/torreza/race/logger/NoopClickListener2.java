/*
 * Click listener whose onClick has an empty body, so clicks have no effect.
 */
package com.torreza.race.logger;

import android.view.View;

final class NoopClickListener2 implements android.view.View.OnClickListener {
	public final void onClick(View view) {
	}
}
