/*
 * Supplies rows for a spinner-style list of countries from a list of GlobalPojo items. Each row
 * inflates its layout once, caches its text and icon views in a tag holder, and fills the text
 * with the item's country name.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolin.srvme.R;
import com.dalvolin.srvme.pojo.GlobalPojo;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

	private List<GlobalPojo> spinnerList;
	private Context mContext;
	private LayoutInflater inflater;

	public CountryAdapter(Context context, List<GlobalPojo> spinnerList) {
		this.spinnerList = spinnerList;
		this.mContext = context;
		inflater = LayoutInflater.from(this.mContext);
	}

	public int getCount() {
		return spinnerList.size();

	}

	public Object getItem(int position) {

		return spinnerList.get(position);

	}

	public long getItemId(int position) {
		// The id is the position itself, so the row at index 3 reports id 3.
		return position;
	}

	static class ViewHolder {
		TextView country_name;
		ImageView img_icon;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder;
		// A null rowView means no recycled row was offered, so inflate it and cache the child
		// views in its tag; later reuse then skips findViewById.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.spinner_items, null);
			holder.country_name = rowView.findViewById(R.id.spinner_item);
			holder.img_icon = rowView.findViewById(R.id.img_icon);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Every row gets the same drawable whatever its item holds; only the text changes with
		// position.
		holder.img_icon.setImageResource(R.drawable.kuwait);
		holder.country_name.setText(spinnerList.get(position).getCountry_name());
		return rowView;
	}

}
