package app.calsatro.model

import org.threeten.bp.LocalDate

/**
 * type is a plain string; date holds an LocalDate value.
 */
data class Holiday(
    val id: Long,
    val type: String,
    val date: LocalDate,
)
