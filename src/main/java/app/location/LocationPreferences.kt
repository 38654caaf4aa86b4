/*
 * Context extensions that read and write default SharedPreferences keys about positioning and ask
 * the package manager about location hardware. recordPositioningTime stores the current time and
 * clearLastTime removes it. needsPositioning treats a missing timestamp, or one older than the
 * threshold, as stale.
 */
package app.location

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager as MyPreferenceManager

fun Context.clearLastTime() {
    val editor = MyPreferenceManager.getDefaultSharedPreferences(this).edit()
    editor.remove("location.positioning.lasttime")
    editor.apply()
}

fun Context.hasGpsFeature() = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

fun Context.hasLocationFeature() = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)

fun Context.hasNetworkFeature() = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)

fun Context.needsPositioning(): Boolean {
    val pref = MyPreferenceManager.getDefaultSharedPreferences(this)
    return isPositioningStale(pref)
}

fun isPositioningStale(pref: SharedPreferences): Boolean {
    val lasttime = pref.getLong("location.positioning.lasttime", 0)
    // A missing or nonpositive timestamp, as after clearLastTime, always counts as stale.
    if (lasttime <= 0) {
        return true
    }
    val diff = System.currentTimeMillis() - lasttime
    // The threshold is in minutes and defaults to 5, so 5 * 60 * 1000 = 300000 ms, and a fix taken
    // 301 seconds ago is stale.
    return diff > pref.getInt("location.positioning.min_threshold", 5) * 60 * 1000
}

fun Context.isPositioningEnabled() = MyPreferenceManager.getDefaultSharedPreferences(this)
        .getBoolean("location.positioning", false)

fun Context.recordPositioningTime() {
    val editor = MyPreferenceManager.getDefaultSharedPreferences(this).edit()
    editor.putLong("location.positioning.lasttime", System.currentTimeMillis())
    editor.apply()
}
