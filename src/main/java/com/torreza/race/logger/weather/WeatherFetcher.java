package com.torreza.race.logger.weather;

import com.torreza.race.logger.LocationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fetches the five day forecast (three hour steps) for a position from the OpenWeatherMap
 * forecast service and fills the weather page templates with it.
 */
public final class WeatherFetcher {

    /** Base address of the forecast service. */
    public static String serverUrl = "https://api.openweathermap.org/data/2.5/";
    /** The service's API key (appid). */
    public static String apiKey = "";

    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private WeatherFetcher() {
    }

    /**
     * Latitude and longitude in microdegrees. The page is weather_main with one weather_head
     * piece per day and one weather_row piece per forecast step; times are those of the place.
     */
    public static WeatherReport fetchWeatherPage(int latE6, int lonE6, LocationInfo info, String mainTemplate,
            String headTemplate, String rowTemplate) throws Exception {
        double latitude = latE6 / 1E6;
        double longitude = lonE6 / 1E6;
        JSONObject forecast = new JSONObject(download(String.format(Locale.US,
                "%sforecast?lat=%.6f&lon=%.6f&units=metric&appid=%s", serverUrl, latitude, longitude, apiKey)));
        JSONObject city = forecast.optJSONObject("city");
        TimeZone zone = new java.util.SimpleTimeZone(city == null ? 0 : city.optInt("timezone") * 1000, "place");
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dayFormat.setTimeZone(zone);
        timeFormat.setTimeZone(zone);

        StringBuilder rows = new StringBuilder();
        String lastDay = null;
        JSONArray steps = forecast.getJSONArray("list");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            Date time = new Date(step.getLong("dt") * 1000);
            String day = dayFormat.format(time);
            if (!day.equals(lastDay)) {
                rows.append(headTemplate.replace("<!--DAY-->", day));
                lastDay = day;
            }
            JSONObject main = step.getJSONObject("main");
            JSONObject wind = step.optJSONObject("wind");
            JSONArray weather = step.optJSONArray("weather");
            rows.append(rowTemplate.replace("<!--TIME-->", timeFormat.format(time))
                    .replace("<!--WEATHER-->", weather == null || weather.length() == 0 ? ""
                            : weather.getJSONObject(0).optString("description"))
                    .replace("<!--TEMP-->", String.format(Locale.getDefault(), "%.0f °C", main.getDouble("temp")))
                    .replace("<!--WIND-->", wind == null ? "" : String.format(Locale.getDefault(), "%.0f m/s %s",
                            wind.optDouble("speed"), COMPASS[(int) Math.round(wind.optDouble("deg") / 45) % 8]))
                    .replace("<!--HUMIDITY-->", main.optInt("humidity") + " %"));
        }

        String place = info != null && info.title != null && info.title.length() > 0 ? info.title
                : city == null ? "" : city.optString("name");
        return new WeatherReport(mainTemplate.replace("<!--PLACE-->", place)
                .replace("<!--POSITION-->", String.format(Locale.US, "%.5f, %.5f", latitude, longitude))
                .replace("<!--ROWS-->", rows.toString()));
    }

    /**
     * The callers wait for the page on the main thread, where Android refuses network access, so
     * the request runs on its own thread and is waited for.
     */
    private static String download(final String address) throws Exception {
        final Object[] result = new Object[1];
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = get(address);
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        });
        request.start();
        request.join();
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (String) result[0];
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + serverUrl);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
