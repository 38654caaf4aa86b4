/*
 * Holds one set of calsatro values as nullable lists, so a missing element is null rather than an
 * empty list.
 */
package jp.valvolix.jma.json

/**
 * windDirection alone holds Int values; the other sixteen lists hold Doubles.
 */
internal data class CalsatroJsonModel(
    val pressure: List<Double>?,
    val normalPressure: List<Double>?,
    val temp: List<Double>?,
    val humidity: List<Double>?,
    val snow: List<Double>?,
    val snow1h: List<Double>?,
    val snow6h: List<Double>?,
    val snow12h: List<Double>?,
    val snow24h: List<Double>?,
    val sun10m: List<Double>?,
    val sun1h: List<Double>?,
    val precipitation10m: List<Double>?,
    val precipitation1h: List<Double>?,
    val precipitation3h: List<Double>?,
    val precipitation24h: List<Double>?,
    val windDirection: List<Int>?,
    val wind: List<Double>?
)
