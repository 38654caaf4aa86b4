/*
 * Immutable area record whose parentCode links it to a Class15Code entry.
 */
package app.weather.model

data class AreaClass20(
    val code: Class20Code,
    val name: String,
    val nameEn: String,
    val parentCode: Class15Code
)
