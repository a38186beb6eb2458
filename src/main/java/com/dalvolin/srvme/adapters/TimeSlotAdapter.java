/*
 * Shows a list of time slots as tappable cards and keeps track of one selected row. On each bind,
 * if InfoHelperKt.getLanguage matches GM.ar, the start and end text come from the Arabic fields of
 * the slot's raw data; otherwise they come from the slot's own from/to times. The text is then
 * coloured black for the selected row and textColor2 for the others. A tap records the row as
 * selected, rebinds every row so only that row stays highlighted, and passes the slot to the
 * hosting ServicesList or BookService activity through changeTime.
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
import com.dalvolin.srvme.activities.BookService;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.models.TimeSlot;
import com.dalvolin.srvme.utitlities.GM;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.ViewHolder> {

    private ArrayList<TimeSlot> timeSlots;
    private Context mContext;
    /**
     * Index of the highlighted row. No position equals -1, so nothing is highlighted until a tap,
     * or a caller, sets it.
     */
    public int selectedPosition = -1;

    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> timeSlots) {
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
        TimeSlot slot = timeSlots.get(position);

         // The language is read on every bind, so a changed language shows as soon as rows are
         // rebound.
         boolean ar = InfoHelperKt.getLanguage(mContext).equalsIgnoreCase(GM.ar);

        if (ar)
        {
            holder.timeFrom.setText(slot.getRawData().optString("start_time_arb"));
            holder.timeTo.setText(slot.getRawData().optString("end_time_arb"));
        } else{

            holder.timeFrom.setText(slot.getTimeFrom());
            holder.timeTo.setText(slot.getTimeTo());
        }

        // Both branches set the card white, so selection shows only in the text colour. Setting
        // colours in both branches also resets a recycled view that was last bound to the selected
        // row.
        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.timeFrom.setTextColor(Color.BLACK);
            holder.timeTo.setTextColor(Color.BLACK);
        } else {
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.timeFrom.setTextColor(mContext.getResources().getColor(R.color.textColor2));
            holder.timeTo.setTextColor(mContext.getResources().getColor(R.color.textColor2));
        }

        // The listener keeps the position from bind time. notifyDataSetChanged rebinds every row,
        // so the previously selected one returns to textColor2. If the context is neither
        // activity, only the highlight changes.
        holder.cardView.setOnClickListener(view -> {
            selectedPosition = position;
            notifyDataSetChanged();
            if (mContext instanceof ServicesList) {
                ((ServicesList) mContext).changeTime(slot);
            }

            else if (mContext instanceof BookService) {
                ((BookService) mContext).changeTime(slot);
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
