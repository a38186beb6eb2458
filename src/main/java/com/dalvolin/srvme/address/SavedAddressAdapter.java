/*
 * Shows saved customer addresses as rows with an icon, the city and a short address, and marks the
 * row whose raw JSON matches the text stored under "address_details". Tapping a row writes that
 * address's fields into stored settings through GM and rebinds every row, so the mark follows the
 * stored value. Two private methods post JSON to the API domain with Volley. One removes an
 * address for the current customer and drops its row when the server reports success. The other
 * checks whether the selected service is offered in the address's city, then reaches the booking
 * screen through checkCITYPrice, saving an alert price on the way.
 */
package com.dalvolin.srvme.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.models.Address;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.CustomDialog;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SavedAddressAdapter extends RecyclerView.Adapter<SavedAddressAdapter.ViewHolder> {

    /**
     * Callback that receives a title string; a listener is registered through
     * SetOnItemClickListner.
     */
    public interface SetOnItemClick {

        void onItemClick(String title);
    }

    private Context context;
    /**
     * Holds the caller's list by reference, so a removal made here also changes the caller's list.
     */
    private ArrayList<Address> addresses;
    private String mode;

    /**
     * Null until SetOnItemClickListner is called.
     */
    SetOnItemClick setOnItemClick;

    /**
     * Looks up the row's views once, when the row is created, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgAddressIcon;
        private TextView savedAddressTitle;
        private TextView txtSavedAddress, txtsavedAddressName;
        private AppCompatButton edit, use, delete;
        private ImageView img2;

        RelativeLayout address_click;

        public ViewHolder(View itemView) {
            super(itemView);
            txtSavedAddress = itemView.findViewById(R.id.address_city);
            savedAddressTitle = itemView.findViewById(R.id.address_title);
            imgAddressIcon = itemView.findViewById(R.id.address_icon);
            address_click=itemView.findViewById(R.id.address_click);
            img2=itemView.findViewById(R.id.img2);
        }
    }

    /**
     * The list is stored, not copied, and must not be null because getItemCount reads its size.
     */
    public SavedAddressAdapter(Context context, ArrayList<Address> list, String mode) {
        this.context = context;
        this.addresses = list;
        this.mode = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.saved_address_details, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The position must be inside the list, which holds because RecyclerView binds only
        // indices below getItemCount.
        final Address address = addresses.get(position);
        holder.imgAddressIcon.setImageResource(address.getIcon());
        holder.txtSavedAddress.setText(address.getCity_name());

        if (address.getAddress_name().isEmpty()) {
            holder.savedAddressTitle.setText(address.getRawData().optString("small_address"));
        } else {
            holder.savedAddressTitle.setText(address.getRawData().optString("small_address"));
        }

        // Mark the address that is currently stored as selected
        if(GM.get(context, "address_details").equalsIgnoreCase(address.getRawData().toString())){
            // Matching uses the whole JSON text with case ignored. For example, tapping row 2
            // stores its raw JSON, and on the next bind only a row whose raw data serializes to
            // that same text shows img2.
            holder.img2.setVisibility(View.VISIBLE);
        }else{
            holder.img2.setVisibility(View.GONE);
        }

        // Store the tapped address as the selected one
        holder.address_click.setOnClickListener(v -> {
          Log.d("usethis=====getRawData","===getRawData"+address.getRawData());
          Log.d("usethis=====getRawData","===getRawData"+address.getTitle());
          Log.d("usethis=====address","==="+"savevalues"+address.getAddress()+"==="+address.getCity_name()+"-----");
            // Each field goes under its own key for other screens to read; city_id and
            // cash_payment come through optString, so a missing field is saved as an empty string
            // rather than failing.
            GM.save(context, "full_address",address.getAddress());
            GM.save(context, "address_latitude",address.getLatitude());
            GM.save(context, "address_longitude",address.getLongitude());
            GM.save(context, "city",address.getCity_name());
            GM.save(context, "address_id",address.getAddress_id());
            GM.save(context, "area",address.getTitle());
            GM.save(context, "city_id",address.getRawData().optString("city_id"));
            GM.save(context, "cash_payment",address.getRawData().optString("cash_payment"));
            // This key is the one the binding compares against, so it decides which row is marked
            // after the rebind below.
            GM.save(context, "address_details",address.getRawData().toString());
            // Rebinds the rows, so the mark moves to the tapped address.
            notifyDataSetChanged();

        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void SetOnItemClickListner(SetOnItemClick setOnItemClick) {
        this.setOnItemClick = setOnItemClick;
    }

    /**
     * Posts a body of the form {mod: REMOVE_ADDRESS, data_arr: {customer_id, address_id}}. The row
     * is removed only when status_message equals success, ignoring case. Other replies and network
     * errors leave the list as it was, and errors are only logged.
     */
    private void deleteAddress(int position) {
        try {
            JSONObject params = new JSONObject();
            JSONObject bodyParams = new JSONObject();
            Address address = addresses.get(position);
            bodyParams.put("customer_id", getCustomerId());
            bodyParams.put("address_id", address.getAddress_id());
            params.put("mod", "REMOVE_ADDRESS");
            params.put("data_arr", bodyParams);
            String url = Constants.API_DOMAIN + "customer-address-detail";
            // A new Volley queue is created on every call instead of sharing one.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            try {
                                String status_message = res.optString("status_message");
                                if (status_message.equalsIgnoreCase("success")) {
                                    // Removes by the position captured when the request was made,
                                    // then rebinds all rows.
                                    addresses.remove(position);
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                }
            }) {
                // Both requests send the same fixed headers, which carry an authorization value
                // and identify the calling app, the platform and the app version.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_API_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            // 5 * 1000 gives a 5000 ms timeout, and with 0 retries and a 0.0 backoff multiplier
            // there is a single attempt, after which the error listener runs.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 0.0F));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the stored customer's id, or an empty string when no customer is stored or reading
     * it throws, so the delete request still sends a customer_id field.
     */
    private String getCustomerId() {
        String customerId = "";
        try {
            Customer customer = GM.getCustomer(context);
            if (customer != null) {
                customerId = customer.getCustomer_id();
            }
        } catch (Exception e) {

        }
        return customerId;
    }

    /**
     * Sends {mod: CHECK_CITY, data_arr: {city_name, service_id}}, taking service_id from the JSON
     * stored under "selectedService". A progress dialog is shown once the request is queued and is
     * dismissed in both callbacks.
     */
    private void checkChargesOfcityName(final int position) {
        try {
            final CustomDialog progressDialog = new CustomDialog(context);
            JSONObject jsonParams = new JSONObject();
            // If the stored service text is not valid JSON, this throws and the outer catch ends
            // the method before any request is sent or dialog shown.
            JSONObject selectedService = new JSONObject(GM.get(context, "selectedService"));
            String service_id = selectedService.optString("service_id");
            Log.d("==service_id==", "====service_id===" + service_id);
            JSONObject bodyParams = new JSONObject();
            final Address address = addresses.get(position);
            bodyParams.put("city_name", address.getCity_name());
            bodyParams.put("service_id", service_id);
            jsonParams.put("mod", "CHECK_CITY");
            jsonParams.put("data_arr", bodyParams);
            Log.i("checkService====== ", jsonParams.toString());
            String url = Constants.API_DOMAIN + "check-city";
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {

                            Log.d("====responce==", res.toString());
                            progressDialog.dismiss();
                            try {
                                String status_message = res.optString("status_message");
                                if (status_message.equalsIgnoreCase("success")) {
                                    JSONObject data = res.optJSONObject("data");
                                    // If data or success is missing, optJSONObject returns null,
                                    // and the resulting exception is swallowed below, so nothing
                                    // happens after the dialog closes.
                                    JSONObject success = data.optJSONObject("success");

                                    // Only the exact string 1 counts as an alert; any other value,
                                    // including an absent one, takes the direct booking path.
                                    if (success.optString("alert_status").equals("1")) {

                                        Log.d("===alert1===", "---alerttext1----" + success.optString(context.getResources().getString(R.string.alert_desc)));
                                        // The key for the alert text is read from a string
                                        // resource, so which response field is used follows that
                                        // resource's value.
                                        checkCITYPrice(success.optString(context.getResources().getString(R.string.alert_desc)), address,success.optString("alert_price"));
                                    } else {
                                        // With no alert, a price of 0 is stored before booking, so
                                        // a price left by an earlier alert is not reused.
                                        GM.save(context, "alert_price", "0");
                                        Intent i=new Intent(context, BookService.class);
                                        // Passing the Address as an extra requires it to be
                                        // Serializable or Parcelable.
                                        i.putExtra("address",address);
                                        context.startActivity(i);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_API_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source", "Android");
                    headers.put("app_version", "2.4.7");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 0.0F));
            requestQueue.add(jsonObjectRequest);
            // The response callbacks run later on the main thread, so the dialog is on screen
            // before either of them can dismiss it.
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens BookService for the address and stores alert_price first. When alerttext is non-empty
     * it waits for the user to confirm in a dialog.
     */
    private void checkCITYPrice(String alerttext, Address address, String alert_price) {

        Log.d("===alert===", "---alerttext----" + alerttext);
        // optString gives an empty string for an absent field, so a reply without alert text goes
        // straight to the else branch.
        if (!alerttext.isEmpty()) {
            View view = View.inflate(context, R.layout.dialog_alert_info_service, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            // The window exists only after create(), so the transparent background is set between
            // create and show, leaving the inflated layout to draw its own look.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            TextView txtMsg = view.findViewById(R.id.message);
            // The alert text and the button label are parsed as HTML, so server markup such as
            // bold tags is rendered.
            txtMsg.setText(Html.fromHtml(alerttext));
            TextView txtCon = view.findViewById(R.id.confirm);
            txtCon.setText(Html.fromHtml(context.getResources().getString(R.string.ok)));
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price is saved and booking starts only when ok is tapped; closing the
                    // dialog any other way books nothing.
                    GM.save(context, "alert_price", alert_price);
                    Intent i=new Intent(context, BookService.class);
                    i.putExtra("address",address);
                    context.startActivity(i);
                    alertDialog.dismiss();
                }
            });
        } else {

            // Without alert text the price is still saved and booking starts at once, with no
            // dialog.
            GM.save(context, "alert_price", alert_price);
            Intent i=new Intent(context, BookService.class);
            i.putExtra("address",address);
            context.startActivity(i);
        }
    }

}
