package com.ixvarex.remoteyun.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.widget.utils.CheckInternet;

/**
 * 所有Fragment的基类：提示、SharedPreferences、界面跳转、网络判断、版本号
 */
public class BaseFragment extends Fragment {

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取字符串，没有时返回""
	 */
	protected String getStringSharePreferences(String fileName, String key) {
		return getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}

	protected void setStringSharedPreferences(String fileName, String key, String value) {
		getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 读取布尔值，没有时返回false
	 */
	protected boolean getBooleanSharePreferences(String fileName, String key) {
		return getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	protected void setBooleanSharedPreferences(String fileName, String key, boolean value) {
		getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static boolean isConnNet(Fragment fragment) {
		return CheckInternet.checkHttp2((ConnectivityManager) fragment.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	protected int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
