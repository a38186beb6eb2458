/*
 * Lists services handed over in the intent: the "serviceInfo" extra is a JSON array string whose
 * elements each become one row of ServiceAdapter, and the heading is the category_name of the
 * "dataObject" extra.
 */
package com.dalvolin.srvme.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.ServiceAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ServiceAdapter serviceAdapter;
    private ArrayList<JSONObject> itemList;
    private ProgressBar progressBar;
    private TextView category_name;

    private JSONArray serviceInfo;
    private JSONObject dataObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.service_list);
        category_name = findViewById(R.id.category_name);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        // Both extras arrive as JSON text; if either fails to parse, the exception is only
        // printed.
        try {
            serviceInfo = new JSONArray(getIntent().getExtras().getString("serviceInfo"));
            dataObject = new JSONObject(getIntent().getExtras().getString("dataObject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        category_name.setText(dataObject.optString("category_name"));
        // Initialize the variables.
        itemList = new ArrayList<>();
        // The adapter is bound to itemList while it is still empty; rows are added afterwards and
        // shown by the single refresh that follows the loop.
        serviceAdapter = new ServiceAdapter(this, itemList);
        recyclerView.setAdapter(serviceAdapter);
        // optJSONObject gives null for an element that is not an object, and that null is added as
        // a row.
        for (int i = 0; i < serviceInfo.length(); i++) {
            itemList.add(serviceInfo.optJSONObject(i));
        }
        serviceAdapter.notifyDataSetChanged();

    }

    /**
     * The View parameter fits the signature that an android:onClick layout attribute requires, and
     * closing works the same as the back key.
     */
    public void onCloseClick(View view) {
        onBackPressed();
    }
}
