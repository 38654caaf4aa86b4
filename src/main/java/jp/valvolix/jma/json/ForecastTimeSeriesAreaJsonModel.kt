/*
 * Holds one area's forecast values as optional string lists; any list may be null, and numbers
 * stay unparsed strings.
 */
package jp.valvolix.jma.json

/**
 * Only area is required.
 */
internal data class ForecastTimeSeriesAreaJsonModel(
    val area: ForecastAreaInfoJsonModel,
    val temps: List<String>?,
    val pops: List<String>?,
    val weatherCodes: List<String>?,
    val weathers: List<String>?,
    val winds: List<String>?,
    val tempsMax: List<String>?,
    val tempsMaxLower: List<String>?,
    val tempsMaxUpper: List<String>?,
    val tempsMin: List<String>?,
    val tempsMinLower: List<String>?,
    val tempsMinUpper: List<String>?
)
