/*
 * Drives WeatherRepository end to end against the server that StandIn.reset returns. The area list
 * is refreshed before each test, a location is saved, every DataType request is executed, and the
 * stored observations and forecasts are read back through the query and fetch methods. The second
 * test makes downloads fail, once through a failing path and once through a port where nothing
 * listens, and checks which exception each failure raises.
 */
package app.weather.data

import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.jma.error.NetworkException
import app.weather.model.PointCode
import jp.co.valvolix.weathernow.analysis.WeatherData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.StandIn
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StandIn.reset()
    private val repository = WeatherRepository.getInstance(context)

    @Before
    fun setUp() {
        createAreaService(context).updateIfInvalidBlocking(true)
    }

    @Test
    fun downloadsAndReturnsObservationsAndForecastsForASavedLocation() {
        val location = createLocationService(context).addSelectedLocation(PointCode("44132"))
        // Nothing has been downloaded for the new location yet, so no observation is stored.
        assertNull(repository.loadCalsatroData(location))
        for (type in WeatherRepository.DataType.values()) repository.execute(repository.createRequest(type, location))

        val calsatro = repository.queryCalsatro(location)
        assertEquals(PointCode("44132"), calsatro.stationCode)
        // The expected temperature follows the observation slot: six slots per hour plus the
        // ten-minute part of the minute. For example, 13:25 gives 13*6 + 2 = 80, and 15 + 80/10 =
        // 23.0.
        val slot = calsatro.observationTime.hour * 6 + calsatro.observationTime.minute / 10
        assertEquals(15 + slot / 10f, calsatro.temperature!!, 1e-4f)
        val weathers = repository.fetchWeathers(location)
        assertEquals(8, weathers.size)
        assertEquals(15, weathers[0].maxTemperature)
        assertEquals(7, weathers[0].minTemperature)
        assertEquals(WeatherData.codeToIconIndex(100), repository.queryCalsatroIcon(location))
    }

    @Test
    fun failedDownloadsBecomeTheErrorsTheScreensShow() {
        val location = createLocationService(context).addSelectedLocation(PointCode("44171"))
        server.setFailing("/www.jma.go.jp/bosai/forecast/data/")
        assertThrows(AnalysisException::class.java) {
            repository.execute(repository.createRequest(WeatherRepository.DataType.WEATHER, location))
        }
        // A download that failed leaves no weather list stored for the location.
        assertNull(repository.loadWeatherList(location))

        // ServerSocket(0) takes a free local port, and use closes it at once, so app.server ends
        // up naming a port with no listener. The CALSATRO request is expected to fail with
        // NetworkException.
        System.setProperty("app.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        assertThrows(NetworkException::class.java) {
            repository.execute(repository.createRequest(WeatherRepository.DataType.CALSATRO, location))
        }
    }
}
