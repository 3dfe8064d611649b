/*
 * Shows the user's task list as two swipeable pages, unfinished then finished, with two buttons
 * above the pager acting as tabs. Tapping a button restyles both buttons and moves the pager, and
 * swiping fires onPageSelected, which applies the same styling, so the buttons follow the page
 * either way. The inner adapter creates each page's fragment on first request and keeps it in the
 * activity's fields. onResume and onPause report the page start and end and the session to
 * MobclickAgent in matching pairs.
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
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.BaseFragmentActivity;
import com.ixvarex.remoteyun.fragment.myappoint.FinishedFragment;
import com.ixvarex.remoteyun.fragment.myappoint.NotFinishedFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 任务列表
 */
public class MyAppointActivity extends BaseFragmentActivity implements View.OnClickListener {
	Button finishedBtn;
	Button notFinishedBtn;

	NotFinishedFragment  notFinishedFragment;
	FinishedFragment finishedFragment ;
	private TextView mTopTitleText = null  ;

	ViewPager  myViewPager ;

	MyPagerAdapter pagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appoint);
		
		mTopTitleText = (TextView)findViewById(R.id.textview_public_top_title) ;
		mTopTitleText.setText("我的任务"); ;

		notFinishedBtn = (Button)findViewById(R.id.button_my_notfinish);
		finishedBtn = (Button)findViewById(R.id.button_my_finished);
		notFinishedBtn.setOnClickListener(this);
		finishedBtn.setOnClickListener(this);

		myViewPager = (ViewPager) findViewById(R.id.viewpager_my_appoint);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myViewPager.setAdapter(pagerAdapter);

		// Keeps the buttons in step with swipes; page 0 gives the unfinished button the white text
		// and down background, page 1 gives them to the finished button. When onClick calls
		// setCurrentItem on a different page, this listener also fires and applies the same
		// styling again, with the same result.
		myViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				if ( arg0 == 0 ){
					notFinishedBtn.setTextColor(Color.parseColor("#ffffff"));
					finishedBtn.setTextColor(Color.parseColor("#ff871c"));
					notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_down);
					finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_up);
				} else if ( arg0 == 1 ){
					notFinishedBtn.setTextColor(Color.parseColor("#ff871c"));
					finishedBtn.setTextColor(Color.parseColor("#ffffff"));
					notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_up);
					finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_down);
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

	/**
	 * Public with a single View parameter, the signature a layout's android:onClick attribute
	 * needs. overridePendingTransition follows finish() so the custom animation replaces the
	 * default exit transition.
	 */
	public void  finishActivity(View  view){
		finish() ;
		overridePendingTransition(R.anim.finish_left_in ,R.anim.finish_left_out) ;
	}


	@Override
	public void onClick(View v) {
		// Each case sets the styling itself before switching pages, so the buttons update even
		// when the pager is already on that page and no page change fires.
		switch (v.getId()) {
		case R.id.button_my_notfinish:
			notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_down);
			notFinishedBtn.setTextColor(Color.parseColor("#ffffff"));
			finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_up);
			finishedBtn.setTextColor(Color.parseColor("#ff871c"));
			myViewPager.setCurrentItem(0);
			break;
		case R.id.button_my_finished:
			notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_up);
			notFinishedBtn.setTextColor(Color.parseColor("#ff871c"));
			finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_down);
			finishedBtn.setTextColor(Color.parseColor("#ffffff"));
			myViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Serves exactly two pages. getItem reuses the fragment cached in the activity field once it
	 * exists; any position other than 0 or 1 returns null, which getCount never allows.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public  CharSequence getPageTitle(int position) {
			// Titles are empty because the two buttons above the pager act as the page labels.
			return "";
		}

		public int getCount() {
			return 2;
		}

		public Fragment getItem(int position) {

			switch (position) {
			case 0:
				if (notFinishedFragment == null){
					notFinishedFragment = new NotFinishedFragment();
				}
				return  notFinishedFragment;
			case 1:
				if (finishedFragment == null) {
					finishedFragment = new FinishedFragment();
				}
				return finishedFragment ;
			}

			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed here must match the one given to onPageEnd in onPause so the two
		// calls pair up.
		MobclickAgent.onPageStart("任务列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("任务列表");
		MobclickAgent.onPause(this);
	}
}
