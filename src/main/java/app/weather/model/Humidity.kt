package app.weather.model

/** 湿度 */
data class Humidity(val value: Double)
