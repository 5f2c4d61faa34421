/*
 * Robolectric tests of MainActivity. They check that its button and lights are shown and a tap
 * starts QrScannerActivity. They also check that a full scan answered by ScanServer ends with the
 * matching light and toast, and that SCAN_RESULT broadcasts sent directly light one light each. A
 * server started by a test is stopped after it.
 */
package bus.trafficlightbutton

import android.content.Intent
import android.view.View
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import scanserver.ScanServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var server: HttpsServer? = null

    @After
    fun tearDown() {
        // stop(0) closes at once and frees port 443 for the next test's server.
        server?.stop(0)
    }

    /**
     * Reads the lights in red, yellow, green order, so listOf(false, false, true) means only green
     * is at alpha 1f.
     */
    private fun MainActivity.lit() = listOf(R.id.redLight, R.id.yellowLight, R.id.greenLight)
        .map { findViewById<View>(it).alpha == 1f }

    @Test
    fun itShowsTheTrafficLightAndATapOpensTheScanner() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.trafficLightButton, R.id.redLight, R.id.yellowLight, R.id.greenLight)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
        main.findViewById<View>(R.id.trafficLightButton).performClick()
        assertEquals(QrScannerActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun aScansAnswerLightsItsLightAndShowsItsMessage() {
        actAsDevice()
        server = ScanServer.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.trafficLightButton).performClick()
        // The scanner is built from the very intent the click started, as the system would launch
        // it.
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        scan(scanner, "DR-9")
        // results runs the main looper until the scanner finishes, and that same looper delivers
        // the broadcast to main's receiver, which is what lights green here.
        results(scanner)
        assertEquals(listOf(false, false, true), main.lit())
        assertEquals("Driver card DR-9 registered", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachStatusLightsOneLight() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Y lights yellow; X, which the receiver does not know, falls through to red, and each
        // round's toast carries that round's message.
        for ((status, lit) in listOf("Y" to listOf(false, true, false), "X" to listOf(true, false, false))) {
            main.sendBroadcast(Intent("SCAN_RESULT").setPackage(main.packageName).putExtra("status", status)
                .putExtra("message", "Status $status"))
            // The broadcast reaches onReceive only once the main looper runs.
            ShadowLooper.idleMainLooper()
            assertEquals(lit, main.lit())
            assertEquals("Status $status", ShadowToast.getTextOfLatestToast())
        }
    }
}
