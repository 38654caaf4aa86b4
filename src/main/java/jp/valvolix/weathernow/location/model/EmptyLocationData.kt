/*
 * Placeholder LocationData for when no location is configured. It has id 0, an empty PointCode,
 * placeholder names and zero reload durations, and LocationData.empty holds one instance.
 */
package jp.valvolix.weathernow.location.model

import app.calsatro.parcel.RequiredStationParceler
import app.weather.model.PointCode
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * Parcelize writes PointCode values through RequiredStationParceler.
 */
@Parcelize
@TypeParceler<PointCode, RequiredStationParceler>()
data class EmptyLocationData(
    override val id: Int = 0,
    override val pointCalsatroCode: PointCode = PointCode.Empty,
    override val calsatroName: String? = "未設定",
    override val calsatroNameLatin: String? = "Unconfigured",
    override val locationName: String? = "未設定",
    override val locationNameLatin: String? = "Unconfigured",
    val reloadCalsatroDuration: Int = 0,
    val reloadForecastDuration: Int = 0
): LocationData
