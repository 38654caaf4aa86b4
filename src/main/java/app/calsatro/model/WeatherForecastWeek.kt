/*
 * Immutable record of one date's report for a WeekCode, with a single NullableInt precipitation
 * probability.
 */
package app.calsatro.model

import app.weather.model.NullableInt
import app.weather.model.ReportCode
import app.weather.model.WeekCode
import org.threeten.bp.LocalDate

data class WeatherForecastWeek(
    val code: WeekCode,
    val date: LocalDate,
    val weatherCode: ReportCode,
    val precipitationProbability: NullableInt
)
