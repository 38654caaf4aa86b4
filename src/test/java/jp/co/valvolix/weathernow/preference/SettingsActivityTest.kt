package jp.co.valvolix.weathernow.preference

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.calsatro.factory.createSecondaryRepository
import app.util.HolidayConfig
import jp.co.valvolix.preference.BasePreferenceFragment
import jp.co.valvolix.preference.FragmentPreferenceActivity
import jp.co.valvolix.preference.TwoStatePreference
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.content.RefreshService
import jp.co.valvolix.weathernow.license.LicenseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import testing.StandIn
import java.io.File
import java.util.concurrent.TimeUnit

/** The settings screens, each opened from the settings hub as a user would. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val server = StandIn.reset()

    private fun settle() {
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the hub, taps the header with the title and returns the screen it starts. */
    private fun open(title: Int): Pair<Activity, Fragment> {
        val hub = Robolectric.buildActivity(SettingsActivity::class.java, Intent("noxi.weathernow.action.SETTINGS")).setup().get()
        val list = hub.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == context.getString(title) }
        list.performItemClick(null, position, position.toLong())
        return show(shadowOf(hub).nextStartedActivity)
    }

    private fun show(intent: Intent): Pair<Activity, Fragment> {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        settle()
        return screen to screen.supportFragmentManager.fragments[0]
    }

    private fun click(fragment: Fragment, key: String) {
        val preferences = fragment as BasePreferenceFragment
        preferences.findPreference<android.preference.Preference>(key)!!.performClick(preferences.preferenceScreen)
        settle()
    }

    /** Picks an item of the list dialog that shows. */
    private fun choose(position: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.listView.performItemClick(null, position, position.toLong())
        // The preference posts the dismissal to the dialog's window, which the host never runs here.
        dialog.dismiss()
        settle()
    }

    @Test
    fun autoRefreshFlagsTargetsAndForceStartStop() {
        val (_, screen) = open(R.string.pref_title_autorefresh)
        val target = (screen as RefreshSettings).findPreference<android.preference.Preference>("autorefresh.calsatro")!!
        assertFalse(target.isEnabled)
        click(screen, "autorefresh.flag.autorefresh")
        assertTrue(prefs.getBoolean("autorefresh.flag.autorefresh", false) && target.isEnabled)

        click(screen, "autorefresh.force_start")
        assertEquals("noxi.weathernow.action.UPDATE", shadowOf(context).broadcastIntents.last().action)
        click(screen, "autorefresh.force_stop")
        assertEquals(RefreshService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)

        click(screen, "autorefresh.calsatro")
        val started = shadowOf(screen.activity).nextStartedActivity
        assertEquals("jp.co.valvolix.weathernow.preference.autorefresh.CalsatroSettings",
            started.getStringExtra(FragmentPreferenceActivity.EXTRA_SHOW_FRAGMENT))
        val (_, calsatro) = show(started)
        val wifi = (calsatro as BasePreferenceFragment).preferenceScreen.findPreference("base")
        assertTrue(wifi != null)
        val interval = calsatro.findPreference<jp.co.valvolix.preference.IntListPreference>("autorefresh.calsatro.interval")!!
        interval.performClick(calsatro.preferenceScreen)
        choose(2)
        assertEquals(6, prefs.getInt("autorefresh.calsatro.interval", 0))
    }

    @Test
    fun refreshScreensMigrateTheOldWifiFlag() {
        prefs.edit().putBoolean("autorefresh.weather.wifi", false).putBoolean("autorefresh.flag.autorefresh", true).commit()
        show(Intent("noxi.weathernow.action.SETTINGS").putExtra(FragmentPreferenceActivity.EXTRA_SHOW_FRAGMENT,
            "jp.co.valvolix.weathernow.preference.autorefresh.WeatherSettings"))
        assertFalse(prefs.getBoolean("autorefresh.weather.wifi.autorefresh", true))
        assertFalse(prefs.contains("autorefresh.weather.wifi"))
    }

    @Test
    fun holidaysDownloadAndDayOfWeekRules() {
        val (activity, screen) = open(R.string.pref_title_holiday)
        click(screen, "holiday.autoconfiguration")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.holiday_download_completed), ShadowToast.getTextOfLatestToast())
        assertTrue(HolidayConfig.getAutoConfigTime(context) > 0)
        assertTrue(texts(activity.window.decorView).any { it.startsWith("更新日時") })

        val monday = (screen as BasePreferenceFragment).findPreference<jp.co.valvolix.preference.ListPreference>("holiday.dayofweek.monday")!!
        monday.performClick(screen.preferenceScreen)
        choose(2)
        val nextMonday = LocalDate.of(2030, 1, 7)
        assertEquals(HolidayConfig.DayType.SUNDAY, HolidayConfig.getInstance(context).getDayType(nextMonday))
        assertEquals("sunday", prefs.getString("holiday.dayofweek.monday", null))
    }

    @Test
    fun dataManagementReloadsClearsAndShowsTheLicence() {
        File(context.cacheDir, "tile.png").writeBytes(ByteArray(2048))
        val (activity, screen) = open(R.string.pref_title_manage)
        click(screen, "manage.database.location")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.location_database_success), ShadowToast.getTextOfLatestToast())
        assertEquals(2, createSecondaryRepository(context).getCenters().size)

        ShadowToast.reset()
        click(screen, "manage.cache.all")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.message_clear_cache_success), ShadowToast.getTextOfLatestToast())
        assertFalse(File(context.cacheDir, "tile.png").exists())
        val cache = (screen as BasePreferenceFragment).findPreference<android.preference.Preference>("manage.cache.all")!!
        assertEquals(context.getString(R.string.summary_manage_cache_all_size, "0 B"), cache.summary)

        val licence = screen.findPreference<android.preference.Preference>("manage.license.status")!!
        assertEquals(context.getString(R.string.summary_manage_license_not_licensed), licence.summary)
        licence.performClick(screen.preferenceScreen)
        assertEquals(LicenseService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }
}
