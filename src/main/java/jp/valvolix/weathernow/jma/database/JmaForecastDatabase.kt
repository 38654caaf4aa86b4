/*
 * Abstract Room database declaring two forecast accessors, both repository types, for a subclass
 * to supply.
 */
package jp.valvolix.weathernow.jma.database

import app.calsatro.dao.CalsatroRepository
import app.calsatro.dao.WeatherForecastRepository
import androidx.room.RoomDatabase

abstract class JmaForecastDatabase : RoomDatabase() {
    abstract val forecastDao: CalsatroRepository

    abstract val forecastTimeDao: WeatherForecastRepository
}
