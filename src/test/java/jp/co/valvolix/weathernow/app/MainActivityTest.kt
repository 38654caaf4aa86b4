/*
 * Drives MainActivity and WidgetViewerActivity under Robolectric the way a user would. Each test
 * then checks what the window shows, which activity starts next, which toast appears or what the
 * server counted. Tests prepare data through setUpApp, which also marks first-run setup as done,
 * and open the screen through launch, which waits in settle for background loading. Only
 * firstRunSetsUpTheDataAndRelaunches skips setUpApp, so it alone meets the setup dialog. Screen
 * text is read with texts from the window's decor view, so checks match whole strings as drawn,
 * unit suffixes included.
 */
package jp.co.valvolix.weathernow.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.weather.forecast.ForecastFragment
import app.weather.forecast.InitFragment
import app.weather.model.PointCode
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.widget.WeatherTemperatureView
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import testing.StandIn
import testing.texts
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** The main screen's jobs as a user runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * JUnit builds a new instance for each test, so reset() runs once per test; requestCount on
     * the returned server is read in menuRefreshDownloadsEveryLocation.
     */
    private val server = StandIn.reset()

    @Before
    fun setUp() {
        // Every test starts with external storage reported as mounted, before any activity is
        // built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }


    /**
     * Lets worker threads and the main looper both make progress. Each of the 20 rounds sleeps 50
     * ms of real time, then runs the main-looper tasks due within 100 ms of the paused clock. One
     * call therefore gives about 1 s of real time and 2 s of looper time, and anything slower is
     * not yet on screen when assertions run.
     */
    private fun settle() {
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Loads area data synchronously and adds each point code as a selected location, in the order
     * given, so locations[1] is the second code. The first-run flag is written with commit so it
     * is stored before MainActivity reads it.
     */
    private fun setUpApp(vararg codes: String): List<LocationData> {
        createAreaService(context).updateIfInvalidBlocking(true)
        val locations = codes.map { createLocationService(context).addSelectedLocation(PointCode(it)) }
        prefs.edit().putBoolean("weathernow.init.completed-v2", true).commit()
        return locations
    }

    /**
     * setup() takes the activity through create, start and resume before settle waits for its
     * loads; the action chooses the page that opens, for example VIEW_WEATHER for the forecast.
     */
    private fun launch(action: String = Intent.ACTION_MAIN): Activity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(action)).setup().get()
        settle()
        return activity
    }

    private fun shown(activity: Activity) = texts(activity.window.decorView)

    @Test
    fun firstRunSetsUpTheDataAndRelaunches() {
        val activity = launch()
        // With no first-run flag, launching shows the setup dialog. The first OK starts setup,
        // after settle the dialog shows its last message, and the second OK closes it.
        val dialog = ShadowDialog.getLatestDialog() ?: error("no setup dialog")
        dialog.findViewById<View>(R.id.btn_ok)!!.performClick()
        settle()
        assertTrue(texts(dialog.window!!.decorView).contains(context.getString(R.string.init_last_message)))
        dialog.findViewById<View>(R.id.btn_ok)!!.performClick()

        // After setup the flag is set, the app relaunches through RestartActivity, two area
        // centers exist, and the holiday setting holds a value above the -1 default used here.
        assertTrue(prefs.getBoolean("weathernow.init.completed-v2", false))
        assertEquals(RestartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(2, createAreaService(context).getCenters().size)
        assertTrue(prefs.getLong("holiday.autoconfiguration-v2", -1) > 0)
    }

    @Test
    fun observationPageShowsTheSavedLocation() {
        setUpApp("44132")
        val shown = shown(launch())
        // A temperature other than "-- ℃" shows that observation data for point 44132 arrived, not
        // just the empty layout.
        assertTrue(shown.toString(), shown.contains("甲北第一") && shown.any { it.endsWith("℃") && it != "-- ℃" })
    }

    @Test
    fun pagesWithoutAContainerAndASetupDialogWithoutItsOwnerDoNotCrash() {
        val locations = setUpApp("44132", "62078")
        val activity = launch() as MainActivity
        val fm = activity.supportFragmentManager
        // Both pages are added with no container view and still set the action bar title:
        // calsatroName for the calsatro page, locationName for the forecast page.
        for ((page, title) in listOf(CalsatroView(locations[1]) to locations[1].calsatroName,
                ForecastFragment(locations[1]) to locations[1].locationName)) {
            fm.beginTransaction().add(page, "page").commitNow()
            assertEquals(title, activity.actionBar!!.title)
            fm.beginTransaction().remove(page).commitNow()
        }
        // Showing InitDialog on its own must end with the activity finishing rather than with a
        // crash.
        InitFragment.InitDialog().show(fm, "dialog")
        settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forecastPageShowsTodayToAWeekAhead() {
        setUpApp("44132")
        val activity = launch("noxi.weathernow.action.VIEW_WEATHER")
        // today's maximum 15 and minimum 7 at the station, then the week rows (base 15, +day)
        val today = activity.findViewById<View>(R.id.layout_today)!!.findViewById<WeatherTemperatureView>(R.id.temperature)!!
        assertEquals(listOf("15", "7"), listOf(today.temperatureMax, today.temperatureMin))
        // The week rows add the day to the base: maximum 15 + 7 gives 22 and minimum 7 + 7 gives
        // 14.
        assertTrue(shown(activity).containsAll(listOf("22 ℃", "14 ℃")))
    }

    @Test
    fun menuRefreshDownloadsEveryLocation() {
        setUpApp("44132", "62078")
        val activity = launch()
        // The count is taken before the refresh, so a rise shows a new download rather than the
        // one made at launch.
        val before = server.requestCount("/www.jma.go.jp/bosai/forecast/data/forecast/270000.json")
        shadowOf(activity).clickMenuItem(R.id.menuitem_refresh)
        settle()
        // settle must come first, because the completion toast only appears once the background
        // download ends.
        assertEquals(context.getString(R.string.message_update_completed), ShadowToast.getTextOfLatestToast())
        assertTrue(server.requestCount("/www.jma.go.jp/bosai/forecast/data/forecast/270000.json") > before)
    }

    @Test
    fun menuLocationShowsTheChosenLocation() {
        val locations = setUpApp("44132", "62078")
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.menuitem_location)
        settle()
        // a popup under the menu item, or a dialog where the action bar shows no anchor
        ShadowListPopupWindow.getLatestListPopupWindow()?.performItemClick(1)
            ?: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        settle()
        // Item 1 is the second location, so its calsatroName must now be on screen.
        assertTrue(shown(activity).contains(locations[1].calsatroName))
    }

    @Test
    fun swipesSwitchPagesAndLocations() {
        val locations = setUpApp("44132", "62078")
        val activity = launch()
        // Feeds a down, a move halfway and an up, 50 ms apart, straight into the page's gesture
        // detector, so it sees a quick drag of dx, dy from (200, 200).
        fun fling(dx: Float, dy: Float) {
            val pager = (activity as MainActivity).viewController as app.weather.forecast.LocationFragment
            pager.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
            pager.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200f + dx / 2, 200f + dy / 2, 0))
            pager.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200f + dx, 200f + dy, 0))
            settle()
        }
        // An upward fling moves to the next location while staying on the observation page, which
        // has no week row.
        fling(0f, -300f)
        assertTrue(shown(activity).contains(locations[1].calsatroName))
        assertTrue(activity.findViewById<View>(R.id.layout_week_0) == null)
        // A leftward fling switches to the forecast page, which has layout_week_0.
        fling(-300f, 0f)
        assertTrue(activity.findViewById<View>(R.id.layout_week_0) != null)
    }

    @Test
    fun sidebarSettingsRowOpensTheSettings() {
        setUpApp("44132")
        val activity = launch() as MainActivity
        // The sidebar rows exist only after the navigation item opens it and the looper runs. Row
        // 4 is the settings row and starts SETTINGS for a result.
        shadowOf(activity).clickMenuItem(R.id.menuitem_navigation)
        settle()
        val list = activity.sidebarView
        list.performItemClick(list.getChildAt(4), 4, 4)
        assertEquals("noxi.weathernow.action.SETTINGS", shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun environmentShowsTheDeviceSensors() {
        // The pressure sensor is registered and the environment preference committed before
        // launch, so the screen finds both when it starts.
        val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        sensors.addSensor(pressure)
        prefs.edit().putBoolean("weathernow.app.environment.info", true).commit()
        setUpApp("44132")
        val activity = launch("noxi.weathernow.action.VIEW_ENVIRONMENT")
        // One reading of 1013.25 goes to every listener. Only the start "1013" and the "hPa"
        // suffix are checked, leaving the number format open.
        val event = SensorEventBuilder.newBuilder().setSensor(pressure).setValues(floatArrayOf(1013.25f)).build()
        sensors.sendSensorEventToListeners(event)
        settle()
        assertTrue(shown(activity).toString(), shown(activity).any { it.startsWith("1013") && it.endsWith("hPa") })
    }

    @Test
    fun refreshErrorsAreToldToTheUser() {
        // With no location saved, refresh answers at once with a toast, so no settle is needed.
        setUpApp()
        shadowOf(launch()).clickMenuItem(R.id.menuitem_refresh)
        assertEquals(context.getString(R.string.message_location_is_not_set), ShadowToast.getTextOfLatestToast())

        // the shown location was just loaded; the other one can't be downloaded
        createLocationService(context).addSelectedLocation(PointCode("44132"))
        createLocationService(context).addSelectedLocation(PointCode("62078"))
        val withLocations = launch()
        // A socket bound to port 0 gets a free port and is closed again by use, so nothing listens
        // there and downloads through it fail.
        System.setProperty("app.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        shadowOf(withLocations).clickMenuItem(R.id.menuitem_refresh)
        settle()
        // Only the location not yet loaded needs a download, so the failure shows as the
        // network-error toast.
        assertEquals(context.getString(R.string.message_error_update_network), ShadowToast.getTextOfLatestToast())

        // With no active network the refresh is refused before any request, again with a toast
        // shown at once.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        shadowOf(withLocations).clickMenuItem(R.id.menuitem_refresh)
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun widgetViewerShowsBothPagesForTheLocation() {
        val location = setUpApp("44132", "62078")[1]
        for (action in listOf("noxi.weathernow.action.CALSATRO_VIEWER", "noxi.weathernow.action.WEATHER_VIEWER")) {
            // Both viewer actions take the stored location through the locationId extra. The
            // calsatro viewer shows calsatroName and the weather viewer shows locationName.
            val intent = Intent(action).putExtra("locationId", location.id)
            val viewer = Robolectric.buildActivity(WidgetViewerActivity::class.java, intent).setup().get()
            settle()
            assertTrue(shown(viewer).toString(), shown(viewer).contains(if (action.contains("CALSATRO")) location.calsatroName else location.locationName))
            // The info button opens MainActivity and closes the viewer.
            viewer.findViewById<View>(R.id.btn_info)!!.performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(viewer).nextStartedActivity.component!!.className)
            assertTrue(viewer.isFinishing)
        }
    }
}
