/*
 * Lists the courses found by a search. Each row shows the course picture, name, lesson count, play
 * count, description and a public-course badge. Pictures come from the image loader's memory cache
 * when present and are otherwise loaded with the video display options. Rows have no click
 * handling, and the data is only the list passed to the constructor, read by position in each
 * getView.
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

public class SearchCustomsListsAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<Course> myCoursesLists;
	ImageLoader imageLoader;


	public SearchCustomsListsAdapter(Context context, List<Course> myCoursesLists) {
		this.mContext = context;
		this.myCoursesLists = myCoursesLists;

		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return myCoursesLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, so getItem gives back an Integer rather than the Course.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Children are looked up once per inflated row and cached in a ViewHolder kept as the
		// view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_service_custom_details, null, false);
			holder.courseLogo = (ImageView) convertView.findViewById(R.id.listview_item_course_logo);
			holder.coursePublic = (ImageView) convertView.findViewById(R.id.listview_item_course_public);
			holder.courseName = (TextView) convertView.findViewById(R.id.listview_item_course_name);
			holder.courseDescribe = (TextView) convertView.findViewById(R.id.listview_item_course_describe);
			holder.courseNumber = (TextView) convertView.findViewById(R.id.listview_item_course_number);
			holder.coursePlayCount = (TextView) convertView.findViewById(R.id.listview_item_course_play_count);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String logoUri = myCoursesLists.get(position).getCoursePhoto();
		// A null or empty url is replaced so the cache lookup and displayImage get a non-null key.
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {
			holder.courseLogo.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.courseLogo, Constants.optionsVideo);
		}
		holder.courseName.setText(myCoursesLists.get(position).getCourseName());
		// Lesson and play counts are joined into fixed text around the value; by Java string
		// concatenation a null count shows as the text "null".
		holder.courseNumber.setText("共"+myCoursesLists.get(position).getCourseNumber()+"节");
		holder.coursePlayCount.setText("播放"+myCoursesLists.get(position).getPlayNumber());
		holder.courseDescribe.setText(myCoursesLists.get(position).getCourseDescribe());
		// The badge shows only when the state is exactly "0"; null, empty or any other value hides
		// it. Every path sets visibility, so a recycled row never keeps a stale badge.
		String publicstate = myCoursesLists.get(position).getPublicState();
		if (StringHelper.isNullOrEmpty(publicstate)) {
			holder.coursePublic.setVisibility(View.GONE);
		}else{
			if (publicstate.equals("0")) {
				holder.coursePublic.setVisibility(View.VISIBLE);
			}else{
				holder.coursePublic.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder{
		ImageView courseLogo; //课程图片
		ImageView coursePublic;		//是否公共课程
		TextView courseName;		//课程名称
		TextView courseDescribe;		//课程描述
		TextView courseNumber;	//视频数量
		TextView coursePlayCount;		//已播放

	}

}
