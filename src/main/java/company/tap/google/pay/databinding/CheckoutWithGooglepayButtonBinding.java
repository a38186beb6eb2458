/*
 * Inflates or wraps the checkout_with_googlepay_button layout, a single RelativeLayout that serves
 * as both the root and googlePayButton. Callers pick an inflate overload or call bind on an
 * existing view, and every path passes through bind's null check and cast before the private
 * constructor runs.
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

public final class CheckoutWithGooglepayButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is not a separate child view; it is the root itself, as bind shows.
   */
  @NonNull
  public final RelativeLayout googlePayButton;

  private CheckoutWithGooglepayButtonBinding(@NonNull RelativeLayout rootView,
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
  public static CheckoutWithGooglepayButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckoutWithGooglepayButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the return value is the layout root and not parent, and parent only
    // shapes layout params; adding it afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.checkout_with_googlepay_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckoutWithGooglepayButtonBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with the message "rootView", and a root that is not
    // a RelativeLayout throws ClassCastException below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout googlePayButton = (RelativeLayout) rootView;

    return new CheckoutWithGooglepayButtonBinding((RelativeLayout) rootView, googlePayButton);
  }
}
