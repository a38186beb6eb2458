/*
 * Shows the customer's closed bookings in a pull-to-refresh list and opens a booking's summary
 * when a row is tapped. onCreateView wires the list and starts getPastTicketsData, which posts a
 * booking-list request through Volley; its reply handler passes the success array to
 * getPastTicketsHistoryData, which turns each order into a Ticketpojo with its nested services and
 * installs a PastAdapter. The static pastorderlist is the shared state: the adapter shows it and
 * the tap handler reads a row's ticket id from it by adapter position, so both must see the same
 * list.
 */
package com.dalvolin.srvme.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.adapters.PastAdapter;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.pojo.Ticketpojo;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastFragment extends Fragment {

    private RecyclerView past_orders;
    public static ArrayList<Ticketpojo> servicesListview = new ArrayList<>();
    /**
     * Rows shown by the current adapter; getPastTicketsHistoryData replaces it with a new list and
     * hands that same object to the adapter, so index i here is adapter row i.
     */
    public static ArrayList<Ticketpojo> pastorderlist =new ArrayList<>();
    private GestureDetector mGestureDetector;
    /**
     * Set to the hosting activity on each onCreateView and used for the gesture detector, layout
     * manager and adapter.
     */
    public static Context mContext;
    PreferenceUtils pref;
     /**
      * Fragments are re-created by the framework through a public no-argument constructor, so this
      * must stay.
      */
     public PastFragment()
     {
      }
 private SwipeRefreshLayout swipeRefresh;
    private View noContent;
    private RequestQueue rQueue;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past, container, false);
        mContext = getActivity();
        pref = new PreferenceUtils(getActivity());
        mGestureDetector = new GestureDetector(mContext, simpleOnGestureListener);

        past_orders = view.findViewById(R.id.past_orders);
        noContent = view.findViewById(R.id.noContent);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager manager = new GridLayoutManager(mContext, 1);
        past_orders.setLayoutManager(manager);
        past_orders.setNestedScrollingEnabled(false);
        past_orders.addOnItemTouchListener(onItemTouchListener);
        swipeRefresh.setOnRefreshListener(() -> {
            // Clearing first means a failed, non-Success or empty reply leaves the list empty, and
            // the check in the reply handler then shows the empty view. The adapter is told, so no
            // stale row stays to be tapped.
            pastorderlist.clear();
            if (past_orders.getAdapter() != null) past_orders.getAdapter().notifyDataSetChanged();

            getPastTicketsData();

        });

        // First load as soon as the view is built; later loads come only from a pull.
        getPastTicketsData();

        return view;

    }

    /**
     * Gives the stored customer's id, or "" when no customer is stored or the lookup throws, in
     * which case the request goes out with an empty customer_id.
     */
    public static String getCustomerId(Context mContext) {
        try {
            Customer customer = GM.getCustomer(mContext);

            if (customer != null) {
                return customer.getCustomer_id();
            }
        } catch (Exception e) {

        }

        return "";
    }
    /**
     * Rebuilds pastorderlist from the reply's order array, one Ticketpojo per order with its
     * service_list_info entries as a nested list, then sets a new adapter or shows the empty view.
     */
    private void getPastTicketsHistoryData( JSONArray data) {
        try  {


            pastorderlist = new ArrayList<>();
            servicesListview = new ArrayList<>();
            for(int i=0;i<data.length();i++) {
                JSONObject pastOrder = data.optJSONObject(i);
                Ticketpojo ticket = new Ticketpojo();
                String category_name="";
                JSONArray srvcList = pastOrder.optJSONArray("service_list_info");
                // Each order gets a fresh list, left empty when it has no services, so orders
                // never share one service list object.
                servicesListview = new ArrayList<>();
                if (srvcList!=null && srvcList.length() > 0) {
                    for (int jj = 0; jj < srvcList.length(); jj++) {
                        JSONObject serviceObject = srvcList.optJSONObject(jj);
                        Ticketpojo service = new Ticketpojo();
                        service.setService_id(serviceObject.optString("service_id"));
                        service.setService_name(serviceObject.optString("service_name"));
                        // The JSON key for the parent name comes from a string resource, so
                        // changing that resource changes which field is read.
                        service.setCategory_name(serviceObject.optString(getContext().getString(R.string.parent_name)));
                        service.setService_icon(serviceObject.optString("service_icon"));
                        service.setRawData(serviceObject);
                        // Overwritten on each service, so the ticket's category is the last
                        // service's value: services with parent names A then B give the ticket
                        // category B.
                        category_name=serviceObject.optString(getContext().getString(R.string.parent_name));
                        servicesListview.add(service);

                    }
                }


                ticket.setTicket_id(pastOrder.optString("ticket_id"));
                ticket.setService_id(pastOrder.optString("service_id"));
                ticket.setTicket_type(pastOrder.optString("ticket_type"));
                ticket.setTicket_number(pastOrder.optString("ticket_number"));
                ticket.setTotal_price(pastOrder.optString("total_due_amount"));
                ticket.setPayment_mode(pastOrder.optString("payment_mode"));
                ticket.setService_name(pastOrder.optString("service_name"));
                ticket.setCategory_name(category_name);
                ticket.setCategory_icon(pastOrder.optString("service_icon"));
                ticket.setDate_slot(pastOrder.optString("planned_status_title"));
                ticket.setTitle_address(pastOrder.optString("title_address"));
                ticket.setStatus_name(pastOrder.optString("status_name"));
                ticket.setJob_close_time(pastOrder.optString("job_close_time"));
                ticket.setHold_duration(pastOrder.optString("hold_duration"));
                ticket.setStatus_id(pastOrder.optString("status"));
                ticket.setDeny_comment(pastOrder.optString("deny_comment"));
                ticket.setDeny_reason(pastOrder.optString("deny_reason"));
                ticket.setEstimation_time(pastOrder.optString("estimation_time"));
                ticket.setPlanned_status(pastOrder.optString("planned_status"));
                ticket.setPlanned_title(pastOrder.optString("planned_title"));
                ticket.setPlanned_tag(pastOrder.optString("planned_status_desc"));
                ticket.setTime_duration(pastOrder.optString("time_duration"));
                ticket.setServicesList(servicesListview);
                ticket.setRawData(pastOrder);
                pastorderlist.add(ticket);
            }
            // A fresh adapter is set on every non-empty result, so the rows always match the new
            // list's positions.
            if(!(pastorderlist.size()==0)) {
                past_orders.setAdapter(new PastAdapter(mContext, pastorderlist));
                noContent.setVisibility(View.GONE);
            }
            else
                noContent.setVisibility(View.VISIBLE);

        }
        catch (Exception e)
        {
            // An exception partway through leaves pastorderlist holding only the orders built so
            // far, with no new adapter set.
            e.printStackTrace();
        }
    }


    public void getPastTicketsData()
    {
        // The pull spinner is stopped at once; the CustomDialog shown after the request is queued
        // marks the load instead.
        if(swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);

        final CustomDialog dialog=new CustomDialog(getActivity());
        try {
            String branch_id= GM.get(getContext(), "branch_id");
            GM.get(getContext(), "device_token");

            String url = Constants.tickethistory;
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Language is read from the default preferences under the locale key, falling back to
            // the default_locale resource when none is saved.
            String language = preference.getString(getActivity().getResources().getString(R.string.locale), getActivity().getResources().getString(R.string.default_locale));

            // The body has the form {"mod":"CUSTOMER_BOOKING_LIST","data_arr":{...}}; with limit
            // 25, start 0 and tab_status close it asks for the first 25 closed bookings only.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "CUSTOMER_BOOKING_LIST");

            JSONObject data_Object = new JSONObject();
            data_Object.put("lang_type", language);
            data_Object.put("customer_id",  getCustomerId(getActivity()));
            data_Object.put("customer_token",pref.getUserToken());
            data_Object.put("branch_id",branch_id);
            data_Object.put("limit","25");
            data_Object.put("start","0");
            data_Object.put("status","0");
            data_Object.put("tab_status","close");
            jsonObject.put("data_arr", data_Object);

            // One Volley queue serves every load of this view.
            if (rQueue == null) rQueue = Volley.newRequestQueue(getActivity());
            JsonObjectRequest req = new JsonObjectRequest(url, jsonObject,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("=getPastTicketsdData=", "======================" + response.toString());
                            // The dialog is dismissed on every reply before parsing, so a parse
                            // failure cannot leave it showing.
                            dialog.dismiss();
                            try {

                                // Only a status_message equal to Success, in any letter case, is
                                // processed; any other reply leaves the list as it was.
                                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                                    JSONObject data=response.optJSONObject("data");



                                    JSONArray success_array = data.optJSONArray("success");
                                    if (success_array.length() > 0) {
                                        getPastTicketsHistoryData(success_array);
                                    }
                                }
                            } catch (Exception e) { }

                            // Runs after every reply outcome, covering the non-Success and
                            // empty-array cases where getPastTicketsHistoryData is not called.
                            if(!(pastorderlist.size()==0)) {
                                noContent.setVisibility(View.GONE);
                            }
                            else
                                noContent.setVisibility(View.VISIBLE);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("=getPastTicketserror=", "======================" + error.toString());
                    // On a failed request only the dialog is dismissed; the list and the empty
                    // view stay as they were.
                    dialog.dismiss();
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // These headers are attached to this request each time Volley sends it.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization","YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // One 30-second attempt: with a retry count below zero Volley's policy allows no
            // retry, and the 0.0 multiplier keeps the timeout from growing.
            req.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
            rQueue.add(req);
            // Shown after the request is queued; each listener dismisses it.
            dialog.show();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector returns true only when the event finishes a single tap, so drags and
            // flings over a row do not open it.
            if (child != null && mGestureDetector.onTouchEvent(e)) {
                String ticket_id = pastorderlist.get(rv.getChildAdapterPosition(child)).getTicket_id();
                rv.getChildAdapterPosition(child);
                // The chosen ticket id is stored under "getTicket_id" before the summary screen
                // starts, rather than passed in the intent.
                GM.save(getActivity(), "getTicket_id", ticket_id);
                Intent intent = new Intent(getActivity(), PastBookingSummary.class);
                startActivity(intent);
            }
            // Returning false lets the RecyclerView keep handling scrolls and its children keep
            // their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Only onSingleTapUp is overridden to report true, which is what makes the detector return
     * true in the item touch listener.
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The screen's one request queue and its threads end with the view.
        if (rQueue != null) rQueue.stop();
        // Clearing the field makes the next view's load build a new queue through the null check
        // before the request is added.
        rQueue = null;
    }
}
