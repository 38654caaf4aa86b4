package app.weather.model

/** 降水量 */
data class Precipitation(val value: Double)
