package app.calsatro.model

import m.b.a.f_2

/**
 * type is a plain string; date holds an f_2 value.
 */
data class Holiday(
    val id: Long,
    val type: String,
    val date: f_2,
)
