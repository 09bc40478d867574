package com.torreza.race.logger.weather;

/**
 * A fetched weather forecast, rendered as the HTML page that the Weather activity shows.
 */
public final class WeatherReport {
    public String content;

    WeatherReport(String content) {
        this.content = content;
    }
}
