/*
 * Checks how HolidayConfig decides the type of a day from the default shared preferences of a
 * Robolectric application. A day-of-week preference is committed, HolidayConfig.loadDayTypes reads
 * it, and a HolidayConfig built afterwards answers getDayType for dates in one week. DayType.parse
 * accepts only exact day-type names.
 */
package app.util

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class HolidayConfigTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun dayOfWeekRulesAndCustomHolidaysDecideTheDayType() {
        StandIn.reset()
        // The commit must come before loadDayTypes so that the loaded rules already map Wednesday
        // to SUNDAY. monday.plusDays(2) is 2030-01-09, a Wednesday, and the check below expects
        // SUNDAY for it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("holiday.dayofweek.wednesday", "sunday").commit()
        HolidayConfig.loadDayTypes(context)
        val config = HolidayConfig(context)
        val monday = LocalDate.of(2030, 1, 7)

        assertEquals(HolidayConfig.DayType.WEEKDAY, config.getDayType(monday))
        assertEquals(HolidayConfig.DayType.SATURDAY, config.getDayType(monday.plusDays(5)))
        assertEquals(HolidayConfig.DayType.SUNDAY, config.getDayType(monday.plusDays(6)))
        assertEquals(HolidayConfig.DayType.SUNDAY, config.getDayType(monday.plusDays(2)))
        // A marked date turns SUNDAY even though it fell on a Monday.
        config.markHoliday(monday)
        assertEquals(HolidayConfig.DayType.SUNDAY, config.getDayType(monday))
    }

    @Test
    fun dayTypeParseRejectsUnknownValues() {
        assertEquals(HolidayConfig.DayType.SATURDAY, HolidayConfig.DayType.parse("saturday"))
        assertThrows(IllegalArgumentException::class.java) { HolidayConfig.DayType.parse("su") }
        // "monday" is rejected as well as the prefix "su", because it is a day name but not a day
        // type.
        assertThrows(IllegalArgumentException::class.java) { HolidayConfig.DayType.parse("monday") }
    }
}
