/*
 * Sends a like or unlike for a courseware in the background via
 * CourseDetailActivity.sendThumbupReq. On the UI thread it then toasts, updates the like button
 * and broadcasts the change. Result 100 is success and -100 failure; thumbup type "0" means like
 * and "1" unlike, read from the activity when the result arrives. The courseware id is kept in a
 * field so onPostExecute can put it into the broadcast.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.CourseDetailActivity;

/**
 * 异步发送点赞请求
 *
 */
public class AsyncThumbupCourseware extends AsyncTask<String, Void, Integer>{

	String coursewareID = "";
	CourseDetailActivity activitys;
	
	public AsyncThumbupCourseware(Activity activity){
		
		this.activitys = (CourseDetailActivity) activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		coursewareID = params[0];

		return activitys.sendThumbupReq(coursewareID);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(result == 100){
			if(activitys.getThumbupType().equals("0")){//点赞
				
				Toast.makeText(activitys, "点赞成功", Toast.LENGTH_SHORT).show();
				activitys.setThumbupStateTrue();
				// The broadcast goes out only on success and only after the button state has
				// changed.
				sendBroadcast(coursewareID);
			}else
				
			if(activitys.getThumbupType().equals("1")){//取消赞
				
				Toast.makeText(activitys, "取消赞成功", Toast.LENGTH_SHORT).show();
				activitys.setThumbupStateFalse();
				sendBroadcast(coursewareID);
			}
		}else if(result == -100){
			if(activitys.getThumbupType().equals("0")){
				
				Toast.makeText(activitys, "点赞失败", Toast.LENGTH_SHORT).show();
			}else
				
			if(activitys.getThumbupType().equals("1")){
				
				Toast.makeText(activitys, "取消赞失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void sendBroadcast(String coursewareID){
		//发送广播
		Intent intent = new Intent("com.ixvarex.wky.THUMBUP");
		
		// The intent carries the courseware id and the current thumbup type, so a receiver can
		// tell a like from an unlike.
		intent.putExtra("coursewareId", coursewareID);
		intent.putExtra("thumbupType", activitys.getThumbupType());
		
		activitys.sendBroadcast(intent);
		
	}
}
