/*
 * Lets the user type a coupon code and sends it to one of two endpoints, depending on which screen
 * opened it. onCreate reads the "screenfrom" extra and, for the "SrviceCharges" caller, the
 * "ticket_id" extra. applyCoupon then sends either DISCOUNT_COUPON_APPLY with ticket and estimate
 * ids to Constants.acceptdenied, or APPLY_PROMOCODE to Constants.applypromocode. A "200" status
 * finishes the screen with RESULT_OK for the caller. Other statuses and network errors are shown
 * against the code field, and the screen stays open for another try.
 */
package com.dalvolin.srvme.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PromocodeCheck extends AppCompatActivity {
    TextView applyCoupon;
    EditText vouchercode;
    ImageView close_img;
    /**
     * Set from the intent extras in onCreate; applyCoupon checks mScreenFrom twice, once to pick
     * the request type and once to pick the URL.
     */
    private String mScreenFrom = "",ticket_id="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocode_check);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        applyCoupon=findViewById(R.id.apply_coupon);
        vouchercode=findViewById(R.id.vouchercode);
        close_img=findViewById(R.id.close_img);

        mScreenFrom = "";
        ticket_id = "";

        // An empty code sends nothing. Whitespace-only text is not empty, so it is still sent.
        applyCoupon.setOnClickListener(view -> {
            if (!vouchercode.getText().toString().isEmpty()){
                applyCoupon(vouchercode.getText().toString());
            }
        });
        close_img.setOnClickListener(view -> finish());


        Bundle bundle = getIntent().getExtras();
        mScreenFrom = "";
        // Only the "SrviceCharges" caller supplies a ticket; for any other caller ticket_id stays
        // empty.
        if (bundle != null) {
            mScreenFrom = bundle.getString("screenfrom");
            if (mScreenFrom.equalsIgnoreCase("SrviceCharges")) {
                ticket_id = bundle.getString("ticket_id");
            }
        }

    }

    /**
     * Builds and queues one coupon request per tap, with a new dialog and request queue each time.
     * customer_id, customer_type and the user token come from stored preferences.
     */
    private void applyCoupon(String couponStr){

        CustomDialog progressDialog;

        try {


            JSONObject inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            PreferenceUtils pref = new PreferenceUtils(this);
            dataArr.put("customer_id", GM.getCustomerId(this));
            dataArr.put("customer_type", GM.get(this, "customer_type"));
            dataArr.put("customer_token", pref.getUserToken());
            dataArr.put("coupon_code", couponStr);

            if (mScreenFrom.equalsIgnoreCase("SrviceCharges")) {
                dataArr.put("ticket_id", ticket_id);
                // The estimate id is read from the intent extras at send time rather than kept
                // from onCreate.
                dataArr.put("estimate_id", getIntent().getExtras().getString("estimate_id"));
                inputObject.put("mod", "DISCOUNT_COUPON_APPLY");
            }else{
                inputObject.put("mod", "APPLY_PROMOCODE");
            }


            inputObject.put("data_arr", dataArr);

            // Defaults to the promo code endpoint; the service-charges caller switches to the
            // accept/deny endpoint below.
            String booking_url = Constants.applypromocode;
            if (mScreenFrom.equalsIgnoreCase("SrviceCharges")) {
                booking_url = Constants.acceptdenied;
            }

            Log.d("==booking_url==", "====booking_url==" + booking_url);
            // The request carries the user token, so only the request type is logged
            Log.d("==inputObject==", "====inputObject==" + inputObject.optString("mod"));

            progressDialog = new CustomDialog(this);
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(booking_url,
                    inputObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("PromocodeCheck", response.toString());
                            Log.d("==response==", "====response==" + String.valueOf(response));
                            progressDialog.dismiss();
                            try {

                                 // org.json optString turns a numeric status into text, so both
                                 // "200" and 200 in the reply count as success.
                                 if (response.optString("status").equalsIgnoreCase("200")) {
                                     // No data intent is attached, so the caller learns only that
                                     // the coupon was accepted.
                                     setResult(RESULT_OK);
                                     finish();
                                } else {
                                     GM.showError(vouchercode, response.optString("status_message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, error -> {
                // Any network failure or timeout shows the same connection message, whatever the
                // cause.
                VolleyLog.e("Error: ", error.getMessage());
                GM.showError(vouchercode, getString(R.string.connection_error));
                progressDialog.dismiss();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "YOUR_API_KEY");
                    params.put( "calling_app","SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put( "app_version","2.4.7");
                    return params;
                }
            };
            // Sets a 30-second timeout. With a retry limit of -1, Volley's attempt check (count 0
            // is not ≤ -1) allows no second attempt after that timeout.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);
            progressDialog.show();
        }catch (Exception e){
            Toast.makeText(this, "Error"+e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
