package bus.trafficlightbutton

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Tasks
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import scanserver.ScanServer
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Does the phone's part: gives it an id and grants the scanner's permissions. */
fun actAsDevice() {
    val app = RuntimeEnvironment.getApplication()
    // The id is fixed so requests carry a known deviceId;
    // gpsLocationIsTheLastLocationOrUnavailable expects "device-1".
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
}

/** Does the camera's part: hands the scanned text to the barcode view the way a decode does. */
fun scan(activity: QrScannerActivity, text: String) {
    val barcodeView = activity.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).barcodeView
    // resultHandler is private in BarcodeView, so reflection reads it; the message is only queued
    // here, and runs when results or an idle call drives the looper.
    val resultHandler = BarcodeView::class.java.getDeclaredField("resultHandler")
        .apply { isAccessible = true }.get(barcodeView) as Handler
    val result = BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)
    Message.obtain(resultHandler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result)
        .sendToTarget()
}

/** Runs the main looper until the activity finishes, then takes the results broadcast so far. */
fun results(activity: QrScannerActivity): List<Pair<String?, String?>> {
    var waits = 0
    // The reply comes from another thread, so real time must pass; waits++ < 500 allows at most
    // 500 rounds of idle plus 20 ms, about 10 seconds, and an activity that never finishes just
    // ends the loop.
    while (!activity.isFinishing && waits++ < 500) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // One more idle runs whatever the last round queued, so broadcasts posted just then are
    // counted.
    shadowOf(Looper.getMainLooper()).idle()
    val app = RuntimeEnvironment.getApplication()
    // Only SCAN_RESULT broadcasts limited to this app's package count; clearing them lets the next
    // call see only newer ones, which aTouchCancelsTheScan relies on to show nothing more came.
    val sent = shadowOf(app).broadcastIntents
        .filter { it.action == "SCAN_RESULT" && it.`package` == app.packageName }
        .map { it.getStringExtra("status") to it.getStringExtra("message") }
    shadowOf(app).clearBroadcastIntents()
    return sent
}

@RunWith(RobolectricTestRunner::class)
class QrScannerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HttpsServer? = null

    @Before
    fun setUp() = actAsDevice()

    @After
    fun tearDown() {
        server?.stop(0)
    }

    /**
     * setup takes the activity through create, start and resume, so it is ready for a scan.
     */
    private fun launch() = Robolectric.buildActivity(QrScannerActivity::class.java).setup().get()

    /**
     * Without an activity argument each call launches a fresh one, so a test can scan several
     * times in a row.
     */
    private fun scanAndWait(cardId: String, activity: QrScannerActivity = launch()): List<Pair<String?, String?>> {
        scan(activity, cardId)
        return results(activity)
    }

    /** In place of the stand-in, a server of the test's own that answers body and keeps each scan. */
    private fun answerWith(body: String): List<JSONObject> {
        // Any earlier server is stopped first, since the new one binds the same port 443.
        server?.stop(0)
        // The handler adds from the server's thread while the test reads on its own, hence a
        // concurrent list.
        val scans = CopyOnWriteArrayList<JSONObject>()
        // listen gives the same address and certificate as ScanServer.start, but only this handler
        // is mounted on /scan.
        server = ScanServer.listen(443).apply {
            createContext("/scan") { exchange ->
                scans += JSONObject(String(exchange.requestBody.readAllBytes()))
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        return scans
    }

    @Test
    fun aScanReachesTheServerAndItsAnswerIsBroadcast() {
        server = ScanServer.start()
        val activity = launch()
        // With no key stored, ScanServer answers a non-driver card with R and "Device not
        // registered", and the activity finishes after broadcasting it.
        assertEquals(listOf("R" to "Device not registered"), scanAndWait("CARD-7", activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDriverCardsKeyIsStoredAndSentWithLaterScans() {
        server = ScanServer.start()
        // DR-42 starts with DR, so ScanServer issues a new random key; CARD-1 is then accepted
        // only because the activity stored that key and sends it, where ScanServer finds it among
        // its issued keys.
        assertEquals(listOf("G" to "Driver card DR-42 registered"), scanAndWait("DR-42"))
        val key = ApiKeyStore.getApiKey(app)
        assertEquals(listOf("G" to "Card CARD-1 accepted"), scanAndWait("CARD-1"))
        // The answer to CARD-1 carries no apiKey, so the stored key must stay as it was.
        assertEquals(key, ApiKeyStore.getApiKey(app))
    }

    @Test
    fun otherAnswersKeepTheStoredKey() {
        ApiKeyStore.saveApiKey(app, "stored")
        // The three answers are a yellow one to a driver card, a green one to another card, and a
        // green driver answer without a key; none of them may replace "stored".
        answerWith("""{"status":"Y","message":"Wait","apiKey":"other"}""")
        scanAndWait("DR-1")
        answerWith("""{"status":"G","message":"Welcome","apiKey":"other"}""")
        scanAndWait("CARD-1")
        // Only the last server's list is kept; single() also checks that exactly one scan reached
        // it, and that scan must carry the stored key.
        val scans = answerWith("""{"status":"G","message":"Welcome"}""")
        scanAndWait("DR-1")
        assertEquals("stored", ApiKeyStore.getApiKey(app))
        assertEquals("stored", scans.single().getString("apiKey"))
    }

    @Test
    fun serverTroubleIsShownInRed() {
        // No server listens yet, so the connection fails.
        assertEquals(listOf("R" to "Server unreachable"), scanAndWait("CARD-1"))
        server = ScanServer.start()
        // An empty card id makes ScanServer reply 400 in plain text, and the activity reports that
        // code.
        assertEquals(listOf("R" to "Server error 400"), scanAndWait(""))
        answerWith("""["G"]""")
        // A JSON array where an object is expected gives "Invalid response".
        assertEquals(listOf("R" to "Invalid response"), scanAndWait("CARD-1"))
        answerWith("{}")
        // An object without status or message must still give red, with "Unknown" as its text.
        assertEquals(listOf("R" to "Unknown"), scanAndWait("CARD-1"))
    }

    @Test
    fun tenSecondsWithoutAScanTimeOutOnce() {
        val created = SystemClock.uptimeMillis()
        val activity = launch()
        // created is read before launch, so this idle stops 1 ms short of 10 s after it: with
        // created 100 and the clock at 150 after launch, it idles 9949 ms and reaches 10099.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 9_999 - SystemClock.uptimeMillis()))
        assertFalse(activity.isFinishing)
        // This millisecond completes the 10 seconds, and the activity must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(activity.isFinishing)
        // A scan and a touch after the timeout must add no further result, so results holds the
        // timeout alone.
        scan(activity, "CARD-1")
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160f, 300f, 0))
        assertEquals(listOf("R" to "Scan timed out"), results(activity))
    }

    @Test
    fun aTouchCancelsTheScan() {
        val activity = launch()
        // A move must not cancel; only the touch-down that follows does.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160f, 300f, 0))
        assertFalse(activity.isFinishing)
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160f, 300f, 0))
        assertTrue(activity.isFinishing)
        assertEquals(listOf("R" to "Scan cancelled"), results(activity))
        // After a cancel, letting the 10 s timeout pass must broadcast nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(emptyList<Any>(), results(activity))
    }

    @Test
    fun itAsksForThePermissionsAndADenialFinishesSilently() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // Each answer is tried on a fresh activity: camera granted with location denied, and the
        // empty arrays Android passes when a request is cancelled; both must finish without any
        // broadcast.
        for (answer in listOf(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED), intArrayOf())) {
            val activity = launch()
            val request = shadowOf(activity).lastRequestedPermission
            // The activity must ask for both permissions at once, camera first, with request code
            // 200.
            assertEquals(200, request.requestCode)
            assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                request.requestedPermissions.toList())
            // Robolectric does not answer the request by itself, so the result is passed in by
            // hand.
            activity.onRequestPermissionsResult(200, request.requestedPermissions, answer)
            assertTrue(activity.isFinishing)
            assertEquals(emptyList<Any>(), results(activity))
        }
    }

    @Test
    fun gpsLocationIsTheLastLocationOrUnavailable() {
        val scans = answerWith("""{"status":"G","message":"Welcome"}""")
        val located = launch()
        val location = Location("gps").apply { latitude = 52.5; longitude = 13.25 }
        // Proxy needs an interface; this one answers getLastLocation with a finished task holding
        // the location and throws for any other method.
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
            if (method.name == "getLastLocation") Tasks.forResult(location) else throw UnsupportedOperationException(method.name)
        }
        // fusedLocationClient is private and is replaced after launch, so the swap must come
        // before the scan.
        QrScannerActivity::class.java.getDeclaredField("fusedLocationClient").apply { isAccessible = true }.set(located, client)
        scanAndWait("CARD-1", located)
        // CARD-2 runs on a freshly launched activity with its own client, for which the test
        // expects "unavailable".
        scanAndWait("CARD-2")
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With fine location denied, the location must be reported as "unavailable".
        scanAndWait("CARD-3")
        // All three scans reach the same server in order; a location is sent as
        // latitude,longitude, so 52.5 and 13.25 give "52.5,13.25".
        assertEquals(listOf("52.5,13.25", "unavailable", "unavailable"), scans.map { it.getString("gpsLocation") })
        assertEquals("device-1", scans.first().getString("deviceId"))
    }
}
