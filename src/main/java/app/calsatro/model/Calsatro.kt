/*
 * Holds one observation for a point code at one time. Each measurement is nullable, so a missing
 * reading stays null rather than zero. Snow, sunshine and precipitation each come over several
 * time windows, stored as separate fields.
 */
package app.calsatro.model

import app.weather.model.Humidity
import app.weather.model.Precipitation
import app.weather.model.PointCode
import app.weather.model.Pressure
import app.weather.model.Snow
import app.weather.model.SunDuration
import app.weather.model.Temperature
import org.threeten.bp.LocalDateTime

/**
 * Equality, hashing and copy cover all eighteen fields, code and date included.
 */
data class Calsatro(
    val code: PointCode,
    val date: LocalDateTime,
    val pressure: Pressure?,
    val normalPressure: Pressure?,
    val temperature: Temperature?,
    val humidity: Humidity?,
    val snow: Snow?,
    val snow1h: Snow?,
    val snow6h: Snow?,
    val snow12h: Snow?,
    val snow24h: Snow?,
    val sun10m: SunDuration?,
    val sun1h: SunDuration?,
    val precipitation10m: Precipitation?,
    val precipitation1h: Precipitation?,
    val precipitation3h: Precipitation?,
    val precipitation24h: Precipitation?,
    val wind: Wind?
)
