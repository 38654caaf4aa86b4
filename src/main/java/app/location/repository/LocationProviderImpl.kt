/*
 * Opens the v3-location Room database on first use and hands out its location DAO.
 */
package app.location.repository

import android.content.Context
import androidx.room.Room
import jp.valvolix.weathernow.location.database.LocationDatabase

class LocationProviderImpl(private val context: Context) : LocationProvider {
    /**
     * Lazy: the database is built on first access, such as get().
     */
    val database: LocationDatabase by lazy {
        Room.databaseBuilder(
            context,
            LocationDatabase::class.java,
            "v3-location"
        ).build()
    }

    override fun get(): LocationRepository {
        return database.locationDao
    }
}
