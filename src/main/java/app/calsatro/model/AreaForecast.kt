package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.Class20Code
import app.weather.model.OfficeCode

/** 天気予報の対象地域を表すデータクラス。 */
data class AreaForecast(
    val officeCode: OfficeCode,
    val class10Code: Class10Code,
    val class20Code: Class20Code?
)
