package jp.valvolix.weathernow.jma.database

import app.calsatro.dao.HolidayRepository
import f.b.l_2

/**
 * Exposes only the holiday repository.
 */
abstract class JmaHolidayDatabase: l_2() {
    abstract val holidayDao: HolidayRepository
}
