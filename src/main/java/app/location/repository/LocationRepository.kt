package app.location.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.location.model.SelectedLocation
import app.weather.model.PointCode

@Dao
abstract class LocationRepository {

    /**
     * Nullable only by declaration.
     */
    @Query("select count(*) from selected_location")
    abstract suspend fun count(): Int?

    @Query("select * from selected_location where id = :id")
    abstract suspend fun findById(id: Int): SelectedLocation?

    @Query("select * from selected_location order by id limit 1")
    abstract suspend fun getSelected(): SelectedLocation?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun saveLocation(selectedLocation: SelectedLocation)

    @Query("select * from selected_location order by id")
    abstract suspend fun getAll(): List<SelectedLocation>

    @Query("delete from selected_location where id = :id")
    abstract suspend fun remove(id: Int)

    /**
     * The new id is one past the highest positive id: with ids -100, 1 and 3 stored, the new id
     * is 4.
     */
    open suspend fun add(calsatroCode: PointCode): SelectedLocation {
        // The new id is one past the highest positive id (1 when none is stored yet)
        val newId = (getAll().lastOrNull()?.id ?: 0).coerceAtLeast(0) + 1
        return SelectedLocation(
            id = newId,
            calsatroCode = calsatroCode,
            reloadCalsatroDuration = 0,
            reloadForecastDuration = 0
        ).also {
            // The row is stored before it is returned; the new id is never taken, so nothing is
            // replaced.
            saveLocation(it)
        }
    }
}
