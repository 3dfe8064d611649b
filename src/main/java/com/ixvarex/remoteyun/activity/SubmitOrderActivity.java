/*
 * Shows the order-submission screen, with a button that goes to payment and a text link to the
 * help centre; both are routed through one click handler.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 提交订单页面
 *
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener{

	Button submitOrderBtn = null;
	TextView toHelp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_submit_order);
		initView();
	}

	private void initView(){
		((TextView)findViewById(R.id.textview_public_top_title)).setText("提交订单");
		submitOrderBtn = (Button) findViewById(R.id.btn_submit_order);
		submitOrderBtn.setOnClickListener(this);
		
		toHelp = (TextView) findViewById(R.id.textview_to_help);
		toHelp.setOnClickListener(this);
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
		// Only opens the next screen. No order data is passed to either screen, and this activity
		// stays on the back stack.
		switch(v.getId()){
		case R.id.textview_to_help:
			openActivity(HelpCenterActivity.class);
			break;
		case R.id.btn_submit_order:
			openActivity(PaymentOrderActivity.class);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("提交订单");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("提交订单");
		MobclickAgent.onPause(this);
	}
}
