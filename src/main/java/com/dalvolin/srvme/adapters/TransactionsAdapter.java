/*
 * Binds wallet transactions to rows that show a title, date, description, payment icon, optional
 * ticket id, signed amount and closing balance. When InfoHelperKt.getLanguage matches GM.ar, the
 * text comes from Arabic fields of each transaction's raw data; otherwise it comes from the plain
 * fields. Amount and balance are first formatted to three decimals and then, for Arabic,
 * overwritten with the preformatted Arabic strings from the raw data. Every view gets a value on
 * every bind, including empty text or GONE visibility, so recycled rows never keep values from an
 * earlier transaction.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.models.WalletTransaction;
import com.dalvolin.srvme.utitlities.GM;

import java.text.DecimalFormat;
import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {
    private Context context;

    private List<WalletTransaction> itemsList;
    private SetOnItemClick setOnItemClick;
/**
 * Shared formatter with pattern "0.000", which always gives three fraction digits and at least one
 * integer digit. For example, "2.5" shows as "2.500" and ".75" shows as "0.750".
 */
private DecimalFormat decimalFormat;
    public TransactionsAdapter(Context context, List<WalletTransaction> itemsList) {
        this.context = context;
        this.itemsList = itemsList;

        decimalFormat = new DecimalFormat("0.000");


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_transations_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WalletTransaction item = itemsList.get(position);

        if (InfoHelperKt.getLanguage(context).equalsIgnoreCase(GM.ar)) {
            holder.transactionTitle.setText(item.getRawData().optString("trans_type_name_arb"));
        }else {
            holder.transactionTitle.setText(item.getRawData().optString("transaction_type_name"));
        }

        // The language is checked again here, separately from the title. The English date comes
        // from the model getter, while every other field comes from raw data.
        if (InfoHelperKt.getLanguage(context).equalsIgnoreCase(GM.ar)) {
            holder.transactionDate.setText(item.getRawData().optString("date_added_arb"));
            holder.transactionDescription.setText(item.getRawData().optString("comment_arb"));
        }

        else {

            holder.transactionDate.setText(item.getDate_added());
            holder.transactionDescription.setText(item.getRawData().optString("comment"));
        }

// Matching ignores case, so "visa", "VISA", "Mastercard" and "Card" all give the card icon. An
// empty or unrecognised method falls through to the wallet icon.
if (item.getRawData().optString("payment_method").equalsIgnoreCase("KNET")){
    holder.wallet_icon_trxn.setImageResource(R.drawable.knet);
}
else if (item.getRawData().optString("payment_method").equalsIgnoreCase("Card")){
    holder.wallet_icon_trxn.setImageResource(R.drawable.card);
}
else if (item.getRawData().optString("payment_method").equalsIgnoreCase("Visa")){
    holder.wallet_icon_trxn.setImageResource(R.drawable.card);
}
else if (item.getRawData().optString("payment_method").equalsIgnoreCase("Mastercard")){
    holder.wallet_icon_trxn.setImageResource(R.drawable.card);
}
else if (item.getRawData().optString("payment_method").equalsIgnoreCase("Gift")){
    holder.wallet_icon_trxn.setImageResource(R.drawable.gift);
}
else if (item.getRawData().optString("payment_method").equalsIgnoreCase("Voucher")){
    holder.wallet_icon_trxn.setImageResource(R.drawable.voucher);
}
else {
    holder.wallet_icon_trxn.setImageResource(R.drawable.account_wallet);
}


        // The ticket id shows only when the transaction id starts with "99" and has at least ten
        // characters. For example, "9912345678" is shown, while "99123" and "1234567890" are
        // hidden.
        if (item.getTransaction_id().startsWith("99"))
        {
            if (item.getTransaction_id().length() >= 10){
                holder.ticketId.setText(context.getString(R.string.ticket_id)+" "+item.getTransaction_id());
                holder.ticketId.setVisibility(View.VISIBLE);
            } else {
                holder.ticketId.setText("");
                holder.ticketId.setVisibility(View.GONE);
            }
        } else {
            holder.ticketId.setText("");
            holder.ticketId.setVisibility(View.GONE);
        }
        // Only "sub", in any case, counts as a debit and is shown in red with a " - " prefix.
        // Every other action, including an empty one, is a credit shown in colorPrimary with " +
        // ".
        if (item.getWallet_action().equalsIgnoreCase("sub")) {
            try{
                // If the point value is not a number, parsing throws and the amount is left empty
                // rather than keeping what the recycled view held.
                Float formated = Float.parseFloat(item.getWallet_point());
                // Example: a wallet point of "1.5" parses to 1.5f and shows as " - 1.500" followed
                // by a space and the kwd string.
                holder.transactionAmount.setText(" - "+  decimalFormat.format(formated)+" "+context.getString(R.string.kwd));



            } catch (Exception e){
                e.printStackTrace();
                holder.transactionAmount.setText("");
            }
            // In Arabic the formatted number is replaced by the server's preformatted string.
            if (InfoHelperKt.getLanguage(context).equalsIgnoreCase(GM.ar)){
                holder.transactionAmount.setText(" - "+  item.getRawData().optString("wallet_amount_arb") +" "+context.getString(R.string.kwd));
            }
            holder.transactionAmount.setTextColor(context.getResources().getColor(R.color.red));
        } else {

            try{
                Float formated = Float.parseFloat(item.getWallet_point());
                holder.transactionAmount.setText(" + "+decimalFormat.format(formated)+" "+ context.getString(R.string.kwd));

            }
            catch (Exception e){
                e.printStackTrace();
                holder.transactionAmount.setText("");
            }
            // This runs after the try, so for Arabic the raw string replaces the formatted amount
            // even when parsing succeeded.
            if (InfoHelperKt.getLanguage(context).equalsIgnoreCase(GM.ar)){
                holder.transactionAmount.setText(" + "+ item.getRawData().optString("wallet_amount_arb") +" "+context.getString(R.string.kwd));
            }

            holder.transactionAmount.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        try{
            // A missing "closing_balance" gives an empty string, which makes parseFloat throw, so
            // the balance is left empty for that row.
            Float formated = Float.parseFloat(item.getRawData().optString("closing_balance"));
            holder.transactionBalance.setText(  decimalFormat.format(formated)+" "+context.getString(R.string.kwd));


        } catch (Exception e){
            e.printStackTrace();
            holder.transactionBalance.setText("");
        }
        // For Arabic, closing_balance_arb replaces the formatted balance even when parsing failed.
        // If that field is empty, the row shows only the kwd string.
        if (InfoHelperKt.getLanguage(context).equalsIgnoreCase(GM.ar)){
            holder.transactionBalance.setText(  item.getRawData().optString("closing_balance_arb") +" "+context.getString(R.string.kwd));
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public void SetOnItemClickListner(SetOnItemClick listner) {
        this.setOnItemClick = listner;
    }

    public interface SetOnItemClick {
        public void onItemClick(String status);
    }

    /**
     * Looks up each row view once when the holder is created, so binding only has to set values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView wallet_icon_trxn;
        private TextView transactionTitle;
        private TextView transactionDate;
        private TextView transactionDescription;
        private TextView transactionAmount;
        private TextView transactionBalance;
        private TextView ticketId;
        CardView paynow_card;

        public ViewHolder(View view) {
            super(view);
            ticketId = view.findViewById(R.id.ticketId);
            wallet_icon_trxn = view.findViewById(R.id.wallet_icon_trxn);
            transactionDate = view.findViewById(R.id.transactionDate);
            transactionBalance = view.findViewById(R.id.transactionBalance);
            transactionTitle = view.findViewById(R.id.transactionTitle);
            transactionDescription = view.findViewById(R.id.transactionDescription);
            transactionAmount = view.findViewById(R.id.transactionAmount);
        }
    }
}
