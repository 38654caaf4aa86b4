package app.weather.model

/**
 * Data class equality compares value as a Double, so both fields must match exactly.
 */
data class Wind(val value: Double, val direction: WindDirection)
