/*
 * Shows the signed-in customer's notifications in a one-column list and lets a swipe delete one.
 * onCreate wires the views, then getNotificationList posts a CUSTOMER request. parseNotifications
 * turns its reply into NotificationPojo items for a RecyclerViewAdapter, or the noContent view
 * appears when there are none. A swipe removes the row from the adapter at once and then calls
 * deleteNotificationfromList, which posts a DELETE request for that notification's id to the same
 * endpoint. Both requests share one lazily created Volley queue, which onDestroy stops.
 */
package com.dalvolin.srvme.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.models.NotificationPojo;
import com.dalvolin.srvme.utills.RecyclerViewAdapter;
import com.dalvolin.srvme.utills.SwipeToDeleteCallback;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {


    RecyclerView recyclerView;
    ImageView img_back;
    View noContent;
    PreferenceUtils pref;
    RecyclerViewAdapter mAdapter;
    RelativeLayout relative_layout;
    /**
     * Replaced as a whole by parseNotifications and then handed to a new adapter; until a reply
     * brings items it stays empty, and that empty state is what makes noContent appear.
     */
    private ArrayList<NotificationPojo> notificationPojoArrayList = new ArrayList<>();
    /**
     * Created on the first request and reused by the delete calls, so one queue serves the whole
     * screen until onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // White status bar plus the light-status-bar flag, which asks the system for dark status
        // icons so they stay visible on the white background.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pref = new PreferenceUtils(Notifications.this);
        img_back = findViewById(R.id.img_back);
        noContent = findViewById(R.id.noContent);
        // Opens Dashboard as a new activity without calling finish, so this screen stays on the
        // back stack beneath it.
        img_back.setOnClickListener(view-> {
            startActivity(new Intent(getApplicationContext(), Dashboard.class));
        });

        recyclerView = findViewById(R.id.recyclerView);
        // A GridLayoutManager with a span count of 1 lays items out in a single column, like a
        // vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(Notifications.this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        relative_layout = findViewById(R.id.relative_layout);
        // The list request goes out before the swipe helper is attached; rows, and so swipes,
        // exist only after a reply has set mAdapter.
        getNotificationList();
        enableSwipeToDeleteAndUndo();
    }


    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Item and id are read from the adapter before removeItem, because after removal
                // the same index points at the next row.
                final int position = viewHolder.getAdapterPosition();

                final NotificationPojo notificationPojo = mAdapter.getData().get(position);
                final String notificationid = notificationPojo.getNotification_id();

                mAdapter.removeItem(position);
                // The row is removed locally before the server answers; if the DELETE request
                // fails, only a log line is written and the item stays gone from the screen until
                // the list is fetched again.
                deleteNotificationfromList(notificationid);

                Snackbar snackbar = Snackbar.make(relative_layout, "Notification was removed from the list.", Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        };
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Request body is {"mod":"CUSTOMER","data_arr":{lang_type, customer_id, customer_token,
     * branch_id}}. If building it throws, the exception is printed and nothing is sent, so the
     * dialog is never shown.
     */
    public void getNotificationList(){
        final CustomDialog pDialog = new CustomDialog(Notifications.this);
        try{

            final String branch_id = GM.get(Notifications.this, "branch_id");
            GM.get(Notifications.this, "device_token");
            String notificationsUrl = Constants.appnotification;
            // Saved language under the key named by R.string.locale, falling back to
            // R.string.default_locale when nothing is stored.
            String lang_type = PreferenceManager.getDefaultSharedPreferences(Notifications.this)
                    .getString(getResources().getString(R.string.locale),getResources().getString(R.string.default_locale));
            JSONObject main = new JSONObject();
            main.put("mod", "CUSTOMER");
            JSONObject data_Arr = new JSONObject();
            data_Arr.put("lang_type", lang_type);
            data_Arr.put("customer_id", getCustomerId(Notifications.this));
            data_Arr.put("customer_token", pref.getUserToken());
            data_Arr.put("branch_id", branch_id);
            main.put("data_arr", data_Arr);

            if (queue == null) queue = Volley.newRequestQueue(Notifications.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(notificationsUrl,main,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("=getNotificationList=", "======================" + response.toString());
                            pDialog.dismiss();
                            try {
                                // The status is compared ignoring case, so "SUCCESS" also counts;
                                // any other status skips parsing, and the still-empty list then
                                // leads to noContent below.
                                if(response.optString("status_message").equalsIgnoreCase("Success")){
                                    JSONObject data_Arr= response.optJSONObject("data");
                                    JSONArray success = data_Arr.optJSONArray("success");
                                    // An empty success array shows an alert and, because the list
                                    // stays empty, the noContent view as well.
                                    if(success.length() > 0){
                                        parseNotifications(success);
                                    }else{
                                        GM.showAlert(Notifications.this, getResources().getString(R.string.no_notifications));
                                    }
                                }
                                // A new adapter is built on every successful reply instead of
                                // updating an existing one.
                                if(notificationPojoArrayList.size() != 0) {
                                    mAdapter = new RecyclerViewAdapter(Notifications.this,notificationPojoArrayList);
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    noContent.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("=getPastTicketserror=", "======================" + error.toString());
                    pDialog.dismiss();
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization","YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app","SrvMeCustomer");
                    headers.put("calling_source","Android");
                    headers.put("app_version","2.4.7");
                    return headers;
                }
            };
            // Volley DefaultRetryPolicy with a 30-second timeout; a retry count below zero means a
            // failed first attempt is not retried, so the backoff multiplier never applies.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0F));
            queue.add(jsonObjReq);
            // Showing the dialog after queuing still works: Volley delivers replies on the main
            // thread, which cannot run a listener until this method returns.
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when no customer is stored or the lookup throws. It is static and needs only a
     * Context.
     */
    public static String getCustomerId(Context context) {
        String id = "";
        try {
            Customer customer = GM.getCustomer(context);
            if (customer != null) {
                id = customer.getCustomer_id();
            }
        } catch (Exception e) {
            id = "";
        }
        return id;
    }


    /**
     * Builds a fresh list on each call, so a later reply replaces the earlier items rather than
     * appending to them. org.json's optString yields "" for a missing key, so absent fields become
     * empty strings. A non-object entry makes optJSONObject return null; the next call then
     * throws, the catch prints it, and the list keeps the entries parsed before it.
     */
    private void parseNotifications(JSONArray notifications) {
        try {
            NotificationPojo notificationpojo;
            notificationPojoArrayList = new ArrayList<>();
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject item = notifications.optJSONObject(i);
                notificationpojo = new NotificationPojo();
                notificationpojo.setNotification_id(item.optString("notification_id"));
                notificationpojo.setNotification_title(item.optString("notification_title"));
                notificationpojo.setNotification_text(item.optString("notification_text"));
                notificationpojo.setNotification_time(item.optString("notification_time"));
                notificationpojo.setNotification_ticket_id(item.optString("notification_ticket_id"));
                notificationpojo.setNotification_read(item.optString("notification_read"));
                notificationpojo.setNotification_icon(item.optString("notification_icon"));
                notificationPojoArrayList.add(notificationpojo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as getNotificationList, but with mod DELETE and notification_id added.
     * Only a Success reply shows a confirmation snackbar; an error is only logged.
     */
    public void deleteNotificationfromList(final String notification_id){
        final CustomDialog pDialog = new CustomDialog(Notifications.this);
        try{

            final String branch_id = GM.get(Notifications.this, "branch_id");
            GM.get(Notifications.this, "device_token");
            String notificationsUrl = Constants.appnotification;
            String lang_type = PreferenceManager.getDefaultSharedPreferences(Notifications.this)
                    .getString(getResources().getString(R.string.locale),getResources().getString(R.string.default_locale));
            JSONObject main = new JSONObject();
            main.put("mod", "DELETE");
            JSONObject data_Arr = new JSONObject();
            data_Arr.put("lang_type", lang_type);
            data_Arr.put("customer_id", getCustomerId(Notifications.this));
            data_Arr.put("customer_token", pref.getUserToken());
            data_Arr.put("branch_id", branch_id);
            data_Arr.put("notification_id", notification_id);
            main.put("data_arr", data_Arr);

            // Normally reuses the queue already made by the list request.
            if (queue == null) queue = Volley.newRequestQueue(Notifications.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(notificationsUrl,main,
                    new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("=getNotificationList=", "======================" + response.toString());
                            pDialog.dismiss();
                            try {
                                if(response.optString("status_message").equalsIgnoreCase("Success")){
                                    JSONObject data_Arr= response.optJSONObject("data");
                                    data_Arr.optString("success");
                                    Snackbar snackbar = Snackbar.make(relative_layout, "Notification was removed from the list.", Snackbar.LENGTH_LONG);
                                    snackbar.setActionTextColor(Color.YELLOW);
                                    snackbar.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("=getPastTicketserror=", "======================" + error.toString());
                    pDialog.dismiss();
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization","YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app","SrvMeCustomer");
                    headers.put("calling_source","Android");
                    headers.put("app_version","2.4.7");
                    return headers;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0F));
            queue.add(jsonObjReq);
            pDialog.show();
        }catch (Exception e){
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
