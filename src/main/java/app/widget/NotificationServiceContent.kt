/*
 * Resolves a stored widget entry's location and shows its data as a notification through
 * NotificationHelper, then records the update time. The flow matches the home-screen widget path:
 * load validates the ID and storage, then suspends until refreshDataAndView resumes it with true.
 * An ID of 0 counts as invalid. Unlike the widget path, there is no refresh flag and no shifting
 * of the date.
 */
package app.widget

import android.content.ContentValues
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import app.calsatro.factory.createLocationService
import app.location.LocationTask
import app.location.needsPositioning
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

/**
 * Generates a notification to show on the device.
 */
class NotificationServiceContent : Closeable {

    lateinit var context: Context
    var appWidgetId = 0
    lateinit var view: AppWidgetView
    lateinit var continuation: Continuation<Boolean>

    companion object {
        val TAG = NotificationServiceContent::class.java.simpleName
    }

    override fun close() {
    }

    suspend fun load(context: Context, extras: PersistableBundle): Boolean {
        this.context = context
        // A missing key defaults to 0, which the next check rejects.
        appWidgetId = extras.getInt("appWidgetId", 0)

        if (appWidgetId == 0) {
            Log.w(TAG, "NotificationId was invalid id...")
            return false
        }

        // A storage exception returns false rather than failing the job with an error.
        val meta = try {
            AppWidgetStorage.getInstance(context).load(appWidgetId)
        } catch (e: Exception) {
            return false
        }

        if (meta == null) {
            Log.w(TAG, "Notification data was not found... ID: $appWidgetId")
            return false
        }

        this.view = AppWidgetView.create(context, meta)

        // Suspends until refreshDataAndView resumes c, either right away or after
        // NotificationLocationTask finishes.
        return suspendCoroutine { c ->
            this.continuation = c

            // Only a locationId of -100 combined with needsPositioning runs the positioning task.
            // Otherwise the saved location is looked up from the factory-built service.
            if (meta.locationId == -100
                    && context.needsPositioning()) {
                NotificationLocationTask().execute()
            } else {
                val service = createLocationService(context)
                view.setLocation(service.getSelectedLocation(meta.locationId))
                refreshDataAndView()
            }
        }
    }

    private fun refreshDataAndView() {
        // Runs on the main dispatcher in GlobalScope. The view is updated first so
        // showNotification receives the refreshed data.
        GlobalScope.launch(Dispatchers.Main) {
            view.createDefaultViews()
            view.onDataChanged()
            view.onUpdate()

            NotificationHelper.getInstance(context).showNotification(view)

            // Record the update time
            val values = ContentValues()
            // ISO local date-time text without a zone, written to this entry's row only.
            values.put("UpdateTime", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
            context.contentResolver.update(DatabaseProvider.Uris.APP_WIDGET, values,
                "AppWidgetId=$appWidgetId", null)

            // Resumes load exactly once. A second resume of the same continuation would throw.
            continuation.resume(true)
        }
    }

    /**
     * Inner, so it reads context and view from the outer instance that load has already set up.
     */
    inner class NotificationLocationTask : LocationTask(context) {

        override fun onPostExecute(result: LocationData) {
            super.onPostExecute(result)
            view.setLocation(result)
            refreshDataAndView()
        }
    }
}
