/*
 * Lists the subcategories handed over in the intent: a title and a serialized "sonList" of
 * CourseSort. Without extras, the default title and an empty list are shown. Tapping a row opens
 * CourseSortSubActivity with that row's classId and className.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.CourseSubSortAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.CourseSort;

import java.util.ArrayList;
import java.util.List;

public class CourseSonSortActivity extends BaseActivity {
	String title = "子类";
	ListView sortListView;
	List<CourseSort> allLists = new ArrayList<CourseSort>();
	CourseSubSortAdapter adapter;
	String userId;
	CourseSort courseSort = new CourseSort();
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_son_sourse_sort);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			// Unchecked cast: the caller must put a serializable list of CourseSort under
			// "sonList", or the adapter fails on the wrong element type.
			allLists = (List<CourseSort>) bundle.getSerializable("sonList");
		}
		// Runs after the extras are read, so a passed title replaces the default "子类".
		initTopBar(title);
		initView();
	}

	private void initView() {
		sortListView = (ListView) findViewById(R.id.listview_course_sort);
		adapter = new CourseSubSortAdapter(CourseSonSortActivity.this,
				allLists);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Bundle bundle = new Bundle();
				// The click position indexes allLists directly, with no offset.
				bundle.putString("classId", allLists.get(position).getClassId());
				bundle.putString("className", allLists.get(position).getClassName());
				openActivity(CourseSortSubActivity.class, bundle);
			}
		});
	}

	private void initTopBar(String title) {
		TextView mTextView = (TextView) findViewById(R.id.textview_public_top_title);
		mTextView.setText(title);
	}

	/**
	 * Closes the screen with the reverse slide animation. It takes a View so it can serve as a
	 * click callback.
	 */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
}
