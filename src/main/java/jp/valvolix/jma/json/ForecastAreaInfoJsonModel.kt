/*
 * Immutable pair of non-null name and code strings, both required.
 */
package jp.valvolix.jma.json

internal data class ForecastAreaInfoJsonModel(
    val name: String,
    val code: String
)
