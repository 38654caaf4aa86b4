/*
 * Holds one day's min and max temperature for a point, with a mutable Builder that fills them in
 * before build.
 */
package app.weather.model

import org.threeten.bp.LocalDate

data class WeatherForecastTemperature(
    val officeCode: OfficeCode,
    val code: PointCode,
    val date: LocalDate,
    val min: Temperature?,
    val max: Temperature?
) {
    class Builder(
        val officeCode: OfficeCode,
        val code: PointCode,
        val date: LocalDate,
        var minTemperature: Temperature? = null,
        var maxTemperature: Temperature? = null
    ) {
        /**
         * Never returns null; a temperature left unset stays null in the result.
         */
        fun build(): WeatherForecastTemperature {
            return WeatherForecastTemperature(officeCode, code, date, minTemperature, maxTemperature)
        }
    }
}
