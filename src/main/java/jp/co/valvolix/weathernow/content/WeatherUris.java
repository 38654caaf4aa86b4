/*
 * A constant holder: the private constructor blocks instances, and the two URIs share one
 * authority, differing only in their last segment, list or radar.
 */
package jp.co.valvolix.weathernow.content;

import android.net.Uri;

/**
 * The content URIs of another version's weather tables (the location lists, the radar areas). This
 * version keeps its data in the Room databases instead, so no provider serves these URIs.
 */
public final class WeatherUris {
    private static final String BASE = "content://jp.co.valvolix.weathernow.weather/";

    public static final Uri listUri = Uri.parse(BASE + "list");
    public static final Uri radarUri = Uri.parse(BASE + "radar");

    private WeatherUris() {
    }
}
