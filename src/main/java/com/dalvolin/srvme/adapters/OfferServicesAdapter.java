/*
 * Binds a list of offer services into rows that let the user add a service to a shared cart,
 * remove it, and change its quantity. The cart is the static ServicesList.selectedService list of
 * ServiceBook entries matched by service id. Every handler edits that list and then recomputes a
 * total from each entry's stored price string into the static ServicesList.items_price view. The
 * add handler keeps the cart to one booking_type, taken from its first entry, and opens a dialog
 * instead when the row's type differs. Rows also write to ServicesList's static price bar and
 * continue button, so those views must be in place before any row is clicked.
 */
package com.dalvolin.srvme.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.ServiceBook;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OfferServicesAdapter extends RecyclerView.Adapter<OfferServicesAdapter.MyviewHolder> {
    private static final String TAG = OfferServicesAdapter.class.getSimpleName() ;
    private List<SrvMeService> itemsList;
    public Context context;
    /**
     * Static text of the quantity last shown after a plus or minus click, shared by every row and
     * every adapter instance.
     */
    public static String noOfOrders="";
    private String bookingType="";
    public static DashboardPojo pref;
    /**
     * Scratch quantity shared by every row's plus and minus handlers; each click reparses it from
     * that row's cart_qtny text, so no value carries over between rows.
     */
    int counter = 1;

    /**
     * Keeps the caller's list reference, so getItemCount and binding read whatever that list holds
     * at the time.
     */
    public  OfferServicesAdapter(Context context, List<SrvMeService> itemsList){
        this.context = context;
        this.itemsList = itemsList;
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates subservicesadapter with the parent for layout params but without attaching it,
        // since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subservicesadapter, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {

        final SrvMeService details = itemsList.get(position);
        // ServicesList.alertcategory_id is static, so after a pass of binds it holds the
        // alertcategory_id of whichever row was bound last; optString gives an empty string when
        // the key is absent.
        ServicesList.alertcategory_id = details.getRawData().optString("alertcategory_id");
        // Reset on every bind; the add handler takes it from the cart before its check.
        bookingType = "";
        Gson gson = new Gson();
        Log.d("=====1====", "==subservices===" + details.getRawData());

        // Loads the icon URL with a half-size thumbnail first, caches both the source and the
        // resized image on disk, and shows logo_small when loading fails.
        Glide.with(context).load(details.getIcon())
                .thumbnail(0.5f).error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.service_name.setText(details.getService_name());
        holder.price_type.setText(details.getRawData().optString("service_title_added"));

        // The description's JSON key comes from a string resource; a missing key and an empty
        // value both give an empty string from optString and hide the view, so a recycled row
        // never keeps another service's text visible.
        if(details.getRawData().optString(context.getResources().getString(R.string.offer_description_key)).isEmpty()){
            holder.service_description.setVisibility(View.GONE);
        }else{

            holder.service_description.setVisibility(View.VISIBLE);
            holder.service_description.setText(details.getRawData().optString(context.getResources().getString(R.string.offer_description_key)));
        }

        // A recycled row may carry another service's label, so each bind sets it from the cart.
        boolean inCart = false;
        for (ServiceBook book : ServicesList.selectedService)
            inCart = inCart || book.getService_id().equals(details.getService_id());
        holder.add_to_cart.setText(context.getResources().getString(inCart ? R.string.delete : R.string.add));
        holder.add_to_cart.setBackgroundResource(inCart ? R.drawable.addtodelete : R.drawable.buttonshape_square_hash);
        holder.add_to_cart.setTextColor(context.getResources().getColor(inCart ? R.color.red : R.color.black));

        // The handler captures this bind's holder, details and position; after adding or removing,
        // it falls through to the total refresh at its end, which also runs when the add was
        // refused with the dialog.
        holder.add_to_cart.setOnClickListener(view -> {
            // The button's current label is the row's record of whether it is in the cart: the
            // "add" label means it is not yet added.
            if (holder.add_to_cart.getText().toString().equals(context.getResources().getString(R.string.add))) {
                // The cart's booking type is that of its first entry; an empty cart takes any.
                bookingType = ServicesList.selectedService.isEmpty() ? "" : ServicesList.selectedService.get(0).getRawData().optString("booking_type");
                // Example: if the first cart entry has booking_type B, a row of type B is added,
                // while a row of type C opens the dialog and leaves both the cart and the button
                // label unchanged.
                if (bookingType.isEmpty() || bookingType.equals(details.getRawData().optString("booking_type"))) {
                    holder.add_to_cart.setText(context.getResources().getString(R.string.delete));
                    holder.add_to_cart.setBackgroundResource(R.drawable.addtodelete);
                    holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.red));
                    // A new entry starts at quantity 1, priced at one unit of offer_price, the
                    // same string the total loop below parses.
                    ServiceBook serviceBook = new ServiceBook();
                    serviceBook.setService_id(details.getService_id());
                    serviceBook.setRawData(details.getRawData());
                    serviceBook.setService_Qty("1");
                        serviceBook.setServicePrice(details.getRawData().optString("offer_price"));

                    ServicesList.selectedService.add(serviceBook);
                } else {
                    alertDialog(context);
                }


                Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + details.getService_id());
                Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));

            } else {
                holder.add_to_cart.setText(context.getResources().getString(R.string.add));
                holder.add_to_cart.setBackgroundResource(R.drawable.buttonshape_square_hash);
                holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.black));

                // With one entry left, the list is cleared only when that entry is this row's.
                if (ServicesList.selectedService.size() == 1 && ServicesList.selectedService.get(0).getService_id().equals(details.getService_id())) {
                    ServicesList.selectedService.clear();
                    // Assigning a new list replaces the shared static reference, so any code still
                    // holding the old list keeps the emptied one.
                    ServicesList.selectedService = new ArrayList<>();

                } else {
                    // Otherwise entries carrying this row's service id are removed by index, and
                    // the remaining entries keep their order.
                    for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                        if (ServicesList.selectedService.get(i).getService_id().equals(details.getService_id())) {
                            ServicesList.selectedService.remove(i);
                        }
                    }
                }
                Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + details.getService_id());
                Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));
            }

            // A non-empty cart shows the price bar and the enabled continue button; an empty one
            // hides the bar and switches continue to the empty-cart text and the disabled shape.
            if (ServicesList.selectedService.size() != 0) {
                ServicesList.bottom_pricedetails.setVisibility(View.VISIBLE);
                ServicesList.txt_continue.setText(context.getResources().getString(R.string.continues));
                ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app);

                // The stored prices are dot-decimal strings, so they are parsed independently of
                // the device locale. On a parse failure the empty catch leaves the previous total
                // on screen.
                double sum = 0;
                try {
                    for (int j = 0; j < ServicesList.selectedService.size(); j++)
                        sum = sum + Double.parseDouble(ServicesList.selectedService.get(j).getServicePrice());
                    // Example: entries priced "2.5" and "5" sum to 7.5, which the " 0.000" pattern
                    // formats as " 7.500", leading space included, followed by a space and the kwd
                    // string; the separator in the output follows the default locale's symbols.
                    Float total = Float.parseFloat(String.valueOf(sum));
                    DecimalFormat formatter = new DecimalFormat(" 0.000");
                    ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                } catch (Exception e) {
                }
            } else {
                ServicesList.bottom_pricedetails.setVisibility(View.GONE);
                ServicesList.txt_continue.setText(context.getString(R.string.empty_cart));
                ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app_disabled);
            }

        });


        // Resets the row to its not-in-cart state, removes the entry and refreshes the cart total
        // and continue button.
        holder.delete_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to without_quantity brings the add button into view and hides the
                // quantity controls.
                holder.without_quantity.setVisibility(View.VISIBLE);
                holder.with_quantity.setVisibility(View.GONE);
                holder.add_to_cart.setText(context.getResources().getString(R.string.add));
                holder.add_to_cart.setBackgroundResource(R.drawable.buttonshape_square_hash);
                holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.black));

                if (ServicesList.selectedService.size() == 1 && ServicesList.selectedService.get(0).getService_id().equals(details.getService_id())) {
                    ServicesList.selectedService.clear();
                    ServicesList.selectedService = new ArrayList<>();

                } else {
                    for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                        if (ServicesList.selectedService.get(i).getService_id().equals(details.getService_id())) {
                            ServicesList.selectedService.remove(i);
                        }
                    }
                }
                Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + details.getService_id());
                Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));

                // Unlike the add handler, a non-empty result here only refreshes the total; the
                // price bar and continue button keep their current state.
                if (ServicesList.selectedService.size() != 0) {
                    double sum = 0;
                    try {
                        for (int j = 0; j < ServicesList.selectedService.size(); j++)
                            sum = sum + Double.parseDouble(ServicesList.selectedService.get(j).getServicePrice());
                        Float total = Float.parseFloat(String.valueOf(sum));
                        DecimalFormat formatter = new DecimalFormat(" 0.000");
                        ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                    } catch (Exception e) {
                    }
                } else {
                    ServicesList.bottom_pricedetails.setVisibility(View.GONE);
                    ServicesList.txt_continue.setText(context.getString(R.string.empty_cart));
                    ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app_disabled);
                }

            }
        });

        // Raises the quantity by one and reprices this row's cart entry; the quantity lives in the
        // cart_qtny text, which must hold an integer or parseInt throws.
        holder.plus_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                counter = Integer.parseInt(holder.cart_qtny.getText().toString());
                counter++;
                holder.cart_qtny.setText(String.valueOf(counter));
                noOfOrders = holder.cart_qtny.getText().toString();

                ServiceBook serviceBook = new ServiceBook();
                serviceBook.setService_id(details.getService_id());
                serviceBook.setRawData(details.getRawData());
                serviceBook.setService_Qty(holder.cart_qtny.getText().toString());
                serviceBook.setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(details.getRawData().optString("offer_price"))));

                // Only entries already in the cart with this service id are updated; if the row is
                // not in the cart, the quantity text still changes but no entry does.
                for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                    if (ServicesList.selectedService.get(i).getService_id().equals(details.getService_id())) {
                        ServicesList.selectedService.get(i).setService_Qty(holder.cart_qtny.getText().toString());
                        // Price is quantity times the unit offer_price, e.g. quantity 3 at "2.5"
                        // stores "7.5"; this Double.valueOf runs outside any try, so an empty or
                        // non-numeric offer_price throws here.
                        ServicesList.selectedService.get(i).setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(details.getRawData().optString("offer_price"))));
                    }
                }

                Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + details.getService_id());
                Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));
                // The total is rebuilt from zero over all entries, so it reflects every row's
                // quantity and not only this one's.
                double sum = 0;
                try {
                    for (int j = 0; j < ServicesList.selectedService.size(); j++)
                        sum = sum + Double.parseDouble(ServicesList.selectedService.get(j).getServicePrice());
                    Float total = Float.parseFloat(String.valueOf(sum));
                    DecimalFormat formatter = new DecimalFormat(" 0.000");
                    ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                } catch (Exception e) {
                }

            }
        });

        // Lowers the quantity by one with a floor of 1: at 1 the click changes nothing, and
        // delete_cart is the handler that removes the entry.
        holder.minus_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                counter = Integer.parseInt(holder.cart_qtny.getText().toString());

                if (counter > 1) {

                    counter--;
                    holder.cart_qtny.setText(String.valueOf(counter));
                    noOfOrders = holder.cart_qtny.getText().toString();
                    ServiceBook serviceBook = new ServiceBook();
                    serviceBook.setService_id(details.getService_id());
                    serviceBook.setRawData(details.getRawData());
                    serviceBook.setService_Qty(holder.cart_qtny.getText().toString());
                    serviceBook.setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(details.getRawData().optString("offer_price"))));

                    for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                        if (ServicesList.selectedService.get(i).getService_id().equals(details.getService_id())) {
                            ServicesList.selectedService.get(i).setService_Qty(holder.cart_qtny.getText().toString());
                            // Same pricing as the plus handler, e.g. going from 3 down to 2 at
                            // "2.5" stores "5.0".
                            ServicesList.selectedService.get(i).setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(details.getRawData().optString("offer_price"))));
                        }
                    }

                    Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + details.getService_id());
                    Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));
                    double sum = 0;
                    try {
                        for (int j = 0; j < ServicesList.selectedService.size(); j++)
                            sum = sum + Double.parseDouble(ServicesList.selectedService.get(j).getServicePrice());
                        Float total = Float.parseFloat(String.valueOf(sum));
                        DecimalFormat formatter = new DecimalFormat(" 0.000");
                        ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Returns price_hr for type "1", compared ignoring case, and price_per_hour for any other
     * value including empty; a null type throws.
     */
    private String getPriceLabel(String type) {
        if(type.equalsIgnoreCase("1")){
            return context.getResources().getString(R.string.price_hr);

        }else {
            return context.getResources().getString(R.string.price_per_hour);

        }
    }

    /**
     * Maps types "1" and "2" to the min_visit_charge JSON key and any other value to
     * per_hour_charge.
     */
    private String getPriceKey(String type) {
        String key = "";
        if (type.equalsIgnoreCase("1")) {
            key = "min_visit_charge";
        } else if (type.equalsIgnoreCase("2")) {
            key = "min_visit_charge";
        } else {
            key = "per_hour_charge";
        }
        return key;

    }



    /**
     * Looks up each child view of the subservicesadapter layout once per inflated row so that
     * later binds reuse the references; an id absent from the layout leaves its field null.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView service_name,price_type,service_price,service_time,service_description,estimation_time_amount,add_to_cart,delete_cart,cart_qtny;
        LinearLayout estimation_layout,offer_layout,without_quantity,with_quantity;
        RelativeLayout plus_cart,minus_cart;
        public MyviewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            service_name = view.findViewById(R.id.service_name);
            price_type = view.findViewById(R.id.price_type);
            service_price = view.findViewById(R.id.service_price);
            service_time = view.findViewById(R.id.service_time);
            service_description = view.findViewById(R.id.service_description);
            estimation_layout = view.findViewById(R.id.estimation_layout);
            offer_layout = view.findViewById(R.id.offer_layout);
            estimation_time_amount = view.findViewById(R.id.estimation_time_amount);
            add_to_cart = view.findViewById(R.id.add_to_cart);
            without_quantity = view.findViewById(R.id.without_quantity);
            with_quantity = view.findViewById(R.id.with_quantity);
            delete_cart = view.findViewById(R.id.delete_cart);
            cart_qtny = view.findViewById(R.id.cart_qtny);
            plus_cart = view.findViewById(R.id.plus_cart);
            minus_cart = view.findViewById(R.id.minus_cart);

        }
    }



    /**
     * Confirmation dialog; confirming reopens the previous services list.
     *
     * */
    private void alertDialog(Context context) {
        // Inflated with no parent because the dialog window hosts the view through setView.
        View dialogView = View.inflate(context, R.layout.dialog_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // getWindow is only reached after create, and the transparent background lets the layout
        // draw its own shape instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
        TextView message = dialogView.findViewById(R.id.message);
        message.setText(context.getString(R.string.are_you_sure_to_log_out));

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK starts a new ServicesList from the static previous service object,
                // level_allowed and name that ServicesList holds, then dismisses; Cancel only
                // dismisses, and neither button changes the cart.
                context.startActivity(new Intent(context, ServicesList.class)
                        .putExtra("serviceObject", String.valueOf(ServicesList.servicePrevObject))
                        .putExtra("level_allowed",  ServicesList.level_allowed)
                        .putExtra("intentServiceNAME", ServicesList.intentServiceNAME));
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

}
