/*
 * Bundles the center, office, Class10, Class15 and Class20 area lists into one immutable value.
 */
package app.weather.model

data class AreaDefinitions(
    val centers: List<AreaCenter>,
    val offices: List<AreaOffice>,
    val class10s: List<AreaClass10>,
    val class15s: List<AreaClass15>,
    val class20s: List<AreaClass20>
)
