/*
 * Loads a course's courseware list on a worker thread, either in catalog mode or in task mode when
 * a task standard is passed, and hands each result to the main thread as a numbered handler
 * message. On success the list is shown, the last-watched item or the first item is selected, and
 * the selection is broadcast under COURSEWARE_ACTION. Picking a document item checks for WPS
 * Office on another thread, then downloads the file into an external-storage cache and opens it.
 * showcourse must set pos, documentName and savePath before the check runs, because openDocument
 * reads them later. Two receivers, registered in onCreate and removed in onDestroy, update
 * thumb-up and vote counts in the shared list.
 */
package com.ixvarex.remoteyun.fragment.coursedetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.PlayAudioActivity;
import com.ixvarex.remoteyun.adapter.TimeNewLineAdapter;
import com.ixvarex.remoteyun.aysnc.CourseAsyncDownDocument;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.AppInfo;
import com.ixvarex.remoteyun.bean.Audio;
import com.ixvarex.remoteyun.bean.Courseware;
import com.ixvarex.remoteyun.bean.Subtasks;
import com.ixvarex.remoteyun.bean.WatchHistoryTime;
import com.ixvarex.remoteyun.widget.utils.Network;
import com.ixvarex.remoteyun.widget.utils.OpenFiles;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCourseNumFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Action string of every selection broadcast sent by sendBroadcast; listeners match on this
	 * exact value.
	 */
	public static final String COURSEWARE_ACTION = "com.ixvarex.wky.COURSEWARE";
	
	View view;
	ListView courseListView;
	private TimeNewLineAdapter adapter;
	private List<Courseware> coursewareList = new ArrayList<Courseware>();
	private Courseware courseware = new Courseware();
	
	LinearLayout progressLayout = null;
	private ProgressBar small_progressbar;
	private TextView small_error_tv;
	private TextView textview_total_number;
	
	private String courseId = "";
	private String customerName = "";
	private String coursewareId = ""; //上节课观看位置的id
	private String taskStandard = ""; //是否任务模式
	private List<Subtasks> taskList = new ArrayList<Subtasks>(); //该课程的所下的所有任务
	private String courseType; //课件类型
	
	List<Audio> allAudios = new ArrayList<Audio>();
	/**
	 * Index of the document item picked in showcourse, read later by openDocument once the WPS
	 * check posts message 2000.
	 */
	int pos;
	private String userId = "";
	/**
	 * Looks up the stored watch time for a user and courseware; historytime keeps the last value
	 * found, which goes out with the broadcast.
	 */
	WatchHistoryTime watch = new WatchHistoryTime();
	String historytime = "";
	
	LayoutInflater mInflater;
	View progressView;
	Dialog openDialog;
	
	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment, and worker
	 * threads post UI work through it. Codes: 1000 list loaded, 1001 no data, 1002 server error,
	 * 2001 no network, 2000 WPS found, 3000 WPS missing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				courseListView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				
				if(StringHelper.isNullOrEmpty(taskStandard)){
					textview_total_number.setText("目录（" + coursewareList.size() + "）");
				} else {
					textview_total_number.setText("任务（" + coursewareList.size() + "）");
				}
				
				// The adapter is created once and reused. If the fragment is detached, the case
				// returns before any adapter is set or any item is selected.
				if(adapter == null){
					if(getActivity() == null){
						return;
					}
					adapter = new TimeNewLineAdapter(getActivity(), coursewareList);
				}
				
				if(taskList != null && taskList.size() > 0){
					adapter.setTaskList(taskList);
				}
				
				//显示以前观看的课件
				courseListView.setAdapter(adapter);
				// Restores the last-watched item by id. If "c7" is at index 3, setP(3) highlights
				// it and sendBroadcast(3) announces it, but no audio player or download starts,
				// unlike showcourse.
				for (int i = 0; i < coursewareList.size(); i++) {
					if(!StringHelper.isNullOrEmpty(coursewareId)){
						if(coursewareList.get(i).getCoursewareId().equals(coursewareId)){
							adapter.setP(i);
							sendBroadcast(i);
							break;
						}
					}
				}
				// Only when no saved id came in is item 0 opened through showcourse. If an id was
				// given but matched nothing, no item is selected.
				if(StringHelper.isNullOrEmpty(coursewareId)){ //显示第一条课程
					showcourse(0);
				}
				// The listener is set again each time message 1000 arrives; each tap goes through
				// showcourse.
				courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						showcourse(position);
					}
				});
				break;
			case 1001:
				textview_total_number.setText("目录（0）");
				showErrorText("暂无数据");
				break;
			case 1002:
				textview_total_number.setText("目录（0）");
				showErrorText("服务器正忙~请稍后重试！");
				break;
			case 2000:// wps是否存在
				openDocument();
				break;
			case 3000:// 提示安装wps office
				showToast("请先安装WPS Office官方普通版~");
				break;
			case 2001:
				textview_total_number.setText("目录（0）");
				showErrorText("网络异常，请稍后重试");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Receivers are registered on the host activity, so they must be removed from that same
		// activity in onDestroy.
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.ixvarex.wky.THUMBUP");
		getActivity().registerReceiver(thumbupReceiver, itFilter);
		
		IntentFilter it = new IntentFilter();
		it.addAction("com.ixvarex.wky.VOTE");
		getActivity().registerReceiver(voteReceiver, it);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.fragment_course_detail_select_num, null, false);
		
		// Must run after mInflater is assigned, since the dialog layout is inflated with it.
		initOpenFileDialog();
		
		//获取Intent中的数据
		if(getActivity().getIntent().getExtras() != null){
			courseId = getActivity().getIntent().getExtras().getString("courseId");
			customerName = getActivity().getIntent().getExtras().getString("customerName");
			coursewareId = getActivity().getIntent().getExtras().getString("coursewareId");
			taskStandard = getActivity().getIntent().getExtras().getString("task_standard");
			taskList = (List<Subtasks>) getActivity().getIntent().getExtras().getSerializable("taskList");
			userId = getActivity().getIntent().getExtras().getString("userId");
		}
		
		courseListView = (ListView)view.findViewById(R.id.listview_course_lists);
		progressLayout = (LinearLayout) view.findViewById(R.id.linear_progressbar);
		small_progressbar = (ProgressBar) view.findViewById(R.id.small_progressbar);
		small_error_tv = (TextView) view.findViewById(R.id.small_error_tv);
		textview_total_number = (TextView) view.findViewById(R.id.textview_total_number);
		
		// The list stays hidden behind the progress layout until the handler reports a result.
		courseListView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		sendCoursewareReq();
		
		return view;
	}
	
	/**
	 * Posts the request off the main thread. Status "100" means data, "200" no data, and any other
	 * status, an empty body or unparsable JSON sends 1002. With no network, 2001 is sent at once
	 * without a thread.
	 */
	private void sendCoursewareReq() {
		if(isConnNet(SelectCourseNumFragment.this)){
			
			new Thread(){
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					String jsonString;
					
					if(StringHelper.isNullOrEmpty(taskStandard)){ //目录模式
						NameValuePair nvp = new BasicNameValuePair("params", initParams(courseId, "android"));
						list.add(nvp);
						jsonString = HttpPostHelper.download("getCoursewareList",list); 
						
					} else { //任务模式
						NameValuePair nvp = new BasicNameValuePair("params", initTaskParams(courseId, "android"));
						list.add(nvp);
						jsonString = HttpPostHelper.download("getCoursewareByTaskList", list); 
					}
					
					if(!StringHelper.isNullOrEmpty(jsonString)){
						try {
							JSONObject job = new JSONObject(jsonString);
							String statusStr = job.optString("status"); // 状态
							if (!StringHelper.isNullOrEmpty(statusStr) && statusStr.equals("100")) {
								// Parsing runs on the worker thread through the shared courseware
								// instance; only the list swap below is moved to the main thread.
								final List<Courseware> parsedList = courseware.toParse(jsonString);
								handler.post(new Runnable() {
									public void run() {
										// Clearing first makes a repeated request replace the list
										// rather than append to it. Message 1000 is queued after
										// the swap, so the handler sees the new items.
										if(coursewareList.size() > 0){
											coursewareList.clear();
										}
										coursewareList.addAll(parsedList);
										handler.sendEmptyMessage(1000); // 有数据
									}
								});
							} else if(!StringHelper.isNullOrEmpty(statusStr) && statusStr.equals("200")){ // 没有数据
								handler.sendEmptyMessage(1001);
							} else if(!StringHelper.isNullOrEmpty(statusStr) && statusStr.equals("-100")){ // -100 异常  
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) { // 服务器异常
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					} else { //服务器异常
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
			
		} else {
			// 网络异常
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * Builds the JSON sent as the "params" form field, such as
	 * {"courseId":"42","mobileType":"android"}. A put failure is only logged, and whatever was
	 * already added is still returned.
	 */
	private String initParams(String id, String mobileType) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("courseId", id);
			jb.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	//任务
	private String initTaskParams(String id, String mobileType) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", userId);
			jb.put("taskId", id);
			jb.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	/**
	 * Highlights the item, then acts by type: "0" only broadcasts, "1" opens PlayAudioActivity
	 * with a one-item list starting at 0, and "2" prepares a document download. Other types are
	 * only highlighted.
	 */
	private void showcourse(int position) {
		courseType = coursewareList.get(position).getCourseType();
		if(adapter != null){
			adapter.setP(position);
			adapter.notifyDataSetChanged();
		}
		if("0".equals(courseType)){ //视频
			sendBroadcast(position);
		} else if("1".equals(courseType)){ //音频
			allAudios.clear();
			Audio audio = new Audio();
			audio.setItemName(coursewareList.get(position).getCoursewareName());
			audio.setItemUri(coursewareList.get(position).getCoursewareUri());
			audio.setItemTime(coursewareList.get(position).getCoursewareTime());
			allAudios.add(audio);
			
			Bundle bundle = new Bundle();
			bundle.putInt("position", 0);
			bundle.putSerializable("audioList", (Serializable) allAudios);
			openActivity(PlayAudioActivity.class, bundle);
			
			sendBroadcast(position);
		} else if("2".equals(courseType)){ //文档
			//3.检查手机是否安装了WPS Office软件
			pos = position;
			// Keeps the part after the last slash, so ".../files/a.doc" gives "a.doc". With no
			// slash, lastIndexOf gives -1 and the whole string is kept.
			documentName = coursewareList.get(pos).getCoursewareUri();
			int extension = documentName.lastIndexOf("/");
			documentName =documentName.substring(extension+1, documentName.length());
			
			//1.创建目录
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断SD卡是否存在
				//2.创建文件
				savePath = Environment.getExternalStorageDirectory() + "/weikeremote/Cache/TEXT";
				saveFileDir=new File(savePath);
				if(!saveFileDir.exists()){ //创建文件夹
					saveFileDir.mkdirs();
				}
			} else {
				showToast("抱歉，您的SD卡不可用");
			}
			
			// Going through every installed package and loading labels and icons is slow, so it
			// runs off the main thread and reports back with message 2000 or 3000.
			new Thread(checkRun).start();
			sendBroadcast(position);
		}
	}

	/**
	 * Replaces the shared courseware field with the chosen item and reads the stored watch time
	 * for this user. It sends the item's fields, the customer name and that time to any receiver
	 * of COURSEWARE_ACTION.
	 */
	private void sendBroadcast(int position) {
		courseware = coursewareList.get(position);
		historytime = watch.getWatchtime(getActivity(), userId, courseware.getCoursewareId());
		
		Intent it = new Intent(COURSEWARE_ACTION);
		it.putExtra("courseType", courseware.getCourseType());
		it.putExtra("coursewareId", courseware.getCoursewareId());
		it.putExtra("coursewareName", courseware.getCoursewareName());
		it.putExtra("coursewareUri", courseware.getCoursewareUri());
		it.putExtra("coursewareAllTimes", courseware.getCoursewareAllTimes());
		it.putExtra("coursewareFreeTime", courseware.getCoursewareFreeTime());
		it.putExtra("coursewareDescribe", courseware.getCoursewareDescribe());
		it.putExtra("coursewareTeacher", courseware.getCoursewareTeacher());
		it.putExtra("coursewareTime", courseware.getCoursewareTime());
		it.putExtra("customerName", customerName);
		it.putExtra("historytime", historytime);
		it.putExtra("ifVote", courseware.getIfVote());
		getActivity().sendBroadcast(it);
	}

	/**
	 * Reuses the progress layout as an error panel: the spinner is hidden and the tip shown.
	 * Appending "" prints "null" for a null tip instead of failing.
	 */
	private void showErrorText(String tips) {
		courseListView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		small_progressbar.setVisibility(View.GONE);
		small_error_tv.setText(tips+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	/**
	 * Matches the two registrations in onCreate; both receivers are removed from the same
	 * activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(thumbupReceiver);
		getActivity().unregisterReceiver(voteReceiver);
	}
	
	/*** 以下是在线文档 ***/
	String fileUrl = "";
	boolean isHaveWPS = false;
	/**
	 * Set in openDocument and read by openCurFile and openWPS, so a file can only be opened after
	 * openDocument has run at least once.
	 */
	File saveFile = null;
	String savePath = "";
	/**
	 * Reused for every document; openDocument empties it before building the encoded URL.
	 */
	StringBuffer utlBuffer = new StringBuffer();
	String wpsPackName = "";
	String documentName = "";
    File saveFileDir = null;
	
	Runnable checkRun = new Runnable() {
		public void run() {
			checkWPSisExists();
		}
	};
	/**
	 * Counts packages that are not WPS in index. Only when every package misses does index equal
	 * the size and send 3000. With 120 packages and WPS at position 50, index ends at 119 and only
	 * 2000 is sent. With no packages, neither message is sent.
	 */
	private void checkWPSisExists() {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		/* 获取手机安装应用的列表 */
		Context context = getActivity();
		// The thread may run after the fragment has been detached, when getActivity returns null.
		if (context == null) {
			return;
		}
		List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
		
		PackageManager pm = context.getPackageManager();
		int index = 0;
		for (int i = 0; i < packageList.size(); i++) {
			PackageInfo packageInfo = packageList.get(i);
			AppInfo tmpInfo = new AppInfo();
			tmpInfo.appName = packageInfo.applicationInfo.loadLabel(
					pm).toString();
			tmpInfo.packageName = packageInfo.packageName;
			tmpInfo.versionName = packageInfo.versionName;
			tmpInfo.versionCode = packageInfo.versionCode;
			tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
			appList.add(tmpInfo);

			if (tmpInfo.packageName.equals("cn.wps.moffice_eng")) { // wps office
				isHaveWPS = true;
				wpsPackName = tmpInfo.packageName;
				handler.sendEmptyMessage(2000);
			} else {
				index ++;
			}
			if(index == packageList.size()){
				isHaveWPS = false;
				handler.sendEmptyMessage(3000);
			}
		}
	}
	
	/**
	 * Runs on the main thread after message 2000. It percent-encodes in UTF-8 only the path
	 * segments StringUtils.isHanZi accepts, then rejoins them with "/" except after the last one.
	 * String.split drops trailing empty strings, so a URL that ends in "/" loses that slash.
	 */
	private void openDocument() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ //是否有SD卡
			if(isHaveWPS){
				utlBuffer.delete(0, utlBuffer.length());
				fileUrl= coursewareList.get(pos).getCoursewareUri();
				
				// 处理中文路径问题
				String[] urls = fileUrl.split("/");
				int index = 0;
				for (int i = 0; i < urls.length; i++) {
					index ++;
					if (StringUtils.isHanZi(urls[i])) {
						try {
							String temUrl = URLEncoder.encode(urls[i], "utf-8");
							if(index < urls.length){
								utlBuffer.append(temUrl + "/");
							} else {
								utlBuffer.append(temUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if(index < urls.length){
							utlBuffer.append(urls[i] + "/");
						} else {
							utlBuffer.append(urls[i]);
						}
					}
				}
				
				// The cache name starts with ".", which makes it a hidden file in savePath. A
				// non-empty cached file is opened without a download. An empty one, such as the
				// blank file made by createNewFile, triggers a download again.
				saveFile =  new File(savePath + "/" + "." + documentName);
				if (!saveFile.exists()) { //不存在文件
					try {
						saveFile.createNewFile(); //创建空文件
						if(Network.isNetworkAvailable(getActivity())){
							// The task is given this fragment and the target file. The progress
							// dialog stays up until setDialogDismiss hides it.
							CourseAsyncDownDocument asyncDown = new CourseAsyncDownDocument(getActivity(), this);
							asyncDown.setFilePath(saveFile);
							asyncDown.execute(utlBuffer.toString());
							openDialog.show();
						} else {
							showToast("请检查您的网络~");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { //存在文件
					if(saveFile.length() != 0){ //文件不为空
						showToast("正在打开中...");
						openCurFile();
					} else { //文件为空
						if(Network.isNetworkAvailable(getActivity())){
							CourseAsyncDownDocument asyncDown = new CourseAsyncDownDocument(getActivity(), this);
							asyncDown.setFilePath(saveFile);
							asyncDown.execute(utlBuffer.toString());
							openDialog.show();
						} else {
							showToast("请检查您的网络~");
						}
					}
				}
			} else {
				showToast("请先安装WPS Office官方普通版~");
			}
		} else {
			showToast("抱歉，您的SD卡不可用");
		}
	}
	
	/**
	 * Closes the download dialog, and only on success opens saveFile.
	 */
	public void setDialogDismiss(boolean isSuccess) {
		openDialog.dismiss();
		
		if(isSuccess){
			openCurFile();
		}
	}

	/**
	 * The dialog fills the screen width. It can be closed with back but not by touching outside
	 * it.
	 */
	private void initOpenFileDialog() {
		progressView = mInflater.inflate(R.layout.dialog_open_file, null, false);
		openDialog = new Dialog(getActivity(), R.style.dialog);
		openDialog.setContentView(progressView);
		openDialog.setCancelable(true);
		openDialog.setCanceledOnTouchOutside(false);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();// 为获取屏幕宽、高
		WindowManager.LayoutParams p = openDialog.getWindow().getAttributes();// 获取对话框当前的参数值
		p.width = d.getWidth();// 宽度设置为屏幕
		openDialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Picks a handler from the saved file name's suffix, testing the resource arrays in this
	 * order, and the first match wins. Image, package, audio and video files use OpenFiles
	 * intents. Web text, text, PDF, Word, Excel and PPT files go to WPS only when the check found
	 * it.
	 */
	private void openCurFile() {
		if (saveFile != null && saveFile.isFile()) {
			String fileName = saveFile.toString();
			Intent intent;
			if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
				intent = OpenFiles.getImageFileIntent(saveFile);
				startActivity(intent);
			} else if(checkEndsWithInStringArray(fileName,getResources().getStringArray(R.array.fileEndingWebText))){
				if(isHaveWPS){
					openWPS();
				} else {
					showToast("请先安装WPS Office官方普通版~");
				}
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage))) {
				intent = OpenFiles.getApkFileIntent(saveFile);
				startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio))) {
				intent = OpenFiles.getAudioFileIntent(saveFile);
				startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo))) {
				intent = OpenFiles.getVideoFileIntent(saveFile);
				startActivity(intent);
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText))) {
				if(isHaveWPS){
					openWPS();
				} else {
					showToast("请先安装WPS Office官方普通版~");
				}
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPdf))) {
				if(isHaveWPS){
					openWPS();
				} else {
					showToast("请先安装WPS Office官方普通版~");
				}
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWord))) {
				if(isHaveWPS){
					openWPS();
				} else {
					showToast("请先安装WPS Office官方普通版~");
				}
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingExcel))) {
				if(isHaveWPS){
					openWPS();
				} else {
					showToast("请先安装WPS Office官方普通版~");
				}
			} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPPT))) {
				if(isHaveWPS){
					openWPS();
				} else {
					showToast("请先安装WPS Office官方普通版~");
				}
			} else {
				showToast("无法打开，请安装相应的软件！");
			}
		} else {
			showToast("对不起，这不是文件！");
		}
	}
	
	/**
	 * Case-sensitive suffix match: "a.PDF" does not match ".pdf". An empty array gives false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		boolean result = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Starts a fixed activity inside the package found by the check, asking for read-only mode
	 * with buffer and trace clearing. Read permission on the file Uri is granted. Any failure,
	 * including a missing activity, ends in the toast.
	 */
	private void openWPS() {
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("OpenMode", "ReadOnly");// 定义打开模式 ReadOnly只读
			bundle.putBoolean("ClearBuffer", true);
			bundle.putBoolean("ClearTrace", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setClassName(wpsPackName, "cn.wps.moffice.documentmanager.PreStartActivity2");
			Uri uri = OpenFiles.getUriForFile(saveFile);
			intent.setData(uri);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("无法打开，请安装相应的软件！");
		}
	}
	/**************************************************/
	
	private BroadcastReceiver thumbupReceiver = new BroadcastReceiver() {
		// Overwrites the shared coursewareId, the same field that message 1000 uses to restore the
		// last-watched item. thumbupType "1" adds one and anything else subtracts one, so "12"
		// becomes "13" or "11". The item is put back at the same index.
		public void onReceive(Context context, Intent intent) {
			if (intent == null){
				return;
			}
			coursewareId = intent.getStringExtra("coursewareId");
			String thumbupType = intent.getStringExtra("thumbupType");
			
            //通过coursewareId获取到当前的Courseware 设置Thumbup的状态并计数
            for (int i = 0; i < coursewareList.size(); i++) {
				if(coursewareList.get(i).getCoursewareId().equals(coursewareId)){
					Courseware cw = coursewareList.get(i);
					int sumThumbup = Integer.valueOf(cw.getTotalThumbupNum());
					if(thumbupType.equals("1")){
						sumThumbup += 1;
						cw.setTotalThumbupNum(String.valueOf(sumThumbup));
					} else {
						sumThumbup -= 1;
						cw.setTotalThumbupNum(String.valueOf(sumThumbup));
					}
					coursewareList.remove(cw);
					coursewareList.add(i, cw);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * Also overwrites coursewareId. Each broadcast adds exactly one to the matching item's vote
	 * total, stored back as a string, such as "4" to "5".
	 */
	private BroadcastReceiver voteReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null){
				return;
			}
			coursewareId = intent.getStringExtra("coursewareId");
			for (int i = 0; i < coursewareList.size(); i++) {
				if(coursewareList.get(i).getCoursewareId().equals(coursewareId)){
					Courseware cw = coursewareList.get(i);
					int sumVote = Integer.valueOf(cw.getVoteTotal());
					sumVote ++;
					cw.setVoteTotal(String.valueOf(sumVote));
					
					coursewareList.remove(cw);
					coursewareList.add(i, cw);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
}
