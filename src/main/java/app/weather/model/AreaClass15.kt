/*
 * Immutable area record whose parentCode links it to a Class10Code entry.
 */
package app.weather.model

data class AreaClass15(
    val code: Class15Code,
    val name: String,
    val nameEn: String,
    val parentCode: Class10Code
)
