/*
 * Robolectric checks of the generated view bindings: each inflates its own layout and exposes its
 * views under the expected ids and types. Binding a view tree that lacks a required view must fail
 * with an error that names the missing id.
 */
package bus.trafficlightbutton

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import bus.trafficlightbutton.databinding.ActivityMainBinding
import bus.trafficlightbutton.databinding.ActivityQrScannerBinding
import bus.trafficlightbutton.databinding.ActivityQrscannerBinding
import bus.trafficlightbutton.databinding.OverlayButtonBinding
import bus.trafficlightbutton.databinding.OverlayLayoutBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun eachBindingInflatesItsOwnLayout() {
        val main = ActivityMainBinding.inflate(inflater)
        // The main layout's root is the button itself, so root and trafficLightButton are the same
        // object.
        assertSame(main.root, main.trafficLightButton)
        assertEquals(R.id.trafficLightButton, main.trafficLightButton.id)
        assertEquals(listOf(R.id.redLight, R.id.yellowLight, R.id.greenLight),
            listOf(main.redLight.id, main.yellowLight.id, main.greenLight.id))

        val button = OverlayButtonBinding.inflate(inflater)
        // OverlayButtonBinding has the same shape: its root is again the button, and its lights
        // use the same ids.
        assertSame(button.root, button.trafficLightButton)
        assertEquals(R.id.greenLight, button.greenLight.id)

        val overlay = OverlayLayoutBinding.inflate(inflater)
        // The overlay layout is a LinearLayout whose three lights are ImageViews.
        assertTrue(overlay.root is LinearLayout)
        assertTrue(listOf(overlay.redLight, overlay.yellowLight, overlay.greenLight).all { it is ImageView })

        // Two bindings with nearly equal names come from two different layouts, and both hold a
        // view with id barcode_scanner.
        val scanner = ActivityQrScannerBinding.inflate(inflater)
        assertTrue(scanner.root is RelativeLayout)
        assertEquals(R.id.barcode_scanner, scanner.barcodeScanner.id)

        val parent = FrameLayout(inflater.context)
        // With attachToParent true the root is added to parent, so parent is the root's parent.
        val qrscanner = ActivityQrscannerBinding.inflate(inflater, parent, true)
        assertSame(parent, qrscanner.root.parent)
        assertEquals(R.id.barcode_scanner, qrscanner.barcodeScanner.id)
        assertEquals(R.id.cancel_overlay, qrscanner.cancelOverlay.id)
    }

    @Test
    fun bindingALayoutThatLacksAViewNamesItsId() {
        val layout = ActivityMainBinding.inflate(inflater).root
        // Removing yellowLight leaves a tree that OverlayButtonBinding can no longer fully bind.
        layout.removeView(layout.findViewById(R.id.yellowLight))
        // The generated bind throws NullPointerException naming the missing id in package:id/name
        // form, and the message is checked exactly.
        val error = assertThrows(NullPointerException::class.java) { OverlayButtonBinding.bind(layout) }
        assertEquals("Missing required view with ID: bus.trafficlightbutton:id/yellowLight", error.message)
    }
}
