/*
 * Binds the activity_qrscanner layout: a FrameLayout root holding a DecoratedBarcodeView and a
 * cancel_overlay view. inflate builds the tree and passes it to bind, which looks up
 * barcode_scanner, then cancel_overlay, and stops at the first missing one. Otherwise it stores
 * all three views in final fields.
 */
package bus.trafficlightbutton.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import bus.trafficlightbutton.R;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ActivityQrscannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final View cancelOverlay;

  private ActivityQrscannerBinding(@NonNull FrameLayout rootView,
      @NonNull DecoratedBarcodeView barcodeScanner, @NonNull View cancelOverlay) {
    this.rootView = rootView;
    this.barcodeScanner = barcodeScanner;
    this.cancelOverlay = cancelOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrscannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrscannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root for bind; attachment is done
    // separately, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_qrscanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrscannerBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.barcode_scanner;
      DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.cancel_overlay;
      View cancelOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cancelOverlay == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new ActivityQrscannerBinding((FrameLayout) rootView, barcodeScanner, cancelOverlay);
    }
    // id names the lookup that failed: barcode_scanner if the scanner is missing, cancel_overlay
    // if only the overlay is.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
