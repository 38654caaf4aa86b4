/*
 * Collects forecast rows into four maps keyed by date plus code, then turns each map's builders
 * into an immutable list. Callers fetch or insert one builder per key, fill it, and call build
 * last.
 */
package app.weather.model

import org.threeten.bp.LocalDate

/**
 * 気象予報
 */
data class WeatherForecast(
    /**
     * 三日予報
     */
    val srf: List<WeatherForecastSrf>,
    /**
     * 週間予報
     */
    val week: List<WeatherForecastWeek>,
    /**
     * 三日予報気温
     */
    val srfTemperature: List<WeatherForecastTemperature>,
    /**
     * 週間予報気温
     */
    val weekTemperature: List<WeatherForecastTemperature>

) {
    /**
     * Data-class equality over date and code gives each pair exactly one map slot.
     */
    data class MutableKey<out TCode : CodeValue>(
        val date: LocalDate,
        val code: TCode
    )

    class WeatherForecastBuilder(
        val srf: MutableMap<MutableKey<Class10Code>, WeatherForecastSrf.Builder> = mutableMapOf(),
        val week: MutableMap<MutableKey<WeekCode>, WeatherForecastWeek.Builder> = mutableMapOf(),

        val srfTemperature: MutableMap<MutableKey<PointCode>, WeatherForecastTemperature.Builder> = mutableMapOf(),
        val weekTemperature: MutableMap<MutableKey<PointCode>, WeatherForecastTemperature.Builder> = mutableMapOf()

    ) {
        /**
         * mapNotNull drops null results from srf and week builders; list order follows first
         * insertion, since mutableMapOf keeps it.
         */
        fun build() = WeatherForecast(
            srf = this.srf.values.mapNotNull { builder -> builder.build() }.toList(),
            week = this.week.values.mapNotNull { builder -> builder.build() }.toList(),

            srfTemperature = this.srfTemperature.values.map { builder -> builder.build() }.toList(),
            weekTemperature = this.weekTemperature.values.map { builder -> builder.build() }.toList()

        )
    }
}
