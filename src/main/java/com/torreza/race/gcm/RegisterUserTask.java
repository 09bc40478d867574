package com.torreza.race.gcm;

import android.net.Uri;
import android.os.AsyncTask;

import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Prefs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts the registration data as a form to the web server and reports 103 on HTTP 200 or 104
 * otherwise through the service's handler.
 */
final class RegisterUserTask extends AsyncTask<Void,Integer,Void> {

		/** Base address of the registration server. */
		public static String serverUrl = "https://register.example/gcm/";

		final RegistrationIntentService service;

		RegisterUserTask(RegistrationIntentService service) {
			this.service = service;
		}

		@Override
		protected Void doInBackground(Void... param) {
			return registerUser();
		}

		private Void registerUser() {

			URL url = null;

			try {
				url = new URL(serverUrl + "register_user.php");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				service.handler.sendEmptyMessage(104);
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("regId", service.token);
			params.put("google_id", Prefs.prefs_google_id);
			params.put("google_name", Prefs.prefs_google_name);
			params.put("email", Prefs.prefs_user);
			// Without a remote config user, the placeholder "none" and an empty password are sent.
			if (Prefs.prefs_rcfg_user != null && !Prefs.prefs_rcfg_user.equalsIgnoreCase("")) {
				params.put("rcfg_user", Prefs.prefs_rcfg_user);
				params.put("rcfg_pw", Prefs.prefs_rcfg_pw);
			} else {
				params.put("rcfg_user", "none");
				params.put("rcfg_pw", "");
			}
			// An empty configured phone id falls back to AppConfig.deviceId.
			if (Prefs.prefs_phone_id.equalsIgnoreCase("")) {
				params.put("device_id", AppConfig.deviceId);
			} else {
				params.put("device_id", Prefs.prefs_phone_id);
			}
			params.put("pkg", service.getPackageName());
			params.put("token", Prefs.prefs_token);

			StringBuilder bodyBuilder = new StringBuilder();
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			Map.Entry<String, String> param;
			while (iterator.hasNext()) {
				param = iterator.next();
				// values are encoded so that '&', '=' or '+' in them do not break the form body
				bodyBuilder.append(param.getKey()).append('=').append(Uri.encode(String.valueOf(param.getValue())));
				if (iterator.hasNext()) {
					bodyBuilder.append('&');
				}
			}

			String body = bodyBuilder.toString();
			// Android's default charset is UTF-8, matching the charset named in the Content-Type
			// header.
			byte[] bytes = body.getBytes();

			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				// use a post method
				conn.setUseCaches(false);
				// The declared length must equal the number of bytes written below, or the request
				// fails.
				conn.setFixedLengthStreamingMode(bytes.length);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				// post the request
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
				// handle the response
				int status = conn.getResponseCode();
				// Any status other than 200, including other 2xx codes, goes to the IOException
				// handler as a failure.
				if (status != 200) {
					throw new IOException("Request failed with error code " + status);
				} else {
					service.handler.sendEmptyMessage(103);
					return null;
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
				service.handler.sendEmptyMessage(104);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				service.handler.sendEmptyMessage(104);
				return null;
			} finally {
				// The connection is disconnected on success and on every failure path.
				if (conn != null) {
					conn.disconnect();
				}
			}
			
		}

	}
