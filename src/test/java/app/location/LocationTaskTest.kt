/*
 * Runs LocationTask as the app runs it, with Robolectric's LocationManager holding cached fixes
 * and the area data loaded first, and then checks which station the fix is matched to. The helper
 * locate prepares the permission, the providers and the positioning preference, and blocks until
 * the task returns its result.
 */
package app.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.weather.model.PointCode
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.StandIn

/** Positioning the way the app runs it: LocationTask on Robolectric's LocationManager. */
@RunWith(RobolectricTestRunner::class)
class LocationTaskTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /** Grants [permission], leaves a fresh cached fix per provider, turns positioning on and runs the task. */
    private fun locate(permission: String, vararg fixes: Triple<String, Double, Double>): LocationData {
        // The area data is reloaded first so that the fix can be matched to a station.
        StandIn.reset()
        createAreaService(context).updateIfInvalidBlocking(true)
        shadowOf(context).grantPermissions(permission)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for ((provider, lat, lng) in fixes) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).setLastKnownLocation(provider, Location(provider).apply {
                latitude = lat
                longitude = lng
                accuracy = 20f
                // Each cached fix carries the current time and an accuracy of 20 m.
                time = System.currentTimeMillis()
            })
        }
        // commit writes the positioning flag synchronously, so it is stored before the task reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("location.positioning", true).commit()
        // get() blocks until the task finishes and returns its LocationData.
        return LocationTask(context).execute().get()
    }

    @Test
    fun aFreshGpsFixBecomesTheNearestStation() {
        val result = locate(Manifest.permission.ACCESS_FINE_LOCATION, Triple(LocationManager.GPS_PROVIDER, 34.7, 135.5))
        // Idling the main looper runs the work the task posted back, which must leave 62078 stored
        // as the current location.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PointCode("62078"), result.pointCalsatroCode)
        assertEquals(PointCode("62078"), createLocationService(context).getCurrentLocation().pointCalsatroCode)
    }

    @Test
    fun withApproximateLocationOnlyTheNetworkFixIsRead() {
        val result = locate(Manifest.permission.ACCESS_COARSE_LOCATION,
            Triple(LocationManager.GPS_PROVIDER, 34.7, 135.5), Triple(LocationManager.NETWORK_PROVIDER, 35.7, 139.7))
        // With only coarse permission the network fix at 35.7, 139.7 decides the result and
        // matches 44132, even though a GPS fix is also cached.
        assertEquals(PointCode("44132"), result.pointCalsatroCode)
    }
}
