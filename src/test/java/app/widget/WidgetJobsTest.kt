/*
 * Tests the home-screen widgets from placement through drawing, taps, deletion and boot. place
 * stores a widget's style and row, then queues a one-shot update job and a single periodic job.
 * job finds the pending one-shot job for a service and widget id. run starts that job's service as
 * the scheduler would and polls until the job reports finished. update chains the two and returns
 * the view the launcher would show. settle advances the main looper so that broadcasts, clicks and
 * posted work take effect between steps.
 */
package app.widget

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.id.pack.ObjectIdPacker
import app.style.WidgetStyleStore
import app.weather.data.WidgetContentType
import app.weather.data.WindIndicator
import app.weather.model.PointCode
import appwidget.job.PeriodicJobs
import appwidget.job.WidgetJobs
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.appwidget.AppWidgetData
import jp.co.valvolix.weathernow.appwidget.AppWidgetProvider1x1
import jp.co.valvolix.weathernow.appwidget.AppWidgetProvider3x1
import jp.co.valvolix.weathernow.appwidget.AppWidgetProvider4x1
import jp.co.valvolix.weathernow.appwidget.AppWidgetProvider4x2
import jp.co.valvolix.weathernow.content.job.AppWidgetJobService
import jp.co.valvolix.weathernow.content.job.NotificationWidgetJobService
import jp.co.valvolix.weathernow.style.AppWidgetStyle
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import testing.StandIn
import testing.texts
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The home-screen widgets as the launcher and the system run them: placed the way the configuration
 * saves them, drawn by their update job against the stand-in server, tapped, deleted, rebooted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Tests use this handle to make URL paths fail with setFailing (null clears it) and to count
     * requests per path with requestCount.
     */
    private val server = StandIn.reset()
    private val manager = AppWidgetManager.getInstance(context)
    private val scheduler = context.getSystemService(JobScheduler::class.java)!!
    /**
     * Only place sets this, so reading it in a test that never called place throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var location: LocationData

    /** A widget on the home screen, saved as the configuration saves it: style files, row, jobs. */
    private fun place(provider: Class<out AppWidgetProvider>, size: AppWidgetSize, category: WidgetType, kind: WidgetKind,
                      vararg contents: String, time: Int = -10): Int {
        // Every call refreshes the area list and adds station 44132 as a selected location, so a
        // test placing several widgets saves several locations.
        createAreaService(context).updateIfInvalidBlocking(true)
        location = createLocationService(context).addSelectedLocation(PointCode("44132"))
        val id = shadowOf(manager).createWidget(provider, R.layout.appwidget_loading_dark)
        // Idling lets the provider handle the creation. As systemUpdateAndDroidTapScheduleAnUpdate
        // shows, this alone already queues an update job, before any row is stored.
        settle()
        val data = AppWidgetData(id, category, size).apply {
            viewType = kind
            locationId = location.id
            interval = 60
            // This defaults to -10. refreshTimeTomorrowStartsTheRowsAtTomorrow passes -11 and
            // expects the rows to start at tomorrow.
            this.time = time
            // getOrNull leaves a content null when fewer strings are passed, so a WEATHER widget
            // has neither content set.
            calsatroContent0 = contents.getOrNull(0)
            calsatroContent1 = contents.getOrNull(1)
        }
        WidgetStyleStore(context).saveWidget(data, AppWidgetStyle().apply { backgroundAlpha = 30; lineAlpha = 0 })
        AppWidgetStorage.getInstance(context).save(data)
        // This one-shot update with delay 0 is the job that update() later finds and runs.
        WidgetJobs.scheduleWidgetUpdate(context, id, 0L, null)
        // Any earlier periodic job is cancelled before one is scheduled with the 60-minute
        // interval. bootReschedulesTheStoredWidgetsAndNotifications later reads that interval back
        // as 60 minutes.
        PeriodicJobs.cancelWidgetJob(context, id)
        PeriodicJobs.schedulePeriodicWidgetUpdate(context, id, data.interval)
        return id
    }

    /**
     * Runs main-looper tasks that fall due within 100 ms of simulated time.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)

    /**
     * Returns null when no such job is pending. Periodic jobs are skipped, so the periodic update
     * queued by place is never returned here.
     */
    private fun job(service: Class<*>, id: Int): JobInfo? = scheduler.allPendingJobs.firstOrNull {
        it.service.className == service.name && it.extras.getInt("appWidgetId") == id && !it.isPeriodic
    }

    /** Runs a scheduled job the way the system does: onStartJob, then wait for jobFinished. */
    private fun run(job: JobInfo) {
        // The job is removed from the pending list before it runs. This is how tests can assert
        // that no update job remains after update() and that a tap queues a new one.
        scheduler.cancel(job.id)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.setupService(Class.forName(job.service.className) as Class<JobService>)
        // Only the job id and the extras are filled in. The extras carry the appWidgetId that
        // job() matched on.
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        // The job may finish after onStartJob returns. Each round sleeps 20 ms of real time and
        // settles the looper, so the wait is about 6 seconds at most before failing.
        repeat(300) {
            if (shadowOf(service).isJobFinished) return
            Thread.sleep(20)
            settle()
        }
        // Throws IllegalStateException naming the service class when the job never reports
        // finished.
        error("${job.service.className} did not finish")
    }

    /** The widget's update job run, and the widget as the launcher shows it. */
    private fun update(id: Int): View {
        run(job(AppWidgetJobService::class.java, id)!!)
        // The view is inflated from the last RemoteViews the job pushed to the manager for this
        // id.
        return shadowOf(manager).getViewFor(id)
    }


    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    /**
     * Formats a day d days from today in the Japanese locale, for example "1/7 (月)" for a Monday,
     * 7 January.
     */
    private fun day(d: Long) = LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("M/d (E)", Locale.JAPANESE))

    /** Station 44132 (base 15): observation slots n of now, at most one 10-minute step apart. */
    private fun slots(): List<Int> = LocalTime.now().let { now -> listOf(now.hour * 6 + now.minute / 10, (now.hour * 6 + now.minute / 10 + 143) % 144) }

    @Test
    fun frameWeatherAndFiveDaysShowTheForecastDays() {
        val weather = texts(update(place(AppWidgetProvider4x1::class.java, AppWidgetSize.APPWIDGET_4x1, WidgetType.FRAME, WidgetKind.WEATHER)))
        // A WEATHER widget shows four days, day(0) to day(3). FIVE_DAYS below reaches day(4).
        assertTrue(weather.toString(), weather.containsAll(listOf(location.locationName, day(0), day(3), "16 ℃", "8 ℃", "18 ℃", "10 ℃")))
        assertFalse(weather.contains(day(4)))

        val fiveDays = texts(update(place(AppWidgetProvider4x1::class.java, AppWidgetSize.APPWIDGET_4x1, WidgetType.FRAME, WidgetKind.FIVE_DAYS)))
        assertTrue(fiveDays.toString(), fiveDays.containsAll(listOf(day(0), day(4), "19 ℃", "11 ℃")))
    }

    @Test
    fun popupForecastShowsTheDaysAndTodaysDroid() {
        val view = update(place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.POPUP, WidgetKind.WEATHER))
        // The popup style prefixes the location name with a full-width ＠.
        assertTrue(texts(view).toString(), texts(view).containsAll(listOf("＠" + location.locationName, day(0), day(2), "17 ℃", "9 ℃")))

        // today's droid pictures come from the droid image server, through the image provider
        val mmdd = LocalDate.now().format(DateTimeFormatter.ofPattern("MMdd"))
        // One update downloads three pictures for today, named by month and day. On 3 May, for
        // example, the first is droid_0503_sun.png.
        assertEquals(setOf("sun", "sky", "sea").map { "droid_${mmdd}_$it.png" }.toSet(),
            File(context.filesDir, "droid_img").list()!!.toSet())
        val droid = (view.findViewById<ImageView>(R.id.droid)!!.drawable as BitmapDrawable).bitmap
        // Any of the three pictures may be drawn, so the pixel at (24, 30) is checked against
        // three colours.
        assertTrue(listOf(Color.rgb(255, 140, 0), Color.rgb(150, 60, 200), Color.rgb(0, 90, 200)).contains(droid.getPixel(24, 30)))
    }

    @Test
    fun frameCalsatroShowsTheLatestTemperatureAndWeatherIcon() {
        val view = update(place(AppWidgetProvider1x1::class.java, AppWidgetSize.APPWIDGET_1x1, WidgetType.FRAME, WidgetKind.CALSATRO, "calsatro_icon"))
        // The value has one decimal place. For slot 80 it is 15 + 80/10.0 = "23.0".
        assertTrue(text(view, R.id.value), slots().map { String.format(Locale.ROOT, "%.1f", 15 + it / 10.0) }.contains(text(view, R.id.value)))
        assertEquals("℃", text(view, R.id.unit))
        assertEquals(location.locationName, text(view, R.id.location))
        assertNotNull(view.findViewById<ImageView>(R.id.icon)!!.drawable)
    }

    @Test
    fun popupCalsatroShowsTheChosenValueOrDashes() {
        val humidity = update(place(AppWidgetProvider1x1::class.java, AppWidgetSize.APPWIDGET_1x1, WidgetType.POPUP, WidgetKind.CALSATRO, "humidity"))
        // Humidity is 40 + slot % 50, so slot 80 gives "70".
        assertTrue(text(humidity, R.id.value), slots().map { (40 + it % 50).toString() }.contains(text(humidity, R.id.value)))
        // The unit carries the observation hour after the percent sign.
        assertTrue(text(humidity, R.id.unit), text(humidity, R.id.unit).matches(Regex("%: \\d+時")))
        // The popup uses calsatroName here, not locationName.
        assertEquals("＠" + location.calsatroName, text(humidity, R.id.location))

        // the stand-in reports no snow depth
        val snow = update(place(AppWidgetProvider1x1::class.java, AppWidgetSize.APPWIDGET_1x1, WidgetType.POPUP, WidgetKind.CALSATRO, "snow"))
        // A value the observation lacks is shown as "--".
        assertEquals("--", text(snow, R.id.value))

        val wind = update(place(AppWidgetProvider1x1::class.java, AppWidgetSize.APPWIDGET_1x1, WidgetType.POPUP, WidgetKind.CALSATRO, "wind_direction"))
        assertNotNull(wind.findViewById<ImageView>(R.id.wind_compass)!!.drawable)
        // For wind direction the unit line holds only the hour, and the direction is drawn as a
        // compass.
        assertTrue(text(wind, R.id.unit), text(wind, R.id.unit).matches(Regex("\\d+時")))
    }

    @Test
    fun frameMixedShowsTheObservationAndTheForecast() {
        val id = place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.FRAME, WidgetKind.MIXED, "humidity", "pressure")
        val view = update(id)
        // The stored row still holds its first content after the job has run.
        assertEquals("humidity", AppWidgetStorage.getInstance(context).load(id).calsatroContent0)
        assertEquals(location.locationName, text(view, R.id.location))
        assertTrue(text(view, R.id.temperature_value).endsWith(" ℃"))
        assertTrue(slots().map { "${40 + it % 50} %" }.contains(text(view, R.id.calsatro_value_0)))
        // Pressure is 1000 + slot/10 with one decimal place, so slot 80 gives "1008.0 hPa".
        assertTrue(slots().map { String.format(Locale.ROOT, "%.1f hPa", 1000 + it / 10.0) }.contains(text(view, R.id.calsatro_value_1)))
        // Each observed value has its label, and the forecast row starts at day(1).
        assertTrue(texts(view).containsAll(listOf("湿度:", "気圧:", day(1), "16 ℃", "8 ℃")))
    }

    @Test
    fun large4x2ShowsTodayTomorrowAndTheWeek() {
        val view = update(place(AppWidgetProvider4x2::class.java, AppWidgetSize.APPWIDGET_4x2, WidgetType.FRAME, WidgetKind.LARGE, "humidity", "pressure"))
        val shown = texts(view)
        assertTrue(shown.toString(), shown.containsAll(listOf(location.locationName + "の天気", day(1), "16 ℃", day(2), day(6), "21 ℃", "13 ℃")))
        // The week area holds nine child views.
        assertEquals(9, view.findViewById<ViewGroup>(R.id.layout_content_week)!!.childCount)
    }

    @Test
    fun refreshTimeTomorrowStartsTheRowsAtTomorrow() {
        // With time -11 every row moves one day later: day(1) to day(5), and today is not shown.
        val shown = texts(update(place(AppWidgetProvider4x1::class.java, AppWidgetSize.APPWIDGET_4x1, WidgetType.FRAME, WidgetKind.FIVE_DAYS, time = -11)))
        assertTrue(shown.toString(), shown.containsAll(listOf(day(1), day(5), "20 ℃")))
        assertFalse(shown.contains(day(0)))
    }

    @Test
    fun systemUpdateAndDroidTapScheduleAnUpdate() {
        val id = shadowOf(manager).createWidget(AppWidgetProvider4x1::class.java, R.layout.appwidget_loading_dark)
        settle()
        // A widget with no stored row still gets an update job as soon as it is created.
        assertNotNull(job(AppWidgetJobService::class.java, id))

        val popup = place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.POPUP, WidgetKind.WEATHER)
        val view = update(popup)
        // The job ran and was removed, so only the tap below can queue a new one.
        assertNull(job(AppWidgetJobService::class.java, popup))
        view.findViewById<View>(R.id.droid)!!.performClick()
        settle()
        assertNotNull(job(AppWidgetJobService::class.java, popup))
    }

    @Test
    fun failedDownloadEndsTheJobWithWhatIsStoredAndTheNextUpdateShowsTheData() {
        val id = place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.POPUP, WidgetKind.WEATHER)
        // Every path under this prefix fails, so the job can only draw what is already stored. The
        // temperatures then show "-- ℃".
        server.setFailing("/www.jma.go.jp/")
        val failed = texts(update(id))
        assertTrue(failed.toString(), failed.containsAll(listOf(day(0), "-- ℃")))
        assertFalse(failed.contains("17 ℃"))

        server.setFailing(null)
        // Nothing reschedules after the failure, so the test queues the next update itself.
        WidgetJobs.scheduleWidgetUpdate(context, id, 0L, null)
        assertTrue(texts(update(id)).contains("17 ℃"))
    }

    @Test
    fun droidTapDownloadsWhatIsStaleWhileTheSystemUpdateReadsWhatIsStored() {
        val id = place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.FRAME, WidgetKind.MIXED, "humidity", "pressure")
        update(id)
        // the stored observation turns stale
        SQLiteDatabase.openDatabase(context.getDatabasePath("jma-forecast").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("DELETE FROM CalsatroUpdateLog") }
        val point = "/www.jma.go.jp/bosai/calsatro/data/point/"
        val requests = server.requestCount(point)

        // This is the system's update route. The request count checked below shows that it draws
        // from storage without downloading.
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(context, manager, intArrayOf(id))
        settle()
        val view = update(id)
        assertEquals(requests, server.requestCount(point))

        // The droid tap is the route that downloads the stale observation.
        view.findViewById<View>(R.id.droid)!!.performClick()
        settle()
        update(id)
        assertTrue(server.requestCount(point) > requests)
    }

    @Test
    fun rowTapsOpenTheViewers() {
        val view = update(place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.FRAME, WidgetKind.MIXED, "humidity", "pressure"))
        val rows = view.findViewById<ViewGroup>(R.id.layout_content)!!
        rows.getChildAt(0).performClick()
        // nextStartedActivity takes the started activities off a queue in order. The first row
        // opens the observation viewer for the widget's location.
        val first = shadowOf(context).nextStartedActivity
        assertEquals("noxi.weathernow.action.CALSATRO_VIEWER", first.action)
        assertEquals(location.id, first.getIntExtra("locationId", 0))
        // The third child is a forecast row and opens the weather viewer.
        rows.getChildAt(2).performClick()
        assertEquals("noxi.weathernow.action.WEATHER_VIEWER", shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun deletingAWidgetRemovesItsRowFilesAndJob() {
        val id = place(AppWidgetProvider4x1::class.java, AppWidgetSize.APPWIDGET_4x1, WidgetType.FRAME, WidgetKind.WEATHER)
        update(id)
        assertTrue(File(AppWidgetStorage.getWidgetDir(context, id)).exists())
        // The deletion broadcast goes straight to the provider. The row, the widget's directory
        // and its periodic job are all gone afterwards.
        shadowOf(manager).getAppWidgetProviderFor(id)
            .onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        assertNull(AppWidgetStorage.getInstance(context).load(id))
        assertFalse(File(AppWidgetStorage.getWidgetDir(context, id)).exists())
        // The widget's periodic job id is packObjectId(12, id), the same id the boot test reads.
        assertNull(scheduler.getPendingJob(ObjectIdPacker.packObjectId(12, id)))
    }

    @Test
    fun bootReschedulesTheStoredWidgetsAndNotifications() {
        val id = place(AppWidgetProvider4x1::class.java, AppWidgetSize.APPWIDGET_4x1, WidgetType.FRAME, WidgetKind.WEATHER)
        // A row with id -1 and type NOTIFICATION stands for the notification, with a 120-minute
        // interval.
        AppWidgetStorage.getInstance(context).save(AppWidgetData(-1, WidgetType.NOTIFICATION, AppWidgetSize.APPWIDGET_4x1).apply {
            viewType = WidgetKind.WEATHER
            interval = 120
        })
        // With every job cancelled, only the boot handling can bring the jobs checked below back.
        scheduler.cancelAll()

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settle()
        // After boot, job 1 is pending. The checks below expect running it to reschedule the
        // stored widget and notification.
        run(scheduler.getPendingJob(1)!!)

        assertEquals(TimeUnit.MINUTES.toMillis(60), scheduler.getPendingJob(ObjectIdPacker.packObjectId(12, id))!!.intervalMillis)
        assertNotNull(job(AppWidgetJobService::class.java, id))
        // The notification's periodic job is keyed with 1, not with its row id -1, and keeps its
        // 120-minute interval.
        assertEquals(TimeUnit.MINUTES.toMillis(120), scheduler.getPendingJob(ObjectIdPacker.packObjectId(13, 1))!!.intervalMillis)
        assertNotNull(job(NotificationWidgetJobService::class.java, -1))
    }

    @Test
    fun updateWithoutAStoredWidgetLeavesTheWidgetAlone() {
        val id = shadowOf(manager).createWidget(AppWidgetProvider4x1::class.java, R.layout.appwidget_loading_dark)
        settle()
        val before = shadowOf(manager).getViewFor(id)
        val requests = server.requestCount("/www.jma.go.jp/bosai/forecast/data")
        // With no stored row, the update leaves the same view in place and makes no forecast
        // request.
        assertEquals(before, update(id))
        assertEquals(requests, server.requestCount("/www.jma.go.jp/bosai/forecast/data"))
    }

    @Test
    fun droidDownloadFailureShowsADefaultDroidAndRetriesNextTime() {
        // Only the picture downloads fail here. The widget still gets a default picture, no file
        // is saved, and the check time stays 0.
        server.setFailing("/www.app-server.example/")
        val id = place(AppWidgetProvider3x1::class.java, AppWidgetSize.APPWIDGET_3x1, WidgetType.POPUP, WidgetKind.WEATHER)
        assertNotNull(update(id).findViewById<ImageView>(R.id.droid)!!.drawable)
        assertTrue(File(context.filesDir, "droid_img").list().isNullOrEmpty())
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("droidmanager.checktime", 0))

        server.setFailing(null)
        // Because the check time was not recorded, the next update downloads all three pictures.
        WidgetJobs.scheduleWidgetUpdate(context, id, 0L, null)
        update(id)
        assertEquals(3, File(context.filesDir, "droid_img").list()!!.size)
    }

    @Test(expected = FileNotFoundException::class)
    fun imageProviderServesOnlyTheWidgetsFiles() {
        // The intent, serialised by toUri(0), is appended to the provider's content URI and names
        // a database file, not a widget file. Opening it is expected to throw
        // FileNotFoundException.
        val intent = Intent().setType("jp.valvolix.weathernow.image/icon")
            .putExtra("image", context.getDatabasePath("appwidget-v2.db").path)
        context.contentResolver.openInputStream(Uri.parse("content://image.weathernow.valvolix.jp/" + intent.toUri(0)))
    }

    @Test
    fun compassNeedleTakesTheGivenColour() {
        // A north wind of strength 5, drawn with a GREEN needle, leaves the pixel at (100, 100)
        // green.
        val compass = WidgetBitmapRenderer.renderCompass(context, WindIndicator(WidgetContentType.N, 5f), Color.BLACK, Color.GREEN)
        assertEquals(Color.GREEN, compass.getPixel(100, 100))
    }

    @Test
    fun styleParcelKeepsTheNotificationIconSetting() {
        val parcel = Parcel.obtain()
        AppWidgetStyle().apply { showNotifyIcon = false }.writeToParcel(parcel, 0)
        // The parcel must be rewound to position 0 before it is read back.
        parcel.setDataPosition(0)
        assertFalse(AppWidgetStyle.CREATOR.createFromParcel(parcel).isShowNotifyIcon)
    }
}
