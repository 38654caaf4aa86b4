/*
 * Runs a notification refresh as a scheduled job, the same way as the widget job. A main-thread
 * coroutine loads NotificationServiceContent with the job's extras and then reports completion,
 * and returning true keeps the job open until then.
 */
package jp.co.valvolix.weathernow.content.job

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.PersistableBundle
import app.widget.NotificationServiceContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationWidgetJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                NotificationServiceContent().use { service ->
                    service.load(
                        this@NotificationWidgetJobService,
                        params?.extras ?: PersistableBundle()
                    )
                    jobFinished(params, false)
                }
            }
        } catch (e: Exception) {
            // Reached only if the launch itself throws; the job is finished without a reschedule.
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
