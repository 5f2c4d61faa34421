/*
 * Binds the overlay_button layout, whose root LinearLayout holds greenLight, redLight and
 * yellowLight views. Both inflate overloads end in bind, which checks each light in that order and
 * throws on the first absent one; the private constructor keeps the found views in final fields.
 */
package bus.trafficlightbutton.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import bus.trafficlightbutton.R;

public final class OverlayButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View greenLight;

  @NonNull
  public final View redLight;

  @NonNull
  public final LinearLayout trafficLightButton;

  @NonNull
  public final View yellowLight;

  private OverlayButtonBinding(@NonNull LinearLayout rootView, @NonNull View greenLight,
      @NonNull View redLight, @NonNull LinearLayout trafficLightButton,
      @NonNull View yellowLight) {
    this.rootView = rootView;
    this.greenLight = greenLight;
    this.redLight = redLight;
    this.trafficLightButton = trafficLightButton;
    this.yellowLight = yellowLight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, comes back for bind; addView below
    // then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayButtonBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.greenLight;
      View greenLight = ViewBindings.findChildViewById(rootView, id);
      if (greenLight == null) {
        break missingId;
      }

      id = R.id.redLight;
      View redLight = ViewBindings.findChildViewById(rootView, id);
      if (redLight == null) {
        break missingId;
      }

      // The root doubles as trafficLightButton, so it equals getRoot(); a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout trafficLightButton = (LinearLayout) rootView;

      id = R.id.yellowLight;
      View yellowLight = ViewBindings.findChildViewById(rootView, id);
      if (yellowLight == null) {
        break missingId;
      }

      return new OverlayButtonBinding((LinearLayout) rootView, greenLight, redLight,
          trafficLightButton, yellowLight);
    }
    // id is the last id tried, e.g. R.id.redLight when greenLight was found and redLight was not,
    // so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
