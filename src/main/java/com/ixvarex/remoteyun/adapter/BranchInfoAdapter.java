/*
 * Shows BranchInfo entries by their village name in rows of listview_item_town. The list can be
 * swapped at runtime through setTownLists, which also refreshes the attached view.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.BranchInfo;

import java.util.List;

public class BranchInfoAdapter extends BaseAdapter {
	Context mContext ;
	LayoutInflater inflater ;
	List<BranchInfo> townLists;
	
	public BranchInfoAdapter(Context mContext,List<BranchInfo> townLists){
		this.mContext = mContext;
		this.townLists = townLists;
		inflater = LayoutInflater.from(mContext);
	} 
	/**
	 * Replaces the whole list and calls notifyDataSetChanged so the ListView asks again for the
	 * count and the rows; passing null shows an empty list.
	 */
	public void setTownLists(List<BranchInfo> townLists){
		this.townLists = townLists;
		BranchInfoAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView, which index the list directly,
		// are not reached for it.
		return townLists!=null ? townLists.size():0;
	}

	@Override
	public Object getItem(int position) {
		return townLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Fresh rows are inflated without a parent and get a ViewHolder in their tag; recycled
		// rows reuse that holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_town, null);
			
			holder.town_tv = (TextView) convertView.findViewById(R.id.item_town_tv);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BranchInfo town  = townLists.get(position);
		holder.town_tv.setText(town.getVillageName());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView town_tv;
	}

}
