package testing

import app.calsatro.dao.WeatherRepositories
import app.location.repository.LocationProvider
import app.util.HolidayConfig
import app.widget.AppWidgetStorage
import app.widget.DroidImageManager
import app.widget.NotificationHelper
import stubs.StandInServer

/**
 * The stand-in server for the tests, started once, and the app's setting pointed at it. reset()
 * also drops the app's shared repositories, whose databases belong to the previous test's context.
 */
object StandIn {
    val server: StandInServer by lazy { StandInServer.start() }

    fun reset(): StandInServer {
        System.setProperty("app.server", server.url())
        server.setFailing(null)
        WeatherRepositories.Factory::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(WeatherRepositories.Factory, null)
        LocationProvider.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(LocationProvider.Companion, null)
        HolidayConfig.instance = null
        HolidayConfig.dayTypes = null
        AppWidgetStorage.instance = null
        DroidImageManager.instance = null
        NotificationHelper.instance = null
        return server
    }
}
