/*
 * Immutable record of one date's minimum and maximum temperature at a PointCode, and either may be
 * null.
 */
package app.calsatro.model

import app.weather.model.PointCode
import app.weather.model.Temperature
import org.threeten.bp.LocalDate

data class WeatherForecastTemperature(
    val code: PointCode,
    val date: LocalDate,
    val min: Temperature?,
    val max: Temperature?
)
