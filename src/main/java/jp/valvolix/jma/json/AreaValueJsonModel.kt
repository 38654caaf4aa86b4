/*
 * Holds one area entry; only name is required, other fields may be null.
 */
package jp.valvolix.jma.json

internal data class AreaValueJsonModel(
    val children: List<String>?,
    val enName: String?,
    val kana: String?,
    val name: String,
    val officeName: String?,
    val parent: String?
)
