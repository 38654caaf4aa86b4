package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.OfficeCode

/** class10 の区域を表すデータクラス。 */
data class AreaClass10(
    override val code: Class10Code,
    override val name: String,
    val nameEn: String,
    val parentCode: OfficeCode
) : AreaItem<Class10Code>
