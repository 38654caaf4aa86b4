/*
 * Abstract Room database with a single location repository accessor for subclasses.
 */
package jp.valvolix.weathernow.location.database

import app.location.repository.LocationRepository
import androidx.room.RoomDatabase

abstract class LocationDatabase: RoomDatabase() {
    abstract val locationDao: LocationRepository
}
