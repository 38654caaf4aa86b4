/*
 * Provides Room write access to the area and forecast tables: one insert and one unconditional
 * delete per table, plus an update-log insert and a pruning query. truncateReplaceAll ties them
 * together in a single transaction. It empties all ten data tables, refills them from the given
 * lists, records the current time in area_updates, and drops log rows older than ten days. Callers
 * must pass complete data sets, since every table is wiped before the new rows go in.
 */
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
 * The class is abstract so Room can generate the query and insert bodies, while the open
 * transaction method keeps its own body.
 */
@Dao
abstract class JmaAreaWritableRepository {
    /**
     * Each insert uses Room's default conflict strategy, so a row whose primary key already exists
     * makes the call throw. An empty list inserts nothing.
     */
    @Insert
    abstract suspend fun insertCenters(centers: List<AreaCenter>)

    @Insert
    abstract suspend fun insertOffices(offices: List<AreaOffice>)

    @Insert
    abstract suspend fun insertClass10s(class10s: List<AreaClass10>)

    @Insert
    abstract suspend fun insertClass15s(class15s: List<AreaClass15>)

    @Insert
    abstract suspend fun insertClass20s(class20s: List<AreaClass20>)

    @Insert
    abstract suspend fun insertAreaForecasts(areaForecasts: List<AreaForecast>)

    @Insert
    abstract suspend fun insertAreaForecastCalsatros(areaForecastCalsatro: List<AreaForecastCalsatro>)

    @Insert
    abstract suspend fun insertAreaForecastWeeks(areaForecastWeeks: List<AreaForecastWeek>)

    @Insert
    abstract suspend fun insertAreaForecastWeekRelations(areaForecastWeekRelations: List<AreaForecastWeekRelation>)

    @Insert
    abstract suspend fun insertPointCalsatros(pointCalsatro: List<PointCalsatro>)

    @Insert
    abstract suspend fun insertUpdateTime(areaUpdateLog: AreaUpdateLog)

    /**
     * Compares update_time against the bound date, so log rows recorded before that point are
     * removed. The row inserted earlier in the same transaction stays.
     */
    @Query("DELETE FROM area_updates WHERE update_time < :time")
    abstract suspend fun deleteOldRecords(time: LocalDate)

    /**
     * Each clear removes every row of its table with no condition. When run inside
     * truncateReplaceAll, other connections never see the table empty.
     */
    @Query("DELETE FROM area_centers")
    abstract suspend fun clearCenters()

    @Query("DELETE FROM area_offices")
    abstract suspend fun clearOffices()

    @Query("DELETE FROM area_class10s")
    abstract suspend fun clearClass10s()

    @Query("DELETE FROM area_class15s")
    abstract suspend fun clearClass15s()

    @Query("DELETE FROM area_class20s")
    abstract suspend fun clearClass20s()

    @Query("DELETE FROM area_forecasts")
    abstract suspend fun clearAreaForecasts()

    @Query("DELETE FROM area_forecast_calsatro")
    abstract suspend fun clearAreaForecastCalsatros()

    @Query("DELETE FROM area_forecast_weeks")
    abstract suspend fun clearAreaForecastWeeks()

    @Query("DELETE FROM area_forecast_week_relations")
    abstract suspend fun clearAreaForecastWeekRelations()

    @Query("DELETE FROM point_calsatro")
    abstract suspend fun clearPointCalsatros()

    /**
     * Room runs the whole body in one database transaction. If any clear or insert throws, every
     * change is rolled back and the previous data stays in place.
     */
    @Transaction
    open suspend fun truncateReplaceAll(
        centers: List<AreaCenter>,
        offices: List<AreaOffice>,
        class10s: List<AreaClass10>,
        class15s: List<AreaClass15>,
        class20s: List<AreaClass20>,
        areaForecasts: List<AreaForecast>,
        areaForecastCalsatro: List<AreaForecastCalsatro>,
        areaForecastWeeks: List<AreaForecastWeek>,
        areaForecastWeekRelations: List<AreaForecastWeekRelation>,
        pointCalsatro: List<PointCalsatro>
    ) {
        // All tables are emptied before any insert, so new rows cannot collide with old primary
        // keys under the default abort strategy.
        clearCenters()
        clearOffices()
        clearClass10s()
        clearClass15s()
        clearClass20s()
        clearAreaForecasts()
        clearAreaForecastCalsatros()
        clearAreaForecastWeeks()
        clearAreaForecastWeekRelations()
        clearPointCalsatros()
        insertCenters(centers)
        insertOffices(offices)
        insertClass10s(class10s)
        insertClass15s(class15s)
        insertClass20s(class20s)
        insertAreaForecasts(areaForecasts)
        insertAreaForecastCalsatros(areaForecastCalsatro)
        insertAreaForecastWeeks(areaForecastWeeks)
        insertAreaForecastWeekRelations(areaForecastWeekRelations)
        insertPointCalsatros(pointCalsatro)

        // 更新日時を記録
        val now = LocalDateTime.now().withNano(0)
        // withNano(0) above trims the timestamp to whole seconds, so 12:30:45.123 is stored as
        // 12:30:45. Pruning follows with a cutoff ten days back: run on the 20th, log rows from
        // before the 10th are deleted.
        insertUpdateTime(AreaUpdateLog(0L, now))

        // 古い更新日時を削除
        deleteOldRecords(LocalDate.now().minusDays(10))
    }
}
