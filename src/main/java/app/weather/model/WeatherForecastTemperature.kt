package app.weather.model

import m.b.a.f_2

data class WeatherForecastTemperature(
    val officeCode: OfficeCode,
    val code: PointCode,
    val date: f_2,
    val min: Temperature?,
    val max: Temperature?
) {
    class Builder(
        val officeCode: OfficeCode,
        val code: PointCode,
        val date: f_2,
        var minTemperature: Temperature? = null,
        var maxTemperature: Temperature? = null
    ) {
        /**
         * Never returns null: either temperature may stay null, unlike the other forecast
         * builders.
         */
        fun build(): WeatherForecastTemperature {
            return WeatherForecastTemperature(officeCode, code, date, minTemperature, maxTemperature)
        }
    }
}
