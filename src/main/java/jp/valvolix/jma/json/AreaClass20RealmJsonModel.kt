/*
 * Plain data holder for an area: its name, parent, and ne and sw number lists.
 */
package jp.valvolix.jma.json

internal data class AreaClass20RealmJsonModel(
    val name: String,
    val parent: String,
    val ne: List<Double>,
    val sw: List<Double>
)
