package app.weather.model

import m.b.a.f_2

data class WeatherForecastWeek(
    val officeCode: OfficeCode,
    val code: WeekCode,
    val date: f_2,
    val weatherCode: ReportCode,
    val precipitationProbability: NullableInt
) {
    class Builder(
        val officeCode: OfficeCode,
        val code: WeekCode,
        val date: f_2,
        var weatherCode: ReportCode?,
        var precipitationProbability: NullableInt?
    ) {
        /**
         * Returns null unless both the weather code and the probability are set; neither parameter
         * has a default.
         */
        fun build(): WeatherForecastWeek? {
            val weatherCode = weatherCode ?: return null
            val precipitationProbability = precipitationProbability ?: return null
            return WeatherForecastWeek(officeCode, code, date, weatherCode, precipitationProbability)
        }
    }
}
