/*
 * Office area entry implementing AreaItem, with an English name and a parent area code.
 */
package app.calsatro.model

import app.weather.model.AreaCode
import app.weather.model.OfficeCode

data class AreaOffice(
    override val code: OfficeCode,
    override val name: String,
    val nameEn: String,
    val parentCode: AreaCode,
): AreaItem<OfficeCode>
