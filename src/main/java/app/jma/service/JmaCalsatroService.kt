/*
 * Serves the latest stored observation for a point code and refreshes stored measurements when the
 * newest one is missing or more than five minutes old. updateIfInvalid first checks freshness
 * without locking, then takes a per-code lock shared by every instance through the companion map,
 * checks again, and fetches yesterday's and today's observations concurrently before adding them
 * to the repository. The blocking wrappers run the suspend methods on the IO dispatcher.
 */
package app.jma.service

import app.calsatro.dao.CalsatroRepository
import app.calsatro.dao.WeatherRepositories
import app.calsatro.model.Calsatro
import app.calsatro.model.toCalsatro
import app.jma.repository.DataLoaders
import app.weather.model.PointCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

class JmaCalsatroService(private val repositoryFactory: WeatherRepositories) {
    companion object {
        /**
         * Shared across all instances; entries are never removed, so the map keeps one lock object
         * for each code ever updated.
         */
        private val lockObjects = ConcurrentHashMap<PointCode, Any>()
    }

    fun getLatestByCodeBlocking(code: PointCode) = runBlocking(Dispatchers.IO) { fetchLatest(code) }

    suspend fun fetchLatest(code: PointCode): Calsatro? {
        return repository.loadObservation(code)
    }

    private val repository: CalsatroRepository
        get() = repositoryFactory.forecastDao()

    private fun isRecent(dateTime: LocalDateTime?): Boolean {
        dateTime ?: return false
        // With a time of 10:00 and now 10:05 the gap is 5 and counts as recent, while 10:06 gives
        // 6 and triggers a refresh; a time in the future gives a negative gap and also counts as
        // recent.
        return ChronoUnit.MINUTES.between(dateTime, LocalDateTime.now()) <= 5
    }

    suspend fun updateIfInvalid(code: PointCode) {
        withContext(Dispatchers.IO) {
            val latest = repository.loadMeasurement(code)
            if (isRecent(latest?.time)) return@withContext

            // One lock per code; the data is checked again once the lock is held
            val lockObject = lockObjects.getOrPut(code) { Any() }

            synchronized(lockObject) {
                // Blocks here because a coroutine cannot suspend inside synchronized, so the lock
                // is held on one IO thread for the whole fetch.
                runBlocking(Dispatchers.IO) {
                    // Catches data written by another caller while this one waited for the lock.
                    val latest2 = repository.loadMeasurement(code)
                    if (isRecent(latest2?.time)) return@runBlocking

                    val deferredYesterday = async {
                        DataLoaders.calsatroLoader.fetchObservations(code, LocalDate.now().minusDays(1))
                    }
                    val deferredToday = async {
                        DataLoaders.calsatroLoader.fetchObservations(code, LocalDate.now())
                    }
                    // Yesterday's values come first in the combined list passed to addAll.
                    val values = deferredYesterday.await() + deferredToday.await()
                    repository.addAll(code, values.map { it.toCalsatro() })
                }
            }
        }
    }

    fun updateIfInvalidBlocking(code: PointCode): Unit = runBlocking(Dispatchers.IO) {
        updateIfInvalid(code)
    }
}
