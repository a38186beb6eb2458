/*
 * Sells a yearly plan. It shows the plan details passed in as JSON, works out how much is still
 * due after the customer's wallet balance, and takes payment by KNET link, card or wallet. The
 * plan JSON in rawData is shared state: onCreate fills it from the intent, loadDetails replaces it
 * with the server's copy, and the wallet replies write due_pack_amount into it. The KNET path, the
 * card path and the top-up then read that amount. KNET and card payments come back with request
 * code 125 and are booked as a wallet top-up before the plan is activated, while the wallet path
 * activates at once. Activation shows a success dialog, then the customer data is reloaded and the
 * app restarts from SplashActivity.
 */
package com.dalvolin.srvme.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.BaseActivity;
import com.dalvolin.srvme.activities.BusinessLogin;
import com.dalvolin.srvme.activities.Payments;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.activities.VerifyOTP;
import com.dalvolin.srvme.custom.BetterActivityResult;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.payment.AddCreditCardActivity;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an intent extra named rawData that holds the plan JSON. onBackClick and onSubscribeClick
 * are public and take a View, which is the signature a layout onClick attribute needs.
 */
public class SubscribePlusScreen extends BaseActivity {

    /**
     * Supplies the user token sent with the recharge link and wallet amount requests. loadDetails
     * and callActivePack each declare a local SharedPreferences with the same name, which hides
     * this field inside those methods.
     */
    private PreferenceUtils pref;
    private TextView heading1, heading2, footer1, footer2, price;
    private TextView feature1, feature2, feature3;

    private ImageView featureIcon1, featureIcon2, featureIcon3;

    private View selectPaymentModeView;

    /**
     * Starts as KNET, so a subscribe tap before any choice in Payments goes through
     * createRechargeLink. Only the result for request code 636 in onActivityResult changes it.
     */
    private String paymentMode = "KNET";

    /**
     * Used by phoneLogin to start OTP verification and take its result in a callback rather than
     * through onActivityResult. It is created when the activity object is constructed, before
     * onCreate runs.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    /**
     * Plan JSON. The keys read here are heading_1, heading_2, footer_1, footer_2, pack_price,
     * amc_feature, amc_pack_id, amc_pack_name and due_pack_amount, and decrypt writes the last of
     * these.
     */
    private JSONObject rawData;
    private String walletPoint = "0";

    /**
     * Wallet status copied from the WALLET_AMOUNT reply. decrypt treats "0" as an inactive wallet
     * and any other value as active.
     */
    private String walletStatus = "0";
    private ImageView paymentModeIcon;
    private TextView paymentModeName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_plus);
        getWindow().setStatusBarColor(getResources().getColor(R.color.subscribe_bg));
        pref = new PreferenceUtils(this);

        heading1 = findViewById(R.id.heading1);
        heading2 = findViewById(R.id.heading2);

        footer1 = findViewById(R.id.footer1);
        footer2 = findViewById(R.id.footer2);

        price = findViewById(R.id.price);

        feature1 = findViewById(R.id.feature1);
        feature2 = findViewById(R.id.feature2);
        feature3 = findViewById(R.id.feature3);

        featureIcon1 = findViewById(R.id.featureIcon1);
        featureIcon2 = findViewById(R.id.featureIcon2);
        featureIcon3 = findViewById(R.id.featureIcon3);
        selectPaymentModeView = findViewById(R.id.selectPaymentModeView);
        paymentModeIcon = findViewById(R.id.paymentModeIcon);
        paymentModeName = findViewById(R.id.paymentModeName);


        try {
            // A malformed rawData string ends in a RuntimeException that stops the activity.
            // setData shows the intent's copy at once. loadDetails and getWalletDetails only queue
            // requests, and their replies later replace rawData and set its due_pack_amount; the
            // two replies can arrive in either order.
            rawData = new JSONObject(getIntent().getExtras().getString("rawData"));
            setData();
            loadDetails();
            getWalletDetails();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The requests above are already queued when the login sheet appears, so for a visitor who
        // is not logged in they go out with an empty customer_id from getCustomerId.
        if (!GM.isUserLoggedIn(this)) {
            loginDialog();
        }


        // 636: payment mode selection
        selectPaymentModeView.setOnClickListener(v -> {
            Intent intent = new Intent(this, Payments.class);
            // The extra cash_payment set to No goes to Payments. The chosen mode is read back in
            // onActivityResult under the same request code.
            intent.putExtra("cash_payment", "No");
            startActivityForResult(intent, 636);
        });


    }

    /**
     * Fills the views from rawData. optString gives an empty string for a missing key, so a
     * pack_price of "25" reads as "25", a space, the kwd string and " / YEAR", while a missing
     * price still shows the currency and " / YEAR".
     */
    private void setData() {
        try {
            heading1.setText(rawData.optString("heading_1"));
            heading2.setText(rawData.optString("heading_2"));
            footer1.setText(rawData.optString("footer_1"));
            footer2.setText(rawData.optString("footer_2"));
            price.setText(rawData.optString("pack_price") + " " + getString(R.string.kwd) + " / YEAR");

            // If amc_feature is missing or has fewer than three entries, the first absent item is
            // null and reading it throws a NullPointerException. The catch below takes it, so
            // views already filled keep their new text and the rest keep what they showed before.
            JSONArray features = rawData.optJSONArray("amc_feature");
            JSONObject f1 = features.optJSONObject(0);
            Glide.with(this).load(f1.optString("icon")).into(featureIcon1);
            feature1.setText(f1.optString("desc"));

            JSONObject f2 = features.optJSONObject(1);
            Glide.with(this).load(f2.optString("icon")).into(featureIcon2);
            feature2.setText(f2.optString("desc"));

            JSONObject f3 = features.optJSONObject(2);
            Glide.with(this).load(f3.optString("icon")).into(featureIcon3);
            feature3.setText(f3.optString("desc"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Charges the due amount, not the pack price, through a payment link, and the result returns
     * with request code 125.
     */
    private void payViaKNET() {
        createRechargeLink("KNET", rawData.optString("due_pack_amount"));
    }

    /**
     * Opens the card screen with the due amount and a title built from amc_pack_name, for example
     * "Gold Plan Purchase" for "Gold". It reports back with code 125 too, so card and KNET share
     * the same top-up step.
     */
    private void payViaCard() {
        try {
            Intent intent = new Intent(this, AddCreditCardActivity.class);
            intent.putExtra("charges_value", rawData.optString("due_pack_amount"));
            intent.putExtra("title", rawData.optString("amc_pack_name") + " Plan Purchase");
            startActivityForResult(intent, 125);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wallet payment makes no charge here. It asks the server to activate the plan straight away.
     */
    private void payViaWallet() {
        callActivePack();
    }


    private void initGPAY() {

    }


    /**
     * Returns the logged-in customer's id, or an empty string when there is no customer or reading
     * it throws.
     */
    private String getCustomerId() {
        String customer_id = "";

        try {
            Customer customerData = GM.getCustomer(this);
            if (customerData != null)
                customer_id = customerData.getCustomer_id();

        } catch (Exception ignored) {
        }

        return customer_id;

    }


    /**
     * Requests a payment page URL for the given mode and amount (mod RECHARGE_LINK), then opens it
     * in WebViewScreen.
     */
    public void createRechargeLink(String payment_mode, String amount) {

        // The amount is passed to GM.save under the key amount_to_recharge before the request goes
        // out.
        GM.save(this, "amount_to_recharge", amount);

        CustomDialog progressDialog = new CustomDialog(this);

        try {

            String walletTopupUrl = Constants.wallettopup;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The language comes from the default shared preferences, under the key named by the
            // locale string resource, and falls back to default_locale.
            String lang_type = preferences.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

            JSONObject json = new JSONObject();
            json.put("mod", "RECHARGE_LINK");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_token", pref.getUserToken());
            jsonObject.put("customer_id", getCustomerId());
            jsonObject.put("amount", amount);
            jsonObject.put("payment_mode", payment_mode);
            jsonObject.put("pay_desc", rawData.optString("amc_pack_name") + " Plan Purchase");
            jsonObject.put("lang_type", lang_type);
            json.put("data_arr", jsonObject);

            RequestQueue requestqueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(walletTopupUrl, json, response -> {
                progressDialog.dismiss();

                try {
                    // Only a status_message of Success, in any case, opens the payment page. Any
                    // other reply, or one without a data object, just closes the progress dialog.
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {


                        JSONObject data = response.optJSONObject("data");
                        String url = data.optString("success");

                        Intent intent = new Intent(SubscribePlusScreen.this, WebViewScreen.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", getString(R.string.payment));
                        intent.putExtra("customer_id", getCustomerId());
                        // Code 125 sends the page's result to callTopUp through onActivityResult,
                        // the same as the card screen.
                        startActivityForResult(intent, 125);

                    }


                } catch (Exception e) {
                }


            }, error -> {
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Every request in this screen sends these same four headers.
                    headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // The timeout is 30 s. A negative retry count means Volley makes a single attempt and
            // reports a timeout as an error without trying again.
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
            requestqueue.add(jsonObjRequest);
            // The dialog is shown after the request is queued, and both the success and the error
            // callbacks dismiss it.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onBackClick(View view) {
        finish();
    }

    /**
     * Dispatches on paymentMode, compared ignoring case. The value is set in onActivityResult from
     * the result of Payments.
     */
    public void onSubscribeClick(View view) {
        if (paymentMode.equalsIgnoreCase("KNET")) {
            payViaKNET();
        } else if (paymentMode.equalsIgnoreCase("Card")) {
            payViaCard();
        } else if (paymentMode.equalsIgnoreCase("Wallet")) {
            payViaWallet();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 125: card or KNET payment finished
        if (requestCode == 125) {

            // RESULT_OK books the payment as a wallet top-up with the current mode, and that step
            // then activates the plan. Any other result, including pressing back, shows the failed
            // toast.
            if (resultCode == Activity.RESULT_OK) {
                callTopUp(paymentMode);
            } else {
                Toast.makeText(this, getString(R.string.transcationfailed), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 636) {
            // The wallet balance, and with it the due amount, is refreshed whether or not a mode
            // was chosen.
            getWalletDetails();
            if (resultCode == Activity.RESULT_OK) {
                // The chosen mode is read back for the key paymentMode and compared
                // case-sensitively. A value that matches none of the four checks leaves the
                // previous mode and its icon unchanged.
                String mode = GM.get(this, "paymentMode");

                if (mode.equals("KNET")) {
                    paymentMode = "KNET";
                    paymentModeName.setText(getResources().getString(R.string.knet));
                    paymentModeIcon.setImageResource(R.drawable.knet);
                }

                if (mode.equals("Card")) {
                    paymentMode = "Card";
                    paymentModeName.setText(getResources().getString(R.string.creditordebitcard));
                    paymentModeIcon.setImageResource(R.drawable.card);
                }

                if (mode.equals("Wallet")) {
                    paymentMode = "Wallet";
                    paymentModeName.setText(getResources().getString(R.string.wallet));
                    paymentModeIcon.setImageResource(R.drawable.ic_wallet);
                }
                if (mode.equals("GPAY")) {
                    paymentMode = "GPAY";
                    paymentModeName.setText(getResources().getString(R.string.gpay));
                    paymentModeIcon.setImageResource(R.drawable.google_pay);
                    initGPAY();
                }
            }
        }
    }

    /**
     * Fetches the server's copy of the plan (mod AMC_DETAIL) and, on status 200, makes it the new
     * rawData and redraws the views. No retry policy is set, so Volley's default applies. A failed
     * request leaves the intent's copy in place.
     */
    private void loadDetails() {

        try {

            String amcDetailUrl = Constants.amc_detail;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String lang_type = pref.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

            JSONObject json = new JSONObject();
            json.put("mod", "AMC_DETAIL");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lang_type", lang_type);
            jsonObject.put("customer_id", getCustomerId());
            jsonObject.put("branch_id", "");
            jsonObject.put("amc_pack_id", rawData.optString("amc_pack_id"));
            json.put("data_arr", jsonObject);


            RequestQueue requestqueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(amcDetailUrl, json, response -> {
                try {

                    // optString turns a numeric 200 into "200" as well, so the check passes
                    // whether the server sends the status as a number or as a string.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        JSONObject details = response.optJSONObject("data").optJSONObject("success");
                        // A due amount the wallet reply has already worked out is kept.
                        if (!details.has("due_pack_amount")) details.put("due_pack_amount", rawData.optString("due_pack_amount"));
                        // From here on decrypt writes due_pack_amount into this new object, so a
                        // wallet reply that arrives after this one is not lost.
                        rawData = details;
                        setData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }, error -> {

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };

            requestqueue.add(jsonObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to activate the plan (mod ACTIVE_AMC, sent to the same URL as loadDetails).
     * Status 200 shows the success dialog. Any other status shows the server's status_message in a
     * snackbar anchored on feature1.
     */
    private void callActivePack() {

        try {

            // The progress dialog is shown after the request is queued and is dismissed in both
            // callbacks.
            CustomDialog progressDialog = new CustomDialog(this);

            String amcDetailUrl = Constants.amc_detail;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String lang_type = pref.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

            JSONObject json = new JSONObject();
            json.put("mod", "ACTIVE_AMC");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lang_type", lang_type);
            jsonObject.put("customer_id", getCustomerId());
            jsonObject.put("branch_id", "");
            jsonObject.put("amc_pack_id", rawData.optString("amc_pack_id"));
            json.put("data_arr", jsonObject);


            RequestQueue requestqueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(amcDetailUrl, json, response -> {
                progressDialog.dismiss();
                try {

                    if (response.optString("status").equalsIgnoreCase("200")) {

                        showSuccessDialog();

                    } else {
                        Snackbar.make(feature1, response.optString("status_message"), Snackbar.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }, error -> {
                progressDialog.dismiss();
                Snackbar.make(feature1, error.getMessage(), Snackbar.LENGTH_LONG).show();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));

            requestqueue.add(jsonObjRequest);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The dialog cannot be cancelled, so its close button is the only way out. The transparent
     * window background lets the layout's own background show.
     */
    private void showSuccessDialog() {

        View dialogView = View.inflate(this, R.layout.subscribe_success_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(SubscribePlusScreen.this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();

        dialogView.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            // loadCustomerDetails only queues its request and finish() follows at once, so its
            // reply is handled while this screen is closing.
            loadCustomerDetails();
            finish();
        });

    }


    /**
     * Reloads the full customer record (mod ALL_CUSTOMER_DATA) after activation, passes its plan
     * fields to GM.save and restarts the app. Errors are only logged.
     */
    private void loadCustomerDetails() {

        try {

            String customerDetailUrl = Constants.API_DOMAIN+"customer-detail";

            JSONObject json = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", getCustomerId());
            jsonObject.put("branch_id", "");
            json.put("mod", "ALL_CUSTOMER_DATA");
            json.put("data_arr", jsonObject);

            RequestQueue requestqueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(customerDetailUrl, json, response -> {

                try {
                    JSONObject data=response.optJSONObject("data");
                   JSONObject customerObject=data.optJSONObject("success");

                    // There is no status check. A reply without data.success throws, the catch
                    // logs it and the restart is skipped. Otherwise amc_pack_id and the whole
                    // success object are passed to GM.save.
                    GM.save(SubscribePlusScreen.this, "amc_pack_id", customerObject.optString("amc_pack_id"));

                    GM.save(SubscribePlusScreen.this, "amc_pack_details", customerObject.toString());
                    Intent intent=new Intent(this,SplashActivity.class);
                    // These flags clear the task's back stack, so the app starts again from
                    // SplashActivity with the plan data just passed to GM.save.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, Throwable::printStackTrace) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };

            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
            requestqueue.add(jsonObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * Shows a bottom sheet that cannot be cancelled and asks for a mobile number. It offers a
     * business login and a close button that ends this screen.
     */
    private void loginDialog() {
        View view = getLayoutInflater().inflate(R.layout.confirmlogin, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetThemewhite);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        EditText e_mob_no = bottomSheetDialog.findViewById(R.id.e_mob_no);

        TextView txt_save = bottomSheetDialog.findViewById(R.id.txt_save);
        RelativeLayout cancel = bottomSheetDialog.findViewById(R.id.close_dialog);
        txt_save.setOnClickListener(view1 -> {
            // Only a number that passes isValidPhone goes on, with the +965 prefix. Otherwise the
            // field gets the error background and the sheet stays open.
            if (Constants.isValidPhone(e_mob_no.getText().toString())) {
                e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
                e_mob_no.getText().toString();
                phoneLogin("+965", e_mob_no.getText().toString(), "KU");
                bottomSheetDialog.dismiss();
            } else {
                e_mob_no.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
            }
        });
        TextView b_login = bottomSheetDialog.findViewById(R.id.txt_business_login);
        // Business login opens on top of the sheet without dismissing it.
        b_login.setOnClickListener(v -> {
            Intent intent = new Intent(this, BusinessLogin.class);
            startActivity(intent);
        });

        // Dismissing the sheet this way also finishes this screen.
        cancel.setOnClickListener(view12 -> {
            bottomSheetDialog.dismiss();
            finish();
        });
    }

    /**
     * Passes an empty string to GM.save for temp_facebook_id, marks the screen origin as
     * BookService, and starts OTP verification for the number.
     */
    public void phoneLogin(String code, String mob, String country_iso) {
        GM.save(this, "temp_facebook_id", "");
        PreferenceUtils prf = new PreferenceUtils(this);
        prf.setScreenFrom("BookService");
        Intent intent = new Intent(this, VerifyOTP.class)
                .putExtra("mobile_number", mob)
                .putExtra("code", code);

        // On return, a logged-in customer who is already subscribed restarts the app from
        // SplashActivity with a cleared task. A logged-in customer without a plan stays here to
        // buy one, and anyone else closes the screen.
        activityLauncher.launch(intent, result -> {
            if (GM.isUserLoggedIn(SubscribePlusScreen.this)) {
                if (GM.isSubscribed(SubscribePlusScreen.this)) {
                    Intent intent1 = new Intent(SubscribePlusScreen.this, SplashActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                }
            } else
                finish();
        });
    }


    /**
     * Books the KNET or card payment as a wallet top-up (mod WALLET_TOPUP) for the current due
     * amount. The transaction_id is the value read for the key charge_id, and the customer is sent
     * as both owner and adder.
     */
    private void callTopUp(String paymentMode) {
        try {
            String walletTransactionUrl = Constants.API_DOMAIN + "wallet-transaction";

            JSONObject json = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", getCustomerId());
            jsonObject.put("transaction_id", GM.get(this, "charge_id"));
            jsonObject.put("added_by", getCustomerId());
            jsonObject.put("added_type", "Customer");
            jsonObject.put("amount", rawData.optString("due_pack_amount"));
            jsonObject.put("payment_mode", paymentMode);
            json.put("mod", "WALLET_TOPUP");
            json.put("data_arr", jsonObject);
            callTopUpApi(json, walletTransactionUrl, rawData.optString("due_pack_amount"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * On a success status_message, in any case, charge_id and total_amount_to_top_up are set to
     * empty strings and the plan is activated through callActivePack. Otherwise the server message
     * goes to GM.showAlert. A failed request only hides the dialog and logs the error.
     */
    private void callTopUpApi(JSONObject json, String url, String amount) {
        CustomDialog progressDialog = new CustomDialog(this);
        RequestQueue requestqueue = Volley.newRequestQueue(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url, json, response -> {
            progressDialog.hide();
            try {

                if (response.optString("status_message").equalsIgnoreCase("success")) {
                    GM.save(this, "charge_id", "");
                    GM.save(this, "total_amount_to_top_up", "");
                    callActivePack();
                } else {
                    GM.showAlert(this, response.optString("status_message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            VolleyLog.e("Error: ", error.getMessage());
            progressDialog.hide();
            error.printStackTrace();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                headers.put("calling_app", "SrvMeCustomer");
                headers.put("calling_source", "Android");
                headers.put("app_version", "2.4.7");
                return headers;
            }
        };
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
        requestqueue.add(jsonObjRequest);
        progressDialog.show();
    }


    /**
     * Fetches the wallet (mod WALLET_AMOUNT) for the customer and branch. It runs from onCreate
     * and again after every return from Payments, and each run ends by recomputing due_pack_amount
     * through decrypt.
     */
    public void getWalletDetails() {

        try {

            String walletAmountUrl = Constants.walletamount;

            JSONObject json = new JSONObject();
            json.put("mod", "WALLET_AMOUNT");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_token", pref.getUserToken());
            jsonObject.put("customer_id", getCustomerId());
            jsonObject.put("branch_id", GM.get(this, "branch_id"));
            json.put("data_arr", jsonObject);

            RequestQueue requestqueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(walletAmountUrl, json, response -> {
                try {

                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        JSONObject data = response.optJSONObject("data").optJSONObject("success");
                        walletStatus = data.optString("wallet_status");
                        // The wallet_amount value is not used directly. decrypt sends it to the
                        // server's DECRYPT mode and uses the amount that comes back.
                        decrypt(data.optString("wallet_amount"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> {
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
            requestqueue.add(jsonObjRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Sends a value to the encrypt_decrypt endpoint (mod DECRYPT) and takes the first element of
     * data.success as the wallet amount. From that amount and walletStatus it writes
     * due_pack_amount into rawData.
     */
    private void decrypt(String value) {

        try {

            String encryptDecryptUrl = Constants.encrypt_decrypt;

            JSONObject json = new JSONObject();
            json.put("mod", "DECRYPT");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", value);
            json.put("data_arr", jsonObject);

            RequestQueue requestqueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(encryptDecryptUrl, json, response -> {
                try {
                   if (response.optString("status_message").equalsIgnoreCase("Success"))
                   {
                       try {
                           String amt = response.optJSONObject("data").optJSONArray("success").optString(0);


                           // With an inactive wallet the due amount is the full pack_price. With
                           // an active one, a pack_price of "25" and a wallet amount of "10" give
                           // 25 - 10 = 15.
                           boolean active = walletStatus.equalsIgnoreCase("0") ? false : true;
                           try {
                               if (!active) {
                                   rawData.put("due_pack_amount", rawData.optString("pack_price"));
                               } else {
                                   // Due amount is the pack price minus the wallet balance, never below zero
                                   Float tempAmt = Float.parseFloat(amt);
                                   Float totalAmount = Float.parseFloat(rawData.optString("pack_price")) - tempAmt;

                                   Float _totalAmount = 0f;
                                   // If the wallet holds 30 against a price of 25, the difference
                                   // is -5, so it is clamped to 0 and the plan costs nothing more.
                                   if (totalAmount <= 0)
                                       _totalAmount = 0f;
                                   else
                                       _totalAmount = totalAmount;

                                   // String.valueOf of a Float gives strings such as "15.0" or
                                   // "0.0", and payViaKNET, payViaCard and callTopUp then send
                                   // that string as the amount.
                                   rawData.put("due_pack_amount", String.valueOf(_totalAmount));

                               }
                           }catch (Exception e)
                           {
                               e.printStackTrace();
                               // A non-numeric amount or pack_price ends up here. The toast shows
                               // the error and due_pack_amount keeps its previous value.
                               Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();

                           }

                       } catch (Exception ex) {
                           ex.printStackTrace();
                           // A reply without a data object or success array throws here, and
                           // due_pack_amount is left as it was.
                           Toast.makeText(this, "Error " + ex.getMessage(), Toast.LENGTH_SHORT).show();

                       }
                   }
                } catch (Exception exx) {
                    exx.printStackTrace();
                    Toast.makeText(this, "Error " + exx.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }, error -> {
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
            requestqueue.add(jsonObjRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


}
