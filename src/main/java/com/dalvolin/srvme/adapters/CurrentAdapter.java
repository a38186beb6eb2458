/*
 * Binds a RecyclerView of service tickets, one card per Ticketpojo, showing category icon, names,
 * status, estimate with price, ticket number and planned slot. Each holder owns a nested
 * RecyclerView that is set up once in the holder constructor. On each bind that nested list gets a
 * fresh ServicesListAdapter for the ticket's services. The ticket's status picks the button label,
 * and its planned status picks which of three layout blocks are visible. The adapter keeps the
 * caller's list and context and never changes the list itself.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.Ticketpojo;
import com.dalvolin.srvme.utitlities.GM;

import java.util.List;

public class CurrentAdapter extends RecyclerView.Adapter<CurrentAdapter.MyviewHolder> {
    private static final String TAG = "CurrentAdapter";
    public Context context;
    public static DashboardPojo pref;
    private List<Ticketpojo> itemsList;

    public CurrentAdapter(Context context, List<Ticketpojo> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }
    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.currentadapter, viewGroup, false);
        return new MyviewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyviewHolder myviewHolder, int i) {
        Ticketpojo ticket = itemsList.get(i);
        // A new inner adapter is built on every bind, so a recycled holder never shows the
        // previous ticket's services.
        myviewHolder.current_services.setAdapter(new ServicesListAdapter(context,ticket.getServicesList()));
        // Glide shows a half-size thumbnail first and falls back to logo_small if the load fails.
        // It caches both the source and the resized images on disk.
        Glide.with(context).load(ticket.getCategory_icon()).thumbnail(0.5f).error(R.drawable.logo_small).diskCacheStrategy(DiskCacheStrategy.ALL).into(myviewHolder.category_icon);
        myviewHolder.category_name.setText(ticket.getCategory_name());
        myviewHolder.service_name.setText(ticket.getService_name());
        // GM.getStatusName turns the status id into display text using the context.
        myviewHolder.current_status.setText(GM.getStatusName(context,ticket.getStatus_id()));
        // Statuses equal to the status1 or status2 string resources (ignoring case) show the time
        // duration. Any other status clears the field, so a recycled row keeps no old text.
        if (ticket.getStatus_id().equalsIgnoreCase(context.getResources().getString(R.string.status1)) || ticket.getStatus_id().equalsIgnoreCase(context.getResources().getString(R.string.status2))){
            myviewHolder.time_duration.setText(ticket.getTime_duration());
        }else {
            myviewHolder.time_duration.setText("");
        }

        // An empty estimate or the literal text "null" falls back to R.string.e_mins. For example,
        // estimate "45" with price "3.500" gives "45 / 3.500 " followed by the kwd string.
        String estimation_time=ticket.getEstimation_time().isEmpty() || ticket.getEstimation_time().equalsIgnoreCase("null") ?
                context.getResources().getString(R.string.e_mins) :ticket.getEstimation_time();
        myviewHolder.estimation_time.setText(estimation_time +" / "+ticket.getTotal_price() +" "+context.getString(R.string.kwd));
        // This replaces whatever the status check above set in time_duration with "#" plus the raw
        // ticket_number. optString gives "" for a missing key, which leaves just "#".
        myviewHolder.time_duration.setText("#"+ticket.getRawData().optString("ticket_number"));

        if (InfoHelperKt.getLanguage(context).equalsIgnoreCase(GM.ar)){
            myviewHolder.planed_time.setText(ticket.getDate_slot());
        } else {
            myviewHolder.planed_time.setText(ticket.getDate_slot());
        }
        // The planned title comes straight from the raw JSON and is empty when planned_status_desc
        // is absent.
        myviewHolder.planed_title.setText(ticket.getRawData().optString("planned_status_desc"));
        // Planned status "0" shows layouts 2 and 3 and hides 5, and any other value does the
        // reverse. Both branches set all three, so recycled rows are always reset.
        if (ticket.getPlanned_status().equals("0")) {
            myviewHolder.relative_layout2.setVisibility(View.VISIBLE);
            myviewHolder.relative_layout3.setVisibility(View.VISIBLE);
            myviewHolder.relative_layout5.setVisibility(View.GONE);
        } else {
            myviewHolder.relative_layout2.setVisibility(View.GONE);
            myviewHolder.relative_layout3.setVisibility(View.GONE);
            myviewHolder.relative_layout5.setVisibility(View.VISIBLE);
        }

        // Only status "3" gets the track label; all other statuses read view. Text color and
        // background are set on every bind either way.
        if (ticket.getStatus_id().equalsIgnoreCase("3")) {
            myviewHolder.track_status.setText(context.getResources().getString(R.string.track));
        } else {
            myviewHolder.track_status.setText(context.getResources().getString(R.string.view));
        }
        myviewHolder.track_status.setTextColor(context.getResources().getColor(R.color.white));
        myviewHolder.track_status.setBackgroundResource(R.drawable.buttonshape_app);

        myviewHolder.track_status.setOnClickListener(view -> {
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * This is an inner, non-static class so its constructor can use the adapter's context for the
     * nested list.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView category_icon;
        TextView category_name, service_name, current_status, time_duration, estimation_time,track_status,
        planed_time,planed_title;
        RelativeLayout relative_layout5,relative_layout3,relative_layout2;
        RecyclerView current_services;
        public MyviewHolder(View view) {
            super(view);
            category_icon = view.findViewById(R.id.category_icon);
            category_name = view.findViewById(R.id.category_name);
            service_name = view.findViewById(R.id.service_name);
            current_status = view.findViewById(R.id.current_status);
            time_duration = view.findViewById(R.id.time_duration);
            estimation_time = view.findViewById(R.id.estimation_time);
            track_status = view.findViewById(R.id.track_status);
            planed_time = view.findViewById(R.id.planed_time);
            planed_title = view.findViewById(R.id.planed_title);
            relative_layout5 = view.findViewById(R.id.relative_layout5);
            relative_layout3 = view.findViewById(R.id.relative_layout3);
            relative_layout2 = view.findViewById(R.id.relative_layout2);

            current_services = view.findViewById(R.id.current_services);
            // Setting up the nested list here runs once per holder; adding the divider during
            // binding would stack one more decoration on each rebind. A one-column grid with
            // nested scrolling off leaves scrolling to the outer list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1);
            current_services.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            current_services.setLayoutManager(gridLayoutManager);
            current_services.setNestedScrollingEnabled(false);
        }
    }
}
