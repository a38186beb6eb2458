/*
 * Builds the account tab. onCreateView inflates the layout and picks which panels show from stored
 * state: the AMC_BANNER value, the subscription status, and whether a customer id is stored. It
 * also wires each row to open another screen or a custom tab. Tapping the mobile-number row resets
 * the login-related stored values with initParams, then opens a phone-entry bottom sheet; a valid
 * submit records a Mixpanel event and hands the number to VerifyOTP. Logging out sends one JSON
 * request through a lazily created request queue, which onDestroyView stops, and success clears
 * the default shared preferences and restarts at SplashActivity.
 */
package com.dalvolin.srvme.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.AboutSrvme;
import com.dalvolin.srvme.activities.BusinessLogin;
import com.dalvolin.srvme.activities.ContactUsScreen;
import com.dalvolin.srvme.activities.Language;
import com.dalvolin.srvme.activities.Notifications;
import com.dalvolin.srvme.activities.Payments;
import com.dalvolin.srvme.activities.PersonalData;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.activities.VerifyOTP;
import com.dalvolin.srvme.activities.Wallet;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.plus.SubscriptionDetailsScreen;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountFragment extends Fragment {
    SharedPreferences sharedPreferences;
    RelativeLayout relative_before_login, relative_after_login;
    TextView txt_name, t_login_mobno, version;
    LinearLayout linear_personal, faq, about, about_srvme, linear_subscribe, linear_subscribed, contact_us_ll,
            contact_layout, faq_layout, lang_layout, linear_notifications, linear_language, linear_payments, linear_wallet;
    CardView logout;
    private MixpanelAPI mixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;
    String language;
    String fulltext;

    private Timer timer;
    private TimerTask timerTask;
    private boolean fromInside = false;
    private CustomDialog progressDialog;
    /**
     * Holds the last number that passed validation in loginDialog; updateMixPanel attaches it to
     * the submit event as s_userPhoneNumber.
     */
    private String mobileNumberValue;
    private boolean et_change = false;
    /**
     * Created on the first logout attempt and reused for later ones; onDestroyView stops it and
     * resets it to null, so the next view builds a fresh queue.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        mixpanel = MixpanelAPI.getInstance(getActivity(), "YOUR_MIXPANEL_TOKEN");

        relative_before_login = v.findViewById(R.id.relative_before_login);
        relative_after_login = v.findViewById(R.id.relative_after_login);

        faq = v.findViewById(R.id.faq);
        about = v.findViewById(R.id.about);
        logout = v.findViewById(R.id.cardc);
        about_srvme = v.findViewById(R.id.about_srvme);
        contact_us_ll = v.findViewById(R.id.contact_us_ll);
        contact_layout = v.findViewById(R.id.contact_layout);
        faq_layout = v.findViewById(R.id.faq_layout);
        t_login_mobno = v.findViewById(R.id.t_login_mobno);
        lang_layout = v.findViewById(R.id.lang_layout);
        txt_name = v.findViewById(R.id.txt_name);
        linear_subscribe = v.findViewById(R.id.linear_subscribe);
        linear_subscribed = v.findViewById(R.id.linear_subscribed);

        // An empty AMC_BANNER value hides both subscription rows; otherwise exactly one of them is
        // shown, chosen by GM.isSubscribed, and only that row gets a click listener.
        if (GM.get(getContext(), "AMC_BANNER").isEmpty()) {
            linear_subscribe.setVisibility(View.GONE);
            linear_subscribed.setVisibility(View.GONE);
        } else {
            if (GM.isSubscribed(getContext())) {
                linear_subscribe.setVisibility(View.GONE);
                linear_subscribed.setVisibility(View.VISIBLE);
                linear_subscribed.setOnClickListener(v1 -> getContext().startActivity(new Intent(getContext(), SubscriptionDetailsScreen.class)));
            } else {
                linear_subscribe.setVisibility(View.VISIBLE);
                linear_subscribed.setVisibility(View.GONE);
                linear_subscribe.setOnClickListener(view -> {
                    try {
                        // The extra is the first element of the stored banner JSON's success
                        // array, turned back into text. A malformed value, a missing array or an
                        // empty array throws inside the try, so the tap only prints a stack trace
                        // and opens nothing.
                        getContext().startActivity(new Intent(getContext(), SubscribePlusScreen.class)
                                .putExtra("rawData", (new JSONObject(GM.get(getContext(), "AMC_BANNER")).optJSONArray("success").optJSONObject(0)).toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        // With no customer id the guest panel is shown; otherwise the signed-in panel is shown
        // with the stored first name.
        if (getCustomerId(getActivity()).isEmpty()) {
            relative_before_login.setVisibility(View.VISIBLE);
            relative_after_login.setVisibility(View.GONE);
        } else {
            relative_before_login.setVisibility(View.GONE);
            relative_after_login.setVisibility(View.VISIBLE);
            txt_name.setText(getName());
        }

        version = v.findViewById(R.id.version);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version1 = pInfo.versionName;
            version.setText(getString(R.string.version_name));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        linear_personal = v.findViewById(R.id.linear_personal);
        linear_personal.setOnClickListener(view -> startActivity(new Intent(getActivity(), PersonalData.class)));
        linear_language = v.findViewById(R.id.linear_language);
        linear_language.setOnClickListener(view -> startActivity(new Intent(getActivity(), Language.class)));
        lang_layout.setOnClickListener(view -> startActivity(new Intent(getActivity(), Language.class)));

        linear_payments = v.findViewById(R.id.linear_payments);
        linear_payments.setOnClickListener(view -> startActivity(new Intent(getActivity(), Payments.class)));
        linear_wallet = v.findViewById(R.id.linear_wallet);
        linear_wallet.setOnClickListener(view -> startActivity(new Intent(getActivity(), Wallet.class)));
        linear_notifications = v.findViewById(R.id.linear_notifications);
        linear_notifications.setOnClickListener(view -> startActivity(new Intent(getActivity(), Notifications.class)));

        // initParams runs before the sheet opens, so a new login starts as a plain customer with
        // no branch and no business profile.
        t_login_mobno.setOnClickListener(view -> {
            initParams();
            loginDialog();
        });

        GM.getB(getContext(), "business_profile");

        logout.setOnClickListener(v1 -> {
            final View dialogView = View.inflate(getContext(), R.layout.dialog_alert, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // The window background is made transparent so only the dialog_alert layout's own
            // shape is visible around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            TextView message = dialogView.findViewById(R.id.message);
            message.setText(getActivity().getString(R.string.are_you_sure_to_log_out));

            dialogView.findViewById(R.id.ok).setOnClickListener(v2 -> {
                // The customer id is read again when OK is pressed, not when the dialog was built.
                logOut(getCustomerId(getActivity()));
                dialog.dismiss();
            });

            dialogView.findViewById(R.id.cancel).setOnClickListener(v3 -> dialog.dismiss());
        });

        about.setOnClickListener(view -> startActivity(new Intent(getContext(), AboutSrvme.class)));
        about_srvme.setOnClickListener(view -> startActivity(new Intent(getContext(), AboutSrvme.class)));
        contact_us_ll.setOnClickListener(view -> startActivity(new Intent(getContext(), ContactUsScreen.class)));
        contact_layout.setOnClickListener(view -> startActivity(new Intent(getContext(), ContactUsScreen.class)));
        // Both FAQ entry points open the same faq.php page under Constants.DOMAIN in a custom tab
        // rather than in an app screen.
        faq.setOnClickListener(view -> redirectUsingCustomTab(Constants.DOMAIN  + "faq.php"));
        faq_layout.setOnClickListener(view -> redirectUsingCustomTab(Constants.DOMAIN  + "faq.php"));

        return v;
    }

    /**
     * Returns an empty string when no customer is stored or reading it throws, so callers can use
     * isEmpty() as the logged-out test.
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

        // This sheet can be cancelled and is left open after VerifyOTP starts, unlike the
        // non-cancelable one in BookingFragment.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(),R.style.BottomSheetThemewhite);
        mBottomSheetDialog.setContentView(dialogView);
        mBottomSheetDialog.show();

        EditText e_mob_no = mBottomSheetDialog.findViewById(R.id.e_mob_no);
        TextView txt_save = mBottomSheetDialog.findViewById(R.id.txt_save);
        RelativeLayout close_dialog = mBottomSheetDialog.findViewById(R.id.close_dialog);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A number that fails Constants.isValidPhone only switches the field to the error
                // background and sends nothing; a valid one restores the normal background first.
                if (Constants.isValidPhone(e_mob_no.getText().toString())) {
                    e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                    mobileNumberValue = e_mob_no.getText().toString();
                    // The country code is fixed at +965; phoneLogin receives the ISO code argument
                    // but does not read it.
                    phoneLogin("+965", e_mob_no.getText().toString(), "KU");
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
     * Logs the submit event before starting VerifyOTP. Only the number and the country code travel
     * in the intent, and temp_facebook_id is blanked in storage first.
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
     * Each event carries the language, the platform, the stored GAID value and the last validated
     * phone number as properties.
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
     * Resets stored session fields to a plain customer: customer_type "1", an empty branch id and
     * name, and business_profile false.
     */
    private void initParams() {
        GM.save(getActivity(), "temp_facebook_id", "");
        GM.save(getActivity(), "customer_type", "1");
        GM.save(getActivity(), "branch_id", "");
        GM.save(getActivity(), "branch_name", "");
        GM.save(getActivity(), "business_profile", false);
    }

    /**
     * Sends a body of the form {mod, data_arr}. An empty stored branch_id sends mod
     * CUSTOMER_LOGOUT with only customer_id. A non-empty one, for example "12", sends
     * BUSINESS_LOGOUT with customer_id, branch_id "12" and the stored device token as device_id.
     */
    private void logOut(String customerId) {
        try {
            String branchId = GM.get(getContext(), "branch_id");
            String deviceToken = GM.get(getContext(), "device_token");
            String url = Constants.customerlogout;

            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("customer_id", customerId);

            if (branchId.isEmpty()) {
                jsonObject.put("mod", "CUSTOMER_LOGOUT");
            } else {
                jsonObject.put("mod", "BUSINESS_LOGOUT");
                data_arr.put("branch_id", branchId);
                data_arr.put("device_id", deviceToken);
            }

            jsonObject.put("data_arr", data_arr);

            // A local dialog, separate from the progressDialog field, so each request's listeners
            // dismiss exactly the dialog that request showed.
            final CustomDialog progressDialog = new CustomDialog(getContext());
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // The outcome depends only on status_message. "success" in any letter
                            // case finishes the logout. A message containing "customer id",
                            // ignoring case, means the session is gone. Anything else is shown as
                            // an error on the logout card.
                            if (response.optString("status_message").equalsIgnoreCase("success")) {
                                logOutDone();
                            } else if (response.optString("status_message").toLowerCase().contains("Customer Id".toLowerCase())) {
                                showSessionExpiredDialog();
                            } else {
                                GM.showError(logout, response.optString("status_message"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Network failures and timeouts show a fixed message and leave stored
                        // state untouched, so the user stays signed in.
                        VolleyLog.e("Error: ", error.getMessage());
                        GM.showError(logout, "Can't log out");
                    }
                }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };

            // Sets a 120000 ms (120-second) timeout with a backoff multiplier of 1.0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 1.0f));
            requestQueue.add(jsonObjectRequest);
            // The dialog is shown after the request is queued. Volley delivers results on the main
            // thread in a later turn, so no listener can dismiss the dialog before this call shows
            // it.
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Clears every key in the default shared preferences, then opens SplashActivity and finishes
     * the host activity so Back does not return to the signed-in screen.
     */
    private void logOutDone() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit().clear().apply();

        startActivity(new Intent(getContext(), SplashActivity.class));
        getActivity().finish();
    }

    private void redirectUsingCustomTab(String url) {
        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Both the main and the secondary toolbar use the white colour resource.
        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.white));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.white));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getContext(), uri);
    }

    /**
     * However the dialog is dismissed, the handler logs a Facebook app event and restarts at
     * SplashActivity; unlike logOutDone, it does not clear preferences.
     */
    private void showSessionExpiredDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
            .setMessage(getString(R.string.login_again))
            .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppEventsLogger.newLogger(getContext()).logEvent("Forced Sign up shown");
                    startActivity(new Intent(getContext(), SplashActivity.class));
                    getActivity().finish();
                }
            })
            .show();
    }

    /**
     * Any failure, including having no stored customer, gives an empty name instead of an
     * exception.
     */
    private String getName() {
        try {
            Customer customer = GM.getCustomer(getActivity());
            return customer.getFirst_name();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The screen's one request queue and its threads end with the view.
        if (requestQueue != null) requestQueue.stop();
        requestQueue = null;
    }
}
