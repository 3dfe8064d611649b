/*
 * Backs a list of courses: each row inflates its layout once, keeps its six child views in a
 * ViewHolder stored as the view's tag, and rebinds them on every getView call from the Course at
 * that position. The course photo is set directly from the image loader's memory cache when a
 * bitmap is already there. Otherwise it is handed to the loader for asynchronous display with the
 * video display options. The list is kept by reference and only read, so the row count follows the
 * list the caller passed in.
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
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class ServiceCustomsDetailsAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Course> myCoursesLists;
	ImageLoader imageLoader;

	public ServiceCustomsDetailsAdapter(Context context, List<Course> myCoursesLists) {
		  
		this.mContext = context;
		this.myCoursesLists = myCoursesLists;
		this.mInflater = LayoutInflater.from(mContext);
		// The loader is the library's process-wide singleton, so its memory cache is the same one
		// the other adapters here read from.
		imageLoader = ImageLoader.getInstance();
		
	}

	@Override
	public int getCount() {
		  
		return myCoursesLists.size();
	}

	@Override
	public Object getItem(int position) {
		  
		// Returns the index itself rather than the Course, so callers wanting the course must
		// index myCoursesLists themselves.
		return position;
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
			// Inflated without a parent and not attached; the ListView adds the returned row
			// itself.
			convertView = mInflater.inflate(R.layout.listview_item_service_custom_details, null, false);
			holder.courseLogo = (ImageView) convertView.findViewById(R.id.listview_item_course_logo);
			holder.coursePublic = (ImageView) convertView.findViewById(R.id.listview_item_course_public);
			holder.courseName = (TextView) convertView.findViewById(R.id.listview_item_course_name);
			holder.courseDescribe = (TextView) convertView.findViewById(R.id.listview_item_course_describe);
			holder.courseNumber = (TextView) convertView.findViewById(R.id.listview_item_course_number);
			holder.coursePlayCount = (TextView) convertView.findViewById(R.id.listview_item_course_play_count);
			
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String logoUri = myCoursesLists.get(position).getCoursePhoto();
		// A null or empty photo URI is turned into the empty string so the cache lookup and
		// displayImage below always get a non-null key.
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		// The cache is keyed by the raw URI. A hit yields a Bitmap that is set synchronously,
		// while a miss gives null and falls through to the asynchronous load.
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {
			holder.courseLogo.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.courseLogo, Constants.optionsVideo);
		}
		holder.courseName.setText(myCoursesLists.get(position).getCourseName());
		holder.courseNumber.setText("共"+myCoursesLists.get(position).getCourseNumber()+"节");
		holder.coursePlayCount.setText("播放"+myCoursesLists.get(position).getPlayNumber());
		holder.courseDescribe.setText(myCoursesLists.get(position).getCourseDescribe());
		
		//是否公开yes为非公开0
		String publicstate = myCoursesLists.get(position).getPublicState();
		// The public-state badge shows only when the value is exactly "0"; null, empty or any
		// other value hides it, and every branch sets visibility because recycled rows keep the
		// previous row's state.
		if (StringHelper.isNullOrEmpty(publicstate)) {
			holder.coursePublic.setVisibility(View.GONE);
		}else if (publicstate.equals("0")) {
			holder.coursePublic.setVisibility(View.VISIBLE);
		}else{
			holder.coursePublic.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView courseLogo;
		ImageView coursePublic;
		TextView courseName;
		TextView courseNumber;
		TextView coursePlayCount;
		TextView courseDescribe;
	}

}
