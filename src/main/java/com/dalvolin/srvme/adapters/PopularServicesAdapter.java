/*
 * Shows popular services as image tiles, each with a name and a title whose zero decimals are
 * stripped. Tapping a tile's image first logs a Mixpanel event and then opens ServicesList with
 * that single service's raw JSON wrapped in a JSON array.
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

public class PopularServicesAdapter extends RecyclerView.Adapter<PopularServicesAdapter.MyviewHolder> {
    private static final String TAG = "PopularServicesAdapter";
    private List<DashboardPojo> itemsList;
    public Context context;
    int counter;
    public static DashboardPojo pref;
    String respRegData, url = "";

    public PopularServicesAdapter(Context context, List<DashboardPojo> itemsList) {
        this.context = context;
        this.itemsList = itemsList;


    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popularadapter, parent, false);
        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        DashboardPojo pojo = itemsList.get(position);
        // The tile image comes from the service icon URL; if the load fails, the small logo is
        // shown instead.
        Glide.with(context).load(pojo.getServiceoth_icon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.offer_icon);

        holder.service_name.setText(pojo.getService_name());
        // Drop ".000" decimals, in Latin and in Eastern Arabic digits
        String serviceTitle = pojo.getRawData().optString("service_title_added")
                .replace(".000", "")
                .trim()
                .replace(".۰۰۰", "").trim();
        holder.type_price.setText(serviceTitle);

        // Only the image responds to taps. The analytics call catches its own exceptions, so a
        // logging failure never blocks opening the list.
        holder.offer_icon.setOnClickListener(view -> {
            registerMixpanelEvent(pojo.getRawData());
            JSONArray serviceArray = new JSONArray();
            // ServicesList receives a one-element array holding the tapped service's raw JSON,
            // along with level_allowed "1" and the service name.
            serviceArray.put(pojo.getRawData());

            Intent intent = new Intent(context, ServicesList.class);
            intent.putExtra("serviceInfo", serviceArray.toString());
            intent.putExtra("level_allowed", "1");
            intent.putExtra("intentServiceNAME", pojo.getRawData().optString("service_name"));
            context.startActivity(intent);


        });

    }

    /**
     * Returns the price_hr string when typetext is "1" and the price_per_hour string for any other
     * value.
     */
    private String getPriceLabel(String typetext) {
        String label = "";
        if (typetext.equalsIgnoreCase("1")) {
            label = context.getResources().getString(R.string.price_hr);
        } else label = context.getResources().getString(R.string.price_per_hour);
        return label;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {

        TextView service_name, type_price;
        PorterShapeImageView offer_icon;

        public MyviewHolder(View view) {
            super(view);
            offer_icon = view.findViewById(R.id.offer_icon);
            service_name = view.findViewById(R.id.service_name);
            type_price = view.findViewById(R.id.type_price);
        }
    }

    /**
     * Gets the Mixpanel instance for the token and records "Popular Service Clicked" with
     * language, platform, GAID, the guest customer's email and mobile, and the service name.
     */
    private void registerMixpanelEvent(JSONObject rawData) {
        try {
            MixpanelHelper mixpanelHelper = new MixpanelHelper();
            MixpanelAPI mMixpanel = MixpanelAPI.getInstance(context,
                    "YOUR_MIXPANEL_TOKEN");
            mixpanelHelper.update(mMixpanel,
                    "Popular Service Clicked",
                    new MixItem("s_language", InfoHelperKt.getLanguage(context)),
                    new MixItem("s_platform", InfoHelperKt.getPlatform()),
                    new MixItem("s_ga_id", GM.get(context, "GAID")),
                    new MixItem("s_email", GM.getGuestCustomer(context).getEmail()),
                    new MixItem("s_userPhoneNumber", GM.getGuestCustomer(context).getMobile()),

                    new MixItem("popularservice_name", rawData.optString("service_name")));

        } catch (Exception e) {
            // Any failure, for example no guest customer being stored, is printed and the event is
            // skipped.
            e.printStackTrace();
        }
    }


}
