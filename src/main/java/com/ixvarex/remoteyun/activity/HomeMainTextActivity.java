/*
 * Shows a placeholder text-feature screen whose title comes from the "functionName" intent extra.
 * Its reload area always ends visible with an empty-data message chosen by the certification flag
 * in preferences. onCreate also builds a screen-wide file-opening dialog that neither the back key
 * nor an outside touch can cancel. The dialog is not shown here, and setDialogDismiss closes it.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class HomeMainTextActivity extends BaseActivity {

	private Bundle bundle = null;

	private TextView mTopTitle;

	private String functionName = "";

	

	private ProgressBar errorProgress;
	private TextView errorTitle;
	private View errorView;

	LayoutInflater mInflater;

	Dialog openDialog;

	View progressView;

	RelativeLayout reloadLayout;
	TextView reloadText;

	File saveFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_text);
		
		// The inflater must exist before initOpenFileDialog inflates the dialog layout.
		mInflater=LayoutInflater.from(this);
		
		initOpenFileDialog();
		
		bundle = getIntent().getExtras();

		if (bundle != null) {
			// A bundle without this key leaves functionName null, which initTopBar treats like
			// empty and so uses the default title.
			functionName = bundle.getString("functionName");
		}

		initTopBar();

		initIncludeErrorView();
	}

	/**
	 * openDialog is only assigned in initOpenFileDialog, which onCreate runs, so this needs
	 * onCreate to have run first.
	 */
	public void setDialogDismiss() {
		openDialog.dismiss();
	}
	
	private void initOpenFileDialog(){
		// Inflated with no parent because the dialog becomes its parent through setContentView.
		progressView = mInflater.inflate(R.layout.dialog_open_file, null,false);
		
		openDialog = new Dialog(this, R.style.dialog);
		openDialog.setContentView(progressView);
		openDialog.setCancelable(false);
		openDialog.setCanceledOnTouchOutside(false);
		//自定义对话框的宽与屏幕的宽相等
		WindowManager m = getWindowManager();  
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
		WindowManager.LayoutParams p = openDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// Only the width changes; the other window attributes keep their current values.
		p.width = d.getWidth();   //宽度设置为屏幕
		openDialog.getWindow().setAttributes(p);     //设置生效
	}

	

	private void initTopBar() {
		mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitle.setText(StringHelper.isNullOrEmpty(functionName) ? "微课互联"
				: functionName);
	}

	private void initIncludeErrorView() {
		errorProgress = (ProgressBar) findViewById(R.id.error_progress);
		errorTitle = (TextView) findViewById(R.id.error_tip_tv);
		errorView = findViewById(R.id.error_layout);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);

		reloadLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);

		// Unlike the audio screen, no request is made either way and no click listener is set, so
		// the message stays until the user leaves.
		if (getBooleanSharePreferences("settings", "isCertification")) {
			showNoData("亲~暂没有数据~查看其它功能吧~");
		} else {
			showNoData("亲，木有数据，请联系客服-02900000000");

		}

	}

	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	private void showNoData(String str) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(str);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking, paired with onPause under the same page name.
		MobclickAgent.onPageStart("文本功能");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("文本功能");
		MobclickAgent.onPause(this);
	}

}
