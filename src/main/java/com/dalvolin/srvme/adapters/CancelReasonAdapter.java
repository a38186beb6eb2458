/*
 * Shows cancellation reasons as checkboxes and keeps at most one of them selected. The selected
 * flag lives on each CancelReason in the list passed in, not in the views, so the choice survives
 * row recycling and the list's owner can read it. Checking a box clears every other reason's flag
 * and redraws the whole list.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.CancelReason;

import java.util.ArrayList;

public class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.CancelReasonViewHolder> {
    private Context context;
    private ArrayList<CancelReason> cancelReasons;


    public CancelReasonAdapter(Context context, ArrayList<CancelReason> cancelReasons) {
        this.context = context;
        this.cancelReasons = cancelReasons;
    }

    @NonNull
    @Override
    public CancelReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cancel_reason_view, null);
        return new CancelReasonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CancelReasonViewHolder holder, int position) {
        CancelReason cancelReason = cancelReasons.get(position);

        holder.item.setText(cancelReason.getName());

        // Detach the listener before restoring the checked state so it does not fire
        if (cancelReason.isSelected()){

            // The no-op listener replaces the one left by an earlier bind, so the setChecked below
            // does not write into the reason this holder showed before.
            holder.item.setOnCheckedChangeListener((buttonView, isChecked) -> {

            });
            holder.item.setChecked(true);
        }
        else {
            holder.item.setOnCheckedChangeListener((buttonView, isChecked) -> {

            });
            holder.item.setChecked(false);

        }
        // Installed only after the checked state is restored, so it reacts to the user's taps and
        // not to binding.
        holder.item.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                cancelReason.setSelected(true);
                // Uses the position captured at bind time: with three reasons and the second one
                // checked, indexes 0 and 2 are cleared and index 1 stays set.
                for (int i =0; i< cancelReasons.size();i++){
                    if (i != position ){
                        cancelReasons.get(i).setSelected(false);
                    }
                }
            }else {
                cancelReason.setSelected(false);
            }
                // Rebinding every row is what unchecks the boxes whose flags were just cleared.
                notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return cancelReasons.size();
    }

    public class CancelReasonViewHolder extends RecyclerView.ViewHolder {
        private CheckBox item;

        public CancelReasonViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);

        }
    }
}
