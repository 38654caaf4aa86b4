/*
 * Groups an area's office and class10 codes and its forecast point codes with a week code and that
 * week's point code.
 */
package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode
import app.weather.model.WeekCode

data class ForecastAreaContainer(
    val officeCode: OfficeCode,
    val class10Code: Class10Code,

    val forecastCalsatroCode: PointCode,

    val forecastCalsatroCodes: List<PointCode>,

    /** 週間予報 */
    val weekCode: WeekCode,
    val weekCalsatroCode: PointCode,
)
