/*
 * Parcelable shape shared by the location models: an id, a PointCode and optional names.
 */
package jp.valvolix.weathernow.location.model

import android.os.Parcelable
import app.weather.model.PointCode

interface LocationData : Parcelable {
    val id: Int
    val pointCalsatroCode: PointCode
    val locationName: String?
    val locationNameLatin: String?

    // Calsatro Points
    val calsatroName: String?
    val calsatroNameLatin: String?

    companion object {
        // Shared placeholder instances, each built once from its class's default values.
        val empty: LocationData = EmptyLocationData()
        val emptyGeo: LocationData = EmptyGeoLocationData()
    }
}
