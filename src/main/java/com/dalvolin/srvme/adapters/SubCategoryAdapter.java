/*
 * Shows category JSON objects as cards and routes each tap to the hosting ChildCategoriesList. An
 * "offer_icon" card loads offers, a card with a non-empty "sub_category" opens the next level, and
 * any other card loads its services. The subSubLevel flag, set once a card opens a deeper level,
 * picks loadSubSubServices over loadSubServices. Every tap also sends a Mixpanel event before
 * routing, and every route casts context to ChildCategoriesList.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.ChildCategoriesList;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
    private Context context;
    private ArrayList<JSONObject> itemList = new ArrayList<>();

    /**
     * Shared by all cards of this adapter instance. Once set to true it stays true, as nothing
     * shown clears it.
     */
    private boolean subSubLevel = false;

    public SubCategoryAdapter(Context context, ArrayList<JSONObject> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_view, parent, false);
        return new SubCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        JSONObject items = itemList.get(position);
        // The name key is the text of R.string.category_name.
        holder.name.setText(items.optString(context.getResources().getString(R.string.category_name)));
        // The value "offer_icon" in category_icon marks an offer card. Such a card shows the extra
        // view and a local drawable instead of a Glide load.
        if (items.optString("category_icon").equalsIgnoreCase("offer_icon")) {
            holder.offerCardExtraView.setVisibility(View.VISIBLE);
        } else {
            holder.offerCardExtraView.setVisibility(View.GONE);
        }
        // An empty category_icon falls back to app_icon. Any other value is treated as something
        // Glide loads.
        if (!items.optString("category_icon").isEmpty()) {
            if (items.optString("category_icon").equalsIgnoreCase("offer_icon")) {
                holder.icon.setImageResource(R.drawable.offer_icon);
            }else {
                Glide.with(context).load(items.optString("category_icon")).into(holder.icon);
            }
        } else {
            holder.icon.setImageResource(R.drawable.app_icon);
        }

        // optJSONArray returns null when "sub_category" is absent or not an array, and calling
        // length on it throws. The catch then retries using the name check and "service_list". For
        // example, a card with no "sub_category" but a filled "service_list" reaches
        // loadSubServices through the catch path.
        holder.subCategoryView.setOnClickListener(view -> {
            try {
                registerMixpanelEvent(items.optString(context.getResources().getString(R.string.category_name)));
                if  (items.optString("category_icon").equalsIgnoreCase("offer_icon")) {
                    ((ChildCategoriesList) context).loadOffers(items);
                } else  if (items.optJSONArray("sub_category").length() > 0) {
                    ((ChildCategoriesList) context).showNextLevel(items, items.optJSONArray("sub_category"));
                    // Set after showNextLevel, marking that later service loads from this adapter
                    // use the sub-sub variant.
                    GM.cate_child_id = items.optString("category_id");
                    subSubLevel = true;
                } else if (items.optJSONObject("service_list").length() > 0) {
                    if (subSubLevel) {
                        ((ChildCategoriesList) context).loadSubSubServices(items);
                    } else {
                        ((ChildCategoriesList) context).loadSubServices(items);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Here the name is read under the literal key "category_name" rather than the
                    // resource key used above. A match with R.string.other loads the "other"
                    // services.
                    if (items.optString("category_name").equalsIgnoreCase(context.getString(R.string.other))) {
                        ((ChildCategoriesList) context).loadOtherServices(items);
                    } else if (items.optJSONObject("service_list").length() > 0) {
                        if (subSubLevel) {
                            ((ChildCategoriesList) context).loadSubSubServices(items);
                        } else {
                            ((ChildCategoriesList) context).loadSubServices(items);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private CardView subCategoryView;
        private TextView name;
        private ImageView icon;
        private View offerCardExtraView;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            subCategoryView = itemView.findViewById(R.id.subCategoryView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            offerCardExtraView = itemView.findViewById(R.id.offerCardExtraView);
        }
    }

    /**
     * Creates a MixpanelHelper on each call and sends "Sub Service Category Clicked" with
     * language, platform, the guest's email and phone, the saved "GAID" value and the category
     * name. Any exception, such as one from the guest lookup, is only printed, so the tap still
     * routes.
     */
    private void registerMixpanelEvent(String subCategoryName) {
        try{

            MixpanelHelper mixpanelHelper = new MixpanelHelper();
            mixpanelHelper.update(MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN"),
                    "Sub Service Category Clicked",
                    new MixItem("s_language", InfoHelperKt.getLanguage(context)),
                    new MixItem("s_platform", InfoHelperKt.getPlatform()),
                    new MixItem("s_email", GM.getGuestCustomer(context).getEmail()),
                    new MixItem("s_userPhoneNumber", GM.getGuestCustomer(context).getMobile()),
                    new MixItem("s_ga_id", GM.get(context, "GAID")),
                    new MixItem("sub_category_name", subCategoryName));

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
