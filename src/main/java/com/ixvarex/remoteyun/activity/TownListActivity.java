/*
 * Shows a searchable list of towns fetched from the server and returns the chosen one to the
 * caller. onCreate reads the user id from preferences and the area id from the intent extras,
 * builds the views, then starts a worker thread that posts a JSON request and reports the outcome
 * to the main-thread handler as a message code. The handler either binds townList to the adapter
 * or shows the reload panel, and hides the spinner in every case. Typing in the search box filters
 * townList into searchList by substring, and tapping a row finishes with result code 200 carrying
 * the town's id and name.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.TownInfoAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.TownInfo;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TownListActivity extends BaseActivity {

	private TownInfoAdapter adapter;
	private ListView listView;
	private InputMethodManager inputMethodManager;  
	private EditText query;  //搜索框
    private ImageButton clearSearch;  //清除按钮
	/**
	 * Replaced wholesale by the worker thread after a successful response, then read by the
	 * handler and the search filter.
	 */
	private List<TownInfo> townList = new ArrayList<TownInfo>();  //所有的乡镇数据
	private List<TownInfo> searchList = new ArrayList<TownInfo>(); //匹配的数据
	
	/**
	 * Used here only to call toParse on the response text, not as a selected town.
	 */
	TownInfo town = new TownInfo();   // 乡镇数据bean类
	private String userId ="";     //用户id
	private String areaId ="";       //区域id
	
	Bundle bundle = null;
	
	
	//风火轮layout
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	RelativeLayout reloadLayout;   //数据加载失败
	TextView reloadText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_townsinfo);
		
		userId = getStringSharePreferences("settings", "userid");
		bundle = getIntent().getExtras();
		if (bundle != null) {
			areaId = bundle.getString("areaId");
		}
		initTopBar();   // 初始化头部
		initView();
		sendTownListReq();
	}
	
	//初始化测试数据
	private void initDatas(){
		for(int i=0; i<10; i++){
			TownInfo town = new TownInfo();
			if(i%3==1){			
				town.setTownName("大叔乡" + i);
			}else if(i%3==2){
				town.setTownName("阿飞镇" + i);
			}else{
				town.setTownName("男鸟" + i);
			}
			townList.add(town);
		}
		showSuccessView();
		progressView.setVisibility(View.GONE); 
	}
	
	/**
	 * 无数据显示信息
	 */
	protected void showNoData(String message){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}
	
	/**
	 * The first call wraps townList in a new adapter. Later calls hand it the current townList,
	 * because the worker thread may have replaced that list with a new object.
	 */
	protected void showSuccessView(){
		if(adapter == null){
			adapter = new TownInfoAdapter(this, townList);
			listView.setAdapter(adapter);
		}else{
			adapter.setTownLists(townList);  // 更新数据
		}
			
		//设置listView item点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(null != adapter ){
					// getItem reads from whatever list the adapter holds, so while a search is
					// active the position refers to searchList, not townList.
					TownInfo t = (TownInfo) adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("townId", t.getTownId());
					intent.putExtra("townName", t.getTownName());
					// No other extras are set, so the caller only gets townId and townName with
					// code 200.
					setResult(200, intent);
					finish();
					overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
				}
			}
		});
	};
	
	/**
	 * 初始Json构造
	 * @param userId
	 * @return
	 */
	private String initParams(String userId, String areaId, String mobileType){
		// If put throws, the stack trace is printed and the fields added so far are still returned
		// as a string.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("areaId", areaId);
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * 获取乡镇信息
	 */
	private void sendTownListReq() {
		// With no connection no thread starts, and 2001 is posted straight away.
		if(!isConnNet(TownListActivity.this)){
			
			handler.sendEmptyMessage(2001);
		}else
		{
			new Thread(){
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The whole JSON text goes as a single form field named "params".
					params.add(new BasicNameValuePair("params", initParams(userId, areaId, "android")));
					String result = HttpPostHelper.download("getTownsInfoList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("status");
							// Status "100" parses and posts 1000, "200" posts 1001, "-100" posts
							// 1002, and any other or missing status posts 2001. An empty response
							// or unparsable JSON posts 1002.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) { //成功					
								if(townList != null){
									townList.clear();
								}
								townList = town.toParse(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {     // 200 没有数据
								handler.sendEmptyMessage(1001);
							} else if(!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							}else{
								handler.sendEmptyMessage(2001);    //服务器错误 
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);  
						}
					} else
						handler.sendEmptyMessage(1002);
				}
			}.start();
		}
	}
	
	
	/**
	 * Built during activity construction, so it handles messages on the main thread, where
	 * touching the views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// A successful status that parses to an empty list still shows the no-data
				// message.
				if(townList != null && townList.size() > 0){
					showSuccessView(); //显示数据
				}else{
					//暂无数据……
					showNoData("暂无数据~请稍后重试");
				}
				break;
			case 1001:
				//暂无数据……
				showNoData("暂无数据~请稍后重试");
				break;
			case 1002:
				//联网不是很顺畅
				showNoData("网络不是很好~请检查您的网络");
				break;
			// This case has no break and falls into default, which only breaks.
			case 2001:
				//远程服务器错误或未连接网络
				showNoData("网络不是很好~请检查您的网络");
			default:
				break;
			}
			// Runs after every message, so the spinner is gone whether the load succeeded or
			// failed.
			progressView.setVisibility(View.GONE);
		}
	};
	
	//初始化view
	private void initView(){
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		listView = (ListView) findViewById(R.id.town_listview);
		
		// 下面用于隐藏软件盘
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when the list is touched. Returning false lets the list still
				// scroll and handle item clicks.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		query = (EditText) findViewById(R.id.query);  
        clearSearch = (ImageButton) findViewById(R.id.search_clear);  
        
        /**
         * 输入监听事件
         */
        query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// searchList is rebuilt from scratch on each change, using a case-sensitive
				// String.contains. Typing "镇" keeps "阿飞镇2" and drops "大叔乡1".
				searchList.clear();
				if(!StringHelper.isNullOrEmpty(s + "") && s.length() > 0){			
					for (int i = 0; i < townList.size(); i++) {	
						if (townList.get(i).getTownName().contains(s)) {  //名称包括输入的字符。则是我们要找的数据
							searchList.add(townList.get(i));
						}
					}
					// Before the first successful load the adapter is null, so typing changes
					// nothing on screen.
					if(adapter != null){
						adapter.setTownLists(searchList);  // 更新列表
					}
				}else{
					// Empty text puts the full townList back into the adapter.
					if(adapter != null){
						adapter.setTownLists(townList);  // 更新列表
					}
				}
				// INVISIBLE keeps the button's layout space, so the box does not resize as text
				// appears.
				if (s.length() > 0) {  
				    clearSearch.setVisibility(View.VISIBLE);  
				} else {  
				    clearSearch.setVisibility(View.INVISIBLE);
				}  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        //清除按钮设置监听事件
        clearSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires onTextChanged with empty text, which restores the full list and
				// hides this button.
				query.getText().clear();  //清空输入框里面的内容
			}
		});
	}

	//初始化前工具栏(设置背景色、EditText、Button)
	private void initTopBar() {
		TextView textView = (TextView) findViewById(R.id.textview_public_top_title);
		textView.setText("选择乡镇/单位");
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE); // 显示风火轮
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		//网络请求失败页面
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		// Tapping the failure panel shows the spinner again and repeats the whole request.
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendTownListReq();
			}
		});
	}
	
	/**
	 * 结束当前Activity
	 * 
	 * @param view
	 */
	public void finishActivity(View view) {
		// No result is set, so the caller receives the default cancelled result.
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page timing. Each call is paired with its end call in onPause under
		// the same page name.
		MobclickAgent.onResume(TownListActivity.this);// 统计时长
		MobclickAgent.onPageStart("乡镇/单位信息");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(TownListActivity.this);
		MobclickAgent.onPageEnd("乡镇/单位信息");
	}
}
