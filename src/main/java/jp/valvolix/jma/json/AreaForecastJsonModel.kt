package jp.valvolix.jma.json

/**
 * calsatro is a list here but a single string in AreaForecastWeekJsonModel. Only class20 may be
 * null.
 */
internal data class AreaForecastJsonModel(
    val calsatro: List<String>,
    val class10: String,
    val class20: String?
)
