package com.torreza.race.logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import com.torreza.race.logger.satview.SatViewActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SatViewActivityTest {

	/** The texts a view draws. */
	private static List<String> drawnTexts(View v) {
		final List<String> texts = new ArrayList<String>();
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 320, 320);
		v.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void drawsTheSatellitesTheBluetoothGpsReports() throws Exception {
		BluetoothReceiveThreadTest.pairGps();
		GPSService service = AppHost.startService();
		GPS gps = Robolectric.buildActivity(GPS.class).setup().get();
		OutputStream link = BluetoothReceiveThreadTest.link(service);
		for (int second = 0; second < 2; second++) // a cycle shows when the next one begins
			BluetoothReceiveThreadTest.send(link, "GPGSV,1,1,03,05,45,090,42,12,30,180,25,24,10,270,15");
		AppHost.idle(2);

		gps.onOptionsItemSelected(new RoboMenuItem(R.string.SatelliteView));
		Intent started = shadowOf(gps).getNextStartedActivity();
		SatViewActivity sat = Robolectric.buildActivity(SatViewActivity.class, started).setup().get();
		AppHost.idle(1);
		List<String> sky = drawnTexts(sat.findViewById(R.id.satview));
		assertTrue(sky.toString(), sky.contains("5") && sky.contains("12") && sky.contains("24"));
		List<String> bars = drawnTexts(sat.findViewById(R.id.satsignal));
		assertTrue(bars.toString(), bars.contains("42") && bars.contains("25") && bars.contains("15"));
	}

	@Test
	public void drawsTheSatellitesTheGpsChipReports() throws Exception {
		GPS gps = AppHost.startApp();
		AppHost.Chip.sky(gps, "5,42,45,90,true|24,12,10,270,false");
		SatViewActivity sat = Robolectric.buildActivity(SatViewActivity.class).setup().get();
		AppHost.idle(2);
		List<String> sky = drawnTexts(sat.findViewById(R.id.satview));
		assertTrue(sky.toString(), sky.contains("5") && sky.contains("24"));
		List<String> bars = drawnTexts(sat.findViewById(R.id.satsignal));
		assertTrue(bars.toString(), bars.contains("42") && bars.contains("12"));
	}

	@Test
	public void skyViewKeepsToTheWidthItIsGiven() {
		View sky = new com.torreza.race.logger.satview.SatViewView(org.robolectric.RuntimeEnvironment.getApplication());
		sky.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST));
		assertTrue(String.valueOf(sky.getMeasuredWidth()), sky.getMeasuredWidth() <= 400);
	}
}
