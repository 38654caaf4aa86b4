/*
 * Drives ConfigStyleActivity under Robolectric the way a widget configuration starts it. A hub
 * activity shows a list of headers, and each header starts a second ConfigStyleActivity whose
 * AppWidgetConfigFragment the test edits. The intent for that second activity goes through a
 * Parcel first. The first test checks that finishing the hub returns the edits from both pages as
 * one AppWidgetStyle extra. The second test fills the package manager with launcher entries, then
 * checks that AppListDialogFragment lists them and hands the tapped one to its listener. Each
 * click or start needs settle() before its effect can be read.
 */
package jp.co.valvolix.weathernow.appwidget.style

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Parcel
import android.preference.Preference
import android.preference.PreferenceGroup
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.widget.ListView
import app.style.StyleKey
import app.weather.forecast.AppListDialogFragment
import app.widget.config.AppWidgetConfigFragment
import app.widget.config.ColorPreference
import jp.co.valvolix.preference.CheckBoxPreference
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.style.AppWidgetStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The style details editor as the widget configuration starts it, and the app picker of the tap actions. */
@RunWith(RobolectricTestRunner::class)
class ConfigStyleActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Advances the paused main looper by 100 ms. This runs posted messages and delayed ones that
     * fall due in that window, so every click and activity start below is followed by it.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)

    /** Opens the header with the title from the hub and returns its page's fragment. */
    private fun page(hub: Activity, title: Int): AppWidgetConfigFragment {
        // Assumes the hub's content root is a ListView of headers; the cast throws if the layout
        // puts anything else first.
        val list = hub.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
        // Compares each header's toString with the resolved title string, so first throws
        // NoSuchElementException when no header carries that title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == context.getString(title) }
        list.performItemClick(null, position, position.toLong())
        // parcelled on its way, as on a device
        val parcel = Parcel.obtain().apply { writeParcelable(shadowOf(hub).nextStartedActivity, 0); setDataPosition(0) }
        // The page is a separate activity built from the intent the hub started; the hub stays in
        // the state it was in.
        val screen = Robolectric.buildActivity(ConfigStyleActivity::class.java, parcel.readParcelable<Intent>(null)).setup().get()
        settle()
        assertEquals(context.getString(title), screen.title)
        return screen.supportFragmentManager.fragments.filterIsInstance<AppWidgetConfigFragment>().first()
    }

    /**
     * Searches depth-first by title. When a nested group lacks the title, its call throws and
     * runCatching turns that into null, so the search moves on to the next sibling. Only the
     * outermost throw reaches the caller.
     */
    private fun find(group: PreferenceGroup, title: String): Preference =
        (0 until group.preferenceCount).map { group.getPreference(it) }.firstNotNullOfOrNull {
            if (it.title == title) it else if (it is PreferenceGroup) runCatching { find(it, title) }.getOrNull() else null
        } ?: throw NoSuchElementException(title)

    @Test
    fun editedStyleDetailsComeBackAsTheResult() {
        // showDate starts true so the click below can be seen turning it off. dayFormat is never
        // edited, so it shows that untouched fields come back as given.
        val style = AppWidgetStyle().apply { showDate = true; dayFormat = "d" }
        val intent = Intent("sample.weathernow.action.APPWIDGET_STYLE_CONFIGURE").putExtra("appWidgetStyle", style)
        val hub = Robolectric.buildActivity(ConfigStyleActivity::class.java, intent).setup().get()

        val text = page(hub, R.string.title_style_text)
        val color = find(text.preferenceScreen, StyleKey.LOCATION.toString()) as ColorPreference
        // The colour is written on the text page before the widget page opens, so the result must
        // gather edits made on more than one page.
        color.persistColor(0xff00ff00.toInt())

        val details = page(hub, R.string.title_style_widget)
        val date = find(details.preferenceScreen, "date") as CheckBoxPreference
        assertTrue(date.isChecked)
        // A single click toggles the checkbox from true to false, which the result check expects.
        date.performClick(details.preferenceScreen)

        // finish() leads the hub to set its result; the shadow records the code and intent that
        // were set.
        hub.finish()
        val result = shadowOf(hub)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val back = result.resultIntent.getParcelableExtra<AppWidgetStyle>("appWidgetStyle")!!
        assertFalse(back.isShowDate)
        assertEquals("d", back.dayFormat)
        // Looks up the LOCATION entry in colorSettings; first throws if the returned style has no
        // such entry.
        assertEquals(0xff00ff00.toInt(), back.colorSettings.first { it.key == StyleKey.LOCATION }.value)
    }

    @Test
    fun theAppPickerListsLauncherAppsAndHandsBackTheOneTapped() {
        for ((pkg, label) in listOf("com.example.mail" to "Mail", "com.example.clock" to "Clock")) {
            val info = ResolveInfo().apply {
                // Each entry's activity name is the package plus ".Main", which the ComponentName
                // check at the end relies on.
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
                nonLocalizedLabel = label
            }
            // Registers both entries for the MAIN/LAUNCHER query, Mail first and then Clock.
            shadowOf(context.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var picked: ResolveInfo? = null
        val dialog = AppListDialogFragment()
        // The listener receives the tapped ResolveInfo; picked stays null until a row is tapped.
        dialog.setListener { picked = it }
        dialog.show(activity.supportFragmentManager, "applist")
        settle()

        val labels = (0 until dialog.adapter.count).map { dialog.adapter.getItem(it)!!.label.toString() }
        // Other launcher entries the package manager may know are filtered out. Clock is expected
        // before Mail even though Mail was registered first.
        assertEquals(listOf("Clock", "Mail"), labels.filter { it == "Clock" || it == "Mail" })
        val position = labels.indexOf("Mail")
        // The position is the index within the dialog's full list, not within the two filtered
        // labels.
        dialog.listView.performItemClick(null, position, position.toLong())
        settle()
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Main"),
            ComponentName(picked!!.activityInfo.packageName, picked!!.activityInfo.name))
        // A pick also dismisses the dialog, so it is no longer added to the activity.
        assertFalse(dialog.isAdded)
    }
}
