/*
 * Shows the top-level service categories as cards, each with an icon and a name read from the
 * entry's raw JSON. Tapping a card logs an analytics event and records the category id in GM's
 * static fields. It then moves one level down: into the sub-category list through HomeFragment or
 * Search when sub-categories exist, otherwise into the service list through Search or Dashboard.
 * Which screen gets the call depends on the fragment passed in and on the runtime type of the
 * context. When a missing JSON key makes these checks throw, the tap falls back to loading the
 * category's services directly.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.Search;
import com.dalvolin.srvme.fragments.HomeFragment;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.utitlities.GM;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyviewHolder> {

    private List<SrvMeService> itemsList;
    /**
     * Static, so every instance shares one context, and each new adapter replaces it for the ones
     * already created.
     */
    public static Context context;
    private static final String TAG ="CategoriesAdapter";
    String url = "";

    public static DashboardPojo pref;

    int counter;
    String respRegData;
    private Fragment homeFragment;

    /**
     * With a null homeFragment, taps on categories that have sub-categories go to a Search context
     * instead.
     */
    public CategoriesAdapter(Context c, List<SrvMeService> items, HomeFragment homeFragment) {
        context = c;
        itemsList = items;
        this.homeFragment = homeFragment;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categoriesadapter, null);

        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {

        SrvMeService model = itemsList.get(position);


        Glide.with(context).load(model.getRawData().optString("category_icon"))
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)

                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.banner_name);
        // The JSON key for the name is itself a string resource, so the field that is read can
        // differ by locale.
        holder.category_name.setText(model.getRawData().optString(context.getResources().getString(R.string.category_name)));


        holder.catView.setOnClickListener(view -> {
            try {
                registerMixpanelEvent(model.getRawData().optString(context.getResources().getString(R.string.category_name)));

                // Set before any check below, so it holds this category even when a later step
                // throws.
                GM.category_id = model.getRawData().optString("category_id");

                // optJSONArray returns null when "sub_category" is absent, so length() throws and
                // the catch below loads the services instead; an empty array falls through to the
                // service_list check.
                if (model.getRawData().optJSONArray("sub_category").length() > 0) {
                    if (homeFragment !=null){
                        // The constructor only accepts a HomeFragment, so this test passes
                        // whenever the field is non-null.
                        if (homeFragment instanceof HomeFragment){
                            ((HomeFragment) homeFragment).showNextLevel(model.getRawData(),model.getRawData().optJSONArray("sub_category") );
                        }
                    }else {
                        // If the context is not a Search, this tap goes no further.
                        if (context instanceof Search) {
                            ((Search) context).showNextLevel(model.getRawData(), model.getRawData().optJSONArray("sub_category"));
                        }
                    }

                    // Recorded only on the sub-category path, after the next level has been shown.
                    GM.parent_id = model.getRawData().optString("category_id");
                } else {
                    // An absent "service_list" object throws here too and reaches the same
                    // fallback; an empty one leaves the tap with no navigation.
                    if (model.getRawData().optJSONObject("service_list").length() > 0) {
                        if (context instanceof Search){
                            ((Search)context).loadSubServices(model.getRawData());
                        }
                        else if (context instanceof Dashboard){
                            ((Dashboard)context).loadSubServices(model.getRawData());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    // This fallback runs for entries whose checks threw. A context that is neither
                    // Search nor Dashboard gets no navigation, and a second failure is only
                    // printed.
                    if (context instanceof Search){
                        ((Search)context).loadSubServices(model.getRawData());
                    }
                    else if (context instanceof Dashboard){
                        ((Dashboard)context).loadSubServices(model.getRawData());
                    }
                } catch (Exception el) {
                    el.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {

        ImageView banner_name;
        TextView category_name;
        CardView catView;

        public MyviewHolder(View inflate) {
            super(inflate);

            catView = inflate.findViewById(R.id.catView);
            banner_name = inflate.findViewById(R.id.banner_name);
            category_name = inflate.findViewById(R.id.category_name);
        }
    }

    /**
     * Logs "Main Service Category Clicked" with the same user properties as AmazingAdapter plus
     * the category name. Its own catch keeps a tracking failure from reaching the fallback in the
     * click handler.
     */
    private void registerMixpanelEvent(String rawData) {
        try {
            MixpanelHelper mixpanel = new MixpanelHelper();
            mixpanel.update(
                    MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN"),
                    "Main Service Category Clicked",
                    new MixItem("s_language", InfoHelperKt.getLanguage(context)),
                    new MixItem("s_platform", InfoHelperKt.getPlatform()),
                    new MixItem("s_ga_id", GM.get(context, "GAID")),
                    new MixItem("s_email", GM.getGuestCustomer(context).getEmail()),
                    new MixItem("s_userPhoneNumber", GM.getGuestCustomer(context).getMobile()),
                    new MixItem("category_name", rawData)
            );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
