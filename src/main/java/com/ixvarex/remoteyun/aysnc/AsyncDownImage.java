/*
 * Saves an image from a URL to a chosen file in the background with DownFileUtils, then on
 * PhotoImagePagerActivity toasts the saved path on result 1 or a failure message on result 0.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.PhotoImagePagerActivity;
import com.ixvarex.remoteyun.widget.utils.DownFileUtils;

import java.io.File;

/**
 * 异步下载图片
 *
 * 
 */
public class AsyncDownImage extends AsyncTask<String, Void, Integer>{

	PhotoImagePagerActivity activity;
	File file;
	public AsyncDownImage(Activity activity){
		this.activity = (PhotoImagePagerActivity) activity;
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
			// The toast reads file, so setFilePath must have been called before execute.
			Toast.makeText(activity, "图片已保存至"+file.getAbsolutePath(), 2000).show();
		}else if(result==0){
			Toast.makeText(activity, "图片保存失败", 2000).show();
		}
		
	}
	
	public void setFilePath(File saveFilePath){
		this.file = saveFilePath;
	}
	
}
