/*
 * Reports whether any network listed by the ConnectivityManager is in the CONNECTED state.
 * checkHttp also shows a warning toast when none is; checkHttp2 performs the same check silently.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class CheckInternet {

	// 判断网络是否可用
	public static boolean checkHttp(Context context, ConnectivityManager connect) {
		NetworkInfo infos[] = connect.getAllNetworkInfo();
		Log.e("Error", infos.length + "");
		int i = 0;
		boolean isConnect = false;
		for (NetworkInfo info : infos) {
			System.out.println("--" + info.getTypeName());
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				System.out.println("--aa" + info.getTypeName());
				isConnect = true;
				break;
			}
			// i counts the non-connected networks seen so far. Reaching infos.length means every
			// entry failed, so the toast appears once. With an empty array the loop never runs,
			// and false is returned without a toast.
			i++;
			if (i == infos.length) {
				Toast.makeText(context, "网络连接不可用,请您稍候再试~", Toast.LENGTH_SHORT).show();
			}
		}
		return isConnect;
	}
	
	public static boolean checkHttp2(ConnectivityManager connect) {
		NetworkInfo infos[] = connect.getAllNetworkInfo();
		Log.e("Error", infos.length + "");
		int i = 0;
		boolean isConnect = false;
		for (NetworkInfo info : infos) {
			System.out.println("--" + info.getTypeName());
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				System.out.println("--aa" + info.getTypeName());
				isConnect = true;
				break;
			}
			i++;
		}
		return isConnect;
	}

}
