/*
 * Shows one list that mixes governorate headers and city names, built from the master-list reply,
 * and returns the tapped city through GM. Governorate labels in rows carry STATE_PREFIX as a
 * marker, and the adapter uses it both to disable those rows and to draw them bold and grey, so
 * only cities can be tapped. loadCities uses a cached reply when GM has one, and otherwise posts
 * an ALL_GOVERNATE_CITY request and caches its reply. Both paths end in showCities, which appends
 * to rows and refreshes the list.
 */
package com.dalvolin.srvme.address;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City picker for AddAddressScreen (and SetLocation). It lists the governorates and their cities
 * from the cached ALL_GOVERNATE_CITY reply, or asks for it when nothing is cached yet. A tapped
 * city is saved as GM "selected_city", under the same label AddAddressScreen keys its citiesMap
 * with, and the screen returns RESULT_OK.
 */
public class SelectCityActivity extends AppCompatActivity {

    /** Governorate rows carry these five leading spaces, as in AddAddressScreen's list. */
    private static final String STATE_PREFIX = "     ";
    /**
     * Backing list shared with the adapter; showCities appends to it in place, and the adapter
     * picks up the change on notifyDataSetChanged.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        ListView listView = findViewById(R.id.city_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
            @Override
            public boolean isEnabled(int position) {
                // Header rows are disabled, so ListView sends no item clicks for them and the
                // click listener only ever sees city rows.
                return !rows.get(position).startsWith(STATE_PREFIX);
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                boolean state = !isEnabled(position);
                // The prefix is only a marker and is trimmed off for display; a header differs
                // from a city only by its bold grey style.
                view.setText(rows.get(position).trim());
                view.setTypeface(null, state ? Typeface.BOLD : Typeface.NORMAL);
                view.setTextColor(getResources().getColor(state ? R.color.textColor2 : R.color.primaryTextColor));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The stored value is the row label as listed; headers never reach here, so it never
            // carries the prefix.
            GM.save(this, "selected_city", rows.get(position));
            setResult(RESULT_OK);
            finish();
        });
        loadCities();
    }

    private void loadCities() {
        String url = Constants.API_DOMAIN + "master-list";
        String cached = GM.getResponse(url, this);
        // A cached reply skips the network entirely, so the list shows the cached data for as long
        // as that cache entry exists.
        if (cached != null) {
            showCities(cached);
            return;
        }
        try {
            // The request language comes from the saved locale preference, with the default_locale
            // resource when none is saved.
            String locale = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
            JSONObject params = new JSONObject();
            JSONObject data_arr = new JSONObject();
            Customer customer = GM.getCustomer(this);
            // With no customer stored, the request is still sent, with an empty customer_id.
            data_arr.put("customer_id", customer == null ? "" : customer.getCustomer_id());
            data_arr.put("lang_type", locale);
            params.put("mod", "ALL_GOVERNATE_CITY");
            params.put("data_arr", data_arr);
            JsonObjectRequest request = new JsonObjectRequest(url, params, response -> {
                // The reply is cached before it is shown, so the next visit takes the cached path
                // above; a failed request is only logged and leaves the list empty.
                GM.saveResponse(url, response.toString(), SelectCityActivity.this);
                showCities(response.toString());
            }, error -> VolleyLog.e("Error: ", error.getMessage())) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTHORIZATION");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // A 5-second timeout with zero retries, so only one attempt is made.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
            Volley.newRequestQueue(this).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the rows the way AddAddressScreen.handleResponse fills its citiesList, so that every
     * city row is a key of its citiesMap: a repeated governorate is skipped with its cities, and a
     * repeated city label is listed once.
     */
    private void showCities(String response) {
        try {
            String nameKey = getResources().getString(R.string.address_lang_name);
            // A missing data or success key makes the opt calls return null and the next call
            // throw; the catch then keeps the rows added so far, and the list is still refreshed
            // below.
            JSONArray states = new JSONObject(response).optJSONObject("data").optJSONArray("success");
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.optJSONObject(i);
                // Example: if two governorates share a name, the second one is skipped along with
                // all its cities, even cities not listed yet.
                if (rows.contains(STATE_PREFIX + state.optString(nameKey))) {
                    continue;
                }
                rows.add(STATE_PREFIX + state.optString(nameKey));
                JSONArray cities = state.optJSONArray("city_list");
                // A governorate without city_list still gets its header row, with no cities under
                // it.
                for (int k = 0; cities != null && k < cities.length(); k++) {
                    String city = cities.optJSONObject(k).optString(nameKey);
                    // A city name already listed under an earlier governorate is not added again,
                    // so it appears only under the first one.
                    if (!rows.contains(city)) {
                        rows.add(city);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the list shows whatever rows were added before it.
        adapter.notifyDataSetChanged();
    }
}
