package jp.co.valvolix.weathernow.app

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.calsatro.factory.createCombinedRepository
import app.calsatro.factory.createSecondaryRepository
import app.weather.model.PointCode
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testing.StandIn
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.reset()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun settle() {
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun observationPageShowsTheSavedLocation() {
        createSecondaryRepository(context).updateIfInvalidBlocking(true)
        val location = createCombinedRepository(context).addSelectedLocation(PointCode("44132"))
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("weathernow.init.completed-v2", true).putInt("CurrentLocationId", location.id).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        settle()
        val shown = texts(activity.window.decorView)
        println(shown)
        assertTrue(shown.any { it.endsWith("℃") })
    }
}
