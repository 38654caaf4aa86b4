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

/**
 * Nullable return types mean an absent record is a normal result that callers must handle.
 */
abstract class CalsatroDataSource {

    abstract suspend fun getStations(code: OfficeCode): List<AreaClass10>

    abstract suspend fun getReadings(code: OfficeCode, week: List<WeekCode>): List<AreaForecastWeek>

    abstract suspend fun getObservations(class10: Class10Code): List<AreaForecastCalsatro>

    abstract suspend fun getLatestUpdate(): AreaUpdateLog?

    abstract suspend fun getNearbyStations(
        x1: Double, x2: Double, codes: List<PointCode>
    ): PointCalsatro?

    abstract suspend fun getRecentRecords(class10: Class10Code): List<PointCalsatro>

    abstract suspend fun getDailyRecord(class10: Class10Code): AreaClass10?

    abstract suspend fun getHourlyRecord(class10: Class10Code): AreaForecastWeekRelation?

    abstract suspend fun getStationInfo(code: PointCode): PointCalsatro?

    abstract suspend fun getRecordForStation(code: PointCode): AreaClass10?

    abstract suspend fun getDailySummary(code: AreaCode): AreaCenter?

    abstract suspend fun getAllDailySummaries(): List<AreaCenter>

    abstract suspend fun getNearestStation(x1: Double, x2: Double): PointCalsatro?

    abstract suspend fun getMonthlyData(code: AreaCode): List<AreaOffice>

    abstract suspend fun getPrefectureSummary(code: OfficeCode): AreaOffice?
}
