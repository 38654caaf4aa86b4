package jp.co.valvolix.weathernow.preference

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceGroup
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.weather.model.PointCode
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
import testing.texts
import testing.waitFor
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
    fun refreshScreensListTheSavedLocationsAndStoreTheirFlags() {
        createAreaService(context).updateIfInvalidBlocking(true)
        val saved = listOf("44171", "46106").map { createLocationService(context).addSelectedLocation(PointCode(it)) }
        fun rows(screen: String) = (show(Intent("noxi.weathernow.action.SETTINGS").putExtra(FragmentPreferenceActivity.EXTRA_SHOW_FRAGMENT,
            "jp.co.valvolix.weathernow.preference.autorefresh.$screen")).second as BasePreferenceFragment).preferenceScreen.let { root ->
            (root.findPreference("location") as PreferenceGroup).let { group -> (0 until group.preferenceCount).map { group.getPreference(it) as TwoStatePreference to root } }
        }

        val calsatro = rows("CalsatroSettings")
        assertEquals(saved.map { it.calsatroName }, calsatro.map { it.first.title })
        calsatro[1].first.performClick(calsatro[1].second)
        assertEquals(listOf(false, true), rows("CalsatroSettings").map { it.first.isChecked })

        val weather = rows("WeatherSettings")
        assertEquals(listOf("甲県: 甲県南部", saved[1].locationName), weather.map { it.first.title })
        assertEquals(listOf(false, false), weather.map { it.first.isChecked })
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
        assertEquals(2, createAreaService(context).getCenters().size)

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

    @Test
    fun manualHolidaysAddDeleteOneAndDeleteAll() {
        val (activity, _) = open(R.string.pref_title_holiday_manually)
        waitFor { texts(activity.window.decorView).contains(context.getString(R.string.message_no_holiday)) }
        fun add(date: LocalDate) {
            shadowOf(activity).clickMenuItem(R.id.menuitem_add)
            val picker = ShadowAlertDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { texts(activity.window.decorView).any { it.startsWith(date.year.toString() + "年") } }
        }
        val day = LocalDate.now().plusDays(3)
        add(day)
        assertTrue(HolidayConfig.getInstance(context).isHoliday(day))

        val list = activity.findViewById<ListView>(android.R.id.list)!!
        list.performItemClick(list.getChildAt(0), 0, 0)
        val popup = shadowOf(context).latestPopupWindow
        popup.contentView.findViewById<ViewGroup>(R.id.tracks)!!.getChildAt(0).performClick()
        waitFor { !HolidayConfig.getInstance(context).isHoliday(day) && list.adapter.count == 0 }
        assertEquals(0, list.adapter.count)

        add(day)
        add(day.plusDays(1))
        shadowOf(activity).clickMenuItem(R.id.menuitem_delete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter.count == 0 }
        assertFalse(HolidayConfig.getInstance(context).isHoliday(day.plusDays(1)))
    }

    @Test
    fun aboutShowsVersionHistoryImageAndMail() {
        val history = "/www.appinfo.example/appinfo.php"
        val before = server.requestCount(history)
        val (activity, _) = open(R.string.pref_title_about)
        waitFor { texts(activity.window.decorView).contains("Changes of version 3.0") }
        assertTrue(texts(activity.window.decorView).containsAll(listOf("ver 3.0", "- 1.0")))
        waitFor { File(context.filesDir, "appinfo_launcher.png").exists() }
        assertEquals(2, server.requestCount(history) - before)

        activity.findViewById<View>(R.id.appinfo_email)!!.performClick()
        choose(0)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@app.example", mail.dataString)

        // the history is read from the cache while it is as new as the app, refetched when older
        val cached = open(R.string.pref_title_about).first
        waitFor { texts(cached.window.decorView).contains("Changes of version 3.0") }
        assertEquals(2, server.requestCount(history) - before)
        prefs.edit().putInt("appinfo.version_code", 2).commit()
        val refetched = open(R.string.pref_title_about).first
        waitFor { texts(refetched.window.decorView).contains("Changes of version 3.0") }
        assertEquals(3, server.requestCount(history) - before)
    }

    @Test
    fun helpTabsTurnThePages() {
        val (_, screen) = open(R.string.pref_title_descriptions)
        val help = screen as Descriptions
        assertEquals(0, help.pager.currentItem)
        help.tabHost.currentTab = 1
        assertEquals(1, help.pager.currentItem)
        assertEquals(context.resources.getStringArray(R.array.glossary_title).size, help.glossaryList.adapter.count)
    }

    @Test
    fun widgetAndNotificationListsOpenEmpty() {
        val (widgets, _) = open(R.string.pref_title_appwidget)
        assertFalse(texts(widgets.window.decorView).contains(context.getString(R.string.pref_category_appwidget_setup)))
        val (notifications, _) = open(R.string.pref_title_notification)
        assertTrue(texts(notifications.window.decorView).contains(context.getString(R.string.text_no_notification)))
    }
}
