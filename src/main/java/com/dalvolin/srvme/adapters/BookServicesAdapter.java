/*
 * Lists the services in a booking summary, one row each with an icon, the service name, the
 * category name and a quantity that is shown only when it isn't "1". The adapter only displays
 * rows; binding attaches no click handling. Two private helpers map a service type code to a price
 * field key and to a price label string.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.Services;

import java.text.NumberFormat;
import java.util.ArrayList;

public class BookServicesAdapter extends RecyclerView.Adapter<BookServicesAdapter.MyviewHolder> {

    private ArrayList<Services> itemsList =new ArrayList<>();
    public Context context;
    NumberFormat format;
    private static final String TAG ="BookServicesAdapter";

    public static DashboardPojo pref;

    public BookServicesAdapter(Context c, ArrayList<Services> items) {
        context = c;
        itemsList = items;
    }
    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both branches inflate booksummaryadapter, so every view type gets the same row layout.
        View itemView;
        if (viewType == 0)
            itemView  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.booksummaryadapter, parent, false);
        else
            itemView  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.booksummaryadapter, parent, false);
        return new MyviewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {

        final Services model = itemsList.get(position);

        // A new NumberFormat for the default locale is fetched on every bind.
        format = NumberFormat.getInstance();

        Glide.with(context).load(model.getService_icon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.item_icon);
        holder.item_name.setText(model.getService_name());

        holder.item_description.setText(model.getCategory_name());

        // Quantity must not be null. Only the text "1" hides the count; "2" or "10" shows it. Both
        // branches set visibility, so a recycled row never keeps the hidden or shown state of
        // another service.
        if(model.getQuantity().equalsIgnoreCase("1")){
            holder.item_quantity.setVisibility(View.GONE);
        }
        else{
            holder.item_quantity.setVisibility(View.VISIBLE);
            holder.item_quantity.setText(model.getQuantity());
        }

    }

    /**
     * Codes "1" and "2" both map to "min_visit_charge"; any other code, such as "3" or an empty
     * string, maps to "per_hour_charge". A null type throws.
     */
    private String getPriceKey(String type) {
        if (type.equalsIgnoreCase("1")) {
            return "min_visit_charge";
        } else if (type.equalsIgnoreCase("2")) {
            return "min_visit_charge";
        }
        return "per_hour_charge";
    }

    /**
     * Only code "1" gets the price_hr string; every other code gets price_per_hour. Both are read
     * from the context's resources, so they follow the app's locale.
     */
    private String getPriceLabel(String type) {
        if (type.equalsIgnoreCase("1")) {
            return context.getResources().getString(R.string.price_hr);
        }
        return context.getResources().getString(R.string.price_per_hour);
    }


    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    public class MyviewHolder extends RecyclerView.ViewHolder {

        ImageView item_icon;
        TextView item_name;
        TextView item_description,item_quantity;
        LinearLayout item_click;

        /**
         * Looks up the row's views once, when the holder is created, so binding only sets their
         * contents.
         */
        public MyviewHolder(View inflate) {
            super(inflate);

            item_click = inflate.findViewById(R.id.item_click);
            item_icon = inflate.findViewById(R.id.item_icon);
            item_name = inflate.findViewById(R.id.item_name);
            item_description = inflate.findViewById(R.id.item_description);
            item_quantity = inflate.findViewById(R.id.item_quantity);

        }
    }

}
