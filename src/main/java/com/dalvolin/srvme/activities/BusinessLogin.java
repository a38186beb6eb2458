/*
 * Business-customer login screen with two entry paths. Password login validates the two fields,
 * sends the password to an encrypt endpoint, and feeds the result to getBusinessCustomerDetails.
 * QR login checks the camera permission, requesting it first if needed, then scans and splits the
 * code into a key and a username for the same lookup. A successful lookup stores the customer and
 * business flags, records a Mixpanel event and opens Dashboard in a cleared task. The username
 * field is where errors are passed, and the Mixpanel instance created in onCreate is flushed in
 * onDestroy.
 */
package com.dalvolin.srvme.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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

import me.sudar.zxingorient.Barcode;
import me.sudar.zxingorient.ZxingOrient;
import me.sudar.zxingorient.ZxingOrientResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessLogin extends AppCompatActivity {


    LinearLayout scanqrcode;
    /**
     * Permissions the scanner needs; checkPermissionStatus and both permission requests use this
     * array, so adding an entry makes scanning wait for it too.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };
    ImageView img_back;
    /**
     * Raw text of the last scan, kept after it is split.
     */
    private String scan_data;
    /**
     * Request code for every permission request; onRequestPermissionsResult never compares against
     * it.
     */
    int REQUEST_PERMISSIONS = 1;
    /**
     * Login inputs; encrypt and both customer lookups also pass username as the target for server
     * and connection errors.
     */
    private EditText username, password;
    /**
     * Created in onCreate and flushed in onDestroy, so events queued by updateMixPanel are sent
     * before the activity goes away.
     */
    private MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_login);

        // A white status bar with the light-status-bar flag, so its icons draw dark and stay
        // visible.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        scanqrcode = findViewById(R.id.scanqrcode);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> {
            finish();
        });


    }
     @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Opens Language on top of this screen, which stays in the back stack.
     */
    public void onLanguageClick(View view) {
        Intent i = new Intent(BusinessLogin.this, Language.class);
        startActivity(i);
    }

    public void onGoBackClick(View view) {
        finish();
    }

    /**
     * checkPermissionStatus returns true while the camera is still denied, so true means ask
     * first; once granted, scanning starts from onRequestPermissionsResult.
     */
    public void onScanClick(View view) {

        if (checkPermissionStatus()) {

            requestPermissions(permissions, REQUEST_PERMISSIONS);
        } else {

            startScanner();

        }
    }

    public void onLoginClick(View view) {
        // Both fields go back to the normal background first, so a highlight from an earlier
        // failed click does not linger.
        username.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
        password.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_radius));
        // Username is checked before password, so when both fail only the username is flagged on
        // this click.
        if (!GM.isEmpty(username)) {

            if (!GM.isEmpty(password)) {
                String usernameText = username.getText().toString();
                String passwordText = password.getText().toString();
                try {
                    // Login is two calls: the password is first sent to the encrypt endpoint, and
                    // its result is used as the credential for the login request. Exceptions here
                    // are swallowed; a failed or refused encrypt call is shown on the username field.
                    encrypt(usernameText, passwordText);
                } catch (Exception e) {
                }
            } else {
                password.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
            }
        } else {
            username.setBackground(getResources().getDrawable(R.drawable.bg_white_edittext_error));
        }


    }


    /**
     * Launches the QR scanner as a separate activity, limited to QR codes and with a beep; its
     * result returns through onActivityResult.
     */
    private void startScanner() {

        ZxingOrient zxingOrient = new ZxingOrient(this);
        zxingOrient.setInfo("Scan QR Code");
        zxingOrient.setIcon(R.drawable.logo_small);
        zxingOrient.setToolbarColor("#7DBE81");
        zxingOrient.setInfoBoxColor("#FFC378");
        zxingOrient.setBeep(true);
        zxingOrient.initiateScan(Barcode.QR_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);


        // Returns null for results that are not from this scanner, which the check below skips.
        ZxingOrientResult scanResult = ZxingOrient.parseActivityResult(requestCode, resultCode, intent);


        if (scanResult != null) {


            try {
                // A null contents value would throw at length() and be dropped by the catch.
                scan_data = scanResult.getContents();

                if (scan_data.length() > 0) {

                    // The two parts are separated by "@@@@": for "K@@@@U" they are "K" and "U",
                    // and a single '@' inside either part is kept. Fewer than two parts throw, and
                    // the catch drops the scan silently.
                    String[] parts = scan_data.trim().split("@@@@");

                    String Register_key = parts[0];
                    String CusUsername = parts[1];

                    // The key from the code goes in as register_key, which
                    // getBusinessCustomerDetails also sends as the password, so this path needs no
                    // encrypt call.
                    getBusinessCustomerDetails(Register_key, CusUsername);

                }

            } catch (Exception e) {

            }


        }


    }

    /**
     * GET variant of the lookup with username and key in the path: user "u1" and key "k9" give
     * API_DOMAIN + "customer-reg/business/u1/k9". Success handling matches
     * getBusinessCustomerDetails, except that it stores no AMC pack values and does not finish
     * this activity.
     */
    private void getBusinessCustomerDetailsViaGet(final String Username, String register_key) {

        progressDialog = new CustomDialog(this);
        RequestQueue queue = Volley.newRequestQueue(this);

        String urlJsonObj = Constants.API_DOMAIN + "customer-reg/business/" + Username + "/" + register_key;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, urlJsonObj,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a status_message equal to "Success", ignoring case, counts as a
                            // login. Any other status is passed as the error text. A missing
                            // data.success object throws and only hides the dialog.
                            if (jsonObject.optString("status_message").equalsIgnoreCase("Success")) {

                                JSONObject data = jsonObject.optJSONObject("data").optJSONObject("success");
                                String id = data.optString("customer_id");
                                String registered_id = "";
                                String name = data.optString("name");
                                String email = data.optString("email");
                                String phone = data.optString("mobile");

                                Customer customer = new Customer(id, registered_id, name, name, email, phone);

                                customer.save(BusinessLogin.this);
                                progressDialog.hide();
                                // These saved values mark the stored customer as a business
                                // profile of customer_type "2" with its branch id and name.
                                GM.save(BusinessLogin.this, "business_profile", true);
                                GM.save(BusinessLogin.this, "branch_id", data.optString("branch_id"));
                                GM.save(BusinessLogin.this, "branch_name", data.optString("branch_name"));
                                GM.save(BusinessLogin.this, "customer_type", "2");
                                String validityMessage = data.optString("validity_message");

                                updateMixPanel("Business Login Done");
                                final Intent intent = new Intent(BusinessLogin.this, Dashboard.class);
                                // NEW_TASK with CLEAR_TASK empties the current task, so Dashboard
                                // becomes its root and back cannot return to the login screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // A non-empty validity_message is shown first, and the dashboard
                                // opens from the dialog's OK button or its dismissal.
                                if (validityMessage.isEmpty())
                                    startActivity(intent);
                                else new AlertDialog.Builder(BusinessLogin.this)
                                        .setMessage(validityMessage)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                startActivity(intent);
                                            }
                                        })
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(intent);
                                            }
                                        }).show();

                            } else {
                                GM.showError(username, jsonObject.optString("status_message"));
                                progressDialog.hide();
                            }

                        } catch (Exception e) {
                            progressDialog.hide();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();

                        GM.showError(username, getString(R.string.connection_error));
                    }
                }) {

            // The same four headers are built again for each of the other requests in this class.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "YOUR_API_KEY");
                headers.put("calling_app", "SrvMeCustomer");
                headers.put("calling_source", "Android");
                headers.put("app_version", "2.4.7");

                return headers;
            }

        };

        // A two-minute timeout; with a negative retry count Volley makes a single attempt and does
        // not retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjReq);

        // The dialog is shown after queuing; Volley runs the request off the main thread and
        // delivers the callbacks above on it, where they hide the dialog.
        progressDialog.show();
    }

    /**
     * POST lookup by username and key. Callers pass either the encrypted password from encrypt or
     * the key from a scanned code, and the value is sent under both register_key and password.
     */
    public void getBusinessCustomerDetails(final String Username, String register_key) {


        // A local dialog that shadows the field, so this request never touches the dialog used by
        // getBusinessCustomerDetailsViaGet.
        final CustomDialog progressDialog = new CustomDialog(BusinessLogin.this);

        JSONObject jsonObject;
        try {
            String url = Constants.customerlogin;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BusinessLogin.this);
            String lang = preferences.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            jsonObject = new JSONObject();
            // Body example:
            // {"mod":"BUSINESS_LOGIN","data_arr":{"username":"u1","register_key":"k9","password":"k9"}}.
            jsonObject.put("mod", "BUSINESS_LOGIN");

            JSONObject dataArr = new JSONObject();
            dataArr.put("username", Username);
            dataArr.put("register_key", register_key);
            dataArr.put("password", register_key);

            jsonObject.put("data_arr", dataArr);

            // the request body carries the password, so only the module name is logged
            Log.i("getCustomerDetails== ", jsonObject.optString("mod"));

            RequestQueue queue = Volley.newRequestQueue(BusinessLogin.this);

            // A non-null body makes Volley send this request as a POST.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, jsonObject,
                    resp -> {

                        Log.d("=getCustomerDetails==", resp.toString());
                        // The dialog closes as soon as any response arrives, whether it reports
                        // success or not.
                        progressDialog.dismiss();

                        try {
                            if (resp.optString("status_message").equalsIgnoreCase("Success")) {
                                JSONObject data = resp.optJSONObject("data").optJSONObject("success");

                                // =======AMC Pack================
                                GM.save(BusinessLogin.this, "amc_pack_id", data.optString("amc_pack_id"));
                                // The whole success object is stored as a JSON string, so all
                                // returned fields stay available beside the parsed ones below.
                                GM.save(BusinessLogin.this, "amc_pack_details", data.toString());

                                String id = data.optString("customer_id");
                                String registered_id = "";
                                String name = data.optString("name");
                                String email = data.optString("email");
                                String phone = data.optString("mobile");

                                Customer customer = new Customer(id, registered_id, name, name, email, phone);

                                customer.save(BusinessLogin.this);
                                progressDialog.hide();
                                GM.save(BusinessLogin.this, "business_profile", true);
                                GM.save(BusinessLogin.this, "branch_id", data.optString("branch_id"));
                                GM.save(BusinessLogin.this, "branch_name", data.optString("branch_name"));
                                GM.save(BusinessLogin.this, "customer_type", "2");
                                String validityMessage = data.optString("validity_message");

                                updateMixPanel("Business Login Done");
                                new PreferenceUtils(BusinessLogin.this);
                                final Intent intent = new Intent(BusinessLogin.this, Dashboard.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // This path also finishes the activity after starting the
                                // dashboard, unlike getBusinessCustomerDetailsViaGet.
                                if (validityMessage.isEmpty()) {
                                    startActivity(intent);
                                    finish();
                                }

                                else new AlertDialog.Builder(BusinessLogin.this)
                                        .setMessage(validityMessage)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).show();

                            } else {
                                // A non-success status passes the server's status_message text to
                                // GM.showError with the username field.
                                GM.showError(username, resp.optString("status_message"));
                                progressDialog.hide();
                            }

                        } catch (Exception e) {
                            progressDialog.hide();
                        }

                    },
                    error -> {
                        // A network failure only closes the dialog; unlike encrypt, nothing is
                        // passed to the username field.
                        progressDialog.dismiss();

                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_API_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");

                    return headers;
                }

            };

            queue.add(jsonObjReq);
            progressDialog.show();

        } catch (Exception e) {
            // If building the body fails, nothing is queued, and the dialog never appears because
            // show() comes after queue.add.
            e.printStackTrace();
        }

    }


    /**
     * Returns true if any listed permission is still denied, meaning a request is needed; with
     * CAMERA granted it returns false and onScanClick scans directly.
     */
    public boolean checkPermissionStatus() {

        for (int i = 0; i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }

        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denial among the results blocks scanning. An empty grantResults, as on a
        // cancelled request, leaves denied false and starts the scanner.
        boolean denied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied = true;
            }
        }

        if (denied) {
            new AlertDialog.Builder(this)
                    .setMessage("Camera Permission required.\nTry again to allow the permission")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the field rather than the parameter, so the retry asks for the
                            // full list again.
                            requestPermissions(BusinessLogin.this.permissions, REQUEST_PERMISSIONS);
                        }
                    })
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        // "Later" only closes the dialog; scanning needs another tap on scan.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {

            startScanner();
        }

    }

    public void onBackClick(View view) {
        finish();
    }

    /*
     * update mixpanel details
     * */
    private void updateMixPanel(String eventName) {
        new MixpanelHelper().update(mixpanel, eventName, new MixItem("s_language", InfoHelperKt.getLanguage(this)),
                new MixItem("s_platform", InfoHelperKt.getPlatform()),
                new MixItem("s_ga_id", GM.get(this, "GAID")), new MixItem("s_userPhoneNumber", getPhoneNumber()),
                new MixItem("s_name", getName()), new MixItem("s_email", getEmail()));
    }

    @Override
    protected void onDestroy() {
        if (mixpanel != null) mixpanel.flush();
        super.onDestroy();
    }

    /**
     * Any exception yields "" so updateMixPanel can always build its properties.
     */
    private String getEmail() {
        try {
            return GM.getCustomer(this).getEmail();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getPhoneNumber() {
        try {
            return GM.getCustomer(this).getMobile();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getName() {
        try {
            // Reads the customer twice and joins first and last name with one space: "Ann" and
            // "Lee" give "Ann Lee".
            return GM.getCustomer(this).getFirst_name() + " " + GM.getCustomer(this).getLast_name();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // encryption api
    private void encrypt(String username, String password) {
        // First step of password login: it POSTs {"mod":"ENCRYPT","data_arr":{"value":password}}
        // and, on Success, hands the first entry of data.success to getBusinessCustomerDetails as
        // the credential.
        try {
            String url = Constants.encrypt_decrypt;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "ENCRYPT");

            JSONObject dataArr = new JSONObject();
            dataArr.put("value", password);

            jsonObject.put("data_arr", dataArr);

            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, jsonObject,
                    resp -> {
                        try {

                            if (resp.optString("status_message") // check whether status_message is Success or not
                                    .equalsIgnoreCase("Success")) {
                                try {
                                    JSONObject data = resp.optJSONObject("data"); // to get series of data from the api
                                    JSONArray array = data.optJSONArray("success");
                                    // optString(0) gives "" for an empty array, and that empty
                                    // string then goes on as the credential.
                                    String encodePassword = array.optString(0);
                                    getBusinessCustomerDetails(username, encodePassword);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Inside the lambda, this is the activity, so it serves as the
                                    // Toast context.
                                    Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // BusinessLogin.this is needed because the String parameter
                                // username shadows the EditText field.
                                GM.showError(BusinessLogin.this.username, resp.optString("status_message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        GM.showError(BusinessLogin.this.username, getString(R.string.connection_error));
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_API_KEY");
                    headers.put("calling_app", "SrvMeCustomer");// to identify the app
                    headers.put("calling_source", "Android"); // to identify the source
                    headers.put("app_version", "2.4.7");
                    return headers;
                }

            };

            // A 30-second timeout with a single attempt, as in the lookup above.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaced on each getBusinessCustomerDetailsViaGet call, and that method's callbacks read
     * this field, so they hide the dialog of the latest call.
     */
    private CustomDialog progressDialog;
}
