package com.torreza.race.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torreza.race.logger.weather.WeatherFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import forecast.ForecastServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void aPoisWeatherActionShowsTheForecastOfItsPlace() throws Exception {
		ForecastServer server = new ForecastServer();
		String defaultUrl = WeatherFetcher.serverUrl;
		WeatherFetcher.serverUrl = server.url();
		try {
			// 15 Nov 2023, 00:00 and 03:00 UTC, at a place one hour ahead of UTC
			server.put(48.1, 11.5, "Munich", 3600, Arrays.asList(
					new ForecastServer.Step(1700006400L, 12.4, "light rain", 5.2, 270, 81),
					new ForecastServer.Step(1700017200L, 9.6, "clear sky", 1.0, 90, 64)));
			GPS gps = AppHost.startApp();
			TabPOILayerManagerTest.fix(gps, 48.1, 11.5);
			TabPOILayerManagerTest.mark(gps, "Home");
			TabPOILayerManager manager = TabPOILayerManagerTest.poiManager(gps);
			TabPOILayerManagerTest.act(manager, "Home", "Get weather");

			Intent started = shadowOf((android.app.Activity) manager).getNextStartedActivity();
			assertEquals(Weather.class.getName(), started.getComponent().getClassName());
			Weather page = Robolectric.buildActivity(Weather.class, started).setup().get();
			WebView view = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			String shown = shadowOf(view).getLastLoadDataWithBaseURL().data;
			assertTrue(shown, shown.contains("Wednesday, 15 November"));
			assertTrue(shown, shown.contains("<td>01:00</td><td>light rain</td><td>12 °C</td><td>5 m/s W</td><td>81 %</td>"));
			assertTrue(shown, shown.contains("<td>04:00</td><td>clear sky</td><td>10 °C</td><td>1 m/s E</td><td>64 %</td>"));
			assertTrue(shown, shown.contains("48.10000, 11.50000"));
		} finally {
			WeatherFetcher.serverUrl = defaultUrl;
			server.stop();
		}
	}
}
