// Stand-in for the places server's nearby search (GPSService.placesUrl): a small HTTP server on
// 127.0.0.1 holding the places it is given, answering nearbysearch/json with those of the asked
// type within the radius (metres) of the location, nearest first, in the JSON the app reads.
package places;

import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlacesServer extends LocalServer {

	/** One place: name, address, position and its types. */
	public static final class Place {
		final String name, vicinity;
		final double lat, lng;
		final List<String> types;

		public Place(String name, String vicinity, double lat, double lng, String... types) {
			this.name = name;
			this.vicinity = vicinity;
			this.lat = lat;
			this.lng = lng;
			this.types = java.util.Arrays.asList(types);
		}
	}

	private final List<Place> places;
	/** Its url() goes into GPSService.placesUrl. */
	public PlacesServer(List<Place> places) throws IOException {
		super("/nearbysearch/json");
		this.places = places;
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		JSONObject reply = new JSONObject();
		try {
			String[] at = q.getOrDefault("location", "").split(",");
			if (q.getOrDefault("key", "").isEmpty() || at.length != 2 || !q.containsKey("radius")) {
				reply.put("status", q.getOrDefault("key", "").isEmpty() ? "REQUEST_DENIED" : "INVALID_REQUEST");
				reply.put("error_message", "key, location and radius are required");
			} else {
				double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]), radius = Double.parseDouble(q.get("radius"));
				List<Place> found = new ArrayList<>();
				for (Place p : places)
					if ((!q.containsKey("type") || p.types.contains(q.get("type"))) && distance(lat, lng, p) <= radius) found.add(p);
				found.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
				JSONArray results = new JSONArray();
				for (Place p : found)
					results.put(new JSONObject().put("name", p.name).put("vicinity", p.vicinity).put("types", new JSONArray(p.types))
							.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.lat).put("lng", p.lng))));
				reply.put("results", results);
				reply.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
			}
		} catch (JSONException | NumberFormatException e) {
			reply = new JSONObject(Map.of("status", "INVALID_REQUEST", "error_message", String.valueOf(e.getMessage())));
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Great-circle distance in metres. */
	static double distance(double lat, double lng, Place p) {
		double dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
