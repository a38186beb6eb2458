/*
 * Lists a ticket's services as label/value rows: the label is the service name and the value is
 * the service charge followed by the kwd string. When the type given to the constructor is "1",
 * every value is left blank instead. The type is fixed for the life of the adapter.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.Ticketpojo;

import java.util.List;

public class DynamicListAdapter extends RecyclerView.Adapter<DynamicListAdapter.MyviewHolder>{
    private static final String TAG = "DynamicListAdapter";
    public Context context;
    public static DashboardPojo pref;
    String type;
    private List<Ticketpojo> itemsList;
    public DynamicListAdapter(Context context, List<Ticketpojo> itemsList, String type) {
        this.context = context;
        this.itemsList = itemsList;
        this.type =type;
    }
    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dynamic_order, viewGroup, false);
        return new MyviewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyviewHolder myviewHolder, int i) {
        Ticketpojo ticket = itemsList.get(i);
        myviewHolder.dynamic_label.setText(ticket.getService_name());
        // The type is compared exactly. With any type other than "1", a charge of "2.000" shows
        // "2.000 " plus the kwd text.
        if (type.equals("1")){
            myviewHolder.dynamic_value.setText("");
        } else {
            myviewHolder.dynamic_value.setText(ticket.getService_charge() +" "+ context.getResources().getString(R.string.kwd));
        }
    }
    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class MyviewHolder extends RecyclerView.ViewHolder {
        TextView dynamic_value, dynamic_label;
        /**
         * Looks up both text views once per holder, so each bind only sets their text.
         */
        public MyviewHolder(View view) {
            super(view);
            dynamic_label = view.findViewById(R.id.dynamic_label);
            dynamic_value = view.findViewById(R.id.dynamic_value);
        }
    }
}
