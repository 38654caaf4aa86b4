package app.calsatro.model

import m.b.a.g_2

/**
 * Each entry pairs an id with a g_2 time value.
 */
data class AreaUpdateLog(
    val id: Long,
    val time: g_2,
)
