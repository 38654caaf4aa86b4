package app.calsatro.model

import app.weather.model.Class20Code
import app.weather.model.PointCode

/**
 * feature is built from elements in toPointCalsatro; copying with new elements leaves it stale.
 */
data class PointCalsatro(
    override val code: PointCode,
    val class20Code: Class20Code,
    val type: String,
    val elements: String,
    override val name: String,
    val nameKana: String,
    val nameEn: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Int,
    val feature: PointCalsatroFeature
): AreaItem<PointCode>
