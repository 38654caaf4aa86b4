/*
 * Drives the style screens of StyleActivityICS under Robolectric: the local list, the file picker
 * and the cloud list, opened either as a widget style picker or as the style manager. Each test
 * puts style zips in the style folder or rows in the database, then opens the activity and
 * switches pages through the pager. It waits for background loads with settle and waitFor, then
 * checks lists, files, database rows, toasts and activity results. The cloud list and its icons
 * come from the server that StandIn.reset() returns.
 */
package app.style

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import app.settings.AppSettings
import app.style.cloud.StyleCloudFragment
import app.style.cloud.StylePickerFragment
import app.style.cloud.StyleSelectFragment
import app.ui.widgets.ActionPopupMenu
import app.ui.widgets.PopupMenuItem
import app.weather.forecast.ProgressDialogFragment
import app.widget.AppWidgetSize
import app.widget.AppWidgetStorage
import app.widget.Orientation
import app.widget.WidgetKind
import app.widget.WidgetType
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.appwidget.AppWidgetData
import jp.co.valvolix.weathernow.style.StyleData
import jp.co.valvolix.weathernow.style.app.StyleActivityICS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import testing.StandIn
import testing.texts
import testing.waitFor
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The style screens as the widget configuration (PICK_STYLE) and the style manager open them. */
@RunWith(RobolectricTestRunner::class)
class StyleScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server is created with the test instance, and JUnit builds a new instance for every
     * test, so each test starts with a reset server.
     */
    private val server = StandIn.reset()
    private val styleDir = WidgetStyleStore.getStyleDir(context)

    init {
        // Clearing the singleton means getInstance cannot hand back the repository built for a
        // previous test.
        DatabaseStyleRepository.instance = null
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        AppSettings.getInstance(context).edit().putBoolean("weathernow.init.completed-v2", true).commit()
    }

    /**
     * Real sleeps let background threads make progress, and 100 ms of main-looper time then
     * handles what they posted; ten rounds give about 300 ms of real time and one second of looper
     * time.
     */
    private fun settle() {
        repeat(10) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }


    /** A style zip: style/style.xml with the metadata (xmlVersion 1 or 2), and a frame part (v1: two backgrounds, the first without a bitmap). */
    private fun styleZip(file: File, id: String, name: String, author: String, xmlVersion: Int = 2) {
        // Parent folders are created first so that a zip can be written straight into a style
        // folder that does not exist yet.
        file.parentFile!!.mkdirs()
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("style/style.xml"))
            zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<WeatherNow xmlVersion=\"$xmlVersion\" contentType=\"metadata\">" +
                    "<Metadata styleId=\"$id\" styleName=\"$name\" authorName=\"$author\" version=\"1\" frameWidget=\"frame\"/></WeatherNow>").toByteArray())
            zip.putNextEntry(ZipEntry("style/frame.xml"))
            // The v2 frame sets the default font colour to opaque red, which the first test reads
            // back as 0xffff0000.
            zip.write((if (xmlVersion == 2) "<WeatherNow xmlVersion=\"2\" contentType=\"frameWidget\"><Text><FontStyle place=\"default\" color=\"#ffff0000\"/></Text></WeatherNow>"
                    else "<WeatherNow xmlVersion=\"1\" contentType=\"frameWidget\"><Background widgetType=\"widget_1x1\"/>" +
                        "<Background widgetType=\"widget_2x1\"><Bitmap src=\"b.png\"/></Background></WeatherNow>").toByteArray())
        }
    }

    private fun open(type: WidgetType? = null, styleId: String? = null): Activity {
        val intent = Intent("noxi.weathernow.action.PICK_STYLE")
        if (type != null) intent.putExtra("noxi.weathernow.extra.STYLE_TYPE", type.value)
        if (styleId != null) intent.putExtra("noxi.weathernow.extra.STYLE_ID", styleId)
        // setup() takes the activity through create, start and resume, and settle then lets its
        // lists begin loading.
        val activity = Robolectric.buildActivity(StyleActivityICS::class.java, intent).setup().get()
        settle()
        return activity
    }

    /**
     * Switching the pager's current item creates that page's fragment if needed; the first
     * fragment of type T is returned, whichever page holds it.
     */
    private inline fun <reified T : Fragment> page(activity: Activity, index: Int): T {
        (activity as StyleActivityICS).pager.currentItem = index
        settle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    private fun names(fragment: StyleSelectFragment) = fragment.styles.map { it.styleName }


    /** Taps the row, then the popup action with that title (null: just returns the popup's titles). */
    private fun tapRow(fragment: StyleSelectFragment, position: Int, action: String?): List<String> {
        val list = fragment.listView
        fragment.onListItemClick(list, list, position, 0)
        // The row click shows its actions in a PopupWindow, read back as the latest popup the
        // shadow recorded.
        val popup: PopupWindow = shadowOf(context).latestPopupWindow
        val root = popup.contentView as ViewGroup
        // rows collects clickable views but stops at the first clickable one on each branch, so an
        // action is clicked as a whole row rather than through its inner text.
        fun rows(v: View): List<View> = if (v.hasOnClickListeners()) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { rows(v.getChildAt(it)) } else emptyList()
        // first throws when no row shows that title, which fails the test.
        if (action != null) rows(root).first { texts(it).contains(action) }.performClick()
        settle()
        return texts(root)
    }

    @Test
    fun choosingAStyleForAFrameWidgetReturnsItsIdAndTheWidgetStyleTakesItsColours() {
        styleZip(File(styleDir, "localstyle00001.zip"), "localstyle00001", "Red Frame", "Someone")
        val activity = open(WidgetType.FRAME, "DefaultStyleId")
        val select = page<StyleSelectFragment>(activity, 0)
        // Two entries are expected, the default style and the local zip, with the default first
        // and enabled.
        waitFor { !select.loading && select.styles.size == 2 }
        assertEquals(listOf("標準スタイル", "Red Frame"), names(select))
        assertTrue(select.styles[0].isEnabled)

        // Choosing Red Frame must finish the activity with RESULT_OK and return its id and name as
        // extras.
        tapRow(select, 1, context.getString(R.string.btn_decision))
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("localstyle00001", result.resultIntent.getStringExtra("noxi.weathernow.extra.STYLE_ID"))
        assertEquals("Red Frame", result.resultIntent.getStringExtra("noxi.weathernow.extra.STYLE_NAME"))
        assertTrue(activity.isFinishing)

        val style = WidgetStyleStore(context, "localstyle00001").getWidgetStyle(WidgetType.FRAME)
        // The red from the zip's frame.xml becomes the DEFAULT colour of the frame widget style,
        // and the store must then save without error.
        assertEquals(0xffff0000.toInt(), style.colorSettings.first { it.key == StyleKey.DEFAULT }.value)
        assertTrue(WidgetStyleStore(context, "localstyle00001").save())
    }

    @Test
    fun managingStylesDeletesUnusedOnesRefusesUsedOnesAndSorts() {
        styleZip(File(styleDir, "aaaaaaaaaaaaaa1.zip"), "aaaaaaaaaaaaaa1", "Alpha", "Zed")
        styleZip(File(styleDir, "bbbbbbbbbbbbbb2.zip"), "bbbbbbbbbbbbbb2", "Beta", "Yan")
        styleZip(File(styleDir, "ccccccccccccccc.zip"), "ccccccccccccccc", "Gamma", "Xu")
        // Widget 7 uses Beta, which is why Beta's deletion below is refused.
        AppWidgetStorage.getInstance(context).save(AppWidgetData(7, WidgetType.FRAME, AppWidgetSize.APPWIDGET_1x1).apply { viewType = WidgetKind.WEATHER; styleId = "bbbbbbbbbbbbbb2" })
        val activity = open()
        val select = page<StyleSelectFragment>(activity, 0)
        waitFor { !select.loading && select.styles.size == 3 }
        assertEquals(listOf("Alpha", "Beta", "Gamma"), names(select))

        // in use by widget 7: refused, the list and the file stay
        tapRow(select, 1, context.getString(R.string.btn_delete))
        assertEquals(context.getString(R.string.message_style_error_delete), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Alpha", "Beta", "Gamma"), names(select))
        assertTrue(File(styleDir, "bbbbbbbbbbbbbb2.zip").exists())

        // Alpha belongs to no widget, so its row, its zip and its database row all go.
        tapRow(select, 0, context.getString(R.string.btn_delete))
        assertEquals(listOf("Beta", "Gamma"), names(select))
        assertFalse(File(styleDir, "aaaaaaaaaaaaaa1.zip").exists())
        assertEquals(null, DatabaseStyleRepository.getInstance(context).findByDefineId("aaaaaaaaaaaaaa1"))

        // sort: author A-Z (2)
        select.showSortMenu()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Whichever of a popup menu or a dialog list showSortMenu opened is answered with choice
        // 2.
        if (menu != null) shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
        else ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 2, 2)
        // Sorting by author A-Z puts Xu's Gamma before Yan's Beta, and the choice is saved as 2
        // under style.select.sort.
        assertEquals(listOf("Gamma", "Beta"), names(select))
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("style.select.sort", 0))
    }

    @Test
    fun theRefreshMenuRebuildsTheListFromTheStyleFolder() {
        styleZip(File(styleDir, "aaaaaaaaaaaaaa1.zip"), "aaaaaaaaaaaaaa1", "Alpha", "Zed")
        val select = page<StyleSelectFragment>(open(), 0)
        waitFor { !select.loading && select.styles.size == 1 }
        // Beta is added after the first load; after the refresh item, the list must show both
        // styles and the list view must be visible.
        styleZip(File(styleDir, "bbbbbbbbbbbbbb2.zip"), "bbbbbbbbbbbbbb2", "Beta", "Yan")
        assertTrue(select.onOptionsItemSelected(RoboMenuItem(R.id.menuitem_style_refresh)))
        waitFor { names(select) == listOf("Alpha", "Beta") }
        assertTrue(select.listView.isShown)
    }

    @Test
    fun theDefaultStyleOffersNoDeleteInTheWidgetPicker() {
        styleZip(File(styleDir, "localstyle00001.zip"), "localstyle00001", "Red Frame", "Someone")
        val select = page<StyleSelectFragment>(open(WidgetType.FRAME), 0)
        waitFor { !select.loading && select.styles.size == 2 }
        // The default style's row offers the decision action but never delete.
        val titles = tapRow(select, 0, null)
        assertTrue(titles.contains(context.getString(R.string.btn_decision)))
        assertFalse(titles.contains(context.getString(R.string.btn_delete)))

        // a popup shown again lists its item once
        val popup = ActionPopupMenu(select.listView).apply { addItem(PopupMenuItem("A", null, null)); showAt(); dismiss(); showAt() }
        // trackContainer must hold one child after a second showAt, so showing the popup again
        // does not add its item twice.
        assertEquals(1, popup.trackContainer.childCount)

        // a row rebound from the cache keeps its icon when an older task for it starts late
        val row = select.listView.getChildAt(1)
        // late is an icon task made for styles[1] on row 1's views, and it runs only after the
        // same views are bound to styles[0] from the bitmap cache.
        val (bar, icon) = row.findViewById<ProgressBar>(R.id.progress)!! to row.findViewById<ImageView>(R.id.icon)!!
        val loader = select.loader as StyleSelectFragment.StyleDataLoader
        val late = loader.StyleIconTask(bar, icon, select.styles[1])
        loader.cacheBitmap(select.styles[0], Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        loader.load(bar, icon, select.styles[0])
        late.run()
        settle()
        // The cached icon stays shown and the progress bar hidden, so the late task must not reset
        // views that now belong to another style.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(icon.visibility, bar.visibility))
    }

    @Test
    fun theCloudListShowsTheServersStylesAndInstallsOne() {
        val activity = open()
        val cloud = page<StyleCloudFragment>(activity, 2)
        // The server's three styles are compared as a set, because their order is not checked.
        waitFor { !cloud.loading && cloud.styles.size == 3 }
        assertEquals(setOf("Blue Sky", "Night Red", "Green Field"), cloud.styles.map { it.name }.toSet())
        // Waiting for a styleicon request shows that the rows' icons are being fetched before the
        // install starts.
        waitFor { server.requestCount("/styles.example/style/styleicon.php") > 0 }

        val position = cloud.styles.indexOfFirst { it.id == "standinstyle002" }
        cloud.onListItemClick(cloud.listView, null, position, 0)
        // Item 0 of the row's dialog must install the style: a success toast, the zip in the style
        // folder and a database row marked downloaded.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.message_style_add_successful) }
        assertTrue(File(styleDir, "standinstyle002.zip").exists())
        val installed = DatabaseStyleRepository.getInstance(context).findByDefineId("standinstyle002")
        assertEquals("Night Red", installed.styleName)
        assertTrue(installed.downloaded)

        cloud.reloadStyles()
        waitFor { !cloud.loading && cloud.styles.size == 3 }
        // After a reload, only the style that was installed is marked installed.
        assertTrue(cloud.styles.first { it.id == "standinstyle002" }.installed)
        assertFalse(cloud.styles.first { it.id == "standinstyle001" }.installed)
    }

    @Test
    @Config(qualifiers = "large")
    fun onATabletTheListStandsBesideTheLocalAndCloudPages() {
        // The large qualifier selects the tablet layout, where the local list has its own
        // container and the pager keeps only two pages.
        val activity = open(WidgetType.FRAME) as StyleActivityICS
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.select_fragment_container) is StyleSelectFragment)
        assertEquals(listOf("LOCAL", "CLOUD"), (0 until activity.pagerAdapter.count).map { activity.pagerAdapter.getPageTitle(it) })
    }

    @Test
    fun aFailedCloudListStopsLoadingAndShowsItsErrorText() {
        // With the style server's path failing, loading must still end, with no styles and the
        // error text shown as the list's empty view.
        server.setFailing("/www.style-server.example/")
        val cloud = page<StyleCloudFragment>(open(), 2)
        waitFor { !cloud.loading }
        assertEquals(0, cloud.styles.size)
        assertEquals(context.getString(R.string.style_error_get_cloud_list),
            (cloud.listView.emptyView as TextView).text.toString())
    }

    @Test
    fun aStyleZipPickedFromDocumentsIsInstalledInEitherFormat() {
        val activity = open()
        val picker = page<StylePickerFragment>(activity, 1)
        // Version 2 is picked first and then version 1, so both metadata formats go through the
        // same picker.
        for ((version, name) in listOf(2 to "File Two", 1 to "File One")) {
            val file = File(context.cacheDir, "picked$version.zip")
            styleZip(file, "pickedstyle000$version", name, "Picker", version)
            picker.view!!.findViewById<View>(R.id.pick_style_button)!!.performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            assertEquals("application/zip", request.intent.type)
            // Answers the document request with the zip's file URI, as a document picker would.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            waitFor { DatabaseStyleRepository.getInstance(context).findByDefineId("pickedstyle000$version") != null }
            // Installing copies the zip into the style folder under its style id, whatever the
            // picked file was called.
            assertTrue(File(styleDir, "pickedstyle000$version.zip").exists())
            assertEquals(name, DatabaseStyleRepository.getInstance(context).findByDefineId("pickedstyle000$version").styleName)
        }
        val select = (activity as StyleActivityICS).supportFragmentManager.fragments.filterIsInstance<StyleSelectFragment>().first()
        waitFor { names(select).containsAll(listOf("File One", "File Two")) }
        // v1 frame: the Background without a bitmap gets none, the next one keeps its own
        val frame = WidgetStyleStore(context, "pickedstyle0001").frameStyle
        assertEquals(null, frame.getValue(AppWidgetSize.APPWIDGET_1x1, Orientation.PORTRAIT))
        assertEquals("b.png", frame.getValue(AppWidgetSize.APPWIDGET_2x1, Orientation.PORTRAIT))
    }

    @Test
    fun cancellingOrLeavingWhileAPickedStyleUnpacksEndsWithoutACrash() {
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions that escape on any thread land in crashes instead of ending the run, and the
        // finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // Two runs: the first cancels the progress dialog, and the second pauses and stops the
            // activity.
            for (id in listOf("cancelledstyle1", "leftstyle000002")) {
                val controller = Robolectric.buildActivity(StyleActivityICS::class.java, Intent("noxi.weathernow.action.PICK_STYLE")).setup()
                val activity = controller.get()
                val file = File(context.cacheDir, "$id.zip").also { styleZip(it, id, id, "Picker") }
                page<StylePickerFragment>(activity, 1).view!!.findViewById<View>(R.id.pick_style_button)!!.performClick()
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                // Pending transactions run first; the loop below then polls up to 300 times 20 ms,
                // about six seconds, for the database row.
                activity.supportFragmentManager.executePendingTransactions()
                // saved: the import now waits for the main thread to report it
                for (i in 0 until 300) if (DatabaseStyleRepository.getInstance(context).findByDefineId(id) == null) Thread.sleep(20)
                // The task fragment is found by its tag, and its fragmentManager becomes null once
                // it has been removed.
                val task = activity.supportFragmentManager.findFragmentByTag("weathernow:style.storage.task")!!
                val toasts = ShadowToast.shownToastCount()
                if (id.startsWith("left")) controller.pause().stop() else {
                    // what a cancel of the progress dialog does: onCancel, then dismiss
                    val progress = ProgressDialogFragment.find(task.childFragmentManager)
                    progress.onCancel(progress.dialog)
                    progress.dismiss()
                    activity.supportFragmentManager.executePendingTransactions()
                }
                // The wait ends as soon as anything has crashed, or once a new toast has appeared
                // and the task fragment has been removed.
                waitFor { crashes.isNotEmpty() || (ShadowToast.shownToastCount() > toasts && task.fragmentManager == null) }
                settle()
                // Either way, the import must still report success, and no crash may have been
                // recorded.
                assertEquals(context.getString(R.string.message_style_add_successful), ShadowToast.getTextOfLatestToast())
                assertEquals(listOf<Throwable>(), crashes)
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun aStyleInTheDatabaseIsListedWhenTheStyleFolderIsMissing() {
        // A database row with no zip in the style folder must still be listed after the default
        // style.
        DatabaseStyleRepository.getInstance(context).insert(StyleData().apply { defineId = "storedstyle0001"; styleName = "Stored"; authorName = "Someone"; frameWidget = "frame" })
        val select = page<StyleSelectFragment>(open(WidgetType.FRAME), 0)
        waitFor { !select.loading && select.styles.size == 2 }
        assertEquals(listOf("標準スタイル", "Stored"), names(select))
    }

    @Test
    fun turningTheScreenWhileTheListsLoadStillFillsThem() {
        styleZip(File(styleDir, "aaaaaaaaaaaaaa1.zip"), "aaaaaaaaaaaaaa1", "Alpha", "Zed")
        val controller = Robolectric.buildActivity(StyleActivityICS::class.java, Intent("noxi.weathernow.action.PICK_STYLE")).setup()
        // Page 1 is current when the activity is recreated, so the lists are still loading across
        // the configuration change.
        controller.get().pager.currentItem = 1
        controller.recreate()
        val select = page<StyleSelectFragment>(controller.get(), 1)
        val cloud = controller.get().supportFragmentManager.fragments.filterIsInstance<StyleCloudFragment>().first()
        waitFor { !select.loading && !cloud.loading }
        // The cloud fragment that exists after recreation must still receive all three server
        // styles.
        assertEquals(3, cloud.styles.size)
    }

    @Test
    fun aFileThatIsNotAStyleIsRefused() {
        val activity = open()
        val picker = page<StylePickerFragment>(activity, 1)
        // A plain text file named like a zip must be rejected with the not-a-style toast, leaving
        // the style folder empty.
        val file = File(context.cacheDir, "notastyle.zip").apply { writeText("no zip") }
        picker.view!!.findViewById<View>(R.id.pick_style_button)!!.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.message_style_not_style) }
        // listFiles returns null when the folder does not exist, and that case counts as zero.
        assertEquals(0, styleDir.listFiles()?.size ?: 0)
    }
}
