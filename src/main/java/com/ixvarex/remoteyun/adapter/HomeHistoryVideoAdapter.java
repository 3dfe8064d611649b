/*
 * Fills grid cells with history videos, each showing a logo from a drawable resource and three
 * text fields; the child views are looked up again on every bind because no holder is kept.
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
import com.ixvarex.remoteyun.bean.HistoryVideo;

import java.util.List;

public class HomeHistoryVideoAdapter extends BaseAdapter{

	Context mContext;
	List<HistoryVideo> histories;
	LayoutInflater inflater;

	public HomeHistoryVideoAdapter(Context context,List<HistoryVideo> history) {
		mContext = context;
		histories = history;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return histories.size();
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
		// Only the inflated layout is reused from a recycled cell; all four views are set again on
		// each bind, so no values from the previous item remain.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.gridview_item_history_video, null);
		}
		ImageView videoLogo = (ImageView) convertView.findViewById(R.id.video_logo);
		TextView videoWatched = (TextView) convertView.findViewById(R.id.video_time_watched);
		TextView videoCourseNum = (TextView) convertView.findViewById(R.id.video_course_number);
		TextView videoName = (TextView) convertView.findViewById(R.id.video_name);
		// The value from getVideo_logo is passed to setImageResource, so it must be a drawable
		// resource id.
		videoLogo.setImageResource(histories.get(position).getVideo_logo());
		videoWatched.setText(histories.get(position).getVideo_time_watched());
		videoCourseNum.setText(histories.get(position).getVideo_course_number());
		videoName.setText(histories.get(position).getVideo_name());
		return convertView;
	}

}
