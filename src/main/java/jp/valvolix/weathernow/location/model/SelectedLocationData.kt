/*
 * LocationData that must be given every field, including both reload durations, unlike the
 * placeholder models, which have defaults. Parcelize writes its PointCode through
 * RequiredStationParceler.
 */
package jp.valvolix.weathernow.location.model

import app.calsatro.parcel.RequiredStationParceler
import app.weather.model.PointCode
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<PointCode, RequiredStationParceler>()
data class SelectedLocationData(
    override val id: Int,
    override val pointCalsatroCode: PointCode,
    override val calsatroName: String?,
    override val calsatroNameLatin: String?,
    override val locationName: String?,
    override val locationNameLatin: String?,
    val reloadCalsatroDuration: Int,
    val reloadForecastDuration: Int
): LocationData
