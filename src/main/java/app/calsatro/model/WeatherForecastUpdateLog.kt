/*
 * Immutable record tying a numeric id and an OfficeCode to a LocalDateTime.
 */
package app.calsatro.model

import app.weather.model.OfficeCode
import org.threeten.bp.LocalDateTime

data class WeatherForecastUpdateLog(
    val id: Long,
    val code: OfficeCode,
    val time: LocalDateTime
)
