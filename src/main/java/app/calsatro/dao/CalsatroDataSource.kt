/*
 * Declares the suspend queries the app uses to read area, forecast and station data: offices
 * within an area, class10 areas within an office, centers, weekly and per-area forecasts, stations
 * and the latest update log. Subclasses supply every body. Single-item lookups return a nullable
 * result so that an implementation can report no match, and multi-item lookups return a List.
 */
package app.calsatro.dao

import app.weather.model.AreaCode
import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.WeekCode
import app.calsatro.model.AreaCenter
import app.calsatro.model.AreaClass10
import app.calsatro.model.AreaForecastCalsatro
import app.calsatro.model.AreaForecastWeek
import app.calsatro.model.AreaForecastWeekRelation
import app.calsatro.model.AreaOffice
import app.calsatro.model.AreaUpdateLog
import app.calsatro.model.PointCalsatro

abstract class CalsatroDataSource {

    abstract suspend fun getClass10s(code: OfficeCode): List<AreaClass10>

    /**
     * Takes both an office code and a list of week codes; how the two narrow the result is left to
     * each implementation.
     */
    abstract suspend fun getForecastWeeks(code: OfficeCode, week: List<WeekCode>): List<AreaForecastWeek>

    abstract suspend fun getForecastCalsatros(class10: Class10Code): List<AreaForecastCalsatro>

    /**
     * Takes no key and yields a single log or null, so callers must handle a store with no update
     * recorded.
     */
    abstract suspend fun getLatestUpdate(): AreaUpdateLog?

    abstract suspend fun getNearestStationAmong(
        latitude: Double, longitude: Double, codes: List<PointCode>
    ): PointCalsatro?

    abstract suspend fun getPointCalsatros(class10: Class10Code): List<PointCalsatro>

    abstract suspend fun getClass10(class10: Class10Code): AreaClass10?

    abstract suspend fun getForecastWeekRelation(class10: Class10Code): AreaForecastWeekRelation?

    abstract suspend fun getStationInfo(code: PointCode): PointCalsatro?

    abstract suspend fun getClass10OfStation(code: PointCode): AreaClass10?

    abstract suspend fun getCenter(code: AreaCode): AreaCenter?

    abstract suspend fun getCenters(): List<AreaCenter>

    /**
     * Unlike getNearestStationAmong, this takes no candidate list, so the search is not narrowed
     * to given point codes.
     */
    abstract suspend fun getNearestStation(latitude: Double, longitude: Double): PointCalsatro?

    abstract suspend fun getOffices(code: AreaCode): List<AreaOffice>

    abstract suspend fun getOffice(code: OfficeCode): AreaOffice?
}
