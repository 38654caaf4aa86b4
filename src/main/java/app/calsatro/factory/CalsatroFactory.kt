/*
 * Builds service objects from an Android Context. Each function looks up the repositories through
 * WeatherRepositories.Factory.getInstance on every call and hands them to a newly constructed
 * service, so a caller that wants to reuse one service must keep the returned object.
 */
package app.calsatro.factory

import android.content.Context
import app.calsatro.dao.WeatherRepositories
import app.jma.service.JmaCalsatroService
import app.jma.service.JmaAreaService
import app.jma.service.JmaWeatherForecastService
import app.location.repository.LocationProvider
import app.location.service.LocationService

/**
 * Each factory makes a new service over the one shared WeatherRepositories.Factory.getInstance.
 */
fun createCalsatroService(context: Context): JmaCalsatroService {
    val db = WeatherRepositories.Factory.getInstance(context)
    return JmaCalsatroService(db)
}

fun createAreaService(context: Context): JmaAreaService {
    val db = WeatherRepositories.Factory.getInstance(context)
    return JmaAreaService(db)
}

fun createLocationService(context: Context): LocationService {
    // Only the location service also takes a LocationProvider, obtained from the same Context.
    val provider = LocationProvider.getInstance(context)
    val db = WeatherRepositories.Factory.getInstance(context)
    return LocationService(provider, db)
}

fun createForecastService(context: Context): JmaWeatherForecastService {
    val db = WeatherRepositories.Factory.getInstance(context)
    return JmaWeatherForecastService(db)
}
