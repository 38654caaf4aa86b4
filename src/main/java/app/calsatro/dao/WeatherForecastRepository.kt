/*
 * Room DAO that stores forecast data in five tables keyed by code and base_time. Four hold
 * forecast rows and one is an update log. addAll writes one office's batch in a single
 * transaction, logs the update time, and then prunes rows older than ten days from every table.
 * The fetch queries read rows for one code across a given set of base dates, and createUpdate
 * reads the log entry for an office code.
 */
package app.calsatro.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.calsatro.model.WeatherForecastSrf
import app.calsatro.model.WeatherForecastTemperature
import app.calsatro.model.WeatherForecastUpdateLog
import app.calsatro.model.WeatherForecastWeek
import app.calsatro.model.WeatherForecastWeekTemperature
import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.WeekCode
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

@Dao
abstract class WeatherForecastRepository {
    /**
     * REPLACE makes a row that clashes with an existing key overwrite it, so reloading the same
     * batch does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAreas(items: List<WeatherForecastSrf>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertForecasts(items: List<WeatherForecastTemperature>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTemperatures(items: List<WeatherForecastWeek>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPrecipitations(items: List<WeatherForecastWeekTemperature>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertUpdate(item: WeatherForecastUpdateLog)

    /**
     * Protected, so pruning runs only through addAll. Rows strictly before the cutoff are deleted,
     * and the cutoff day itself is kept.
     */
    @Query("delete from weather_forecast_area where base_time < :date")
    protected abstract suspend fun deleteOutdatedAreas(date: LocalDate)

    @Query("delete from weather_forecast where base_time < :date")
    protected abstract suspend fun deleteOutdatedForecasts(date: LocalDate)

    @Query("delete from weather_forecast_precipitation where base_time < :date")
    protected abstract suspend fun deleteOutdatedPrecipitations(date: LocalDate)

    @Query("delete from weather_forecast_update_log where base_time < :date")
    protected abstract suspend fun deleteOutdatedUpdates(date: LocalDate)

    @Query("delete from weather_forecast_temperature where base_time < :date")
    protected abstract suspend fun deleteOutdatedTemperatures(date: LocalDate)

    /**
     * Returns null when nothing has been logged for the office code.
     */
    @Query("select * from weather_forecast_update_log where code = :code")
    abstract suspend fun createUpdate(code: OfficeCode): WeatherForecastUpdateLog?

    @Query("select * from weather_forecast where code = :code and base_time in (:dates)")
    abstract suspend fun fetchForecasts(
        code: PointCode,
        dates: List<LocalDate>
    ): List<WeatherForecastTemperature>

    /**
     * An empty dates list matches no rows and yields an empty list.
     */
    @Query("select * from weather_forecast_temperature where code = :code and base_time in (:dates)")
    abstract suspend fun fetchTemperatures(
        code: PointCode,
        dates: List<LocalDate>
    ): List<WeatherForecastWeekTemperature>

    @Query("select * from weather_forecast_precipitation where code = :code and base_time in (:dates)")
    abstract suspend fun fetchPrecipitations(
        code: WeekCode,
        dates: List<LocalDate>
    ): List<WeatherForecastWeek>

    @Query("select * from weather_forecast_area where code = :code and base_time in (:dates)")
    abstract suspend fun fetchAreas(
        code: Class10Code,
        dates: List<LocalDate>
    ): List<WeatherForecastSrf>

    @Transaction
    open suspend fun addAll(
        code: OfficeCode,
        areas: List<WeatherForecastSrf>,
        forecasts: List<WeatherForecastTemperature>,
        temperatures: List<WeatherForecastWeek>,
        precipitations: List<WeatherForecastWeekTemperature>
    ) {
        insertAreas(areas)
        insertForecasts(forecasts)
        insertTemperatures(temperatures)
        insertPrecipitations(precipitations)
        // withNano(0) truncates the timestamp to whole seconds, so 10:15:30.452 is stored as
        // 10:15:30.
        insertUpdate(WeatherForecastUpdateLog(0L, code, LocalDateTime.now().withNano(0)))
        // The cutoff is today's date in the system zone minus ten days. Run on the 20th, it
        // removes rows dated the 9th or earlier and keeps the 10th onward.
        LocalDate.now().minusDays(10L).let {
            deleteOutdatedAreas(it)
            deleteOutdatedForecasts(it)
            deleteOutdatedPrecipitations(it)
            deleteOutdatedUpdates(it)
            deleteOutdatedTemperatures(it)
        }
    }
}
