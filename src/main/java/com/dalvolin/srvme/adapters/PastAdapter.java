/*
 * Lists past bookings as cards showing category, service, status name, times, total and ticket
 * number, with a nested list of the booking's services. The status id picks a cross or a check
 * icon and decides whether the rate button appears. Tapping that button opens RateService with the
 * ticket id and the booking's raw JSON.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.dalvolin.srvme.activities.RateService;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.Ticketpojo;
import com.dalvolin.srvme.utitlities.GM;

import java.util.List;

public class PastAdapter extends RecyclerView.Adapter<PastAdapter.MyviewHolder> {
    private static final String TAG = "PastAdapter";
    private List<Ticketpojo> itemsList;
    public Context context;
    public static DashboardPojo pref;

    public PastAdapter(Context context, List<Ticketpojo> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the root layout params defined in
        // the XML.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pastadapter, parent, false);
        return new MyviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        Ticketpojo pojo = itemsList.get(position);

        // A new ServicesListAdapter is created on each bind, so a recycled card always shows the
        // services of its current booking.
        ServicesListAdapter adapter = new ServicesListAdapter(context, pojo.getServicesList());
        holder.pastservices.setAdapter(adapter);

        Glide.with(context).load(pojo.getCategory_icon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.category_icon);

        holder.category_name.setText(pojo.getCategory_name());
        holder.service_name.setText(pojo.getService_name());
        // GM.getStatusName turns the numeric status id into the label shown on the card.
        holder.current_status.setText(GM.getStatusName(context, pojo.getStatus_id()));
        holder.time_duration.setText(pojo.getTime_duration());
        holder.service_time.setText(pojo.getJob_close_time());

        // The total is shown with a space and the currency string, for example "12.000 " plus kwd.
        holder.total_price.setText(pojo.getTotal_price() + " " + context.getString(R.string.kwd));

        // The ticket number is read from the raw JSON and prefixed with "#"; if the key is
        // missing, optString gives "", so the card shows just "#".
        holder.ticketId.setText("#" + pojo.getRawData().optString("ticket_number"));
        holder.ticketId.setVisibility(View.VISIBLE);

        // The status is compared with the status9 string resource, not a literal. A match shows
        // the close icon; every other status shows the check icon.
        if (pojo.getStatus_id().equalsIgnoreCase(context.getResources().getString(R.string.status9))) {
            holder.img_right_wrong.setImageResource(R.drawable.ic_baseline_close_24);
        } else {
            holder.img_right_wrong.setImageResource(R.drawable.ic_baseline_check_15);
        }

        // Only status "10" shows the rate button, which opens RateService for this booking.
        if (pojo.getStatus_id().equalsIgnoreCase("10")) {
            holder.rate_service.setVisibility(View.VISIBLE);
        } else {
            holder.rate_service.setVisibility(View.GONE);
        }
        // The listener is set on every bind, but users can reach it only on rows where the button
        // is visible. The raw JSON is passed as a string extra.
        holder.rate_service.setOnClickListener(view -> context.startActivity(new Intent(context, RateService.class)
                .putExtra("ticket_id", pojo.getTicket_id()).putExtra("data", pojo.getRawData().toString())));
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Binds each card's views once. The nested services list uses a one-column grid with a divider
     * and no nested scrolling.
     */
    public class MyviewHolder extends RecyclerView.ViewHolder {

        TextView category_name, service_name, current_status, time_duration, ticketId, total_price, rate_service, service_time, planed_time;
        ImageView category_icon, img_right_wrong;
        RecyclerView pastservices;
        RelativeLayout relative_layout2, relative_layout3, rl_right_wrong;

        public MyviewHolder(View view) {
            super(view);
            ticketId = view.findViewById(R.id.ticketId);
            category_icon = view.findViewById(R.id.category_icon);
            img_right_wrong = view.findViewById(R.id.img_right_wrong);
            category_name = view.findViewById(R.id.category_name);
            service_name = view.findViewById(R.id.service_name);
            current_status = view.findViewById(R.id.current_status);
            time_duration = view.findViewById(R.id.time_duration);
            total_price = view.findViewById(R.id.total_price);
            rate_service = view.findViewById(R.id.rate_service);
            service_time = view.findViewById(R.id.service_time);
            rl_right_wrong = view.findViewById(R.id.rl_right_wrong);

            // The nested list uses the current_services id from the layout.
            pastservices = view.findViewById(R.id.current_services);
            GridLayoutManager layoutManager2 = new GridLayoutManager(context, 1);
            // The decoration is added once per holder, so it does not build up on rebind.
            pastservices.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            pastservices.setLayoutManager(layoutManager2);
            pastservices.setNestedScrollingEnabled(false);
        }
    }

}
