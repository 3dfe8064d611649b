/*
 * Binds CourseComment records to rows that show the avatar, nickname, relative comment time, text
 * and star rating. Each avatar is taken from the ImageLoader memory cache when present. Otherwise
 * it is requested through displayImage with Constants.roundOptions. Rows are recycled through a
 * ViewHolder held in the tag.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.CourseComment;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

/**
 * 课程评论适配器
 * 
 */
public class CourseCommentAdapter extends BaseAdapter {

	List<CourseComment> comments;
	LayoutInflater mInflater;
	Context mContext;
	/**
	 * The ImageLoader is the shared singleton, so its memory cache is the same one the other
	 * adapters here read.
	 */
	ImageLoader imageLoader;

	public CourseCommentAdapter(Context context, List<CourseComment> list) {
		this.mContext = context;
		this.comments = list;
		this.mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView index the list without a check.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseComment coursecomment = comments.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_item_course_comment, null, false);
			holder = new ViewHolder();
			holder.course_comment_person_head = (ImageView) convertView
					.findViewById(R.id.course_comment_person_head);
			holder.course_comment_person_nickname = (TextView) convertView
					.findViewById(R.id.course_comment_person_nickname);
			holder.course_comment_date = (TextView) convertView
					.findViewById(R.id.course_comment_date);
			holder.course_comment_content = (TextView) convertView
					.findViewById(R.id.course_comment_content);
			holder.course_level = (RatingBar) convertView
					.findViewById(R.id.course_comment_level);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 加载用户头像
		String logoUri = coursecomment.getUserPhoto();
		// Null or empty URIs become "", so the cache lookup and displayImage both get a non-null
		// key.
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		// The URI is the cache key; a hit sets the bitmap directly without starting a load.
		Bitmap bitmap = (Bitmap) imageLoader.getMemoryCache().get(logoUri);
		if (bitmap != null) {
			holder.course_comment_person_head.setImageBitmap(bitmap);
		} else {
			// 这里将图片显示设置位圆角。
			imageLoader.displayImage(logoUri,
					holder.course_comment_person_head, Constants.roundOptions);
		}
		// 加载用户名字
		String str = coursecomment.getUserName();
		// An 11-character name is treated as a phone number and masked. Only the four characters
		// at positions 3–6 are replaced.
		if(str.length() == 11){
			// Example: "13800001234" shows as "138****1234". A null name throws at length() above.
			holder.course_comment_person_nickname.setText(str.substring(0, 3) + "****" + str.substring(7));
		} else {
			holder.course_comment_person_nickname.setText(str);
		}
		

		holder.course_comment_date.setText (DateUtils.friendly_time(coursecomment.getCommentTime()));
		holder.course_comment_content.setText(coursecomment.getCommentDes());
		// A null or empty rating shows 0, and a non-numeric one makes Integer.valueOf throw
		// NumberFormatException. The number is applied with setProgress, not setRating.
		if (!StringHelper.isNullOrEmpty(coursecomment.getCommentRatting())) {
			holder.course_level.setProgress(Integer.valueOf(coursecomment
					.getCommentRatting()));
		} else {
			holder.course_level.setProgress(Integer.valueOf(0));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView course_comment_person_head;// 用户头像
		TextView course_comment_person_nickname;// 用户昵称
		TextView course_comment_date; // 评论日期
		TextView course_comment_content;// 评论内容
		RatingBar course_level; // 课程等级
	}

}
