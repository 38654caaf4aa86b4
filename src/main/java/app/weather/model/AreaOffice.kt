/*
 * Immutable office record whose parentCode points to an AreaCode entry.
 */
package app.weather.model

data class AreaOffice(
    val code: OfficeCode,
    val name: String,
    val nameEn: String,
    val parentCode: AreaCode
)
