/*
 * Binds watch-history entries to list rows, each with a course image, course and courseware names,
 * a resume time and, for deletable entries, a check box. A map of check flags by position is
 * filled by configCheckMap and updated by the check boxes. The caller gets that same map through
 * getCheckMap to see which rows are ticked. On each bind the adapter finds the first entry not
 * watched today. It shows a "今天" header on row 0 and a "更早" header on that entry, so the list is
 * expected to hold today's entries first.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.HistoryVideo;
import com.ixvarex.remoteyun.bean.WatchHistoryTime;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.wxcily.xunplayer.player.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryViewedAdapter extends BaseAdapter{

	Context mContext;
	List<HistoryVideo> videos;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	int countToday = 0;
	int earlyDay = 0;
	/**
	 * Keys are list positions, not entries, so after remove shifts items each flag stays at its
	 * old index until configCheckMap runs again.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	WatchHistoryTime watch = new WatchHistoryTime();
	boolean isToday = false;

	public HistoryViewedAdapter(Context context,List<HistoryVideo> histories) {
		mContext = context;
		videos = histories;
		mInflater = LayoutInflater.from(mContext);
		configCheckMap(false);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Sets the flag for each index from 0 to size-1 to the given value, for example true to tick
	 * every row; keys at or beyond the current size keep their old values.
	 */
	public void configCheckMap(boolean bool){
		for (int i = 0; i < videos.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	/**
	 * Removes the entry from the list only; the check map is left unchanged and the caller must
	 * notify the adapter.
	 */
	public void remove(int i){
		videos.remove(i);
	}

	public Map<Integer, Boolean> getCheckMap(){
		return isCheckMap;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler;
		if(null == convertView){
			holdler = new ViewHoldler();
			convertView = mInflater.inflate(R.layout.listview_item_history_video, null,false);
			holdler.check = (CheckBox) convertView.findViewById(R.id.checkbox);
			holdler.courseLogo = (ImageView) convertView.findViewById(R.id.course_order_logo);
			holdler.courseName = (TextView) convertView.findViewById(R.id.course_order_name);
			holdler.courseNumber = (TextView) convertView.findViewById(R.id.course_number);
			holdler.timeWatched = (TextView) convertView.findViewById(R.id.video_time_watched);
			holdler.watchPeriod = (TextView) convertView.findViewById(R.id.textview_day);
			convertView.setTag(holdler);
		}
		else{
			holdler = (ViewHoldler) convertView.getTag();
		}
		
		// Recomputed on every bind. Example: if items 0 and 1 were watched today and item 2 was
		// not, p is 2, so row 0 shows "今天", row 2 shows "更早" and every other row hides the header.
		int p = getDivisionPosition();
		if(p == -1){
			if(position == 0){
				holdler.watchPeriod.setVisibility(View.VISIBLE);
				holdler.watchPeriod.setText("今天");
			}else{
				holdler.watchPeriod.setVisibility(View.GONE);
			}
		}else if(p == 0){
			if(videos.size() > 0){
				if(position == 0){
					holdler.watchPeriod.setVisibility(View.VISIBLE);
					holdler.watchPeriod.setText("更早");
				}else{
					holdler.watchPeriod.setVisibility(View.GONE);
				}
			}
		}else{
			if(position < p){
				if(position == 0){
					holdler.watchPeriod.setVisibility(View.VISIBLE);
					holdler.watchPeriod.setText("今天");
				}else{
					holdler.watchPeriod.setVisibility(View.GONE);
				}
			}else if(position == p){
				holdler.watchPeriod.setVisibility(View.VISIBLE);
				holdler.watchPeriod.setText("更早");
			}else{
				holdler.watchPeriod.setVisibility(View.GONE);
			}
				
		}
		
		if(videos.get(position).isCanDelete()){
			holdler.check.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked so that a recycled box writes under this
			// position and not the one it last showed; setChecked then fires it with the stored
			// value, which leaves the map as it was.
			holdler.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheckMap.put(position, isChecked);
				}
			});
			// A position missing from the map, such as an item added after construction, defaults
			// to unchecked so that setChecked never unboxes a null.
			if(isCheckMap.get(position) == null){
				isCheckMap.put(position, false);
			}
			holdler.check.setChecked(isCheckMap.get(position));
		}else{
			holdler.check.setVisibility(View.GONE);
		}

		String uri = videos.get(position).getCoursePhoto();
		if(StringHelper.isNullOrEmpty(uri)){
			uri = "";
		}
		Object drawable = imageLoader.getMemoryCache().get(uri);
		Bitmap bitmap = (Bitmap)drawable;
		if(null != bitmap){
			holdler.courseLogo.setImageBitmap(bitmap);
		}
		else{
			imageLoader.displayImage(uri, holdler.courseLogo,Constants.optionsVideo);
		}

		holdler.courseName.setText(videos.get(position).getCourseName());
		holdler.courseNumber.setText(videos.get(position).getCoursewareName());
		// An empty result shows "0:00"; otherwise the string is parsed as a long and formatted by
		// generateTime, so it must hold a plain integer.
		String time = watch.getAreaList(mContext, videos.get(position).getWatchTime());
		holdler.timeWatched.setText("观看至"+(StringHelper.isNullOrEmpty(time) ? "0:00" : StringUtils.generateTime(Long.parseLong(time))));
		return convertView;
	}
	
	// index of the first item not watched today, or -1 if all were watched today
	private int getDivisionPosition(){
		int p = -1;
		for (int i = 0; i < videos.size(); i++) {
			if(!DateUtils.isToday(videos.get(i).getWatchTime())){
				p = i;
				break;
			}
		}
		return p;
	}

	/**
	 * Reads a string from a private preferences file and returns "" when the key is absent.
	 */
	protected String getStringSharePreferences(String filename,String key){
		SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return sp.getString(key,"");
	}

	class ViewHoldler{
		TextView courseName,courseNumber,timeWatched,watchPeriod;
		ImageView courseLogo;
		CheckBox check;
		RelativeLayout layout;
	}

}
