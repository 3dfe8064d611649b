/*
 * Shows unfinished tasks in a list with the name, due date, a round progress value and an overdue
 * marker. getView recycles rows through a ViewHolder kept in the view tag. The marker is shown
 * only when getTaskIsDueto equals "1". getTaskDegree is parsed as an integer to set the
 * RoundProgressBar's progress.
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

public class NotFinishedAppointAdapter extends BaseAdapter{
	LayoutInflater mInflater;
	Context context;
	List<MyAppoint> appoints;
	
	public NotFinishedAppointAdapter(Context context,List<MyAppoint> appoints)
	{
		this.context=context;
		this.appoints=appoints;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_not_appoint, null, false);
			holder.appointName=(TextView)convertView.findViewById(R.id.item_appoint_name);
			holder.appointOutdate=(TextView)convertView.findViewById(R.id.item_appoint_outdate);
			holder.mRoundProgressBar=(RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar_01);
			holder.overDateLogo=(ImageView)convertView.findViewById(R.id.img_is_using);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		// With the literal first, a null flag counts as not overdue instead of throwing.
		if("1".equals(appoints.get(position).getTaskIsDueto()))
		{
			holder.overDateLogo.setVisibility(View.VISIBLE);
		}else{
			// GONE is set explicitly so that a recycled row that showed the marker does not keep
			// it for a task that is not overdue.
			holder.overDateLogo.setVisibility(View.GONE);
		}
		
		holder.appointName.setText(appoints.get(position).getTaskName());
		holder.appointOutdate.setText("截止日期："+appoints.get(position).getTaskDuetoTime());
		// Integer.parseInt needs a decimal integer string: "50" sets a progress of 50, while null
		// or "50%" throws NumberFormatException.
		holder.mRoundProgressBar.setProgress(Integer.parseInt(appoints.get(position).getTaskDegree()));		
		
		return convertView;
	}
	
	
	class ViewHolder
	{
		RoundProgressBar mRoundProgressBar;
		TextView appointName;
		TextView appointOutdate;
		ImageView overDateLogo;
	}

}
