// Stand-in for the app's own web service (UOS, UrlShortener.serverUrl): a small HTTP server on
// 127.0.0.1 that answers what ReportSender posts. Upload keeps the file of a signed-in sender under
// the sender's id (uid, the id that the published links name: .../ugl/UID/NAME), Download hands it
// back, Delete removes it; Verify answers Ready for a signed-in account; EMail
// keeps the mail it was asked to send; GetRemoteCfg hands out the remote configuration kept for a
// user and password. Payloads use the app's StringCrypto, as the client does.
package uos;

import com.sun.net.httpserver.HttpExchange;
import com.torreza.crypto.StringCrypto;

import localserver.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UosServer extends LocalServer {

	/** Uploaded files by "uid/name". */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Mails asked for, each as its fields (to, subject, message, file_0, ...). */
	public final List<Map<String, String>> mails = new ArrayList<>();
	/** Remote configurations (their lines) by "user§password". */
	public final Map<String, String> configs = new ConcurrentHashMap<>();
	public UosServer() throws IOException {
		super("/");
	}

	/** The base address to put in UrlShortener.serverUrl, which the app follows with "/Upload" and so on. */
	@Override
	public String url() {
		return super.url().replaceAll("/$", "");
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		Map<String, byte[]> uploads = new HashMap<>();
		parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), form, uploads);
		String account = form.getOrDefault("email", ""), id = form.getOrDefault("uid", "");
		int status = 200;
		String reply;
		switch (ex.getRequestURI().getPath()) {
			case "/Upload":
				if (account.isEmpty()) { status = 403; reply = "NotLoggedIn"; break; }
				for (Map.Entry<String, byte[]> e : uploads.entrySet()) files.put(id + "/" + e.getKey(), e.getValue());
				reply = "OK\n" + String.join("\n", uploads.keySet());
				break;
			case "/Download": {
				byte[] data = files.get(id + "/" + form.get("fname"));
				if (data == null) { status = 404; reply = "NotFound"; break; }
				send(ex, 200, null, data);
				return;
			}
			case "/Delete":
				reply = files.remove(id + "/" + form.get("filename")) != null ? "Deleted" : "NotFound";
				break;
			case "/Verify":
				Map<String, String> v = pairs(StringCrypto.decrypt(form.get("data")));
				reply = StringCrypto.encrypt(v.getOrDefault("email", "").isEmpty() ? "NotLoggedIn\nPlease sign in first" : "Ready\n");
				break;
			case "/GetRemoteCfg":
				reply = configs.get(form.get("user") + "\u00a7" + form.get("pw"));
				if (reply == null) { status = 403; reply = "Refused"; }
				break;
			case "/EMail":
				Map<String, String> mail = pairs(new String(android.util.Base64.decode(StringCrypto.decrypt(form.get("dataBC")), android.util.Base64.NO_WRAP), StandardCharsets.UTF_8));
				boolean signedIn = !mail.getOrDefault("email", "").isEmpty();
				if (signedIn) synchronized (mails) { mails.add(mail); }
				reply = "EMail\n" + mail.get("to") + "\n" + (signedIn ? "sent" : "forbidden");
				break;
			default:
				status = 404;
				reply = "NotFound";
		}
		send(ex, status, null, reply.getBytes(StandardCharsets.UTF_8));
	}

	/** The client's "key&&&EQUAL&&&value&&&SEP&&&" pairs. */
	private static Map<String, String> pairs(String data) {
		Map<String, String> map = new HashMap<>();
		for (String pair : data.split("&&&SEP&&&")) {
			int i = pair.indexOf("&&&EQUAL&&&");
			if (i >= 0) map.put(pair.substring(0, i), pair.substring(i + 11));
		}
		return map;
	}

	/** multipart/form-data: plain fields into form, file parts (those with a filename) into uploads. */
	private static void parse(String type, byte[] body, Map<String, String> form, Map<String, byte[]> uploads) {
		if (type == null || !type.contains("boundary=")) return;
		byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int start = indexOf(data, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int next = indexOf(data, delimiter, headerStart);
			if (next < 0) break;
			String part = new String(data, headerStart, next - headerStart, StandardCharsets.ISO_8859_1);
			int split = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, split);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(data, headerStart + split + 4, next - headerStart - split - 4);
			if (fileName != null) uploads.put(fileName.replace(" ", "_"), content.toByteArray());
			else form.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}
}
