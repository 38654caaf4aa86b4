/*
 * Stores one chosen location per Room row in selected_location, keyed by an integer id.
 */
package app.location.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.weather.model.PointCode

@Entity(tableName = "selected_location")
data class SelectedLocation(
    @PrimaryKey val id: Int,
    val calsatroCode: PointCode,
    val reloadCalsatroDuration: Int,
    val reloadForecastDuration: Int,
)
