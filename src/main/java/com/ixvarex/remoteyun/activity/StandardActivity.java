/*
 * Shows two pages in a ViewPager and uses two buttons as tabs above them. The page-change listener
 * and the button click handler apply the same highlight styles, so the buttons stay in step with
 * the visible page whether the user swipes or taps. Pages come from MyPagerAdapter, which builds
 * the two fragments once and keeps them in activity fields.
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
import com.ixvarex.remoteyun.fragment.standard.ClassDescripteFragment;
import com.ixvarex.remoteyun.fragment.standard.IntegralStandardFragment;
import com.umeng.analytics.MobclickAgent;

public class StandardActivity extends BaseFragmentActivity implements View.OnClickListener{
	ViewPager myViewPager;
	MyPagerAdapter pagerAdapter;
	Button notFinishedBtn;
	Button finishedBtn;
	/**
	 * Created lazily by the adapter for page 0 and reused for later requests.
	 */
	ClassDescripteFragment descripFragment;//班级说明
	/**
	 * Created lazily by the adapter for page 1 and reused for later requests.
	 */
	IntegralStandardFragment inStandFragment;//积分标准
	private TextView mTopTitleText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard);
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("积分说明");
		
		notFinishedBtn = (Button) findViewById(R.id.button_my_notfinish);
		finishedBtn = (Button) findViewById(R.id.button_my_finished);
		notFinishedBtn.setOnClickListener(this);
		finishedBtn.setOnClickListener(this);

		myViewPager = (ViewPager) findViewById(R.id.viewpager_my_appoint);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myViewPager.setAdapter(pagerAdapter);
		// Keeps the tab buttons in step when the page changes by swiping. The selected button gets
		// a white label and the "down" background, and the other gets the orange label and the
		// "up" background.
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				if(index == 0){
					notFinishedBtn.setTextColor(Color.parseColor("#ffffff"));
					finishedBtn.setTextColor(Color.parseColor("#ff871c"));
					notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_down);
					finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_up);
				}else if(index == 1){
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
			// Must stay equal to the number of cases in getItem. Any other position returns null.
			return 2;
		}

		/**
		 * Returns the cached fragment if there is one, so the adapter never makes a second
		 * instance of either page.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (descripFragment == null)
					descripFragment = new ClassDescripteFragment();
				fragment = descripFragment;
				break;
			case 1:
				if (inStandFragment == null)
					inStandFragment = new IntegralStandardFragment();
				fragment = inStandFragment;
				break;
			}
			return fragment;
		}
	}	

	/**
	 * 关闭当前activity
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_my_notfinish:
			notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_down);
			notFinishedBtn.setTextColor(Color.parseColor("#ffffff"));
			finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_up);
			finishedBtn.setTextColor(Color.parseColor("#ff871c"));
			// Styles are set here as well as in onPageSelected, so tapping looks right even before
			// the page-change callback fires.
			myViewPager.setCurrentItem(0);
			break;
		case R.id.button_my_finished:
			notFinishedBtn.setBackgroundResource(R.drawable.y_bg_btn_up);
			notFinishedBtn.setTextColor(Color.parseColor("#ff871c"));
			finishedBtn.setBackgroundResource(R.drawable.h_bg_btn_down);
			finishedBtn.setTextColor(Color.parseColor("#ffffff"));
			myViewPager.setCurrentItem(1);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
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
