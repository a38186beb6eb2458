/*
 * Lets the user browse top-level service categories in a three-column grid and search services by
 * name, switching to a one-column result list while the search box has text. On creation it parses
 * any cached "serviceList" reply into the searchable list at once, then posts an ALL_SERVICE
 * request whose reply is saved and parsed again, so the cached results are replaced when the
 * server answers. loadSub routes a chosen item either to child categories or to a service list,
 * and the services for a category are fetched cache-first. The static methods build a bottom sheet
 * of sub-services from the cached list, using static fields that onCreate must fill with the
 * activity context before any of them runs.
 */
package com.dalvolin.srvme.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.CategoriesAdapter;
import com.dalvolin.srvme.adapters.SearchCommanLevelAdapter;
import com.dalvolin.srvme.adapters.SearchServicesAdapter;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.request.CustomVolleyPostRequest;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity {
    /**
     * Searchable services, filled only by searchResponse from a "serviceList" reply; filter reads
     * from it, and entries whose service_id is "-1" never reach it.
     */
    private ArrayList<SrvMeService> search_services = new ArrayList<>();
    RecyclerView search_servicesview;
    /**
     * Category entries shown in the grid; showFirstLevelCategory clears and rebuilds it, and
     * mAdapter renders it.
     */
    private ArrayList<SrvMeService> services = new ArrayList<>();
    EditText searchBar;
    ImageView img_back, close_search;
    /**
     * Shared by loadSubServices and ShowingLevel: it is cleared and refilled on each
     * loadSubServices call, then handed to the bottom sheet's adapter.
     */
    public static ArrayList<SrvMeService> subservices = new ArrayList<>();
    /**
     * Set in onCreate; the static methods use it for resources, saved values and as the host of
     * the bottom sheet, so they need an onCreate to have run first.
     */
    public static Context mContext;
    /**
     * Marks that cached services already opened the service list, so the network reply for the
     * same request does not open it a second time.
     */
    public boolean moved = false;
    /**
     * These three are written from the arguments of each static loadSubServices call, before the
     * cached list is parsed.
     */
    public static JSONObject servicePrevObject;
    public static String level_allowed = "1";
    public static String intentServiceNAME = "";
    private CategoriesAdapter mAdapter;
    private RecyclerView categories;
    private SearchServicesAdapter adapter;
    /**
     * Created lazily by whichever of loadData or loadSubServices runs first and then shared by
     * both; onDestroy stops it.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // finally change the color
        window.setStatusBarColor(getResources().getColor(android.R.color.white));
        // A light status bar gets dark icons, which stay readable on the white bar set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.searchservicesdialog);
        // The static methods depend on this context, so it is assigned before anything else can
        // reach them.
        mContext = this;
        search_servicesview = findViewById(R.id.search_services);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        search_servicesview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        search_servicesview.setLayoutManager(layoutManager);
        search_servicesview.setNestedScrollingEnabled(false);
        searchBar = findViewById(R.id.search_bar);
        img_back = findViewById(R.id.img_back);
        close_search = findViewById(R.id.close_search);
        categories = findViewById(R.id.categories);
        // Clearing the text triggers onTextChanged with an empty value, and that branch hides the
        // results and brings the category grid back.
        close_search.setOnClickListener(view -> {
            searchBar.setText("");
        });

        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The three checks split by emptiness: any text shows the clear button and
                // schedules a filter, while empty text hides the button and the results and shows
                // the grid.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    close_search.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    // The filter is posted to this thread's looper, so it runs after the current
                    // text-change callback returns rather than inside it.
                    new Handler().post(() -> {
                        filter(charSequence.toString());
                    });
                }
                if (TextUtils.isEmpty(charSequence.toString())) {
                    close_search.setVisibility(View.GONE);
                    categories.setVisibility(View.VISIBLE);
                    search_servicesview.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        img_back.setOnClickListener(view -> finish());
        // The cached list is parsed here synchronously; the network reply arrives later and
        // replaces search_services.
        loadData();
        // showFirstLevelCategory calls notifyDataSetChanged on mAdapter, so the adapter is created
        // and bound before it runs.
        mAdapter = new CategoriesAdapter(this, services, null);
        categories.setAdapter(mAdapter);
        categories.setLayoutManager(new GridLayoutManager(this, 3));
        showFirstLevelCategory();
    }

    private void showFirstLevelCategory() {
        // builds the top-level category list from the saved category info
        try {
            // "categoryInfo" holds a saved JSON array string; if it is absent or not an array,
            // parsing throws, the catch prints it and the grid stays empty.
            JSONArray dataArray = new JSONArray(GM.get(this, "categoryInfo"));
            services.clear();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataArr = dataArray.optJSONObject(i);
                Log.d("HomeFragment", dataArr.optString("category_name"));
                String service_id = dataArr.optString("category_id");
                // The key for the displayed name comes from a string resource, so the field read
                // can differ per resource configuration.
                String service_name = dataArr.optString(mContext.getResources().getString(R.string.service_name));
                String display_status = dataArr.optString("display_status");
                String min_visit_charge = dataArr.optString("min_visit_charge");
                String service_icon = dataArr.optString("service_icon");
                String has_sub_service = dataArr.optString("has_sub_service");
                String sub_services = dataArr.optString("sub_services");

                // The category id fills both id arguments of SrvMeService.
                SrvMeService service = new SrvMeService(service_id, service_id, service_name, display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataArr);
                // List.contains relies on SrvMeService equality, so a repeat is skipped only when
                // that equality matches it.
                if (!services.contains(service)) {
                    services.add(service);
                }
                // The refresh and visibility changes run once per entry; the end state is the same
                // as if they ran once after the loop.
                mAdapter.notifyDataSetChanged();
                categories.setVisibility(View.VISIBLE);
                search_servicesview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchResponse(String response) {
        try {
            JSONObject servicelist = new JSONObject(response);
            // Only a reply whose status_message equals "Success" (ignoring case) is parsed; any
            // other reply leaves search_services as it was.
            if (servicelist.optString("status_message").equalsIgnoreCase("Success")) {
                JSONObject data = servicelist.optJSONObject("data");
                JSONObject success = data.optJSONObject("success");
                JSONArray dataArray = success.optJSONArray("serviceInfo");
                // Clearing makes the second call (the network reply after the cached one) replace
                // the earlier entries instead of appending to them.
                search_services.clear();
                Log.d("HomeFragment", response);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataArr = dataArray.optJSONObject(i);
                    Log.d("HomeFragment", dataArr.optString(getResources().getString(R.string.service_name)));
                    String service_id = dataArr.optString("service_id");
                    String service_name = dataArr.optString(getResources().getString(R.string.service_name));
                    String display_status = dataArr.optString("display_status");
                    String min_visit_charge = dataArr.optString("min_visit_charge");
                    String service_icon = dataArr.optString("service_icon");
                    String has_sub_service = dataArr.optString("has_sub_service");
                    String sub_services = dataArr.optString("sub_services");
                    SrvMeService service = new SrvMeService(service_id, service_id, service_name, display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataArr);
                    // Entries with service_id "-1" are left out of search results; loadSub treats
                    // that id as a category rather than a service.
                    if (!dataArr.optString("service_id").equalsIgnoreCase("-1")) {
                        search_services.add(service);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void filter(String text) {
        // A fresh adapter is bound to the still-empty list on each keystroke; the loop below fills
        // that same list object.
        ArrayList<SrvMeService> filteredlist = new ArrayList<>();
        adapter = new SearchServicesAdapter(this, filteredlist);
        search_servicesview.setAdapter(adapter);

        for (SrvMeService item : search_services) {
            // checking if the entered string matched with any item of our recycler view.
            if (item.getService_name().toLowerCase().contains(text.toLowerCase())) {
                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(item);
            }
        }
        // When nothing matches, the empty adapter bound above stays set, so a visible result list
        // shows no rows.
        if (filteredlist.isEmpty()) {
            // if no item is added in filtered list we are
            // displaying a toast message as no data found.
            Toast.makeText(this, "No Services Found..", Toast.LENGTH_SHORT).show();
        } else {
            // at last we are passing that filtered
            // list to our adapter class.
            categories.setVisibility(View.GONE);
            search_servicesview.setVisibility(View.VISIBLE);
            adapter.filterList(filteredlist);
        }
    }


    /**
     * Builds the sub-service list for prevObject from the cached "serviceList" reply and opens the
     * bottom sheet when anything was found. If no list is cached or parsing fails, the exception
     * is swallowed and no sheet appears, but the three static fields below are already updated.
     */
    public static void loadSubServices(JSONObject prevObject, String return_status, String serviceName, String level) {
        try {
            servicePrevObject = prevObject;
            level_allowed = return_status;
            intentServiceNAME = serviceName;
            JSONObject servicelist = new JSONObject(GM.get(mContext, "serviceList"));
            if (servicelist.optString("status_message").equalsIgnoreCase("Success")) {
                JSONObject data = servicelist.optJSONObject("data");
                JSONObject success = data.optJSONObject("success");
                JSONArray dataArray = success.optJSONArray("serviceInfo");
                subservices.clear();
                Gson gson = new Gson();
                Log.d("====clicked====", gson.toJson(servicePrevObject));
                // If prevObject's offers_position is "top" and its offers value is non-empty, a
                // placeholder entry with id "-9" leads the list; the offers value is passed where
                // a service's sub_services go, and prevObject is its data.
                if (servicePrevObject.optString("offers_position").equalsIgnoreCase("top") && !servicePrevObject.optString("offers").isEmpty()) {
                    try {
                        SrvMeService service = new SrvMeService("-9", "-9", servicePrevObject.optString(mContext.getResources().getString(R.string.offers_label_key)), "enabled", "0.00", "", "true", servicePrevObject.optString("offers"), servicePrevObject);
                        subservices.add(service);
                        Log.d("====offers====", gson.toJson(service));
                    } catch (Exception e) {
                    }
                }
                // First pass: it takes services whose category_id appears in prevObject's
                // comma-separated sub_category, skipping any with an offer_id or a level of "1".
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataArr = dataArray.optJSONObject(i);
                    String service_id = dataArr.optString("service_id");
                    String service_name = dataArr.optString("service_name");
                    String display_status = dataArr.optString("display_status");
                    String min_visit_charge = dataArr.optString("min_visit_charge");
                    String service_icon = dataArr.optString("service_icon");
                    String has_sub_service = dataArr.optString("has_sub_service");
                    String sub_services = dataArr.optString("sub_services");
                    SrvMeService service = new SrvMeService(service_id, service_id, service_name, display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataArr);
                    if (dataArr.optString("offer_id").isEmpty() && !dataArr.optString("level").equalsIgnoreCase("1")) {
                        if (!subservices.contains(service)) {
                            // StringTokenizer drops empty pieces, so a sub_category of "4,,7"
                            // yields ["4", "7"], and a service with category_id "7" is then added.
                            StringTokenizer stringTokenizer = new StringTokenizer(servicePrevObject.optString("sub_category"), ",");
                            List<String> pieces = new ArrayList<String>();
                            while (stringTokenizer.hasMoreTokens()) {
                                pieces.add(stringTokenizer.nextToken());
                            }
                            if (pieces.contains(dataArr.optString("category_id"))) {
                                Log.d("====sub_category====", servicePrevObject.optString("sub_category"));
                                Log.d("====category_id==", dataArr.optString("category_id"));
                                Log.d("====sub_category==two==", gson.toJson(service));
                                subservices.add(service);
                            }
                        }
                    }
                }
                // Second pass over the same array: it takes services whose own service_id appears
                // in prevObject's comma-separated sub_services, with the same offer_id and level
                // exclusions.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataArr = dataArray.optJSONObject(i);
                    String service_id = dataArr.optString("service_id");
                    String service_name = dataArr.optString("service_name");
                    String display_status = dataArr.optString("display_status");
                    String min_visit_charge = dataArr.optString("min_visit_charge");
                    String service_icon = dataArr.optString("service_icon");
                    String has_sub_service = dataArr.optString("has_sub_service");
                    String sub_services = dataArr.optString("sub_services");
                    SrvMeService service = new SrvMeService(service_id, service_id, service_name, display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataArr);
                    if (dataArr.optString("offer_id").isEmpty() && !dataArr.optString("level").equalsIgnoreCase("1")) {
                        // This check skips a service that the first pass already added, as far as
                        // SrvMeService equality recognises it.
                        if (!subservices.contains(service)) {
                            StringTokenizer stringTokenizer = new StringTokenizer(servicePrevObject.optString("sub_services"), ",");
                            List<String> pieces = new ArrayList<String>();
                            while (stringTokenizer.hasMoreTokens()) {
                                pieces.add(stringTokenizer.nextToken());
                            }
                            if (pieces.contains(service.getService_id())) {
                                Log.d("====sub_services====", servicePrevObject.optString("sub_services"));
                                Log.d("====sub_services=one===", gson.toJson(service));
                                subservices.add(service);
                            }
                        }
                    }
                }
                // The same "-9" offers entry, placed at the end instead when offers_position is
                // "bottom".
                if (servicePrevObject.optString("offers_position").equalsIgnoreCase("bottom") && !servicePrevObject.optString("offers").isEmpty()) {
                    try {
                        SrvMeService service = new SrvMeService("-9", "-9", servicePrevObject.optString(mContext.getResources().getString(R.string.offers_label_key)), "enabled", "0.00", "", "true", servicePrevObject.optString("offers"), servicePrevObject);
                        subservices.add(service);
                        Log.d("====offers====", gson.toJson(service));
                    } catch (Exception e) {
                    }
                }
                // The sheet opens only when at least one entry was collected, counting an offers
                // entry.
                if (subservices.size() != 0) {
                    ShowingLevel(level);
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Shows subservices in a bottom sheet. It inflates service_ac, titles it with the saved
     * "categorylevel" text, and sets up three vertical lists. Only the levels list gets an adapter
     * here.
     */
    public static void ShowingLevel(String level) {
        Log.d("====search====", "===Search===");
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View sheetView = layoutInflater.inflate(R.layout.service_ac, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.AppThemebd);
        // A transparent window background lets the sheet layout's own shape show through.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        bottomSheetDialog.setContentView(sheetView);
        RelativeLayout close_icon_layout = bottomSheetDialog.findViewById(R.id.close_dialog);
        TextView category_level = bottomSheetDialog.findViewById(R.id.category_level);
        category_level.setText(GM.get(mContext, "categorylevel"));
        RecyclerView levels_recyclerView = bottomSheetDialog.findViewById(R.id.levels_recyclerView);
        levels_recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        levels_recyclerView.setNestedScrollingEnabled(false);
        RecyclerView services_recyclerView = bottomSheetDialog.findViewById(R.id.services_recyclerView);
        services_recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        services_recyclerView.setNestedScrollingEnabled(false);
        RecyclerView offers_recyclerView = bottomSheetDialog.findViewById(R.id.level_offers_recyclerView);
        offers_recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        offers_recyclerView.setNestedScrollingEnabled(false);
        if (subservices.size() != 0) {
            SearchCommanLevelAdapter mAdapter = new SearchCommanLevelAdapter(mContext, subservices);
            levels_recyclerView.setAdapter(mAdapter);
        }

        close_icon_layout.setOnClickListener(v -> {
            // Only a sheet opened with level "1" sets the shared static flag on
            // SearchServicesAdapter when it is closed.
            if (level.equals("1")) {
                SearchServicesAdapter.flag = true;
            }
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    private void loadData() {
        try {
            // The cached reply is parsed before the request is sent, so search works at once and
            // keeps working if the request fails.
            String serviceList = GM.get(this, "serviceList");
            if (!serviceList.isEmpty()) {
                searchResponse(serviceList);
            }
            // When there is no stored customer id, "-1" is sent in its place.
            String customer_id = GM.getCustomerId(this);
            if (customer_id.isEmpty()) {
                customer_id = "-1";
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The language comes from default shared preferences under a key held in a string
            // resource, and falls back to the default_locale resource.
            String language = sharedPreferences.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            Log.d("=====", "==language===" + language);
            JSONObject requestData = new JSONObject();
            // The body is
            // {"mod":"ALL_SERVICE","data_arr":{"lang_type":…,"branch_id":…,"customer_id":…}},
            // posted to the service-list endpoint.
            requestData.put("mod", "ALL_SERVICE");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", language);
            dataArr.put("branch_id", GM.get(this, "branch_id"));
            dataArr.put("customer_id", customer_id);
            requestData.put("data_arr", dataArr);
            String url = Constants.API_DOMAIN + "service-list";
            Log.d("==url===", "==url===" + url);
            try {
                if (queue == null) queue = Volley.newRequestQueue(this);
                queue.add(CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "", url, requestData, response -> {
                    Log.d("dashboardResponce======", response.toString());
                    try {
                        // The reply is saved first and then read back, so the cache and
                        // search_services hold the same text; if the read-back is empty, the
                        // Dashboard is opened instead.
                        GM.save(this, "serviceList", response.toString());
                        String savedList = GM.get(this, "serviceList");
                        if (!savedList.isEmpty()) {
                            searchResponse(savedList);
                        } else {
                            startActivity(new Intent(this, Dashboard.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed request is only printed; search_services keeps whatever the cached
                    // reply gave it.
                    error.printStackTrace();
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSub(JSONObject object) {
        try {
            // A service_id of "-1" marks a category item: the matching category in the saved
            // categoryInfo decides between child categories and a service list.
            if (object.optString("service_id").equalsIgnoreCase("-1")) {
                JSONArray categoryInfo = new JSONArray(GM.get(this, "categoryInfo"));
                for (int i = 0; i < categoryInfo.length(); i++) {
                    JSONObject dataObject = categoryInfo.optJSONObject(i);
                    if (dataObject.optString("category_id").equalsIgnoreCase(object.optString("category_id"))) {
                        try {
                            // optJSONArray gives null when sub_category is missing or is not an
                            // array, so length() throws; the catch below then falls back to
                            // loading the category's services.
                            if (dataObject.optJSONArray("sub_category").length() > 0) {
                                showNextLevel(dataObject, dataObject.optJSONArray("sub_category"));
                                // parent_id is stored on GM only on the child-category path.
                                GM.parent_id = dataObject.optString("category_id");
                                break;
                            } else if (dataObject.optJSONObject("service_list").length() > 0) {
                                loadSubServices(dataObject);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                loadSubServices(dataObject);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                        // Only the first category with a matching id is used, whichever branch
                        // ran.
                        break;
                    }
                }
            } else {
                // Any other item is a single service; it is wrapped in a one-element array so
                // ServicesList gets the same shape as a full list.
                JSONArray serviceInfo = new JSONArray();
                serviceInfo.put(object);
                startActivity(new Intent(this, ServicesList.class).putExtra("serviceInfo", serviceInfo.toString()).putExtra("level_allowed", "1")
                        .putExtra("intentServiceNAME", object.optString(getResources().getString(R.string.service_name))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showNextLevel(JSONObject dataObject, JSONArray serviceListInfo) {
        try {
            // Both JSON values are passed to ChildCategoriesList as strings.
            startActivity(new Intent(this, ChildCategoriesList.class).putExtra("dataObject", dataObject.toString()).putExtra("serviceListInfo", serviceListInfo.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens the service list for one category, cache-first: cached services open the list at once,
     * while the CATEGORY_SERVICE_LIST request still runs and refreshes the cache. Without a cache,
     * a progress dialog is shown until the reply or an error arrives.
     */
    public void loadSubServices(JSONObject dataObject) {
        try {
            // Reset on each call so that a flag left over from an earlier category cannot stop
            // this reply from opening the list.
            moved = false;
            final CustomDialog progressDialog = new CustomDialog(this);
            String customer_id = GM.getCustomerId(this);
            if (customer_id.isEmpty()) {
                customer_id = "-1";
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String language = sharedPreferences.getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject requestData = new JSONObject();
            requestData.put("mod", "CATEGORY_SERVICE_LIST");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", language);
            dataArr.put("branch_id", GM.get(this, "branch_id"));
            dataArr.put("customer_id", customer_id);
            // The category's id is sent as parent_id, and the two child-level ids are sent blank.
            String id = dataObject.optString("category_id");
            dataArr.put("parent_id", id);
            dataArr.put("cate_child_id", ""); //ChildCate_id
            dataArr.put("sub_cate_id", ""); //SubChildCate_id

            requestData.put("data_arr", dataArr);
            String url = Constants.API_DOMAIN + "service-list";
            if (queue == null) queue = Volley.newRequestQueue(this);
            queue.add(CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "", url, requestData, response -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The reply is read without a status check. A reply without data, success or the
                // list (an error reply) is dropped, as a failed request is.
                JSONObject data = response.optJSONObject("data");
                JSONObject success = data == null ? null : data.optJSONObject("success");
                JSONArray serviceInfo = success == null ? null : success.optJSONArray("serviceInfo");
                if (serviceInfo == null) {
                    return;
                }
                // The cache key is "serviceInfo_" followed by the whole request JSON, so each
                // category, language, branch and customer combination has its own entry.
                GM.save(this, "serviceInfo_" + requestData, serviceInfo.toString());

                // If the cached list already opened the screen, this reply only updates the cache.
                if (!moved) {
                    startActivity(new Intent(this, ServicesList.class).putExtra("serviceInfo", serviceInfo.toString()).putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", dataObject.optString(getResources().getString(R.string.category_name))));
                }
            }, error -> {
                error.printStackTrace();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }));
            // This runs right after queuing; Volley delivers the reply on the main thread only
            // after this method returns, so moved is settled before the reply checks it.
            try {
                JSONArray serviceInfosaved = new JSONArray(GM.get(this, "serviceInfo_" + requestData));
                // An empty cached array counts as no cache, and the dialog is shown as it is when
                // nothing was saved.
                if (serviceInfosaved.length() > 0) {
                    moved = true;
                    startActivity(new Intent(this, ServicesList.class).putExtra("serviceInfo", serviceInfosaved.toString()).putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", dataObject.optString(getResources().getString(R.string.category_name))));
                } else {
                    progressDialog.show();
                }
            } catch (Exception e) {
                // A missing or unreadable cache entry fails to parse and lands here, which also
                // shows the dialog.
                e.printStackTrace();
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The screen's one request queue and its threads end with it.
        if (queue != null) queue.stop();
        super.onDestroy();
    }
}
