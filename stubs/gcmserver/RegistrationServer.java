// Stand-in for the app's GCM registration web server (RegisterUserTask.serverUrl): a small HTTP
// server on 127.0.0.1. POST register_user.php takes the form RegisterUserTask sends (regId,
// device_id, pkg, email, rcfg_user, ...) and keeps it per device, a new registration replacing the
// device's last one; a form without regId or device_id is refused with 400, other paths get 404.
package gcmserver;

import com.sun.net.httpserver.HttpExchange;

import localserver.LocalServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegistrationServer extends LocalServer {

	/** The last registration of each device_id, as its form fields. */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	/** Its url() goes into RegisterUserTask.serverUrl. */
	public RegistrationServer() throws IOException {
		super("/");
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		int status;
		if (!"POST".equals(ex.getRequestMethod()) || !"/register_user.php".equals(ex.getRequestURI().getPath())) {
			status = 404;
		} else if (form.getOrDefault("regId", "").isEmpty() || form.getOrDefault("device_id", "").isEmpty()) {
			status = 400;
		} else {
			devices.put(form.get("device_id"), form);
			status = 200;
		}
		send(ex, status, null, null);
	}
}
