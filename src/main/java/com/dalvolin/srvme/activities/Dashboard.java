/*
 * Hosts the main screen with a bottom navigation bar and swaps the home, booking and account
 * fragments into the nav host container. A tab can come from a menu tap or from a position stored
 * in the "tab" preferences file, which onResume applies once and then clears. On creation it asks
 * for audio, phone-state and notification permissions, registers the push token for a logged-in
 * user, and may show a subscription dialog at most once a day. Its public methods post
 * CATEGORY_SERVICE_LIST or SERVICE_CANCELLED requests and open the service or category list
 * screens. The moved flag is shared between the cached path in loadSubServices and its network
 * reply, so the two don't both open the list.
 */
package com.dalvolin.srvme.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.custom.BetterActivityResult;
import com.dalvolin.srvme.fragments.AccountFragment;
import com.dalvolin.srvme.fragments.BookingFragment;
import com.dalvolin.srvme.fragments.CancelBottomSheetFragment;
import com.dalvolin.srvme.fragments.HomeFragment;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.request.CustomVolleyPostRequest;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to this activity in onCreate. The exit dialog is built with this reference, so it is
     * shown on the Dashboard where back was pressed.
     */
    public Context context;
    /**
     * Bottom bar. onCreate binds it to the nav controller, and onResume ticks the menu item that
     * matches a stored tab position.
     */
    BottomNavigationView navView;
    BottomNavigationMenuView menuView;
    /**
     * Tab index, 1 for home, 2 for booking and 3 for account. onCreate sets it from the "tab"
     * preference when the activity is launched with extras.
     */
    int mposition = 0;

    /**
     * Reset to false by each loadSubServices call and set to true when a cached list opens
     * ServicesList. The network reply opens the list only while it is still false.
     */
    private boolean moved=false;

    /**
     * Built when the activity is constructed. phoneLogin launches VerifyOTP through it and gets
     * the result back in a callback.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    /**
     * Holds the sheet most recently shown by cancelAlertBottomSheet. hideBS dismisses it, so
     * cancelAlertBottomSheet must have run first.
     */
    private CancelBottomSheetFragment bottomSheetDialog;
    public void cancelAlertBottomSheet()
    {
        // A new sheet is created on every call. Only the latest one is kept for hideBS to dismiss.
        bottomSheetDialog = CancelBottomSheetFragment.newInstance();
        bottomSheetDialog.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }


    /**
     * Called by cancelService when a cancel succeeds, so it closes the sheet the cancel was
     * started from.
     */
    public void hideBS()
    {
        bottomSheetDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // A white status bar combined with the light-status-bar flag gives dark status icons that
        // stay readable on the white background.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        context = this;
        // Both permissions are requested together, with request code 1, if either one is still
        // missing.
        if(ContextCompat.checkSelfPermission(Dashboard.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(Dashboard.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    Dashboard.this,
                    new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                    1
            );
        }

        PreferenceUtils preferenceUtils = new PreferenceUtils(Dashboard.this);
        // Clears the screen-from marker for this screen. phoneLogin sets it to "BookService"
        // before sending the user to OTP login.
        preferenceUtils.setScreenFrom("");

        navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);
        // Device registration sends the customer id, so it runs only for a logged-in user.
        if (GM.isUserLoggedIn(Dashboard.this)) {
            callDeviceRegApi();
        }

        Bundle bundle = getIntent().getExtras();
        // When the launch carries extras, the tab is picked from the "tab" preference "position",
        // which defaults to "1". The fragment_index_key value is read, but the stored preference
        // overwrites it. For example, a stored "2" loads BookingFragment here.
        if (bundle != null)
        {
            mposition = bundle.getInt("fragment_index_key");

            // Removes the data, action and index extra from the launching intent, so later reads
            // of getIntent() don't see them again.
            getIntent().setData(null);
            getIntent().setAction("");
            setIntent(getIntent());
            getIntent().removeExtra("fragment_index_key");

            mposition = bundle.getInt("fragment_index_key");
            SharedPreferences sharedPreferences = getSharedPreferences("tab",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String Strposition = sharedPreferences.getString("position", "1");

            // The stored position must be a numeric string. Any value other than 1, 2 or 3 loads
            // nothing in this block.
            mposition = Integer.parseInt(Strposition);

            if (mposition == 1) {
                loadFragment(new HomeFragment());
            } else if (mposition == 2) {
                loadFragment(new BookingFragment());
            } else if (mposition == 3) {
                loadFragment(new AccountFragment());
            }
        }


        // Set after setupWithNavController, so menu taps reach onNavigationItemSelected, which
        // replaces the fragment in the host container directly.
        navView.setOnNavigationItemSelectedListener(this);

        requestNotificationPermission();

        // Non-subscribers get the subscription dialog. showSubscribeDialog limits itself to once
        // per calendar day.
        if(!GM.isSubscribed(Dashboard.this)) {
            showSubscribeDialog();
        }

        // Committed transactions run in order, so this replace comes after any tab chosen above
        // and Home ends up in the container. onResume, which runs next, then applies a stored tab
        // position.
        loadFragment(new HomeFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("tab",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An empty or missing position means there is nothing to restore, so the current fragment
        // stays.
        String position = sharedPreferences.getString("position", "");
        if (!position.isEmpty()) {
            if (position.equals("1")) {
                // The menu item is ticked along with the fragment swap, so the bar highlight
                // matches the fragment shown.
                navView.getMenu().findItem(R.id.navigation_home).setChecked(true);
                loadFragment(new HomeFragment());
                editor.clear().commit();
            } else if(position.equals("2")){
                navView.getMenu().findItem(R.id.navigation_booking).setChecked(true);
                loadFragment(new BookingFragment());
                editor.clear().commit();
            } else if(position.equals("3")){
                navView.getMenu().findItem(R.id.navigation_account).setChecked(true);
                loadFragment(new AccountFragment());
                editor.clear().commit();
            }
            // The whole "tab" file is cleared even for an unrecognised value, so a stored position
            // is applied at most once. commit() writes synchronously.
            editor.clear().commit();
        }
    }

    @Override
    public void onBackPressed() {

            // Back never pops a fragment or leaves directly; it always asks for confirmation.
            // Because the dialog is not cancelable, only its two buttons close it.
            final Dialog dialog = new Dialog(context);
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
             dialog.setCancelable(false);
             dialog.setContentView(R.layout.exitdialog);


             Button cancel = dialog.findViewById(R.id.btn_no);
             cancel.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dialog.dismiss();

                 }
             });

        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity finishes this activity and the activities below it in the task,
                // and System.exit(0) then ends the process.
                finishAffinity();
                System.exit(0);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An unknown item id leaves fragment null. loadFragment then returns false, which tells
        // the bar not to mark the item as selected.
        Fragment fragment = null;

        switch (item.getItemId()) {

            case R.id.navigation_home:

                fragment = new HomeFragment();
                break;

            case R.id.navigation_booking:

                fragment = new BookingFragment();
                break;

            case R.id.navigation_account:

                fragment = new AccountFragment();
                break;
        }

        return loadFragment(fragment);
    }

    /**
     * Replaces whatever fragment is in the nav host container. commit() schedules the change
     * rather than running it at once. The result reports whether a fragment was given.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.nav_host_fragment, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    private void callDeviceRegApi() {
        try {

            // Sends the body {"mod":"CUSTOMER_DEVICE","data_arr":{customer_id, device_id,
            // branch_id}} to the google-device-reg endpoint, with the Firebase token as device_id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CUSTOMER_DEVICE");
            JSONObject dataobject = new JSONObject();
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            dataobject.put("customer_id", getCustomerId(this));
            dataobject.put("device_id", refreshedToken);
            dataobject.put("branch_id", GM.get(Dashboard.this, "branch_id"));
            jsonObject.put("data_arr", dataobject);


            Log.i("NotifiationService :", jsonObject.toString());
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Constants.API_DOMAIN + "google-device-reg",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("NotifiationService :", "SUCCESS");
                    Log.i("NotifiationService :", response.toString());
                    // The token is stored as "device_token" only after the server accepts it.
                    // cancelService reads that key later.
                    GM.save(Dashboard.this, "device_token", refreshedToken);

                }
            }, error -> {
                // Failures are only logged, and any exception while building the request is caught
                // by the empty handler below, so the user never sees a registration error.
                VolleyLog.e("Error: ", error.getMessage());
            }) {
                @Override
                public Map<String, String> getHeaders()  {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "YOUR_API_KEY");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }


    /**
     * Returns the stored customer's id, or "" when no customer is stored or reading it throws.
     * Callers therefore always get a non-null string.
     */
    public static String getCustomerId(Context context){
        try{
            Customer customerInfo = GM.getCustomer(context);
            if(customerInfo!=null){
                return customerInfo.getCustomer_id();
            }
        } catch (Exception ignored) {}
        return "";
    }

    //============================= get sub services ===============================//
    public void loadSubServices(JSONObject dataObject) {
        // Opens the service list for the category in dataObject. The request is enqueued first,
        // then the cache is checked. Volley delivers replies on the main thread after this method
        // returns, so moved is already set before the reply is handled. First tap with no cache:
        // the spinner shows, and the reply caches the list and opens it. Later tap with the same
        // payload: the cache opens the list at once, and the reply only refreshes the cache.
        try {

            moved=false;

            CustomDialog progressDialog = new CustomDialog(this);

            String user_id = GM.getCustomerId(this);
            if (user_id.isEmpty()) {
                // A logged-out user is sent with customer_id "-1".
                user_id = "-1";
            }

            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            String currentLanguage = shared.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));

            JSONObject dataStore = new JSONObject();

            dataStore.put("mod", "CATEGORY_SERVICE_LIST");
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", currentLanguage);
            data_arr.put("branch_id", GM.get(this, "branch_id"));
            data_arr.put("customer_id", user_id);
            data_arr.put("parent_id", dataObject.optString("category_id"));

            // A first-level query sends empty child and sub-category ids, with only parent_id set
            // from the category.
            data_arr.put("cate_child_id", "");
            data_arr.put("sub_cate_id", "");


            dataStore.put("data_arr", data_arr);


            String serviceListUrl = Constants.API_DOMAIN + "service-list";

            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsObjRequest = CustomVolleyPostRequest.createCustomVolleyPostRequest(
                    this,
                    "",
                    serviceListUrl,
                    dataStore,
                    response -> {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // An error reply carries no data.success: nothing opens, as on an error
                        JSONObject data = response.optJSONObject("data");
                        // The cache key is "serviceInfo_" plus the whole payload JSON. A different
                        // language, branch, customer or category therefore reads and writes a
                        // separate entry.
                        JSONObject success = data == null ? null : data.optJSONObject("success");
                        if (success == null)
                            return;
                        JSONArray serviceInfo = success.optJSONArray("serviceInfo");
                        GM.save(this, "serviceInfo_"+dataStore, serviceInfo.toString());

                        // Skipped when the cached list already opened the screen during this call.
                        if (moved == false){
                            startActivity(new Intent(this, ServicesList.class).putExtra("serviceInfo",serviceInfo.toString())
                                    .putExtra("level_allowed","1").putExtra("intentServiceNAME",dataObject.optString(getResources().getString(R.string.category_name))));
                        }
                    },
                    error -> {
                        error.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();

                    }
            );
            requestQueue.add(jsObjRequest);

            try {
                // An empty cached array shows the spinner and waits for the reply. If the cache
                // entry doesn't parse as a JSON array, the catch below does the same.
                JSONArray serviceInfo = new JSONArray(GM.get(this, "serviceInfo_"+dataStore));
                if (serviceInfo.length()>0){
                    moved = true;
                    startActivity(new Intent(this, ServicesList.class).putExtra("serviceInfo",serviceInfo.toString())
                            .putExtra("level_allowed","1").putExtra("intentServiceNAME",dataObject.optString(getResources().getString(R.string.category_name))));
                } else {
                    progressDialog.show();
                }
            } catch (Exception e){
                e.printStackTrace();
                progressDialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is requested with code 500 unless it is already granted.
        int notificationPermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

        // If The Notification Permission Is Already Granted, Return (Do Not Show Dialog)
        if (notificationPermissionStatus == PackageManager.PERMISSION_GRANTED) return;

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 500);
    }

    public void loadBannerSubServices(JSONObject dataObject) {
        // Routes a banner by its deepest non-empty level. With only banner_category "12",
        // parent_id becomes "12" and "12" is looked up. With a subcategory "30" but no third
        // level, "30" is looked up under parent "12". With all three set, the services are fetched
        // over the network.
        try {
            String banner_category = dataObject.optString("banner_category");
            String banner_subcategory = dataObject.optString("banner_subcategory");
            String banner_subsubcategory = dataObject.optString("banner_subsubcategory");

            if (banner_subcategory.isEmpty()){
                // GM.parent_id is shared static state. handleLevelOneAndTwoCLick reads it to know
                // which top category's children to descend into.
                GM.parent_id = banner_category;
                handleLevelOneAndTwoCLick(banner_category);
            } else if (banner_subsubcategory.isEmpty()){
                GM.parent_id = banner_category;
                GM.cate_child_id = banner_subcategory;
                handleLevelOneAndTwoCLick(banner_subcategory);
            } else {
                handleLevelThreeCLick(banner_category,banner_subcategory,banner_subsubcategory,dataObject.optString("service_name"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Searches the cached "categoryInfo" list, a sub-category among the children of its top
     * category (GM.parent_id), and opens only the first entry whose id matches, ignoring case. No
     * match, or no cached list, opens nothing.
     */
    private void handleLevelOneAndTwoCLick(String id) {
        try {
            JSONArray categoryInfo = new JSONArray(GM.get(this, "categoryInfo"));
            for (int i = 0; i < categoryInfo.length(); i++) {
                JSONObject dataObject = categoryInfo.optJSONObject(i);
                // In the level-one case, id equals GM.parent_id, so this first branch matches the
                // top-level entry before the descend branch is tried.
                if (dataObject.optString("category_id").equalsIgnoreCase(id)){
                    showNextLevel(dataObject, dataObject.optJSONArray("sub_category"));
                    break;
                } else if (dataObject.optString("category_id").equalsIgnoreCase(GM.parent_id)) {
                    categoryInfo = dataObject.optJSONArray("sub_category");
                    // Restarts the scan on the child list. The loop's i++ turns -1 into 0.
                    // Example: for id "30" with parent "12", entry "12" fails the id test but
                    // matches the parent, so the scan moves into its sub_category list from index
                    // 0 and opens "30" when found.
                    i = -1;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches the services for a third-level category. The request carries parent_id set to the
     * category, sub_cate_id set to the sub-category and cate_child_id set to the third level. The
     * result is not cached. On a successful reply, ServicesList opens titled with service_name and
     * the Dashboard finishes.
     */
    public void handleLevelThreeCLick(String category_id,String sub_category_id, String sub_sub_category_id,String service_name) {
        try {

            CustomDialog progressDialog = new CustomDialog(this);

            String user_id = GM.getCustomerId(this);
            if (user_id.isEmpty()) {
                user_id = "-1";
            }
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            String currentLanguage = shared.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject payload = new JSONObject();
            payload.put("mod", "CATEGORY_SERVICE_LIST");
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", currentLanguage);
            data_arr.put("branch_id", GM.get(this, "branch_id"));
            data_arr.put("customer_id", user_id);
            data_arr.put("parent_id", category_id);
            data_arr.put("sub_cate_id", sub_category_id);
            data_arr.put("cate_child_id", sub_sub_category_id);

            payload.put("data_arr", data_arr);

            String serviceListUrl = Constants.API_DOMAIN + "service-list";

            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JsonObjectRequest jsObjRequest = CustomVolleyPostRequest.createCustomVolleyPostRequest(
                    this,
                    "",
                    serviceListUrl,
                    payload,
                    response -> {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // An error reply carries no data.success: nothing opens, as on an error
                        JSONObject data = response.optJSONObject("data");
                        if (data == null || data.optJSONObject("success") == null)
                            return;
                        JSONArray success = data.optJSONObject("success").optJSONArray("serviceInfo");
                        startActivity(new Intent(this, ServicesList.class).putExtra("serviceInfo",success.toString())
                                .putExtra("level_allowed","1").putExtra("intentServiceNAME",service_name));
                        finish();
                    },
                    error -> {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        error.printStackTrace();
                    }
            );
            requestQueue.add(jsObjRequest);

            // The spinner is shown after the request is queued. Both reply paths dismiss it.
            progressDialog.show();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    public void showNextLevel(JSONObject dataObject, JSONArray subCategories){
        // Passes the category object and its child list to ChildCategoriesList as JSON strings. A
        // null child list throws inside the try, so nothing opens.
        try {
            startActivity(new Intent(this, ChildCategoriesList.class).putExtra("dataObject",dataObject.toString())
                    .putExtra("serviceListInfo",subCategories.toString()
                    ));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelService(String customer_reason_comment,String customer_reason_id){
        CustomDialog progressDialog = new CustomDialog(this);
        try {

            // The branch and the ticket to cancel are read from stored values; getTicket_id must
            // already hold the ticket id.
            String branch_id = GM.get(this,"branch_id");
            String token = GM.get(this,"device_token");
            String ticket_id = GM.get(this,"getTicket_id");

            String Url = Constants.servicecancelled;
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            String currentLanguage = shared.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject payload = new JSONObject();
            payload.put("mod","SERVICE_CANCELLED");
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type",currentLanguage);
            data_arr.put("customer_token",new PreferenceUtils(this).getUserToken());
            data_arr.put("customer_id",getCustomerId(this));
            data_arr.put("branch_id",branch_id);
            data_arr.put("ticket_id",ticket_id);
            data_arr.put("added_by", getCustomerId(this));
            data_arr.put("added_type","Customer");
            data_arr.put("customer_reason_comment",customer_reason_comment);
            data_arr.put("customer_reason_id",customer_reason_id);
            payload.put("data_arr",data_arr);
            // The payload carries the customer token, so only the request type is logged
            Log.i("cancelService==",payload.optString("mod"));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Url, payload,
                    response -> {
                        Log.d("=cancelService=","===reponce=="+response.toString());
                        progressDialog.dismiss();
                        try {

                            // A "Success" status, in any letter case, closes the sheet, shows the
                            // server's data.success text and relaunches the Dashboard. Any status
                            // containing "cancelled" is treated the same, with a fixed toast. Any
                            // other status is shown as an alert.
                            if (response.optString("status_message").equalsIgnoreCase("Success")){
                                hideBS();
                                JSONObject data_arr1 = response.optJSONObject("data");
                                GM.globalToast(this, data_arr1.optString("success"));
                                startActivity(new Intent(this, Dashboard.class));
                                finish();
                            } else if(response.optString("status_message").toLowerCase().contains("cancelled")){
                                hideBS();
                                GM.globalToast(this, "Ticket Cancelled!");
                                startActivity(new Intent(this, Dashboard.class));
                                finish();
                            } else {
                                // The sheet stays open here, so the user can see the message and
                                // try again.
                                GM.showAlert(this, response.optString("status_message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            GM.showAlert(this, e.getMessage());
                        }
                    }, error -> {
                progressDialog.dismiss();
                GM.showAlert(this, error.getMessage());
                error.printStackTrace();
            }){
                @Override
                public Map<String, String> getHeaders()  {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "YOUR_API_KEY");
                    params.put("calling_app", "SrvMeCustomer");
                    params.put("calling_source", "Android");
                    params.put("app_version", "2.4.7");
                    return params;
                }
            };
            // 30 seconds becomes 30000 ms. With a negative retry count, Volley makes no retry, so
            // each cancel is sent once.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30),
                    -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsObjRequest);
            progressDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showSubscribeDialog(){
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            // Today's date string is the key into a stored JSON map. A "1" under today's key means
            // the dialog was already shown today.
            String date = dateFormat.format(calendar.getTime());

            String dateShownInfoString = GM.get(this,"dateShownInfoString");
            if (dateShownInfoString.isEmpty()){
                dateShownInfoString = "{}";
            }
            JSONObject dateShownInfo = new JSONObject(dateShownInfoString);

            String status = dateShownInfo.optString(date);
            if (!status.equalsIgnoreCase("1")){
                // The dialog is built only when AMC_BANNER data is stored.
                if (!GM.get(this,"AMC_BANNER").isEmpty()) {
                    JSONObject todayShown = new JSONObject();
                    // The map is replaced with a map holding only today's key, so it never grows.
                    // Example: an entry saved yesterday no longer matches today's key, so the
                    // dialog shows again and the map is overwritten. Saving before building means
                    // a failure below still counts as shown for today.
                    todayShown.put(date,"1");
                    GM.save(this, "dateShownInfoString",todayShown.toString());
                    // The dialog content comes from the first element of the stored banner's
                    // "success" array.
                    JSONObject success = new JSONObject(GM.get(this, "AMC_BANNER")).optJSONArray("success").optJSONObject(0);
                    View alertLayout = View.inflate(this,R.layout.subscribe_dialog,null);
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setView(alertLayout);
                    AlertDialog dialog = alert.create();
                    dialog.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));

                    TextView popH1 = alertLayout.findViewById(R.id.popH1);
                    TextView popH2 = alertLayout.findViewById(R.id.popH2);
                    TextView price = alertLayout.findViewById(R.id.price);
                    TextView popFooter = alertLayout.findViewById(R.id.popFooter);
                    popH1.setText(success.optString("pop_heading_1"));
                    popH2.setText(success.optString("pop_heading_2"));
                    // Shown as the pack price, the currency string, then " / YEAR".
                    price.setText(success.optString("pack_price") + " " + getString(R.string.kwd) +" / YEAR");
                    popFooter.setText(success.optString("pop_footer"));
                    dialog.show();
                    alertLayout.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
                    alertLayout.findViewById(R.id.subscribe).setOnClickListener(v -> {
                        // A logged-in user goes to the subscription screen with the raw banner
                        // data. Otherwise the login sheet opens first.
                        if (GM.isUserLoggedIn(Dashboard.this)) {
                            startActivity(new Intent(Dashboard.this, SubscribePlusScreen.class)
                                    .putExtra("rawData",success.toString()));
                            dialog.dismiss();
                        } else {
                            loginDialog();
                            dialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loginDialog() {
        View sheetView = getLayoutInflater().inflate(R.layout.confirmlogin, null);

        // The sheet is not cancelable, so only the close button or a valid number dismisses it.
        // The business login link leaves it open.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetThemewhite);

        dialog.setCancelable(false);
        dialog.setContentView(sheetView);

        dialog.show();

        EditText mobile = dialog.findViewById(R.id.e_mob_no);
        TextView save = dialog.findViewById(R.id.txt_save);
        RelativeLayout close = dialog.findViewById(R.id.close_dialog);

        TextView login = dialog.findViewById(R.id.txt_business_login);

        save.setOnClickListener(v -> {

            // A number rejected by Constants.isValidPhone gets the error background and the sheet
            // stays open. A valid number resets the background, starts phoneLogin and closes the
            // sheet.
            if (Constants.isValidPhone(mobile.getText().toString())) {
                mobile.setBackground(
                        getResources().getDrawable(R.drawable.bg_white_edittext_radius));

                String mobile_number = mobile.getText().toString();
                // Fixed dial code and country code, passed on with the number.
                String phonecode = "+965";
                String countrycode = "KU";

                phoneLogin(phonecode, mobile_number, countrycode);
                dialog.dismiss();
            } else {
                mobile.setBackground(
                        getResources().getDrawable(R.drawable.bg_white_edittext_error));

            }

        });

        login.setOnClickListener(v -> startActivity(new Intent(this, BusinessLogin.class)));
        close.setOnClickListener(v -> {
            dialog.dismiss();
            // Closing the login sheet also finishes the Dashboard.
            finish();
        });


    }

    public void phoneLogin(String mobile_code, String mobile_number, String country_iso) {
        // Clears the temp_facebook_id entry and marks the login as started from "BookService"
        // before opening OTP verification with the number and dial code.
        GM.save(this, "temp_facebook_id", "");
        PreferenceUtils preferenceUtils = new PreferenceUtils(Dashboard.this);
        preferenceUtils.setScreenFrom("BookService");
        Intent it = new Intent(Dashboard.this, VerifyOTP.class).putExtra(
                "mobile_number", mobile_number).putExtra("code", mobile_code);

        activityLauncher.launch(it, (result)
                ->
        {
            // Runs whatever result VerifyOTP returns. Only a user who is now logged in but still
            // not subscribed gets the subscription dialog again, subject to its own once-a-day
            // check.
            if (GM.isUserLoggedIn(Dashboard.this) && !GM.isSubscribed(Dashboard.this)) {
                showSubscribeDialog();
            }
        });

    }
}
