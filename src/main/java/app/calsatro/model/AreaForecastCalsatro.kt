/*
 * Links one office and class10 area to a single point code under a numeric id.
 */
package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.OfficeCode
import app.weather.model.PointCode

data class AreaForecastCalsatro(
    val id: Long,
    val officeCode: OfficeCode,
    val class10Code: Class10Code,
    val pointCalsatroCode: PointCode,
)
