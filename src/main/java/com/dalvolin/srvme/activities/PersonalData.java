/*
 * Shows the stored customer's name, email and mobile in editable fields and sends edits to the
 * server as an UPDATE_PROFILE request. onCreate fills the fields from GM.getCustomer and keeps
 * customer_id. onUpdateClick checks the name, then setInputObject builds the shared inputObject
 * field and passes the URL to callUpdateProfileApi, so the body must be built before the request
 * is created. The Volley reply reaches handleData, which either saves the edited values locally,
 * shows a sign-in-again dialog that restarts at SplashActivity, or toasts the server message.
 */
package com.dalvolin.srvme.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalData extends AppCompatActivity {
    private EditText mobile, email,full_name;
    /**
     * Read from the stored customer in onCreate and stays null if that read throws; it is sent
     * unchanged in the request and saved again on success.
     */
    private String customer_id;
    /**
     * Request body, rebuilt by setInputObject on every update and read by callUpdateProfileApi
     * when it creates the request.
     */
    private JSONObject inputObject;
    private CustomDialog progressDialog;
    TextView onUpdateClick;
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        // A white status bar needs the light-status flag on the next line so the status icons draw
        // dark and stay visible.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        img_back=findViewById(R.id.img_back);
        // The back arrow starts Dashboard as a new activity instead of finishing this one;
        // onBackClick is the handler that finishes.
        img_back.setOnClickListener(view -> {
            Intent intent=new Intent(getApplicationContext(),Dashboard.class);
            startActivity(intent);
        });
        progressDialog = new CustomDialog(this);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        full_name = findViewById(R.id.full_name);
        onUpdateClick=findViewById(R.id.onUpdateClick);
        // Any failure reading the stored customer is swallowed, leaving the fields empty and
        // customer_id null.
        try {
            Customer customer = GM.getCustomer(this);
            customer_id = customer.getCustomer_id();
            email.setText(customer.getEmail());
            // Only the first name is shown here, and saveDetails stores the whole field text back
            // as the first name with an empty title and last name.
            full_name.setText(customer.getFirst_name());
            mobile.setText(customer.getMobile());
        }catch (Exception e){

        }
    }
    /**
     * Finishes this screen, returning to whatever activity lies below it in the back stack.
     */
    public void onBackClick(View view){finish();}

    public void onUpdateClick(View view) {

        // All three fields are reset to the normal background first, so an error mark from an
        // earlier attempt is cleared before the new check.
        full_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
        mobile.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
        email.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));

        // Only the name is required; an empty email or mobile still goes through to the request.
        if (GM.isEmpty(full_name)) {
            full_name.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
            full_name.requestFocus();
            return;
        }

        // The referral code and family name are passed empty, and setInputObject never puts them
        // into the request.
        setInputObject("", full_name.getText().toString(), "",  email.getText().toString());
    }

    /**
     * Builds {"mod":"UPDATE_PROFILE","data_arr":{customer_id, name, email, mobile,
     * google_device_id}}, reading mobile straight from its field rather than from a parameter. If
     * a put throws, the exception is swallowed and no request is sent.
     */
    private void setInputObject(String referral_code,String name, String family_name, String email) {

        try {
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_PROFILE");
            JSONObject dataArr = new JSONObject();
            dataArr.put("customer_id", customer_id);
            dataArr.put("name", name);
            dataArr.put("email", email);
            dataArr.put("mobile", mobile.getText().toString());
            // The device id comes from the value stored under the "GAID" key.
            dataArr.put("google_device_id", GM.get(this, "GAID"));

            inputObject.put("data_arr", dataArr);

            Log.d("===google_device_id==", "=====" + inputObject);

            String url = Constants.API_DOMAIN + "customer-update-detail";
            callUpdateProfileApi(url);

        } catch (Exception ignored) {
        }
    }

    private void callUpdateProfileApi(String url) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // With a non-null JSON body, this two-argument JsonObjectRequest constructor sends a POST.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, inputObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.hide();
                        try {
                            handleData(response);
                        } catch (Exception ignored) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                progressDialog.hide();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "YOUR_API_KEY");
                params.put("calling_app", "SrvMeCustomer");
                params.put("calling_source", "Android");
                params.put("app_version", "2.4.7");
                return params;
            }
        };
        queue.add(jsonObjReq);
        // The dialog is shown after queueing; Volley delivers the reply later on the main thread,
        // so the hide calls in the callbacks run after this show.
        progressDialog.show();
    }

    /**
     * Chooses a branch from status_message. Matching ignores case: "success" saves the edits, any
     * message containing "customer id" opens the session dialog, and anything else is toasted
     * as-is. For example, "Invalid Customer Id" lowercases to "invalid customer id", contains
     * "customer id", and so opens the dialog.
     */
    private void handleData(JSONObject response) {
        progressDialog.hide();
        try {
            if (response.optString("status_message").equalsIgnoreCase("success")) {
                GM.showSuccess(mobile, getString(R.string.popup_7));
                // Stores the edited field values as a new Customer, reusing the unchanged
                // customer_id.
                saveDetails(customer_id, "", full_name.getText().toString(),"", email.getText().toString(), mobile.getText().toString());
            } else if (response.optString("status_message").toLowerCase().contains("Customer Id".toLowerCase())) {
                showSessionExpiredDialog();
            } else {
                Toast.makeText(this,response.optString("status_message"),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDetails(String customerId,
                             String title,
                             String firstName,
                             String lastName,
                             String email,
                             String mobile) {
        Customer customer = new Customer(customerId,
                title,
                firstName,
                lastName,
                email,
                mobile);
        customer.save(this);
    }


    /**
     * The OK button only dismisses, and any other dismissal also triggers the dismiss listener.
     * That listener logs an event, opens SplashActivity and finishes this screen, so the user
     * cannot stay here once this dialog appears.
     */
    private void showSessionExpiredDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.login_again))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        AppEventsLogger logger = AppEventsLogger.newLogger(PersonalData.this);
                        logger.logEvent("Forced Sign up shown");

                        Intent intent = new Intent(PersonalData.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }
}
