/*
 * Groups five string-keyed maps of AreaValueJsonModel entries into one immutable value.
 */
package jp.valvolix.jma.json

/**
 * Every map is non-null.
 */
internal data class AreaJsonModel(
    val centers: Map<String, AreaValueJsonModel>,
    val class10s: Map<String, AreaValueJsonModel>,
    val class15s: Map<String, AreaValueJsonModel>,
    val class20s: Map<String, AreaValueJsonModel>,
    val offices: Map<String, AreaValueJsonModel>
)
