/*
 * Fills a grid of service customs, each cell showing a drawable logo and a name taken from a
 * Customs item by position. Cells reuse inflated views but look up their children on every call.
 * There is no click handling here.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Customs;

import java.util.List;

public class ServiceCustomsAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	List<Customs> serviceCustoms;

	public ServiceCustomsAdapter(Context context, List<Customs> serviceCustoms) {
		this.mContext = context;
		this.serviceCustoms = serviceCustoms;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The list must be non-null; getItem returns the position, not the Customs item.
		return serviceCustoms.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item_service_custom, null);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.gridview_item_service_custom_logo);
		TextView name = (TextView) convertView.findViewById(R.id.gridview_item_service_custom_name);
		// The logo value goes to setImageResource, so it is a drawable resource id and is set at
		// once without any network loading.
		logo.setImageResource(serviceCustoms.get(position).getCustom_logo());
		name.setText(serviceCustoms.get(position).getCustom_name());
		return convertView;
	}

}
