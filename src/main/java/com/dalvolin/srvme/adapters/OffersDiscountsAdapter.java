/*
 * Shows each offer or discount as a row with a name and an icon, and turns a click into a launch
 * of ServicesList for that offer. All rows share one parent ServiceOffer, whose raw JSON supplies
 * the category, service, overload date and offer ids, so only the clicked offer's id, name and
 * icon vary between launches. Before the activity starts, the click passes these values to GM.save
 * under fixed keys.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.models.OffersDiscounts;
import com.dalvolin.srvme.models.ServiceOffer;
import com.dalvolin.srvme.utitlities.GM;

import java.util.List;

public class OffersDiscountsAdapter extends RecyclerView.Adapter<OffersDiscountsAdapter.ViewHolder> {

    public int lastSelectedPosition = -1;
    private List<OffersDiscounts> itemsList;
    private ServiceOffer parentService;
    private Context context;
    private String level;

    public OffersDiscountsAdapter(Context ctx, List<OffersDiscounts> itemsList, ServiceOffer parentService) {
        this.context = ctx;
        this.itemsList = itemsList;
        this.parentService = parentService;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.levelcategories, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OffersDiscounts itemOffer = itemsList.get(position);
        holder.txtTitle.setText(itemOffer.getAdoffer_name());

        // Shows logo_small when the icon fails to load.
        Glide.with(context)
                .load(itemOffer.getAdoffer_icon_path()) .error(R.drawable.logo_small)
                .into(holder.imageView);

        holder.item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // These GM.save calls run before startActivity, with is_warranty fixed to "no" for
                // every offer click; optString gives an empty string for any key missing from the
                // parent's JSON.
                GM.save(context, "selected_offericon", itemOffer.getAdoffer_icon_path());
                GM.save(context, "selected_category_id", parentService.getRawData().optString("alertcategory_id"));
                GM.save(context, "selected_service_id", parentService.getRawData().optString("service_id"));
                GM.save(context, "overload_date", parentService.getRawData().optString("overload_date"));
                GM.save(context, "is_warranty", "no");


                // level_allowed is the fixed value "offersDiscounts", and the offer name goes out
                // as intentServiceNAME.
                context.startActivity(new Intent(context, ServicesList.class)
                        .putExtra("offer_ids", parentService.getRawData().optString("offers"))
                        .putExtra("getAdofferid", itemOffer.getAdofferid())
                        .putExtra("level_allowed", "offersDiscounts")
                        .putExtra("intentServiceNAME", itemOffer.getAdoffer_name()));

            }
        });

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Only item_click, item_name and item_icon are looked up from the levelcategories layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_click;
        TextView txtTitle, txtDesc;
        ImageView imageView;
        RecyclerView offers_discount_recycler;

        public ViewHolder(View itemView) {
            super(itemView);

            item_click = itemView.findViewById(R.id.item_click);
            txtTitle = itemView.findViewById(R.id.item_name);
            imageView = itemView.findViewById(R.id.item_icon);
        }
    }
}
