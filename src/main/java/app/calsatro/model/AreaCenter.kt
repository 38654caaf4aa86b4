package app.calsatro.model

import app.weather.model.AreaCode

/** 地域（センター）を表すデータクラス。 */
data class AreaCenter(
    override val code: AreaCode,
    override val name: String,
    val nameEn: String
) : AreaItem<AreaCode>
