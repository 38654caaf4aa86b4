package app.calsatro.model

import app.weather.model.Class15Code
import app.weather.model.Class20Code

/** class20 の区域を表すデータクラス。 */
data class AreaClass20(
    override val code: Class20Code,
    override val name: String,
    val nameEn: String,
    val parentCode: Class15Code
) : AreaItem<Class20Code>
