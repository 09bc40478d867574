// The HTTP server on 127.0.0.1 that the server stand-ins of stubs/ (uos, places, forecast,
// broadcast, gcmserver) share: it listens on a free port and hands each request to the stand-in.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalServer {
	private final HttpServer server;

	protected LocalServer(String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, this::handle);
		server.start();
	}

	/** The base address to put in the app's setting for this server. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	protected abstract void handle(HttpExchange ex) throws IOException;

	/** The fields of a form or query (key=value&...), decoded; null has none. */
	protected static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : (encoded == null ? "" : encoded).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	/** Answers with the status and, unless it is null, the body of the content type (null: none given). */
	protected static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}
}
