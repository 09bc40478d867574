package com.torreza.race.logger;

/**
 * Shortens the links written into a send report through the app's server, tagged with the link's
 * source (e.g. "dropbox/download") and file name. A failed call keeps the long link; a silent send,
 * whose report nobody sees, skips the call.
 */
final class UrlShortener {
	/** Base address of the app's server: the link server and the web service ReportSender publishes to. */
	static String serverUrl = "https://maps.mapsite.example";

	boolean silent;

	final String shorten(String url, String source, String fileName) {
		if (silent || url == null) {
			return url;
		}
		try {
			okhttp3.RequestBody body = new okhttp3.FormBody.Builder().add("url", url).add("source", source)
					.add("name", fileName == null ? "" : fileName).build();
			okhttp3.Request request = new okhttp3.Request.Builder().url(serverUrl + "/Shorten").post(body).build();
			okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute();
			try {
				String shortUrl = response.body().string().trim();
				return response.isSuccessful() && shortUrl.startsWith("http") ? shortUrl : url;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			return url;
		}
	}
}
