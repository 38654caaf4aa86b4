package appwidget.job

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.id.pack.ObjectIdPacker
import jp.co.valvolix.weathernow.content.job.AppWidgetJobService
import jp.co.valvolix.weathernow.content.job.BootCompleteJobService
import jp.co.valvolix.weathernow.content.job.NotificationWidgetJobService
import java.util.concurrent.TimeUnit

object WidgetJobs {
    /**
     * Schedules a one-off update of the given app widget after the given latency,
     * unless one is already pending.
     */
    @JvmStatic
    fun scheduleWidgetUpdate(context: Context, appWidgetId: Int, latency: Long, extras: PersistableBundle? = null) {

        // If the extras bundle is not passed, it'll default to a new Bundle.
        val id = ObjectIdPacker.packObjectId(3, appWidgetId)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // Only schedule when no job with this ID is pending.
        if (!scheduler.allPendingJobs.any { it.id == id }) {
            // Job IDs are packed with a separate tag per job kind (3, 4, 12, 13) plus the widget ID,
            // so the one-off and periodic jobs for one widget get different IDs.
            val jobInfo = JobInfo.Builder(id,
                ComponentName(context, AppWidgetJobService::class.java))
                .setMinimumLatency(latency)
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(3))

            (extras ?: PersistableBundle()).let {
                // A passed-in bundle is changed in place, and appWidgetId replaces any value already
                // in it.
                it.putInt("appWidgetId", appWidgetId)
                jobInfo.setExtras(it)

                scheduler.schedule(jobInfo.build())
            }
        }
    }

    /**
     * Schedules the BootCompleteJobService to be run if there is no BootCompleteJobService waiting
     */
    @JvmStatic
    fun scheduleBootComplete(context: Context, latency: Long) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The ID 1 is used raw, not packed through ObjectIdPacker.
        if (!scheduler.allPendingJobs.any { it.id == 1 }) {
            val jobInfo = JobInfo.Builder(1,
                ComponentName(context, BootCompleteJobService::class.java))
                .setMinimumLatency(latency)
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(3))
            scheduler.schedule(jobInfo.build())
        }
    }

    /**
     * Schedules an update of the notification view after the delay (in milliseconds) specified.
     */
    @JvmStatic
    fun scheduleNotificationUpdate(context: Context, appWidgetId: Int, latency: Long, extras: PersistableBundle? = null) {
        // Notification IDs are negative (see AppWidgetId<0 in rescheduleNotificationJobs), so the
        // negation hands the packer a positive value.
        val id = ObjectIdPacker.packObjectId(4, -appWidgetId)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // Only schedule when no job with this ID is pending.
        if (!scheduler.allPendingJobs.any { it.id == id }) {
            val jobInfo = JobInfo.Builder(id,
                ComponentName(context, NotificationWidgetJobService::class.java))
                .setMinimumLatency(latency)
                .setOverrideDeadline(TimeUnit.MINUTES.toMillis(3))

            (extras ?: PersistableBundle()).let {
                // The stored negative ID is passed on unchanged; NotificationServiceContent rejects
                // only 0.
                it.putInt("appWidgetId", appWidgetId)
                jobInfo.setExtras(it)

                scheduler.schedule(jobInfo.build())
            }
        }
    }
}
