/*
 * Runs a collect or uncollect request for a courseware off the UI thread through
 * CourseDetailActivity.sendCollectReq. Back on the UI thread it shows a toast and sets the collect
 * button according to the activity's collection type. Result 100 means success and -100 failure;
 * any other code shows nothing.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.CourseDetailActivity;

/**
 * 异步发送收藏请求
 *
 */
public class AsyncCollectCourseware extends AsyncTask<String, Void, Integer>{

	CourseDetailActivity activitys;
	
	public AsyncCollectCourseware(Activity activity){
		
		// The cast means this task must be built with a CourseDetailActivity.
		this.activitys = (CourseDetailActivity) activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		String coursewareID = params[0];

		return activitys.sendCollectReq(coursewareID);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(result == 100){
			// Type "0" is a collect and "1" an uncollect; the type is read from the activity when
			// the result arrives.
			if(activitys.getCollectionType().equals("0")){//收藏
				
				Toast.makeText(activitys, "收藏成功", Toast.LENGTH_SHORT).show();
				
				activitys.setButtonStateTrue();
			}else
				
			if(activitys.getCollectionType().equals("1")){//取消收藏
				
				Toast.makeText(activitys, "取消收藏成功", Toast.LENGTH_SHORT).show();
				
				activitys.setButtonStateFalse();
			}
		}else if(result == -100){
			if(activitys.getCollectionType().equals("0")){
				
				Toast.makeText(activitys, "收藏失败", Toast.LENGTH_SHORT).show();
			}else
				
			if(activitys.getCollectionType().equals("1")){
				
				Toast.makeText(activitys, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
}
