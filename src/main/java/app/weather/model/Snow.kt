package app.weather.model

/** 積雪 */
data class Snow(val value: Double)
