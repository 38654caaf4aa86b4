/*
 * Placeholder LocationData for when no position has been fixed. It has id -100, an empty
 * PointCode, placeholder names and zero reload durations, and LocationData.emptyGeo holds one
 * instance.
 */
package jp.valvolix.weathernow.location.model

import app.calsatro.parcel.RequiredStationParceler
import app.weather.model.PointCode
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * Parcelize generates the parceling code, and PointCode values go through RequiredStationParceler.
 */
@Parcelize
@TypeParceler<PointCode, RequiredStationParceler>()
data class EmptyGeoLocationData(
    override val id: Int = -100,
    override val pointCalsatroCode: PointCode = PointCode.Empty,
    override val calsatroName: String? = "未測位",
    override val calsatroNameLatin: String? = "Not positioning",
    override val locationName: String? = "未測位",
    override val locationNameLatin: String? = "Not positioning",
    val reloadCalsatroDuration: Int = 0,
    val reloadForecastDuration: Int = 0
): LocationData
