package jp.valvolix.jma.json

/**
 * All three fields are required non-null strings, and calsatro holds one value rather than a list.
 */
internal data class AreaForecastWeekJsonModel(
    val srf: String,
    val week: String,
    val calsatro: String
)
