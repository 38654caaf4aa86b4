/*
 * Describes one calsatro table entry; all eight fields are required and non-null.
 */
package jp.valvolix.jma.json

internal data class CalsatroTableJsonModel(
    val alt: Int,
    val elems: String,
    val enName: String,
    val kjName: String,
    val knName: String,
    val lat: List<Double>,
    val lon: List<Double>,
    val type: String
)
