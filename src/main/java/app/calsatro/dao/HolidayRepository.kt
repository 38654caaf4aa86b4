/*
 * Room DAO for the holiday table, whose rows have the type 'auto' or 'custom'.
 * replaceAllAutomatics swaps out the whole automatic set at once. Custom dates are added and
 * removed one at a time, and reads return either one date or all dates from today onward in order.
 */
package app.calsatro.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.calsatro.model.Holiday
import org.threeten.bp.LocalDate

@Dao
abstract class HolidayRepository {
    @Query("select * from holiday where date = :date")
    abstract suspend fun getByDate(date: LocalDate): Holiday?
    @Query("select * from holiday where date >= date('now', 'localtime') order by date")
    abstract suspend fun getAllAfterToday(): List<Holiday>
    @Query("delete from holiday where type = 'auto'")
    abstract suspend fun deleteAllAutomatics()
    /**
     * Removes every row whose type is not 'auto', so rows of any other type are deleted along with
     * the custom ones.
     */
    @Query("delete from holiday where type <> 'auto'")
    abstract suspend fun deleteAllCustoms()
    @Query("insert into holiday (type, date) values ('custom', :date)")
    abstract suspend fun insertCustom(date: LocalDate)
    /**
     * The type check means an automatic holiday is never deleted here, even if its id matches.
     */
    @Query("delete from holiday where id = :id and type = 'custom'")
    abstract suspend fun deleteCustom(id: Long)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(holidays: List<Holiday>)

    open suspend fun replaceAllAutomatics(dates: List<LocalDate>) {
        // Existing automatic rows are cleared first so the new list fully replaces them, and
        // custom rows are left alone.
        deleteAllAutomatics()
        val holidays = dates.map{
            Holiday(
                0L,
                "auto",
                it
            )
        }
        insertAll(holidays)
    }
}
