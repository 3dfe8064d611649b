/*
 * Submits an edited learning experience in the background through
 * LearningExperiencesActivity.sendEditExperience, using the experience's id and the text given to
 * setContent. On result 100 it toasts, reloads the first data, closes the dialog and shares the
 * text if setIsChecked(true) was called. On -100 it toasts and closes the dialog. Callers set the
 * content and the share flag before execute, because the task reads both.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.LearningExperiencesActivity;
import com.ixvarex.remoteyun.adapter.LearningExperiencesAdapter;
import com.ixvarex.remoteyun.bean.LearningExperience;

/**
 * 异步发送保存心得体会请求
 *
 */
public class AsyncSaveExperience extends AsyncTask<LearningExperience, Void, Integer>{

	LearningExperiencesActivity activitys;
	LearningExperiencesAdapter adapter;
	String content;
	/**
	 * Defaults to false, so nothing is shared unless setIsChecked(true) is called.
	 */
	boolean checkBoxIsChecked = false;
	public AsyncSaveExperience(Activity activity,LearningExperiencesAdapter adapter){
		this.activitys = (LearningExperiencesActivity) activity;
		this.adapter = adapter;
	}
	
	@Override
	protected Integer doInBackground(LearningExperience... params) {
		
		String learnID = params[0].getLearningId();
		
		int result = activitys.sendEditExperience(learnID,content);//传送请求，获得结果码
		
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if(result==100){//修改成功
			
			Toast.makeText(activitys, "修改成功", Toast.LENGTH_SHORT).show();
			//调用Activity里的方法
			activitys.accessFirstData();
			activitys.setDialogDismiss();
			
			if(checkBoxIsChecked){//判断是否需要进行分享
				
				// The shared text is the same content that was sent to be saved.
				activitys.initShare(content);
			}
			
		}else if(result==-100){
			
			Toast.makeText(activitys, "修改失败", Toast.LENGTH_SHORT).show();
			activitys.setDialogDismiss();
		}
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	private String getContent(){
		return content;
	}
	public void setContent(String editContent){
		this.content = editContent;
	}
	public void setIsChecked(boolean isTrue){
		this.checkBoxIsChecked = isTrue;
	}
}
