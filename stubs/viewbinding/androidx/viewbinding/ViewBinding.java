// Stand-in for androidx.viewbinding's ViewBinding, which the registries here do not serve: the one
// member the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
