/*
 * Shows a ticket's service estimate and lets the customer accept it with a payment mode or deny
 * it. Each step is a Volley JSON request that carries a "mod" name and a "data_arr" object.
 * onCreate starts the wallet and ticket loads, and ticketfulldetails fills the charge views and
 * saves the due amount as "total_amount_to_top_up", which both pay buttons read. An amount still
 * owed goes through a KNET page, a card screen or Google Pay, then WALLET_TOPUP, then
 * acceptService. GM preference keys such as "charge_id" and "walletAmountToUse" carry state
 * between these asynchronous steps.
 */
package com.dalvolin.srvme.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.ServicesListAdapter;
import com.dalvolin.srvme.custom.BetterActivityResult;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.payment.AddCreditCardActivity;
import com.dalvolin.srvme.payment.WebViewScreen;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.pojo.Ticketpojo;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.GPayHelperKt;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import company.tap.google.pay.internal.api.responses.Token;
import company.tap.google.pay.open.DataConfiguration;
import company.tap.google.pay.open.GooglePayButton;
import company.tap.google.pay.open.SDKDelegate;
import company.tap.google.pay.open.enums.GooglePayButtonType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields fill in two waves: view references in onCreate, then ticket and wallet values as their
 * responses arrive. Anything read from estimation_info, estimate_id or ticket_id is empty or null
 * until the ticket details have loaded.
 */
public class ServiceChargesScreen extends AppCompatActivity {

    ImageView close_img;
    TextView txt_accept;
    TextView deny_btn;
    TextView service_charge;
    TextView time_slot;
    TextView material_charge;
    TextView additional_charge;
    TextView total_charge;
    TextView pay_type;
    ImageView pay_icon;
    private TextView provider_comment;
    private TextView amountPending;
    private TextView amountPaid;
    /**
     * Starts empty and is set from the ticket response in ticketfulldetails. The coupon removal,
     * deny and accept requests send it, so a request built before the load sends an empty id.
     */
    String ticket_id = "";
    /**
     * Holds the "estimation_info" object of the last ticket response and is null until the first
     * load; the promo tap checks it for null before reading it.
     */
    private JSONObject estimation_info;
    String provider_id = "";
    String categoryicon = "";
    /**
     * Taken from estimation_info on each ticket load and sent with ESTIMATION_DENY and
     * SERVICE_IN_PROCESS.
     */
    String estimate_id = "";
    String cancel_charge = "";
    /**
     * Payment mode that drives the accept tap, the top-up request and the payment_info split. It
     * starts as "KNET" in onCreate and changes only when the Payments screen returns RESULT_OK
     * under request code 636.
     */
    String paymentMode = "";
    /**
     * Set once the user has chosen a mode in the Payments screen. After that, a ticket reload no
     * longer switches to the Google Pay button because of a stored GPAY mode.
     */
    private boolean paymentModePicked = false;
    ImageView img_coupan;
    private TextView subscribe;
    Context mContext;
    private TextView title;



    /**
     * Supplies the customer token for the ticket, wallet and recharge requests; some methods build
     * their own PreferenceUtils instead.
     */
    PreferenceUtils pref;

    TextView discount_amount;


    /**
     * This and the next two views belong to the payment-processing sheet and are null until
     * showPaymentProcessing inflates it. callTopUpApi opens the sheet before it queues its
     * request, so the callbacks find them set.
     */
    TextView titleDialog;


    TextView messageDialog;
    TextView tryAgain;


    /**
     * Created as a field initializer, so it is registered during construction, before onCreate
     * runs. It launches WebViewScreen for result code 537 and only logs what comes back.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    LinearLayout linear_card;
    /**
     * Replaced by each showPaymentProcessing call; hidePaymentProcessing can only dismiss the
     * latest sheet.
     */
    private BottomSheetDialog paymentDialog;

    RecyclerView services_recyclerView;

    TextView customer_address, txt_confirm;
    /**
     * Static, so the list outlives this activity and is shared by every instance.
     * ticketfulldetails replaces it with a new list only when the response has at least one
     * service.
     */
    public static ArrayList<Ticketpojo> servicesListview = new ArrayList<>();
    private ImageView paymentModeIcon;
    private TextView paymentModeOld;
    RelativeLayout time_layout;


    /**
     * walletPoint is the decrypted wallet balance as text and walletStatus the raw
     * "wallet_status"; both stay "0" until getWalletDetails and decrypt answer. acceptService
     * treats a walletStatus of "0" as no wallet use. totalCharges and due_amount below both hold
     * the due amount from the last ticket load.
     */
    private String walletPoint="0";
    private String walletStatus="0";
    /*WALLET & GPAY variables*/
    private String totalCharges="0",due_amount="0";

    /**
     * initGPAY shows this button and its container and hides the accept button; choosing any mode
     * in the Payments screen hides them again.
     */
    private GooglePayButton googlePayView;
    private View googlePayViewOuter;
    /**
     * Created in startGPayPayment and left open across the two Google Pay requests; it is
     * dismissed by whichever callback ends the flow.
     */
    private CustomDialog gPayProgressDialog;

    TextView txt_promocode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_chargesscreen);
        // A white status bar with the light-status-bar flag makes the system draw dark status
        // icons on it.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pref = new PreferenceUtils(this);
        mContext = this;
        title= findViewById(R.id.title);
        provider_comment=findViewById(R.id.provider_comment);
        amountPending=findViewById(R.id.amount_pending);
        amountPaid=findViewById(R.id.amount_paid);
        googlePayView=findViewById(R.id.googlePayView);
        subscribe=findViewById(R.id.subscribe);
        GM.get(this,"getTicket_id");
        close_img = findViewById(R.id.close_img);
        time_layout = findViewById(R.id.time_layout);
       pay_icon = findViewById(R.id.pay_icon);
        pay_type = findViewById(R.id.pay_type);
        additional_charge = findViewById(R.id.additional_charge);
        // The screen opens with KNET as the chosen mode, shown in the pay row, until the Payments
        // screen returns another.
        pay_type.setText(getString(R.string.knet));
        pay_icon.setImageResource(R.drawable.knet);
        paymentMode = "KNET";
        // Clearing the amount here keeps a value left by an earlier screen from being charged. The
        // accept tap returns early until ticketfulldetails stores the loaded due amount.
        GM.save(ServiceChargesScreen.this, "total_amount_to_top_up", "");
        txt_accept = findViewById(R.id.txt_accept);
        deny_btn = findViewById(R.id.deny_btn);
        service_charge = findViewById(R.id.service_charge);
        time_slot = findViewById(R.id.time_slot);
        material_charge = findViewById(R.id.material_charge);
        googlePayViewOuter=findViewById(R.id.googlePayViewOuter);
        total_charge = findViewById(R.id.total_charge);
        discount_amount = findViewById(R.id.discount_amount);
        linear_card = findViewById(R.id.linear_card);
        services_recyclerView = findViewById(R.id.services_recyclerView);


        paymentModeOld=findViewById(R.id.paymentMode);
        paymentModeIcon=findViewById(R.id.paymentModeIcon);


        services_recyclerView = findViewById(R.id.services_recyclerView);
        // A one-column grid lays the services out as a single vertical list, and with nested
        // scrolling off the list leaves scrolling to its parent.
        services_recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        services_recyclerView.setNestedScrollingEnabled(false);
        // Closing only finishes this screen; nothing is sent to the server.
        close_img.setOnClickListener(view -> {
            finish();
        });
        // The two loads run in parallel and can answer in either order. acceptService's wallet
        // split reads what getWalletDetails and decrypt store, so its result depends on whether
        // they have answered yet.
        getWalletDetails();
        getTicketDetilasApi();
        txt_promocode=findViewById(R.id.txt_promocode);
        img_coupan=findViewById(R.id.img_coupan);
        txt_promocode.setOnClickListener(view -> {

            // The promo screen only opens while the label still shows the "add promo" text; once a
            // code is applied the same label shows it and the tap does nothing. estimation_info is
            // null until the ticket details have loaded, and a tap before that does nothing too.
            if (estimation_info != null && txt_promocode.getText().toString().equals(getResources().getString(R.string.addpromo))) {
                Intent intent=new Intent(getApplicationContext(), PromocodeCheck.class);
                // The extras tell PromocodeCheck which screen opened it and which ticket and
                // estimate to apply the code to. A RESULT_OK under 457 reloads the ticket so the
                // new charges show.
                intent.putExtra("screenfrom","SrviceCharges");
                intent.putExtra("ticket_id",ticket_id);
                intent.putExtra("estimate_id",estimation_info.optString("estimate_id"));
                startActivityForResult(intent,457);
            }
        });
        // subscribe ends up hidden whatever isSubscribed returns, because the next line hides it
        // as well; its click handler runs only if something shows it again.
        if(GM.isSubscribed(this)){
            subscribe.setVisibility(View.GONE);
        }

        subscribe.setVisibility(View.GONE);
        subscribe.setOnClickListener(v -> {

            try {

                // The stored "AMC_BANNER" text is parsed as JSON, and the first item of its
                // "success" array is passed on as "rawData". A missing or malformed value throws
                // and is only printed.
                startActivity(new Intent(ServiceChargesScreen.this, SubscribePlusScreen.class)
                        .putExtra("rawData",new JSONObject(GM.get(this,"AMC_BANNER"))
                        .optJSONArray("success")
                        .optJSONObject(0)
                        .toString()));
            }catch (Exception e){
                e.printStackTrace();
            }

        });
        img_coupan.setOnClickListener(v -> {
            // The coupon icon removes the code only while the label differs from the "add promo"
            // text, which means a code is applied.
            if (!txt_promocode.getText().toString().equals(getResources().getString(R.string.addpromo))) {
                removeCoupon();
            }
        });

        linear_card.setOnClickListener(v -> {
            // Payments stores the chosen mode under "paymentMode". Its result arrives under 636,
            // where the wallet and ticket are reloaded whatever the result.
            startActivityForResult(new Intent(ServiceChargesScreen.this, Payments.class), 636);
        });


        deny_btn.setOnClickListener(view -> {
            denyServiceAlert("");
        });
        // Chooses how to accept from the stored due amount. An empty amount waits, and "0.000" or
        // a negative amount accepts at once. Otherwise the wallet balance is deducted and what
        // remains is charged through the chosen mode.
        txt_accept.setOnClickListener(view -> {
            Log.d("==paymentMode==","==paymentMode==="+paymentMode);
            // The amount is empty until the ticket details have loaded; a tap before that does
            // nothing.
            if (GM.get(ServiceChargesScreen.this, "total_amount_to_top_up").isEmpty()) {
                return;
            }
            // The zero check is an exact text match on "0.000", so "0" or "0.00" skip this branch
            // and fall through to the later checks.
            if (GM.get(ServiceChargesScreen.this, "total_amount_to_top_up").equalsIgnoreCase("0.000")) {
                 // A zero due amount sends "Cash" as payment_mode, while payment_info is still
                 // built from the paymentMode field.
                 acceptService("Cash");
                Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                Log.d("ServiceChargesScreen", "Amount :: "+GM.get(ServiceChargesScreen.this, "total_amount_to_top_up"));
            } else if(GM.get(ServiceChargesScreen.this, "total_amount_to_top_up").startsWith("-")){
                 // A negative due amount is accepted with the chosen mode, with no payment step.
                 acceptService(paymentMode);
                Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                Log.d("ServiceChargesScreen", "Amount :: "+GM.get(ServiceChargesScreen.this, "total_amount_to_top_up"));
            }else if(paymentMode.equals("")) {
                // paymentMode starts as "KNET", so this alert shows only after the picker returns
                // an empty stored mode.
                GM.showAlert(this,"Please select Payment Type");
                Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                Log.d("ServiceChargesScreen", "Amount :: "+GM.get(ServiceChargesScreen.this, "total_amount_to_top_up"));
            }else{
                // Charges are parsed as a float, so a due amount such as "12.500" with
                // "walletAmountToUse" at "5.0" gives 7.5.
                Float charges= Float.parseFloat(GM.get(ServiceChargesScreen.this, "total_amount_to_top_up"));
                // When the wallet is on, its decrypted balance is deducted first. With a balance
                // of 5.0 and a due of "3.000", charges becomes -2.0, and the outer else below
                // accepts with no payment step.
                if(GM.getB(this,"useWalletAmount")){
                    charges=charges-Float.parseFloat(GM.get(this,"walletAmountToUse"));
                }
                if(charges > 0){
                    if(paymentMode.equals("KNET")){
                        Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                        Log.d("ServiceChargesScreen", "Amount :: "+charges);
                        // KNET gets a recharge link for the reduced amount. The link opens in a
                        // web view whose result comes back under 125.
                        createRechargeLink(paymentMode, String.valueOf(charges));
                    }else if(paymentMode.equals("Card")){
                        Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                        Log.d("ServiceChargesScreen", "Amount :: "+charges);

                        Log.d("==paymentMode==","==paymentMode==="+paymentMode);
                        // Kept, as createRechargeLink keeps it for KNET, for the top-up after the
                        // card payment.
                        GM.save(ServiceChargesScreen.this, "amount_to_recharge", String.valueOf(charges));
                        Intent intent =new Intent(ServiceChargesScreen.this, AddCreditCardActivity.class);
                        intent.putExtra("charges_value", String.valueOf(charges));
                        intent.putExtra("title","Service Charges");
                        // AddCreditCardActivity also answers under 125, so card and KNET share the
                        // top-up path in onActivityResult.
                        startActivityForResult(intent, 125);
                    }else{
                        Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                        Log.d("ServiceChargesScreen", "Amount :: "+charges);
                        // Any other mode, such as Cash, Wallet or GPAY, is accepted here with no
                        // payment step.
                        acceptService(paymentMode);
                    }
                }else{
                    Log.d("ServiceChargesScreen", "Payment Mode :: "+paymentMode);
                    Log.d("ServiceChargesScreen", "Amount :: "+charges);
                    // Nothing is left to pay after the wallet, so the service is accepted and
                    // payment_info records the wallet part.
                    acceptService(paymentMode);
                }
            }
        });
    }


    /**
     * Sends REMOVE_PROMOCODE for the current ticket. On a "Success" status it shows the server's
     * message and reloads the ticket, so the charges and coupon label drop the code; any other
     * status is shown as a toast.
     */
    private void removeCoupon() {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(this);
            dataObject.put("customer_id", getCustomerId(this));
            dataObject.put("customer_type", GM.get(this, "customer_type"));
            dataObject.put("customer_token", pref.getUserToken());
            inputObject.put("mod", "REMOVE_PROMOCODE");
            dataObject.put("ticket_id", ticket_id);
            inputObject.put("data_arr", dataObject);
            String booking_url = Constants.applypromocode;
            Log.d("==booking_url==", "====booking_url==" + booking_url);
            Log.d("==inputObject==", "====inputObject==" + inputObject.optString("mod"));
            // Each request in this class gets its own Volley queue from newRequestQueue, and its
            // dialog is shown after queueing and dismissed in both callbacks.
            CustomDialog progressDialog = new CustomDialog(this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(booking_url, inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("PromocodeCheck", response.toString());
                    Log.d("==response==", "====response==" + response.toString());
                    progressDialog.dismiss();
                    try {

                        if (response.optString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject data = response.optJSONObject("data");
                            String msg = data.optString("success");
                            GM.globalToast(ServiceChargesScreen.this, msg);
                            getTicketDetilasApi();

                        } else {
                            GM.globalToast(ServiceChargesScreen.this, response.optString("status_message"));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());

                    progressDialog.dismiss();
                }
            })
            {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request in this class sends these same four headers, so the server
                    // sees the calling app, platform and app version on each call.
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // Each attempt has a 30-second timeout, and a retry count of -1 gives Volley no retry
            // after the first timeout or failure.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            progressDialog.show();
        } catch (Exception e) {
            Toast.makeText(this, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Posts TICKET_DETAIL for the ticket id kept under "getTicket_id" and hands the first item of
     * data.success to ticketfulldetails. It is called from onCreate, after a coupon is removed,
     * after a promo is applied and after the payment picker returns. A non-"Success" status or a
     * network error only closes the dialog, and a parse failure is dropped silently, so the screen
     * stays as it was.
     */
    public void getTicketDetilasApi() {
        CustomDialog progressDialog = new CustomDialog(this);
        try {
            String branch_id = GM.get(ServiceChargesScreen.this, "branch_id");
            GM.get(ServiceChargesScreen.this, "device_token");
            // This local ticket_id comes from preferences and shadows the field; the field is set
            // only from the response.
            String ticket_id = GM.get(ServiceChargesScreen.this, "getTicket_id");
            String url = Constants.orderdetail;
            // The language comes from the default shared preferences under the locale key and
            // falls back to the default locale string; the deny, accept and recharge requests read
            // it the same way.
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject inputObject = new JSONObject();
            inputObject.put("mod", "TICKET_DETAIL");
            JSONObject dataObject = new JSONObject();
            dataObject.put("lang_type", lang_type);
            dataObject.put("customer_token", pref.getUserToken());
            dataObject.put("customer_id", getCustomerId(this));
            dataObject.put("branch_id", branch_id);
            dataObject.put("ticket_id", ticket_id);
            inputObject.put("data_arr", dataObject);
            Log.i("orderdetail==", url);
            Log.i("getTicketDetilasApi==", inputObject.optString("mod"));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.d("=getTicketDetilas=", "===reponce==" + response.toString());
                    progressDialog.dismiss();
                    try {

                        if (response.optString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject data = response.optJSONObject("data");
                            JSONArray array = data.optJSONArray("success");
                            // Only data.success[0] is used. An empty array makes object null, and
                            // ticketfulldetails then throws inside its own catch.
                            JSONObject object = array.optJSONObject(0);

                            ticketfulldetails(object);

                        }

                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                   progressDialog.dismiss();
                }
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from one ticket object: title, free-of-charge badge, stored payment mode,
     * charges, services, coupon label and time row. A missing ticket_info, charges_info or
     * estimation_info throws at its first use, and the outer catch only prints it, so the later
     * steps are skipped. The charge block has its own try, so a failure there still lets the
     * services and coupon steps run.
     */
    private void ticketfulldetails(JSONObject object) {
        try {
            JSONObject ticket_info = object.optJSONObject("ticket_info");
            JSONObject charges_info = object.optJSONObject("charges_info");
            JSONArray service_list_info = ticket_info.optJSONArray("service_list_info");
            estimation_info = object.optJSONObject("estimation_info");
            String paymentModeValue=charges_info.optString("payment_mode");

            // The title takes two lines: the order_details text, then the order_number text
            // followed directly by ticket_number.
            title.setText(getResources().getString(R.string.order_details)+"\n"+getResources().getString(R.string.order_number)
                    +ticket_info.optString("ticket_number"));
            // focApplied is shown whenever the estimate carries a non-empty cart_amc_id.
            if(estimation_info.optString("cart_amc_id").isEmpty()){
                findViewById(R.id.focApplied).setVisibility(View.GONE);
            }else{
                findViewById(R.id.focApplied).setVisibility(View.VISIBLE);
            }

            // Shows the mode already stored on the ticket, apart from the pay row that the picker
            // sets. Each value is matched case-insensitively in its own if, and a value that none
            // of them match leaves the text and icon unchanged.
            if(paymentModeValue.isEmpty()) {

                paymentModeOld.setText("");
                paymentModeIcon.setImageResource(R.drawable.logo_small);
            }else{
                if (paymentModeValue.equalsIgnoreCase("Cash")) {
                    paymentModeOld.setText(mContext.getResources().getString(R.string.cash));
                    paymentModeIcon.setImageResource(R.drawable.cash);
                }
                if (paymentModeValue.equalsIgnoreCase("KNET")) {
                    paymentModeOld.setText(mContext.getResources().getString(R.string.knet));
                    paymentModeIcon.setImageResource(R.drawable.knet);
                }
                if (paymentModeValue.equalsIgnoreCase("Card")) {
                    paymentModeOld.setText(mContext.getResources().getString(R.string.creditordebitcard));
                    paymentModeIcon.setImageResource(R.drawable.card);

                }
                if (paymentModeValue.equalsIgnoreCase("Wallet")) {
                    paymentModeOld.setText(mContext.getResources().getString(R.string.wallet));
                    paymentModeIcon.setImageResource(R.drawable.ic_wallet);
                }
                if (paymentModeValue.equalsIgnoreCase("GPAY")) {
                    paymentModeOld.setText(mContext.getResources().getString(R.string.gpay));
                    paymentModeIcon.setImageResource(R.drawable.google_pay);
                    // A stored GPAY mode on the ticket replaces the accept button with the Google
                    // Pay button, even before the user opens the picker; once the user has picked
                    // a mode, a reload leaves the buttons as that choice set them.
                    if (!paymentModePicked) {
                        initGPAY();
                    }
                }
            }

            try {
                estimate_id = estimation_info.optString("estimate_id");
                cancel_charge = charges_info.optString("cancel_charge")+" "+getString(R.string.kwd);
                // The raw due_amount text becomes the shared amount read by the accept tap, Google
                // Pay and the top-up. totalCharges and due_amount keep the same text for
                // acceptService's split.
                GM.save(this,"total_amount_to_top_up",estimation_info.optString("due_amount"));
                due_amount=estimation_info.optString("due_amount");
                totalCharges=estimation_info.optString("due_amount");
                provider_comment.setText(estimation_info.optString("provider_comment"));
                // The estimate time is shown with the mins string appended directly, with no space
                // between them.
                time_slot.setText(estimation_info.optString("estimate_time")+getResources().getString(R.string.mins));

                // When the app language equals GM.ar, the *_arb variants are shown. Every amount
                // gets the kwd string appended after a space.
                if (InfoHelperKt.getLanguage(this).equalsIgnoreCase(GM.ar)) {
                    service_charge.setText(estimation_info.optString("service_charge_arb") + " " + getString(R.string.kwd));
                    material_charge.setText(estimation_info.optString("material_charge_arb") + " " + getString(R.string.kwd));
                    total_charge.setText(estimation_info.optString("total_charge_arb") + " " + getString(R.string.kwd));
                    discount_amount.setText(estimation_info.optString("discount_amount_arb") + " " + getString(R.string.kwd));
                    additional_charge.setText(charges_info.optString("additional_charge_arb") + " " + getString(R.string.kwd));
                    amountPending.setText(estimation_info.optString("due_amount_arb") + " " + getString(R.string.kwd));
                    amountPaid.setText(estimation_info.optString("paid_amount_arb") + " " + getString(R.string.kwd));
                } else {
                    service_charge.setText(estimation_info.optString("service_charge") + " " + getString(R.string.kwd));
                    material_charge.setText(estimation_info.optString("material_charge") + " " + getString(R.string.kwd));
                    total_charge.setText(estimation_info.optString("total_charge") + " " + getString(R.string.kwd));
                    discount_amount.setText(estimation_info.optString("discount_amount") + " " + getString(R.string.kwd));
                    additional_charge.setText(charges_info.optString("additional_charge") + " " + getString(R.string.kwd));
                    amountPending.setText(estimation_info.optString("due_amount") + " " + getString(R.string.kwd));
                    amountPaid.setText(estimation_info.optString("paid_amount") + " " + getString(R.string.kwd));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (service_list_info.length() > 0) {
                // A fresh list replaces the static one here. The name and category keys come from
                // string resources, so the JSON key that is read depends on those resource values.
                servicesListview=new ArrayList<Ticketpojo>();
                for (int i = 0; i < service_list_info.length(); i++) {
                    JSONObject item = service_list_info.optJSONObject(i);
                    Ticketpojo ticketpojo = new Ticketpojo();
                    ticketpojo.setService_id(item.optString("service_id"));
                    ticketpojo.setService_name(item.optString(getString(R.string.service_name)));
                    ticketpojo.setCategory_name(item.optString(getString(R.string.parent_name)));
                    // categoryicon ends up holding the icon of the last service in the list.
                    categoryicon = item.optString("service_icon");
                    ticketpojo.setService_icon(item.optString("service_icon"));
                    ticketpojo.setRawData(item);
                    servicesListview.add(ticketpojo);
                    // A service whose service_price_type is "1" hides the estimated-time row. Once
                    // hidden, the row is never shown again by this class.
                    if(item.optString("service_price_type").equalsIgnoreCase("1")){
                        time_layout.setVisibility(View.GONE);
                    }
                }

            }
            // The adapter is set on every load that leaves the list non-empty, so a reload
            // rebuilds the rows.
            if(servicesListview.size()!=0){
                services_recyclerView.setAdapter(new ServicesListAdapter(ServiceChargesScreen.this, servicesListview));
            }

            
            ticket_id = ticket_info.optString("ticket_id");
            
            // A literal "null", which Android's optString returns for a JSON null, counts as no
            // coupon. An applied code such as SAVE10 shows as ' SAVE10 ', then a new line and the
            // applied text.
            if (!estimation_info.optString("coupon_code").equals("") && !estimation_info.optString("coupon_code").equalsIgnoreCase("null")) {
                txt_promocode.setText("' "+estimation_info.optString("coupon_code")+" '"+"\n"+getString(R.string.applied));
                img_coupan.setVisibility(View.VISIBLE);
            } else {
                txt_promocode.setText(getString(R.string.addpromo));
                img_coupan.setVisibility(View.GONE);
            }

            // A ticket whose status equals the status9 string resource also hides the time row.
            if(ticket_info.optString("status").equalsIgnoreCase(getResources().getString(R.string.status9))){
                time_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored customer's id, or an empty string when there is no customer or reading it
     * throws; requests built with it then send an empty customer_id.
     */
    public static String getCustomerId(Context context){
        try {
            Customer customer= GM.getCustomer(context);
            if(customer!=null){
                return customer.getCustomer_id();

            }
        }catch (Exception e){

        }
        return "";
    }
    /**
     * Joins first and last name with a space, or returns an empty string when there is no customer
     * or reading throws. A null name part shows as "null" through string concatenation.
     */
    public static String getCustomerName(Context context) {
        try {
            Customer customer= GM.getCustomer(context);
            if(customer!=null){
                return customer.getFirst_name()+" "+customer.getLast_name();

            }
        }catch (Exception e){

        }
        return "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("==requestCode=====", "===requestCode==" + requestCode);
        Log.d("==requestCode=====", "===requestCode==" + requestCode);
        Log.d("==resultCode=====", "===resultCode==" + resultCode);
        Log.d("==resultCode=====", "===resultCode==" + resultCode);
        if (requestCode == 457) {
            if (resultCode == RESULT_OK) {
                getTicketDetilasApi();
            }
        } else if(requestCode == 125){
            if (resultCode == RESULT_OK) {
                String url = Constants.wallettopup;
                // Top-up after a card or KNET payment succeeds; it uses the wallet-reduced amount
                // that was charged, not the whole due amount.
                callTopUp(url, GM.get(ServiceChargesScreen.this, "amount_to_recharge"));
            } else {
                // A cancelled or failed payment only shows a toast; the stored amounts are left as
                // they were and the user can tap accept again.
                Toast.makeText(mContext, getString(R.string.transcationfailed), Toast.LENGTH_SHORT).show();
            }

        }else if (requestCode == 632) {
            // No action for this request code

        } else if (requestCode == 636) {
            // Both loads run whatever the picker returned, so the wallet and charges are fresh
            // even after a cancel.
            getWalletDetails();
            getTicketDetilasApi();
            if (resultCode == RESULT_OK) {
                paymentMode = GM.get(ServiceChargesScreen.this, "paymentMode");
                paymentModePicked = true;
                // Picking any mode first restores the accept button and hides Google Pay; only
                // GPAY brings the Google Pay button back, through initGPAY.
                googlePayView.setVisibility(View.GONE);
                googlePayViewOuter.setVisibility(View.GONE);
                txt_accept.setVisibility(View.VISIBLE);
                if (paymentMode.equals("Cash")) {
                    pay_type.setText(getString(R.string.cash));
                    pay_icon.setImageResource(R.drawable.cash);
                }
                if (paymentMode.equals("KNET")) {
                    pay_type.setText(getString(R.string.knet));
                    pay_icon.setImageResource(R.drawable.knet);
                }
                if (paymentMode.equals("Card")) {
                    pay_type.setText(getString(R.string.card));
                    pay_icon.setImageResource(R.drawable.card);
                }
                if (paymentMode.equals("Wallet")) {

                    pay_type.setText(getString(R.string.wallet));
                    pay_icon.setImageResource(R.drawable.ic_wallet);

                }
                if (paymentMode.equals("GPAY")) {
                    pay_type.setText(getString(R.string.gpay));
                    pay_icon.setImageResource(R.drawable.google_pay);
                    initGPAY();
                }
            }
        }else{
            // Result 536 carries a "MESSAGE" extra. "0" means the transaction failed and leads to
            // the alert; any other text is passed to acceptService as the payment mode.
            if (resultCode == 536) {
                Log.d("====536===", "===536======");
                String msg = data.getStringExtra("MESSAGE");
                Log.d("===msg====", "===" + msg);

                if (msg.equalsIgnoreCase("0")) {
                    ticketBookedAlert(getResources().getString(R.string.transcationfailed));
                } else {
                    acceptService(msg);
                }

            }
            // Result 537 carries a payment URL, which opens in WebViewScreen through
            // activityLauncher. Its result is only logged, so nothing here accepts the service
            // afterwards.
            if (resultCode == 537) {
                Log.d("====537===", "===537======");
                String paymentUrl = data.getStringExtra("payment");
                Log.d("===msg====", "===" + paymentUrl);
                Intent intent = new Intent(ServiceChargesScreen.this, WebViewScreen.class);
                intent.putExtra("url", paymentUrl);
                intent.putExtra("title",getString(R.string.payment));
                intent.putExtra("customer_id",getCustomerId(this));
                activityLauncher.launch(intent, result -> {
                    Log.d("===KNET1====", "===result==" + result.toString());
                });
            }


        }
    }

    /**
     * Sends ESTIMATION_DENY with the given reason and comment for the current ticket and estimate.
     * On "Success" it toasts the server message, opens the Dashboard and finishes; otherwise it
     * toasts the status and stays.
     */
    private void denyService(String denycomment, String reason_id) {
        try {
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject inputObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(this);
            dataObject.put("customer_id", getCustomerId(this));
            dataObject.put("added_by", getCustomerId(this));
            dataObject.put("customer_token", pref.getUserToken());
            inputObject.put("mod", "ESTIMATION_DENY");
            dataObject.put("lang_type", lang_type);
            dataObject.put("ticket_id", ticket_id);
            dataObject.put("added_type", "Customer");
            dataObject.put("reason_id", reason_id);
            dataObject.put("reason_comment", denycomment);
            dataObject.put("estimate_id", estimate_id);

            inputObject.put("data_arr", dataObject);
            String booking_url = Constants.acceptdenied;
            Log.d("==acceptdenied==", "====DenyService==" + Constants.acceptdenied);
            Log.d("==inputObject==", "====DenyService==" + inputObject.optString("mod"));
            CustomDialog progressDialog = new CustomDialog(this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(booking_url, inputObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("PromocodeCheck", response.toString());
                    Log.d("==response==", "====response==" + response.toString());
                    progressDialog.dismiss();
                    try {

                        if (response.optString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject data = response.optJSONObject("data");
                            String msg = data.optString("success");
                            GM.globalToast(ServiceChargesScreen.this, msg);
                            Intent intent = new Intent(ServiceChargesScreen.this, com.dalvolin.srvme.activities.Dashboard.class);
                            startActivity(intent);
                            finish();
                        } else {
                            GM.globalToast(ServiceChargesScreen.this, response.optString("status_message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());

                    progressDialog.dismiss();
                }
            })
            {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            progressDialog.show();
        } catch (Exception e) {
            Toast.makeText(this, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends SERVICE_IN_PROCESS to accept the estimate. payment_mode is set from the argument,
     * while payment_info is built from the paymentMode field, so the two can differ: the
     * zero-amount path passes "Cash" while paymentMode may still be "KNET". On "Success" it
     * toasts, opens the Dashboard and finishes.
     */
    private void acceptService(String payment_mode) {
        try {
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject inputObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(this);
            dataObject.put("customer_id", getCustomerId(this));
            dataObject.put("added_by", getCustomerId(this));
            dataObject.put("customer_token", pref.getUserToken());
            inputObject.put("mod", "SERVICE_IN_PROCESS");
            dataObject.put("lang_type", lang_type);
            dataObject.put("ticket_id", ticket_id);
            dataObject.put("added_type", "Customer");
            dataObject.put("payment_mode", payment_mode);
            // Payment info
            JSONObject paymentInfo=new JSONObject();
            // Splits the due amount over the wallet, knet, card and cash keys. With walletStatus
            // "0" the whole due_amount goes to the chosen channel. Otherwise, with walletPoint
            // "5.0" and totalCharges "12.500", 12.5 > 5.0, so wallet gets "5.0" and the channel
            // gets 12.5 minus walletAmountToUse (which decrypt sets to the same balance), giving
            // "7.5". With totalCharges "3.000", the wallet takes "3.000" and the channel gets "0".
            try {
                if(paymentMode.equalsIgnoreCase("KNET")){
                    if(walletStatus.equalsIgnoreCase("0")){
                    paymentInfo.put("wallet","0");
                        paymentInfo.put("knet",due_amount);
                }else{
                        Float walletPoint=Float.parseFloat(this.walletPoint);
                        Float totalCharges=Float.parseFloat(this.totalCharges);
                        if(totalCharges>walletPoint){
                            Float charges=totalCharges-Float.parseFloat(GM.get(this,"walletAmountToUse"));
                            paymentInfo.put("wallet",this.walletPoint);
                            paymentInfo.put("knet",String.valueOf(charges));
                        }else{
                            paymentInfo.put("wallet",this.totalCharges);
                            paymentInfo.put("knet","0");
                        }
                }
                paymentInfo.put("card","0");
                paymentInfo.put("cash","0");
                }else{
                    // Wallet puts all of totalCharges on the wallet key and zero on the other
                    // three.
                    if(paymentMode.equalsIgnoreCase("Wallet")){
                        paymentInfo.put("wallet",totalCharges);
                        paymentInfo.put("knet","0");
                        paymentInfo.put("card","0");
                        paymentInfo.put("cash","0");
                    }else if(paymentMode.equalsIgnoreCase("Card")){
                        paymentInfo.put("knet","0");
                        if(walletStatus.equalsIgnoreCase("0")){
                            paymentInfo.put("wallet","0");
                            paymentInfo.put("card",due_amount);
                        }else{
                            Float walletPoint=Float.parseFloat(this.walletPoint);
                            Float totalCharges=Float.parseFloat(this.totalCharges);
                            if(totalCharges>walletPoint){
                                Float charges=totalCharges-Float.parseFloat(GM.get(this,"walletAmountToUse"));
                                paymentInfo.put("wallet",this.walletPoint);
                                paymentInfo.put("card",String.valueOf(charges));
                            }else{
                                paymentInfo.put("wallet",this.totalCharges);
                                paymentInfo.put("card","0");
                            }
                        }
                        paymentInfo.put("cash","0");
                    }else  if(paymentMode.equalsIgnoreCase("GPAY")){
                        paymentInfo.put("knet","0");
                        if(walletStatus.equalsIgnoreCase("0")){
                            paymentInfo.put("wallet","0");
                            paymentInfo.put("card",due_amount);
                        }else{
                            Float walletPoint=Float.parseFloat(this.walletPoint);
                            Float totalCharges=Float.parseFloat(this.totalCharges);
                            if(totalCharges>walletPoint){
                                Float charges=totalCharges-Float.parseFloat(GM.get(this,"walletAmountToUse"));
                                paymentInfo.put("wallet",this.walletPoint);
                                paymentInfo.put("card",String.valueOf(charges));
                            }else{
                                paymentInfo.put("wallet",this.totalCharges);
                                paymentInfo.put("card","0");
                            }
                        }
                        paymentInfo.put("cash","0");
                    }else{ //If CASH Payment mode
                        paymentInfo.put("wallet","0");
                        paymentInfo.put("knet","0");
                        paymentInfo.put("card","0");
                        paymentInfo.put("cash",totalCharges);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only printed, and the request goes out with whatever keys
                // were put before the failure.
                e.printStackTrace();
            }
            dataObject.put("payment_info",paymentInfo);
            dataObject.put("estimate_id", estimate_id);
            inputObject.put("data_arr", dataObject);
            String booking_url = Constants.acceptdenied;
            Log.d("==acceptdenied==", "====AcceptService==" + Constants.acceptdenied);
            Log.d("==inputObject==", "====AcceptService==" + inputObject.optString("mod"));
            CustomDialog progressDialog = new CustomDialog(this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(booking_url, inputObject, response -> {
                Log.d("PromocodeCheck", response.toString());
                Log.d("==response==", "====response==" + response.toString());
                progressDialog.dismiss();
                try {

                    // Any status other than "Success" closes the dialog without a message, and the
                    // user stays on this screen.
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        JSONObject data = response.optJSONObject("data");
                        String msg = data.optString("success");

                        GM.globalToast(ServiceChargesScreen.this, msg);
                        Intent intent = new Intent(ServiceChargesScreen.this, com.dalvolin.srvme.activities.Dashboard.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }, error -> {
                VolleyLog.e("Error: ", error.getMessage());

                progressDialog.dismiss();
            })
            {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            progressDialog.show();
        } catch (Exception e) {
            Toast.makeText(this, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Shows the info dialog with the given message. OK opens the Dashboard as the root of a new
     * task, which clears this screen and the rest of the stack, then closes the dialog.
     */
    private void ticketBookedAlert(String msg) {
        try {
            View view = View.inflate(this, R.layout.dialog_alert_info, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            TextView message = view.findViewById(R.id.message);
            message.setText(msg);

            View ok_button = view.findViewById(R.id.ok);
            ok_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ServiceChargesScreen.this, com.dalvolin.srvme.activities.Dashboard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation with the deny_alert text. OK calls denyService with an empty comment
     * and reason id; Cancel only closes the dialog.
     */
    private void denyServiceAlert(String msg) {
        View view = View.inflate(this, R.layout.order_dialog_confirm, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();


        TextView tvAlert = view.findViewById(R.id.message);
        tvAlert.setText(getResources().getString(R.string.deny_alert));


        View ok_button = view.findViewById(R.id.ok);
        View cancel_button = view.findViewById(R.id.cancel);
        ok_button.setOnClickListener(v -> {
            denyService("", "");
            alertDialog.dismiss();
        });
        cancel_button.setOnClickListener(v -> alertDialog.dismiss());


    }


    /**
     * Saves the amount as "amount_to_recharge" for the later top-up, then posts RECHARGE_LINK. On
     * "Success" it clears "charge_id" and opens the returned URL in WebViewScreen under request
     * code 125. Any other status or a network error only closes the dialog.
     */
    public void createRechargeLink(String paymentMode, String amount) {
        GM.save(ServiceChargesScreen.this, "amount_to_recharge", amount);
        CustomDialog progressDialog = new CustomDialog(ServiceChargesScreen.this);
        try {
            String url = Constants.wallettopup;
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject inputObject = new JSONObject();
            inputObject.put("mod", "RECHARGE_LINK");
            JSONObject dataObject = new JSONObject();
            dataObject.put("customer_token", pref.getUserToken());
            dataObject.put("customer_id", getCustomerId(this));
            dataObject.put("amount", amount);
            dataObject.put("payment_mode", paymentMode);
            dataObject.put("pay_desc", "Service Charges Amount");
            dataObject.put("lang_type", lang_type);
            inputObject.put("data_arr", dataObject);
            Log.i("clickwallettopup== ", inputObject.optString("mod"));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.d("=clickwallettopup==", response.toString());
                    progressDialog.dismiss();
                    try {

                        if (response.optString("status_message").equalsIgnoreCase("Success")) {
                            // Clearing charge_id here keeps an id from an earlier payment out of
                            // the WALLET_TOPUP that follows this page.
                            GM.save(ServiceChargesScreen.this, "charge_id", "");
                            JSONObject data = response.optJSONObject("data");
                            String strUrl = data.optString("success");
                            Intent intent = new Intent(ServiceChargesScreen.this, WebViewScreen.class);
                            intent.putExtra("url", strUrl);
                            intent.putExtra("title", "Pay Service Charges");
                            intent.putExtra("customer_id",getCustomerId(ServiceChargesScreen.this));
                            startActivityForResult(intent, 125);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                  progressDialog.dismiss();
                }
            }) {
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the WALLET_TOPUP request from the stored "charge_id" as transaction id, the given
     * amount and the paymentMode field. It records the amount as "amount_pending" and hands the
     * request to callTopUpApi.
     */
    private void callTopUp(String url,String total_amount_to_top_up) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject dataObject = new JSONObject();

            dataObject.put("customer_id",getCustomerId(this));
            // The Google Pay path stores this id in getTransactionId, and createRechargeLink
            // clears it before the KNET page.
            dataObject.put("transaction_id", GM.get(this, "charge_id"));
            dataObject.put("added_by", getCustomerId(this));
            dataObject.put("added_type", "Customer");
            dataObject.put("amount", total_amount_to_top_up);
            dataObject.put("payment_mode", paymentMode);
            GM.save(ServiceChargesScreen.this, "amount_pending", total_amount_to_top_up);
            inputObject.put("mod", "WALLET_TOPUP");
            inputObject.put("data_arr", dataObject);
            callTopUpApi(url, inputObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the processing sheet, then posts the top-up. On "success", compared without case, it
     * closes the sheet, calls acceptService and clears "charge_id" and "total_amount_to_top_up".
     * acceptService only queues its request, so the clears run before that request answers. On a
     * failed status, an exception or a network error, the sheet stays open with the error and the
     * retry button.
     */
    private void callTopUpApi(String url, JSONObject inputObject) {
        showPaymentProcessing(url, inputObject);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, inputObject,
                response -> {
                    try
                    {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            hidePaymentProcessing();
                            acceptService(paymentMode);
                            GM.save(this,"charge_id","");
                            GM.save(this,"total_amount_to_top_up","");
                        } else {
                            titleDialog.setText(getString(R.string.error));
                            messageDialog.setText(response.optString("status_message"));
                            tryAgain.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        titleDialog.setText(getString(R.string.error));
                        messageDialog.setText(e.getMessage());
                        tryAgain.setVisibility(View.VISIBLE);

                    }


                }, error ->
        {
            titleDialog.setText(getString(R.string.error));
            messageDialog.setText(error.getMessage());
            tryAgain.setVisibility(View.VISIBLE);
            VolleyLog.e("Error: ", error.getMessage());
            error.printStackTrace();
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                headers.put("calling_app", "SrvMeCustomer");
                headers.put("calling_source", "Android");
                headers.put("app_version", "2.4.7");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Inflates a bottom sheet that cannot be cancelled and keeps its title, message and retry
     * views in fields for callTopUpApi's callbacks. url and inputObject are captured so the retry
     * can resend them.
     */
    private void showPaymentProcessing(String url,JSONObject inputObject) {

        try {
            View view = getLayoutInflater().inflate(R.layout.payment_processing, null);
            paymentDialog = new BottomSheetDialog(mContext, R.style.BottomSheetThemewhite);
            paymentDialog.setCancelable(false);
            paymentDialog.setContentView(view);
            paymentDialog.show();
            titleDialog = paymentDialog.findViewById(R.id.title);
            messageDialog = paymentDialog.findViewById(R.id.messageDialog);
            tryAgain = paymentDialog.findViewById(R.id.tryAgain);
            // A retry dismisses the current sheet and then resends the identical request,
            // including the same transaction id; the new call opens a fresh one.
            tryAgain.setOnClickListener(v -> {
                titleDialog.setText(getString(R.string.onemoment));
                messageDialog.setText(getString(R.string.processing_payment));
                tryAgain.setVisibility(View.GONE);
                paymentDialog.dismiss();
                callTopUpApi(url, inputObject);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the current sheet only when one exists and is showing, so calling it with no sheet
     * open does nothing.
     */
    private void hidePaymentProcessing() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
    }

    /**
     * Posts WALLET_AMOUNT and, on "Success", keeps wallet_status and sends wallet_amount to
     * decrypt, whose answer sets the balance. Network errors and other statuses are ignored, and
     * the previous wallet values stay in place.
     */
    public void getWalletDetails() {
        try {
            String url = Constants.walletamount;
            JSONObject inputObject = new JSONObject();
            inputObject.put("mod", "WALLET_AMOUNT");
            JSONObject dataObject = new JSONObject();
            dataObject.put("customer_token", pref.getUserToken());
            dataObject.put("customer_id", getCustomerId(this));
            dataObject.put("branch_id", GM.get(this, "branch_id"));
            inputObject.put("data_arr", dataObject);
            Log.i("getwalletamountDetails", inputObject.optString("mod"));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.d("getwalletamountDetails=", response.toString());
                    try {

                        if (response.optString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject data = response.optJSONObject("data");
                            JSONObject object = data.optJSONObject("success");
                            String wallet_amount = object.optString("wallet_amount");
                            walletStatus = object.optString("wallet_status");
                            // useWalletAmount is true only for a wallet_status of exactly "1"; the
                            // accept tap reads it to decide whether to deduct the balance.
                            if(walletStatus.equalsIgnoreCase("1")){
                                GM.save(ServiceChargesScreen.this, "useWalletAmount", true);
                            }else{
                                GM.save(ServiceChargesScreen.this, "useWalletAmount", false);
                            }
                            Log.d("===wallet_amount==", "==wallet_amount==" + wallet_amount);

                            decrypt(wallet_amount);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Starts the Google Pay SDK and swaps the accept button for the Google Pay button. A failure
     * in any of these steps shows a long toast with the exception message.
     */
    private void initGPAY() {
        try {
            GPayHelperKt.initSDK(this);
            googlePayViewOuter.setVisibility(View.VISIBLE);
            googlePayView.setVisibility(View.VISIBLE);
            txt_accept.setVisibility(View.GONE);
            googlePayView.setGooglePayButtonType(GooglePayButtonType.PAY_WITH_GOOGLE_PAY);
            googlePayView.buttonView.setOnClickListener(v -> {
                // A due amount of exactly "0.000" or a negative one is accepted at once with the
                // current paymentMode, not "Cash" as the accept button passes; any other amount
                // starts the Google Pay sheet.
                if (GM.get(ServiceChargesScreen.this, "total_amount_to_top_up").equalsIgnoreCase("0.000")) {
                    acceptService(paymentMode);
                } else if(GM.get(ServiceChargesScreen.this, "total_amount_to_top_up").startsWith("-")){
                    acceptService(paymentMode);
                } else {
                    startGooglePayPayment(googlePayView);
                }
            });

        }catch (Exception e){
            Toast.makeText(mContext, "Error ::\n"+e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    /**
     * Registers a delegate that forwards the Google Pay token to startGPayPayment or shows an
     * alert on failure, sets the amount, then asks the SDK for a token through the button.
     */
    private void startGooglePayPayment(GooglePayButton googlePayButton){
        DataConfiguration.INSTANCE.addSDKDelegate(new SDKDelegate() {
            @Override
            public void onGooglePayToken(String token) {
                startGPayPayment(token);
            }

            @Override
            public void onFailed(String errorValue) {
                GM.showAlert(ServiceChargesScreen.this,"Error:\n"+errorValue);
            }

            @Override
            public void onTapToken(Token tapToken) {

            }
        });
        // The amount is the stored due amount with no wallet deduction, parsed as a float and
        // widened to a double, so "12.500" becomes 12.5.
        DataConfiguration.INSTANCE.setAmount(BigDecimal.valueOf(Float.parseFloat(GM.get(this,"total_amount_to_top_up"))));
        DataConfiguration.INSTANCE.getGooglePayToken(this,googlePayButton);

                }

    /**
     * First step after Google Pay: posts GPAY_GOTAP_TOKEN with the token and, on "Success", passes
     * data.success.token_id to getTransactionId. Failures close the progress dialog and show an
     * alert.
     */
    private void startGPayPayment(String token){
        try {
            gPayProgressDialog=new CustomDialog(this);
                    String url = Constants.wallettopup;
            JSONObject inputObject=new JSONObject();
            inputObject.put("mod", "GPAY_GOTAP_TOKEN");
            JSONObject dataObject=new JSONObject();
            dataObject.put("customer_id",getCustomerId(this));
            dataObject.put("amount", GM.get(this, "total_amount_to_top_up"));
            dataObject.put("pay_desc", "Service Charges");
            // The token is parsed into a JSON object, so text that is not valid JSON throws here,
            // before the dialog is shown, and is only printed.
            dataObject.put("gpay_token",new JSONObject(token));
            inputObject.put("data_arr",dataObject);
            RequestQueue requestQueue= Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, inputObject, response -> {
                try {
                    if(response.optString("status_message").equalsIgnoreCase("Success")){
                        String token_id=response.optJSONObject("data").optJSONObject("success").optString("token_id");
                        // The dialog stays open here and is closed by getTransactionId's
                        // callbacks.
                        getTransactionId(token_id);
                    }else{
                        gPayProgressDialog.dismiss();
                        GM.showAlert(this,response.optString("status_message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gPayProgressDialog.dismiss();
                    GM.showAlert(this,"Error "+e.getMessage());
                }

            }, error -> {
                gPayProgressDialog.dismiss();
                GM.showAlert(this,"Error "+error.getMessage());
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");

                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            gPayProgressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Second Google Pay step: posts GOOGLE_RECHARGE_PAY with the token id and amount. It stores
     * the returned data.transaction_id as "charge_id" and calls callTopUp, so WALLET_TOPUP carries
     * that id. Each callback closes the GPay dialog.
     */
    private void getTransactionId(String token_id) {
        try {
            String url = Constants.wallettopup;
            JSONObject inputObject=new JSONObject();
            inputObject.put("mod", "GOOGLE_RECHARGE_PAY");
            JSONObject dataObject=new JSONObject();
            dataObject.put("token_id",token_id);
            dataObject.put("customer_id",getCustomerId(this));
            dataObject.put("amount", GM.get(this, "total_amount_to_top_up"));
            dataObject.put("pay_desc", "Service Charges");
            inputObject.put("data_arr",dataObject);
            RequestQueue requestQueue= Volley.newRequestQueue(this);
            JsonObjectRequest request=new JsonObjectRequest(url, inputObject, response -> {
                try {
                    if(response.optString("status_message").equalsIgnoreCase("Success")){
                        gPayProgressDialog.dismiss();
                        String transactionID=response.optJSONObject("data").optString("transaction_id");
                        GM.save(ServiceChargesScreen.this,"charge_id",transactionID);
                        // Uses the whole stored due amount, not the wallet-reduced figure that the
                        // accept button computes.
                        callTopUp(Constants.wallettopup, GM.get(ServiceChargesScreen.this, "total_amount_to_top_up"));
                    }else{
                        gPayProgressDialog.dismiss();
                        GM.showAlert(this,response.optString("status_message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gPayProgressDialog.dismiss();
                    GM.showAlert(this,"Error "+e.getMessage());
                }

            }, error -> {
                gPayProgressDialog.dismiss();
                GM.showAlert(this,"Error "+error.getMessage());
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");

                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts DECRYPT with the given value and reads data.success[0] from the answer. Network errors
     * and non-"Success" statuses are ignored.
     */
    private void decrypt(String value) {
        try {
            String url = Constants.encrypt_decrypt;
            JSONObject inputObject = new JSONObject();
            inputObject.put("mod", "DECRYPT");
            JSONObject dataObject = new JSONObject();
            dataObject.put("value", value);
            inputObject.put("data_arr", dataObject);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {

                    try {

                        if (response.optString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject data = response.optJSONObject("data");
                            try {
                                // The kwd string is removed and the rest parsed as a float. A
                                // reply of "5.000" followed by a space and the kwd text leaves
                                // "5.000 ", which parseFloat trims to 5.0, so walletPoint and
                                // "walletAmountToUse" both become "5.0". A parse failure shows a
                                // toast and keeps the old values.
                                Float value = Float.parseFloat(data.optJSONArray("success").optString(0).replace(getResources().getString(R.string.kwd), ""));
                                walletPoint=String.valueOf(value);
                                GM.save(ServiceChargesScreen.this,"walletAmountToUse",String.valueOf(value));
                            }catch (Exception e){
                                Toast.makeText(ServiceChargesScreen.this, "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ServiceChargesScreen.this, "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
