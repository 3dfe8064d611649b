package com.ixvarex.remoteyun.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixvarex.remoteyun.widget.utils.Constants;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：初始化图片加载、推送与聊天，保存打开的界面以便一起退出，保存聊天账号
 */
public class WeiKeApplication extends Application {

	private static WeiKeApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private String userName;
	private String password;

	public static WeiKeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		// 聊天初始化成功后才能登录聊天服务器
		Constants.isInitSuccess = HXSDKHelper.getInstance().onInit(this);
		// 界面销毁后移出列表，列表只保存打开的界面
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有打开的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 退出聊天服务器
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		userName = null;
		password = null;
		HXSDKHelper.getInstance().logout(unbindDeviceToken, callback);
	}

	public Map<String, User> getContactList() {
		return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
