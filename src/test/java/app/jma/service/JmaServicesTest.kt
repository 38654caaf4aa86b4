/*
 * Runs the area, forecast, observation and holiday services end to end under Robolectric, against
 * the test server that StandIn.reset() returns before each test. Each test fills databases through
 * the services' updateIfInvalidBlocking calls and then reads them back, comparing the results with
 * the exact figures the server's data follows. Some tests make server paths fail, count requests
 * or point the app at a closed port to check caching and failure handling.
 */
package app.jma.service

import android.content.Context
import app.calsatro.dao.WeatherRepositories
import app.calsatro.factory.createCalsatroService
import app.calsatro.factory.createAreaService
import app.calsatro.factory.createForecastService
import app.calsatro.model.WeatherForecastSrf
import app.calsatro.model.WeatherForecastWeekTemperature
import app.jma.error.EmptyDataException
import app.jma.error.NetworkException
import app.weather.model.AreaCode
import app.weather.model.Class10Code
import app.weather.model.NullableInt
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.ReportCode
import app.weather.model.Temperature
import app.weather.model.WeekCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit
import stubs.StandInServer
import testing.StandIn
import java.net.ServerSocket

/** The data jobs through the app's own services against the stand-in server (see stubs/). */
@RunWith(RobolectricTestRunner::class)
class JmaServicesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private val today = LocalDate.now()
    /**
     * The weather codes that forecast days cycle through: day d of the list expects codes[d % 6].
     */
    private val codes = listOf("100", "101", "200", "202", "300", "301")
    /**
     * The server path of yesterday's observation block for point 44132; removing the dashes from
     * LocalDate.toString() turns the date into eight digits.
     */
    private val yesterdayBlock = "/www.jma.go.jp/bosai/calsatro/data/point/44132/" +
        today.minusDays(1).toString().replace("-", "") + "_00.json"

    @Before
    fun setUp() {
        // StandIn.reset() runs before every test, and the server it returns is kept for setFailing
        // and requestCount.
        server = StandIn.reset()
    }

    @Test
    fun areaListsAndStationTableFillTheAreaDatabase() {
        val area = createAreaService(context)
        area.updateIfInvalidBlocking(true)

        // Each level of the hierarchy is checked as an exact ordered list, so an extra entry or a
        // reordered one fails: centers, then offices, class10 areas and stations.
        assertEquals(listOf("010300", "010600"), area.getCenters().map { it.code.value })
        assertEquals(listOf("130000", "140000"), area.getOffices(AreaCode("010300")).map { it.code.value })
        assertEquals(listOf("130010", "130020"), area.getClass10s(OfficeCode("130000")).map { it.code.value })
        assertEquals(listOf("44132", "44136"), area.getPointCalsatroList(Class10Code("130010")).map { it.code.value })
        // single() also requires that point 44136 belongs to exactly one forecast area container.
        val container = runBlocking { area.getForecastAreaContainers(PointCode("44136")) }.single()
        assertEquals(PointCode("44136"), container.forecastCalsatroCode)
        assertEquals(WeekCode("130100"), container.weekCode)
        assertEquals(PointCode("44132"), container.weekCalsatroCode)
        val dao = WeatherRepositories.Factory.getInstance(context).areaMetadataDao()
        // The position 34.6, 135.4 must resolve to station 62078 as the nearest station in the
        // area metadata.
        assertEquals(PointCode("62078"), runBlocking { dao.getNearestStation(34.6, 135.4) }?.code)
        assertTrue(context.getDatabasePath("jma-area").exists())
    }

    @Test
    fun forecastGivesTodayToSevenDaysForAStation() {
        val code = PointCode("44132")
        createForecastService(context).updateIfInvalidBlocking(code)
        val list = createForecastService(context).getByCalsatroCodeBlocking(code)

        // Station base 15, class10 base index 0; today and tomorrow come from the short range.
        assertEquals((0..7L).map { today.plusDays(it) }, list.map { it.date })
        // The list must hold eight consecutive days from today, since 0..7L is inclusive; worked
        // case: d = 7 expects codes[1] = "101", a maximum of 22.0 and a minimum of 14.0.
        list.forEachIndexed { d, w ->
            assertEquals(ReportCode(codes[d % 6]), w.weatherCode)
            assertEquals(Temperature(15.0 + d), w.maxTemperature)
            assertEquals(Temperature(7.0 + d), w.minTemperature)
        }
        // Tomorrow carries four precipitation probabilities, 10, 15, 20 and 25, and the first slot
        // of day three holds 30.
        assertEquals(listOf(10, 15, 20, 25), list[1].run {
            listOf(precipitationProbability0, precipitationProbability1, precipitationProbability2, precipitationProbability3)
        }.map { it.value })
        assertEquals(NullableInt(30), list[3].precipitationProbability0)
    }

    @Test
    fun observationsGiveTheLatestReading() {
        val code = PointCode("44132")
        val service = createCalsatroService(context)
        service.updateIfInvalidBlocking(code)
        val latest = service.getLatestByCodeBlocking(code)!!

        // The newest reading must be from the last ten minutes and not from the future.
        assertTrue(ChronoUnit.MINUTES.between(latest.date, LocalDateTime.now()) in 0..10)
        // slot is the ten-minute index of the day, from 0 to 143; at 13:47 it is 13 * 6 + 4 = 82,
        // which gives a temperature of 23.2, a wind of 2.0 and direction code 3.
        val slot = latest.date.hour * 6 + latest.date.minute / 10
        assertEquals(15 + slot / 10.0, latest.temperature!!.value, 1e-9)
        assertEquals(1 + (slot % 10) / 2.0, latest.wind!!.value, 1e-9)
        assertEquals(slot % 16 + 1, latest.wind!!.direction.code)
    }

    @Test
    fun holidaysFromTheListAndCustomOnes() {
        val holidays = JmaHolidayService(WeatherRepositories.Factory.getInstance(context))
        // updateAutomatics loads the listed holidays, and New Year's Day of next year must be
        // among them.
        holidays.updateAutomatics()
        val custom = today.plusDays(1)
        holidays.addCustomHoliday(custom)

        assertTrue(holidays.isHoliday(LocalDate.of(today.year + 1, 1, 1)))
        assertTrue(holidays.isHoliday(custom))
        val all = holidays.getAllAfterToday()
        // getAllAfterToday must come back sorted by date and include nothing before today; today
        // itself is allowed.
        assertEquals(all.map { it.date }.sorted(), all.map { it.date })
        assertTrue(all.all { !it.date.isBefore(today) })
        // single() needs exactly one custom entry, the one added above, and that entry's id
        // deletes it.
        holidays.deleteCustomHoliday(all.single { it.type == "custom" }.id)
        assertFalse(holidays.isHoliday(custom))
        // Clearing the custom holidays must leave the listed holidays in place.
        holidays.deleteAllCustomHolidays()
        assertTrue(holidays.isHoliday(LocalDate.of(today.year + 1, 1, 1)))
    }

    @Test
    fun freshDataIsNotDownloadedAgain() {
        val code = PointCode("44132")
        val paths = listOf("/www.jma.go.jp/bosai/common/const/area.json", "/www.jma.go.jp/bosai/forecast/data/forecast/130000.json", yesterdayBlock)
        // Deltas from these counts isolate the requests made by the six update calls below.
        val before = paths.map { server.requestCount(it) }
        createAreaService(context).updateIfInvalidBlocking(true)
        createForecastService(context).updateIfInvalidBlocking(code)
        createCalsatroService(context).updateIfInvalidBlocking(code)
        createAreaService(context).updateIfInvalidBlocking(false)
        createForecastService(context).updateIfInvalidBlocking(code)
        createCalsatroService(context).updateIfInvalidBlocking(code)

        // Each path is fetched exactly once across both rounds: the second round must find the
        // stored data still valid and skip the download.
        assertEquals(listOf(1, 1, 1), paths.mapIndexed { i, path -> server.requestCount(path) - before[i] })
    }

    @Test
    fun aFailedDownloadWritesNothing() {
        val area = createAreaService(context)
        area.updateIfInvalidBlocking(true)
        // With area data already stored, a failing week area list makes the update throw
        // EmptyDataException.
        server.setFailing("/www.jma.go.jp/bosai/forecast/const/week_area.json")
        assertThrows(EmptyDataException::class.java) { area.updateIfInvalidBlocking(true) }
        // With the forecast data path failing, the forecast update must throw EmptyDataException
        // as well.
        server.setFailing("/www.jma.go.jp/bosai/forecast/data/")
        assertThrows(EmptyDataException::class.java) {
            createForecastService(context).updateIfInvalidBlocking(PointCode("44132"))
        }
        // Two centers remain, so neither failed update removed the stored area rows.
        assertEquals(2, area.getCenters().size)

        // ServerSocket(0) takes a free port and use closes it at once, so app.server points at a
        // port where nothing listens and connections are refused.
        System.setProperty("app.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        assertThrows(NetworkException::class.java) { area.updateIfInvalidBlocking(true) }
        assertThrows(NetworkException::class.java) { createCalsatroService(context).updateIfInvalidBlocking(PointCode("44132")) }
        // Refused connections surface as NetworkException for both services and again leave the
        // stored areas untouched.
        assertEquals(2, area.getCenters().size)
    }

    @Test
    fun aMissingObservationBlockIsSkipped() {
        val code = PointCode("44132")
        val before = server.requestCount(yesterdayBlock)
        server.setFailing(yesterdayBlock)
        createCalsatroService(context).updateIfInvalidBlocking(code)

        // The failing block is requested once and not retried, and the update still stores a
        // latest reading from the other blocks.
        assertEquals(1, server.requestCount(yesterdayBlock) - before)
        assertNotNull(createCalsatroService(context).getLatestByCodeBlocking(code))
    }

    @Test
    fun anUpdatePurgesForecastRowsOlderThanTenDays() {
        val repository = WeatherRepositories.Factory.getInstance(context).forecastRepository()
        // The next update must delete rows that are eleven days old and keep rows that are exactly
        // ten days old.
        val old = today.minusDays(11)
        val kept = today.minusDays(10)
        runBlocking {
            repository.insertAreas(listOf(old, kept).map {
                WeatherForecastSrf(Class10Code("130010"), it, ReportCode("100"), NullableInt(0), NullableInt(0), NullableInt(0), NullableInt(0))
            })
            repository.insertPrecipitations(listOf(old, kept).map { WeatherForecastWeekTemperature(PointCode("44132"), it, null, null) })
        }
        createForecastService(context).updateIfInvalidBlocking(PointCode("44132"))

        runBlocking {
            assertEquals(listOf(kept), repository.fetchAreas(Class10Code("130010"), listOf(old, kept)).map { it.date })
            assertEquals(listOf(kept), repository.fetchTemperatures(PointCode("44132"), listOf(old, kept)).map { it.date })
        }
    }
}
