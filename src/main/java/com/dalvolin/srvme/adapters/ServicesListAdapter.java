/*
 * Shows Ticketpojo entries as display-only rows: a category icon and name, plus a service name and
 * quantity read from the entry's raw JSON. An entry with null raw JSON shows an empty service name
 * and no quantity. No click handling is set.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.Ticketpojo;

import java.util.List;

public class ServicesListAdapter extends RecyclerView.Adapter<ServicesListAdapter.MyviewHolder> {

    private List<Ticketpojo> itemsList;
    public Context context;
    private static final String TAG = "ServicesListAdapter";
    public static DashboardPojo pref;

    public ServicesListAdapter(Context context, List<Ticketpojo> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.serviceslistviewadapter, parent, false);
        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {

        Ticketpojo item = itemsList.get(position);

        // The service icon goes into the category_icon view. A failed load shows logo_small, and
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(context)
                .load(item.getService_icon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.category_icon);
        holder.category_name.setText(item.getCategory_name());

        // A null raw object shows no service name.
        holder.service_name.setText(item.getRawData() == null ? "" : item.getRawData().optString(context.getString(R.string.service_name)));

        if (item.getRawData() != null) {
            // A quantity of exactly "1" is hidden. Any other value is shown as text, for example
            // "3". A missing key gives "", which leaves the view visible with no text.
            if (item.getRawData().optString("service_qty").equalsIgnoreCase("1")) {
                holder.item_quantity.setVisibility(View.GONE);
            } else {
                holder.item_quantity.setVisibility(View.VISIBLE);
                holder.item_quantity.setText(item.getRawData().optString("service_qty"));

            }
        } else {
            // Entries without raw JSON never show a quantity, matching the empty service name
            // above.
            holder.item_quantity.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    /**
     * Looks up the four row views once per holder.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView category_icon;
        TextView category_name, service_name;
        TextView item_quantity;


        public MyviewHolder(View view) {
            super(view);
            category_icon = view.findViewById(R.id.category_icon);
            category_name = view.findViewById(R.id.category_name);
            service_name = view.findViewById(R.id.service_name);
            item_quantity = view.findViewById(R.id.item_quantity);

        }
    }

}
