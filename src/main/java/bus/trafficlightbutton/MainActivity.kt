/*
 * Shows a three-light signal whose button opens QrScannerActivity, and lights one light for each
 * SCAN_RESULT broadcast sent back. onCreate assigns binding before it registers the receiver, so
 * onReceive always finds binding set; onDestroy unregisters that receiver.
 */
package bus.trafficlightbutton

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import bus.trafficlightbutton.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    // QrScannerActivity sends SCAN_RESULT while it is in front, so this stays registered for the
    // activity's whole life.
    private val scanResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // G lights green and Y yellow; any other status, a missing extra included, lights red,
            // so the tests' "X" gives red.
            val lit = when (intent.getStringExtra("status")) {
                "G" -> binding.greenLight
                "Y" -> binding.yellowLight
                else -> binding.redLight
            }
            // Exactly one light ends at full alpha and the other two at 0.2; MainActivityTest
            // counts a light as lit only when its alpha equals 1f.
            for (light in listOf(binding.redLight, binding.yellowLight, binding.greenLight)) {
                light.alpha = if (light == lit) 1f else 0.2f
            }
            Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.trafficLightButton.setOnClickListener {
            startActivity(Intent(this, QrScannerActivity::class.java))
        }

        val filter = IntentFilter("SCAN_RESULT")
        // RECEIVER_NOT_EXPORTED exists from TIRAMISU on and keeps other apps' broadcasts out;
        // older releases take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(scanResultReceiver, filter)
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; the receiver is removed before super.onDestroy
        // runs.
        unregisterReceiver(scanResultReceiver)
        super.onDestroy()
    }
}
