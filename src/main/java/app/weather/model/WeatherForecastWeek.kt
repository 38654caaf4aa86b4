/*
 * Holds one weekly forecast day for a code, assembled through a Builder whose fields can be set
 * step by step.
 */
package app.weather.model

import org.threeten.bp.LocalDate

data class WeatherForecastWeek(
    val officeCode: OfficeCode,
    val code: WeekCode,
    val date: LocalDate,
    val weatherCode: ReportCode,
    val precipitationProbability: NullableInt
) {
    class Builder(
        val officeCode: OfficeCode,
        val code: WeekCode,
        val date: LocalDate,
        var weatherCode: ReportCode?,
        var precipitationProbability: NullableInt?
    ) {
        /**
         * Returns null if weatherCode or precipitationProbability is still unset; the local vals
         * capture the non-null values for the constructor.
         */
        fun build(): WeatherForecastWeek? {
            val weatherCode = weatherCode ?: return null
            val precipitationProbability = precipitationProbability ?: return null
            return WeatherForecastWeek(officeCode, code, date, weatherCode, precipitationProbability)
        }
    }
}
