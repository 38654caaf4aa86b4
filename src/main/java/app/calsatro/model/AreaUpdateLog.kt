package app.calsatro.model

import org.threeten.bp.LocalDateTime

/**
 * Each entry pairs an id with a LocalDateTime time value.
 */
data class AreaUpdateLog(
    val id: Long,
    val time: LocalDateTime,
)
