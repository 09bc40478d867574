// Stand-in for the app's GCM registration web server (RegisterUserTask.serverUrl): a small HTTP
// server on 127.0.0.1. POST register_user.php takes the form RegisterUserTask sends (regId,
// device_id, pkg, email, rcfg_user, ...) and keeps it per device, a new registration replacing the
// device's last one; a form without regId or device_id is refused with 400, other paths get 404.
package gcmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegistrationServer {

	/** The last registration of each device_id, as its form fields. */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	private final HttpServer server;

	public RegistrationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address to put in RegisterUserTask.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		int status;
		if (!"POST".equals(ex.getRequestMethod()) || !"/register_user.php".equals(ex.getRequestURI().getPath())) {
			status = 404;
		} else if (form.getOrDefault("regId", "").isEmpty() || form.getOrDefault("device_id", "").isEmpty()) {
			status = 400;
		} else {
			devices.put(form.get("device_id"), form);
			status = 200;
		}
		ex.sendResponseHeaders(status, -1);
		ex.close();
	}
}
