/*
 * Immutable record for one date, joining a report keyed by a Class10Code with temperatures keyed
 * by a PointCode.
 */
package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.NullableInt
import app.weather.model.PointCode
import app.weather.model.ReportCode
import app.weather.model.Temperature
import org.threeten.bp.LocalDate

/**
 * Its fields repeat those of WeatherForecastSrf and WeatherForecastTemperature, and either
 * temperature may be null.
 */
data class WeatherForecast(
    val date: LocalDate,
    val class10Code: Class10Code,
    val pointCalsatroCode: PointCode,
    val weatherCode: ReportCode,
    val precipitationProbability0: NullableInt,
    val precipitationProbability1: NullableInt,
    val precipitationProbability2: NullableInt,
    val precipitationProbability3: NullableInt,
    val minTemperature: Temperature?,
    val maxTemperature: Temperature?
)
