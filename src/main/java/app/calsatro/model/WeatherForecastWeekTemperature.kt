/*
 * Has the same fields as WeatherForecastTemperature in a separate type, and min and max may each
 * be null.
 */
package app.calsatro.model

import app.weather.model.PointCode
import app.weather.model.Temperature
import org.threeten.bp.LocalDate

data class WeatherForecastWeekTemperature(
    val code: PointCode,
    val date: LocalDate,
    val min: Temperature?,
    val max: Temperature?
)
