// Stand-in for the live position broadcast server (PositionBroadcaster.serverUrl): a small HTTP
// server on 127.0.0.1. POST UpdPosition takes the form GPSService.postPositions sends
// (user=...&pos=lat,lon,alt,time;...) and keeps the positions per user; a post without a user is
// refused with 403, as for someone not logged on; anything else is 404.
package broadcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BroadcastServer {

	/** Positions received per user, each as {lat, lon, alt, time in ms}, in the order they came. */
	public final Map<String, List<double[]>> positions = new ConcurrentHashMap<>();
	private final HttpServer server;

	public BroadcastServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address to put in PositionBroadcaster.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String user = "", pos = "";
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (pair.startsWith("user=")) user = value;
			else if (pair.startsWith("pos=")) pos = value;
		}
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
		ex.sendResponseHeaders(status, -1);
		ex.close();
	}
}
