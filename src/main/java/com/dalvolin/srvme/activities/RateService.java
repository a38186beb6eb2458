/*
 * Lets the customer rate a finished job and send the review to the server. onCreate reads
 * ticket_id and a JSON "data" extra, shows the provider's name and two images, and wires the
 * listeners. The rating listener keeps mrating and the label text in step with the bar. The save
 * button calls saveRateService, which builds an ADD_REVIEW request from mrating, ticket_id,
 * provider_id, the feedback text and stored preferences. On success, ticketBookedAlert shows the
 * server's message, and its OK button restarts the app's task at Dashboard. The favourite heart
 * only toggles its icon through clickedFlag; that flag is never sent.
 */
package com.dalvolin.srvme.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RateService extends AppCompatActivity {
    private ImageView close_img;
    private ImageView provider_icon,service_providericon;
    private TextView provider_name;
    private TextView company_name;
    private TextView txt_save_rating;
    private TextView rating_text;
    private RelativeLayout favourate_provider;

    private RatingBar ratingBar1;
    private EditText rate_description;
    /**
     * mrating holds the bar value as text, for example "3.5", and is null until the rating
     * listener first runs; provider_id and ticket_id come from the intent extras.
     */
    String mrating, provider_id,ticket_id;
    ImageView fav_provider;
    /**
     * True means the next tap on the heart switches to the fav icon; false means it switches back
     * to the plain heart.
     */
    Boolean clickedFlag = true;
    PreferenceUtils pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_service);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pref = new PreferenceUtils(this);
        hideSoftKeyboard();

        favourate_provider = findViewById(R.id.favourate_provider);
        close_img = findViewById(R.id.close_img);
        provider_icon = findViewById(R.id.provider_icon);
        service_providericon = findViewById(R.id.service_providericon);
        provider_name = findViewById(R.id.provider_name);
        company_name = findViewById(R.id.company_name);
        rating_text = findViewById(R.id.rating_text);
        ratingBar1 = findViewById(R.id.ratingBar1);
        rate_description = findViewById(R.id.rate_description);
        txt_save_rating = findViewById(R.id.txt_save_rating);
        favourate_provider = findViewById(R.id.favourate_provider);
        fav_provider=findViewById(R.id.fav_provider);

        // Expects "data" to be a JSON string holding provider_info and ticket_info objects. If
        // parsing fails or either object is absent, the exception is printed and the views keep
        // their layout defaults.
        if (getIntent().getExtras() != null) {
            ticket_id = getIntent().getExtras().getString("ticket_id");
            try {
                JSONObject object = new JSONObject(getIntent().getExtras().getString("data"));
                JSONObject providerInfo = object.optJSONObject("provider_info");
                // optJSONObject returns null for a missing key, so a missing provider_info throws
                // here, is caught below, and leaves provider_id unset.
                provider_id=providerInfo.optString("provider_id");

                provider_name.setText(providerInfo.optString("provider_name"));

                // thumbnail(0.5f) first shows a half-size load, the error drawable replaces a
                // failed load, and DiskCacheStrategy.ALL caches both the source and the resized
                // image.
                Glide.with(this)
                        .load(object.optJSONObject("ticket_info").optString("service_icon"))
                        .thumbnail(0.5f)
                        .error(R.drawable.logo_small)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(service_providericon);
                Glide.with(this)
                        .load(providerInfo.optString("provider_image"))
                        .thumbnail(0.5f)
                        .error(R.drawable.logo_small)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(provider_icon);

                hideSoftKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        favourate_provider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (clickedFlag) {
                    fav_provider.setImageResource(R.drawable.fav);
                    clickedFlag = false;
                } else {
                    //Set the first background
                    fav_provider.setImageResource(R.drawable.heart);
                    clickedFlag = true;
                }
            }
        });

        // Maps exact bar values to labels: 1 very bad, 1.5 bad, 2 average, 2.5 good, 3 very good,
        // 4 super good, 5 excellent. These halves are exact in float, so == works for them. Values
        // such as 0.5, 3.5 or 4.5 match no branch, so the label keeps its previous text while
        // mrating still updates.
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mrating = String.valueOf(ratingBar.getRating());
                if (ratingBar.getRating() == 1) {
                    rating_text.setText(getResources().getString(R.string.very_bad));
                } else if (ratingBar.getRating() == 1.5) {
                    rating_text.setText(getResources().getString(R.string.bad));
                } else if (ratingBar.getRating() == 2) {
                    rating_text.setText(getResources().getString(R.string.average));
                } else if (ratingBar.getRating() == 2.5) {
                    rating_text.setText(getResources().getString(R.string.good));
                } else if (ratingBar.getRating() == 3) {
                    rating_text.setText(getResources().getString(R.string.very_good));
                } else if (ratingBar.getRating() == 4) {
                    rating_text.setText(getResources().getString(R.string.super_good));
                } else if (ratingBar.getRating() == 5) {
                    rating_text.setText(getResources().getString(R.string.excellent));
                }
            }
        });

        // The keyboard is hidden before saving, so it does not cover the progress dialog or the
        // result alert.
        txt_save_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                saveRateService();

            }
        });

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });
    }

    /**
     * Builds the ADD_REVIEW body, queues it once, and shows a progress dialog that both Volley
     * callbacks dismiss. Exceptions while building it are only printed, so nothing is sent and no
     * dialog appears.
     */
    public void saveRateService() {
        hideSoftKeyboard();
        CustomDialog progressDialog = new CustomDialog(this);
        try {

            // branch_id and the device token are read from stored values through GM.get.
            String branch_id = GM.get(this, "branch_id");
            String locationKey=GM.get(this,"device_token");
            String booking_url = Constants.rating;
            SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Uses the saved locale stored under the locale string key, or the default locale
            // string when none is saved.
            String cus_lang = shared_pref.getString(this.getResources().getString(R.string.locale), this.getResources().getString(R.string.default_locale));

            JSONObject inputObject = new JSONObject();
            inputObject.put("mod", "ADD_REVIEW");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", cus_lang);
            dataArr.put("customer_id", getCustomerId());
            dataArr.put("customer_token",pref.getUserToken());
            dataArr.put("branch_id", branch_id);
            // If the bar was never moved, mrating is null, and org.json's put with a null value
            // leaves the rating key out of the body.
            dataArr.put("rating", mrating);
            dataArr.put("ticket_id", ticket_id);
            dataArr.put("feedback", rate_description.getText().toString());
            dataArr.put("provider_id", provider_id);
            inputObject.put("data_arr", dataArr);
            // The request carries the user token, so only the request type is logged
            Log.i("saveRateService==", inputObject.optString("mod"));
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(booking_url,
                    inputObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("=saveRateService=", "========responce========" + response.toString());
                            hideSoftKeyboard();
                            progressDialog.dismiss();
                            try {
                                // Success is matched ignoring case. The alert text comes from
                                // data.success; if data is absent, the exception is swallowed and
                                // no alert appears.
                                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                                    JSONObject jsonData=response.optJSONObject("data");
                                    ticketBookedAlert(jsonData.optString("success"));
                                } else {
                                    // Any other status message is shown in an alert, and the user
                                    // stays here to try again.
                                    GM.showAlert(RateService.this, response.optString("status_message"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error is only logged and the dialog hidden; the user sees no
                    // message.
                    Log.d("=getPastTicketserror=", "======================" + error.toString());
                    progressDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "YOUR_API_KEY");
                    params.put( "calling_app","SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put( "app_version","2.4.7");

                    return params;
                }
            };
            // Sets a 30-second timeout with no retries, because Volley's check of attempt count 0
            // ≤ -1 fails; the 0 backoff multiplier therefore never applies.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1,
                    0.0f));
            queue.add(jsonObjReq);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty string when no customer is stored or reading it throws, so the request
     * still carries a customer_id key.
     */
    private String getCustomerId() {
        String userID = "";
        try {
            Customer customer = GM.getCustomer(this);
            if (customer != null)
                userID = customer.getCustomer_id();
        } catch (Exception ignored) {
        }
        return userID;
    }

    /**
     * Shows the server's message in a custom layout. A transparent window background lets the
     * layout's own shape show. The view is inflated before show, so its children can be found and
     * filled after the dialog is visible.
     */
    private void ticketBookedAlert(String strMessage){
        try {
            View dialogMessage = View.inflate(this, R.layout.dialog_alert_info,null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogMessage);
            final AlertDialog deleteDialog = builder.create();
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            deleteDialog.show();

            TextView textView = dialogMessage.findViewById(R.id.message);
            textView.setText(strMessage);

            final View ok = dialogMessage.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent updateTicketIntent = new Intent(RateService.this, Dashboard.class);
                    // Clearing the task makes Dashboard the only activity, so back from Dashboard
                    // does not return to this screen.
                    updateTicketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(updateTicketIntent);
                    deleteDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs the focused view's
     * window token.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
