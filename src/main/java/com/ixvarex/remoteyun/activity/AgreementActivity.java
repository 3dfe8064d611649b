/*
 * Shows the service agreement screen: it registers itself in the application's activity list,
 * inflates the agreement layout and sets the shared title bar text. finishActivity takes a View so
 * it can serve as a click handler, and closes through defaultFinish.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;

/**
 * 服务协议界面：注册时查看的服务协议文字
 * */
public class AgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_agreement);
		TextView tv = (TextView) findViewById(R.id.textview_public_top_title);
		tv.setText("服务协议");
	}

	public void finishActivity(View v) {
		defaultFinish();
	}
}
