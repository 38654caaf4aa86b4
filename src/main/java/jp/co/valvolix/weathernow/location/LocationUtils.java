/*
 * Reads, stores and updates the user's chosen weather locations through a content provider, and
 * finds the nearest known point to a device position. A single instance from getInstance holds the
 * application context and a coordinate formatter. Rows in the selected table store only a
 * locationId slot and a calsatroId. Each read joins calsatro, forecast and prefecture to rebuild a
 * full LocationDataImpl, which relies on the fixed column order of those SELECTs. A successful
 * nearest-point lookup is saved as slot -100 and stamps the time that isPositioningDue checks.
 */
package jp.co.valvolix.weathernow.location;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;

import jp.co.valvolix.weathernow.content.WeatherUris;
import app.settings.AppSettings;

public final class LocationUtils {
    /**
     * Created once in the static block and shared. Their equals treats every instance of a class
     * as the same, so one of each is enough.
     */
    static LocationUtils$InvalidLocationData unconfiguredData;
    static LocationUtils$InvalidLocationDataPosition notPositioningData;
    private static final String TAG = LocationUtils.class.getSimpleName();
    private static LocationUtils instance;
    private final Context context;
    private final DecimalFormat format;

    static {
        unconfiguredData = new LocationUtils$InvalidLocationData();
        notPositioningData = new LocationUtils$InvalidLocationDataPosition();
    }

    private LocationUtils(Context ctx) {
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // Activity or Service passed in.
        context = ctx.getApplicationContext();
        // Rounds coordinates to at most three decimals with no trailing zeros, e.g. 35.68123
        // becomes "35.681" and 139.0 becomes "139", with a point whatever the device's locale.
        format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.applyPattern("0");
        format.setMaximumFractionDigits(3);
        format.setMinimumFractionDigits(0);
    }

    // Returns the value unchanged; the first argument is ignored.
    private int pickValue(int idx, int val) {
        return val;
    }

    /**
     * Chooses the label by forecastId, with inclusive ranges: 1100 to 2400 puts a fixed prefix
     * before the location; 4410, 6200 and 7200 give a fixed name alone; 8830 and 9300 to 9440 give
     * the location name as is. Any other id gives "prefecture: location", e.g. prefecture "A" and
     * location "B" give "A: B".
     */
    private String formatLocationName(int forecastId, String prefecture, String location) {
        String formattedName;
        if (forecastId >= 1100 && forecastId <= 2400)
            formattedName = "北海道: " + location;
        else if (forecastId == 4410)
            formattedName = "東京";
        else if (forecastId == 6200)
            formattedName = "大阪";
        else if (forecastId == 7200)
            formattedName = "香川";
        else if (forecastId == 8830 || (forecastId >= 9300 && forecastId <= 9440))
            formattedName = location;
        else
            formattedName = prefecture + ": " + location;
        return formattedName;
    }

    private Collection<LocationData> queryLocations(Collection<LocationData> list, String str) {
        Cursor query = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = WeatherUris.RAW_QUERY;
            // Passes the whole SQL string as the selection to the raw-query URI. Rows are appended
            // to the caller's collection, which is also returned, so existing entries stay. The
            // finally block closes the cursor even when reading a row throws.
            query = resolver.query(uri, null, str, null, null);
            while (query.moveToNext()) {
                LocationData location = readLocation(query);
                list.add(location);
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return list;
    }

    public static LocationData getUnconfigured() {
        return unconfiguredData;
    }

    private LocationData readLocation(Cursor cursor) {
        // Column indexes follow the SELECT order shared by getAllSelectedLocations,
        // getSelectedLocations and getLocation: 0 locationId, 1 calsatroId, 2 and 3 calsatro name
        // and latin, 4 forecastId, 5 weekNumber, 6 dayNumber, 7 dayIndex, 8 location name, 9
        // location latin, 10 prefectureId, 11 prefecture name, 12 and 13 the refresh counts.
        // Reordering a query's columns breaks this mapping.
        LocationUtils$LocationDataImpl locationData = new LocationUtils$LocationDataImpl(cursor.getInt(0));
        locationData.calsatroId = cursor.getInt(1);
        locationData.calsatroName = cursor.getString(2);
        locationData.calsatroLatin = cursor.getString(3);
        locationData.forecastId = cursor.getInt(4);
        locationData.weekNumber = cursor.getInt(5);
        locationData.dayNumber = cursor.getInt(6);
        locationData.dayIndex = cursor.getInt(7);
        locationData.locationLatin = cursor.getString(9);
        locationData.prefectureId = cursor.getInt(10);
        // Column 11 (prefecture name) goes first and column 8 (location name) second, to match
        // formatLocationName's parameter order.
        locationData.displayName = formatLocationName(locationData.forecastId, cursor.getString(11), cursor.getString(8));
        locationData.refreshCalsatro = cursor.getInt(12);
        locationData.refreshWeather = cursor.getInt(13);
        locationData.weekNumber = pickValue(locationData.prefectureId, locationData.weekNumber);
        return locationData;
    }

    public static boolean hasGpsFeature(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean hasLocationFeature(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean hasNetworkFeature(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    public static synchronized LocationUtils getInstance(Context ctx) {
        // Built on the first call, and later calls ignore their Context; synchronized stops two
        // threads from each building an instance.
        if (instance == null)
            instance = new LocationUtils(ctx);
        return instance;
    }

    public static boolean isPositioningDue(SharedPreferences sharedPreferences) {
        long lastPositioningTime = sharedPreferences.getLong("location.positioning.lasttime", 0);
        // Due when no time was ever saved (0 or less) or when more than the threshold in minutes
        // has passed, 5 by default. For example, saved at 1,000,000 ms and now 1,200,000: 200,000
        // is not over 300,000, so it is not due.
        return 0 >= lastPositioningTime
                || System.currentTimeMillis() - lastPositioningTime >
                sharedPreferences.getInt("location.positioning.min_threshold", 5) * 60 * 1000;
    }

    public static LocationData getNotPositioning() {
        return notPositioningData;
    }

    private void updateLastPositioningTime() {
        AppSettings preferences = AppSettings.getInstance(context);
        // commit writes synchronously, so the time is stored before findNearestLocation returns.
        preferences.edit().putLong("location.positioning.lasttime", System.currentTimeMillis()).commit();
    }

    public static boolean needsPositioning(Context ctx) {
        return isPositioningDue(AppSettings.getInstance(ctx));
    }

    public long insertLocation(LocationData locationData) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri insertedLocationUri = WeatherUris.SELECTED;
        ContentValues locationValues = locationData.toContentValues();
        Uri resultUri = contentResolver.insert(insertedLocationUri, locationValues);
        // Returns the id parsed from the last path segment of the URI the provider returns for the
        // new row.
        return ContentUris.parseId(resultUri);
    }

    public Collection<LocationData> getAllSelectedLocations(Collection<LocationData> list) {
        // Includes every slot, the positioned -100 row as well, in ascending locationId order.
        return queryLocations(list, "SELECT\n  s.locationId,\n" +
                "  s.calsatroId,\n" +
                "  a.calsatroName,\n" +
                "  a.calsatroLatin,\n" +
                "  f.forecastId,\n" +
                "  f.weekNumber,\n" +
                "  f.dayNumber,\n" +
                "  a.dayIndex,\n" +
                "  f.locationName,\n" +
                "  f.locationLatin,\n" +
                "  p.prefectureId,\n" +
                "  p.prefectureName,\n" +
                "  s.refreshCalsatro,\n" +
                "  s.refreshWeather\n" +
                "FROM\n" +
                "  selected s\n" +
                "  INNER JOIN calsatro a ON\n" +
                "    a.calsatroId = s.calsatroId\n" +
                "  INNER JOIN forecast f ON\n" +
                "    f.forecastId = a.forecastId\n" +
                "  INNER JOIN prefecture p ON\n" +
                "    p.prefectureId = f.prefectureId\n" +
                "ORDER BY s.locationId ASC");
    }

    public LocationData findNearestLocation(double[] location) {
        if (location == null) {
            // With no coordinates, falls back to any positioned row saved earlier; getLocation
            // gives the not-positioned placeholder if there is none.
            return getLocation(-100);
        }
        // Index 0 is latitude and 1 is longitude; both are bound as text rounded to three
        // decimals.
        String latitude = format.format(location[0]);
        String longitude = format.format(location[1]);
        // Each coordinate is bound twice because the SQL squares each difference by multiplying
        // two bound terms. The sum of squared degree differences only ranks rows, so no square
        // root is needed, and LIMIT 1 keeps the closest.
        String[] args = {latitude, latitude, longitude, longitude};
        Cursor cursor = null;
        LocationData result;
        try {
            cursor = context.getContentResolver().query(WeatherUris.RAW_QUERY, null,
                    "SELECT\n" +
                            "  a.calsatroId,\n" +
                            "  a.calsatroName\n" +
                            ",  a.calsatroLatin,\n" +
                            "  p.prefectureName,\n" +
                            "  f.locationName,\n" +
                            "  f.locationLatin,\n" +
                            "  f.forecastId,\n" +
                            "  f.prefectureId,\n" +
                            "  f.weekNumber,\n" +
                            "  f.dayNumber,\n" +
                            "  a.dayIndex,\n" +
                            "  (a.latitude - ?) * (a.latitude - ?) + (a.longitude - ?) * (a.longitude - ?) AS distance\n" +
                            "FROM calsatro a\n" +
                            "  INNER JOIN forecast f ON\n" +
                            "    f.forecastId = a.forecastId\n" +
                            "  INNER JOIN prefecture p ON\n" +
                            "    p.prefectureId = f.prefectureId\n" +
                            "ORDER BY distance ASC\n" +
                            "LIMIT 1", args, null);
            if (cursor.moveToFirst()) {
                // The nearest point always becomes slot -100, and its refresh counts are not
                // selected, so they stay 0. The column indexes differ from readLocation because
                // this SELECT has a different column order.
                LocationUtils$LocationDataImpl locationData = new LocationUtils$LocationDataImpl(-100);
                locationData.calsatroId = cursor.getInt(0);
                locationData.calsatroName = cursor.getString(1);
                locationData.calsatroLatin = cursor.getString(2);
                locationData.locationLatin = cursor.getString(5);
                locationData.forecastId = cursor.getInt(6);
                locationData.prefectureId = cursor.getInt(7);
                locationData.weekNumber = cursor.getInt(8);
                locationData.dayNumber = cursor.getInt(9);
                locationData.dayIndex = cursor.getInt(10);
                locationData.displayName = formatLocationName(locationData.forecastId, cursor.getString(3), cursor.getString(4));
                locationData.weekNumber = pickValue(locationData.prefectureId, locationData.weekNumber);
                result = locationData;
            } else {
                return notPositioningData;
            }
        } catch (Exception e) {
            return notPositioningData;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed and outside the try, so an exception here reaches the
        // caller and does not become the placeholder. The time is stamped only after the insert
        // succeeds.
        insertLocation(result);
        updateLastPositioningTime();
        return result;
    }

    public boolean deleteLocation(int locationId) {
        String[] args = {String.valueOf(locationId)};
        // True only when exactly one row was deleted; no match gives false.
        boolean result = context.getContentResolver().delete(WeatherUris.SELECTED, "locationId=?", args) == 1;
        return result;
    }

    public Collection<LocationData> getSelectedLocations(Collection<LocationData> collection) {
        // Same columns and order as getAllSelectedLocations, but only slots above 0, which leaves
        // out the positioned -100 row.
        return queryLocations(collection, "SELECT\n  s.locationId,\n" +
                "  s.calsatroId,\n" +
                "  a.calsatroName,\n" +
                "  a.calsatroLatin,\n" +
                "  f.forecastId,\n" +
                "  f.weekNumber,\n" +
                "  f.dayNumber,\n" +
                "  a.dayIndex,\n" +
                "  f.locationName,\n" +
                "  f.locationLatin,\n" +
                "  p.prefectureId,\n" +
                "  p.prefectureName,\n" +
                "  s.refreshCalsatro,\n" +
                "  s.refreshWeather\n" +
                "FROM\n" +
                "  selected s\n" +
                "  INNER JOIN calsatro a ON\n" +
                "    a.calsatroId = s.calsatroId\n" +
                "  INNER JOIN forecast f ON\n" +
                "    f.forecastId = a.forecastId\n" +
                "  INNER JOIN prefecture p ON\n" +
                "    p.prefectureId = f.prefectureId\n" +
                "WHERE\n" +
                "  s.locationId > 0\n" +
                "ORDER BY s.locationId ASC");
    }

    public LocationData getLocation(int locationId) {
        LocationData result;
        Cursor cursor = null;
        try {
            String[] args = {String.valueOf(locationId)};
            cursor = context.getContentResolver().query(WeatherUris.RAW_QUERY, null,
                    "SELECT\n" +
                            "  s.locationId,\n" +
                            "  s.calsatroId,\n" +
                            "  a.calsatroName,\n" +
                            "  a.calsatroLatin,\n" +
                            "  f.forecastId,\n" +
                            "  f.weekNumber,\n" +
                            "  f.dayNumber,\n" +
                            "  a.dayIndex,\n" +
                            "  f.locationName,\n" +
                            "  f.locationLatin,\n" +
                            "  p.prefectureId,\n" +
                            "  p.prefectureName,\n" +
                            "  s.refreshCalsatro,\n" +
                            "  s.refreshWeather\n" +
                            "FROM\n" +
                            "  selected s\n" +
                            "  INNER JOIN calsatro a ON\n" +
                            "    a.calsatroId = s.calsatroId\n" +
                            "  INNER JOIN forecast f ON\n" +
                            "    f.forecastId = a.forecastId\n" +
                            "  INNER JOIN prefecture p ON\n" +
                            "    p.prefectureId = f.prefectureId\n" +
                            "WHERE\n" +
                            "  locationId = ?\n" +
                            "ORDER BY s.locationId ASC", args, null);
            if (cursor.moveToFirst()) {
                result = readLocation(cursor);
            } else {
                // A missing row becomes a placeholder: -100 gives the not-positioned one, and any
                // other id gives the unconfigured one.
                result = (locationId == -100) ? notPositioningData : unconfiguredData;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void updateLocation(LocationData locationData) {
        // getSortOrder gives locationId for real rows. The unconfigured placeholder returns 0,
        // which is skipped, so nothing is written for it.
        int locationId = locationData.getSortOrder();
        if (locationId != 0) {
            String[] args = {String.valueOf(locationId)};
            context.getContentResolver().update(WeatherUris.SELECTED, locationData.toContentValues(), "locationId=?", args);
        }
    }
}
