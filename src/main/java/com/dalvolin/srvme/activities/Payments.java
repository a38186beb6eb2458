/*
 * Lets the customer pick how to pay and shows and toggles the wallet. Each payment row stores its
 * mode string under "paymentMode" through GM.save, sets RESULT_OK and finishes, so the calling
 * screen finds the choice in that store. At start, getwalletamountDetails fetches the wallet
 * status and amount. The status sets the switch, and the amount goes to decrypt, a second server
 * call whose returned number is formatted into wallet_balance. Toggling the switch posts the new
 * state through walletOnOffApi, and both replies set the switch to the server's value under the
 * settingFromServer guard.
 */
package com.dalvolin.srvme.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payments extends AppCompatActivity{


    Switch wallet_switch;
    PreferenceUtils pref;
    ImageView img_cash, img_gpay, img_card;
    LinearLayout linear_gpay, knet_layout, linear_cash;
    RelativeLayout wallet_rl, share_pay_link;
    TextView txt_add_payment, wallet_balance;
    LinearLayout linear_card, linear_card1;
    ImageView img_back, img_knet;
    String customer_wallet_status = "";
    // Set while a reply sets the switch, so that the change listener sends nothing then.
    private boolean settingFromServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pref = new PreferenceUtils(Payments.this);
        img_back = findViewById(R.id.img_back);
        share_pay_link = findViewById(R.id.share_pay_link);
        img_back.setOnClickListener(view -> {
            finish();
        });
        txt_add_payment = findViewById(R.id.txt_add_payment);
        wallet_rl = findViewById(R.id.wallet_rl);
        img_cash = findViewById(R.id.img_cash);
        img_gpay = findViewById(R.id.img_gpay);
        img_card = findViewById(R.id.img_card);
        img_knet = findViewById(R.id.img_knet);
        knet_layout = findViewById(R.id.knet_layout);
        linear_cash = findViewById(R.id.linear_cash);
        linear_gpay = findViewById(R.id.linear_gpay);

        // A missing extras bundle or cash_payment key throws here and the catch shows the cash
        // row, so cash is hidden only when the caller passes "No" in any letter case.
        try {
            Bundle b = getIntent().getExtras();
            String cash_payment = b.getString("cash_payment");

            if(cash_payment.equalsIgnoreCase("No")) {
                linear_cash.setVisibility(View.GONE);
            } else {
                linear_cash.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            linear_cash.setVisibility(View.VISIBLE);
        }

        // Each option row follows one pattern: save a mode string, swap the tick images, return
        // RESULT_OK and close.
        linear_cash.setOnClickListener(view -> {
            GM.save(Payments.this, "paymentMode", "Cash");
            img_cash.setVisibility(View.VISIBLE);
            img_card.setVisibility(View.GONE);
            img_knet.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        });

        linear_card1 = findViewById(R.id.linear_card1);
        // linear_card1 and linear_card both save the same "Card" mode; only linear_card1 also
        // swaps the indicator images.
        linear_card1.setOnClickListener(view -> {
            GM.save(Payments.this, "paymentMode", "Card");
            img_cash.setVisibility(View.GONE);
            img_knet.setVisibility(View.GONE);
            img_card.setVisibility(View.VISIBLE);
            setResult(RESULT_OK);
            finish();
        });

        linear_card = findViewById(R.id.linear_card);
        linear_card.setOnClickListener(view -> {
            GM.save(Payments.this, "paymentMode", "Card");
            setResult(RESULT_OK);
            finish();
        });

        // KNET and GPAY rows store "KNET" and "GPAY" respectively; callers compare against these
        // exact strings in GM's store.
        knet_layout.setOnClickListener(view -> {
            GM.save(Payments.this, "paymentMode", "KNET");
            img_knet.setVisibility(View.VISIBLE);
            img_cash.setVisibility(View.GONE);
            img_card.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        });


        linear_gpay.setOnClickListener(view -> {
            GM.save(Payments.this, "paymentMode", "GPAY");
            img_gpay.setVisibility(View.VISIBLE);
            img_knet.setVisibility(View.GONE);
            img_cash.setVisibility(View.GONE);
            img_card.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        });


        // Choosing the wallet row saves "Wallet" whatever the switch state or the shown balance.
        wallet_rl.setOnClickListener(view -> {
            GM.save(Payments.this, "paymentMode", "Wallet");
            setResult(RESULT_OK);
            finish();
        });


        wallet_balance = findViewById(R.id.wallet_balance);
        // Runs before the switch listener is set, but the response arrives later. Its setChecked
        // call then fires the listener, which sends nothing while settingFromServer is set.
        getwalletamountDetails();
        // The field is assigned before any wallet reply can use it, because replies run on the
        // main thread only after onCreate returns.
        wallet_switch = findViewById(R.id.wallet_switch);
        // Fires on user taps and also on every programmatic setChecked that changes the state;
        // the ones in both response handlers send no update.
        wallet_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settingFromServer) return;
            Log.d("=isChecked===", ""+"==="+isChecked);
            // Reads the switch itself rather than isChecked; both hold the new state inside this
            // callback. The state becomes "1" or "0" for the server.
            if(wallet_switch.isChecked()) {
                walletOnOffApi("1");
            } else {
                walletOnOffApi("0");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Same lookup as Notifications.getCustomerId: "" when no customer is stored or the lookup
     * throws.
     */
    private String getCustomerId() {
        String id = "";
        try {
            Customer customer = GM.getCustomer(Payments.this);
            if (customer != null) {
                id = customer.getCustomer_id();
            }
        } catch (Exception e) {
            id = "";
        }
        return id;
    }



    //getwalletamountDetails
    public void getwalletamountDetails(){
        // Body is {"mod":"WALLET_AMOUNT","data_arr":{customer_token, customer_id, branch_id}}.
        // Each call makes its own RequestQueue and, with no retry policy set, uses Volley's
        // default one.
        final CustomDialog pDialog = new CustomDialog(Payments.this);
        try{
            String walletAmountUrl = Constants.walletamount;
            JSONObject main = new JSONObject();
            main.put("mod", "WALLET_AMOUNT");
            JSONObject data_Arr = new JSONObject();
            data_Arr.put("customer_token", pref.getUserToken());
            data_Arr.put("customer_id", getCustomerId());
            data_Arr.put("branch_id", GM.get(Payments.this, "branch_id"));
            main.put("data_arr", data_Arr);

            RequestQueue queue = Volley.newRequestQueue(Payments.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(walletAmountUrl,main,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            pDialog.dismiss();
                            try {
                                // Only a reply whose status_message equals Success, ignoring case,
                                // updates the switch and balance. A missing data or success object
                                // throws inside this try and is dropped, leaving both unchanged.
                                if(response.optString("status_message").equalsIgnoreCase("Success")){
                                    JSONObject data_Arr = response.optJSONObject("data");
                                    JSONObject success = data_Arr.optJSONObject("success");
                                    String wallet_amount = success.optString("wallet_amount");
                                    String wallet_status = success.optString("wallet_status");
                                    settingFromServer = true;
                                    // Only "1" turns the switch on; "0", an empty string from a
                                    // missing key, or any other value turns it off.
                                    if (wallet_status.equalsIgnoreCase("1")) {
                                        wallet_switch.setChecked(true);
                                    } else {
                                        wallet_switch.setChecked(false);
                                    }
                                    settingFromServer = false;
                                    // The balance text comes from a second request; decrypt shows
                                    // no dialog of its own, and this one is already dismissed.
                                    decrypt(wallet_amount);
                                }
                            } catch (Exception e) {}
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            queue.add(jsonObjReq);
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends {"mod":"WALLET_STATUS","data_arr":{customer_id, wallet_status}} to API_DOMAIN +
     * "customer-detail", with OnOff as "1" or "0"; no customer token goes with it. If the request
     * fails, the switch keeps the state the user tapped.
     */
    public void walletOnOffApi(final String OnOff){

        final CustomDialog pDialog = new CustomDialog(Payments.this);
        try{
            JSONObject main;
            String url = Constants.API_DOMAIN+"customer-detail";
            PreferenceManager.getDefaultSharedPreferences(Payments.this)
                    .getString(getResources().getString(R.string.locale),getResources().getString(R.string.default_locale));

            main = new JSONObject();
            main.put("mod", "WALLET_STATUS");
            JSONObject arr = new JSONObject();
            arr.put("customer_id",getCustomerId() );
            arr.put("wallet_status",OnOff);
            main.put("data_arr", arr);
            Log.i("walletOnOffApi", main.toString());
            Log.i("walletOnOffApi", url);
            RequestQueue queue = Volley.newRequestQueue(Payments.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,main,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("walletOnOffApiresponce=", response.toString());
                            pDialog.dismiss();
                            try {
                                if(response.optString("status_message").equalsIgnoreCase("Success")){
                                    JSONObject data = response.optJSONObject("data");
                                    JSONObject success = data.optJSONObject("success");
                                    String customer_wallet_on_status = success.optString("customer_wallet_on");
                                    settingFromServer = true;
                                    // The test is the reverse of getwalletamountDetails: only "0"
                                    // turns the switch off, so a missing customer_wallet_on key,
                                    // read as "", leaves it on.
                                    if (customer_wallet_on_status.equals("0")) {
                                        wallet_switch.setChecked(false);
                                    } else {
                                        wallet_switch.setChecked(true);
                                    }
                                    settingFromServer = false;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            queue.add(jsonObjReq);
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the amount string as value with mod DECRYPT and expects data.success to be an array
     * whose first element is the plain amount. The error listener does nothing, so a failed
     * request leaves wallet_balance unchanged.
     */
    private void decrypt(final String encrypttext) {
        try {
            String encrypt_decrypt = Constants.encrypt_decrypt;
            JSONObject main = new JSONObject();
            main.put("mod", "DECRYPT");
            JSONObject data_Arr = new JSONObject();
            data_Arr.put("value", encrypttext);
            main.put("data_arr",data_Arr);

            RequestQueue queue = Volley.newRequestQueue(Payments.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(encrypt_decrypt,main,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if(response.optString("status_message").equalsIgnoreCase("Success")){
                                    try {
                                        JSONObject data_Arr = response.optJSONObject("data");
                                        JSONArray success = data_Arr.optJSONArray("success");
                                        // optString(0) gives "" when the array is empty.
                                        // Float.parseFloat then throws NumberFormatException,
                                        // which the catch below shows as an "Error" toast; a
                                        // missing success array fails the same way through a
                                        // NullPointerException.
                                        String wallet_amount = success.optString(0);
                                        Float payfloat = 0F;
                                        payfloat = Float.parseFloat(wallet_amount);
                                        String langType = PreferenceManager.getDefaultSharedPreferences(Payments.this)
                                                .getString(getResources().getString(R.string.locale),getResources().getString(R.string.default_locale));
                                        // The number format takes the saved language as its
                                        // Locale, so the decimal separator follows that locale's
                                        // symbols.
                                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(new Locale(langType));
                                        // Pattern " 0.000" keeps a literal leading space, at least
                                        // one integer digit and exactly three decimals. In an
                                        // English locale, "12.5" becomes " 12.500" and "0.25"
                                        // becomes " 0.250".
                                        formatter.applyPattern(" 0.000");
                                        String formatted = formatter.format(payfloat);
                                        // The result of Html.fromHtml is joined into a plain
                                        // String, followed by a space and the R.string.kwd text.
                                        wallet_balance.setText(Html.fromHtml(formatted+"</b>")+" "+getResources().getString(R.string.kwd));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(Payments.this, "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(Payments.this, "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // 30-second timeout with a negative retry count, so there is only one attempt; the 1.0
            // multiplier would matter only on a retry.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 1.0F));
            queue.add(jsonObjReq);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
