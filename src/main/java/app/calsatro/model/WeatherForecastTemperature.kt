package app.calsatro.model

import app.weather.model.PointCode
import app.weather.model.Temperature
import m.b.a.f_2

/**
 * min and max are nullable independently, so one may be present without the other.
 */
data class WeatherForecastTemperature(
    val code: PointCode,
    val date: f_2,
    val min: Temperature?,
    val max: Temperature?
)
