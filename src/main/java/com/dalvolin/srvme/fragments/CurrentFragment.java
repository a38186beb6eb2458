/*
 * Lists the customer's open service bookings in a single-column list, fetched by a Volley request
 * with mod CUSTOMER_BOOKING_LIST and refreshed by swiping down. The response's success array
 * becomes Ticketpojo rows, each with its own list of services, held in the static currentorderlist
 * that both the adapter and the touch listener read. A tap on a row saves its ticket id with GM
 * under "getTicket_id" and opens a screen chosen by the row's status id. The request queue is
 * created on first use and stopped when the view is destroyed, and a progress dialog covers each
 * request.
 */
package com.dalvolin.srvme.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.activities.ServiceChargesScreen;
import com.dalvolin.srvme.activities.TrackServiceScreen;
import com.dalvolin.srvme.adapters.CurrentAdapter;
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

public class CurrentFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and outlives this fragment; set to the activity in
     * onCreateView.
     */
    public static Context mContext;
    public RecyclerView current_orders;
    public PreferenceUtils pref;
    /**
     * Static and replaced wholesale by getCurrentTicketData; the touch listener indexes whichever
     * list is current, which is the list the latest adapter was given.
     */
    public static ArrayList<Ticketpojo> currentorderlist = new ArrayList<>();
    private GestureDetector mGestureDetector;
    private View noContent;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Static; holds the services of the most recently parsed ticket and is replaced for each
     * ticket.
     */
    public static ArrayList<Ticketpojo> servicesListview = new ArrayList<>();
    private RequestQueue queue;


    private RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Only a touch over a row that the gesture detector reports as a single tap up goes
            // on; other touches, such as scrolls, pass through.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mGestureDetector.onTouchEvent(e)) {

                // The child's adapter position is used as an index into currentorderlist, so the
                // list must match what the adapter shows.
                String ticketId = currentorderlist.get(recyclerView.getChildAdapterPosition(childView)).getTicket_id();
                int index = recyclerView.getChildAdapterPosition(childView);
                GM.save(getActivity(), "getTicket_id", ticketId);

                // Status id "6" opens ServiceChargesScreen, "3" opens TrackServiceScreen, and any
                // other value, including an empty one, opens PastBookingSummary; the comparison
                // ignores case.
                if (currentorderlist.get(recyclerView.getChildAdapterPosition(childView)).getStatus_id().equalsIgnoreCase("6")) {
                    Intent intent = new Intent(getActivity(), ServiceChargesScreen.class);
                    startActivity(intent);
                } else if (currentorderlist.get(recyclerView.getChildAdapterPosition(childView)).getStatus_id().equalsIgnoreCase("3")) {
                    Intent intent = new Intent(getActivity(), TrackServiceScreen.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PastBookingSummary.class);
                    startActivity(intent);
                }
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // the row keeps its normal touch handling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {


        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    };

    public CurrentFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current, container, false);
        mContext = getActivity();
        pref = new PreferenceUtils(getActivity());
        // Uses simpleOnGestureListener, a field already set when the fragment is constructed,
        // before onCreateView runs.
        mGestureDetector = new GestureDetector(mContext, simpleOnGestureListener);
        current_orders = v.findViewById(R.id.current_orders);
        noContent = v.findViewById(R.id.noContent);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        // A single span makes the grid act as a vertical list.
        GridLayoutManager mlayoutManager = new GridLayoutManager(mContext, 1);
        current_orders.setLayoutManager(mlayoutManager);
        current_orders.setNestedScrollingEnabled(false);
        current_orders.addOnItemTouchListener(onItemTouchListener);
        swipeRefresh.setOnRefreshListener(() -> {
            // Clearing before the reload means an empty or failed response leaves the list empty;
            // the adapter is told, so no stale row stays to be tapped.
            currentorderlist.clear();
            if (current_orders.getAdapter() != null) current_orders.getAdapter().notifyDataSetChanged();
            getCurrentTicketsData();
        });
        getCurrentTicketsData();
        return v;
    }

    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

    };

    /**
     * Returns the stored customer's id, or an empty string when no customer is stored or reading
     * it throws.
     */
    public static String getCustomerId(Context context) {
        try {
            Customer customerInfo = GM.getCustomer(context);
            if (customerInfo != null) {
                return customerInfo.getCustomer_id();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void getCurrentTicketsData() {
        // Stops the swipe spinner at once; the progress dialog shown below serves as the busy sign
        // instead.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        final CustomDialog dialog = new CustomDialog(getActivity());


        try {
            String branchId = GM.get(getContext(), "branch_id");

            String serviceUrl = Constants.tickethistory;
            // The language is read from default shared preferences under the key held in
            // R.string.locale, falling back to R.string.default_locale.
            String lang_type = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getActivity().getResources().getString(R.string.locale), getActivity().getResources().getString(R.string.default_locale));

            JSONObject jsonObjectData = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            // The body has the shape {"mod": "CUSTOMER_BOOKING_LIST", "data_arr": {...}} and asks
            // for up to 25 open bookings from offset 0 for this customer, branch and token.
            jsonObject.put("mod", "CUSTOMER_BOOKING_LIST");
            jsonObjectData.put("lang_type", lang_type);
            jsonObjectData.put("customer_id", getCustomerId(getActivity()));
            jsonObjectData.put("branch_id", branchId);
            jsonObjectData.put("customer_token", pref.getUserToken());
            jsonObjectData.put("limit", "25");
            jsonObjectData.put("start", "0");
            jsonObjectData.put("status", "1");
            jsonObjectData.put("tab_status", "open");
            jsonObject.put("data_arr", jsonObjectData);
            Log.i("getCurrentTicketsData==", jsonObject.toString());

            //Api call
            if (queue == null) queue = Volley.newRequestQueue(getActivity());

            // With a non-null body this JsonObjectRequest constructor sends a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(serviceUrl, jsonObject, response -> {
                Log.d("=getCurrentTicketsData=", response.toString());
                dialog.dismiss();

                try {
                    // A "Success" status_message replaces the list, or empties it when the success
                    // array is empty; any other reply or a parse error leaves the current list as
                    // it is.
                    if (response.optString("status_message").equalsIgnoreCase("Success")) {
                        // A missing data object or success array throws here, and the catch below
                        // swallows it, leaving the list unchanged.
                        JSONArray successarray = response.optJSONObject("data").optJSONArray("success");
                        if (successarray.length() > 0) {
                            getCurrentTicketData(successarray);
                        } else {
                            currentorderlist.clear();
                        }
                    }
                } catch (Exception e) {

                }

                // Runs after every response, whatever the parse did, so the empty view follows the
                // list as it now stands.
                if (currentorderlist.size() != 0) {
                    noContent.setVisibility(View.GONE);
                } else {
                    noContent.setVisibility(View.VISIBLE);
                }
            }, error -> dialog.dismiss()) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // Sets a 30-second timeout with a backoff multiplier of zero.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    0.0f));
            queue.add(jsonObjectRequest);
            // Shown after queuing; both listeners dismiss it, so it stays up until a response or
            // an error arrives.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCurrentTicketData(JSONArray successarray) {

        // A new list object is built instead of clearing the old one, so the current adapter keeps
        // its old list until a new adapter is set below.
        currentorderlist = new ArrayList<>();
        Ticketpojo ticketpojo = null;
        servicesListview = new ArrayList<>();

        try {
            for (int i = 0; i < successarray.length(); i++) {
                JSONObject jsonObject = successarray.optJSONObject(i);
                ticketpojo = new Ticketpojo();
                JSONArray servicearray = jsonObject.optJSONArray("service_list_info");
                // Ends up holding the parent name of the ticket's last service; for example,
                // services with parents A and then B give the ticket category B, and a ticket with
                // no services gets an empty category.
                String parent = "";
                // Each ticket gets its own list, left empty when it has no service_list_info.
                servicesListview = new ArrayList<>();
                if (servicearray != null && servicearray.length() > 0) {
                    for (int j = 0; j < servicearray.length(); j++) {
                        JSONObject serviceobject = servicearray.optJSONObject(j);
                        Ticketpojo ticket = new Ticketpojo();
                        ticket.setService_id(serviceobject.optString("service_id"));
                        // The JSON keys for the service and parent names are read from string
                        // resources, so the field used depends on the resources loaded.
                        ticket.setService_name(serviceobject.optString(getString(R.string.service_name)));
                        ticket.setCategory_name(serviceobject.optString(getContext().getString(R.string.parent_name)));
                        ticket.setService_icon(serviceobject.optString("service_icon"));
                        ticket.setRawData(serviceobject);
                        parent = serviceobject.optString(getContext().getString(R.string.parent_name));
                        servicesListview.add(ticket);
                    }
                }
                ticketpojo.setTicket_id(jsonObject.optString("ticket_id"));
                ticketpojo.setService_id(jsonObject.optString("service_id"));
                ticketpojo.setTicket_type(jsonObject.optString("ticket_type"));
                ticketpojo.setTicket_number(jsonObject.optString("ticket_number"));
                ticketpojo.setTotal_price(jsonObject.optString("total_due_amount"));
                ticketpojo.setPayment_mode(jsonObject.optString("payment_mode"));
                ticketpojo.setService_name(jsonObject.optString("service_name"));
                ticketpojo.setCategory_name(parent);
                // The ticket's own service_icon is stored as its category icon.
                ticketpojo.setCategory_icon(jsonObject.optString("service_icon"));
                ticketpojo.setDate_slot(jsonObject.optString("planned_status_title"));
                ticketpojo.setTitle_address(jsonObject.optString("title_address"));
                ticketpojo.setStatus_name(jsonObject.optString("status_name"));
                ticketpojo.setHold_duration(jsonObject.optString("hold_duration"));
                ticketpojo.setStatus_id(jsonObject.optString("status"));
                ticketpojo.setDeny_comment(jsonObject.optString("deny_comment"));
                ticketpojo.setDeny_reason(jsonObject.optString("deny_reason"));
                ticketpojo.setEstimation_time(jsonObject.optString("estimation_time"));
                ticketpojo.setPlanned_status(jsonObject.optString("planned_status"));
                ticketpojo.setPlanned_title(jsonObject.optString("planned_title"));
                ticketpojo.setPlanned_tag(jsonObject.optString("planned_status_desc"));
                ticketpojo.setTime_duration(jsonObject.optString("time_duration"));
                ticketpojo.setJob_close_time(jsonObject.optString("job_close_time"));
                // The raw JSON objects are kept on both ticket and service rows alongside the
                // parsed fields.
                ticketpojo.setServicesList(servicesListview);
                ticketpojo.setRawData(jsonObject);
                currentorderlist.add(ticketpojo);
            }
            if (currentorderlist.size() != 0) {
                // A new adapter is made after each successful parse, over the list just built.
                current_orders.setAdapter(new CurrentAdapter(mContext, currentorderlist));
                noContent.setVisibility(View.GONE);
            } else {
                noContent.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception shows its message in a toast; tickets parsed before it stay in the
            // list, but no adapter is set for them.
            Toast.makeText(mContext, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The screen's one request queue and its threads end with the view.
        if (queue != null) queue.stop();
        // Clearing the reference makes the next getCurrentTicketsData build a new queue once the
        // view is recreated.
        queue = null;
    }
}
