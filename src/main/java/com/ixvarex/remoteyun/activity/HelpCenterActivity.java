/*
 * Shows the static help center layout with a title and a back action, and reports the page to
 * analytics while it is in the foreground.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心界面
 * */

public class HelpCenterActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_help_center);
		initView();
	}
	
	private void initView(){
		TextView tv = (TextView) findViewById(R.id.textview_public_top_title);
		tv.setText("帮助中心");
	}
	
	/**
	 * Closes the screen with the same left-in and left-out transition pair that the other screens
	 * use.
	 */
	public void finishActivity(View v){
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must be the same one passed to onPageEnd in onPause so the visit is
		// paired.
		MobclickAgent.onPageStart("帮助中心");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帮助中心");
		MobclickAgent.onPause(this);
	}
}
