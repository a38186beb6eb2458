/*
 * Inflates or wraps the subscribe_with_google_pay layout, a single RelativeLayout exposed as the
 * root and as googlePayButton. Both inflate overloads delegate to bind, which checks for null,
 * casts the view and builds the holder through the private constructor, so these factories are the
 * only way to get an instance.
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

public final class SubscribeWithGooglePayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, so the button and the root cannot diverge.
   */
  @NonNull
  public final RelativeLayout googlePayButton;

  private SubscribeWithGooglePayBinding(@NonNull RelativeLayout rootView,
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
  public static SubscribeWithGooglePayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscribeWithGooglePayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself, and parent only supplies layout params;
    // attaching afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.subscribe_with_google_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscribeWithGooglePayBinding bind(@NonNull View rootView) {
    // Null is rejected with a NullPointerException, and a root that is not a RelativeLayout fails
    // at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout googlePayButton = (RelativeLayout) rootView;

    return new SubscribeWithGooglePayBinding((RelativeLayout) rootView, googlePayButton);
  }
}
