/*
 * Shows town names in a list, reusing each row view through a ViewHolder kept in the view's tag
 * and reading the names from a replaceable list of TownInfo.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.TownInfo;

import java.util.List;

public class TownInfoAdapter extends BaseAdapter{

	Context mContext;
	LayoutInflater inflater;
	List<TownInfo> townLists;
	public TownInfoAdapter(Context mContext, List<TownInfo> townLists) {
		super();
		this.mContext = mContext;
		this.townLists = townLists;
		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * Swaps in the whole list and calls notifyDataSetChanged, so the attached list redraws from
	 * the new data.
	 */
	public void setTownLists(List<TownInfo> townLists){
		this.townLists = townLists;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return townLists!=null?townLists.size():0;
	}

	@Override
	public Object getItem(int position) {
		return townLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its TextView is cached in the tag once; recycled rows just
		// read the holder back, avoiding repeated findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_town, null);
			holder.town_tv = (TextView) convertView.findViewById(R.id.item_town_tv);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		TownInfo town = townLists.get(position);
		
		holder.town_tv.setText(town.getTownName());
		
		
		return convertView;
	}
	class ViewHolder{
		TextView town_tv;
	}

}
