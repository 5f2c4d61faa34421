/*
 * Binds the overlay_layout layout, a LinearLayout root holding three ImageView lights. inflate
 * creates the tree and passes it to bind, which looks up greenLight, redLight and yellowLight in
 * that order and stops at the first one missing. Otherwise it hands all of them to the private
 * constructor for storage in final fields.
 */
package bus.trafficlightbutton.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import bus.trafficlightbutton.R;

public final class OverlayLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView greenLight;

  @NonNull
  public final ImageView redLight;

  @NonNull
  public final ImageView yellowLight;

  private OverlayLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView greenLight,
      @NonNull ImageView redLight, @NonNull ImageView yellowLight) {
    this.rootView = rootView;
    this.greenLight = greenLight;
    this.redLight = redLight;
    this.yellowLight = yellowLight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root for bind; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.overlay_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.greenLight;
      // findChildViewById is generic, so each result is typed as ImageView here; a view with this
      // id of another type fails with ClassCastException.
      ImageView greenLight = ViewBindings.findChildViewById(rootView, id);
      if (greenLight == null) {
        break missingId;
      }

      id = R.id.redLight;
      ImageView redLight = ViewBindings.findChildViewById(rootView, id);
      if (redLight == null) {
        break missingId;
      }

      id = R.id.yellowLight;
      ImageView yellowLight = ViewBindings.findChildViewById(rootView, id);
      if (yellowLight == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new OverlayLayoutBinding((LinearLayout) rootView, greenLight, redLight, yellowLight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
