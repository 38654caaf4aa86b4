/*
 * One weekly row: office, class10-typed srfCode, week code and point code under a numeric id.
 */
package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.WeekCode

data class AreaForecastWeek(
    val id: Long,
    val officeCode: OfficeCode,
    val srfCode: Class10Code,
    val weekCode: WeekCode,
    val pointCalsatroCode: PointCode,
)
