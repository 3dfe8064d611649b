/*
 * Follows the same download flow but reports to HomeMainTextActivity: the URL is the first execute
 * argument and the target file comes from setFilePath. Both result 1 and result 0 close the dialog
 * through setDialogDismiss and differ only in the toast.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.HomeMainTextActivity;
import com.ixvarex.remoteyun.widget.utils.DownFileUtils;

import java.io.File;

/**
 * 异步下载课件
 *
 * 
 */
public class AsyncDownFile extends AsyncTask<String, Void, Integer>{

	HomeMainTextActivity activity;
	/**
	 * Target file; set it with setFilePath before execute.
	 */
	File file;
	public AsyncDownFile(Activity activity){
		this.activity = (HomeMainTextActivity) activity;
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
			activity.setDialogDismiss();
		}else if(result==0){
			Toast.makeText(activity, "打开失败", 2000).show();
			activity.setDialogDismiss();
		}
		
	}
	
	public void setFilePath(File saveFilePath){
		this.file = saveFilePath;
	}
	
}
