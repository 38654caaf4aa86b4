/*
 * Abstract Room database with a single holiday repository accessor.
 */
package jp.valvolix.weathernow.jma.database

import app.calsatro.dao.HolidayRepository
import androidx.room.RoomDatabase

abstract class JmaHolidayDatabase: RoomDatabase() {
    abstract val holidayDao: HolidayRepository
}
