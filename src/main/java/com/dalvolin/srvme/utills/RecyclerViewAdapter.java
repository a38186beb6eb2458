/*
 * Shows a list of NotificationPojo items as card rows, filling each with text, time, a
 * Glide-loaded icon and a read or unread background. The list is kept by reference, so removeItem
 * and getData share one list with the caller, and removeItem both changes that list and notifies
 * the RecyclerView.
 */
package com.dalvolin.srvme.utills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.models.NotificationPojo;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>{


    private Context mcontext;
    private ArrayList<NotificationPojo> data;
    public RecyclerViewAdapter(Context mcontext, ArrayList<NotificationPojo> data) {
        this.mcontext = mcontext;
        this.data = data;

    }

    @Override
    public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_notifications, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationPojo pojo = data.get(position);
        holder.mTitle.setText(pojo.getNotification_text());
        holder.noti_time.setText(pojo.getNotification_time());
        // A half-size thumbnail shows first, a failed load shows logo_small, and both source and
        // transformed images are disk cached.
        Glide.with(mcontext).load(pojo.getNotification_icon())
                .thumbnail(0.5f)
                .error(R.drawable.logo_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.noti_icon);
        // Only the exact string "1" counts as read, and any other value gets the unread colour.
        if(pojo.getNotification_read().equals("1")){
            holder.card_notification.setCardBackgroundColor(mcontext.getResources().getColor(R.color.notification_readcolor));

        }
        else{
            holder.card_notification.setCardBackgroundColor(mcontext.getResources().getColor(R.color.notification_unreadcolor));

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void removeItem(int position) {
        // The list must shrink before notifyItemRemoved so that getItemCount already matches, and
        // an out-of-range position throws from ArrayList.
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up the row views once per inflated layout, so binding reuses them without further
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle,noti_time;
        private CardView card_notification;
        ImageView noti_icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.txtTitle);
            noti_time = itemView.findViewById(R.id.noti_time);
            card_notification=itemView.findViewById(R.id.card_notification);
            noti_icon=itemView.findViewById(R.id.noti_icon);
        }
    }
    /**
     * Returns the live list, and edits made through it are not announced to the RecyclerView.
     */
    public ArrayList<NotificationPojo> getData() {
        return data;
    }

}
