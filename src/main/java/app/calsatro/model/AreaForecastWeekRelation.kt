/*
 * Ties a class10 area to one to three week codes.
 */
package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.WeekCode

data class AreaForecastWeekRelation(
    val class10Code: Class10Code,
    val weekCode0: WeekCode,
    val weekCode1: WeekCode?,
    val weekCode2: WeekCode?,
) {
    /**
     * Rebuilt on each read, with null codes skipped, so it always holds one to three codes.
     */
    val weekCodeList: List<WeekCode>
        get() = mutableListOf(weekCode0).also {
            if (weekCode1 != null) it.add(weekCode1)
            if (weekCode2 != null) it.add(weekCode2)
        }
}
