package app.calsatro.factory

import android.content.Context
import app.calsatro.dao.WeatherRepositories
import app.jma.service.JmaCalsatroService
import app.jma.service.JmaAreaService
import app.jma.service.JmaWeatherForecastService
import app.location.repository.LocationProvider
import app.location.service.LocationService

/**
 * Each factory makes its own WeatherRepositories.Factory.create call, and nothing is cached
 * between calls.
 */
fun createPrimaryRepository(context: Context): JmaCalsatroService {
    val db = WeatherRepositories.Factory.create(context)
    return JmaCalsatroService(db)
}

fun createSecondaryRepository(context: Context): JmaAreaService {
    val db = WeatherRepositories.Factory.create(context)
    return JmaAreaService(db)
}

/**
 * The location provider and the repositories both come from the same context.
 */
fun createCombinedRepository(context: Context): LocationService {
    val provider = LocationProvider.create(context)
    val db = WeatherRepositories.Factory.create(context)
    return LocationService(provider, db)
}

fun createTertiaryRepository(context: Context): JmaWeatherForecastService {
    val db = WeatherRepositories.Factory.create(context)
    return JmaWeatherForecastService(db)
}
