/*
 * Runs a widget refresh as a scheduled job. onStartJob launches a main-thread coroutine that loads
 * content with the job's extras, or an empty bundle, and then reports completion. Returning true
 * keeps the job open until that coroutine finishes.
 */
package jp.co.valvolix.weathernow.content.job

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.PersistableBundle
import app.widget.AppWidgetServiceContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppWidgetJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                AppWidgetServiceContent().use { service ->
                    service.load(this@AppWidgetJobService, params?.extras ?: PersistableBundle())
                    jobFinished(params, false)
                }
            }
        } catch (e: Exception) {
            // Reached only if launching the coroutine throws; exceptions inside the coroutine do
            // not reach this catch.
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
