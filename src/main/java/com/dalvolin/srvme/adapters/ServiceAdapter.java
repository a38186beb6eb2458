/*
 * Shows JSON service objects as cards with a name and, when present, an icon loaded by Glide. The
 * card's click listener has an empty body.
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
import com.dalvolin.srvme.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.SubCategoryViewHolder> {
    private Context context;
    private ArrayList<JSONObject> itemList = new ArrayList<>();

    public ServiceAdapter(Context context, ArrayList<JSONObject> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied
        // to the card.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_view, null);
        return new SubCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        JSONObject item = itemList.get(position);
        // The JSON key for the name is the text of R.string.service_name, so it follows whatever
        // that resource resolves to.
        holder.name.setText(item.optString(context.getString(R.string.service_name)));
        // A Glide load starts only for a non-empty "service_icon". Otherwise the ImageView is left
        // as it was.
        if (!item.optString("service_icon").isEmpty()) {
            Glide.with(context).load(item.optString("service_icon")).into(holder.icon);
        }
        holder.subCategoryView.setOnClickListener(view -> {
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the card, name and icon views once per holder so binds need no lookups.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private CardView subCategoryView;
        private TextView name;
        private ImageView icon;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            subCategoryView = itemView.findViewById(R.id.subCategoryView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
