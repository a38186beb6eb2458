/*
 * Inflates or wraps the googlepay_button layout, whose single RelativeLayout root is stored as
 * rootView and also exposed as googlePayButton. Both inflate overloads reach bind, which checks
 * and casts the view and then calls the private constructor.
 */
package company.tap.google.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import company.tap.google.pay.R;

public final class GooglepayButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind passes one view to both fields.
   */
  @NonNull
  public final RelativeLayout googlePayButton;

  private GooglepayButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout googlePayButton) {
    this.rootView = rootView;
    this.googlePayButton = googlePayButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GooglepayButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GooglepayButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so that root is the layout and not parent, while parent still supplies
    // layout params; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.googlepay_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GooglepayButtonBinding bind(@NonNull View rootView) {
    // A null view is rejected, and the cast below throws if the root is not a RelativeLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout googlePayButton = (RelativeLayout) rootView;

    return new GooglepayButtonBinding((RelativeLayout) rootView, googlePayButton);
  }
}
