package com.torreza.race.logger;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own ZoomButtonsController builds no buttons, which osmdroid's map view enables
 * (the legacy viewer's zoom controls); the device's does. This one lets Android's code build them.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow {
	@RealObject
	ZoomButtonsController real;

	@Implementation
	protected void __constructor__(View owner) {
		Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, owner));
	}
}
