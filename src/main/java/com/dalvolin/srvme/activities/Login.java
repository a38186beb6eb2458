/*
 * Registers a new customer. onCreate reads the number and key from the extras into the two string
 * fields and wires the register button. register builds a CUSTOMER_REGISTER body from those
 * fields, the stored token and the device id. Its success listener writes the pack, token,
 * customer and profile flags through GM and PreferenceUtils before the dashboard replaces the
 * whole task. A status other than Success shows the server's message and leaves the form open for
 * another tap.
 */
package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registration of a verified mobile number the server does not know yet (VerifyOTP opens it on
 * status "410" with extras mobile_number, facebook_id = the register_key, verified "true"). It asks
 * for the name and email, registers the customer and keeps them signed in the way a login in
 * VerifyOTP does, then opens the dashboard (which registers the device for a signed-in customer).
 */
public class Login extends AppCompatActivity {

    /**
     * The inputs read on each register tap; only the name is checked, so the email may be sent as
     * an empty string.
     */
    private EditText full_name, email;
    /**
     * Both default to empty strings, so a launch without extras, or with either extra missing,
     * still puts "" rather than null into the request body.
     */
    private String mobile_number = "", facebook_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if (getIntent().getExtras() != null) {
            mobile_number = getIntent().getExtras().getString("mobile_number", "");
            facebook_id = getIntent().getExtras().getString("facebook_id", "");
        }
        full_name = findViewById(R.id.full_name);
        email = findViewById(R.id.email);
        ((TextView) findViewById(R.id.txt_mobile)).setText(mobile_number);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.txt_register).setOnClickListener(v -> {
            // When GM.isEmpty reports the name field empty, that field gets the error background
            // and focus, and nothing is sent. Otherwise the normal background is restored first,
            // clearing any earlier error mark.
            if (GM.isEmpty(full_name)) {
                full_name.setBackgroundResource(R.drawable.bg_white_edittext_error);
                full_name.requestFocus();
            } else {
                full_name.setBackgroundResource(R.drawable.bg_white_edittext_radius);
                // Both values are trimmed, so " A B " is sent as "A B".
                register(full_name.getText().toString().trim(), email.getText().toString().trim());
            }
        });
    }

    private void register(String name, String mail) {
        CustomDialog progressDialog = new CustomDialog(this);
        PreferenceUtils pref = new PreferenceUtils(this);
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "CUSTOMER_REGISTER");
            JSONObject data_arr = new JSONObject();
            data_arr.put("username", mobile_number);
            data_arr.put("register_key", facebook_id);
            data_arr.put("name", name);
            data_arr.put("email", mail);
            // The token already stored goes out with the request; the reply's token may replace it
            // below.
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("device_id", Constants.getSystemId(this));
            jsonBody.put("data_arr", data_arr);

            JsonObjectRequest request = new JsonObjectRequest(Constants.API_DOMAIN + "customer-reg", jsonBody, response -> {
                Log.d("=register==", response.optString("status_message"));
                progressDialog.dismiss();
                // Success is matched case-insensitively on status_message. Any other message is
                // shown as is, and the form stays filled so the user can tap again.
                if (!response.optString("status_message").equalsIgnoreCase("Success")) {
                    GM.showAlert(this, response.optString("status_message"));
                    return;
                }
                // Saved as VerifyOTP saves a login: the pack, the customer, no business profile.
                JSONObject jObject = response.optJSONObject("data").optJSONObject("success");
                GM.save(this, "amc_pack_id", jObject.optString("amc_pack_id"));
                GM.save(this, "amc_pack_details", jObject.toString());
                // An empty customer_token in the reply keeps the stored token instead of blanking
                // it.
                if (!jObject.optString("customer_token").isEmpty()) {
                    pref.setUserToken(jObject.optString("customer_token"));
                }
                String customerName = jObject.optString("name");
                // The reply's name fills both name arguments of Customer before it is saved.
                new Customer(jObject.optString("customer_id"), jObject.optString("profile_image"), customerName, customerName,
                        jObject.optString("email"), jObject.optString("mobile")).save(this);
                // Both the business flag and the branch id are reset, clearing values left from an
                // earlier session on the device. Requests that read branch_id later send this
                // empty value.
                GM.save(this, "business_profile", false);
                GM.save(this, "branch_id", "");

                Intent intent = new Intent(this, Dashboard.class);
                // Clearing the task removes this screen and those beneath it, so back from the
                // dashboard does not return to registration.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }, error -> {
                progressDialog.dismiss();
                // A transport failure shows the generic network error, and the entered values stay
                // in place for a retry.
                GM.showNetworkError(this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // The timeout is 30 seconds, and a retry count of -1 makes Volley send a single
            // attempt, so a registration is not posted twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
            progressDialog.show();
            Volley.newRequestQueue(this).add(request);
        } catch (Exception e) {
            // An exception while building the body is only printed; it comes before the dialog is
            // shown, so nothing is left on screen.
            e.printStackTrace();
        }
    }
}
