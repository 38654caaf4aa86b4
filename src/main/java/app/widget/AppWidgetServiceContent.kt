/*
 * Loads one home-screen widget's stored settings, finds its location and redraws the widget
 * through AppWidgetManager, then records the update time. load reads the widget ID and refresh
 * flag from the job extras and returns false early when the ID, the stored data or the storage
 * read fails. Otherwise it suspends until refreshDataAndView resumes it with true. Before that,
 * either LocationLoadTask resolves a position or LocationService supplies the saved location. The
 * lateinit fields are shared state: load assigns them before the task or the refresh reads them,
 * so neither may run on its own.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.ContentValues
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import android.widget.RemoteViews
import app.calsatro.dao.WeatherRepositories
import app.location.LocationTask
import app.location.needsPositioning
import app.location.repository.LocationProvider
import app.location.service.LocationService
import jp.co.valvolix.weathernow.R
import jp.co.valvolix.weathernow.content.DatabaseProvider
import jp.valvolix.weathernow.location.model.LocationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.io.Closeable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AppWidgetServiceContent : Closeable {
    lateinit var context: Context
    lateinit var appWidgetManager: AppWidgetManager
    var appWidgetId = 0
    var refreshData = false
    lateinit var view: AppWidgetView
    lateinit var continuation: Continuation<Boolean>

    companion object {
        val TAG = AppWidgetServiceContent::class.java.simpleName
    }

    override fun close() {
    }

    suspend fun load(context: Context, extras: PersistableBundle): Boolean {
        this.context = context
        // A missing key yields INVALID_APPWIDGET_ID, which the check below rejects.
        appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)
        // When true, refreshDataAndView calls view.onUpdate once more, before onDataChanged.
        refreshData = extras.getBoolean("weathernow:refreshData", false)

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.w(TAG, "AppWidgetId was invalid")
            return false
        }

        // Any storage exception ends the load with false instead of propagating.
        val meta = try {
            AppWidgetStorage.getInstance(context).load(appWidgetId)
        } catch (e: Exception) {
            return false
        }

        if (meta == null) {
            Log.w(TAG, "AppWidgetData not found... AppWidgetId: $appWidgetId")
            return false
        }

        appWidgetManager = AppWidgetManager.getInstance(context)
        view = AppWidgetView.create(context, meta)

        // load returns only once refreshDataAndView resumes c. That happens directly in the else
        // branch, or after LocationLoadTask delivers its result.
        return suspendCoroutine { c ->
            this.continuation = c

            // A stored locationId of -100 goes through the asynchronous positioning task only when
            // needsPositioning also holds. Every other case sets the saved location synchronously.
            if (meta.locationId == -100
                    && context.needsPositioning()) {
                LocationLoadTask().execute()
            } else {
                val service = LocationService(
                    LocationProvider.getInstance(context),
                    WeatherRepositories.getInstance(context))

                view.setLocation(service.getSelectedLocation(view.widgetData.locationId))
                refreshDataAndView()
            }
        }
    }

    /**
     * Reads the outer instance's fields, so it must be created after load has assigned context,
     * appWidgetManager and view.
     */
    inner class LocationLoadTask : LocationTask(context) {

        override fun onPreExecute() {
            appWidgetManager.updateAppWidget(appWidgetId,
                RemoteViews(context.packageName, R.layout.simple_framelayout))
            // While positioning runs, the widget is blanked with the empty layout and then shows
            // the default views.
            appWidgetManager.updateAppWidget(appWidgetId, view.createDefaultViews())
            super.onPreExecute()
        }

        /**
         * Sets the resolved location and continues with the same refresh path as the synchronous
         * branch.
         */
        override fun onPostExecute(result: LocationData) {
            super.onPostExecute(result)
            view.setLocation(result)
            refreshDataAndView()
        }
    }

    /**
     * Runs on the main dispatcher in GlobalScope, so it is not cancelled with the caller. It
     * blanks the widget, shows the defaults, updates the data, picks the target date and pushes
     * the final views.
     */
    private fun refreshDataAndView() {
        GlobalScope.launch(Dispatchers.Main) {
            // Clear the widget with an empty layout first
            appWidgetManager.updateAppWidget(appWidgetId, RemoteViews(context.packageName,
                R.layout.simple_framelayout))

            // Show the default views
            appWidgetManager.updateAppWidget(appWidgetId, view.createDefaultViews())
            // A refresh tap runs onUpdate first, while it still holds nothing, so it downloads.
            if (refreshData) view.onUpdate()
            view.onDataChanged()
            view.onUpdate()

            // Move on to the next day depending on the widget's time setting
            var timestamp = LocalDateTime.now()
            // Only WEATHER and FIVE_DAYS shift the timestamp, and a time of -10 never does; -11
            // always shifts it, while any other value shifts it once the hour reaches that value.
            if ((view.widgetData.viewType == WidgetKind.WEATHER || view.widgetData.viewType == WidgetKind.FIVE_DAYS)
                    && view.widgetData.time != -10) {
                // For example, a time of 18 at 19:30 gives hour 19 >= 18, so tomorrow's date is
                // built. At 17:59 the date stays today.
                if (view.widgetData.time == -11) {
                    timestamp = timestamp.plusDays(1)
                } else if (timestamp.hour >= view.widgetData.time) {
                    timestamp = timestamp.plusDays(1)
                }
            }

            // Then update as usual
            appWidgetManager.updateAppWidget(appWidgetId, view.buildViews(timestamp.toLocalDate()))

            // Record the update time
            val values = ContentValues()
            // Stored as ISO local date-time text, with no zone offset.
            values.put("UpdateTime", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
            context.contentResolver.update(DatabaseProvider.Uris.APP_WIDGET, values,
                "AppWidgetId=$appWidgetId", null)

            // This is the only place load is resumed. A continuation can be resumed just once, so
            // this coroutine must run once per load call.
            continuation.resume(true)
        }
    }
}
