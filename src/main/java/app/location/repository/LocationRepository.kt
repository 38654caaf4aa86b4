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
     * Nullable only by declaration; add treats a null count as zero rows.
     */
    @Query("select count(*) from selected_location")
    abstract suspend fun count(): Int?

    @Query("select * from selected_location where id = :id")
    abstract suspend fun findById(id: Int): SelectedLocation?

    @Query("select * from selected_location order by id limit 1")
    abstract suspend fun getSelected(): SelectedLocation?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun saveLocation(selectedLocation: SelectedLocation)

    @Query("select * from selected_location order by id")
    abstract suspend fun getAll(): List<SelectedLocation>

    @Query("delete from selected_location where id = :id")
    abstract suspend fun remove(id: Int)

    /**
     * The new id follows the row count: with 2 rows stored, the new id is 3.
     */
    open suspend fun add(calsatroCode: PointCode): SelectedLocation {
        // The new id is one past the current count (1 when nothing is stored yet)
        val newId = (count() ?: 0) + 1
        return SelectedLocation(
            id = newId,
            calsatroCode = calsatroCode,
            reloadCalsatroDuration = 0,
            reloadForecastDuration = 0
        ).also {
            // The row is stored before it is returned, and an existing id makes the insert throw
            // instead of replacing it.
            saveLocation(it)
        }
    }
}
