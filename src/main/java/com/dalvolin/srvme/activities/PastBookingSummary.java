/*
 * Loads one ticket with a TICKET_DETAIL request as soon as the screen is created. The first
 * element of the reply's data.success array goes to showTicket, which fills the rows, the services
 * list and the cancel button. layout() and showTicket are the protected hooks a subclass
 * overrides. getLang and headers supply the language and headers that the detail and
 * SERVICE_CANCELLED requests both use. cancelAlertBottomSheet keeps a reference to the sheet that
 * hideBS later dismisses, and cancelService reads the same GM ticket id as the detail request.
 */
package com.dalvolin.srvme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.adapters.ServicesListAdapter;
import com.dalvolin.srvme.fragments.CancelBottomSheetFragment;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.models.TimeSlot;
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

/**
 * One booking's summary: number, status, dates, address, services, charges and payment mode. The
 * ticket is the one saved as GM "getTicket_id" before this screen opens (TICKET_DETAIL on
 * Constants.orderdetail, as ServiceChargesScreen loads it). A booking still in status 1 or 2 can
 * be cancelled through CancelBottomSheetFragment, which calls hideBS and cancelService back.
 * TrackServiceScreen extends this screen with the provider and the status steps.
 */
public class PastBookingSummary extends AppCompatActivity {

    /**
     * The sheet last opened, or null before any; hideBS checks for null, so a call with no sheet
     * open does nothing.
     */
    private CancelBottomSheetFragment bottomSheetDialog;
    /** The slot last picked in a WarantyTimeSlotAdapter list hosted here. */
    private TimeSlot selectedTimeSlot;

    /**
     * Read once in onCreate before any findViewById. A subclass layout must therefore carry every
     * id this class looks up, including each row filled through setText and txt_cancel.
     */
    protected int layout() {
        return R.layout.activity_past_booking_summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        // Tapping cancel only opens the sheet; the request goes out when the sheet calls
        // cancelService with a reason.
        findViewById(R.id.txt_cancel).setOnClickListener(v -> cancelAlertBottomSheet());
        ((RecyclerView) findViewById(R.id.services_recyclerView)).setLayoutManager(new LinearLayoutManager(this));
        getTicketDetails();
    }

    public void cancelAlertBottomSheet() {
        // Each tap builds a new sheet and overwrites the field, so hideBS dismisses only the
        // newest one.
        bottomSheetDialog = CancelBottomSheetFragment.newInstance();
        bottomSheetDialog.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    public void hideBS() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    /** Called by WarantyTimeSlotAdapter when a slot is tapped. */
    public void changeTime(TimeSlot timeSlot) {
        selectedTimeSlot = timeSlot;
    }

    protected String getLang() {
        // Falls back to the default_locale resource when no language has been saved.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.locale), getResources().getString(R.string.default_locale));
    }

    /**
     * Protected so a subclass reuses the same map; the detail and cancel requests both send it.
     */
    protected Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
        headers.put("calling_app", "SrvMeCustomer");
        headers.put("calling_source", "Android");
        headers.put("app_version", "2.4.7");
        return headers;
    }

    private void getTicketDetails() {
        CustomDialog progressDialog = new CustomDialog(this);
        try {
            // The body is {"mod": "TICKET_DETAIL", "data_arr": {...}}. The ticket id is whatever
            // was last saved as GM "getTicket_id", so the screen shows the wrong ticket if that
            // value was not set before opening.
            JSONObject inputObject = new JSONObject();
            inputObject.put("mod", "TICKET_DETAIL");
            JSONObject dataObject = new JSONObject();
            dataObject.put("lang_type", getLang());
            dataObject.put("customer_token", new PreferenceUtils(this).getUserToken());
            dataObject.put("customer_id", Dashboard.getCustomerId(this));
            dataObject.put("branch_id", GM.get(this, "branch_id"));
            dataObject.put("ticket_id", GM.get(this, "getTicket_id"));
            inputObject.put("data_arr", dataObject);
            JsonObjectRequest request = new JsonObjectRequest(Constants.orderdetail, inputObject, response -> {
                progressDialog.dismiss();
                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                    try {
                        // Only the first array element is used. If data, success or that element
                        // is missing, or showTicket throws, the exception is printed and the views
                        // keep what they held.
                        showTicket(response.optJSONObject("data").optJSONArray("success").optJSONObject(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-Success status shows the server's message in an alert, and the rows
                    // stay unfilled.
                    GM.showAlert(this, response.optString("status_message"));
                }
            }, error -> {
                progressDialog.dismiss();
                GM.showNetworkError(this);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers();
                }
            };
            // The timeout is 30 seconds, and a retry count of -1 means Volley makes one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Volley.newRequestQueue(this).add(request);
            // The dialog is shown right after queueing. The reply is delivered later on the main
            // thread, so it cannot be dismissed before it is shown.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An amount of the reply with the currency; Arabic takes the "_arb" form, as ServiceChargesScreen does. */
    private String amount(JSONObject object, String key) {
        boolean ar = InfoHelperKt.getLanguage(this).equalsIgnoreCase(GM.ar);
        // For example, with Arabic and key "total_charge" the field "total_charge_arb" is read,
        // and "5.000" becomes "5.000 " followed by the kwd string.
        String value = object.optString(ar ? key + "_arb" : key);
        // An empty field yields "", which makes setText hide that amount's row.
        return value.isEmpty() ? "" : value + " " + getString(R.string.kwd);
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        ((View) view.getParent()).setVisibility(text.trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    protected void showTicket(JSONObject object) {
        JSONObject ticket_info = object.optJSONObject("ticket_info");
        JSONObject charges_info = object.optJSONObject("charges_info");
        JSONObject estimation_info = object.optJSONObject("estimation_info");
        JSONObject address_info = object.optJSONObject("address_info");
        // The raw status code is kept for the cancel check at the end; the status row shows its
        // translated name instead.
        String status = ticket_info.optString("status");

        ((TextView) findViewById(R.id.txt_ticket_number)).setText(getString(R.string.order_number) + " " + ticket_info.optString("ticket_number"));
        setText(R.id.txt_status, GM.getStatusName(this, status));
        // For example, date "D", start "S" and end "E" give "D  S - E". Without an end the text is
        // "D  S". With all three empty, the trimmed "" hides the row.
        setText(R.id.txt_booking_date, (ticket_info.optString("booking_date") + "  " + ticket_info.optString("slot_start")
                + (ticket_info.optString("slot_end").isEmpty() ? "" : " - " + ticket_info.optString("slot_end"))).trim());
        setText(R.id.txt_date_added, ticket_info.optString("date_added"));
        setText(R.id.txt_closed, ticket_info.optString("job_close_time"));
        // The address block may be absent; the address row is then hidden.
        setText(R.id.txt_address, address_info == null ? "" : address_info.optString("full_address"));
        setText(R.id.txt_payment_mode, charges_info.optString("payment_mode"));
        // The service, material, discount, total, paid and due amounts come from estimation_info.
        // The additional charge and the payment mode come from charges_info.
        setText(R.id.txt_service_charge, amount(estimation_info, "service_charge"));
        setText(R.id.txt_material_charge, amount(estimation_info, "material_charge"));
        setText(R.id.txt_additional_charge, amount(charges_info, "additional_charge"));
        setText(R.id.txt_discount, amount(estimation_info, "discount_amount"));
        setText(R.id.txt_total, amount(estimation_info, "total_charge"));
        setText(R.id.txt_paid, amount(estimation_info, "paid_amount"));
        setText(R.id.txt_due, amount(estimation_info, "due_amount"));

        ArrayList<Ticketpojo> services = new ArrayList<>();
        JSONArray service_list_info = ticket_info.optJSONArray("service_list_info");
        // The null check sits in the loop condition, so a missing service_list_info leaves the
        // list empty.
        for (int i = 0; service_list_info != null && i < service_list_info.length(); i++) {
            JSONObject item = service_list_info.optJSONObject(i);
            Ticketpojo ticketpojo = new Ticketpojo();
            ticketpojo.setService_id(item.optString("service_id"));
            // The field names for the service and category names are themselves string resources,
            // so the key read can differ with the resource set in use.
            ticketpojo.setService_name(item.optString(getString(R.string.service_name)));
            ticketpojo.setCategory_name(item.optString(getString(R.string.parent_name)));
            ticketpojo.setService_icon(item.optString("service_icon"));
            // Each entry also carries its whole JSON item for the adapter.
            ticketpojo.setRawData(item);
            services.add(ticketpojo);
        }
        ((RecyclerView) findViewById(R.id.services_recyclerView)).setAdapter(new ServicesListAdapter(this, services));

        // Only a booking not yet started (status 1 or 2) can be cancelled, as on the home cards.
        boolean cancellable = status.equalsIgnoreCase(getString(R.string.status1)) || status.equalsIgnoreCase(getString(R.string.status2));
        findViewById(R.id.txt_cancel).setVisibility(cancellable ? View.VISIBLE : View.GONE);
    }

    /** As Dashboard.cancelService: cancels the booking of GM "getTicket_id" with the chosen reason. */
    public void cancelService(String customer_reason_comment, String customer_reason_id) {
        CustomDialog progressDialog = new CustomDialog(this);
        try {
            // Called by the sheet with its reason text and id. The customer id fills both
            // customer_id and added_by, with added_type "Customer".
            String customer_id = Dashboard.getCustomerId(this);
            JSONObject payload = new JSONObject();
            payload.put("mod", "SERVICE_CANCELLED");
            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", getLang());
            data_arr.put("customer_token", new PreferenceUtils(this).getUserToken());
            data_arr.put("customer_id", customer_id);
            data_arr.put("branch_id", GM.get(this, "branch_id"));
            data_arr.put("ticket_id", GM.get(this, "getTicket_id"));
            data_arr.put("added_by", customer_id);
            data_arr.put("added_type", "Customer");
            data_arr.put("customer_reason_comment", customer_reason_comment);
            data_arr.put("customer_reason_id", customer_reason_id);
            payload.put("data_arr", data_arr);
            Log.i("cancelService==", payload.optString("mod"));
            JsonObjectRequest request = new JsonObjectRequest(Constants.servicecancelled, payload, response -> {
                progressDialog.dismiss();
                // On Success the sheet closes, data.success from the reply is toasted, and
                // Dashboard is started before this screen finishes.
                if (response.optString("status_message").equalsIgnoreCase("Success")) {
                    hideBS();
                    GM.globalToast(this, response.optJSONObject("data").optString("success"));
                    startActivity(new Intent(this, Dashboard.class));
                    finish();
                } else if (response.optString("status_message").toLowerCase().contains("cancelled")) {
                    hideBS();
                    GM.globalToast(this, "Ticket Cancelled!");
                    startActivity(new Intent(this, Dashboard.class));
                    finish();
                } else {
                    // Any remaining status leaves the sheet open and shows the message in an
                    // alert.
                    GM.showAlert(this, response.optString("status_message"));
                }
            }, error -> {
                progressDialog.dismiss();
                // A transport failure shows Volley's own message; String.valueOf turns a missing
                // message into the text "null".
                GM.showAlert(this, String.valueOf(error.getMessage()));
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers();
                }
            };
            // A single attempt, so a cancellation is not sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Volley.newRequestQueue(this).add(request);
            // The dialog is shown after queueing, as in the detail request.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
