/*
 * Binds search results into a list of category-level rows, each showing a name and either a single
 * icon or a nested list of offer rows built from the row's JSON. Tapping a row first stores the
 * selection through GM. It then either opens ServicesList with the raw JSON or asks Search to load
 * sub services at level "2". The click handler writes the adapter-wide fields servicePrevObject,
 * level_allowed and intentServiceNAME and reads them back within the same tap, so the values
 * always belong to the row just tapped.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.Search;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.models.OffersDiscounts;
import com.dalvolin.srvme.models.ServiceOffer;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCommanLevelAdapter extends RecyclerView.Adapter<SearchCommanLevelAdapter.MyviewHolder> {

    /**
     * Held by reference as passed in; getItemCount and onBindViewHolder both read this same list.
     */
    private List<SrvMeService> itemsList;
    public Context context;
    private static final String TAG = "SearchCommanLevelAdapter";
    public static DashboardPojo pref;
    private JSONObject servicePrevObject;
    private String level_allowed = "";
    private String intentServiceNAME = "";
    private String level ;
    /**
     * Reassigned to a fresh list before each rebuild, so every OffersDiscountsAdapter created in a
     * bind keeps the list built for its own row, even though this one field is shared by all rows.
     */
    private List<OffersDiscounts> offersList = new ArrayList<>();
    private GestureDetector mGestureDetector;

    public SearchCommanLevelAdapter(Context context, List<SrvMeService> itemsList) {
        this.context = context;
        this.itemsList = itemsList;

    }

    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.levelcategories, parent, false);
        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {

        final SrvMeService item = itemsList.get(position);
        // Holders are recycled and a previous bind may have hidden this row when it showed offers,
        // so visibility is reset before the offer branch decides again.
        holder.item_click.setVisibility(View.VISIBLE);
        // Rows with id "-9" take their name from the model. Every other id, including "-1", reads
        // the raw JSON under the key held in R.string.service_name_key.
        if (item.getService_id().equalsIgnoreCase("-9")) {
            holder.item_name.setText(item.getService_name());
        } else if (item.getService_id().equalsIgnoreCase("-1")) {
            holder.item_name.setText(item.getRawData().optString(context.getString(R.string.service_name_key)));
        } else {
            holder.item_name.setText(item.getRawData().optString(context.getString(R.string.service_name_key)));

        }

        // A missing "offers" key also gives an empty string here, so such rows take this plain
        // path with no nested list and an icon loaded by Glide, which falls back to logo_small if
        // the load fails.
        if (item.getRawData().optString("offers").isEmpty()) {

            holder.offers_discount_recycler.setVisibility(View.GONE);
            Glide.with(context)
                    .load(item.getIcon())
                    .thumbnail(0.5f)
                    .error(R.drawable.logo_small)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_icon);

        } else {


            try {
                // "paroffers" holds JSON text rather than a nested array, so it is parsed with new
                // JSONArray. Malformed text throws, and the catch below only prints the trace.
                if (!item.getRawData().optString("paroffers").isEmpty()) {

                    JSONArray array = new JSONArray(item.getRawData().optString("paroffers"));
                    if (array.length() > 0) {
                        offersList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject offer = array.getJSONObject(i);
                            OffersDiscounts offerDiscount = new OffersDiscounts();
                            offerDiscount.setAdoffer_name(offer.optString(context.getResources().getString(R.string.adoffer_name)));
                            offerDiscount.setAdoffer_icon_path(offer.optString("adoffer_icon_path"));
                            offerDiscount.setAdofferid(offer.optString("adofferid"));
                            offersList.add(offerDiscount);
                        }
                        // For example, two entries in "paroffers" give two OffersDiscounts. The
                        // clickable row is then hidden and the nested list of those two offers is
                        // shown in its place.
                        if (offersList.size() != 0) {
                            holder.item_click.setVisibility(View.GONE);
                            holder.offers_discount_recycler.setVisibility(View.VISIBLE);
                            // The nested adapter gets the parent service's raw JSON wrapped in a
                            // ServiceOffer, along with the offer list.
                            ServiceOffer serviceItem = new ServiceOffer(itemsList.get(position).getRawData());
                            holder.offers_discount_recycler.setAdapter(new OffersDiscountsAdapter(context, offersList, serviceItem));
                        }


                    } else {

                        // An empty "paroffers" array shows the clickable row with the default logo,
                        // as a missing one does, and no offers.
                        holder.offers_discount_recycler.setVisibility(View.GONE);
                        holder.item_icon.setImageResource(R.drawable.logo_small);

                    }


                } else {

                    // "offers" is set but "paroffers" is empty or absent: no nested list is shown,
                    // and the row shows the default logo instead of a Glide-loaded icon.
                    offersList = new ArrayList<>();
                    holder.offers_discount_recycler.setVisibility(View.GONE);
                    holder.item_icon.setImageResource(R.drawable.logo_small);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A new listener is set on every bind and replaces the previous one, so a recycled view
        // always acts on the item it currently shows.
        holder.item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values the next screens read from GM. "is_warranty" is always "no" from this
                // path. "categorylevel" takes the model's service name, while intentServiceNAME
                // below takes the raw "service_name" key.
                GM.save(context, "selected_category_id", item.getRawData().optString("alertcategory_id"));
                GM.save(context, "selected_service_id", item.getService_id());

                GM.save(context, "overload_date", item.getRawData().optString("overload_date"));
                GM.save(context, "is_warranty", "no");
                GM.save(context, "categorylevel",item.getService_name());
                servicePrevObject = item.getRawData();
                level_allowed = item.getRawData().optString("category_levelvalue");
                intentServiceNAME = item.getRawData().optString("service_name");
                Log.d("=====1====","====="+servicePrevObject);
                Log.d("=====2====","====="+level_allowed);
                Log.d("=====3====","====="+intentServiceNAME);
                // Routing: with no offers, a row whose has_sub_service is "true" and whose sub
                // services are non-empty opens ServicesList. Any other row without offers goes to
                // Search.loadSubServices. A row with offers always opens ServicesList.
                if (item.getRawData().optString("offers").isEmpty()) {
                    if (item.getHas_sub_service().equalsIgnoreCase("true") && !item.getSub_services().isEmpty()) {
                        context.startActivity(new Intent(context, ServicesList.class).putExtra("serviceObject", item.getRawData().toString())
                                .putExtra("level_allowed", level_allowed)
                                .putExtra("intentServiceNAME", intentServiceNAME));
                    } else {
                        // Called statically on Search, so this branch needs no activity instance
                        // from context.
                        Search.loadSubServices(servicePrevObject, level_allowed, intentServiceNAME, "2");
                    }
                } else {


                    Intent intent = new Intent(context, ServicesList.class).putExtra("serviceObject", item.getRawData().toString())
                            .putExtra("level_allowed", level_allowed)
                            .putExtra("intentServiceNAME", intentServiceNAME);
                    context.startActivity(intent);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Inner, not static, so each holder can read the adapter's context and set its
     * mGestureDetector.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView item_icon;
        TextView item_name;
        LinearLayout item_click;
        RecyclerView offers_discount_recycler;

        public MyviewHolder(View view) {
            super(view);
            item_click = view.findViewById(R.id.item_click);
            item_icon = view.findViewById(R.id.item_icon);
            item_name = view.findViewById(R.id.item_name);

            offers_discount_recycler = itemView.findViewById(R.id.offers_discount_recycler);
            // Each new holder replaces the one adapter-wide detector. Its listener returns true
            // for every single tap up.
            mGestureDetector = new GestureDetector(context, simpleOnGestureListener);
            // With nested scrolling off, the offer list moves with the outer list. Its layout
            // manager is set once per holder, while its adapter is set on each bind.
            offers_discount_recycler.setNestedScrollingEnabled(false);
            offers_discount_recycler.setLayoutManager(new LinearLayoutManager(context));



        }
    }

}
