/*
 * Lists services in a RecyclerView and keeps a cart that lives in static fields of ServicesList:
 * selectedService, addtocartList, addtocartPriceList, plus the bottom bar views. Rows whose icon
 * is "cat_offer" act as links that open another ServicesList with the row's "offers" array. Every
 * other row shows price and subscription state, and its add, delete, plus and minus buttons change
 * the shared cart and recompute the shown total from scratch. An add that cannot join the current
 * cart goes through checkServiceType's confirm dialog. That dialog empties the cart, records
 * lastSeenPosition and calls notifyDataSetChanged, and onBindViewHolder then adds the confirmed
 * row during the rebind.
 */
package com.dalvolin.srvme.adapters;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.ServiceBook;
import com.dalvolin.srvme.utitlities.GM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter owns no cart of its own. Every row reads and writes ServicesList's static lists and
 * bottom bar views, so a change made from one row is seen by all others at their next bind.
 */
public class SubServicesAdapter extends RecyclerView.Adapter<SubServicesAdapter.MyviewHolder> {

    private static final String TAG = SubServicesAdapter.class.getSimpleName();
    /**
     * Static, so it holds the quantity text left by the latest plus or minus tap in any row of any
     * instance.
     */
    public static String noOfOrders = "";
    public Context context = null;
    public static DashboardPojo pref = null;
    private List<SrvMeService> itemsList;

    /**
     * Reset to empty each time a regular row is bound. The add handler compares it with the row's
     * booking_type only when it is non-empty.
     */
    private String bookingType = "";
    /**
     * Shared by all rows. Plus and minus recompute it from the tapped row's quantity text, never
     * from its previous value.
     */
    int counter = 1;

    /**
     * Set on each add tap: from the cart's first entry when the cart has entries, otherwise from
     * the tapped row's own data.
     */
    private String service_price_type = "";
    private String alreadyAdded = "0"; //0=service not added to cart; 1 = any 1 service added to cart
    /**
     * Holds the row whose add was confirmed in the replace-cart dialog. After
     * notifyDataSetChanged, binding this position adds the service into the freshly emptied cart
     * once, and the field is reset.
     */
    private int lastSeenPosition = -1; // for deleting all cart items then to manage add/add

    /**
     * The list is kept by reference, not copied, and click handlers index it by the bound
     * position. Changing it without notifying the adapter leaves handlers pointing at other items.
     */
    public SubServicesAdapter(Context context, List<SrvMeService> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    /**
     * Caches one row's views. Each row holds both the offer-link view and the main service view,
     * and binding shows exactly one of them.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {

        View subCategoryView, mainView, subscribedView;

        ImageView icon;
        TextView service_name;
        TextView service_price;
        TextView service_description, price_type;
        LinearLayout estimation_layout,offer_layout;
        TextView estimation_time_amount;

        TextView add_to_cart;
        LinearLayout without_quantity, with_quantity;
        TextView delete_cart, cart_qtny, subscribe;
        RelativeLayout plus_cart, minus_cart;


        public MyviewHolder(View view) {
            super(view);

            // These two are alternatives; onBindViewHolder sets one VISIBLE and the other GONE on
            // every bind.
            subCategoryView = view.findViewById(R.id.subCategoryView);
            mainView = view.findViewById(R.id.mainView);

            icon = view.findViewById(R.id.icon);
            service_name = view.findViewById(R.id.service_name);
            price_type = view.findViewById(R.id.price_type);
            service_price = view.findViewById(R.id.service_price);
            subscribe = view.findViewById(R.id.subscribe);
            service_description = view.findViewById(R.id.service_description);
            estimation_layout = view.findViewById(R.id.estimation_layout);
            offer_layout = view.findViewById(R.id.offer_layout);
            estimation_time_amount = view.findViewById(R.id.estimation_time_amount);

            // Acts as both the add and the delete button. Its current text decides which path a
            // click takes.
            add_to_cart = view.findViewById(R.id.add_to_cart);
            // Two alternative containers, chosen by the service's quantity_available value.
            without_quantity = view.findViewById(R.id.without_quantity);
            with_quantity = view.findViewById(R.id.with_quantity);
            delete_cart = view.findViewById(R.id.delete_cart);
            // The plus and minus handlers parse this text with Integer.parseInt, so it must always
            // hold a whole number.
            cart_qtny = view.findViewById(R.id.cart_qtny);
            plus_cart = view.findViewById(R.id.plus_cart);
            minus_cart = view.findViewById(R.id.minus_cart);

            subscribedView = view.findViewById(R.id.subscribedView);
        }
    }


    /**
     * Inflated with attachToRoot false, because RecyclerView attaches the row itself.
     */
    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subservicesadapter, parent, false);

        return new MyviewHolder(itemView);
    }

    /**
     * Holders are recycled, so every bind resets visibility, text and all listeners. Each listener
     * captures this position and srvMeService.
     */
    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {

        final SrvMeService srvMeService = itemsList.get(position);

        // The icon field doubles as a marker here. Offer rows never reach the Glide call below.
        if (srvMeService.getIcon().equalsIgnoreCase("cat_offer")) {
            holder.mainView.setVisibility(View.GONE);
            holder.subCategoryView.setVisibility(View.VISIBLE);
            holder.subCategoryView.setOnClickListener(v -> {

                // The raw data of a cat_offer row must contain an "offers" array; optJSONArray
                // returns null when the key is absent.
                JSONArray array = srvMeService.getRawData().optJSONArray("offers");

                // Passes the offers array serialized as a string under "serviceInfo", together
                // with the group's name, to a new ServicesList screen.
                context.startActivity(new Intent(context, ServicesList.class)
                        .putExtra("serviceInfo", array.toString())
                        .putExtra("level_allowed", "1")
                        .putExtra("intentServiceNAME", srvMeService.getService_name())
                );
            });
        } else {

            // Three display cases. When GM.isSubscribed returns false, amc_display_staus decides
            // whether the banner lookup happens. When it returns true, regular and amc_ charges
            // are compared.
            if (!GM.isSubscribed(context)) {
                if (srvMeService.getRawData().optString("amc_display_staus").equalsIgnoreCase("1")) {
                    holder.service_price.setVisibility(View.VISIBLE);
                    holder.price_type.setVisibility(View.VISIBLE);
                    holder.subscribedView.setVisibility(View.GONE);

                    String parent_id = srvMeService.getRawData().optString("parent_id");
                    // The quoted id anchors the match. With parent_id 7 the search text includes
                    // the quotes, so "17" does not match, but any quoted value "7" anywhere in the
                    // stored string does.
                    if (!GM.get(context, "AMC_BANNER").contains("\"" + parent_id + "\"")) {
                        holder.subscribedView.setVisibility(View.GONE);
                        holder.subscribe.setVisibility(View.GONE);
                        holder.service_price.setVisibility(View.VISIBLE);
                        holder.price_type.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribe.setVisibility(View.VISIBLE);
                        holder.subscribe.setText(context.getText(R.string.get_it_free));

                        // On tap the stored AMC_BANNER text is parsed as an object with a
                        // "success" array. The first entry whose JSON contains the quoted
                        // parent_id opens SubscribePlusScreen. A parse failure is only printed and
                        // nothing opens.
                        holder.subscribe.setOnClickListener(v -> {
                            try {
                                JSONArray array = new JSONObject(GM.get(context, "AMC_BANNER")).optJSONArray("success");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object.toString().contains("\"" + parent_id + "\"")) {
                                        context.startActivity(new Intent(context, SubscribePlusScreen.class).putExtra("rawData", object.toString()));
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                    }

                } else {
                    holder.subscribedView.setVisibility(View.GONE);
                    holder.subscribe.setVisibility(View.GONE);
                    holder.service_price.setVisibility(View.VISIBLE);
                    holder.price_type.setVisibility(View.VISIBLE);
                }
            } else {
                // The charges are compared as text, so "5" and "5.000" count as different. If
                // either pair differs, the price is hidden and subscribedView is shown in its
                // place.
                holder.subscribe.setVisibility(View.GONE);

                String per_hour_charge = srvMeService.getRawData().optString("per_hour_charge");
                String min_visit_charge = srvMeService.getRawData().optString("min_visit_charge");
                String amc_per_hour_charge = srvMeService.getRawData().optString("amc_per_hour_charge");
                String amc_min_visit_charge = srvMeService.getRawData().optString("amc_min_visit_charge");


                // Example: per_hour_charge "5.000" with amc_per_hour_charge "4.000" takes this
                // branch whatever the visit charges are.
                if (!per_hour_charge.equalsIgnoreCase(amc_per_hour_charge)) {
                    holder.subscribe.setVisibility(View.GONE);
                    holder.subscribedView.setVisibility(View.VISIBLE);
                    holder.service_price.setVisibility(View.GONE);
                    holder.price_type.setVisibility(View.GONE);
                } else if (!min_visit_charge.equalsIgnoreCase(amc_min_visit_charge)) {
                    holder.subscribe.setVisibility(View.GONE);
                    holder.service_price.setVisibility(View.GONE);
                    holder.price_type.setVisibility(View.GONE);
                    holder.subscribedView.setVisibility(View.VISIBLE);
                } else {
                    holder.subscribe.setVisibility(View.GONE);
                    holder.service_price.setVisibility(View.VISIBLE);
                    holder.price_type.setVisibility(View.VISIBLE);
                    holder.subscribedView.setVisibility(View.GONE);
                }

            }


            // Needed because a recycled holder may last have shown an offer row with mainView
            // hidden.
            holder.mainView.setVisibility(View.VISIBLE);
            holder.subCategoryView.setVisibility(View.GONE);
            // Overwritten on every bind, so the static field ends up holding the value of the most
            // recently bound row.
            ServicesList.alertcategory_id = srvMeService.getRawData().optString("alertcategory_id");
            bookingType = "";
            final Gson gson = new Gson();

            // Loads the icon URL with a half-size thumbnail first. On failure it shows logo_small,
            // and DiskCacheStrategy.ALL caches both the source and the resized image.
            Glide.with(context)
                    .load(srvMeService.getIcon())
                    .thumbnail(0.5f)
                    .error(R.drawable.logo_small)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.icon);


            holder.service_name.setText(srvMeService.getService_name());
            holder.price_type.setText(srvMeService.getRawData().optString("service_title_added"));


            // The JSON key is itself a string resource, so the field read follows the resource
            // configuration in use. An absent key gives empty text and hides the view.
            if (srvMeService.getRawData().optString(context.getResources().getString(R.string.service_desc)).isEmpty()) {
                holder.service_description.setVisibility(View.GONE);
            } else {
                holder.service_description.setVisibility(View.VISIBLE);
                holder.service_description.setText(srvMeService.getRawData().optString(context.getResources().getString(R.string.service_desc)));
            }


            // The match is case-sensitive. Only rows whose value is exactly "Fixed" hide the
            // estimate; all others show the "estiamtion_time" value.
            if (srvMeService.getRawData().optString("visit_charges_type").equals("Fixed")) {
                holder.estimation_layout.setVisibility(View.GONE);
                holder.estimation_time_amount.setText("");
            } else {
                holder.estimation_layout.setVisibility(View.VISIBLE);
                holder.estimation_time_amount.setText(srvMeService.getRawData().optString("estiamtion_time"));
            }


            // This is the second half of the replace-cart flow in checkServiceType. The confirmed
            // row is added here during the rebind, once. Any other row shows the look and quantity
            // of its cart entry, or the plain "add" look when its service is not in the cart.
            ServiceBook inCart = null;
            // If the cart held the same id twice, the last matching entry is the one whose
            // quantity is shown.
            for (ServiceBook book : ServicesList.selectedService)
                if (book.getService_id().equals(srvMeService.getService_id())) inCart = book;
            // The field is reset before the add, so a later rebind of this position cannot add the
            // service a second time.
            if (lastSeenPosition == position) {
                lastSeenPosition = -1;
                addServiceToCart(holder.add_to_cart, position, holder.with_quantity, holder.without_quantity);
            } else if (inCart != null) {
                boolean noQuantity = srvMeService.getRawData().optString("quantity_available").equalsIgnoreCase("no");
                holder.without_quantity.setVisibility(noQuantity ? View.VISIBLE : View.GONE);
                holder.with_quantity.setVisibility(noQuantity ? View.GONE : View.VISIBLE);
                holder.cart_qtny.setText(inCart.getService_Qty());
                holder.add_to_cart.setText(context.getResources().getString(R.string.delete));
                holder.add_to_cart.setBackgroundResource(R.drawable.addtodelete);
                holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                // Resets the quantity so a recycled holder does not carry over the previous row's
                // count.
                holder.cart_qtny.setText("1");
                holder.without_quantity.setVisibility(View.VISIBLE);
                holder.with_quantity.setVisibility(View.GONE);
                holder.add_to_cart.setText(context.getResources().getString(R.string.add));
                holder.add_to_cart.setBackgroundResource(R.drawable.buttonshape_square_hash);
                holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.black));
            }


            // Chooses a path from the button's current label: the "add" string leads to the add
            // path, and any other text leads to removal.
            holder.add_to_cart.setOnClickListener(view -> {

                // The event is sent on every tap of this button, including taps that remove the
                // service.
                registerMixpanelEvent(srvMeService.getService_name());

                // The cart's price type is taken from its first entry only.
                if (ServicesList.selectedService.size() != 0) {
                    service_price_type = ServicesList.selectedService.get(0).getService_price_type();
                    alreadyAdded = "1";
                } else {
                    service_price_type = srvMeService.getRawData().optString("service_price_type");
                    alreadyAdded = "0";
                }

                Log.d("==getRawData=", "==getRawData=" + srvMeService.getRawData());
                Log.d("==service_price_type=", "==service_price_type=" + srvMeService.getRawData().optString("service_price_type"));

                if (holder.add_to_cart.getText().toString().equals(context.getResources().getString(R.string.add))) {
                    // When bookingType is set and differs from the row's booking_type, the tap
                    // changes nothing besides the logged event.
                    if (bookingType.isEmpty() || bookingType.equals(srvMeService.getRawData().optString("booking_type"))) {
                        Log.d("==service_price_type=", "==getRawData=" + srvMeService.getRawData().optString("service_price_type"));
                        Log.d("==service_price_type=", "==service_price_type=" + service_price_type);
                        Log.d("==alreadyAdded=", "==alreadyAdded=" + alreadyAdded);
                        // Only type "1" services join a non-empty cart directly. Example: the cart
                        // holds type "2" and the tapped row is also "2". The first test fails
                        // because the row is not "1", and alreadyAdded is "1", so the dialog opens
                        // even though the types match.
                        if (srvMeService.getRawData().optString("service_price_type").equals("1") && srvMeService.getRawData().optString("service_price_type").equals(service_price_type)) {
                            addServiceToCart(holder.add_to_cart, position, holder.with_quantity, holder.without_quantity);
                        } else if (alreadyAdded.equals("0")) {
                            addServiceToCart(holder.add_to_cart, position, holder.with_quantity, holder.without_quantity);
                        } else {
                            checkServiceType(holder.cart_qtny, holder.add_to_cart, position, holder.with_quantity, holder.without_quantity);
                        }
                    }

                    Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + srvMeService.getService_id());
                    Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));

                } else {
                    // The row returns to its add look before the cart changes, whichever branch
                    // follows.
                    holder.add_to_cart.setText(context.getResources().getString(R.string.add));
                    holder.add_to_cart.setBackgroundResource(R.drawable.buttonshape_square_hash);
                    holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.black));

                    // A single entry is cleared with the whole cart only when it is this row's own
                    // service.
                    if (ServicesList.selectedService.size() == 1 && ServicesList.selectedService.get(0).getService_id().equals(srvMeService.getService_id())) {
                        // The old list object is emptied, and then the static field is pointed at
                        // a fresh list.
                        ServicesList.selectedService.clear();
                        ServicesList.selectedService = new ArrayList<>();
                    } else {
                        // Otherwise every entry carrying this service id is removed by index.
                        for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                            if (ServicesList.selectedService.get(i).getService_id().equals(srvMeService.getService_id())) {
                                ServicesList.selectedService.remove(i);
                            }
                        }
                    }

                    Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + srvMeService.getService_id());
                    Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));

                    // addtocartList is removed by service id, and addtocartPriceList by the price
                    // text for this service, looked up with the same getPriceKey rule used when it
                    // was added.
                    ServicesList.addtocartList.remove(srvMeService.getService_id());
                    ServicesList.addtocartPriceList.remove(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type"))));

                    // While other entries remain, this row's quantity container is still chosen by
                    // quantity_available, and the continue bar stays enabled.
                    if (ServicesList.selectedService.size() != 0) {
                        if (srvMeService.getRawData().optString("quantity_available").equalsIgnoreCase("no") || srvMeService.getRawData().optString("quantity_available").equalsIgnoreCase("no")) {
                            holder.without_quantity.setVisibility(View.VISIBLE);
                            holder.with_quantity.setVisibility(View.GONE);
                        } else {
                            holder.without_quantity.setVisibility(View.GONE);
                            holder.with_quantity.setVisibility(View.VISIBLE);
                        }

                        ServicesList.bottom_continue.setEnabled(true);
                        ServicesList.bottom_continue.setVisibility(View.VISIBLE);
                        ServicesList.bottom_pricedetails.setVisibility(View.VISIBLE);
                        ServicesList.txt_continue.setText(context.getResources().getString(R.string.continues));
                        ServicesList.txt_continue.setTextColor(Color.parseColor("#ffffff"));
                        ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app);

                        // The cart total is recalculated from scratch from every entry's stored
                        // line price. The dot-decimal prices are parsed independently of the
                        // device locale. If any entry fails to parse, the exception is swallowed
                        // and the previous total text stays on screen.
                        double sum = 0.0;
                        try {
                            for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                                double price = Double.parseDouble(ServicesList.selectedService.get(i).getServicePrice());
                                sum = sum + price;
                            }
                            // Worked total: entries "2.5" and "1.25" sum to 3.75. The pattern "
                            // 0.000" gives " 3.750", with a leading space and always three
                            // decimals.
                            Float total = Float.parseFloat(String.valueOf(sum));
                            DecimalFormat formatter = new DecimalFormat(" 0.000");
                            // Html.fromHtml drops the markup. Concatenating the result with the
                            // kwd label turns it into plain text for the price view.
                            ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                        } catch (Exception e) {
                            //NO OP
                        }

                    } else {
                        // An empty cart disables continue, hides the price details and switches
                        // the button to the empty_cart label and disabled shape.
                        ServicesList.bottom_continue.setEnabled(false);
                        ServicesList.bottom_pricedetails.setVisibility(View.GONE);
                        ServicesList.txt_continue.setText(context.getResources().getString(R.string.empty_cart));
                        ServicesList.txt_continue.setTextColor(Color.parseColor("#80928e"));
                        ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app_disabled);
                    }
                }
            });


            // Deleting resets the row to its "add" look. It removes this service from
            // selectedService by id, addtocartList and addtocartPriceList, then redraws the total
            // and the continue bar.
            holder.delete_cart.setOnClickListener(view -> {
                holder.without_quantity.setVisibility(View.VISIBLE);
                holder.with_quantity.setVisibility(View.GONE);
                holder.add_to_cart.setText(context.getResources().getString(R.string.add));
                holder.add_to_cart.setBackgroundResource(R.drawable.buttonshape_square_hash);
                holder.add_to_cart.setTextColor(context.getResources().getColor(R.color.black));

                // With this row's entry the only one left, the cart is cleared. The quantity
                // shown goes back to "1" and the total is shown as zero.
                if (ServicesList.selectedService.size() == 1 && ServicesList.selectedService.get(0).getService_id().equals(srvMeService.getService_id())) {
                    ServicesList.selectedService.clear();
                    // Puts the quantity back to "1", so a later add on this holder starts from
                    // one.
                    holder.cart_qtny.setText("1");
                    ServicesList.selectedService = new ArrayList<>();

                    // Zero formats as " 0.000", matching the pattern used for non-empty totals.
                    Float total = Float.parseFloat(String.valueOf(0));
                    DecimalFormat formatter = new DecimalFormat(" 0.000");
                    ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));

                } else {
                    // Removes every entry with this id. The total is then summed again from the
                    // entries that remain.
                    for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                        if (ServicesList.selectedService.get(i).getService_id().equals(srvMeService.getService_id())) {
                            ServicesList.selectedService.remove(i);
                        }
                    }
                    double sum = 0.0;
                    try {
                        for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                            double price = Double.parseDouble(ServicesList.selectedService.get(i).getServicePrice());
                            sum = sum + price;
                        }
                        Float total = Float.parseFloat(String.valueOf(sum));
                        DecimalFormat formatter = new DecimalFormat(" 0.000");
                        ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                    } catch (Exception e) {
                        //NO OP
                    }
                }

                Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + srvMeService.getService_id());
                Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));
                // The same two side lists are updated in both branches above.
                ServicesList.addtocartList.remove(srvMeService.getService_id());
                ServicesList.addtocartPriceList.remove(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type"))));


                // The bar state follows from how many entries remain after the removal.
                if (ServicesList.selectedService.size() > 0) {
                    ServicesList.bottom_continue.setEnabled(true);
                    ServicesList.bottom_continue.setVisibility(View.VISIBLE);
                    ServicesList.bottom_pricedetails.setVisibility(View.VISIBLE);
                    ServicesList.txt_continue.setText(context.getResources().getString(R.string.continues));
                    ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app);
                    ServicesList.txt_continue.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    ServicesList.bottom_continue.setEnabled(false);
                    ServicesList.bottom_pricedetails.setVisibility(View.GONE);
                    ServicesList.txt_continue.setText(context.getResources().getString(R.string.empty_cart));
                    ServicesList.txt_continue.setTextColor(Color.parseColor("#80928e"));
                    ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app_disabled);
                }

            });


            // Reads the shown quantity and adds one. For each cart entry with this id, it rewrites
            // the quantity and the line price as quantity times the unit price.
            holder.plus_cart.setOnClickListener(view -> {
                counter = Integer.parseInt(holder.cart_qtny.getText().toString()) + 1;
                holder.cart_qtny.setText(String.valueOf(counter));
                noOfOrders = holder.cart_qtny.getText().toString();

                ServiceBook serviceBook = new ServiceBook();
                serviceBook.setService_id(srvMeService.getService_id());
                serviceBook.setRawData(srvMeService.getRawData());
                serviceBook.setService_price_type(srvMeService.getRawData().optString("service_price_type"));
                serviceBook.setService_Qty(holder.cart_qtny.getText().toString());
                // Example: unit price text "1.500" at a new quantity of 3 gives String.valueOf(3 *
                // 1.5), which is "4.5".
                serviceBook.setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type")))).doubleValue()));

                // If the service has no cart entry, only the displayed number changes and the
                // total stays the same.
                for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                    if (ServicesList.selectedService.get(i).getService_id().equals(srvMeService.getService_id())) {
                        ServicesList.selectedService.get(i).setService_Qty(holder.cart_qtny.getText().toString());
                        ServicesList.selectedService.get(i).setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type")))).doubleValue()));
                    }
                }

                Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + srvMeService.getService_id());
                Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));

                // The total is summed again over all entries, so changes to other rows are
                // reflected as well.
                double sum = 0.0;
                try {
                    for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                        double price = Double.parseDouble(ServicesList.selectedService.get(i).getServicePrice());
                        sum = sum + price;
                    }
                    Float total = Float.parseFloat(String.valueOf(sum));
                    DecimalFormat formatter = new DecimalFormat(" 0.000");
                    ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                } catch (Exception e) {
                    //NO OP
                }
            });


            // Quantity never goes below 1. A tap at 1 does nothing, and taking the service out
            // goes through delete_cart.
            holder.minus_cart.setOnClickListener(view -> {
                counter = Integer.parseInt(holder.cart_qtny.getText().toString());
                if (counter > 1) {
                    counter = counter - 1;
                    holder.cart_qtny.setText(String.valueOf(counter));
                    noOfOrders = holder.cart_qtny.getText().toString();

                    ServiceBook serviceBook = new ServiceBook();
                    serviceBook.setService_id(srvMeService.getService_id());
                    serviceBook.setRawData(srvMeService.getRawData());
                    serviceBook.setService_price_type(srvMeService.getRawData().optString("service_price_type"));
                    serviceBook.setService_Qty(holder.cart_qtny.getText().toString());
                    serviceBook.setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type")))).doubleValue()));

                    // Updates the matching entry exactly as the plus handler does, with the
                    // lowered quantity.
                    for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                        if (ServicesList.selectedService.get(i).getService_id().equals(srvMeService.getService_id())) {
                            ServicesList.selectedService.get(i).setService_Qty(holder.cart_qtny.getText().toString());
                            ServicesList.selectedService.get(i).setServicePrice(String.valueOf(Integer.parseInt(holder.cart_qtny.getText().toString()) * Double.valueOf(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type")))).doubleValue()));
                        }
                    }

                    Log.d("=====1====", "=size====" + ServicesList.selectedService.size() + "===position==" + position + "====" + srvMeService.getService_id());
                    Log.d("=====1====", "=position===1=" + gson.toJson(ServicesList.selectedService));

                    double sum = 0.0;
                    try {
                        for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                            double price = Double.parseDouble(ServicesList.selectedService.get(i).getServicePrice());
                            sum = sum + price;
                        }
                        Float total = Float.parseFloat(String.valueOf(sum));
                        DecimalFormat formatter = new DecimalFormat(" 0.000");
                        ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
                    } catch (Exception e) {
                        //NO OP
                    }


                }
            });

        }

    }

    /**
     * Counts offer rows and service rows alike, since both come from the same list.
     */
    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    /**
     * Asks before replacing the whole cart. Cancel only dismisses the dialog and leaves the cart
     * unchanged.
     */
    private void checkServiceType(final TextView cart_qtny, final TextView add_to_cart, final int position, LinearLayout with_quantity, LinearLayout without_qunatity) {

        final View dialogView = View.inflate(context, R.layout.order_dialog_confirm, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(dialogView);
        final AlertDialog dialog = alert.create();
        // The transparent window background lets the dialog layout's own shape show. getWindow is
        // valid here because create has already run.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final TextView dialog_message = dialogView.findViewById(R.id.message);
        dialog_message.setText(Html.fromHtml(context.getResources().getString(R.string.service_select_alert)));

        dialogView.findViewById(R.id.ok).setOnClickListener(v -> {
            // Must be set before notifyDataSetChanged, so the rebind of this position sees it and
            // adds the service.
            lastSeenPosition = position;
            // All three cart lists are emptied together so they stay aligned with each other.
            ServicesList.selectedService.clear();
            ServicesList.addtocartList.clear();
            ServicesList.addtocartPriceList.clear();
            cart_qtny.setText("1");
            ServicesList.selectedService = new ArrayList<>();
            Float total = Float.parseFloat(String.valueOf(0));
            DecimalFormat formatter = new DecimalFormat(" 0.000");
            ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
            // Rebinds every row. With the cart empty, each row shows the add look, except
            // lastSeenPosition, which onBindViewHolder adds during the rebind.
            notifyDataSetChanged();
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Price type "1" gives the price_hr label. Every other value, including empty text, gives
     * price_per_hour.
     */
    private String getPriceLabel(String price_type) {
        if (price_type.equalsIgnoreCase("1")) {
            return context.getResources().getString(R.string.price_hr);
        } else
            return context.getResources().getString(R.string.price_per_hour);
    }

    /**
     * Builds the JSON key holding a service's unit price. Example: with GM.isSubscribed true and
     * type "2" it returns "amc_min_visit_charge"; with it false and type "3" or "" it returns
     * "per_hour_charge".
     */
    private String getPriceKey(String price_type) {
        String prefix = "";
        if (GM.isSubscribed(context)) {
            prefix = "amc_";
        }
        if (price_type.equalsIgnoreCase("1")) {
            return prefix + "min_visit_charge";
        } else if (price_type.equalsIgnoreCase("2")) {
            return prefix + "min_visit_charge";
        } else {
            return prefix + "per_hour_charge";
        }
    }


    /**
     * Appends a new entry with quantity 1 and no duplicate check. Callers only reach it after
     * finding the row's label set to add, or through the post-dialog rebind with an empty cart.
     */
    private void addServiceToCart(TextView add_to_cart, int position, LinearLayout with_quantity, LinearLayout without_quantity) {
        final SrvMeService srvMeService = itemsList.get(position);

        add_to_cart.setText(context.getResources().getString(R.string.delete));
        add_to_cart.setBackgroundResource(R.drawable.addtodelete);
        add_to_cart.setTextColor(context.getResources().getColor(R.color.red));

        ServiceBook serviceBook = new ServiceBook();
        serviceBook.setService_id(srvMeService.getService_id());
        serviceBook.setRawData(srvMeService.getRawData());
        serviceBook.setService_price_type(srvMeService.getRawData().optString("service_price_type"));
        serviceBook.setService_Qty("1");
        // The price field found by getPriceKey must hold a number, because empty text makes
        // Double.valueOf throw. Example: "2.000" gives the line price "2.0".
        serviceBook.setServicePrice(String.valueOf(Integer.parseInt("1") * Double.valueOf(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type")))).doubleValue()));

        // The three cart lists grow together, one element each per added service.
        ServicesList.selectedService.add(serviceBook);
        ServicesList.addtocartList.add(srvMeService.getService_id());
        ServicesList.addtocartPriceList.add(srvMeService.getRawData().optString(getPriceKey(srvMeService.getRawData().optString("service_price_type"))));

        if (ServicesList.selectedService.size() != 0) {
            if (srvMeService.getRawData().optString("quantity_available").equalsIgnoreCase("no") || srvMeService.getRawData().optString("quantity_available").equalsIgnoreCase("no")) {
                without_quantity.setVisibility(View.VISIBLE);
                with_quantity.setVisibility(View.GONE);
            } else {
                without_quantity.setVisibility(View.GONE);
                with_quantity.setVisibility(View.VISIBLE);
            }

            // After an add the cart has at least one entry, so the continue bar is enabled and
            // shown.
            ServicesList.bottom_continue.setEnabled(true);
            ServicesList.bottom_continue.setVisibility(View.VISIBLE);
            ServicesList.bottom_pricedetails.setVisibility(View.VISIBLE);
            ServicesList.txt_continue.setText(context.getResources().getString(R.string.continues));
            ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app);
            ServicesList.txt_continue.setTextColor(Color.parseColor("#ffffff"));


            double sum = 0.0;
            try {
                for (int i = 0; i < ServicesList.selectedService.size(); i++) {
                    double price = Double.parseDouble(ServicesList.selectedService.get(i).getServicePrice());
                    sum = sum + price;
                }
                Float total = Float.parseFloat(String.valueOf(sum));
                // Same formatting as elsewhere: a single entry priced "2.0" shows as " 2.000"
                // followed by the kwd label.
                DecimalFormat formatter = new DecimalFormat(" 0.000");
                ServicesList.items_price.setText(Html.fromHtml(formatter.format(total) + "</b>") + " " + context.getResources().getString(R.string.kwd));
            } catch (Exception e) {
                //NO OP
            }

        } else {
            ServicesList.bottom_continue.setEnabled(false);
            ServicesList.bottom_pricedetails.setVisibility(View.GONE);
            ServicesList.txt_continue.setText(context.getResources().getString(R.string.empty_cart));
            ServicesList.txt_continue.setTextColor(Color.parseColor("#80928e"));
            ServicesList.txt_continue.setBackgroundResource(R.drawable.buttonshape_app_disabled);
        }

        // Shown after the cart is updated, and only when the alert text under the resource-named
        // key is non-empty and is not the word null in any case.
        if (!srvMeService.getRawData().optString(context.getResources().getString(R.string.customer_alert)).isEmpty() && !srvMeService.getRawData().optString(context.getResources().getString(R.string.customer_alert)).equals("") && !srvMeService.getRawData().optString(context.getResources().getString(R.string.customer_alert)).equalsIgnoreCase("null") && !srvMeService.getRawData().optString(context.getResources().getString(R.string.customer_alert)).equalsIgnoreCase(null)) {
            GM.showAlert(context, srvMeService.getRawData().optString(context.getResources().getString(R.string.customer_alert)));
        }
    }


    /**
     * Sends "Service Added to Cart" with language, platform, the guest customer's email and
     * mobile, the stored GAID and the service name. Any exception is printed, so a failed event
     * never stops the cart tap.
     */
    private void registerMixpanelEvent(String serviceName) {
        try {
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
            new MixpanelHelper().update(mixpanelAPI, "Service Added to Cart", new MixItem("s_language", InfoHelperKt.getLanguage(context)), new MixItem("s_platform", InfoHelperKt.getPlatform()), new MixItem("s_email", GM.getGuestCustomer(context).getEmail()), new MixItem("s_userPhoneNumber", GM.getGuestCustomer(context).getMobile()), new MixItem("s_ga_id", GM.get(context, "GAID")), new MixItem("service_name", serviceName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
