/*
 * Immutable record of one date's report under a Class10Code, with four precipitation probabilities
 * held as NullableInt.
 */
package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.NullableInt
import app.weather.model.ReportCode
import org.threeten.bp.LocalDate

/**
 * Data-class equality and copy cover all seven fields.
 */
data class WeatherForecastSrf(
    val code: Class10Code,
    val date: LocalDate,
    val weatherCode: ReportCode,
    val precipitationProbability0: NullableInt,
    val precipitationProbability1: NullableInt,
    val precipitationProbability2: NullableInt,
    val precipitationProbability3: NullableInt
)
