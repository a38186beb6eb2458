/*
 * Verifies a phone number with a one-time code, then logs the customer in. On creation it asks the
 * server to send a code to the number and country code from the launching intent, and a successful
 * send starts a 60-second countdown, after which the timer label becomes a resend action. Four
 * code fields move focus forward as digits are typed and back when emptied, and the verify action
 * joins them into one code sent to the same endpoint. A successful check stores the returned token
 * and register key and calls the login endpoint, whose answer either returns a result to the
 * caller, opens the dashboard, or opens the login screen. After login, device registration and a
 * dashboard request run in parallel, and the dashboard reply overwrites the stored customer token.
 */
package com.dalvolin.srvme.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the phone number and country code from the launching intent for the whole screen; the code
 * generation and verification requests both read them from these fields rather than from
 * parameters alone.
 */
public class VerifyOTP extends AppCompatActivity {

    EditText e_otp1, e_otp2, e_otp3, e_otp4, e_otp5;
    TextView otptime, textV1, txt_verify, txt_mobile;
    private View LL;
    PreferenceUtils pref;
    String language;
    private boolean et_change = false;
    private MixpanelAPI mixpanel;
    SharedPreferences sharedPreferences;
    /**
     * Replaced by each code generation or verification call, so a response handler hides whichever
     * dialog was created most recently.
     */
    private CustomDialog progressDialog;
    /**
     * Set from the register key returned by a successful verification, and also handed to the
     * login screen when the login call answers with status 410.
     */
    private String facebook_id = "";
    private String mobile_number_value;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);

        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        pref = new PreferenceUtils(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        language = sharedPreferences.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        // Without extras both values stay null, and the code request below is still sent with
        // them.
        if (getIntent().getExtras() != null) {
            mobile_number_value = getIntent().getExtras().getString("mobile_number");
            code = getIntent().getExtras().getString("code");
        }

        // The request runs asynchronously, and its success handler starts the countdown that
        // writes to otptime. Volley delivers responses on the main thread, so they arrive only
        // after onCreate has returned and otptime has been looked up below.
        generateOTP(mobile_number_value);
        updateMixPanel("OTP Verify");
        txt_verify = findViewById(R.id.txt_verify);
        e_otp1 = findViewById(R.id.e_otp1);
        e_otp2 = findViewById(R.id.e_otp2);
        e_otp3 = findViewById(R.id.e_otp3);
        e_otp4 = findViewById(R.id.e_otp4);
        e_otp5 = findViewById(R.id.e_otp5);
        otptime = findViewById(R.id.otptime);
        textV1 = findViewById(R.id.textV1);
        LL = findViewById(R.id.LL);

        txt_mobile = findViewById(R.id.txt_mobile);
        txt_mobile.setText(" " + mobile_number_value + " ");

        // The LL view acts as the back control for this screen.
        LL.setOnClickListener(v -> onBackPressed());


        // The first field only moves forward: once it holds one character, focus jumps to the
        // second field.
        e_otp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (e_otp1.getText().toString().length() == 1)
                {
                    e_otp2.requestFocus();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The middle fields move both ways: one character sends focus to the next field, and
        // clearing the field sends it back to the previous one, so repeated deletes walk back
        // toward the first field.
        e_otp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (e_otp2.getText().toString().length() == 1)
                {
                    e_otp3.requestFocus();
                } else if (e_otp2.getText().toString().length() == 0) {
                    e_otp1.requestFocus();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        e_otp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (e_otp3.getText().toString().length() == 1)
                {
                    e_otp4.requestFocus();
                } else if (e_otp3.getText().toString().length() == 0) {
                    e_otp2.requestFocus();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // The last field only moves backward when emptied; there is no forward move because
        // verification waits for a tap on txt_verify.
        e_otp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (e_otp4.getText().toString().length() == 0) {
                    e_otp3.requestFocus();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        txt_verify.setOnClickListener(v -> {
            // Verification runs only when all four fields are non-empty; otherwise the tap does
            // nothing and shows no message. For example, fields holding 1, 2, 3 and 4 are joined
            // in order into the code "1234".
            if (!e_otp1.getText().toString().isEmpty() && !e_otp2.getText().toString().isEmpty()
                    && !e_otp3.getText().toString().isEmpty() && !e_otp4.getText().toString().isEmpty()) {
                String otp = e_otp1.getText().toString() + e_otp2.getText().toString() + e_otp3.getText().toString() + e_otp4.getText().toString();

                verifyOTP(mobile_number_value, otp);
            }
        });

        otptime.setOnClickListener(v -> {
            updateMixPanel("OTP Verify_Resend OTP");
            // Resend is allowed only once the label shows the resend text (in the app's language),
            // so taps during the countdown only record the analytics event.
            if (otptime.getText().toString().equalsIgnoreCase(getString(R.string.resend))) {
                generateOTP(mobile_number_value);
            }
        });

    }

    private void startCountDown() {
        // Counts down 60 seconds in one-second ticks. Resend is honoured only after onFinish, so a
        // new timer starts only once the previous one has ended.
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division, so 42,300 ms remaining shows as 42.
                otptime.setText(getString(R.string.resend_otp) + " " + (millisUntilFinished / 1000) + " " + getString(R.string.seconds));
            }

            @Override
            public void onFinish() {
                // This exact text is what the resend click handler compares against to allow a new
                // request.
                otptime.setText(getString(R.string.resend));
            }
        }.start();
    }

    /**
     * generate the OTP
     */
    private void generateOTP(String MobileNumber) {
        // Posts {"mod":"GENERATE_OTP","data_arr":{"country_code","username"}} to the
        // otp-verification endpoint. Volley sends a request with a JSON body as a POST. Any
        // exception while building the request is caught, and then nothing is sent.
        try {
            progressDialog = new CustomDialog(VerifyOTP.this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JSONObject jsonBody = new JSONObject();
            JSONObject dataArr_Param = new JSONObject();
            jsonBody.put("mod", "GENERATE_OTP");

            dataArr_Param.put("country_code", code);
            dataArr_Param.put("username", MobileNumber);
            jsonBody.put("data_arr", dataArr_Param);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.API_DOMAIN + "otp-verification", jsonBody,
                    response ->
                    {
                        progressDialog.hide();
                        try {
                            String status_message = response.optString("status_message");
                            // The status is compared case-insensitively. Any other status toasts
                            // the server's message and starts no countdown, so the label keeps its
                            // current text.
                            if (status_message.equalsIgnoreCase("Success")) {
                                startCountDown();
                            } else {

                                Toast.makeText(VerifyOTP.this, response.optString("status_message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }, error -> {
                // A network error only hides the dialog: no message is shown and no countdown
                // starts.
                progressDialog.hide();

            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // The same four headers are sent on every request in this class.
                    headers.put("Authorization", "YOUR_API_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // The dialog is shown before the request is queued, so it is already visible when the
            // response handler hides it.
            progressDialog.show();
            requestQueue.add(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the same endpoint with mod VERIFY_OTP and adds the entered code to data_arr. On
     * success it chains into the login call; on failure it shows a message and leaves the fields
     * as they are.
     */
    private void verifyOTP(String MobileNumber, String verifyCode) {
        try {

            Log.d("==verifyOTP==", "====url===" + Constants.API_DOMAIN + "otp-verification/verify_otp/" + code + "/" + MobileNumber);

            progressDialog = new CustomDialog(VerifyOTP.this);
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JSONObject jsonBody = new JSONObject();

            JSONObject dataArr_Param = new JSONObject();
            jsonBody.put("mod", "VERIFY_OTP");
            dataArr_Param.put("country_code", code);
            dataArr_Param.put("username", MobileNumber);
            dataArr_Param.put("otp", verifyCode);
            jsonBody.put("data_arr", dataArr_Param);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.API_DOMAIN + "otp-verification", jsonBody,
                    response ->
                    {
                        progressDialog.hide();
                        Log.d("===OTP Verified==", "response============" + response.toString());
                        try {
                            String status_message = response.optString("status_message");
                            if (status_message.equalsIgnoreCase("Success")) {
                                updateMixPanel("OTP Verified");

                                // Both values come from data.success. The customer token must be
                                // stored before getCustomerDetails runs, because the login body
                                // reads it back through pref.getUserToken().
                                facebook_id = response.optJSONObject("data").optJSONObject("success").optString("register_key");
                                pref.setUserToken(response.optJSONObject("data").optJSONObject("success").optString("customer_token"));
                                Log.d("===OTP Verified==", "OTP Verified============");
                                // The register key is saved under temp_facebook_id and read back,
                                // and the login call uses the value that was read back.
                                GM.save(VerifyOTP.this, "temp_facebook_id", facebook_id);
                                facebook_id = GM.get(VerifyOTP.this, "temp_facebook_id");
                                getCustomerDetails(MobileNumber, facebook_id);


                            } else {
                                // The substring check is case-sensitive. A server message
                                // containing "Invalid" is replaced by the app's own invalid-code
                                // text, and any other message is shown as received.
                                if (response.optString("status_message").contains("Invalid")) {
                                    Toast.makeText(VerifyOTP.this, getString(R.string.invalid_otp), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(VerifyOTP.this, response.optString("status_message"), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only hides the dialog, so the user can tap verify again.
                    progressDialog.hide();

                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            progressDialog.show();
            requestQueue.add(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends one Mixpanel event named by screen_name with the app language, platform, the GAID
     * stored through GM, and the phone number being verified.
     */
    private void updateMixPanel(String screen_name) {
        new MixpanelHelper().update(mixpanel, screen_name
                , new MixItem("s_language", InfoHelperKt.getLanguage(this))
                , new MixItem("s_platform", InfoHelperKt.getPlatform())
                , new MixItem("s_ga_id", GM.get(this, "GAID"))
                , new MixItem("s_userPhoneNumber", mobile_number_value));
    }

    @Override
    protected void onDestroy() {
        // Flushes queued analytics events before the activity goes away, so events recorded just
        // before leaving are still sent.
        if (mixpanel != null) {
            mixpanel.flush();
        }
        super.onDestroy();
    }


    /**
     * Opens the dialer with the customer care number filled in. ACTION_DIAL places no call by
     * itself.
     */
    public void onCallClick(View view) {
        updateMixPanel("OTP Verify_Contact Customer Care");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.ccare_number), null));
        startActivity(intent);
    }

    /**
     * Posts mod CUSTOMER_LOGIN with the username, the register key, the customer token stored
     * during verification, and the system device id. It uses its own local dialog, which the
     * handlers dismiss, separate from the progressDialog field.
     */
    public void getCustomerDetails(String username, String facebookid) {
        CustomDialog progressDialog = new CustomDialog(this);
        try {
            String url = Constants.customerlogin;
            PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "CUSTOMER_LOGIN");
            JSONObject data_arr = new JSONObject();
            data_arr.put("username", username);
            data_arr.put("register_key", facebookid);
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("device_id", Constants.getSystemId(this));
            jsonBody.put("data_arr", data_arr);

            Log.i("getCustomerDetails== ", jsonBody.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonBody,
                    response ->
                    {
                        Log.d("=getCustomerDetails==", response.toString());
                        progressDialog.dismiss();
                        try {
                            if (response.optString("status_message").equalsIgnoreCase("Success")) {
                                // business is always false here, so every login through this
                                // screen records business_profile as false.
                                boolean business = false;

                                JSONObject jObject = response.optJSONObject("data").optJSONObject("success");


                                // Stores the pack id and the whole data.success object as JSON
                                // text for later reads under these keys.
                                GM.save(this, "amc_pack_id", jObject.optString("amc_pack_id"));
                                GM.save(this, "amc_pack_details", jObject.toString());

                                String customer_id = jObject.optString("customer_id");
                                String name = jObject.optString("name");
                                String email = jObject.optString("email");
                                String mobile = jObject.optString("mobile");
                                String profile_image = jObject.optString("profile_image");
                                Customer customer = new Customer(customer_id, profile_image, name, name, email, mobile);
                                customer.save(this);
                                // The device registration starts once the customer record is
                                // saved, as its dashboard request reads the customer id from it,
                                // and runs in parallel with the rest of this handler.
                                callDeviceRegApi(customer_id);
                                GM.save(this, "business_profile", business);
                                GM.save(this, "branch_id", "");

                                // When this screen was reached from booking, it returns result
                                // code 538 to the caller and closes. Otherwise it opens the
                                // dashboard on top without finishing this activity.
                                if (new PreferenceUtils(VerifyOTP.this).getScreenFrom().equals("BookService")) {
                                    Log.d("=VerifyOTP===", "===VerifyOTP==");
                                    setResult(538);
                                    finish();
                                } else {
                                    Intent intent = new Intent(this, Dashboard.class);
                                    startActivity(intent);
                                }
                            } else if (response.optString("status").equalsIgnoreCase("410")) {
                                Intent intent = new Intent(this, Login.class);
                                intent.putExtra("mobile_number", username);
                                intent.putExtra("facebook_id", facebook_id);
                                intent.putExtra("verified", "true");
                                startActivity(intent);
                            } else {
                                // Any other outcome shows the server's message in an alert and
                                // leaves the user on this screen.
                                GM.showAlert(this, response.optString("status_message"));
                            }

                        } catch (Exception ignored) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only dismisses the dialog; the user stays on this screen
                    // with nothing saved.
                    progressDialog.dismiss();

                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_TOKEN");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            progressDialog.show();
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts two independent requests: the BANNER dashboard request, and then registration of the
     * Firebase token for this customer at google-device-reg. Neither waits for the other, and
     * their replies may arrive in any order.
     */
    private void callDeviceRegApi(String customer_id) {
        getDashBoardData("BANNER");
        try {

            String DeviceRegURL = Constants.API_DOMAIN + "google-device-reg";
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", "CUSTOMER_DEVICE");


            JSONObject data_arr = new JSONObject();
            String token = FirebaseInstanceId.getInstance().getToken();

            data_arr.put("customer_id", customer_id);
            data_arr.put("device_id", token);
            // Reads branch_id as GM holds it at this moment, because this method runs
            // synchronously inside the login handler.
            data_arr.put("branch_id", GM.get(this, "branch_id"));
            jsonBody.put("data_arr", data_arr);

            Log.i("NotifiationService :", jsonBody.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(DeviceRegURL, jsonBody,
                    response ->
                    {
                        Log.i("NotifiationService :", "SUCCESS");
                        Log.i("NotifiationService :", response.toString());
                        // The token is stored as device_token only after the server accepts it, so
                        // a failed registration leaves the previously stored value in place.
                        GM.save(this, "device_token", token);
                    }, error -> VolleyLog.e("Error: ", error.getMessage())) {
                /**
                 * Passing some request headers
                 */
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

            Volley.newRequestQueue(this).add(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the saved customer's id, or an empty string when no customer is saved or reading it
     * throws. The dashboard request relies on the customer saved at login, which is why the
     * registration starts after customer.save.
     */
    public static String getCustomerId(Context context) {
        try {
            Customer customer = GM.getCustomer(context);
            if (customer != null)
                return customer.getCustomer_id();
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Posts the given mod to the dashboard endpoint with the saved locale as lang_type, the
     * customer id, empty branch and Google device ids, and the device type, model and system id.
     */
    public void getDashBoardData(String mod) {

        try {
            String url = Constants.dashboard;
            // The model string joins manufacturer and model with " - ", so manufacturer "M" and
            // model "X" give "M - X".
            String deviceModel = Build.MANUFACTURER + " - " + Build.MODEL;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String language = sharedPreferences.getString(getActivity().getResources().getString(R.string.locale), getActivity().getResources().getString(R.string.default_locale));

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mod", mod);
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", language);
            data_arr.put("customer_id", getCustomerId(getActivity()));
            data_arr.put("branch_id", "");
            data_arr.put("google_device_id", "");
            data_arr.put("device_type", "Android");
            data_arr.put("device_model", deviceModel);
            data_arr.put("device_id", Constants.getSystemId(getActivity()));
            jsonBody.put("data_arr", data_arr);
            Log.i("getDashBoardData====== ", jsonBody.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonBody,
                    response ->
                    {
                        Log.d("====DashBoardDataresp==", response.toString());
                        try {
                            // Only a Success reply is handled, by passing data.success on. Other
                            // replies, network errors and exceptions are dropped without notice.
                            if (response.optString("status_message").equalsIgnoreCase("Success")) {

                                JSONObject jObject = response.optJSONObject("data").optJSONObject("success");
                                getDashBoardResponseBanner(jObject);

                            }
                        } catch (Exception ignored) {
                        }
                    }, error -> {

            }) {
                /**
                 * Passing some request headers
                 */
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
            Volley.newRequestQueue(getActivity()).add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only overwrites the stored customer token with the one in the dashboard reply. optString
     * yields an empty string when customer_token is absent, and that empty string is stored.
     */
    private void getDashBoardResponseBanner(JSONObject jObject) {
        try {
            PreferenceUtils pref = new PreferenceUtils(this);
            pref.setUserToken(jObject.optString("customer_token"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity, which supplies the Context for the dashboard request's preference,
     * resource and queue lookups.
     */
    private Context getActivity() {
        return this;
    }
}
