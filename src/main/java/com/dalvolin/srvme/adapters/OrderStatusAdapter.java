/*
 * Shows the customer's current bookings as cards in a RecyclerView. Each card lists the provider's
 * details, the itemised charges and an action that depends on the booking's status id. Binding a
 * card also writes the status, the duration and the action button's label and click target into
 * static views on HomeFragment, so those shared views reflect whichever card was bound last. The
 * cancel button records the ticket id and cancel charge in adapter fields and asks a hosting
 * Dashboard to show its cancel sheet. CancelServiceAlert collects a reason and comment and passes
 * them to cancelService, which posts the cancellation with Volley and returns to Dashboard on
 * success.
 */
package com.dalvolin.srvme.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.activities.ServiceChargesScreen;
import com.dalvolin.srvme.activities.TrackServiceScreen;
import com.dalvolin.srvme.fragments.HomeFragment;
import com.dalvolin.srvme.models.CurrentTask;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.MyviewHolder> {
    private static final String TAG = "OrderStatusAdapter";
    private List<CurrentTask> itemsList;
    public Context context;
    /**
     * Set by a card's cancel button; both start empty and keep the values of the card tapped last.
     */
    String cancel_charge = "";
    String getTicket_id="";
    /**
     * Created on each bind; cancelService reads the user token from it, so at least one bind must
     * have run before a cancellation is sent.
     */
    PreferenceUtils pref;
    public OrderStatusAdapter(Context context, List<CurrentTask> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout params from the XML, which is why
        // they are set again on the next line.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderstatusadapter, null);
        // Each card is as wide as the list, whenever the list is measured.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        // The position indexes straight into the list passed to the constructor, so the caller
        // must notify the adapter after changing that list.
        CurrentTask pojo = itemsList.get(position);
        // Any exception, for example a null status id, is printed and ends the bind early, leaving
        // the card with only the values set so far.
        try {
            pref = new PreferenceUtils(context);

            // The provider photo comes from the raw JSON; if the load fails, the small logo is
            // shown instead.
            Glide.with(context).load(pojo.getRawData().optString("provider_image"))
                    .thumbnail(0.5f)
                    .error(R.drawable.logo_small)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.provider_image);

            holder.provider_name.setText(pojo.getRawData().optString("provider_name"));
            holder.provider_rating.setText(pojo.getRawData().optString("provider_rating"));
            holder.provider_company.setText(pojo.getRawData().optString("provider_email"));
            // These are static views on HomeFragment rather than views in this card, so every bind
            // overwrites them.
            HomeFragment.time_duration.setText(pojo.getTime_duration());
            HomeFragment.current_status.setText(pojo.getStatus());
            // A new DynamicListAdapter is built on every bind for the booking's running tasks.
            holder.estimation_services.setAdapter(new DynamicListAdapter(context, pojo.getRunningTasks(), "1"));

            // Each amount is followed by a space and the currency string, for example "5.500"
            // becomes "5.500 " plus kwd; a missing raw key gives an empty string from optString,
            // so only the unit shows.
            holder.service_charges.setText(pojo.getService_charge() + " "+ context.getResources().getString(R.string.kwd));
            holder.estimated_time.setText(pojo.getEstimation_time() + " "+ context.getResources().getString(R.string.mins));
            holder.matirial_charges.setText(pojo.getMaterial_charge() + " "+ context.getResources().getString(R.string.kwd));
            holder.voucher_deduction.setText(pojo.getRawData().optString("discount_amount") + " "+ context.getResources().getString(R.string.kwd));
            holder.additional_charges.setText(pojo.getRawData().optString("additional_charge") + " "+ context.getResources().getString(R.string.kwd));
            holder.total_price.setText(pojo.getRawData().optString("total_charge") + " "+ context.getResources().getString(R.string.kwd));


            // Status ids are compared as strings. Only ids 1 and 2 keep the cancel button and the
            // duration visible; every other branch hides both and shows the shared action label
            // instead.
            if (pojo.getStatus_id().equalsIgnoreCase("1") || pojo.getStatus_id().equalsIgnoreCase("2")) {
                HomeFragment.txt_status.setVisibility(View.GONE);
                HomeFragment.time_duration.setVisibility(View.VISIBLE);
                holder.cancel_service.setVisibility(View.VISIBLE);
            } else if (pojo.getStatus_id().equalsIgnoreCase("3")) {
                holder.cancel_service.setVisibility(View.GONE);
                HomeFragment.txt_status.setVisibility(View.VISIBLE);
                HomeFragment.time_duration.setVisibility(View.GONE);
                HomeFragment.txt_status.setText(context.getResources().getString(R.string.track));
                // Each action saves the task id with GM under "getTicket_id" before starting its
                // screen: 3 opens tracking, 6 opens the charges screen, and any other id opens the
                // past booking summary.
                HomeFragment.txt_status.setOnClickListener(view -> {
                    GM.save(context, "getTicket_id", pojo.getTask_id());
                    Intent intent = new Intent(context, TrackServiceScreen.class);
                    context.startActivity(intent);
                });

            } else if (pojo.getStatus_id().equalsIgnoreCase("6")) {
                holder.cancel_service.setVisibility(View.GONE);
                HomeFragment.txt_status.setVisibility(View.VISIBLE);
                HomeFragment.time_duration.setVisibility(View.GONE);
                HomeFragment.txt_status.setText(context.getResources().getString(R.string.accept));
                HomeFragment.txt_status.setOnClickListener(view -> {

                    GM.save(context, "getTicket_id", pojo.getTask_id());
                    Intent intent = new Intent(context, ServiceChargesScreen.class);
                    context.startActivity(intent);
                });
            } else {
                holder.cancel_service.setVisibility(View.GONE);
                HomeFragment.txt_status.setVisibility(View.VISIBLE);
                HomeFragment.time_duration.setVisibility(View.GONE);
                HomeFragment.txt_status.setText(context.getResources().getString(R.string.view));
                HomeFragment.txt_status.setOnClickListener(view -> {
                    GM.save(context, "getTicket_id", pojo.getTask_id());
                    Intent intent = new Intent(context, PastBookingSummary.class);
                    context.startActivity(intent);
                });
            }

            // Tapping cancel only stores this card's ticket id and cancel charge; the request
            // itself is sent later through cancelService.
            holder.cancel_service.setOnClickListener(view -> {
                getTicket_id = pojo.getTask_id();
                cancel_charge = pojo.getCancel_charge();
                // If the context is not a Dashboard, the tap just records the two values and shows
                // nothing.
                if(context instanceof Dashboard) {
                    ((Dashboard) context).cancelAlertBottomSheet();
                }
            });

            holder.call_provider.setOnClickListener(view -> {
                // ACTION_DIAL opens the dialer with the provider's number filled in but does not
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", pojo.getRawData().optString("provider_mobile"), null));
                context.startActivity(intent);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Looks up the card's views once per holder. Each of the three nested lists gets a one-column
     * grid with nested scrolling turned off, so it lays out inside the card instead of scrolling
     * by itself.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {

        TextView provider_name, provider_rating, provider_company, cancel_service;
        RecyclerView current_services, estimation_services, charges_services;
        private TextView service_charges, additional_charges, estimated_time, matirial_charges, voucher_deduction, total_price;

        ImageView provider_image;
        RelativeLayout call_provider;

        public MyviewHolder(View view) {
            super(view);
            provider_name = view.findViewById(R.id.provider_name);
            provider_rating = view.findViewById(R.id.provider_rating);
            provider_company = view.findViewById(R.id.provider_company);
            cancel_service = view.findViewById(R.id.cancel_service);
            call_provider = view.findViewById(R.id.call_provider);
            service_charges = view.findViewById(R.id.service_charges);
            additional_charges = view.findViewById(R.id.additional_charges);
            estimated_time = view.findViewById(R.id.estimated_time);
            matirial_charges = view.findViewById(R.id.matirial_charges);
            voucher_deduction = view.findViewById(R.id.voucher_deduction);
            total_price = view.findViewById(R.id.total_price);
            provider_image = view.findViewById(R.id.provider_image);
            current_services = view.findViewById(R.id.current_services);
            GridLayoutManager layoutManager2 = new GridLayoutManager(context, 1);
            current_services.setLayoutManager(layoutManager2);
            current_services.setNestedScrollingEnabled(false);
            estimation_services = view.findViewById(R.id.estimation_services);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
            estimation_services.setLayoutManager(layoutManager);
            estimation_services.setNestedScrollingEnabled(false);
            charges_services = view.findViewById(R.id.charges_services);
            GridLayoutManager layoutManager3 = new GridLayoutManager(context, 1);
            charges_services.setLayoutManager(layoutManager3);
            charges_services.setNestedScrollingEnabled(false);

        }
    }

    /**
     * Shows a dialog where the user picks a cancellation reason and types a comment; OK sends them
     * through cancelService for ticketnumber.
     */
    private void CancelServiceAlert(String taskID, String ticketnumber) {

        try {

            final View dialogView = View.inflate(context, R.layout.cancel_dialog_reason, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();
            // Clearing the window background lets the dialog layout's own shape and corners show.
            alertDialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            alertDialog.show();

            AppCompatSpinner reasonSpinner = dialogView.findViewById(R.id.reason);
            EditText comment = dialogView.findViewById(R.id.comment);

            // Reason names shown in the spinner, mapped to their ids
            JSONArray jsonArrayResp = new JSONArray(GM.get(context,"reasonList"));
            ArrayList<String> arrayList = new ArrayList<>();
            HashMap<String, String> reasonIds = new HashMap<>();
            // If two reasons share a name, both appear in the spinner but the map keeps only the
            // later id for that name.
            for (int i = 0; i < jsonArrayResp.length(); i++) {
                JSONObject jsonObjectResp = jsonArrayResp.optJSONObject(i);
                arrayList.add(jsonObjectResp.optString("name"));
                reasonIds.put(jsonObjectResp.optString("name"), jsonObjectResp.optString("id"));
            }

            ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_1, arrayList);
            reasonSpinner.setAdapter(reasonAdapter);

            dialogView.findViewById(R.id.ok).setOnClickListener(view -> {
                // The selected name is mapped back to its reason id before sending, and the dialog
                // closes whether or not the request later succeeds.
                cancelService(comment.getText().toString(), reasonIds.get(reasonSpinner.getSelectedItem().toString()), ticketnumber);
                alertDialog.dismiss();
            });

            dialogView.findViewById(R.id.cancel).setOnClickListener(view -> alertDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the cancellation request from stored branch, customer and language values, posts it,
     * and shows a progress dialog until the server answers.
     */
    private void cancelService(String comment, String reasonId, String ticketId) {
        final CustomDialog progressDialog = new CustomDialog(context);
        try {
            String branchId = GM.get(context, "branch_id");
            GM.get(context, "device_token");

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The language comes from default shared preferences under the locale key and falls
            // back to the default_locale string.
            String languageToLoad = prefs.getString(context.getResources().getString(R.string.locale),
                    context.getResources().getString(R.string.default_locale));

            // The body is {"mod": "SERVICE_CANCELLED", "data_arr": {...}}; customer_id and
            // added_by both take the stored customer id, and the id is "" when no customer is
            // saved.
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("mod", "SERVICE_CANCELLED");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("lang_type", languageToLoad);
            jsonObj.put("customer_token", pref.getUserToken());
            jsonObj.put("customer_id", getCustomerId(context));
            jsonObj.put("branch_id", branchId);
            jsonObj.put("ticket_id", ticketId);
            jsonObj.put("added_by", getCustomerId(context));
            jsonObj.put("added_type", "Customer");
            jsonObj.put("customer_reason_comment", comment);
            jsonObj.put("customer_reason_id", reasonId);
            jsonRequest.put("data_arr", jsonObj);
            RequestQueue queue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.servicecancelled, jsonRequest,
                    response -> {
                        Log.d("=cancelService=", "===reponce==" + response.toString());
                        progressDialog.dismiss();
                        try {
                            // Success is matched without regard to case; the toast shows the
                            // "success" text from data, then Dashboard is started.
                            if (response.optString("status_message").equalsIgnoreCase("Success")) {
                                JSONObject data = response.optJSONObject("data");
                                GM.globalToast(context, data.optString("success"));
                                Intent intent = new Intent(context, Dashboard.class);
                                context.startActivity(intent);
                            } else {
                                // Any other status message is shown to the user as is; exceptions
                                // while reading the response are swallowed.
                                GM.showAlert(context, response.optString("status_message"));
                            }
                        } catch (Exception e) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only closes the progress dialog and shows no
                    // message.
                    progressDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_AUTHORIZATION_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // The timeout is 30 seconds. With a retry count below zero, Volley's retry check fails
            // on the first timeout, so the request is sent only once.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0f));
            queue.add(jsonObjectRequest);
            // The progress dialog opens after the request is queued; both listeners above close
            // it.
            progressDialog.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns the saved customer's id, or "" when no customer is stored or reading it throws.
     */
    public static String getCustomerId(Context context) {
        try {
            Customer customer = GM.getCustomer(context);
            if (customer != null) {
                return customer.getCustomer_id();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

}
