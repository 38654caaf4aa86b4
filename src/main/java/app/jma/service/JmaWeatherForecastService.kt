/*
 * Builds an eight-day forecast for a point code and refreshes stored forecast data for an office
 * when it is stale. The read path gets area containers from JmaAreaService and takes short-range
 * rows for the first container. It takes weekly rows from the first container whose data is
 * present, then picks one row per date. The update path first tries to refresh area data. It then
 * skips the work if the office's last update is within ten minutes; otherwise it rechecks under a
 * per-office lock before loading and storing all four forecast lists.
 */
package app.jma.service

import app.calsatro.dao.WeatherRepositories
import app.calsatro.model.ForecastAreaContainer
import app.calsatro.model.WeatherForecast
import app.calsatro.model.toWeatherForecastWeekTemperature
import app.calsatro.model.toWeatherForecastSrf
import app.calsatro.model.toWeatherForecastTemperature
import app.calsatro.model.toWeatherForecastWeek
import app.jma.error.EmptyDataException
import app.jma.repository.DataLoaders
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap

class JmaWeatherForecastService(private val repositoryFactory: WeatherRepositories) {

    /**
     * A getter property, so forecastRepository() is called again on each access.
     */
    private val repository get() = repositoryFactory.forecastRepository()

    suspend fun getByCalsatroCode(code: PointCode): List<WeatherForecast> {
        val areaContainerList = JmaAreaService(repositoryFactory).getForecastAreaContainers(code)
        return getWeatherForecasts(areaContainerList)
    }

    fun getByCalsatroCodeBlocking(code: PointCode): List<WeatherForecast> =
        runBlocking(Dispatchers.IO) { getByCalsatroCode(code) }

    private suspend fun getWeatherForecasts(areaContainerList: List<ForecastAreaContainer>): List<WeatherForecast> {
        // Today plus 0 to 7 days, eight dates in all.
        val targetDateList = LocalDate.now().run {
            (0..7L).map { plusDays(it) }
        }

        // Short-range data uses only the first container; an empty list throws here.
        val areaContainer = areaContainerList[0]
        val class10Code = areaContainer.class10Code
        val regionCalsatroCode = areaContainer.forecastCalsatroCode

        val srfArea = repository.fetchAreas(class10Code, targetDateList)
        val srfCalsatro = repository.fetchForecasts(regionCalsatroCode, targetDateList)
        // Temperatures are matched by date; min and max stay null when no row has that date.
        val srfList = srfArea.map { a ->
            val c = srfCalsatro.firstOrNull { it.date == a.date }
            WeatherForecast(
                a.date,
                a.code,
                regionCalsatroCode,
                a.weatherCode,
                a.precipitationProbability0,
                a.precipitationProbability1,
                a.precipitationProbability2,
                a.precipitationProbability3,
                c?.min,
                c?.max
            )
        }

        // Tries containers in order and keeps the first one where both weekly lists are non-empty;
        // if none qualifies, EmptyDataException is thrown.
        val (weekArea, weekCalsatro) = areaContainerList.firstNotNullOfOrNull { ac ->
            repository.fetchPrecipitations(ac.weekCode, targetDateList).let { w ->
                val t = repository.fetchTemperatures(ac.weekCalsatroCode, targetDateList)
                if (w.isNotEmpty() && t.isNotEmpty()) w to t else null
            }
        } ?: throw EmptyDataException("WeekForecasts not found")

        // Weekly temperatures are paired by position, not date, and the single weekly probability
        // fills all four probability slots.
        val weekList = weekArea.mapIndexed { index, a ->
            val c = weekCalsatro.getOrNull(index)
            WeatherForecast(
                a.date,
                class10Code,
                regionCalsatroCode,
                a.weatherCode,
                a.precipitationProbability,
                a.precipitationProbability,
                a.precipitationProbability,
                a.precipitationProbability,
                c?.min,
                c?.max
            )
        }

        // Short-range rows win over weekly rows for the same date; dates found in neither are
        // dropped, so fewer than eight entries can come back.
        return targetDateList.mapNotNull { date ->
            srfList.firstOrNull { it.date == date } ?: weekList.firstOrNull { it.date == date }
        }
    }

    /**
     * Eleven minutes old is stale, ten is fresh, and a future time gives a negative count and so
     * counts as fresh.
     */
    private fun LocalDateTime.isFresh(): Boolean = ChronoUnit.MINUTES.between(this, LocalDateTime.now()) <= 10

    private suspend fun updateLocked(c: OfficeCode) = withContext(Dispatchers.IO) {
        // Area refresh failures are ignored so the forecast update still runs.
        try {
            JmaAreaService(repositoryFactory).updateIfInvalid()
        } catch (_: Exception) { }

        // Return if update is unnecessary
        repository.createUpdate(c)?.time?.run { if (isFresh()) return@withContext }

        // Synchronized
        val l = locks.getOrPut(c) { Any() }
        // Callers for the same office share one lock object, so only one load per office runs at a
        // time.
        synchronized(l) {
            // Blocks the thread so the recheck, load and store all finish while the monitor is
            // held.
            runBlocking(Dispatchers.IO) {
                // Double Check Lock: Return if update is unnecessary
                repository.createUpdate(c)?.time?.run { if (isFresh()) return@runBlocking }

                val loaders = DataLoaders.forecastLoader.loadForecast(c)
                repository.addAll(
                    c,
                    loaders.srf.map { it.toWeatherForecastSrf() },
                    loaders.srfTemperature.map { it.toWeatherForecastTemperature() },
                    loaders.week.map { it.toWeatherForecastWeek() },
                    loaders.weekTemperature.map { it.toWeatherForecastWeekTemperature() }
                )
            }
        }
    }

    suspend fun updateIfInvalid(c: PointCode) {
        val areaService = JmaAreaService(repositoryFactory)
        try {
            areaService.updateIfInvalid()
        } catch (_: Exception) { }
        val areaList = areaService.getForecastAreaContainers(c)
        // first() throws if the point maps to no area.
        val officeCode = areaList.first().officeCode
        updateLocked(officeCode)
    }

    fun updateIfInvalidBlocking(code: PointCode) =
        runBlocking(Dispatchers.IO) { updateIfInvalid(code) }

    companion object {
        /**
         * Kept in the companion so every service instance shares the locks; entries are never
         * removed.
         */
        private val locks = ConcurrentHashMap<OfficeCode, Any>()
    }
}
