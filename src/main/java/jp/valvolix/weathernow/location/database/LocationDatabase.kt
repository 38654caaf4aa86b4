package jp.valvolix.weathernow.location.database

import app.location.repository.LocationRepository
import f.b.l_2

/**
 * Exposes only the location repository.
 */
abstract class LocationDatabase: l_2() {
    abstract val locationDao: LocationRepository
}
