/*
 * Exposes holiday storage as plain blocking calls by running each repository method in runBlocking
 * on the IO dispatcher. Custom holidays are added, deleted by id or cleared together, while
 * automatic holidays are replaced wholesale with the dates from the anniversary loader. A date
 * counts as a holiday when the repository returns any record for it.
 */
package app.jma.service

import app.calsatro.dao.HolidayRepository
import app.calsatro.dao.WeatherRepositories
import app.calsatro.model.Holiday
import app.jma.repository.DataLoaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.threeten.bp.LocalDate

class JmaHolidayService(private val repositoryFactory: WeatherRepositories) {
    fun addCustomHoliday(date: LocalDate) {
        runBlocking(Dispatchers.IO) {
            repository.insertCustom(date)
        }
    }

    fun deleteAllCustomHolidays() {
        runBlocking(Dispatchers.IO) {
            repository.deleteAllCustoms()
        }
    }

    fun deleteCustomHoliday(holidayId: Long) {
        runBlocking(Dispatchers.IO) {
            repository.deleteCustom(holidayId)
        }
    }

    fun getAllAfterToday(): List<Holiday> = runBlocking(Dispatchers.IO) { repository.getAllAfterToday() }

    private val repository: HolidayRepository
        get() = repositoryFactory.holidayRepository()

    fun isHoliday(date: LocalDate) = runBlocking(Dispatchers.IO) { repository.getByDate(date) != null }

    fun updateAutomatics() {
        runBlocking(Dispatchers.IO) {
            // Each fetched anniversary is converted to a LocalDate, and the whole list goes to
            // replaceAllAutomatics in one call.
            val dates = DataLoaders.anniversaryLoader.fetchAnniversaries().map { it.toLocalDate() }
            repository.replaceAllAutomatics(dates)
        }
    }
}
