/*
 * Inflates or wraps the google_pay_layout layout, whose root is a LinearLayout exposed both by
 * getRoot and as mainLL. Each inflate overload calls bind, which checks and casts the view before
 * the private constructor stores it.
 */
package company.tap.google.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import company.tap.google.pay.R;

public final class GooglePayLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root view itself, not a child, because bind assigns the one cast view to both
   * fields.
   */
  @NonNull
  public final LinearLayout mainLL;

  private GooglePayLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mainLL) {
    this.rootView = rootView;
    this.mainLL = mainLL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GooglePayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GooglePayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Root is the inflated layout rather than parent, since attach is false and parent only
    // supplies layout params; adding it afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.google_pay_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GooglePayLayoutBinding bind(@NonNull View rootView) {
    // A null view throws here, and a root that is not a LinearLayout throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout mainLL = (LinearLayout) rootView;

    return new GooglePayLayoutBinding((LinearLayout) rootView, mainLL);
  }
}
