/*
 * After boot, this job reschedules the periodic widget and notification jobs on a plain thread. It
 * then reads every stored AppWidgetId and schedules an immediate update for each one. Returning
 * true keeps the job open until jobFinished runs at the end of that thread.
 */
package jp.co.valvolix.weathernow.content.job

import android.app.job.JobParameters
import android.app.job.JobService
import appwidget.job.PeriodicJobs
import appwidget.job.WidgetJobs
import jp.co.valvolix.weathernow.content.DatabaseProvider
import kotlin.concurrent.thread

class BootCompleteJobService : JobService() {
    override fun onStartJob(param: JobParameters?): Boolean {
        thread {
            PeriodicJobs.rescheduleWidgetJobs(this)
            PeriodicJobs.rescheduleNotificationJobs(this)
            try {
                contentResolver.query(
                    DatabaseProvider.Uris.APP_WIDGET, arrayOf("AppWidgetId"), null, null, null
                )?.use { cursor ->
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            val id = cursor.getInt(0)
                            // Positive ids schedule a widget update; zero or negative ids schedule
                            // a notification update, so id 0 takes the else branch.
                            when {
                                id > 0 -> WidgetJobs.scheduleWidgetUpdate(this, id, 0L)
                                else -> WidgetJobs.scheduleNotificationUpdate(this, id, 0L)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // errors are ignored so the job still finishes
            }
            // This sits after the try/catch, so the job is finished even when the query throws or
            // returns null.
            jobFinished(param, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
