package app.calsatro.model

import app.weather.model.Class10Code
import app.weather.model.Class15Code

/** class15 の区域を表すデータクラス。 */
data class AreaClass15(
    override val code: Class15Code,
    override val name: String,
    val nameEn: String,
    val parentCode: Class10Code
) : AreaItem<Class15Code>
