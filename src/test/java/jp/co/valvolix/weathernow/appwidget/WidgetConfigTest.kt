/*
 * Walks widget configuration under Robolectric the way a home screen runs it. place binds an id
 * with provider info read from the manifest and starts the provider's configure activity, and
 * choose taps a category. configure follows the started intent into ConfigActivity, and save hands
 * the result back. update then runs the widget's job by hand and returns the view the launcher
 * would show. The started field links configure to save and to the delete test, so configure must
 * run before any result is handed back.
 */
package jp.co.valvolix.weathernow.appwidget

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.calsatro.factory.createLocationService
import app.calsatro.factory.createAreaService
import app.settings.LocationPreference
import app.style.DatabaseStyleRepository
import app.style.WidgetStyleStore
import app.id.pack.ObjectIdPacker
import app.widget.AppWidgetStorage
import app.widget.WidgetKind
import app.widget.WidgetType
import app.weather.model.PointCode
import jp.co.valvolix.preference.SelectableIntPreference
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.appwidget.preference.AppWidgetConfigs
import jp.co.valvolix.weathernow.content.job.AppWidgetJobService
import jp.co.valvolix.weathernow.preference.AppWidgetSettings
import jp.co.valvolix.weathernow.preference.LocationActivity
import jp.co.valvolix.weathernow.preference.SettingsActivity
import jp.co.valvolix.preference.FragmentPreferenceActivity
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.xmlpull.v1.XmlPullParser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import testing.StandIn
import testing.texts
import testing.waitFor
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Widget configuration as a home screen runs it: bind an id, start the provider's configure
 * activity (ConfigTopActivity), choose a category, set the widget up in ConfigActivity, save.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetConfigTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StandIn.reset()
    /**
     * Its shadow creates and binds widget ids and keeps the view each update last applied.
     */
    private val manager = AppWidgetManager.getInstance(context)
    private val scheduler = context.getSystemService(JobScheduler::class.java)!!
    private val location: LocationData by lazy {
        createAreaService(context).updateIfInvalidBlocking(true)
        createLocationService(context).addSelectedLocation(PointCode("44132"))
    }



    /**
     * The launcher binds an id for the provider (whose label and configure activity the system reads
     * from the manifest and its appwidget-provider XML) and starts that configure activity.
     */
    private fun place(provider: Class<out AppWidgetProvider>): ConfigTopActivity {
        // Reading the lazy location stores it before any screen opens.
        location
        // GET_META_DATA is needed so that loadXmlMetaData can find the appwidget-provider
        // resource.
        val receiver = context.packageManager.getReceiverInfo(ComponentName(context, provider), PackageManager.GET_META_DATA)
        val xml = receiver.loadXmlMetaData(context.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Skips to the root element, so the configure attribute is read from the provider tag.
        while (xml.next() != XmlPullParser.START_TAG) continue
        val info = AppWidgetProviderInfo().apply {
            this.provider = ComponentName(context, provider)
            label = receiver.loadLabel(context.packageManager).toString()
            // Read in the android namespace; the class named there is the activity that gets
            // launched.
            configure = ComponentName(context, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
        }
        // The id from the shadow's createWidget is bound to the info built above, so later lookups
        // by id find this provider.
        val id = shadowOf(manager).createWidget(provider, R.layout.appwidget_loading_dark)
        shadowOf(manager).addBoundWidget(id, info)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // asSubclass fails if the manifest names a configure activity that is not a
        // ConfigTopActivity.
        return Robolectric.buildActivity(Class.forName(info.configure.className).asSubclass(ConfigTopActivity::class.java), intent).setup().get()
    }

    /** Taps the button under the category preview with the given label. */
    private fun choose(top: ConfigTopActivity, label: Int) {
        // Takes the first preview group whose text equals the label string; first() throws if none
        // does.
        val group = (0 until top.contentLayout.childCount).map { top.contentLayout.getChildAt(it) }
            .first { (it.findViewById<TextView>(R.id.text))?.text == context.getString(label) }
        group.findViewById<Button>(R.id.button)!!.performClick()
    }

    /**
     * Set by configure and read by save and the delete test, which hand results back for this
     * request.
     */
    private lateinit var started: Intent

    /** The configuration screen the caller started, once its settings are built. */
    private fun configure(caller: Activity): Pair<ConfigActivity, AppWidgetConfigs> {
        started = shadowOf(caller).nextStartedActivityForResult.intent
        // Both the category choice and the settings list must start the configuration with the
        // APPWIDGET_CONFIGURE action.
        assertEquals("noxi.weathernow.action.APPWIDGET_CONFIGURE", started.action)
        val activity = Robolectric.buildActivity(ConfigActivity::class.java, Intent(started)).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as AppWidgetConfigs
        // the style is loaded on a thread of its own
        waitFor { fragment.preferences.containsKey("appwidget.config.intent_1") && !styleThreadRuns() }
        return activity to fragment
    }

    /**
     * True while any thread runs code of a class whose name starts with the AppWidgetConfigs name,
     * such as AppWidgetConfigs$1.
     */
    private fun styleThreadRuns() = Thread.getAllStackTraces().values
        .any { trace -> trace.any { it.className.startsWith(AppWidgetConfigs::class.java.name) } }

    /**
     * Throws when the key is missing, so only settings built for this widget can be tapped.
     */
    private fun pref(fragment: AppWidgetConfigs, key: String) = fragment.preferences[key]!!.preference

    /** Taps a setting; a list dialog then has the item at position tapped. */
    private fun set(fragment: AppWidgetConfigs, key: String, position: Int) {
        pref(fragment, key).performClick(fragment.preferenceScreen)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The list dialog takes the tap by position with no item view. Idling the main looper
        // afterwards lets the work the choice posted finish before the next step.
        dialog.listView.performItemClick(null, position, position.toLong())
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Chooses the saved location through the location picker's result. */
    private fun pickLocation(activity: ConfigActivity, fragment: AppWidgetConfigs) {
        pref(fragment, "appwidget.config.location").performClick(fragment.preferenceScreen)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("noxi.weathernow.action.PICK_LOCATION", pick.action)
        // Answering with the stored location's id sets the location without running the picker.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("locationId", location.id))
    }

    /** Done: saves, and hands the result back to the screen that started the configuration. */
    private fun save(activity: ConfigActivity, caller: Activity) {
        shadowOf(activity).clickMenuItem(R.id.menuitem_done)
        // The result is read only after the activity finishes, so it holds what Done set.
        waitFor { activity.isFinishing }
        shadowOf(caller).receiveResult(started, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    /** The widget's update job run, and the widget as the launcher shows it. */
    private fun update(id: Int): View {
        // first() takes the earliest one-off job for the id; cancelling it leaves this manual run
        // as the only one.
        val job = scheduler.allPendingJobs.first { !it.isPeriodic && it.extras.getInt("appWidgetId") == id }
        scheduler.cancel(job.id)
        val service = Robolectric.setupService(AppWidgetJobService::class.java)
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        waitFor { shadowOf(service).isJobFinished }
        // The view last applied for the widget id, as the launcher would draw it.
        return shadowOf(manager).getViewFor(id)
    }

    @Test
    fun placeAFrameWidgetChooseItsKindAndLocationAndSeeItDrawn() {
        val top = place(AppWidgetProvider3x1::class.java)
        choose(top, R.string.text_appwidget_category_frame)
        // After the frame category, view type position 2 is chosen, which is stored as MIXED.
        val (activity, fragment) = configure(top)
        set(fragment, "appwidget.config.viewtype", 2)
        pickLocation(activity, fragment)
        // A frame widget's location summary joins locationName and calsatroName with " - ".
        assertEquals(location.locationName + " - " + location.calsatroName, pref(fragment, "appwidget.config.location").summary)
        save(activity, top)

        assertTrue(top.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(top).resultCode)
        // The new id comes back in the result extra appWidgetId.
        val id = shadowOf(top).resultIntent.getIntExtra("appWidgetId", 0)
        val data = AppWidgetStorage.getInstance(context).load(id)
        // With no change made, humidity and pressure fill the two calsatro slots, and the drawn
        // widget labels both.
        assertEquals(listOf(WidgetType.FRAME, WidgetKind.MIXED, location.id, "humidity", "pressure"),
            listOf(data.category, data.viewType, data.locationId, data.calsatroContent0, data.calsatroContent1))
        assertTrue(texts(update(id)).containsAll(listOf(location.locationName, "湿度:", "気圧:")))
    }

    @Test
    fun theStyleChosenThroughPickStyleIsSavedWithTheWidget() {
        // A style archive holding only a metadata entry is put in the style directory and saved,
        // so a known style id exists to pick.
        val zip = File(WidgetStyleStore.getStyleDir(context), "localstyle00001.zip").apply { parentFile!!.mkdirs() }
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("style/style.xml"))
            it.write("<WeatherNow xmlVersion=\"2\" contentType=\"metadata\"><Metadata styleId=\"localstyle00001\" styleName=\"Red\" version=\"1\"/></WeatherNow>".toByteArray())
        }
        WidgetStyleStore(context, zip).save()
        val top = place(AppWidgetProvider2x1::class.java)
        choose(top, R.string.text_appwidget_category_frame)
        val (activity, fragment) = configure(top)
        pickLocation(activity, fragment)
        pref(fragment, "appwidget.config.style").performClick(fragment.preferenceScreen)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // The style setting must start StyleActivityICS, which is checked by resolving the intent.
        assertEquals("jp.co.valvolix.weathernow.style.app.StyleActivityICS",
            context.packageManager.resolveActivity(pick, 0)!!.activityInfo.name)
        // Answering with the style id sets it as if it had been picked in that screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("noxi.weathernow.extra.STYLE_ID", "localstyle00001"))
        save(activity, top)
        val id = shadowOf(top).resultIntent.getIntExtra("appWidgetId", 0)
        assertEquals("localstyle00001", AppWidgetStorage.getInstance(context).load(id).styleId)

        // placed again, its style is held at the style store while the screen comes up: the
        // settings and Done come after it, on the main thread
        val again = Robolectric.buildActivity(ConfigTopActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        // The second configuration screen is created and set up while this thread holds the
        // monitor of the DatabaseStyleRepository class, and the monitor is released when the block
        // ends.
        val held = synchronized(DatabaseStyleRepository::class.java) {
            Robolectric.buildActivity(ConfigActivity::class.java, Intent(shadowOf(again).nextStartedActivityForResult.intent))
                .setup().get().supportFragmentManager.fragments.single() as AppWidgetConfigs
        }
        // Waits up to 500 × 20 ms = 10 s of real time for the style thread to end, without running
        // the main looper, so work left for the main thread is still queued.
        repeat(500) { if (styleThreadRuns()) Thread.sleep(20) }
        // At that point no setting is built and there is no options menu, so Done cannot be used
        // before the style is in place.
        assertEquals(listOf(0, false), listOf(held.preferences.size, held.hasOptionsMenu()))
        // The settings and the menu must then appear within waitFor.
        waitFor { held.preferences.isNotEmpty() && held.hasOptionsMenu() }
    }

    @Test
    fun popupWidgetWithoutALocationIsNotSaved() {
        val top = place(AppWidgetProvider1x1::class.java)
        choose(top, R.string.text_appwidget_category_popup)
        val (activity, fragment) = configure(top)
        // A popup widget starts with the CALSATRO view type.
        assertEquals(WidgetKind.CALSATRO, fragment.widgetData.viewType)
        // Done without a location keeps the screen open and stores nothing.
        shadowOf(activity).clickMenuItem(R.id.menuitem_done)
        assertFalse(activity.isFinishing)
        assertEquals(0, AppWidgetStorage.getInstance(context).loadAll().size)
    }

    @Test
    fun intervalRefreshTimeSlotsAndAlphasAreSavedAndShownAgain() {
        val top = place(AppWidgetProvider4x1::class.java)
        choose(top, R.string.text_appwidget_category_frame)
        val (activity, fragment) = configure(top)
        pickLocation(activity, fragment)
        set(fragment, "appwidget.config.refreshtime", 1)
        set(fragment, "appwidget.config.refreshinterval", 1)
        set(fragment, "appwidget.config.viewtype", 2)
        // slot 0 takes slot 1's pressure: the two swap
        set(fragment, "appwidget.config.calsatro.0", 3)
        // Raises the background value one step in its picker and confirms. When the widget is
        // opened again, the value shows as 40.
        val background = pref(fragment, "appwidget.config.style.background") as SelectableIntPreference
        background.performClick(fragment.preferenceScreen)
        background.pickerDialog.plusButton.performClick()
        ShadowAlertDialog.getLatestAlertDialog().run {
            getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            dismiss()
        }
        save(activity, top)

        val id = shadowOf(top).resultIntent.getIntExtra("appWidgetId", 0)
        val data = AppWidgetStorage.getInstance(context).load(id)
        // Time position 1 stores -11 and interval position 1 stores 180. After the swap the
        // calsatro slots hold pressure, then humidity.
        assertEquals(listOf(-11, 180, "pressure", "humidity"), listOf(data.time, data.interval, data.calsatroContent0, data.calsatroContent1))
        // The periodic job's id is packed from 12 and the widget id, and its interval is 180 min =
        // 10,800,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(180), scheduler.getPendingJob(ObjectIdPacker.packObjectId(12, id))!!.intervalMillis)

        // placed again: the stored widget goes straight to its settings, with the saved style
        val again = Robolectric.buildActivity(ConfigTopActivity::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val (_, shown) = configure(again)
        // The background value raised before saving comes back as 40, and the interval summary
        // shows the stored 180 minutes as text.
        assertEquals(40, (pref(shown, "appwidget.config.style.background") as SelectableIntPreference).value)
        assertEquals("3時間", pref(shown, "appwidget.config.refreshinterval").summary)
    }

    @Test
    fun licenceOnlySettingsStayHiddenWithoutALicence() {
        val top = place(AppWidgetProvider4x2::class.java)
        // Placing a 4x2 widget goes straight to the settings with no category choice, and the
        // category is FRAME.
        val (_, fragment) = configure(top)
        assertEquals(WidgetType.FRAME, fragment.widgetData.category)
        // Without a licence these three settings are built but not attached to the screen, while
        // the second calsatro slot is attached.
        for (key in listOf("appwidget.config.style.configure", "appwidget.config.intent_0", "appwidget.config.intent_1")) {
            assertFalse(key, fragment.preferences[key]!!.isAttached)
        }
        assertTrue(fragment.preferences["appwidget.config.calsatro.1"]!!.isAttached)
    }

    @Test
    fun widgetListInSettingsOpensTheConfigurationAndDeletesTheWidget() {
        val top = place(AppWidgetProvider4x1::class.java)
        choose(top, R.string.text_appwidget_category_frame)
        val (activity, fragment) = configure(top)
        pickLocation(activity, fragment)
        save(activity, top)
        val id = shadowOf(top).resultIntent.getIntExtra("appWidgetId", 0)

        // Opens settings on the widget list, where the saved widget is the only row.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent("noxi.weathernow.action.SETTINGS")
            .putExtra(FragmentPreferenceActivity.EXTRA_SHOW_FRAGMENT, AppWidgetSettings::class.java.name)).setup().get()
        val list = settings.supportFragmentManager.fragments.single() as AppWidgetSettings
        assertEquals(1, list.widgetCategory.preferenceCount)
        list.widgetCategory.getPreference(0).performClick(list.preferenceScreen)
        // Tapping the row starts the same configuration request, and here the location summary is
        // just locationName.
        val (config, shown) = configure(settings)
        assertEquals(location.locationName, pref(shown, "appwidget.config.location").summary)

        shadowOf(config).clickMenuItem(R.id.menuitem_delete)
        // Delete's result is handed back at once, with no wait for finishing; the stored widget is
        // then gone and the row leaves the list.
        shadowOf(settings).receiveResult(started, shadowOf(config).resultCode, shadowOf(config).resultIntent)
        assertNull(AppWidgetStorage.getInstance(context).load(id))
        assertEquals(0, list.widgetCategory.preferenceCount)
    }

    @Test
    fun aLocationInUseByAWidgetIsNotDeleted() {
        val top = place(AppWidgetProvider4x1::class.java)
        choose(top, R.string.text_appwidget_category_frame)
        val (activity, fragment) = configure(top)
        pickLocation(activity, fragment)
        save(activity, top)

        // Opens the location list for picking; running 100 ms of the main looper lets the list
        // fill.
        val locations = Robolectric.buildActivity(LocationActivity::class.java, Intent("noxi.weathernow.action.PICK_LOCATION")).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        val list = locations.findViewById<ListView>(android.R.id.list)!!
        // Finds the first row that is a saved location. getChildAt counts only visible rows, so
        // the adapter position is offset by firstVisiblePosition.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) is LocationPreference }
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, position.toLong())
        // The tap opens a popup of actions, and the row titled 削除 is tapped.
        val tracks = shadowOf(context).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.tracks)!!
        (0 until tracks.childCount).map { tracks.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title)!!.text == "削除" }.performClick()
        // The toast reports that a widget uses the location, and the location stays selected.
        assertEquals(context.getString(R.string.toastmessage_location_use_in_appwidget), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(location.id), createLocationService(context).getSelectedLocations().map { it.id })
    }
}
