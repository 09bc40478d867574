// Stand-in for the live position broadcast server (PositionBroadcaster.serverUrl): a small HTTP
// server on 127.0.0.1. POST UpdPosition takes the form GPSService.postPositions sends
// (user=...&pos=lat,lon,alt,time;...) and keeps the positions per user; a post without a user is
// refused with 403, as for someone not logged on; anything else is 404.
package broadcast;

import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BroadcastServer extends LocalServer {

	/** Positions received per user, each as {lat, lon, alt, time in ms}, in the order they came. */
	public final Map<String, List<double[]>> positions = new ConcurrentHashMap<>();
	/** Its url() goes into PositionBroadcaster.serverUrl. */
	public BroadcastServer() throws IOException {
		super("/");
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = form.getOrDefault("user", ""), pos = form.getOrDefault("pos", "");
		int status;
		if (!"POST".equals(ex.getRequestMethod()) || !"/UpdPosition".equals(ex.getRequestURI().getPath())) {
			status = 404;
		} else if (user.isEmpty()) {
			status = 403;
		} else {
			List<double[]> posted = new ArrayList<>();
			try {
				for (String p : pos.split(";")) {
					if (p.isEmpty()) continue;
					String[] f = p.split(",");
					posted.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])});
				}
				positions.computeIfAbsent(user, u -> java.util.Collections.synchronizedList(new ArrayList<>())).addAll(posted);
				status = 200;
			} catch (RuntimeException e) {
				status = 400;
			}
		}
		send(ex, status, null, null);
	}
}
