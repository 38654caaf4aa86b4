package app.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import app.calsatro.factory.createCombinedRepository
import app.calsatro.factory.createSecondaryRepository
import app.weather.model.PointCode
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

    @Test
    fun aFreshGpsFixBecomesTheNearestStation() {
        StandIn.reset()
        createSecondaryRepository(context).updateIfInvalidBlocking(true)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 34.7
            longitude = 135.5
            accuracy = 20f
            time = System.currentTimeMillis()
        })
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("location.positioning", true).commit()

        val result = LocationTask(context).execute().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PointCode("62078"), result.pointCalsatroCode)
        assertEquals(PointCode("62078"), createCombinedRepository(context).getCurrentLocation().pointCalsatroCode)
    }

    @Test
    fun withApproximateLocationOnlyTheNetworkFixIsRead() {
        StandIn.reset()
        createSecondaryRepository(context).updateIfInvalidBlocking(true)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for ((provider, lat, lng) in listOf(Triple(LocationManager.GPS_PROVIDER, 34.7, 135.5), Triple(LocationManager.NETWORK_PROVIDER, 35.7, 139.7))) {
            shadowOf(manager).setLastKnownLocation(provider, Location(provider).apply {
                latitude = lat
                longitude = lng
                accuracy = 20f
                time = System.currentTimeMillis()
            })
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("location.positioning", true).commit()

        assertEquals(PointCode("44132"), LocationTask(context).execute().get().pointCalsatroCode)
    }
}
