/*
 * Deletes one learning experience in the background via
 * LearningExperiencesActivity.sendDeleteExperience. On success it removes the item from the
 * adapter, shows a toast and tells the activity when the list has become empty. A result of -100
 * only shows a failure toast.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.LearningExperiencesActivity;
import com.ixvarex.remoteyun.adapter.LearningExperiencesAdapter;
import com.ixvarex.remoteyun.bean.LearningExperience;

/**
 * 异步发送删除心得体会请求
 *
 */
public class AsyncDeleteLearnEx extends AsyncTask<LearningExperience, Void, Integer>{

	LearningExperiencesActivity activitys;
	LearningExperiencesAdapter adapter;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
	 * deleted item is known when the adapter is updated.
	 */
	LearningExperience experience;
	public AsyncDeleteLearnEx(Activity activity,LearningExperiencesAdapter adapter){
		this.activitys = (LearningExperiencesActivity) activity;
		this.adapter = adapter;
	}
	
	@Override
	protected Integer doInBackground(LearningExperience... params) {
		
		experience = params[0];
		String learnID = experience.getLearningId();
		
		int result = activitys.sendDeleteExperience(learnID);//传送请求，获得结果码
		
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		if(result==100){
			adapter.updateWidgets(experience);
			
			Toast.makeText(activitys, "删除成功", Toast.LENGTH_SHORT).show();
			// Checked after updateWidgets, so the count already excludes the deleted item.
			if(adapter.getCount()==0)
			activitys.setListViewState();
		}else if(result==-100){
			
			Toast.makeText(activitys, "删除失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
