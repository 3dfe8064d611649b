/*
 * Binds a list of Audio items to rows of listview_item_audio, showing each item's name and, on a
 * second line, its size and time. Views are recycled with a ViewHolder held in the row's tag.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Audio;
import com.ixvarex.remoteyun.widget.utils.StringUtils;

import java.util.List;

public class AudioAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	List<Audio> audios;
	public AudioAdapter(Context context,List<Audio> audios){
		this.context  = context;
		this.audios = audios;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById happen only for a fresh row; recycled rows get their holder
		// back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_audio, null, false);
			holder.audioName = (TextView)convertView.findViewById(R.id.item_audio_name);
			holder.audioPublishTime = (TextView)convertView.findViewById(R.id.item_audio_publish_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.audioName.setText(audios.get(position).getItemName());
		// The size goes through StringUtils.toMb, then a tab and a space, then the raw time
		// string, all in one TextView.
		holder.audioPublishTime.setText(StringUtils.toMb(audios.get(position).getItemSize())+"\t "+audios.get(position).getItemTime());
		return convertView;
	}
	class ViewHolder{
		TextView audioName;
		TextView audioPublishTime;
	}

}
