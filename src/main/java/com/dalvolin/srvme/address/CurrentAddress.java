/*
 * Shows the signed-in customer's saved addresses in a one-column list, lets the user add a new one
 * or tap one to make it current, and returns RESULT_OK once a choice is made. onCreate wires the
 * list to the shared addresses list. When a customer id exists, setInputObject builds the request
 * body in the inputObject field and getAddress posts it; handleResponse turns the reply into
 * Address rows and refreshes the adapter. A tap caught in onItemTouchListener passes the chosen
 * row to GM.save under keys such as address_id and city. It then either closes the screen or first
 * shows a city alert through checkCITYPriceOfSelection. Returning from AddAddressScreen re-runs
 * the fetch.
 */
package com.dalvolin.srvme.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.fragments.HomeFragment;
import com.dalvolin.srvme.models.Address;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentAddress extends AppCompatActivity
{
    private MixpanelAPI mixpanel;
    /**
     * Request body built by setInputObject and read again by getAddress, including inside its
     * response listener to form the key for GM.saveResponse, so it must be set before getAddress
     * runs.
     */
    JSONObject inputObject;
    /**
     * Backing list shared with savedAddress_adapter; handleResponse appends to it and the tap
     * handler indexes it by adapter position, so the two must stay in the same order.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Fed every intercepted touch; with simpleOnGestureListener it reports true only on the lift
     * of a single tap, which is what turns a touch into a selection.
     */
    private GestureDetector mGestureDetector;
    RecyclerView saved_address;
    private SavedAddressAdapter savedAddress_adapter;
    TextView set_location;
    PreferenceUtils pref;
    /**
     * Read from the "mode" intent extra; the value "selection", in any case, enables the
     * empty-list alert and the NewAddressId matching in handleResponse, and it is also handed to
     * the adapter.
     */
    private String mode;
    LinearLayout addnew_address;
    ImageView  close_img;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        // Dark status bar icons stay readable on the white bar set above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.current_address);
        pref = new PreferenceUtils(CurrentAddress.this);
        addnew_address = findViewById(R.id.addnew_address);
        mixpanel = MixpanelAPI.getInstance(CurrentAddress.this, "YOUR_MIXPANEL_TOKEN");
        mGestureDetector = new GestureDetector(this, simpleOnGestureListener);
        // Reset to "-1" on each launch; in selection mode handleResponse auto-picks only a row
        // whose address_id equals the NewAddressId value when the reply arrives, and this "-1" is
        // that value unless it is replaced first.
        GM.save(this,"NewAddressId", "-1");
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the screen expects to be started with extras
        // carrying "mode".
        mode = bundle.getString("mode");
        saved_address = findViewById(R.id.saved_address);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        saved_address.setLayoutManager(gridLayoutManager);
        saved_address.setNestedScrollingEnabled(false);
        // Touches pass through onItemTouchListener before the rows handle them, and the selection
        // is made there.
        saved_address.addOnItemTouchListener(this.onItemTouchListener);
        this.savedAddress_adapter = new SavedAddressAdapter(CurrentAddress.this,this.addresses,mode);
        this.saved_address.setAdapter(this.savedAddress_adapter);

        close_img = findViewById(R.id.close_img);
        close_img.setOnClickListener(view -> finish());

        addnew_address.setOnClickListener(v -> {
            Intent intent = new Intent(CurrentAddress.this, AddAddressScreen.class);
            // Request code 666 is matched in onActivityResult, where RESULT_OK triggers a reload
            // of the list.
            startActivityForResult(intent, 666);
        });

        // With no customer id, or when GM.getCustomer throws, no request is sent and the list
        // stays empty.
        if(! getCustomerId(CurrentAddress.this).isEmpty()) {
            setInputObject();
        }
    }
    /**
     * Builds the ADDRESS_LIST body from the customer id, the "branch_id" value from GM and the
     * chosen language, then starts the fetch; an exception while building skips the request
     * without notice.
     */
    private void setInputObject() {
        try {
            inputObject = new JSONObject();
            JSONObject dataArr = new JSONObject();
            dataArr.put("customer_id", getCustomerId(CurrentAddress.this));
            dataArr.put("branch_id", GM.get(CurrentAddress.this, "branch_id"));

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CurrentAddress.this);
            // The language is read from default shared preferences under the key whose text is
            // R.string.locale, falling back to the R.string.default_locale text when unset.
            String selectedLanguage = sharedPref.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            Log.d("=====","==language===" + selectedLanguage);
            dataArr.put("lang_type", selectedLanguage);

            inputObject.put("mod", "ADDRESS_LIST");
            inputObject.put("data_arr", dataArr);
            String url = Constants.API_DOMAIN + "customer-address-detail";
            getAddress(url);
        } catch (Exception e) {}
    }

    /**
     * Posts inputObject as JSON to url; Volley sends POST because the body is not null. The reply
     * is passed to GM.saveResponse under url plus the body text, then parsed by handleResponse on
     * the main thread.
     */
    public void getAddress(final String url)
    {
        RequestQueue queue = Volley.newRequestQueue(CurrentAddress.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    Log.d("===saved address====", response.toString());

                    GM.saveResponse(url + inputObject.toString(), response.toString(), CurrentAddress.this);
                    handleResponse(response);
                    // Runs after parsing, so it checks the list as it stands after this reply: for
                    // example, a business profile in selection mode with zero rows gets the
                    // contact-manager alert.
                    if (addresses.isEmpty() && mode.equalsIgnoreCase("selection") && GM.getB(CurrentAddress.this, "business_profile")){
                        GM.showAlert(CurrentAddress.this, "No Address Saved, Please contact your Manager!");
                    }
                } catch (Exception e) { }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the list keeps whatever it already held.
                VolleyLog.e("Error: ", error.getMessage());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same four headers go with every request from this screen, including the
                // CHECK_CITY call.
                Map<String,String> params = new HashMap<>();

                params.put("Authorization", "YOUR_API_AUTH_KEY");
                params.put("calling_app", "SrvMeCustomer");
                params.put("calling_source", "Android");
                params.put("app_version", "2.4.7");
                return params;
            }
        };
        // 5000 ms timeout, zero retries and a backoff multiplier of 0: a single attempt that fails
        // after five seconds without a reply.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
      0, 0.0F));
        queue.add(jsonObjectRequest);
    }


    /**
     * Acts only when status_message equals "success", ignoring case, and reads the rows from
     * data.success. Any other status containing "customer id" in any case, such as "Invalid
     * Customer Id", opens the session-expired dialog. Other statuses are ignored, and exceptions
     * are printed.
     */
    private void handleResponse(JSONObject outputObject) {
        Log.d("===outputObject==","======"+outputObject);
        if (outputObject != null)
        {
        try
        {
                if(outputObject.optString("status_message").equalsIgnoreCase("success"))
                {
                    // A missing data object or success array throws here and is caught below,
                    // leaving the list unchanged.
                    JSONArray jsonArray = outputObject.optJSONObject("data").optJSONArray("success");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        Address address = new Address();
                        address.setAddress_id(jsonObject.optString("address_id"));
                        address.setAddress_name(jsonObject.optString("address_name"));
                        address.setAddress(jsonObject.optString("full_address"));
                        address.setLatitude(jsonObject.optString("latitude"));
                        address.setLongitude(jsonObject.optString("longitude"));
                        address.setCity_name(jsonObject.optString("city_name"));
                        // The whole row is kept so the tap handler can later read city_id,
                        // cash_payment and the city alert fields.
                        address.setRawData(jsonObject);
                        // Title and icon depend on address_type and the business_profile flag. A
                        // business profile always shows address_title with the office icon.
                        // Otherwise "1" gives the apartment title and icon, "2" home, "3" office,
                        // and any other value the apartment title with the home icon.
                        switch (jsonObject.optString("address_type")) {
                            case "1":
                                if(GM.getB(CurrentAddress.this, "business_profile")){
                                    address.setTitle(jsonObject.optString("address_title"));
                                    address.setIcon(R.drawable.icons_office);
                                }else {
                                    address.setTitle(getString(R.string.apt_addr));
                                    address.setIcon(R.drawable.icons_apartment);
                                }
                                break;
                            case "2":
                                if(GM.getB(CurrentAddress.this, "business_profile")){
                                    address.setTitle(jsonObject.optString("address_title"));
                                    address.setIcon(R.drawable.icons_office);
                                }else {
                                    address.setTitle(getString(R.string.hm_addr));
                                    address.setIcon(R.drawable.icons_home);
                                }
                                break;
                            case "3":
                                if(GM.getB(CurrentAddress.this, "business_profile")){
                                    address.setTitle(jsonObject.optString("address_title"));
                                    address.setIcon(R.drawable.icons_office);
                                }else {
                                    address.setTitle(getString(R.string.off_addr));
                                    address.setIcon(R.drawable.icons_office);
                                }
                                break;
                            default:
                                if(GM.getB(CurrentAddress.this, "business_profile")){
                                    address.setTitle(jsonObject.optString("address_title"));
                                    address.setIcon(R.drawable.icons_office);
                                }else {
                                    address.setTitle(getString(R.string.apt_addr));
                                    address.setIcon(R.drawable.icons_home);
                                }
                                break;
                        }

                            // Only entries that contains() reports as absent are added, so a
                            // reload after returning from AddAddressScreen appends without
                            // clearing the list; Address equality is by address_id, so rows
                            // already listed are skipped.
                            if (!addresses.contains(address))
                            {
                                addresses.add(address);
                                // The adapter is refreshed once per added row, inside the loop.
                                savedAddress_adapter.notifyDataSetChanged();
                                // In selection mode the row matching NewAddressId goes to GM.save
                                // as the current address with full address, coordinates, id and
                                // city_id, but with no city, area or cash_payment keys and without
                                // closing the screen.
                                if (mode.equalsIgnoreCase("selection") && address.getAddress_id().
                                        equalsIgnoreCase(GM.get(CurrentAddress.this, "NewAddressId"))) {
                                        GM.save(CurrentAddress.this, "full_address", address.getAddress());
                                        GM.save(CurrentAddress.this, "address_latitude", address.getLatitude());
                                        GM.save(CurrentAddress.this, "address_longitude", address.getLongitude());
                                        GM.save(CurrentAddress.this, "address_id", address.getAddress_id());
                                        GM.save(CurrentAddress.this, "city_id", jsonObject.optString("city_id"));
                                }
                            }
                        }

                } else if (outputObject.optString("status_message").toLowerCase().contains("Customer Id".toLowerCase())){
                    // The dialog opens SplashActivity and ends this screen once it is dismissed.
                    showSessionExpiredDialog();
                }
        } catch (Exception exception) {
            exception.printStackTrace();
            }
        }
    }

    /**
     * Returns the id from GM.getCustomer, or an empty string when that yields null or throws, so
     * callers can test isEmpty() instead of catching.
     */
    public static String getCustomerId(Context context)
    {
        try {
            Customer customer = GM.getCustomer(context);
            if (customer != null) {
                return customer.getCustomer_id();
            }
            return "";
        } catch (Exception exception) {

        }
        return "";
    }

    /**
     * Returns false for every event, so touches still reach the rows and scrolling works;
     * selection happens as a side effect when the gesture detector reports a single tap over a
     * row.
     */
    private RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener()
    {
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Null when the touch lands between or outside rows, which skips selection.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && mGestureDetector.onTouchEvent(e)) {
                // The tapped row's adapter position indexes addresses directly. These saves come
                // before the branch below because checkCITYPriceOfSelection reads "address_id" and
                // "city" back through GM.get.
                GM.save(CurrentAddress.this, "full_address", addresses.get(rv.getChildAdapterPosition(child)).getAddress());
                GM.save(CurrentAddress.this, "address_latitude", addresses.get(rv.getChildAdapterPosition(child)).getLatitude());
                GM.save(CurrentAddress.this, "address_longitude", addresses.get(rv.getChildAdapterPosition(child)).getLongitude());
                GM.save(CurrentAddress.this, "city", addresses.get(rv.getChildAdapterPosition(child)).getCity_name());
                GM.save(CurrentAddress.this, "address_id", addresses.get(rv.getChildAdapterPosition(child)).getAddress_id());

                GM.save(CurrentAddress.this, "area", addresses.get(rv.getChildAdapterPosition(child)).getTitle());
                // city_id, cash_payment and the alert fields come from the raw JSON kept by
                // handleResponse; optString turns a missing key into an empty string.
                GM.save(CurrentAddress.this, "city_id", addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("city_id"));
                GM.save(CurrentAddress.this, "cash_payment", addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("cash_payment"));
                Log.d("===area===","---area----"+addresses.get(rv.getChildAdapterPosition(child)).getTitle());
                // Only a city_alert_status of exactly "1" takes the alert path, where the
                // description decides whether a dialog is shown before closing.
                if(addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("city_alert_status").equals("1")){
                    Log.d("===alert1===","---alerttext1----"+addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("city_alert_desc"));
                    checkCITYPriceOfSelection(addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("city_alert_desc"),addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("city_alert_price"));
                } else {
                    // Without an alert the choice takes effect at once: the preference address id
                    // is set, the home screen's static getaddress label shows the city name,
                    // RESULT_OK is set, and the screen finishes.
                    pref.setAddressID(addresses.get(rv.getChildAdapterPosition(child)).getAddress_id());
                    GM.save(CurrentAddress.this, "city_id", addresses.get(rv.getChildAdapterPosition(child)).getRawData().optString("city_id"));
                    HomeFragment.getaddress.setText(addresses.get(rv.getChildAdapterPosition(child)).getCity_name());
                    setResult(RESULT_OK);
                    finish();
                }
            }
            return false;
        }
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /**
     * Only onSingleTapUp returns true, so the detector reports a tap on its up event, not on
     * presses or scrolls, whose default handlers return false.
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    /**
     * Posts a CHECK_CITY request with the address's city name and the service_id from the JSON
     * stored under selectedService, showing a progress dialog until a reply or an error arrives.
     * On success with alert_status "1" it defers to checkCITYPrice; otherwise it sets alert_price
     * to "0" and opens BookService with the address.
     */
    private void checkChargesOfcityName(final Address address, final String alert_price) {
        try {
            final CustomDialog progressDialog = new CustomDialog(this);
            JSONObject requestBody = new JSONObject();
            // Throws if selectedService is missing or not valid JSON; the outer catch then skips
            // the whole request and no dialog is shown.
            String service_id = new JSONObject(GM.get(this, "selectedService")).optString("service_id");
            Log.d("==service_id==","===="+"service_id"+"==="+service_id);

            JSONObject dataArr = new JSONObject();
            dataArr.put("city_name", address.getCity_name());
            dataArr.put("service_id", service_id);
            requestBody.put("mod", "CHECK_CITY");
            requestBody.put("data_arr", dataArr);
            Log.i("checkService====== ", requestBody.toString());
            String url = Constants.API_DOMAIN + "check-city";
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, requestBody, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.d("====responce==",response.toString());
                    progressDialog.dismiss();
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            JSONObject jSuccess = response.optJSONObject("data").optJSONObject("success");
                            if (jSuccess.optString("alert_status").equals("1")) {
                                // The description is read under the key whose text is
                                // R.string.alert_desc, so the key follows that resource.
                                checkCITYPrice(jSuccess.optString(getResources().getString(R.string.alert_desc)), address,jSuccess.optString("alert_price"));
                            } else {
                                GM.save(CurrentAddress.this, "alert_price", "0");
                                Intent intent = new Intent(CurrentAddress.this, BookService.class);
                                intent.putExtra("address", address);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) { }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> params = new HashMap<>();
                    params.put("Authorization", "YOUR_API_AUTH_KEY");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                    0,
                    0.0F));
            queue.add(jsonObjectRequest);
            // Shown after the request is queued; Volley posts the reply to the main thread, so it
            // cannot arrive before show() runs.
            progressDialog.show();
        } catch (Exception e) { }
    }

    /**
     * Passes alert_price to GM.save and opens BookService with the address, either at once when
     * alertDesc is empty or after OK in a dialog showing alertDesc as HTML; unlike the selection
     * variant it leaves this screen open.
     */
    private void checkCITYPrice(String alertDesc, final Address address,final String alert_price) {

        View view;
        AlertDialog.Builder alertDialogBuilder;
        if (alertDesc.isEmpty()) {
            GM.save(CurrentAddress.this, "alert_price", alert_price);
            Intent intent = new Intent(CurrentAddress.this, BookService.class);
            intent.putExtra("address", address);
            startActivity(intent);
        } else {

            view = View.inflate(CurrentAddress.this, R.layout.dialog_alert_info_service, null);
            alertDialogBuilder = new AlertDialog.Builder(CurrentAddress.this);
            alertDialogBuilder.setView(view);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Clears the dialog window's default background so only the inflated layout is drawn.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            TextView message = view.findViewById(R.id.message);
            message.setText(Html.fromHtml(alertDesc));
            TextView confirm = view.findViewById(R.id.confirm);
            confirm.setText(Html.fromHtml(getResources().getString(R.string.ok)));
            View ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GM.save(CurrentAddress.this, "alert_price", alert_price);
                    Intent intent = new Intent(CurrentAddress.this, BookService.class);
                    intent.putExtra("address", address);
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * The dismiss listener fires on every dismissal, whether through Ok or by cancelling, so the
     * user is sent to SplashActivity and this screen closes either way.
     */
    private void showSessionExpiredDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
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
                        AppEventsLogger.newLogger(CurrentAddress.this).logEvent("Forced Sign up shown");
                        startActivity(new Intent(CurrentAddress.this, SplashActivity.class));
                        finish();
                    }
                }).show();
    }

    /**
     * Request 1001 reloads on RESULT_OK and otherwise closes the screen; request 666, from the
     * add-address button, reloads only on RESULT_OK, so a cancelled add leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1001){
            if (resultCode == RESULT_OK){
                setInputObject();
            }else {
                finish();
            }
        } else if (requestCode == 666){
            if (resultCode == RESULT_OK){
                setInputObject();
            }
        }
    }

    /**
     * Completes a tap on an address that has a city alert. It reads "address_id" and "city" back
     * through GM.get instead of taking them as arguments, so it depends on the tap handler having
     * passed them to GM.save just before.
     */
    private void checkCITYPriceOfSelection(String alertDesc, final String alert_price) {
        View view;
        AlertDialog.Builder alertDialogBuilder;

        Log.d("===alert===","---alerttext----"+alertDesc);
        // With an empty description no dialog is shown; the alert price and the selection are
        // stored and the screen closes at once with RESULT_OK.
        if (alertDesc.isEmpty()) {
            GM.save(this, "alert_price", alert_price);
            pref.setAddressID(GM.get(CurrentAddress.this, "address_id"));
            HomeFragment.getaddress.setText(GM.get(CurrentAddress.this, "city"));
            setResult(RESULT_OK);
            finish();
        } else {

            view = View.inflate(CurrentAddress.this, R.layout.dialog_alert_info_service, null);
            alertDialogBuilder = new AlertDialog.Builder(CurrentAddress.this);
            alertDialogBuilder.setView(view);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            TextView message = view.findViewById(R.id.message);
            message.setText(Html.fromHtml(alertDesc));
            TextView confirm = view.findViewById(R.id.confirm);
            confirm.setText(Html.fromHtml(getResources().getString(R.string.ok)));
            View ok = view.findViewById(R.id.ok);
            // On OK the same steps as the empty-description path run: the alert price is passed to
            // GM.save, the address id is set, the home label is updated, RESULT_OK is set and the
            // screen finishes, with the dialog dismissed last.
            ok.setOnClickListener(view1 -> {
                GM.save(this, "alert_price", alert_price);

                pref.setAddressID(GM.get(CurrentAddress.this, "address_id"));
                HomeFragment.getaddress.setText(GM.get(CurrentAddress.this, "city"));
                setResult(RESULT_OK);
                finish();
                alertDialog.dismiss();
            });
        }
    }
}
