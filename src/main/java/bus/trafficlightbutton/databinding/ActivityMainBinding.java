/*
 * Binds the activity_main layout. Either inflate overload builds the view tree and passes it to
 * bind, which checks that greenLight, redLight and yellowLight exist before the private
 * constructor stores them in final fields. bind also accepts a tree inflated elsewhere.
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

public final class ActivityMainBinding implements ViewBinding {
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

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull View greenLight,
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
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which bind
    // needs. Attaching is done by hand below, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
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

      // trafficLightButton is the root itself, so it and getRoot return the same object; a root
      // that is not a LinearLayout fails here with ClassCastException.
      LinearLayout trafficLightButton = (LinearLayout) rootView;

      id = R.id.yellowLight;
      View yellowLight = ViewBindings.findChildViewById(rootView, id);
      if (yellowLight == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, greenLight, redLight,
          trafficLightButton, yellowLight);
    }
    // id still holds the last lookup tried: if greenLight and redLight are found but yellowLight
    // is absent, the message names yellowLight in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
