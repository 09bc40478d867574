package com.torreza.race.logger;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity shadow hands out a new, empty TabHost; the device gives the one in
 * the content view (android:id/tabhost). This one lets Android's code answer, as on a device.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
	@RealObject TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, real).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}

	/** Robolectric's TabHost shadow keeps the tabs but shows none of their views; these let TabHost's own code answer. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
