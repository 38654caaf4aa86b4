/*
 * Tests the notification widget and the refresh broadcast against the local test server. For the
 * notification, a widget row is saved as its configuration would save it, and the update job is
 * scheduled, pulled off the JobScheduler and run by hand. The test then waits until the job
 * reports finished and reads the notification that was posted. For refresh, a broadcast starts
 * RefreshService. The test builds that service from the started intent and reads its private
 * fields to tell when it is idle. Both paths poll with until(), which turns the main looper
 * between short real sleeps, so background work can finish.
 */
package jp.co.valvolix.weathernow.content

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.style.WidgetStyleStore
import app.weather.data.WeatherRepository
import app.weather.model.PointCode
import app.widget.AppWidgetSize
import app.widget.AppWidgetStorage
import app.widget.NotificationHelper
import app.widget.WidgetKind
import app.widget.WidgetType
import appwidget.job.WidgetJobs
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.appwidget.AppWidgetData
import jp.co.valvolix.weathernow.content.job.NotificationWidgetJobService
import jp.co.valvolix.weathernow.style.AppWidgetStyle
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import testing.StandIn
import testing.texts
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit

/**
 * The notification widget drawn by its job into the status bar, and the refresh broadcast other apps
 * send, both against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RefreshAndNotificationTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so the server is reset and its request counts
     * start afresh every time.
     */
    private val server = StandIn.reset()
    private val manager = context.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(manager)
    private val scheduler = context.getSystemService(JobScheduler::class.java)!!
    private val locations = createLocationService(context)
    private val repository = WeatherRepository.getInstance(context)

    init {
        // Loads the area data before any test adds a location by point code.
        createAreaService(context).updateIfInvalidBlocking(true)
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)

    /**
     * Checks done up to 300 times, sleeping 20 ms and turning the looper between checks. That is
     * about 6 s of sleep before error(what) throws IllegalStateException with the given message.
     */
    private fun until(what: String, done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            Thread.sleep(20)
            settle()
        }
        error(what)
    }

    /** A notification widget row saved the way its configuration saves it, and its update job run. */
    private fun notify(location: LocationData, kind: WidgetKind, icon: Boolean = true): Notification? {
        // Widget id -1 is reused as the notification id and as the job's widget id below, so every
        // call of notify overwrites the same row.
        val data = AppWidgetData(-1, WidgetType.NOTIFICATION, AppWidgetSize.APPWIDGET_4x1).apply {
            viewType = kind
            locationId = location.id
            interval = 60
            calsatroContent0 = "humidity"
            calsatroContent1 = "pressure"
        }
        // Style and widget row are both stored before the job runs, because the job reads them
        // back by widget id.
        WidgetStyleStore(context).saveWidget(data, AppWidgetStyle().apply { backgroundAlpha = 30; lineAlpha = 0; showNotifyIcon = icon })
        AppWidgetStorage.getInstance(context).save(data)
        return runJob()
    }

    /** The notification's update job run the way the system runs it; the notification it leaves. */
    private fun runJob(): Notification? {
        WidgetJobs.scheduleNotificationUpdate(context, -1, 0L, null)
        // single() fails unless exactly one pending job belongs to NotificationWidgetJobService.
        val job = scheduler.allPendingJobs.single { it.service.className == NotificationWidgetJobService::class.java.name }
        // Removed from the scheduler so the only run is the manual one below.
        scheduler.cancel(job.id)
        val service = Robolectric.setupService(NotificationWidgetJobService::class.java)
        // Only the job id and extras from the scheduled job are filled in; the other parameters
        // stay null, false or zero.
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        // The job may finish on another thread, so the test polls the shadow's finished flag
        // rather than checking once.
        until("notification job did not finish") { shadowOf(service).isJobFinished }
        // Looks up by the tag "appwidget_notify" and id -1. The result is null when nothing is
        // posted, which the delete test relies on.
        return notifications.getNotification("appwidget_notify", -1)
    }


    /**
     * The RemoteViews are inflated into a throwaway FrameLayout parent and their texts collected.
     * The helper texts is given the result of contentView.apply.
     */
    private fun shown(notification: Notification) = texts(notification.contentView.apply(context, FrameLayout(context)))

    /**
     * Formats today plus d days in the pattern M/d (E) with Japanese day names. For example,
     * day(3) is the date three days ahead.
     */
    private fun day(d: Long) = LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("M/d (E)", Locale.JAPANESE))

    @Test
    fun notificationJobPostsTheForecastAsAnOngoingNotification() {
        val location = locations.addSelectedLocation(PointCode("44132"))
        val notification = notify(location, WidgetKind.WEATHER)!!
        val shown = shown(notification)
        // Today and three days ahead must both appear, and so must the expected high and low
        // values. The message prints the whole text list on failure.
        assertTrue(shown.toString(), shown.containsAll(listOf(location.locationName, day(0), day(3), "16 ℃", "8 ℃")))
        assertEquals("weathernow:notification_widget:default", notification.channelId)
        assertNotNull(manager.getNotificationChannel("weathernow:notification_widget:default"))
        // The ongoing flag is a bit in flags, so it is tested with a mask.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertNotNull(notification.contentIntent)
        // today's forecast weather picks the small icon
        assertNotEquals(R.drawable.stat_weather_unknown, notification.smallIcon.resId)
    }

    @Test
    fun changedToMixedTheNotificationShowsTheObservation() {
        val location = locations.addSelectedLocation(PointCode("44132"))
        // The first call shows the WEATHER row. The second saves the same id as MIXED, so the
        // returned notification reflects the change.
        notify(location, WidgetKind.WEATHER)
        val shown = shown(notify(location, WidgetKind.MIXED)!!)
        // In MIXED the forecast stops before three days ahead but still includes tomorrow.
        assertTrue(shown.toString(), shown.contains(day(1)) && !shown.contains(day(3)))
        // Humidity and pressure labels come from calsatroContent0 and calsatroContent1 set in
        // notify; one text must also end in a temperature unit.
        assertTrue(shown.toString(), shown.containsAll(listOf("湿度:", "気圧:")) && shown.any { it.endsWith(" ℃") })
    }

    @Test
    fun withoutTheNotificationIconItGoesToTheSilentChannel() {
        // icon = false sets showNotifyIcon off in the saved style.
        val notification = notify(locations.addSelectedLocation(PointCode("44132")), WidgetKind.WEATHER, icon = false)!!
        assertEquals("weathernow:notification_widget:silent", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel(notification.channelId).importance)
    }

    @Test
    fun deletedNotificationIsCancelledAndAPendingJobPostsNothing() {
        assertNotNull(notify(locations.addSelectedLocation(PointCode("44132")), WidgetKind.WEATHER))
        // what the notification settings' delete does
        context.contentResolver.delete(DatabaseProvider.Notifications.CONTENT_URI, "AppWidgetId=?", arrayOf("-1"))
        // Cancels the posted notification directly, alongside deleting its row.
        NotificationHelper.getInstance(context).cancelNotification(-1)
        assertEquals(0, notifications.size())
        // With the row gone, a fresh job run leaves no notification behind.
        assertNull(runJob())
    }

    /**
     * Reads a private field by reflection. The cast is unchecked, so a wrong T only fails when the
     * caller uses the value.
     */
    private fun <T> field(o: Any, name: String): T =
        @Suppress("UNCHECKED_CAST") (o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) as T)

    /** The broadcast another app sends and the refresh service it starts, run until the service is idle. */
    private fun refresh(intent: Intent): RefreshService {
        context.sendBroadcast(intent)
        // Lets the broadcast reach its receiver, which starts the service.
        settle()
        val start = shadowOf(context).nextStartedService
        assertEquals(RefreshService::class.java.name, start.component!!.className)
        // Builds the service from the very intent the receiver started. startCommand(0, 1) passes
        // flags 0 and start id 1.
        val service = Robolectric.buildService(RefreshService::class.java, start).create().startCommand(0, 1).get()
        // Idle means no requests in flight (refCount 0) and an idle timer already armed; both must
        // hold together.
        until("refresh did not finish") { field<Int>(service, "refCount") == 0 && field<Timer?>(service, "timer") != null }
        // idle now: the service's idle timer would end it two minutes later
        field<Timer>(service, "timer").cancel()
        return service
    }

    @Test
    fun updateRefreshesTheSavedLocationsAndTheServiceStopsWhenIdle() {
        val saved = listOf("44132", "44171").map { locations.addSelectedLocation(PointCode(it)) }
        // Confirms no observation data is stored before the refresh, so the later non-null checks
        // prove the refresh stored it.
        assertNull(repository.loadCalsatroData(saved[0]))
        val service = refresh(Intent("noxi.weathernow.action.UPDATE").putExtra("calsatro", true).putExtra("weather", true))
        for (location in saved) {
            assertNotNull(repository.loadCalsatroData(location))
            assertNotNull(repository.loadWeatherList(location))
        }
        assertTrue(shadowOf(context).broadcastIntents.any { it.action == "noxi.weathernow.action.REFRESH_COMPLETED" })
        // Runs the idle timer's task directly, which should make the service stop itself.
        RefreshTimerTask(service).run()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun updateWeatherRefreshesOnlyTheForecasts() {
        val location = locations.addSelectedLocation(PointCode("44132"))
        // Counts observation requests before the refresh so an unchanged count proves none were
        // made.
        val observations = server.requestCount("/www.jma.go.jp/bosai/calsatro/data/point/")
        refresh(Intent("noxi.weathernow.action.UPDATE_WEATHER"))
        assertNotNull(repository.loadWeatherList(location))
        assertNull(repository.loadCalsatroData(location))
        assertEquals(observations, server.requestCount("/www.jma.go.jp/bosai/calsatro/data/point/"))
    }

    @Test
    fun nowcastAndAnUpdateWithoutFlagsDownloadNothing() {
        locations.addSelectedLocation(PointCode("44132"))
        val requests = server.requestCount("/www.jma.go.jp/")
        refresh(Intent("jp.co.valvolix.weathernow.ACTION_UPDATE_NOWCAST"))
        // An UPDATE with neither flag set must download nothing, like the nowcast action.
        refresh(Intent("noxi.weathernow.action.UPDATE"))
        assertEquals(requests, server.requestCount("/www.jma.go.jp/"))
    }
}
