/*
 * Shows two fragment pages for one customer in a ViewPager, switched either by swiping or by the
 * two buttons above it. onCreate reads the customer id and name from the Intent, passes the id to
 * setStringSharedPreferences, and then initView wires the title, buttons and pager. The button
 * styling is kept in step from both directions: a click styles both buttons and moves the pager,
 * and a swipe styles them in onPageSelected. The adapter builds each fragment once and hands it
 * the customer id as an argument.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.BaseFragmentActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.fragment.course_sort.CourseIntroduceCustomerFragment;
import com.ixvarex.remoteyun.fragment.course_sort.CoursesortSubCustomerFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 介绍
 */
public class ServiceCustomerIntroActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * These defaults stay empty only when the Intent carries no extras. A missing key yields null
	 * instead.
	 */
	String customerId = "";
	String customerName = "";
	ViewPager myViewPager;
	MyPagerAdapter pagerAdapter;
	Button courseIntroduceBtn,coursesortSubBtn;
	private TextView mTopTitleText = null;//顶部title
	
	/**课程介绍*/
	CourseIntroduceCustomerFragment courseIntroduceCustomerFragment;
	CoursesortSubCustomerFragment coursesortSubCustomerFragment;
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_customer_detail_sort);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			customerId = bundle.getString("customerId");
			// The id is stored under "settings" and "customerId" before the views and fragments
			// are created.
			this.setStringSharedPreferences("settings", "customerId", customerId);
			customerName = bundle.getString("customerName");
		}
		initView();
	}

	private void initView() {
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText(customerName);
		
		// The progress and reload views from the shared layout start hidden, and nothing in this
		// class shows them again.
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
		reloadText.setText("网络不是很好，请稍后再试");
		
		courseIntroduceBtn = (Button) findViewById(R.id.button_course_introduce);
		coursesortSubBtn = (Button) findViewById(R.id.button_course_sort);

		courseIntroduceBtn.setOnClickListener(this);
		coursesortSubBtn.setOnClickListener(this);

		myViewPager = (ViewPager) findViewById(R.id.viewpager_course_sort);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myViewPager.setAdapter(pagerAdapter);
		// Index 0 is the introduction page and 1 the sort page. The selected button gets white
		// text and the "down" background; the other gets #ff871c text and the "up" background.
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					courseIntroduceBtn.setTextColor(Color.parseColor("#ffffff"));
					coursesortSubBtn.setTextColor(Color.parseColor("#ff871c"));
					courseIntroduceBtn.setBackgroundResource(R.drawable.y_bg_btn_down);
					coursesortSubBtn.setBackgroundResource(R.drawable.h_bg_btn_up);
				} else if (arg0 == 1) {
					courseIntroduceBtn.setTextColor(Color.parseColor("#ff871c"));
					coursesortSubBtn.setTextColor(Color.parseColor("#ffffff"));
					courseIntroduceBtn.setBackgroundResource(R.drawable.y_bg_btn_up);
					coursesortSubBtn.setBackgroundResource(R.drawable.h_bg_btn_down);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Styles the buttons immediately and then calls setCurrentItem. When the page actually
			// changes, onPageSelected applies the same styling again, so the two paths must stay
			// consistent.
			case R.id.button_course_introduce:
				courseIntroduceBtn.setBackgroundResource(R.drawable.y_bg_btn_down);
				courseIntroduceBtn.setTextColor(Color.parseColor("#ffffff"));
				coursesortSubBtn.setBackgroundResource(R.drawable.h_bg_btn_up);
				coursesortSubBtn.setTextColor(Color.parseColor("#ff871c"));
				myViewPager.setCurrentItem(0);
				break;
			case R.id.button_course_sort:
				courseIntroduceBtn.setBackgroundResource(R.drawable.y_bg_btn_up);
				courseIntroduceBtn.setTextColor(Color.parseColor("#ff871c"));
				coursesortSubBtn.setBackgroundResource(R.drawable.h_bg_btn_down);
				coursesortSubBtn.setTextColor(Color.parseColor("#ffffff"));
				myViewPager.setCurrentItem(1);
				break;
		}
	}

	/**
	 * 结束当前activity
	 * @param v
	 */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for that
	 * position, and it keeps created fragments rather than destroying them.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		@Override
		public int getCount() {
			// Fixed at two pages, matching the two buttons and the two cases in getItem. Any other
			// position would make getItem return null.
			return 2;
		}

		@Override
		public Fragment getItem(int arg0) {
			BaseFragment f = null;
			switch (arg0) {
				case 0:
					// The fragment is created lazily on first request and cached in the activity
					// field, so a later call returns the same instance with its customerId
					// argument already set.
					if (courseIntroduceCustomerFragment == null) {
						courseIntroduceCustomerFragment = new CourseIntroduceCustomerFragment();
						Bundle bundle = new Bundle();
						bundle.putString("customerId", customerId);
						courseIntroduceCustomerFragment.setArguments(bundle);
					}
					f = courseIntroduceCustomerFragment;
					break;
				case 1:
					if (coursesortSubCustomerFragment == null) {
						coursesortSubCustomerFragment = new CoursesortSubCustomerFragment();
						Bundle bundle = new Bundle();
						bundle.putString("customerId", customerId);
						coursesortSubCustomerFragment.setArguments(bundle);
					}
					f = coursesortSubCustomerFragment;
					break;
			}
			return f;
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // onPageStart and onPageEnd use the same name so the analytics library can pair them into
	    // one page visit.
	    MobclickAgent.onPageStart("推荐客户课程列表"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("推荐客户课程列表");
	    MobclickAgent.onPause(this);
	}
}
