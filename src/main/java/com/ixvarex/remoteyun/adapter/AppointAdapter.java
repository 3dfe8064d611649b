/*
 * Feeds a ListView with one row per MyAppoint task, built from listview_item_appoint. Rows are
 * recycled through a ViewHolder kept in the view's tag. Each call fills the task name, due date,
 * progress ring and overdue marker from the item at that position.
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
import com.ixvarex.remoteyun.bean.MyAppoint;
import com.ixvarex.remoteyun.widget.button.RoundProgressBar;

import java.util.List;

public class AppointAdapter extends BaseAdapter {
	Context context ;
	List<MyAppoint> appoints;
	LayoutInflater mInflater; 
	public AppointAdapter(Context context ,List<MyAppoint> appoints){
		this.context = context;
		this.appoints = appoints;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// There is no null check, so the list given to the constructor must be non-null.
		return appoints.size();
	}

	@Override
	public Object getItem(int position) {
		return appoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and searched for its child views; a recycled row gets back
		// the holder stored by setTag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_appoint, null, false);
			holder.appointName = (TextView)convertView.findViewById(R.id.item_appoint_name);
			holder.appointOutdate = (TextView)convertView.findViewById(R.id.item_appoint_outdate);
			holder.mRoundProgressBar = (RoundProgressBar)convertView.findViewById(R.id.roundProgressBar_01);
			holder.overDateLogo = (ImageView) convertView.findViewById(R.id.img_is_using);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The constant comes first, so a null flag counts as not overdue instead of throwing. Both
		// branches set the visibility, so a recycled row never keeps the previous item's marker.
		if ("1".equals(appoints.get(position).getTaskIsDueto())) {
			holder.overDateLogo.setVisibility(View.VISIBLE);
		}else {
			holder.overDateLogo.setVisibility(View.GONE);
		}
		holder.appointName.setText(appoints.get(position).getTaskName());
		holder.appointOutdate.setText("截止日期："+appoints.get(position).getTaskDuetoTime());
		// parseInt throws NumberFormatException if the degree is null or not a plain integer: "75"
		// sets progress 75, but "75%" fails.
		holder.mRoundProgressBar.setProgress(Integer.parseInt(appoints.get(position).getTaskDegree()));
		
		return convertView;
	}
	class ViewHolder{
		TextView appointName;//任务名称
		TextView appointOutdate;//截止日期
		RoundProgressBar mRoundProgressBar;//进度条
		ImageView overDateLogo;    //是否过期
	}

}
