/*
 * Shows a static about page: onCreate registers the activity with the application, inflates the
 * layout and sets the header title, while onResume and onPause report page start and end to the
 * analytics agent under one page name.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_us);
		initView();
	}
	private void initView() {
		TextView title =(TextView) findViewById(R.id.textview_public_top_title);
		title.setText("关于我们");
	}
	
	/**
	 * 关闭当前页面
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause so the two calls
		// pair up.
		MobclickAgent.onPageStart("关于我们"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}

}
