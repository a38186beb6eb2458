/*
 * Shows a list of offer cards, each with an image, a name and a price with its ".000" decimal part
 * removed. RecyclerView inflates a row in onCreateViewHolder and fills it from the list entry in
 * onBindViewHolder. Tapping a card's image first records an analytics event from the entry's raw
 * JSON, then opens ServicesList with that JSON wrapped in a one-element array. The adapter holds
 * the list it was given by reference, so later changes to that list show only after the owner
 * notifies the adapter.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.roundimageview.PorterShapeImageView;
import com.dalvolin.srvme.utitlities.GM;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazingAdapter extends RecyclerView.Adapter<AmazingAdapter.MyviewHolder>{

    private List<DashboardPojo> itemsList;
    public Context context;
    private static final String TAG ="AmazingAdapter";

    public static DashboardPojo pref;


    /**
     * The list must not be null, since getItemCount reads its size.
     */
    public AmazingAdapter(Context c,List<DashboardPojo> items) {
        context = c;
        itemsList = items;
    }



    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false gives the row layout params from the parent;
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.amazingadapter, parent, false);

        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {

        final DashboardPojo model = itemsList.get(position);
        // A half-size thumbnail shows while the full image loads, and logo_small replaces it if
        // the load fails; the ALL strategy caches both the source and the resized image on disk.
        Glide.with(context).load(model.getService_other_icon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)

                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.offer_icon);
        holder.offer_name.setText(model.getOffer_name());

        try {
            String priceWithPre="";
            priceWithPre = model.getOffer_price();
            // Removes a ".000" decimal part, so "150.000" shows as "150"; the next line does the
            // same for the suffix written with escaped digit characters.
            priceWithPre = priceWithPre.replace(".000", "").trim();
            priceWithPre = priceWithPre.replace(".\u06f0\u06f0\u06f0", "").trim();
            holder.offer_price.setText(priceWithPre);
        }
        catch (Exception e){
            // A missing price shows none, not a recycled row's.
            holder.offer_price.setText("");
            e.printStackTrace();}

        // The listener is set again on every bind, so a recycled holder opens the entry it now
        // shows, not the one it held before.
        holder.offer_icon.setOnClickListener(view -> {
            // Runs before the activity starts, and any exception inside it is caught there, so a
            // tracking failure does not stop the navigation.
            registerMixpanelEvent(model.getRawData());
            JSONArray serviceObjectArray = new JSONArray();
            // ServicesList receives the entry as the JSON text of a one-element array under
            // "serviceInfo", with "level_allowed" fixed at "1".
            serviceObjectArray.put(model.getRawData());
            context.startActivity(
                    new Intent(context, ServicesList.class)
                            .putExtra("serviceInfo", serviceObjectArray.toString())
                            .putExtra("level_allowed", "1")
                            .putExtra("intentServiceNAME", model.getRawData().optString("service_name"))

            );
        });

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {
        TextView offer_name,offer_price;
        PorterShapeImageView offer_icon;
        public MyviewHolder(View inflate) {
            super(inflate);
            offer_icon = inflate.findViewById(R.id.offer_icon);
            offer_name = inflate.findViewById(R.id.offer_name);
            offer_price = inflate.findViewById(R.id.offer_price);

        }
    }

    /**
     * Sends an "Amazing Offer Clicked" event with the user's language, platform, stored GAID,
     * guest email and phone, and the entry's service_name; optString gives an empty name if that
     * key is absent.
     */
    private void registerMixpanelEvent(JSONObject rawData) {
        try {
            MixpanelHelper mixpanel = new MixpanelHelper();
            mixpanel.update(
                    MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN"),
                    "Amazing Offer Clicked",
                    new MixItem("s_language", InfoHelperKt.getLanguage(context)),
                    new MixItem("s_platform", InfoHelperKt.getPlatform()),
                    new MixItem("s_ga_id", GM.get(context, "GAID")),
                    new MixItem("s_email", GM.getGuestCustomer(context).getEmail()),
                    new MixItem("s_userPhoneNumber", GM.getGuestCustomer(context).getMobile()),
                    new MixItem("amazingoffer_name", rawData.optString("service_name"))
            );
        }
        catch (Exception ex) {
            // Any exception while building or sending the event is only printed.
            ex.printStackTrace();
        }
    }

}
