/*
 * Registers and cancels periodic JobScheduler jobs for the stored widget rows, split by the sign
 * of AppWidgetId. Positive IDs are run by AppWidgetJobService, and negative IDs by
 * NotificationWidgetJobService. Each job ID comes from ObjectIdPacker, given a fixed first
 * argument and the ID. The notification path negates the ID first, so a cancel call must use the
 * same packing as the schedule call. The interval is in minutes, and each job carries the original
 * appWidgetId in its extras under "appWidgetId".
 */
package appwidget.job

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.id.pack.ObjectIdPacker
import app.util.DeviceUtils
import jp.co.valvolix.weathernow.content.DatabaseProvider
import jp.co.valvolix.weathernow.content.job.AppWidgetJobService
import jp.co.valvolix.weathernow.content.job.NotificationWidgetJobService
import java.util.concurrent.TimeUnit

object PeriodicJobs {
    /**
     * Schedules periodic updates for all app widgets stored in the database.
     */
    @JvmStatic
    fun rescheduleWidgetJobs(context: Context) {
        // The column order matters, because the loop reads index 0 as the ID and index 1 as the
        // interval.
        val columns = arrayOf("AppWidgetId", "Interval")
        try {
            // Only positive IDs are selected, and a null cursor skips everything. Any exception is
            // swallowed, so rows scheduled before a failure stay scheduled.
            context.contentResolver.query(DatabaseProvider.Uris.APP_WIDGET_INTERVAL, columns, "AppWidgetId>0", null, null)?.use { cur ->
                while (cur.moveToNext()) schedulePeriodicWidgetUpdate(context, cur.getInt(0), cur.getInt(1))
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sets up the AppWidgetJobService to run periodically.
     */
    @JvmStatic
    fun schedulePeriodicWidgetUpdate(context: Context, appWidgetId: Int, interval: Int) {
        // cancelWidgetJob packs the ID the same way, so the two calls target the same job.
        val id = ObjectIdPacker.packObjectId(12, appWidgetId)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // A pending job with this ID is left as is. A new interval therefore takes effect only
        // after cancelWidgetJob removes the old job.
        if (scheduler.allPendingJobs.any { it.id == id }) {
            return
        }

        // A persisted job survives a device reboot. The platform requires the
        // RECEIVE_BOOT_COMPLETED permission for this.
        val jobInfo = JobInfo.Builder(id, ComponentName(context, AppWidgetJobService::class.java))
                .setPersisted(true)

        // Use the minimum flex time where supported.
        if (DeviceUtils.isAtLeastN()) {
            // The interval is converted from minutes, so 30 becomes 1,800,000 ms. On N and later,
            // the flex window is set to the platform minimum.
            jobInfo.setPeriodic(TimeUnit.MINUTES.toMillis(interval.toLong()), JobInfo.getMinFlexMillis())
        } else {
            jobInfo.setPeriodic(TimeUnit.MINUTES.toMillis(interval.toLong()))
        }

        jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        if (DeviceUtils.isAtLeastO()) {
            jobInfo.setRequiresBatteryNotLow(true)
        }

        // Estimated data transfer size: roughly 20KB
        if (DeviceUtils.isAtLeastP()) {
            // Estimates 20 × 1024 = 20480 bytes downloaded and 0 uploaded.
            jobInfo.setEstimatedNetworkBytes(20 * 1024L, 0L)
        }

        val extras = PersistableBundle()
        extras.putInt("appWidgetId", appWidgetId)
        jobInfo.setExtras(extras)

        scheduler.schedule(jobInfo.build())
    }

    /**
     * Schedules periodic updates for all notification widgets stored in the database.
     */
    @JvmStatic
    fun rescheduleNotificationJobs(context: Context) {
        val columns = arrayOf("AppWidgetId", "Interval")
        try {
            // Selects only the negative IDs, which mark notification entries.
            context.contentResolver.query(DatabaseProvider.Uris.APP_WIDGET_INTERVAL, columns, "AppWidgetId<0", null, null)?.use { cur ->
                while (cur.moveToNext()) schedulePeriodicNotificationUpdate(context, cur.getInt(0), cur.getInt(1))
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sets up the NotificationWidgetJobService to run periodically.
     */
    @JvmStatic
    fun schedulePeriodicNotificationUpdate(context: Context, appWidgetId: Int, interval: Int) {
        // Stored notification IDs are negative, so -5 is packed as 5.
        val id = ObjectIdPacker.packObjectId(13, -appWidgetId)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        if (scheduler.allPendingJobs.any { it.id == id }) {
            return
        }

        val jobInfo = JobInfo.Builder(id, ComponentName(context, NotificationWidgetJobService::class.java))
                .setPersisted(true)

        if (DeviceUtils.isAtLeastN()) {
            jobInfo.setPeriodic(TimeUnit.MINUTES.toMillis(interval.toLong()), JobInfo.getMinFlexMillis())
        } else {
            jobInfo.setPeriodic(TimeUnit.MINUTES.toMillis(interval.toLong()))
        }

        jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        if (DeviceUtils.isAtLeastO()) {
            jobInfo.setRequiresBatteryNotLow(true)
        }

        // Estimated data transfer size: roughly 20KB
        if (DeviceUtils.isAtLeastP()) {
            jobInfo.setEstimatedNetworkBytes(20 * 1024L, 0L)
        }

        val extras = PersistableBundle()
        // The extras keep the original negative ID, which is what NotificationServiceContent.load
        // reads back.
        extras.putInt("appWidgetId", appWidgetId)
        jobInfo.setExtras(extras)

        scheduler.schedule(jobInfo.build())
    }

    /**
     * Cancels the pending widget job using the specified AppWidget ID.
     */
    @JvmStatic
    fun cancelWidgetJob(context: Context, id: Int) {
        val jobId = ObjectIdPacker.packObjectId(12, id)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.cancel(jobId)
    }

    /**
     * Expects the stored negative ID and negates it exactly as schedulePeriodicNotificationUpdate
     * does.
     */
    @JvmStatic
    fun cancelNotificationJob(context: Context, id: Int) {
        val jobId = ObjectIdPacker.packObjectId(13, -id)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.cancel(jobId)
    }
}
