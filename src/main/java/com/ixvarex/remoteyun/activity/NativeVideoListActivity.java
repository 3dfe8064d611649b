/*
 * Lists the .mp4 files cached under the app's video folder on external storage and lets the user
 * play or delete them. getVedioList walks the folder recursively through getAllFiles and turns
 * each file into an Audio row with a display name, size, path and modified time. The title button
 * switches an edit mode that marks every row removable and shows the delete and select-all bar. A
 * delete tap removes the checked rows from the adapter and collects their names. A background
 * Runnable then deletes the matching files on disk, and mHandler updates the controls on the main
 * thread.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.NativeVedioAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.bean.Audio;
import com.ixvarex.remoteyun.widget.utils.BaseListView;
import com.ixvarex.remoteyun.widget.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NativeVideoListActivity extends BaseActivity implements
		View.OnClickListener {

	private BaseListView nativeList;
	private NativeVedioAdapter adapter;
	private List<Audio> allAudios = new ArrayList<Audio>();
	/**
	 * Rebuilt on each getVedioList call and filled by getAllFiles.
	 */
	private ArrayList<File> fileList;
	/**
	 * Edit-mode flag, switched by the title's right-hand button.
	 */
	boolean isDelete = false;
	private TextView topRight;
	RelativeLayout reloadLayout;
	TextView reloadText;
	LinearLayout controlLayout;
	Button deleteBtn = null;
	Button allSelectBtn = null;
	File videoFile;
	/**
	 * Root scanned for the list. DeleteCache builds the same path without the trailing slash.
	 */
	private String vedioDirectory = Environment.getExternalStorageDirectory()
			+ "/weikeremote/"
			+ "Cache/VIDEO/";
	
	File[] videoFiles;
	/**
	 * Names of the rows removed by the last delete tap, read by the worker thread.
	 */
	ArrayList<String> videoNames = new ArrayList<String>();
	String videoFilePath = "";
	float totalCookie = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_video_list);
		initTopBar();
		initView();
		initDatas();
	}

	/**
	 * With no files the list is hidden, the empty message shows and no adapter is created.
	 */
	private void initDatas() {
		allAudios = getVedioList();
		if (allAudios.size() > 0) {
			adapter = new NativeVedioAdapter(NativeVideoListActivity.this,
					allAudios);
			nativeList.setAdapter(adapter);
			nativeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// When getAndroidOSVersion returns 23, the file opens in an external viewer
					// through a file Uri typed video/mp4. Otherwise NativeVideoPlayActivity opens
					// with the name, size and path as extras.
					if (getAndroidOSVersion() == 23) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(new File(allAudios.get(position)
								.getItemUri()));
						it.setDataAndType(uri, "video/mp4");
						startActivity(it);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("vedioName", allAudios.get(position)
								.getItemName());
						bundle.putString("vedioSize", allAudios.get(position)
								.getItemSize());
						bundle.putString("vedioUri", allAudios.get(position)
								.getItemUri());
						openActivity(NativeVideoPlayActivity.class, bundle);
					}
				}
			});
		} else {
			nativeList.setVisibility(View.GONE);
			showNoData("暂无离线缓存视频~");
		}
	}

	private List<Audio> getVedioList() {
		fileList = new ArrayList<File>();
		getAllFiles(new File(vedioDirectory));

		List<Audio> vedioList = new ArrayList<Audio>();
		Audio vedio;
		for (int i = 0; i < fileList.size(); i++) {
			vedio = new Audio();
			// Keeps the text after the last '/', then drops its first character and its extension.
			// For example, ".../VIDEO/a123.mp4" becomes "a123.mp4" and then "123".
			String itemname = fileList
					.get(i)
					.toString()
					.substring(
							fileList.get(i).toString().lastIndexOf("/") + 1,
							fileList.get(i).toString().length());
			itemname = itemname.substring(1, itemname.lastIndexOf("."));
			vedio.setItemName(itemname);
			// Size is the byte length stored as a string.
			vedio.setItemSize(fileList.get(i).length() + "");
			vedio.setItemUri(fileList.get(i).toString());
			vedio.setItemTime(StringUtils.formatDate(new Date(fileList.get(i)
					.lastModified()), "yyyy-MM-dd HH:mm"));
			vedioList.add(vedio);
		}
		return vedioList;
	}

	/**
	 * 获取视频文件夹下的所有mp4等视频文件
	 * 
	 * @param directory
	 */
	private void getAllFiles(File directory) {
		// Creating a missing folder makes the first run list nothing instead of failing. listFiles
		// can still return null, which is checked.
		if (!directory.exists()) {
			directory.mkdirs();
		}

		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(f);
				} else {
					// Only names ending in ".mp4" or ".MP4" are kept; a name such as "x.Mp4" is
					// skipped.
					if (f.getName().endsWith(".mp4")
							|| f.getName().endsWith(".MP4")) {
						String pre = f.getName().substring(
								f.getName().lastIndexOf(".") + 1,
								f.getName().length());
						String prefix = pre.toLowerCase();
						if (!prefix.equals("ssi")) {
							fileList.add(f);
						}
					}

				}

			}
		}

	}

	private void initView() {
		nativeList = (BaseListView) findViewById(R.id.native_viedo_list);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		controlLayout = (LinearLayout) findViewById(R.id.layout_);
		controlLayout.setVisibility(View.GONE);
		deleteBtn = (Button) findViewById(R.id.btnDelete);
		deleteBtn.setOnClickListener(this);
		allSelectBtn = (Button) findViewById(R.id.btn_select_all);
		allSelectBtn.setOnClickListener(this);
	}

	private void showNoData(String message) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}
	
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	private void initTopBar() {
		TextView topTitle = (TextView) findViewById(R.id.textview_public_top_title);
		topTitle.setText("我的离线");
		topRight = (TextView) findViewById(R.id.title_right_tv);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText("编辑");
		topRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete:
			// The check map is keyed by the index before removal, and position shifts down by the
			// number of rows already removed. For example, with 5 rows and row 1 removed, getCount
			// becomes 4, so i = 3 gives position 3 - (5 - 4) = 2.
			videoNames.clear();
			Map<Integer, Boolean> map = adapter
					.getCheckMap();

			int count = adapter.getCount();
			for (int i = 0; i < count; ++i) {
				int position = i
						- (count - adapter.getCount());
				if (map.get(i) != null && map.get(i)) {
					Audio bean = (Audio) adapter.getItem(position);
					// Only rows marked removable in edit mode are taken out of the adapter and
					// queued for deletion.
					if (bean.isCanRemove()) {
						adapter
								.getCheckMap().remove(i);
						adapter
								.remove(position);
						// Stored names are the file name minus its first character and extension.
						// The deletion worker applies the same rule to each file name before
						// comparing.
						videoNames.add(bean.getItemName());
					} else {
						map.put(position, false);
					}
				}
			}
			
			// Files are deleted only when at least one row was collected; otherwise a toast asks
			// for a selection.
			if (videoNames.size() > 0) {
				DeleteCache();
			} else {
				showToast("您还没有选择所要删除的内容~");
			}
			
			break;
		case R.id.btn_select_all:
			// The button's label decides the direction. configCheckMap sets every entry, and the
			// label switches between the two states.
			if (allSelectBtn.getText().toString().trim().equals("全选")) {
				// 全部选中
				adapter.configCheckMap(true);
				adapter.notifyDataSetChanged();
				allSelectBtn.setText("全不选");
			} else {
				// 全部取消选择
				adapter.configCheckMap(false);
				adapter.notifyDataSetChanged();
				allSelectBtn.setText("全选");
			}
			break;
		case R.id.title_right_tv:
			// Acts only when there are rows. Entering edit mode marks each row removable and shows
			// the control bar; leaving clears the marks and hides the bar.
			if (allAudios.size() > 0) {
				if (!isDelete) {
					if (null != allAudios && allAudios.size() > 0) {
						for (Audio audio : allAudios) {
							audio.setCanRemove(true);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					isDelete = true;
					topRight.setText("取消");
					controlLayout.setVisibility(View.VISIBLE);
				} else {
					if (null != allAudios && allAudios.size() > 0) {
						for (Audio audio : allAudios) {
							audio.setCanRemove(false);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					isDelete = false;
					topRight.setText("编辑");
					controlLayout.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void DeleteCache() {
		showLoadingDialog("正在删除...请稍后");
		// Deletion needs mounted external storage; without it the loading dialog closes and a
		// toast is shown. A missing folder is created and success is posted without starting the
		// thread.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			videoFilePath = Environment.getExternalStorageDirectory()
					+ "/weikeremote/"
					+ "Cache/VIDEO";
			// 根据地址创建文件
			videoFile = new File(videoFilePath);
			if (videoFile.exists()) {
				new Thread(run).start();
			} else {
				videoFile.mkdirs();
				mHandler.sendEmptyMessage(100);
			}
		} else {
			dismissLoadingDialog();
			showToast("对不起，当前SD卡不可用");
		}
	}
	
	/**
	 * Reads videoFile and videoNames, both set before DeleteCache starts it.
	 */
	Runnable run = new Runnable() {
		boolean isZero = false ;
		@Override
		public void run() {
			// The loop body runs once, since isZero is set at its end. It deletes every file in
			// videoFile and its subdirectories whose name matches a collected name.
			isZero = false;
			while (!isZero) {
	    		videoFiles = videoFile.listFiles();
				for (int i = 0; i < videoNames.size(); i++) {
					String deleteVideoName = videoNames.get(i);
					for (int j = 0; j < videoFiles.length; j++) {
						File file = videoFiles[j];
						deleteMatching(file, deleteVideoName);
					}
				}
				isZero = true;
			}
			mHandler.sendEmptyMessage(100);
		}
	};
	
	/**
	 * Message 100 arrives from the worker thread or straight from DeleteCache. Rows were already
	 * removed in onClick, so this only refreshes the view. If rows remain, edit mode stays on;
	 * otherwise the empty message shows and the title goes back to its edit label.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				dismissLoadingDialog();
				showToast("删除成功");
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					reloadLayout.setVisibility(View.GONE);
					controlLayout.setVisibility(View.VISIBLE);
					topRight.setText("取消");
				} else {
					showNoData("亲，你还木有离线视频哦~");
					topRight.setText("编辑");
					controlLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Recurses into subfolders. For a file, the text between the first character and the last dot
	 * must equal name, the same rule getVedioList uses, so "a123.mp4" matches "123". The dot > 0
	 * test skips names with no dot and keeps substring(1, 0) from throwing on a name starting with
	 * its only dot.
	 */
	private void deleteMatching(File file, String name) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteMatching(child, name);
				}
			}
		} else {
			String n = file.getName();
			int dot = n.lastIndexOf(".");
			if (dot > 0 && n.substring(1, dot).equals(name)) {
				file.delete();
			}
		}
	}

	/**
	 * Adds up the byte sizes of files directly in videoFile, not in subfolders, into totalCookie
	 * and returns true when the total is zero. videoFile must already be set by DeleteCache.
	 */
	private boolean checkCookieSize() {
    	long videoCookie = 0;
    	videoFiles = videoFile.listFiles();
		for (int i = 0; i < videoFiles.length; i++) {
			File file = videoFiles[i];
			if (file.isFile()) {
				videoCookie += file.length();
			}
		}
		totalCookie = videoCookie;
		
		if (totalCookie == 0) {
			return true;
		}
		return false;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("离线缓存列表");
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("离线缓存列表");
		MobclickAgent.onPause(this);
	}
}
