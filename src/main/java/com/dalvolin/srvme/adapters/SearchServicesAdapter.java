/*
 * Shows search results as rows with an icon, a name and a description line. The description is
 * either a category label or a formatted price whose JSON key is picked by getPriceKey from
 * "service_price_type". Tapping a row hands the row's raw JSON to the hosting Search activity.
 * filterList swaps in a new list and redraws every row.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.text.Html;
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
import com.dalvolin.srvme.activities.Search;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.pojo.DashboardPojo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchServicesAdapter extends RecyclerView.Adapter<SearchServicesAdapter.MyviewHolder> {
    public Context context;
    /**
     * This empty list is replaced by the constructor and by filterList.
     */
    private ArrayList<SrvMeService> itemsList = new ArrayList<>();
    private int previousSelectedPos = -1;
    private static final String TAG = "SearchServicesAdapter";
    NumberFormat format;
    public static DashboardPojo pref;
    public static Boolean flag = true;
    private JSONObject servicePrevObject;
    private String level_allowed = "";
    private String intentServiceNAME = "";

    public SearchServicesAdapter(Context context, ArrayList<SrvMeService> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchservice, parent, false);
        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        SrvMeService item = itemsList.get(position);
        format = NumberFormat.getInstance();
        Glide.with(context)
                .load(item.getIcon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.item_icon);


        holder.item_name.setText(item.getService_name());

        // A raw service_id of "-1" gets the category label in place of a price.
        if (item.getRawData().optString("service_id").equalsIgnoreCase("-1")) {
            holder.item_description.setText(context.getString(R.string.category));
        } else {
            try {
                // The price key comes from "service_price_type"; a missing or non-numeric value
                // makes parseFloat throw, and the description is then left empty.
                Float price = Float.parseFloat(item.getRawData().optString(getPriceKey(item.getRawData().optString("service_price_type"))));
                // The pattern " 0.000" gives a leading space and exactly three decimals. For
                // example, 7.5 becomes " 7.500", so the line reads the service label, " - ", "
                // 7.500", then the currency label.
                DecimalFormat formatPrice = new DecimalFormat(" 0.000");

                // Html.fromHtml parses the text with the tag, and concatenating its result keeps
                // only the plain characters, so no markup appears in the line.
                holder.item_description.setText(context.getResources().getString(R.string.service) + " - " + Html.fromHtml(formatPrice.format(price) +
                        "</b>") + " " + context.getResources().getString(R.string.kwd));
            } catch (Exception e) {
                holder.item_description.setText("");
                e.printStackTrace();
            }
        }


        // The click casts context to Search, so this adapter must be built with a Search activity.
        // Any other context throws ClassCastException on the first tap.
        holder.item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((Search) context).loadSub(item.getRawData());

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView item_icon;
        TextView item_name, item_description;
        LinearLayout item_click;

        public MyviewHolder(View view) {
            super(view);
            item_click = view.findViewById(R.id.item_click);
            item_icon = view.findViewById(R.id.item_icon);
            item_name = view.findViewById(R.id.item_name);
            item_description = view.findViewById(R.id.item_description);


        }
    }

    /**
     * Type "1" maps to price_hr. Every other value, "2" included, maps to price_per_hour.
     */
    private String getPriceLabel(String type) {
        if (type.equalsIgnoreCase("1")) {
            return context.getResources().getString(R.string.price_hr);
        } else if (type.equalsIgnoreCase("2")) {
            return context.getResources().getString(R.string.price_per_hour);
        } else {
            return context.getResources().getString(R.string.price_per_hour);
        }
    }



    /**
     * Types "1" and "2" read "min_visit_charge". Anything else, including an empty or missing
     * type, reads "per_hour_charge"; for example, type "3" reads "per_hour_charge".
     */
    private String getPriceKey(String type) {
        if (type.equalsIgnoreCase("1")) {
            return "min_visit_charge";
        } else if (type.equalsIgnoreCase("2")) {
            return "min_visit_charge";
        } else {
            return "per_hour_charge";
        }
    }

    /**
     * Stores the given list by reference, and notifyDataSetChanged then makes RecyclerView rebind
     * all visible rows from it.
     */
    public void filterList(ArrayList<SrvMeService> filteredList) {
        this.itemsList = filteredList;
        notifyDataSetChanged();
    }

}
