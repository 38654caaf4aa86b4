/*
 * Runs the notification widget flow under Robolectric, from the settings list through
 * NotificationConfigActivity and the update job to the posted notification. list opens settings on
 * NotificationSettings, and configure follows the started intent into the configuration screen and
 * waits for it to load. finish hands the result back to the paused list, and runJob runs the
 * scheduled job by hand and reads what it posted. The location property is lazy and is loaded by
 * list(), so it exists before any screen opens. Rows added in turn get ids -1, then -2, which the
 * tests rely on.
 */
package jp.co.valvolix.weathernow.appwidget

import android.app.Activity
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
import app.settings.AppWidgetPreference
import app.calsatro.factory.createAreaService
import app.widget.AppWidgetStorage
import app.widget.WidgetType
import app.weather.model.PointCode
import jp.co.valvolix.preference.FragmentPreferenceActivity
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.appwidget.preference.AppWidgetConfigs
import jp.co.valvolix.weathernow.appwidget.preference.NotificationConfigs
import jp.co.valvolix.weathernow.content.job.NotificationWidgetJobService
import jp.co.valvolix.weathernow.preference.NotificationSettings
import jp.co.valvolix.weathernow.preference.SettingsActivity
import jp.valvolix.weathernow.location.model.LocationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import testing.StandIn
import testing.texts
import testing.waitFor
import java.util.concurrent.TimeUnit

/**
 * The notification widget as a user sets it up: the notification list in settings, its configuration
 * screen (NOTIFICATION_CONFIGURE), save and delete, and the notification the saved row posts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationConfigTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StandIn.reset()
    /**
     * Shadow of the notification manager; notifications are looked up by tag "appwidget_notify"
     * and the widget id.
     */
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)!!)
    private val scheduler = context.getSystemService(JobScheduler::class.java)!!
    /**
     * First use loads area data synchronously and saves point 44132 as a selected location. Its id
     * is what the location picker's result hands back.
     */
    private val location: LocationData by lazy {
        createAreaService(context).updateIfInvalidBlocking(true)
        createLocationService(context).addSelectedLocation(PointCode("44132"))
    }



    /**
     * Applies the notification's RemoteViews into a fresh FrameLayout and collects the texts, so
     * checks see what the content view draws.
     */
    private fun shown(notification: Notification) = texts(notification.contentView.apply(context, FrameLayout(context)))

    /** Settings -> the notification list. */
    private fun list(): Pair<ActivityController<SettingsActivity>, NotificationSettings> {
        // Reading the lazy property here stores the location before settings opens.
        location
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, Intent("noxi.weathernow.action.SETTINGS")
            .putExtra(FragmentPreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationSettings::class.java.name)).setup()
        // single() fails unless the activity holds exactly one fragment.
        return controller to controller.get().supportFragmentManager.fragments.single() as NotificationSettings
    }

    /** The configuration screen the list started (the list pauses meanwhile), once its settings are built. */
    private fun configure(list: ActivityController<SettingsActivity>): Triple<Intent, NotificationConfigActivity, NotificationConfigs> {
        val started = shadowOf(list.get()).nextStartedActivityForResult.intent
        // Resolving through the package manager checks that the manifest maps the started intent
        // to NotificationConfigActivity, not only that some intent was started.
        assertEquals(NotificationConfigActivity::class.java.name, context.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        // The list is paused while the configuration screen is in front and resumed by finish.
        list.pause()
        val activity = Robolectric.buildActivity(NotificationConfigActivity::class.java, Intent(started)).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as NotificationConfigs
        // Waits until the icon setting is built and no thread has a frame in a class whose name
        // starts with the AppWidgetConfigs name, so loading has ended before any tap.
        waitFor {
            fragment.preferences.containsKey("appwidget.style.notify.icon") && Thread.getAllStackTraces().values
                .none { trace -> trace.any { it.className.startsWith(AppWidgetConfigs::class.java.name) } }
        }
        return Triple(started, activity, fragment)
    }

    /** A menu item of the configuration, its result handed back to the list, which resumes. */
    private fun finish(list: ActivityController<SettingsActivity>, started: Intent, activity: Activity, item: Int) {
        shadowOf(activity).clickMenuItem(item)
        waitFor { activity.isFinishing }
        // The list receives the same request intent, result code and data the configuration set.
        shadowOf(list.get()).receiveResult(started, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        list.resume()
    }

    /** The notification's update job, run the way the system runs it; the notification it leaves. */
    private fun runJob(id: Int): Notification? {
        // single() requires exactly one one-off job for this widget. Cancelling it keeps it from
        // staying pending once it has been run here.
        val job = scheduler.allPendingJobs.single { !it.isPeriodic && it.extras.getInt("appWidgetId") == id }
        scheduler.cancel(job.id)
        val service = Robolectric.setupService(NotificationWidgetJobService::class.java)
        // The service gets parameters carrying the pending job's id and extras, which is where it
        // reads appWidgetId.
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        waitFor { shadowOf(service).isJobFinished }
        // Null when the job posted nothing under this tag and id.
        return notifications.getNotification("appwidget_notify", id)
    }

    /** Add from the list's menu, choose the location, save. */
    private fun add(list: ActivityController<SettingsActivity>) {
        shadowOf(list.get()).clickMenuItem(R.id.menuitem_add_notify)
        val (started, activity, fragment) = configure(list)
        // The location setting opens the picker for a result. Answering with the stored location's
        // id sets it without running the picker.
        fragment.preferences["appwidget.config.location"]!!.preference.performClick(fragment.preferenceScreen)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("noxi.weathernow.action.PICK_LOCATION", pick.action)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("locationId", location.id))
        finish(list, started, activity, R.id.menuitem_done)
    }

    @Test
    fun addANotificationFromTheListAndSeeItPosted() {
        val (list, fragment) = list()
        add(list)

        // The first notification saved gets id -1 and is stored with the chosen location.
        val data = AppWidgetStorage.getInstance(context).load(-1)
        assertEquals(listOf(WidgetType.NOTIFICATION, location.id), listOf(data.category, data.locationId))
        add(list)
        // oldest first
        assertEquals(listOf(-1, -2), (0..1).map { (fragment.preferenceScreen.getPreference(it) as AppWidgetPreference).appWidgetData.appWidgetId })
        // The job's notification shows the location name with the 16 and 8 ℃ temperatures from the
        // server data.
        val shown = shown(runJob(-1)!!)
        assertTrue(shown.toString(), shown.containsAll(listOf(location.locationName, "16 ℃", "8 ℃")))
    }

    @Test
    fun turningTheIconOffRepostsItSilently() {
        val (list, fragment) = list()
        add(list)
        // With the icon on, the notification uses the default channel.
        assertEquals("weathernow:notification_widget:default", runJob(-1)!!.channelId)

        // Tapping the first row opens the configuration of the saved notification, in which
        // intent_0 is not attached.
        fragment.preferenceScreen.getPreference(0).performClick(fragment.preferenceScreen)
        val (started, activity, config) = configure(list)
        assertFalse(config.preferences["appwidget.config.intent_0"]!!.isAttached)
        // Tapping the icon setting turns it off, and after Done the next run reposts on the silent
        // channel.
        config.preferences["appwidget.style.notify.icon"]!!.preference.performClick(config.preferenceScreen)
        finish(list, started, activity, R.id.menuitem_done)
        assertEquals("weathernow:notification_widget:silent", runJob(-1)!!.channelId)
    }

    @Test
    fun deleteRemovesTheRowAndCancelsTheNotification() {
        val (list, fragment) = list()
        add(list)
        runJob(-1)

        fragment.preferenceScreen.getPreference(0).performClick(fragment.preferenceScreen)
        val (started, activity, _) = configure(list)
        // Delete finishes the configuration. Afterwards the stored row, the posted notification,
        // the list entry and every pending job of NotificationWidgetJobService are gone.
        finish(list, started, activity, R.id.menuitem_delete)
        assertNull(AppWidgetStorage.getInstance(context).load(-1))
        assertNull(notifications.getNotification("appwidget_notify", -1))
        assertEquals(0, fragment.preferenceScreen.preferenceCount)
        assertTrue(scheduler.allPendingJobs.none { it.service.className == NotificationWidgetJobService::class.java.name })
    }
}
