package com.ixvarex.remoteyun.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.widget.utils.CheckInternet;

/**
 * 含Fragment的界面的基类：与BaseActivity相同的辅助方法，另有引导图
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ProgressDialog loadingDialog;
	private int guideResId;

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取字符串，没有时返回""
	 */
	protected String getStringSharePreferences(String fileName, String key) {
		return getSharedPreferences(fileName, MODE_PRIVATE).getString(key, "");
	}

	protected void setStringSharedPreferences(String fileName, String key, String value) {
		getSharedPreferences(fileName, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 读取布尔值，没有时返回false
	 */
	protected boolean getBooleanSharePreferences(String fileName, String key) {
		return getSharedPreferences(fileName, MODE_PRIVATE).getBoolean(key, false);
	}

	protected void setBooleanSharedPreferences(String fileName, String key, boolean value) {
		getSharedPreferences(fileName, MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected void showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(msg);
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 没有显示加载框时什么也不做
	 */
	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public static boolean isConnNet(Context context) {
		return CheckInternet.checkHttp2((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	protected int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	protected String getVersionName() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	protected String getDeviceId_2() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	protected int getAndroidOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 设置引导图
	 */
	protected void setGuideResId(int resId) {
		this.guideResId = resId;
	}

	/**
	 * 在界面上层铺满显示引导图，点击后消失
	 */
	protected void showGuideImage() {
		if (guideResId == 0) {
			return;
		}
		final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		final ImageView guideImage = new ImageView(this);
		guideImage.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
		guideImage.setImageResource(guideResId);
		guideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decorView.removeView(guideImage);
			}
		});
		decorView.addView(guideImage);
	}
}
