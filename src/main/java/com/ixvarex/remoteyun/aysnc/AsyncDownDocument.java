/*
 * Downloads the URL given as the first execute argument into the File set beforehand with
 * setFilePath, using DownFileUtils, then reports to HomeMainDocumentActivity. A return of 1 shows
 * success and calls setDialogDismiss(true); 0 shows failure and calls setDialogDismiss(false);
 * other values do nothing.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.HomeMainDocumentActivity;
import com.ixvarex.remoteyun.widget.utils.DownFileUtils;

import java.io.File;

/**
 * 异步下载课件
 *
 * 
 */
public class AsyncDownDocument extends AsyncTask<String, Void, Integer>{

	HomeMainDocumentActivity activity;
	/**
	 * Download destination; set it through setFilePath before execute, since doInBackground passes
	 * it straight to downFileByPath.
	 */
	File file;
	public AsyncDownDocument(Activity activity){
		this.activity = (HomeMainDocumentActivity) activity;
	}
	@Override
	protected Integer doInBackground(String... urlStr) {
		//下载文件到本地
		DownFileUtils downUtils = new DownFileUtils();
		
        String urlStrs = urlStr[0];
        return downUtils.downFileByPath(urlStrs,file);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(result==1){
			Toast.makeText(activity, "打开成功", 2000).show();
			activity.setDialogDismiss(true);
		}else if(result==0){
			Toast.makeText(activity, "打开失败", 2000).show();
			activity.setDialogDismiss(false);
		}
		
	}
	
	public void setFilePath(File saveFilePath){
		this.file = saveFilePath;
	}
	
}
