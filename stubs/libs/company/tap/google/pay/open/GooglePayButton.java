// Stand-in for the Tap Payments Google Pay kit (not served by the registry): only the members this project calls.
package company.tap.google.pay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import company.tap.google.pay.databinding.BookWithGooglepayButtonBinding;
import company.tap.google.pay.databinding.GooglePayLayoutBinding;
import company.tap.google.pay.databinding.PayWithGooglePayBinding;
import company.tap.google.pay.open.enums.GooglePayButtonType;

/**
 * The Google Pay button view: setGooglePayButtonType puts the button of that type in it, as
 * buttonView.
 */
public class GooglePayButton extends LinearLayout {

    public View buttonView;
    private final GooglePayLayoutBinding binding;

    public GooglePayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = GooglePayLayoutBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setGooglePayButtonType(GooglePayButtonType type) {
        binding.mainLL.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        buttonView = type == GooglePayButtonType.BOOK_WITH_GOOGLE_PAY
                ? BookWithGooglepayButtonBinding.inflate(inflater, binding.mainLL, true).getRoot()
                : PayWithGooglePayBinding.inflate(inflater, binding.mainLL, true).getRoot();
    }
}
