/*
 * Inflates or wraps the activity_google_api layout and keeps its ConstraintLayout root for
 * getRoot. Both inflate overloads end in bind, and the private constructor leaves these static
 * factories as the only way to build an instance.
 */
package company.tap.google.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import company.tap.google.pay.R;

public final class ActivityGoogleApiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityGoogleApiBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleApiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleApiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, parent only supplies layout params, so root is the layout itself
    // rather than the parent; attachToParent true then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_google_api, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleApiBinding bind(@NonNull View rootView) {
    // A null view is rejected here, and a root that is not a ConstraintLayout fails with
    // ClassCastException in the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityGoogleApiBinding((ConstraintLayout) rootView);
  }
}
