/*
 * Lists the user's comments, each with an image, title and text. The image is set straight from
 * ImageLoader's memory cache when that cache holds the photo key; otherwise displayImage loads it
 * with Constants.optionsVideo.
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
import com.ixvarex.remoteyun.bean.MyComments;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class MyCommentsAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The comment list must be non-null, since getCount and getView read it without a guard.
	 */
	List<MyComments> commentss;
	LayoutInflater mInflater;
	ImageLoader imageLoader;

	public MyCommentsAdapter(Context context, List<MyComments> comments) {
		super();
		this.mContext = context;
		this.commentss = comments;
		this.mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return commentss.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the MyComments entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's bean is read before the view is inflated or reused, so both paths bind the
		// same entry.
		MyComments comments = commentss.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_my_comments, null, false);

			holder.commentLogo = (ImageView) convertView
					.findViewById(R.id.course_order_logo);
			holder.commentTitle = (TextView) convertView
					.findViewById(R.id.course_order_name);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.course_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String photo=comments.getCommentPhoto();
		// A photo accepted by StringHelper.isNullOrEmpty is replaced with an empty string before
		// the cache lookup and load.
		if (StringHelper.isNullOrEmpty(photo))
			photo="";
		Bitmap bitmap = imageLoader.getMemoryCache().get(photo);
		if (null != bitmap) {
			holder.commentLogo.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(photo, holder.commentLogo,
					Constants.optionsVideo);
		}

		// The text and title are set on every bind, overwriting whatever a recycled view showed
		// before.
		holder.commentContent.setText(comments.getCommentDec());
		holder.commentTitle.setText(comments.getCommentTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView commentLogo;// 图片
		TextView commentTitle;// 标题
		TextView commentContent;
	}
}
