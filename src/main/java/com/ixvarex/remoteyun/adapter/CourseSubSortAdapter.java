/*
 * Shows CourseSort categories as cells with an icon and a name, from listview_item_course_sort.
 * Icons come from the shared ImageLoader memory cache, or are loaded with Constants.roundOptions2.
 * An entry named "全部" gets the local all_sort drawable instead. The list can be swapped with
 * setList, and an inner ImageLoadingListener requests a failed image again.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.CourseSort;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class CourseSubSortAdapter extends BaseAdapter {

	Context mContext;
	List<CourseSort> courseSorts;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	MyImageLoadingListener imageLoadingListener;

	public CourseSubSortAdapter(Context mContext,
			List<CourseSort> courses) {
		this.mContext = mContext;
		this.courseSorts = courses;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		imageLoadingListener = new MyImageLoadingListener();
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the view to
	 * update.
	 */
	public void setList(List<CourseSort> list) {
		this.courseSorts = list;
	}

	@Override
	public int getCount() {
		// There is no null check, so a null list from the constructor or from setList throws here.
		return courseSorts.size();
	}

	@Override
	public Object getItem(int position) {
		return courseSorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseSort  courseSort = courseSorts.get(position);
		ViewHoldler holder;
		if (convertView == null) {
			holder = new ViewHoldler();
			
			convertView = mInflater.inflate(R.layout.listview_item_course_sort,
					null, false);
			holder.courseLogo = (ImageView) convertView
					.findViewById(R.id.course_sort_logo);
			holder.courseName = (TextView) convertView
					.findViewById(R.id.course_sort_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoldler) convertView.getTag();
		}
		// 加载课程的logo
		String logoUri = courseSort.getClassPhoto();
		// Null or empty URIs become "" before the cache lookup and the load request.
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		Bitmap bitmap = (Bitmap) imageLoader.getMemoryCache().get(logoUri);
		if (bitmap != null) {
			holder.courseLogo.setImageBitmap(bitmap);
		} else {
			// 这里将图片显示设置位圆角。
			imageLoader.displayImage(logoUri, holder.courseLogo,
					Constants.roundOptions2);
		}
		// This runs after the image request, so for the "全部" entry the local drawable replaces
		// whatever was set just above.
		if("全部".equals(courseSort.getClassName())){
			holder.courseLogo.setImageResource(R.drawable.all_sort);
		}
		// 加载课程名字
		holder.courseName.setText(courseSort.getClassName());
		
		return convertView;
	}

	class ViewHoldler {
		ImageView courseLogo;// 课程logo
		TextView courseName;// 课程名称
	}

	/**
	 * On a failure it requests the same URI again into the same ImageView with roundOptions2; the
	 * other callbacks do nothing.
	 */
	public class MyImageLoadingListener implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// The null check skips the retry when there is no view; a view that is not an
			// ImageView would make the cast throw.
			if (view != null) {
				imageLoader.displayImage(imageUri, (ImageView) view,
						Constants.roundOptions2);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
}
