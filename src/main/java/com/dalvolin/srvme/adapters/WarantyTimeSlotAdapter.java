/*
 * Shows time slots as tappable cards for choosing a single slot, using the slot's own from/to
 * times in every language. The selected row gets black text and the others textColor2. A tap
 * records the row, rebinds the whole list so the highlight moves, and passes the slot to
 * changeTime when the host is a PastBookingSummary.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.models.TimeSlot;

import java.util.ArrayList;

public class WarantyTimeSlotAdapter extends RecyclerView.Adapter<WarantyTimeSlotAdapter.ViewHolder> {

    private ArrayList<TimeSlot> timeSlots;
    private Context mContext;
    /**
     * No row equals -1, so no slot is highlighted at first.
     */
    public int selectedPosition = -1;

    public WarantyTimeSlotAdapter(Context context, ArrayList<TimeSlot> timeSlots) {
        this.mContext = context;
        this.timeSlots = timeSlots;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_time_slot, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimeSlot timeSlot = timeSlots.get(position);
        holder.timeFrom.setText(timeSlot.getTimeFrom());
        holder.timeTo.setText(timeSlot.getTimeTo());

        // Both states reset the card and text colours, so a recycled view drops an earlier
        // highlight; only the text colour differs between them.
        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.timeFrom.setTextColor(Color.BLACK);
            holder.timeTo.setTextColor(Color.BLACK);
        } else {
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.timeFrom.setTextColor(mContext.getResources().getColor(R.color.textColor2));
            holder.timeTo.setTextColor(mContext.getResources().getColor(R.color.textColor2));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position from bind time. notifyDataSetChanged rebinds every row, so the
                // previously selected row loses its black text.
                selectedPosition = position;
                notifyDataSetChanged();
                // With any other host context, the tap changes only the highlight.
                if (mContext instanceof PastBookingSummary) {
                    ((PastBookingSummary) mContext).changeTime(timeSlot);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView timeFrom;
        private TextView timeTo;

        public ViewHolder(View view) {
            super(view);

            timeFrom = view.findViewById(R.id.timeFrom);
            timeTo = view.findViewById(R.id.timeTo);
            cardView = view.findViewById(R.id.cardView);
        }
    }
}
