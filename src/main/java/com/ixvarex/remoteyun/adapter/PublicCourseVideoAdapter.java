/*
 * Fills a grid with public course videos, one cell per PublicCourseVideo. Each cell shows a logo
 * from a drawable resource id plus the watch time, lesson number and name as text. No image
 * loading or click handling happens here.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.PublicCourseVideo;

import java.util.List;

/**
 * 公共课程 视频平台适配器
 *
 */
public class PublicCourseVideoAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	List<PublicCourseVideo> publics;
	GridView publicCourseGrid;

	public PublicCourseVideoAdapter(Context context,
			List<PublicCourseVideo> publics,GridView publicCourseGrid) {
		this.mContext = context;
		this.publics = publics;
		this.inflater = LayoutInflater.from(mContext);
		this.publicCourseGrid=publicCourseGrid;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the cell count.
		return publics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, so getItem gives back an Integer rather than the video.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is reused; every child view is looked up again on each call instead of
		// being cached in a holder.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.gridview_item_public_coursevideo, null);
		}
		RelativeLayout rela_public_course=(RelativeLayout) convertView.findViewById(R.id.rela_layout_public_course);
		ImageView video_logo = (ImageView) convertView
				.findViewById(R.id.video_logo);
		TextView video_time_watched = (TextView) convertView
				.findViewById(R.id.video_time_watched);
		TextView video_course_number = (TextView) convertView
				.findViewById(R.id.video_course_number);
		TextView video_name = (TextView) convertView
				.findViewById(R.id.video_name);
		
		// The logo is a drawable resource id, so the image is set synchronously from resources
		// rather than downloaded.
		video_logo.setImageResource(publics.get(position).getVideo_logo());
		video_time_watched.setText(publics.get(position).getVideo_time());
		video_course_number
				.setText(publics.get(position).getVideo_course_number());
		video_name.setText(publics.get(position).getVideo_name());

		return convertView;
	}

}
