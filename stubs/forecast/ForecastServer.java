// Stand-in for the forecast service that WeatherFetcher asks (OpenWeatherMap's 5 day / 3 hour
// forecast, WeatherFetcher.serverUrl): a small HTTP server on 127.0.0.1. It keeps the forecasts it
// is given per place and answers GET forecast?lat=..&lon=..&units=..&appid=.. with the steps of the
// nearest kept place (within 0.1 degrees) as the service's JSON (city, list of steps with dt, main,
// weather, wind), temperatures in the asked units; 400 without a position, 404 for an unknown place.
package forecast;

import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ForecastServer extends LocalServer {

	/** One forecast step: time (s since 1970, UTC), temperature in °C, weather, wind, humidity. */
	public static final class Step {
		final long time;
		final double celsius, windSpeed, windDeg;
		final String description;
		final int humidity;

		public Step(long time, double celsius, String description, double windSpeed, double windDeg, int humidity) {
			this.time = time;
			this.celsius = celsius;
			this.description = description;
			this.windSpeed = windSpeed;
			this.windDeg = windDeg;
			this.humidity = humidity;
		}
	}

	private static final class Place {
		double lat, lon;
		String name;
		int utcOffset;
		List<Step> steps = new ArrayList<>();
	}

	private final List<Place> places = new ArrayList<>();
	/** Its url() goes into WeatherFetcher.serverUrl. */
	public ForecastServer() throws IOException {
		super("/forecast");
	}

	/** Keeps the forecast of a place; utcOffset is the place's offset from UTC in seconds. */
	public synchronized void put(double lat, double lon, String name, int utcOffset, List<Step> steps) {
		Place p = new Place();
		p.lat = lat;
		p.lon = lon;
		p.name = name;
		p.utcOffset = utcOffset;
		p.steps.addAll(steps);
		places.add(p);
	}

	private synchronized Place nearest(double lat, double lon) {
		Place best = null;
		for (Place p : places)
			if (Math.abs(p.lat - lat) <= 0.1 && Math.abs(p.lon - lon) <= 0.1
					&& (best == null || Math.hypot(p.lat - lat, p.lon - lon) < Math.hypot(best.lat - lat, best.lon - lon)))
				best = p;
		return best;
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		int status = 200;
		String reply;
		try {
			Place place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
			if (place == null) {
				status = 404;
				reply = "{\"cod\":\"404\",\"message\":\"city not found\"}";
			} else {
				reply = forecast(place, query.getOrDefault("units", "standard"));
			}
		} catch (RuntimeException e) { // no or bad position
			status = 400;
			reply = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static String forecast(Place place, String units) throws org.json.JSONException {
		JSONArray list = new JSONArray();
		for (Step s : place.steps) {
			double temp = "metric".equals(units) ? s.celsius
					: "imperial".equals(units) ? s.celsius * 9 / 5 + 32 : s.celsius + 273.15;
			list.put(new JSONObject()
					.put("dt", s.time)
					.put("main", new JSONObject().put("temp", temp).put("humidity", s.humidity))
					.put("weather", new JSONArray().put(new JSONObject().put("description", s.description)))
					.put("wind", new JSONObject().put("speed", s.windSpeed).put("deg", s.windDeg)));
		}
		JSONObject city = new JSONObject().put("name", place.name).put("timezone", place.utcOffset)
				.put("coord", new JSONObject().put("lat", place.lat).put("lon", place.lon));
		return new JSONObject().put("cod", "200").put("cnt", list.length()).put("list", list).put("city", city).toString();
	}
}
