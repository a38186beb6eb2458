/*
 * Shows one category's child categories as a list and opens the matching service list when a row's
 * loader is called. onCreate parses two intent extras into the parent category object and the
 * child rows, and loadData turns them into a single row list shared with the adapter: an optional
 * offers row, the children, then an optional "other" row. Each public loader builds a POST body,
 * queues it on the shared Volley queue, then reads a cached reply stored under that same body. A
 * non-empty cache opens ServicesList at once and marks movedMap, so the network reply only
 * refreshes the cache; otherwise a dialog waits for the reply. The queue is created on the first
 * load and stopped in onDestroy.
 */
package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.SubCategoryAdapter;
import com.dalvolin.srvme.request.CustomVolleyPostRequest;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every loader follows the same order: reset the row's movedMap entry, queue the request, then
 * check the cache. The callbacks depend on that order.
 */
public class ChildCategoriesList extends AppCompatActivity {

    private TextView category_name;
    /**
     * Parent category parsed from the "dataObject" extra. Its offer_list and service_list decide
     * whether the extra first and last rows appear.
     */
    private JSONObject dataObject;
    /**
     * Child rows parsed from the "serviceListInfo" extra; showNextLevel replaces it.
     */
    private JSONArray dataArrayPrev;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so loadData clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<JSONObject> itemList;
    /**
     * Created once in onCreate and told about changes through notifyDataSetChanged only.
     */
    private SubCategoryAdapter subCategoryAdapter;
    // Tracks per category whether the cached list was already opened, so the network response does not open it twice
    private HashMap<String, Boolean> movedMap;
    /**
     * Null until the first loader call, and reused by every later one.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the layout draw under the system bars; the next two lines give a white status bar
        // with dark icons.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.child_category_list);

        category_name = findViewById(R.id.category_name);
        recyclerView = findViewById(R.id.recyclerView);
        movedMap = new HashMap<>();

        try {
            // Both extras arrive as JSON text. Only a JSONException is caught here, and it leaves
            // the field null.
            dataObject = new JSONObject(getIntent().getExtras().getString("dataObject"));
            dataArrayPrev = new JSONArray(getIntent().getExtras().getString("serviceListInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        itemList = new ArrayList<>();
        subCategoryAdapter = new SubCategoryAdapter(this, itemList);
        recyclerView.setAdapter(subCategoryAdapter);

        // Passes the fields themselves, so the first build and later showNextLevel builds go
        // through the same path.
        loadData(dataObject, dataArrayPrev);
    }

    /**
     * Rows are built in a fixed order: the offers row, each child in array order, then the "other"
     * row. For example, an offer_list with 2 keys, 3 children and a non-empty service_list gives 5
     * rows. The offer and service checks read the field, not the parameter, so they always reflect
     * the activity's own parent category.
     */
    private void loadData(JSONObject dataObject, JSONArray dataArrayPrev) {
        itemList.clear();

        try {
            // A missing offer_list makes optJSONObject return null, and an empty one makes names()
            // return null. Either throws, the outer catch takes it, and the offers row is simply
            // left out.
            if (this.dataObject.optJSONObject("offer_list").names().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category_name", getString(R.string.offers_and_promoions));
                    // shown and used as the title under the language's own name key
                    jsonObject.put(getString(R.string.category_name), getString(R.string.offers_and_promoions));
                    jsonObject.put("category_icon", "offer_icon");
                    // Copies the parent's id so loadOffers can send it as category_id when this
                    // row is used.
                    jsonObject.put("category_id", this.dataObject.optString("category_id"));
                    itemList.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title comes from the parameter, so showNextLevel can set a new heading while the
        // extra rows stay tied to the field.
        category_name.setText(dataObject.optString(getString(R.string.category_name)));
        // optJSONObject gives null for an entry that is not an object, and such a null is added to
        // the list as is.
        for (int i = 0; i < dataArrayPrev.length(); i++)
            itemList.add(dataArrayPrev.optJSONObject(i));

        try {
            // A missing service_list throws into the outer catch, and an empty one fails the
            // check. In both cases no "other" row is added.
            if (this.dataObject.optJSONObject("service_list").length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category_name", getString(R.string.other));
                    jsonObject.put(getString(R.string.category_name), getString(R.string.other));
                    // This row has no category_id, and loadOtherServices sends none. It queries
                    // only by parent_id.
                    jsonObject.put("category_icon", "");
                    itemList.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        subCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Only the child array changes here; dataObject stays the same, so the offers and "other" rows
     * still come from the first parent.
     */
    public void showNextLevel(JSONObject dataObject, JSONArray dataArrayPrev) {
        try {
            this.dataArrayPrev = dataArrayPrev;
            loadData(dataObject, dataArrayPrev);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCloseClick(View view) {
        onBackPressed();
    }

    public void loadSubServices(JSONObject jsonObjectValue) {
        try {
            // Resets the flag before any launch. The key is the row's full JSON text, so two rows
            // with identical content share one entry.
            movedMap.put(jsonObjectValue.toString(), false);

            CustomDialog customDialog = new CustomDialog(ChildCategoriesList.this);

            String customer_id = GM.getCustomerId(this);

            // A missing customer is sent as "-1".
            if (customer_id.isEmpty())
                customer_id = "-1";

            // Falls back to the default locale string when no locale preference is stored.
            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CATEGORY_SERVICE_LIST");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", lang_type);
            dataArr.put("branch_id", GM.get(this, "branch_id"));
            dataArr.put("customer_id", customer_id);
            dataArr.put("parent_id", GM.parent_id);
            // The tapped row becomes sub_cate_id, under the global parent_id, with no child level
            // selected.
            dataArr.put("sub_cate_id", jsonObjectValue.optString("category_id") + "");
            dataArr.put("cate_child_id", "");
            jsonObject.put("data_arr", dataArr);
            String url = Constants.API_DOMAIN + "service-list";

            // One request queue serves every tap on this screen.
            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
            // The reply handler runs later on the main thread. It closes the dialog, saves the
            // fresh list, and opens the list screen only if the cached copy was not already shown.
            CustomVolleyPostRequest jsonObjectRequest = CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "", url, jsonObject, response -> {
                if (customDialog != null)
                    customDialog.dismiss();

                // The opt calls give null for a missing level. A reply without the list (an error
                // reply) is dropped before saving or launching, as a failed request is; the dialog
                // is already dismissed.
                JSONObject data = response.optJSONObject("data");
                JSONObject success = data == null ? null : data.optJSONObject("success");
                JSONArray serviceInfo = success == null ? null : success.optJSONArray("serviceInfo");
                if (serviceInfo == null)
                    return;
                // The cache key is "serviceInfo_" plus the full request text, so the same
                // language, branch, customer and ids map to the same entry. Changing any one of
                // them gives a new entry.
                GM.save(this, "serviceInfo_" + jsonObject, serviceInfo.toString());

                // The entry is true only when the cached branch below already started
                // ServicesList. This stops a second copy of the screen from opening.
                if (!movedMap.get(jsonObjectValue.toString()))
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", serviceInfo.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", jsonObjectValue.optString(getResources().getString(R.string.category_name)))
                    );
            }, error -> {
                if (customDialog != null)
                    customDialog.dismiss();

                error.printStackTrace();
            });
            // Queued before the cache read, so the network result still refreshes the cache even
            // when the cached list opens right away.
            mRequestQueue.add(jsonObjectRequest);

            try {
                // If the stored text cannot be parsed as an array, parsing throws and the catch
                // shows the dialog, so the user waits for the network instead.
                JSONArray dataObjectsOffline = new JSONArray(GM.get(this, "serviceInfo_" + jsonObject));
                if (dataObjectsOffline.length() > 0) {
                    // Must be set before the reply can arrive, so the reply handler skips its own
                    // launch.
                    movedMap.put(jsonObjectValue.toString(), true);
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", dataObjectsOffline.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", jsonObjectValue.optString(getResources().getString(R.string.category_name)))
                    );
                } else
                    customDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                customDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadSubServices, but with the offer module. The body has category_id and no
     * parent_id or sub ids.
     */
    public void loadOffers(JSONObject jsonObjectValue) {
        try {
            movedMap.put(jsonObjectValue.toString(), false);

            CustomDialog customDialog = new CustomDialog(ChildCategoriesList.this);

            String customer_id = GM.getCustomerId(this);

            if (customer_id.isEmpty())
                customer_id = "-1";

            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CATEGORY_OFFER_LIST");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", lang_type);
            dataArr.put("branch_id", GM.get(this, "branch_id"));
            // Uses the parent id copied into the offers row by loadData.
            dataArr.put("category_id", jsonObjectValue.optString("category_id") + "");
            dataArr.put("customer_id", customer_id);
            jsonObject.put("data_arr", dataArr);
            String url = Constants.API_DOMAIN + "service-list";

            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
            CustomVolleyPostRequest jsonObjectRequest = CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "", url, jsonObject, response -> {
                if (customDialog != null)
                    customDialog.dismiss();

                JSONObject data = response.optJSONObject("data");
                // For offers, the list is the "success" array itself rather than a serviceInfo
                // array nested inside it.
                JSONArray serviceInfo = data == null ? null : data.optJSONArray("success");
                if (serviceInfo == null)
                    return;
                GM.save(this, "serviceInfo_" + jsonObject, serviceInfo.toString());

                if (!movedMap.get(jsonObjectValue.toString()))
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", serviceInfo.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", jsonObjectValue.optString(getResources().getString(R.string.category_name)))
                    );
            }, error -> {
                if (customDialog != null)
                    customDialog.dismiss();

                error.printStackTrace();
            });
            mRequestQueue.add(jsonObjectRequest);

            try {
                JSONArray dataObjectsOffline = new JSONArray(GM.get(this, "serviceInfo_" + jsonObject));
                if (dataObjectsOffline.length() > 0) {
                    movedMap.put(jsonObjectValue.toString(), true);
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", dataObjectsOffline.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", jsonObjectValue.optString(getResources().getString(R.string.category_name)))
                    );
                } else
                    customDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                customDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third level down: the previously chosen sub category is read from GM.cate_child_id, and the
     * tapped row becomes cate_child_id.
     */
    public void loadSubSubServices(JSONObject jsonObjectValue) {
        try {
            movedMap.put(jsonObjectValue.toString(), false);

            CustomDialog customDialog = new CustomDialog(ChildCategoriesList.this);

            String customer_id = GM.getCustomerId(this);

            if (customer_id.isEmpty())
                customer_id = "-1";

            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CATEGORY_SERVICE_LIST");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", lang_type);
            dataArr.put("branch_id", GM.get(this, "branch_id"));
            dataArr.put("customer_id", customer_id);
            dataArr.put("parent_id", GM.parent_id);
            // Relies on GM.cate_child_id having been set by earlier navigation; this class never
            // assigns it.
            dataArr.put("sub_cate_id", GM.cate_child_id);
            dataArr.put("cate_child_id", jsonObjectValue.optString("category_id") + "");
            jsonObject.put("data_arr", dataArr);

            String url = Constants.API_DOMAIN + "service-list";

            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
            CustomVolleyPostRequest jsonObjectRequest = CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "", url, jsonObject, response -> {
                if (customDialog != null)
                    customDialog.dismiss();

                JSONObject data = response.optJSONObject("data");
                JSONObject success = data == null ? null : data.optJSONObject("success");
                JSONArray serviceInfo = success == null ? null : success.optJSONArray("serviceInfo");
                if (serviceInfo == null)
                    return;
                // The body differs from loadSubServices in its sub ids, so its cache entry is
                // separate even for the same row id.
                GM.save(this, "serviceInfo_" + jsonObject, serviceInfo.toString());

                if (!movedMap.get(jsonObjectValue.toString()))
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", serviceInfo.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", jsonObjectValue.optString(getResources().getString(R.string.category_name)))
                    );
            }, error -> {
                if (customDialog != null)
                    customDialog.dismiss();

                error.printStackTrace();
            });
            mRequestQueue.add(jsonObjectRequest);

            try {
                JSONArray dataObjectsOffline = new JSONArray(GM.get(this, "serviceInfo_" + jsonObject));
                if (dataObjectsOffline.length() > 0) {
                    movedMap.put(jsonObjectValue.toString(), true);
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", dataObjectsOffline.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", jsonObjectValue.optString(getResources().getString(R.string.category_name)))
                    );
                } else
                    customDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                customDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the "other" row. Both sub ids are empty, so only services filed directly under
     * parent_id are requested.
     */
    public void loadOtherServices(JSONObject jsonObjectValue) {
        try {
            movedMap.put(jsonObjectValue.toString(), false);

            CustomDialog customDialog = new CustomDialog(ChildCategoriesList.this);

            String customer_id = GM.getCustomerId(this);

            if (customer_id.isEmpty())
                customer_id = "-1";

            String lang_type = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CATEGORY_SERVICE_LIST");
            JSONObject dataArr = new JSONObject();
            dataArr.put("lang_type", lang_type);
            dataArr.put("branch_id", GM.get(this, "branch_id"));
            dataArr.put("customer_id", customer_id);
            dataArr.put("parent_id", GM.parent_id);
            // Empty ids keep this body, and so its cache key, distinct from any sub category
            // request.
            dataArr.put("sub_cate_id", "");
            dataArr.put("cate_child_id", "");
            jsonObject.put("data_arr", dataArr);
            String url = Constants.API_DOMAIN + "service-list";

            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
            CustomVolleyPostRequest jsonObjectRequest = CustomVolleyPostRequest.createCustomVolleyPostRequest(this, "", url, jsonObject, response -> {
                if (customDialog != null)
                    customDialog.dismiss();

                JSONObject data = response.optJSONObject("data");
                JSONObject success = data == null ? null : data.optJSONObject("success");
                JSONArray serviceInfo = success == null ? null : success.optJSONArray("serviceInfo");
                if (serviceInfo == null)
                    return;
                GM.save(this, "serviceInfo_" + jsonObject, serviceInfo.toString());

                if (!movedMap.get(jsonObjectValue.toString()))
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", serviceInfo.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", category_name.getText().toString())
                    );
            }, error -> {
                if (customDialog != null)
                    customDialog.dismiss();

                error.printStackTrace();
            });
            mRequestQueue.add(jsonObjectRequest);

            try {
                JSONArray dataObjectsOffline = new JSONArray(GM.get(this, "serviceInfo_" + jsonObject));
                if (dataObjectsOffline.length() > 0) {
                    movedMap.put(jsonObjectValue.toString(), true);
                    startActivity(new Intent(this, ServicesList.class)
                            .putExtra("serviceInfo", dataObjectsOffline.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", category_name.getText().toString())
                    );
                } else
                    customDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                customDialog.show();
            }
        } catch (Exception e) {
            // Any failure while building the request is logged, and the tap does nothing further.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The screen's one request queue and its threads end with it.
        if (mRequestQueue != null) mRequestQueue.stop();
        // The queue is stopped before the activity finishes its own teardown.
        super.onDestroy();
    }
}
