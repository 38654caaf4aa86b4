/*
 * Immutable pair of a Double value and its WindDirection.
 */
package app.calsatro.model

import app.weather.model.WindDirection

data class Wind(
    val value: Double,
    val direction: WindDirection
)
