package app.calsatro.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.calsatro.model.AreaCenter
import app.calsatro.model.AreaClass10
import app.calsatro.model.AreaClass15
import app.calsatro.model.AreaClass20
import app.calsatro.model.AreaForecast
import app.calsatro.model.AreaForecastCalsatro
import app.calsatro.model.AreaForecastWeek
import app.calsatro.model.AreaForecastWeekRelation
import app.calsatro.model.AreaOffice
import app.calsatro.model.AreaUpdateLog
import app.calsatro.model.PointCalsatro
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * Writes the area tables; truncateReplaceAll replaces all of them at once.
 */
@Dao
abstract class JmaAreaWritableRepository {
    /**
     * Inserts use Room's default ABORT strategy, so a duplicate key fails the whole call.
     */
    @Insert
    abstract suspend fun insertCities(cities: List<AreaCenter>)

    @Insert
    abstract suspend fun insertRegionAreas(offices: List<AreaOffice>)

    @Insert
    abstract suspend fun insertCityRegions(cityRegions: List<AreaClass10>)

    @Insert
    abstract suspend fun insertForecastAreas(forecastAreas: List<AreaClass15>)

    @Insert
    abstract suspend fun insertWeatherAreas(weatherAreas: List<AreaClass20>)

    @Insert
    abstract suspend fun insertOfficeAreas(areaForecasts: List<AreaForecast>)

    @Insert
    abstract suspend fun insertTemperatureAreas(areaForecastCalsatro: List<AreaForecastCalsatro>)

    @Insert
    abstract suspend fun insertSeaAreas(areaForecastWeeks: List<AreaForecastWeek>)

    @Insert
    abstract suspend fun insertWarningAreas(areaForecastWeekRelations: List<AreaForecastWeekRelation>)

    @Insert
    abstract suspend fun insertPrefectureAreas(pointCalsatro: List<PointCalsatro>)

    @Insert
    abstract suspend fun insertUpdateTime(areaUpdateLog: AreaUpdateLog)

    /**
     * Removes rows strictly before time; rows equal to it stay.
     */
    @Query("DELETE FROM area_updates WHERE update_time < :time")
    abstract suspend fun deleteOldRecords(time: LocalDate)

    @Query("DELETE FROM area_centers")
    abstract suspend fun clearCities()

    @Query("DELETE FROM area_offices")
    abstract suspend fun clearRegionAreas()

    @Query("DELETE FROM area_class10s")
    abstract suspend fun clearCityRegions()

    @Query("DELETE FROM area_class15s")
    abstract suspend fun clearForecastAreas()

    @Query("DELETE FROM area_class20s")
    abstract suspend fun clearWeatherAreas()

    @Query("DELETE FROM area_forecasts")
    abstract suspend fun clearOfficeAreas()

    @Query("DELETE FROM area_forecast_calsatro")
    abstract suspend fun clearTemperatureAreas()

    @Query("DELETE FROM area_forecast_weeks")
    abstract suspend fun clearSeaAreas()

    @Query("DELETE FROM area_forecast_week_relations")
    abstract suspend fun clearWarningAreas()

    @Query("DELETE FROM point_calsatro")
    abstract suspend fun clearPrefectureAreas()

    /**
     * Runs as one transaction: if any insert throws, the deletes roll back too, so readers never
     * see half-emptied tables.
     */
    @Transaction
    open suspend fun truncateReplaceAll(
        cities: List<AreaCenter>,
        offices: List<AreaOffice>,
        cityRegions: List<AreaClass10>,
        forecastAreas: List<AreaClass15>,
        weatherAreas: List<AreaClass20>,
        areaForecasts: List<AreaForecast>,
        areaForecastCalsatro: List<AreaForecastCalsatro>,
        areaForecastWeeks: List<AreaForecastWeek>,
        areaForecastWeekRelations: List<AreaForecastWeekRelation>,
        pointCalsatro: List<PointCalsatro>
    ) {
        // Every table is emptied before any insert, so rows from the previous load cannot collide
        // with the new keys.
        clearCities()
        clearRegionAreas()
        clearCityRegions()
        clearForecastAreas()
        clearWeatherAreas()
        clearOfficeAreas()
        clearTemperatureAreas()
        clearSeaAreas()
        clearWarningAreas()
        clearPrefectureAreas()
        insertCities(cities)
        insertRegionAreas(offices)
        insertCityRegions(cityRegions)
        insertForecastAreas(forecastAreas)
        insertWeatherAreas(weatherAreas)
        insertOfficeAreas(areaForecasts)
        insertTemperatureAreas(areaForecastCalsatro)
        insertSeaAreas(areaForecastWeeks)
        insertWarningAreas(areaForecastWeekRelations)
        insertPrefectureAreas(pointCalsatro)

        // 更新日時を記録
        val now = LocalDateTime.now().withNano(0)
        // Logged inside the transaction, so a time is recorded only when the replace succeeded;
        // logs older than ten days are then pruned, e.g. a run on the 20th drops entries before
        // the 10th.
        insertUpdateTime(AreaUpdateLog(0L, now))

        // 古い更新日時を削除
        deleteOldRecords(LocalDate.now().minusDays(10))
    }
}
