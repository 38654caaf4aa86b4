package app.calsatro.model

import app.weather.model.PointCode
import app.weather.model.Temperature
import m.b.a.f_2

/**
 * Same shape as WeatherForecastTemperature but a distinct type, so the two cannot be mixed.
 */
data class WeatherForecastWeekTemperature(
    val code: PointCode,
    val date: f_2,
    val min: Temperature?,
    val max: Temperature?
)
