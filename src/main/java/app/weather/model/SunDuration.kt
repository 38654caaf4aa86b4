package app.weather.model

/** 日照時間 */
data class SunDuration(val value: Double)
