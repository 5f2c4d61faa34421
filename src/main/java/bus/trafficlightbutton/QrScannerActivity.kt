/*
 * Scans one QR code with the back camera, sends it with the device ID, last known location and
 * stored API key to a scan server as JSON, and reports the outcome as a package-local
 * "SCAN_RESULT" broadcast carrying a status and message. A scan, a 10-second timeout, a screen tap
 * or a denied permission can each end the scan, and the shared isFinished flag makes the first of
 * these win. The network callback stores a key the server returns for qualifying cards, then
 * closes the activity.
 */
package bus.trafficlightbutton

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class QrScannerActivity : AppCompatActivity() {

    private lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Each scan, timeout and tap path checks this flag before acting, so once it is set, later
     * results, the timeout and taps do nothing.
     */
    private var isFinished = false
    /**
     * The single HTTP client reused for this activity's request.
     */
    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        barcodeView = findViewById(R.id.barcode_scanner)
        barcodeView.barcodeView.cameraSettings.requestedCameraId = 0 // back camera

        // decodeContinuous keeps delivering results while the camera runs, so the flag check below
        // is what limits sending to the first decoded code.
        barcodeView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (!isFinished && result != null) {
                    isFinished = true
                    // The raw decoded text becomes the card ID unchanged, so a code reading "DR42"
                    // keeps its prefix for the key-storage check.
                    val cardId = result.text
                    Log.d("QrScanner", "Scanned: $cardId")
                    sendScanToServer(cardId)
                }
            }
        })

        // 10-second timeout
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main thread 10,000 ms after onCreate; the posted callback is never
            // removed, so it relies on the flag to do nothing after an earlier outcome.
            if (!isFinished) {
                Log.d("QrScanner", "Scan timed out")
                broadcastResult("R", "Scan timed out")
                cancelScan()
            }
        }, 10_000)

        //  Cancel scan by tapping anywhere on the screen
        findViewById<android.view.View>(android.R.id.content).setOnTouchListener { _, event ->
            if (event.action == android.view.MotionEvent.ACTION_DOWN && !isFinished) {
                // Reacts only to ACTION_DOWN, and returning true consumes the touch so one tap
                // yields one cancellation.
                broadcastResult("R", "Scan cancelled")
                cancelScan()
                true
            } else false
        }

        // Scanning is already set up before the permission answer arrives; a denial is handled in
        // onRequestPermissionsResult.
        checkPermissions()
    }

    private fun checkPermissions() {
        val needed = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) needed.add(Manifest.permission.CAMERA)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) needed.add(Manifest.permission.ACCESS_FINE_LOCATION)

        // Request code 200 is matched in onRequestPermissionsResult; if both permissions are held,
        // no dialog is shown.
        if (needed.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toTypedArray(), 200)
        }
    }

    private fun cancelScan() {
        if (!isFinished) {
            isFinished = true
            Log.d("QrScanner", "Scan canceled by user")
            finish()
        }
    }

    private fun sendScanToServer(cardId: String) {
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Each branch ends in exactly one doNetworkRequest call, with "unavailable" standing in
        // for the location when permission is missing or the lookup fails.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location ->
                    val gps = location?.let { "${it.latitude},${it.longitude}" } ?: "unavailable"
                    doNetworkRequest(deviceId, cardId, gps)
                }
                .addOnFailureListener {
                    doNetworkRequest(deviceId, cardId, "unavailable")
                }
        } else {
            doNetworkRequest(deviceId, cardId, "unavailable")
        }
    }

    private fun doNetworkRequest(deviceId: String, cardId: String, gps: String) {
        // The currently stored key is sent with every scan, whether or not the server later
        // returns a new one.
        val apiKey = ApiKeyStore.getApiKey(this)

        val json = JSONObject().apply {
            put("deviceId", deviceId)
            put("cardId", cardId)
            put("gpsLocation", gps)
            put("apiKey", apiKey)
        }

        val body = json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )

        val request = Request.Builder()
            .url("https://scan.service.example/scan")
            .post(body)
            .build()

        Log.d("QrScanner", "Attempting server call to ${request.url}")

        // enqueue returns at once and the callbacks run off the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("QrScanner", "Server request failed: ${e.message}")
                broadcastResult("R", "Server unreachable")
                finish()
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the block, including when parsing throws.
                response.use {
                    if (!response.isSuccessful) {
                        broadcastResult("R", "Server error ${response.code}")
                    } else {
                        // A missing body becomes "{}", which parses cleanly and falls back to
                        // status "R" and message "Unknown".
                        val bodyStr = response.body?.string() ?: "{}"
                        try {
                            val resJson = JSONObject(bodyStr)
                            val status = resJson.optString("status", "R")
                            val msg = resJson.optString("message", "Unknown")
                            val returnedKey = resJson.optString("apiKey", "")

                            //  Store apiKey locally if green and QR starts with DR
                            if (cardId.startsWith("DR", ignoreCase = true) &&
                                status.equals("G", ignoreCase = true)) {
                                // Reached only when the card ID starts with "DR" and the status is
                                // "G", both case-insensitively; for example "dr7" with "g" saves
                                // the key, while an empty returned key leaves the stored one
                                // unchanged.
                                if (returnedKey.isNotEmpty()) {
                                    ApiKeyStore.saveApiKey(this@QrScannerActivity, returnedKey)
                                    Log.d("QrScanner", "API key stored locally")
                                }
                            }

                            broadcastResult(status, msg)
                        } catch (e: Exception) {
                            // Malformed JSON is reported as a red result instead of crashing the
                            // callback.
                            broadcastResult("R", "Invalid response")
                        }
                    }
                    // Both the HTTP error and success paths close the activity after broadcasting.
                    finish()
                }
            }
        })
    }

    /**
     * setPackage limits delivery to receivers in this app; listeners read the "status" and
     * "message" extras.
     */
    private fun broadcastResult(status: String, message: String) {
        val intent = Intent("SCAN_RESULT")
        intent.setPackage(packageName)
        intent.putExtra("status", status)
        intent.putExtra("message", message)
        sendBroadcast(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // Any denied permission ends the scan through cancelScan, which finishes without
            // sending a broadcast.
            if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                Log.e("QrScanner", "Required permissions denied")
                cancelScan()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera preview runs only while the activity is in the foreground, paused and resumed
        // with the lifecycle.
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }
}
