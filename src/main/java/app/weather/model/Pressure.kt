package app.weather.model

/** 気圧 */
data class Pressure(val value: Double)
