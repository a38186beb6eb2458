/*
 * Builds the bookings tab: a two-tab TabLayout (current and past) kept in step with a ViewPager
 * whose BookingPagerAdapter supplies one child fragment per tab. If no customer id is stored,
 * onCreateView first resets the login-related stored values and shows a phone-login sheet that
 * cannot be cancelled. A valid number there is logged to Mixpanel and passed to VerifyOTP.
 * currentPage follows whichever page is selected.
 */
package com.dalvolin.srvme.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.BusinessLogin;
import com.dalvolin.srvme.activities.VerifyOTP;
import com.dalvolin.srvme.custom.BookingPagerAdapter;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

public class BookingFragment extends Fragment {
    private static final String TAG = BookingFragment.class.getSimpleName();
    TabLayout tabLayout;
    ViewPager viewPager;
    private MixpanelAPI mixpanel;
    public static String message;
    /**
     * Index of the last selected page: 0 is the current tab and 1 is the past tab, following the
     * order the tabs are added. It stays 0 until a selection happens.
     */
    public int currentPage;
    PreferenceUtils pref;
    /**
     * Set only after a number passes validation in loginDialog, and sent with the submit event by
     * updateMixPanel.
     */
    private String mobileNumberValue;
    private boolean fromInside = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        pref = new PreferenceUtils(getActivity());
        mixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");

        // Guests get the login sheet first, but the tabs below are still built behind it.
        if (getCustomerId(getActivity()).isEmpty()) {
            initParams();
            loginDialog();
        }

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.appcolor));
        // The first colour is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#9aa8a5"),Color.parseColor("#02251c"));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.current_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.past_tab)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = view.findViewById(R.id.pager);
        // The page count is taken from the tab count, here 2, so pages and tabs map one to one by
        // index.
        final BookingPagerAdapter adapter = new BookingPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the user swipes. The tab listener below does
        // the reverse, so both stay in sync whichever one the user touches.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs both for swipes and for tab taps, because setCurrentItem in the tab
                // listener also selects a page.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps the pager to the page with the same index as the tapped tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    /**
     * Returns an empty string when no customer is stored or reading it throws, so the isEmpty()
     * check in onCreateView treats both cases as a guest.
     */
    public static String getCustomerId(Context context) {
        try {
            Customer customer = GM.getCustomer(context);
            return customer != null ? customer.getCustomer_id() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private void loginDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.confirmlogin, null);

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(),R.style.BottomSheetThemewhite);
        // Back presses and outside taps cannot close the sheet; only the close button or a valid
        // submit dismisses it.
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.setContentView(dialogView);
        mBottomSheetDialog.show();

        EditText e_mob_no = mBottomSheetDialog.findViewById(R.id.e_mob_no);
        TextView txt_save = mBottomSheetDialog.findViewById(R.id.txt_save);
        RelativeLayout close_dialog = mBottomSheetDialog.findViewById(R.id.close_dialog);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid number only switches the field to the error background and keeps the
                // sheet open.
                if (Constants.isValidPhone(e_mob_no.getText().toString())) {
                    e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                    mobileNumberValue = e_mob_no.getText().toString();
                    phoneLogin("+965", e_mob_no.getText().toString(), "KU");
                    // The sheet is dismissed after VerifyOTP starts, so returning from that screen
                    // shows the tabs rather than the sheet.
                    mBottomSheetDialog.dismiss();
                } else {
                    e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
                }
            }
        });

        TextView txt_business_login = mBottomSheetDialog.findViewById(R.id.txt_business_login);
        txt_business_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BusinessLogin.class);
                startActivity(intent);
            }
        });

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

    }

    /**
     * Logs the submit event, blanks temp_facebook_id, and passes only the number and the +965 code
     * to VerifyOTP; countryIsoCode is not read.
     */
    public void phoneLogin(final String countryCode, final String etMobileNo, String countryIsoCode) {
        updateMixPanel("LogIn Page_Submit");
        GM.save(getActivity(), "temp_facebook_id", "");
        Intent intent = new Intent(getActivity(), VerifyOTP.class);
        intent.putExtra("mobile_number", etMobileNo);
        intent.putExtra("code", countryCode);
        startActivity(intent);
    }

    /**
     * Each event carries the language, the platform, the stored GAID value and the validated phone
     * number as properties.
     */
    private void updateMixPanel(String eventName) {
        new MixpanelHelper().update(mixpanel, eventName,
                new MixItem("s_language", InfoHelperKt.getLanguage(getActivity())),
                new MixItem("s_platform", InfoHelperKt.getPlatform()),
                new MixItem("s_ga_id", GM.get(getActivity(), "GAID")),
                new MixItem("s_userPhoneNumber", mobileNumberValue)
        );
    }

    /**
     * Resets stored session fields to a plain customer before the login sheet opens: customer_type
     * "1", an empty branch id and name, and business_profile false.
     */
    private void initParams() {
        GM.save(getActivity(), "temp_facebook_id", "");
        GM.save(getActivity(), "customer_type", "1");
        GM.save(getActivity(), "branch_id", "");
        GM.save(getActivity(), "branch_name", "");
        GM.save(getActivity(), "business_profile", false);
    }
}
