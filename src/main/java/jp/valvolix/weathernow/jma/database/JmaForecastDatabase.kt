package jp.valvolix.weathernow.jma.database

import app.calsatro.dao.CalsatroRepository
import app.calsatro.dao.WeatherForecastRepository
import f.b.l_2

/**
 * Exposes the forecast repository and the forecast time repository.
 */
abstract class JmaForecastDatabase : l_2() {
    abstract val forecastDao: CalsatroRepository

    abstract val forecastTimeDao: WeatherForecastRepository
}
