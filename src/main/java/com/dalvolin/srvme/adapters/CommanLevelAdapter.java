/*
 * Shows one level of the service tree. Each row either links to a service or, when the entry
 * carries offers, hides that link and shows a nested list of offers instead. Binding parses the
 * entry's "paroffers" JSON into OffersDiscounts objects and passes them, with a ServiceOffer built
 * from the same entry, to a new OffersDiscountsAdapter in the row's inner RecyclerView. Tapping
 * the link saves the chosen ids through GM.save, copies a few values into adapter fields, and
 * routes to ServicesList or to HomeFragment.loadSubServices depending on the entry's offers and
 * sub-service flags. The routing fields and offersList are shared by all rows and are overwritten
 * by later binds and taps.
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
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.fragments.HomeFragment;
import com.dalvolin.srvme.models.OffersDiscounts;
import com.dalvolin.srvme.models.ServiceOffer;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommanLevelAdapter extends RecyclerView.Adapter<CommanLevelAdapter.MyviewHolder> {

    private List<SrvMeService> itemsList;
    public Context context;
    /**
     * This field and the two below are set from the tapped entry on every click and read later in
     * the same click handler.
     */
    private String level_allowed = "";
    private String intentServiceNAME = "";
    private JSONObject servicePrevObject;
    private static final String TAG ="CommanLevelAdapter";
    private GestureDetector mGestureDetector;
    public static DashboardPojo pref;
    /**
     * Replaced with a fresh list before it is filled, so a nested adapter created for an earlier
     * row keeps its own list.
     */
    private List<OffersDiscounts> offersList = new ArrayList<>();
    private String level;

    public CommanLevelAdapter(Context c, List<SrvMeService> items) {
        context = c;
        itemsList = items;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.levelcategories, parent, false);

        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, final int position) {

        final SrvMeService model = itemsList.get(position);
        // Reset on each bind because the offers branch hides it, and a recycled holder may arrive
        // hidden.
        holder.item_click.setVisibility(View.VISIBLE);

        // The "-9" id takes the model's own name; any other id, including "-1", reads the name
        // field whose key is the service_name_key resource.
        if (model.getService_id().equalsIgnoreCase("-9")) {
            holder.item_name.setText(model.getService_name());
        }
        else if (model.getService_id().equalsIgnoreCase("-1")) {
            holder.item_name.setText(model.getRawData().optString(context.getString(R.string.service_name_key)));
        }
        else {
            holder.item_name.setText(model.getRawData().optString(context.getString(R.string.service_name_key)));
        }

        // optString gives "" both for a missing key and for an empty value, so either case counts
        // as having no offers and shows the plain icon row.
        if (model.getRawData().optString("offers").isEmpty()) {
            holder.offers_discount_recycler.setVisibility(View.GONE);

            Glide.with(context).load(model.getIcon())
                    .thumbnail(0.5f)
                    .error(R.drawable.logo_small)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_icon);
        }
        else {
            try {
                // optString returns a JSON array value as its text, so "paroffers" parses here
                // whether it is stored as an array or as a string; [{"adofferid":"7"}] builds one
                // OffersDiscounts with id "7".
                if (!model.getRawData().optString("paroffers").isEmpty()) {
                    JSONArray arr = new JSONArray(model.getRawData().optString("paroffers"));
                    if (arr.length() > 0) {
                        offersList = new ArrayList<>();
                        for (int i=0; i<arr.length(); i++) {

                            JSONObject offer = arr.getJSONObject(i);
                            OffersDiscounts offerDiscount = new OffersDiscounts();

                            // optString is used for each field, so an absent key gives an empty
                            // string instead of failing.
                            offerDiscount.setAdoffer_name(offer.optString(context.getResources().getString(R.string.adoffer_name)));
                            offerDiscount.setAdoffer_icon_path(offer.optString("adoffer_icon_path"));
                            offerDiscount.setAdofferid(offer.optString("adofferid"));

                            offersList.add(offerDiscount);
                        }

                        // By this point the list has one entry per array element, so this holds
                        // whenever the loop finished.
                        if (offersList.size() != 0) {
                            holder.item_click.setVisibility(View.GONE);
                            holder.offers_discount_recycler.setVisibility(View.VISIBLE);

                            ServiceOffer serviceOffer = new ServiceOffer(itemsList.get(position).getRawData());
                            // A new nested adapter is set on each bind, so a recycled row shows
                            // the offers of its current entry.
                            holder.offers_discount_recycler.setAdapter(new OffersDiscountsAdapter(context, offersList, serviceOffer));
                        }
                    }
                    else {
                        // An empty "paroffers" array shows the row's link with the placeholder
                        // logo, as a missing one does, and no offers.
                        holder.offers_discount_recycler.setVisibility(View.GONE);
                        holder.item_icon.setImageResource(R.drawable.logo_small);
                    }
                }
                else {
                    offersList = new ArrayList<>();

                    holder.offers_discount_recycler.setVisibility(View.GONE);
                    holder.item_icon.setImageResource(R.drawable.logo_small);
                }
            }
            catch (Exception ex) {
                // Invalid "paroffers" text lands here after the name is set, and the row's link
                // stays visible as reset above.
                ex.printStackTrace();
            }
        }

        holder.item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written through GM.save on every tap, whichever route follows; is_warranty is
                // always written as "no" here.
                GM.save(context, "selected_category_id",  model.getRawData().optString("alertcategory_id"));
                GM.save(context, "selected_service_id",  model.getService_id());
                GM.save(context, "overload_date",  model.getRawData().optString("overload_date"));
                GM.save(context, "is_warranty", "no");
                GM.save(context, "categorylevel",  model.getService_name());
                servicePrevObject = model.getRawData();
                level_allowed = model.getRawData().optString("category_levelvalue");
                intentServiceNAME = model.getRawData().optString("service_name");

                Log.d("=====1====",""+"====="+servicePrevObject);
                Log.d("=====2====",""+"====="+level_allowed);
                Log.d("=====3====",""+"====="+intentServiceNAME);

                // Entries with offers skip the sub-service checks and open ServicesList with their
                // own level; for these entries the link is hidden when at least one offer parsed.
                if (model.getRawData().optString("offers").isEmpty()) {
                    Log.d("=====4GM====",""+"===1=="+servicePrevObject);
                    // The sub-service flag must be non-null. The two tests do not cover each
                    // other: "true" with an empty list, or "false" with a non-empty one, fails
                    // both and reaches HomeFragment.loadSubServices.
                    if(model.getHas_sub_service().equalsIgnoreCase("true") && !model.getSub_services().isEmpty()) {
                        Log.d("=====4GM====",""+"==2==="+servicePrevObject);

                        context.startActivity(new Intent(context, ServicesList.class)
                                .putExtra("serviceObject", model.getRawData().toString())
                                .putExtra("level_allowed", level_allowed)
                                .putExtra("intentServiceNAME", intentServiceNAME));
                    }
                    else {
                        Log.d("=====4GM====",""+"====3="+servicePrevObject);

                        if (model.getHas_sub_service().equalsIgnoreCase("false") && model.getSub_services().isEmpty())
                        {
                            Log.d("=====4GM====",""+"====3222="+servicePrevObject);
                            // A leaf service opens ServicesList with level "searchservice" and the
                            // model's name instead of the raw "service_name".
                            context.startActivity(new Intent(context, ServicesList.class)
                                    .putExtra("serviceObject", model.getRawData().toString())
                                    .putExtra("level_allowed", "searchservice")
                                    .putExtra("intentServiceNAME", model.getService_name()));
                        }else{
                            // A static call on HomeFragment, passing the values copied into this
                            // adapter's fields above.
                            HomeFragment.loadSubServices(servicePrevObject,level_allowed,intentServiceNAME);
                        }
                    }
                }
                else {
                    Log.d("=====4GM====",""+"===4=="+servicePrevObject);
                    context.startActivity(new Intent(context, ServicesList.class)
                            .putExtra("serviceObject", model.getRawData().toString())
                            .putExtra("level_allowed", level_allowed)
                            .putExtra("intentServiceNAME", intentServiceNAME));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {

        ImageView item_icon;
        TextView item_name;
        LinearLayout item_click;
        RecyclerView offers_discount_recycler;

        public MyviewHolder(View inflate) {
            super(inflate);

            item_click = inflate.findViewById(R.id.item_click);
            item_icon = inflate.findViewById(R.id.item_icon);
            item_name = inflate.findViewById(R.id.item_name);
            // itemView is the view just passed to super, so this is the same lookup as the lines
            // above.
            offers_discount_recycler = itemView.findViewById(R.id.offers_discount_recycler);

            // Created per holder but stored in one adapter field, so the field holds the latest
            // holder's detector. The listener field is initialized when the adapter is built,
            // before any holder exists.
            mGestureDetector = new GestureDetector(context, simpleOnGestureListener);
            // With nested scrolling off, the outer list handles scrolling for the inner offers
            // list. The vertical layout manager is set once here, so binds only swap adapters.
            offers_discount_recycler.setNestedScrollingEnabled(false);
            offers_discount_recycler.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true reports every single tap as handled to whatever detector uses this
            // listener.
            return true;
        }
    };
}
