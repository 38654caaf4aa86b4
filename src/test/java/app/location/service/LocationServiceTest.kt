/*
 * Exercises adding, editing, deleting and geolocating saved locations through LocationService.
 * Each test runs after StandIn.reset() and an area update, so station codes resolve to names and
 * nearest stations, and uses a new service built in setUp.
 */
package app.location.service

import android.content.Context
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.weather.model.AreaLatLng
import app.weather.model.PointCode
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.StandIn

/** Saved locations through the app's LocationService, on the area data of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var service: LocationService

    @Before
    fun setUp() {
        StandIn.reset()
        createAreaService(context).updateIfInvalidBlocking(true)
        service = createLocationService(context)
    }

    @Test
    fun savedLocationsAreListedWithTheirNames() {
        service.addSelectedLocation(PointCode("44132"))
        val second = service.addSelectedLocation(PointCode("62078"))

        // Ids start at 1 and rise in the order locations are added, and a location's name comes
        // from the area data: 62078 is Station E.
        assertEquals(listOf(1, 2), service.getSelectedLocations().map { it.id })
        assertEquals(PointCode("62078"), service.getSelectedLocation(second.id).pointCalsatroCode)
        assertEquals("Station E", service.getSelectedLocation(second.id).calsatroNameLatin)
    }

    @Test
    fun anEditedLocationCanBeEditedAgain() {
        val id = service.addSelectedLocation(PointCode("44132")).id
        // Two edits in a row keep the same id and leave one entry that holds only the last code.
        service.updateSelectedLocation(id, PointCode("44171"))
        service.updateSelectedLocation(id, PointCode("46106"))

        assertEquals(listOf(id to PointCode("46106")), service.getSelectedLocations().map { it.id to it.pointCalsatroCode })
    }

    @Test
    fun aLocationAddedAfterADeleteTakesANewId() {
        val first = service.addSelectedLocation(PointCode("44132")).id
        val second = service.addSelectedLocation(PointCode("44136")).id
        service.deleteSelectedLocation(first)
        val third = service.addSelectedLocation(PointCode("62078")).id

        // The deleted first entry is gone, and the other two are listed in the order they were
        // added.
        assertEquals(listOf(second to PointCode("44136"), third to PointCode("62078")),
            service.getSelectedLocations().map { it.id to it.pointCalsatroCode })
    }

    @Test
    fun theCurrentLocationIsSetTwiceBesideASavedOne() {
        service.addSelectedLocation(PointCode("44132"))
        service.updateGeoLocation(AreaLatLng(35.7, 139.7))
        // The second geolocation replaces the first, and 34.6, 135.4 resolves to 62078.
        service.updateGeoLocation(AreaLatLng(34.6, 135.4))

        assertEquals(PointCode("62078"), service.getCurrentLocation().pointCalsatroCode)
        // The current location is listed with id -100, ahead of saved id 1, and setting it leaves
        // the saved entry for 44132 unchanged.
        assertEquals(listOf(-100, 1), service.getSelectedLocations().map { it.id })
        assertEquals(PointCode("44132"), service.getSelectedLocation(1).pointCalsatroCode)
    }
}
