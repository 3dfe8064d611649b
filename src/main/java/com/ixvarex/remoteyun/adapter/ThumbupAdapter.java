/*
 * Lists the users who gave a course a thumbs-up, showing each user's avatar, name and how long ago
 * the thumbs-up was given. Rows reuse inflated views through a ViewHolder kept as the view's tag.
 * Avatars come from the shared image loader's memory cache or are loaded asynchronously with the
 * round display options. Names of exactly 11 characters are masked in the middle.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Thumbup;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

/**
 * 文件描述：课程点赞的人adapter
 * 
 */
public class ThumbupAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Thumbup> thumbupList;
	ImageLoader imageLoader;

	public ThumbupAdapter(Context context, List<Thumbup> list) {
		this.mContext = context;
		this.thumbupList = list;
		this.mInflater = LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index the list directly and rely on
		// the framework calling them only for positions below this count.
		return thumbupList != null ? thumbupList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return thumbupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent view; the ListView attaches the row itself.
			convertView = mInflater.inflate(R.layout.listview_item_thumbup, null);
			holder.course_thumbup_person_head = (ImageView) convertView.findViewById(R.id.course_thumbup_person_head);
			holder.course_thumbup_person_nickname = (TextView) convertView.findViewById(R.id.course_thumbup_person_nickname);
			holder.course_thumbup_date = (TextView) convertView.findViewById(R.id.course_thumbup_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Thumbup thumbup = thumbupList.get(position);
		String logoUri = thumbup.getUserPhoto();
		// Empty or null photo URIs are normalised to the empty string so the cache key is never
		// null.
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		// A cached bitmap is set at once; otherwise the loader fills the view asynchronously with
		// the round display options.
		if (bitmap != null) {
			holder.course_thumbup_person_head.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.course_thumbup_person_head, Constants.roundOptions);
		}

		String str = thumbup.getUserName();
		int strLength = str.length();
		// An 11-character name keeps its first three characters and everything from index 7, e.g.
		// "12345678901" becomes "123****8901"; getUserName must not be null, since length() is
		// called on it directly.
		if (strLength == 11) {
			holder.course_thumbup_person_nickname.setText(str.substring(0, 3) + "****" + str.substring(7));
		} else {
			holder.course_thumbup_person_nickname.setText(str);
		}
		// The thumbs-up time goes through DateUtils.friendly_time and is followed by a fixed
		// suffix.
		holder.course_thumbup_date.setText(DateUtils.friendly_time(thumbup.getThumbupTime()) + "赞过");
		return convertView;
	}

	class ViewHolder {
		ImageView course_thumbup_person_head;
		TextView course_thumbup_person_nickname;
		TextView course_thumbup_date;
	}

}
