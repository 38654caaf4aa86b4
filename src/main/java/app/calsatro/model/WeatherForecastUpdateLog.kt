package app.calsatro.model

import app.weather.model.OfficeCode
import m.b.a.g_2

/**
 * Equality as a data class compares id too, so identical code and time can differ.
 */
data class WeatherForecastUpdateLog(
    val id: Long,
    val code: OfficeCode,
    val time: g_2
)
