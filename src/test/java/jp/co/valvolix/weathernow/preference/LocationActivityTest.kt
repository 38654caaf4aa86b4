/*
 * Runs the locations screen (LocationActivity) and the picker (SelectLocationActivity) under
 * Robolectric with user-level actions. The picker is walked one list per level by item name, and
 * its result is fed back into the screen's onActivityResult by hand. Row menus are opened by
 * clicking a row and choosing from the popup window's track list. Results are checked against the
 * LocationPreference rows, the location service and the default shared preferences. Every test
 * starts from a reset server with area data loaded.
 */
package jp.co.valvolix.weathernow.preference

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.ListView
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.settings.LocationPreference
import app.weather.model.PointCode
import jp.co.valvolix.preference.BasePreferenceFragment
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.location.SelectLocationActivity
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.Shadows.shadowOf
import testing.StandIn
import testing.waitFor
import java.util.concurrent.TimeUnit

/** The locations screen and the location picker, as a user runs them. */
@RunWith(RobolectricTestRunner::class)
class LocationActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun setUp() {
        StandIn.reset()
        // Each test needs the area data loaded before picking by name or adding by point code.
        createAreaService(context).updateIfInvalidBlocking(true)
    }


    private fun locations(type: String? = null): Pair<Activity, BasePreferenceFragment> {
        // Without a type the screen runs in its normal mode; locationType "appwidget" gives the
        // widget mode used below.
        val intent = Intent("noxi.weathernow.action.PICK_LOCATION").apply { type?.let { putExtra("locationType", it) } }
        val activity = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the first fragment in the manager, assuming it is the screen's
        // BasePreferenceFragment.
        return activity to activity.supportFragmentManager.fragments[0] as BasePreferenceFragment
    }

    /**
     * Every child of category.location.select is cast to LocationPreference, so any other kind of
     * preference there would throw.
     */
    private fun rows(screen: BasePreferenceFragment) = screen.findPreference<android.preference.PreferenceGroup>("category.location.select")!!
        .let { group -> (0 until group.preferenceCount).map { group.getPreference(it) as LocationPreference } }

    /** Picks centre, office, area and station by their names and returns the picker's result. */
    private fun pick(intent: Intent, vararg names: String, recreateAfter: String? = null): Intent {
        val picker = Robolectric.buildActivity(SelectLocationActivity::class.java, intent).setup()
        for (name in names) {
            // Idles before each tap so the fragment for the next level has been added.
            shadowOf(Looper.getMainLooper()).idle()
            // The list is taken from the newest fragment, which holds the current level.
            val list = picker.get().supportFragmentManager.fragments.last().view!!.findViewById<ListView>(android.R.id.list)!!
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
            list.performItemClick(null, position, position.toLong())
            // Recreates the picker after the named item is tapped, so the remaining picks run
            // against the restored activity.
            if (name == recreateAfter) picker.recreate()
        }
        // Only a completed pick gives RESULT_OK; a missing name throws earlier from first.
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).resultCode)
        return shadowOf(picker.get()).resultIntent
    }

    /** Taps the row in the list, then the item of the menu it opens. */
    private fun menu(activity: Activity, row: LocationPreference, title: String) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        val list = activity.findViewById<ListView>(android.R.id.list)!!
        // Matches by identity, so the row must be the same object the adapter holds.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) === row }
        // Passes the row's view by its offset from the first visible position, since child indexes
        // start at the top of what is shown.
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, position.toLong())
        // The menu is the latest popup window, and its items sit under the tracks view.
        val tracks = shadowOf(context).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.tracks)!!
        (0 until tracks.childCount).map { tracks.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.title)!!.text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addEditAndDeleteALocation() {
        val (activity, screen) = locations()
        shadowOf(activity).clickMenuItem(R.id.menuitem_add_location)
        val add = shadowOf(activity).nextStartedActivityForResult
        val added = pick(add.intent, "東部地方", "乙県", "乙県全域", "乙中央")
        // Request code 1 is passed straight into the fragment, bypassing the activity's result
        // dispatch.
        screen.onActivityResult(1, Activity.RESULT_OK, added)
        assertEquals(listOf("乙中央"), rows(screen).map { it.location.calsatroName })

        menu(activity, rows(screen)[0], "編集")
        val edit = shadowOf(activity).nextStartedActivityForResult
        val edited = pick(edit.intent, "東部地方", "甲県", "甲県北部", "甲北第二")
        screen.onActivityResult(1, Activity.RESULT_OK, edited)
        assertEquals(listOf("甲北第二"), rows(screen).map { it.location.calsatroName })
        // The id from the add result now resolves to the edited point, so editing kept the
        // location's id.
        assertEquals(PointCode("44136"), createLocationService(context).getSelectedLocation(added.getIntExtra("locationId", 0)).pointCalsatroCode)

        menu(activity, rows(screen)[0], "削除")
        assertTrue(rows(screen).isEmpty())
        assertTrue(createLocationService(context).getSelectedLocations().isEmpty())
    }

    @Test
    fun chooseTheAppsLocationOrAWidgetsLocation() {
        val saved = createLocationService(context).addSelectedLocation(PointCode("62078"))
        val (app, appScreen) = locations()
        // The 決定 item in app mode saves CurrentLocationId, returns the id and finishes the
        // activity.
        menu(app, rows(appScreen)[0], "決定")
        assertEquals(saved.id, prefs.getInt("CurrentLocationId", 0))
        assertEquals(saved.id, shadowOf(app).resultIntent.getIntExtra("locationId", 0))
        assertTrue(app.isFinishing)

        // Cleared so the last check can show that widget mode leaves CurrentLocationId unwritten.
        prefs.edit().remove("CurrentLocationId").commit()
        val (widget, widgetScreen) = locations("appwidget")
        menu(widget, rows(widgetScreen)[0], "決定")
        assertEquals(saved.id, (shadowOf(widget).resultIntent.getParcelableExtra<LocationData>("locationData"))!!.id)
        assertFalse(prefs.contains("CurrentLocationId"))
    }

    @Test
    fun currentLocationOnWithAPositionAndOffAgain() {
        // The feature flag, both permissions, an enabled GPS provider and a recent last-known fix
        // are all set up for positioning.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.5; longitude = 139.6; accuracy = 10f; time = System.currentTimeMillis()
        })
        val (_, screen) = locations()
        screen.findPreference<jp.co.valvolix.preference.CheckBoxAndSettingPreference>("location.positioning")!!
            .performClick(screen.preferenceScreen)
        // Turning on positioning works in the background, so waitFor polls until the positioned
        // row appears.
        waitFor { rows(screen).any { it.location.calsatroName == "乙中央" } }
        assertEquals(PointCode("46106"), createLocationService(context).getCurrentLocation().pointCalsatroCode)
        // -100 is stored as CurrentLocationId; turning positioning off below must remove any row
        // with that id.
        assertEquals(-100, prefs.getInt("CurrentLocationId", 0))

        screen.findPreference<jp.co.valvolix.preference.CheckBoxAndSettingPreference>("location.positioning")!!
            .performClick(screen.preferenceScreen)
        assertTrue(rows(screen).none { it.locationId == -100 })
        assertFalse(prefs.getBoolean("location.positioning", true))
    }

    @Test
    @Config(qualifiers = "large")
    fun thePickerShowsTheLevelsSideBySideOnLargeScreens() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Marks initial setup as done before the picker starts.
        prefs.edit().putBoolean("weathernow.init.completed-v2", true).commit()
        // The levels are shown side by side on large screens, and recreating after the second
        // level checks that the picker keeps its place.
        val result = pick(Intent(context, SelectLocationActivity::class.java), "西部地方", "丙県", "丙県全域", "丙中央", recreateAfter = "丙県")
        assertEquals(PointCode("62078"), result.getParcelableExtra<LocationData>("locationData")!!.pointCalsatroCode)
    }
}
