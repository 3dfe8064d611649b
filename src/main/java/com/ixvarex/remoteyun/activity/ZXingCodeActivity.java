/*
 * Shows a title-less screen whose image is raised above its siblings, and closes with a slide
 * animation through onClose.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;

public class ZXingCodeActivity extends BaseActivity {
	ImageView imageView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//这个方法就是对activiy "去Title"
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zxing_code);
		imageView = (ImageView) findViewById(R.id.imageview_);
		
		imageView.bringToFront();
	}
	
	public void onClose(View view){
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
}
