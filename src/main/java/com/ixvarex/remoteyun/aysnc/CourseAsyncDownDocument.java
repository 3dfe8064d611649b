/*
 * Downloads a course document to a local file in the background and tells the owning fragment
 * whether its dialog should close. The caller must pass the target file through setFilePath before
 * execute. doInBackground reads the file field directly and hands it, with the first URL, to
 * DownFileUtils.downFileByPath.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.CourseDetailActivity;
import com.ixvarex.remoteyun.fragment.coursedetail.SelectCourseNumFragment;
import com.ixvarex.remoteyun.widget.utils.DownFileUtils;

import java.io.File;

public class CourseAsyncDownDocument extends AsyncTask<String,Void, Integer> {

	SelectCourseNumFragment activity;
	CourseDetailActivity context ;
	File file;
	/**
	 * Casts its arguments, so context must be a CourseDetailActivity and activity a
	 * SelectCourseNumFragment, otherwise a ClassCastException is thrown here.
	 */
	public CourseAsyncDownDocument(Activity context,Fragment activity){
		this.activity = (SelectCourseNumFragment)activity;
		this.context = (CourseDetailActivity)context;
	}
	@Override
	protected Integer doInBackground(String... urlStr) {
		DownFileUtils downUtils =new DownFileUtils();
		String urlStrs = urlStr[0];
		return downUtils.downFileByPath(urlStrs,file);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Result 1 shows a toast and calls setDialogDismiss(true), 0 calls it with false; any
		// other value does nothing.
		if(result == 1){
			Toast.makeText(context, "打开成功", 2000).show();
			activity.setDialogDismiss(true);
		}else if(result == 0){
			Toast.makeText(context, "打开失败", 2000).show();
			activity.setDialogDismiss(false);
		}
	}
	
	/**
	 * Has to be called before execute, since doInBackground reads this field.
	 */
	public void setFilePath(File saveFilePath){
		this.file = saveFilePath;
	}

}
