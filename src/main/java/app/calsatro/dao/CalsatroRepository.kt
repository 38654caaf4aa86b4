/*
 * Stores a batch of observations, records when that batch arrived, then prunes old data.
 * Subclasses supply the storage calls, and addAll fixes the order in which they run.
 */
package app.calsatro.dao

import app.weather.model.PointCode
import app.calsatro.model.Calsatro
import app.calsatro.model.CalsatroUpdateLog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

abstract class CalsatroRepository {

    open suspend fun addAll(area: PointCode, list: List<Calsatro>) {
        saveAll(list)
        // Dropping nanoseconds stores the log time to whole seconds, so 12:30:05.123 becomes
        // 12:30:05.
        val now = LocalDateTime.now().withNano(0)
        // The area code is used only for this log entry; the list is saved whatever stations it
        // holds.
        saveMeasurement(CalsatroUpdateLog(0L, area, now))
        // The cutoff is ten days before today, so day 20 of a month gives day 10, and both pruning
        // calls below get the same cutoff.
        val targetDate = LocalDate.now().minusDays(10L)
        removeBefore(targetDate)
        trimBefore(targetDate)
    }

    abstract suspend fun saveAll(list: List<Calsatro>)
    abstract suspend fun saveMeasurement(log: CalsatroUpdateLog)
    abstract suspend fun removeBefore(time: LocalDate)
    abstract suspend fun trimBefore(time: LocalDate)

    abstract suspend fun loadObservation(code: PointCode): Calsatro?
    abstract suspend fun loadMeasurement(code: PointCode): CalsatroUpdateLog?
}
