/*
 * Inflates or wraps the plain_googlepay_button layout, whose RelativeLayout root is available both
 * from getRoot and as googlePayButton. Every path, whether one of the two inflate overloads or a
 * direct bind call, runs bind's null check and cast before the private constructor.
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

public final class PlainGooglepayButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the root view itself rather than a child, as bind passes the same object to both
   * fields.
   */
  @NonNull
  public final RelativeLayout googlePayButton;

  private PlainGooglepayButtonBinding(@NonNull RelativeLayout rootView,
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
  public static PlainGooglepayButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlainGooglepayButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the returned view is the layout root and not parent, while parent
    // still supplies layout params; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.plain_googlepay_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlainGooglepayButtonBinding bind(@NonNull View rootView) {
    // A null view throws here, and a root that is not a RelativeLayout throws ClassCastException
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout googlePayButton = (RelativeLayout) rootView;

    return new PlainGooglepayButtonBinding((RelativeLayout) rootView, googlePayButton);
  }
}
