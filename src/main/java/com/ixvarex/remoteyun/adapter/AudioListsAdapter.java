/*
 * Lists Audio items as a playlist. The row at curPosition gets green text and a visible music
 * icon, while every other row gets white text and no icon. Names are shown with their last
 * extension cut off.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Audio;

import java.util.List;

public class AudioListsAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	List<Audio> audios;
	/**
	 * Index of the highlighted row; a value outside 0..getCount()-1 leaves every row
	 * unhighlighted.
	 */
	int curPosition = 0;
	public AudioListsAdapter(Context context,List<Audio> audios ,int curPosition){
		this.context  = context;
		this.audios = audios;
		this.mInflater = LayoutInflater.from(context);
		this.curPosition = curPosition;
	}
	
	/**
	 * Only stores the index; the list shows the change after the caller triggers a redraw, such as
	 * notifyDataSetChanged.
	 */
	public void setCurPosition(int curPosition){
		this.curPosition = curPosition;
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
		// No holder is kept, so the child views are looked up on every call, for new and recycled
		// rows alike.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listview_item_audiolists, null, false);
		}
		LinearLayout rootView = (LinearLayout)convertView.findViewById(R.id.layout_root);
		TextView audioName = (TextView)convertView.findViewById(R.id.item_audio_name);
		ImageView musicLogo = (ImageView) convertView.findViewById(R.id.item_music_logo);
		// Both branches set the color and the icon visibility, so a recycled row never carries the
		// previous row's highlight.
		if(curPosition == position){
			audioName.setTextColor(Color.parseColor("#20b066"));
			musicLogo.setVisibility(View.VISIBLE);
		}else{
			musicLogo.setVisibility(View.GONE);
			audioName.setTextColor(Color.parseColor("#ffffff"));
		}
		String subStr = audios.get(position).getItemName();
		// Cuts at the last dot: "song.mp3" gives "song", "a.b.mp3" gives "a.b", and ".mp3" gives
		// an empty name.
		if(subStr.contains(".")){
			int findex = subStr.lastIndexOf(".");
			audioName.setText(subStr.substring(0, findex));
		}else {
			audioName.setText(subStr);
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView audioName;
		TextView audioPublishTime;
		LinearLayout rootView;
	}

}
