/*
 * Binds each SavedCard in the list to a saved_card_row view and sends the card's id back to
 * AddCreditCardActivity when its pay or delete control is tapped. The adapter keeps the caller's
 * list rather than a copy, so a row count change shows only after the list is changed and the
 * adapter is notified.
 */
package com.dalvolin.srvme.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.SavedCard;

import java.util.List;

/**
 * Rows of the customer's saved cards (last four digits), each with a pay and a delete action.
 */
public class SavedCardViewAdapter extends RecyclerView.Adapter<SavedCardViewAdapter.ViewHolder> {

    private final AddCreditCardActivity activity;
    private final List<SavedCard> savedCards;

    public SavedCardViewAdapter(AddCreditCardActivity activity, List<SavedCard> savedCards) {
        this.activity = activity;
        this.savedCards = savedCards;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_card_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SavedCard card = savedCards.get(position);
        holder.cardNumber.setText("**** **** **** " + card.getLast4());
        // The lambda captures the card bound at bind time, so a recycled holder pays with
        // whichever card it was last bound to.
        holder.pay.setOnClickListener(v -> activity.paywithCardID(card.getCard_id()));
        // The position is read when the tap happens, not at bind time, so it stays right after
        // earlier rows are removed; it is -1 (NO_POSITION) if the row is already leaving the list.
        holder.delete.setOnClickListener(v -> activity.deleteCardfromList(card.getCard_id(), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return savedCards.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView cardNumber, pay, delete;

        ViewHolder(View view) {
            super(view);
            cardNumber = view.findViewById(R.id.card_number);
            pay = view.findViewById(R.id.pay);
            delete = view.findViewById(R.id.delete);
        }
    }
}
