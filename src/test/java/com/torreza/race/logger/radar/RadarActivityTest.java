package com.torreza.race.logger.radar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torreza.race.logger.GPS;
import com.torreza.race.logger.MapViewerV2;
import com.torreza.race.logger.MapViewerV2Test;
import com.torreza.race.logger.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

	@Test
	public void radarForAPoiShowsItsBearingAndDistance() throws Exception {
		GPS gps = com.torreza.race.logger.AppHost.startApp();
		gps.runAction(R.string.MapView);
		MapViewerV2 viewer = MapViewerV2Test.follow(gps, MapViewerV2.class);
		// The POI manager's "Radar" answer: result 2 with the point.
		viewer.handleMenuAction(R.string.ShowPOI);
		Intent poiManager = shadowOf(viewer).getNextStartedActivityForResult().intent;
		Intent poi = new Intent().putExtra("Lat", 48.2).putExtra("Lon", 11.5).putExtra("Name", "Summit");
		shadowOf(viewer).receiveResult(poiManager, 2, poi);
		Intent toRadar = shadowOf(viewer).getNextStartedActivity();
		RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, toRadar).setup().get();

		com.torreza.race.logger.AppHost.fix(radar, 48.1, 11.5, Double.NaN, 3);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertEquals("Summit", ((TextView) radar.findViewById(R.id.poiname)).getText().toString());
		assertEquals("0°", ((TextView) radar.findViewById(R.id.text_bearing)).getText().toString());
		assertEquals("6.9mi", ((TextView) radar.findViewById(R.id.distance)).getText().toString());
	}
}
