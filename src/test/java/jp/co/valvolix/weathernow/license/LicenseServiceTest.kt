/*
 * Checks that LicenseService, given a refusing licence server, records the check time and leaves
 * the app unlicensed.
 */
package jp.co.valvolix.weathernow.license

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class LicenseServiceTest {
    @Test
    fun theLicenceServerRefusesSoTheAppStaysUnlicensed() {
        // Resets the local server so its request count starts at zero.
        val server = StandIn.reset()
        val context = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(LicenseService::class.java, Intent(context, LicenseService::class.java)).create().get()
        // onHandleIntent is called on the test thread, so the check has finished before the
        // assertions.
        service.onHandleIntent(Intent(context, LicenseService::class.java))

        assertTrue(server.requestCount("/license.app.example/check") > 0)
        // A timestamp above zero shows the check was recorded even though it failed.
        assertTrue(context.getSharedPreferences(context.packageName + "_preferences", 0).getLong("weathernow.common.license_timestamp", 0) > 0)
        assertFalse(LicenseService.isLicensed(context))
    }
}
