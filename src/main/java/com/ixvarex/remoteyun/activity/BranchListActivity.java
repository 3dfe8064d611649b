/*
 * Lets the user pick a branch within the town given by the "townId" extra, and returns it to the
 * caller with result code 200 and the extras branchId and branchName. onCreate shows a progress
 * view and requests the list on a background thread. The Handler maps the response to either the
 * list or a reload panel with a message, and it hides the progress view for every message. A text
 * watcher filters the loaded list by village name and switches the adapter between the filtered
 * list and the full list. Tapping the reload panel repeats the request.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.BranchInfoAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.BranchInfo;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchListActivity extends BaseActivity {

	/**
	 * Handler message codes; NETWORK and NETWORK_ERROR end up showing the same text.
	 */
	private static final int SUCCESS = 1000;
	private static final int NODATA = 1001;
	private static final int NETWORK = 1002;
	private static final int NETWORK_ERROR = 2001;

	private ListView listView;
	private EditText query;
	private ImageButton clearSearch;

	private InputMethodManager inputMethodManager;

	private BranchInfoAdapter adapter;

	/**
	 * Replaced by the worker thread's parse result. searchList is one object that is cleared and
	 * refilled on every filter pass.
	 */
	private List<BranchInfo> branchList = new ArrayList<BranchInfo>();
	private List<BranchInfo> searchList = new ArrayList<BranchInfo>();

	private String userId = "";
	/**
	 * Stays empty when the intent has no extras, and is then sent empty.
	 */
	private String townId = "";

	BranchInfo branch = new BranchInfo();

	Bundle bundle = null;

	ProgressBar progressBar;
	TextView progressTitle;
	View progressView;

	RelativeLayout reloadLayout;
	TextView reloadText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this); // 向容器中添加activity
		setContentView(R.layout.activity_townsinfo);

		userId = getStringSharePreferences("settings", "userid");

		bundle = getIntent().getExtras();

		if (bundle != null) {
			townId = bundle.getString("townId");
		}

		initTopBar();
		initView();
		sendBranchListReq();

	}

	/**
	 * Adds ten local entries whose name prefix depends on i % 3; for example i = 4 gives 4 % 3 = 1
	 * and the first prefix plus "4".
	 */
	private void initDatas() {

		for (int i = 0; i < 10; i++) {
			BranchInfo town = new BranchInfo();

			if (i % 3 == 1) {
				town.setVillageName("大叔乡" + i);
			} else if (i % 3 == 2) {
				town.setVillageName("阿飞镇" + i);
			} else {
				town.setVillageName("男鸟" + i);
			}
			branchList.add(town);
		}

		/***
		 * 设置适配器
		 * */
		showSuccessView();

		progressView.setVisibility(View.GONE);

	}

	/**
	 * Shows the reload panel with a message; a tap on it hides the panel and sends the request
	 * again.
	 */
	protected void showNoData(String message) {

		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);

	}

	/**
	 * The first call creates the adapter, and later calls hand the current list to it. The item
	 * click listener is set again on each call.
	 */
	protected void showSuccessView() {

		if (adapter == null) {
			adapter = new BranchInfoAdapter(BranchListActivity.this, branchList);
			listView.setAdapter(adapter);
		} else {
			adapter.setTownLists(branchList);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (adapter != null) {
					// The item is read from the adapter rather than branchList, so the position
					// still matches while a filtered list is shown.
					BranchInfo area = (BranchInfo) adapter.getItem(position);

					Intent intent = new Intent();
					intent.putExtra("branchId", area.getVillageID());
					intent.putExtra("branchName", area.getVillageName());
					setResult(200, intent);
					finish();
					overridePendingTransition(R.anim.finish_left_in,
							R.anim.finish_left_out);

				}
			}

		});

	}

	private void initView() {

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		listView = (ListView) findViewById(R.id.town_listview);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the soft keyboard. Returning false lets the list go on
				// handling the scroll or click.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				searchList.clear();

				// Matching is a case-sensitive substring test on the village name. An empty query
				// gives the full list back to the adapter.
				if (!StringHelper.isNullOrEmpty(s + "") && s.length() > 0) {

					for (int i = 0; i < branchList.size(); i++) {
						if (branchList.get(i).getVillageName().contains(s)) {
							searchList.add(branchList.get(i));
						}
					}
					if (adapter != null) {
						adapter.setTownLists(searchList);
					}
				} else {
					if (adapter != null) {
						adapter.setTownLists(branchList);
					}
				}

				// Clearing the text through the clear button calls this method again, which
				// restores the full list and hides the button.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				query.getText().clear();
			}
		});

	}

	private void initTopBar() {

		((TextView) findViewById(R.id.textview_public_top_title))
				.setText("选择支部");

		progressView = findViewById(R.id.error_layout);
		// The progress view is visible from the start and is hidden by the Handler after any
		// result.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView
				.findViewById(R.id.error_tip_tv);

		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);

		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);

				sendBranchListReq();

			}
		});

	}

	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("支部信息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("支部信息");
	}

	/***
	 * 获取网络数据
	 * */
	private void sendBranchListReq() {

		// When offline, no thread is started and NETWORK_ERROR is posted straight away.
		if (isConnNet(BranchListActivity.this)) {
			/***
			 * 提交网络查询
			 */
			new Thread() {
				public void run() {

					List<NameValuePair> list = new ArrayList<NameValuePair>();

					list.add(new BasicNameValuePair("params", initParams(
							userId, townId, "android")));

					String ret = HttpPostHelper.download(
							"getVillageInfoList", list);

					if (!StringHelper.isNullOrEmpty(ret)) {
						try {
							// 解析
							JSONObject job = new JSONObject(ret);
							// "100" leads to SUCCESS, "200" to NODATA, "-100" to NETWORK and any
							// other status to NETWORK_ERROR. An empty reply or malformed JSON also
							// leads to NETWORK.
							String errcode = job.optString("status");
							if (!StringHelper.isNullOrEmpty(errcode)
									&& errcode.equals("100")) {
								if (branchList != null) {
									branchList.clear();
								}

								// The adapter keeps the old list object until showSuccessView
								// passes this new one to it.
								branchList = branch.toParse(ret);
								handler.sendEmptyMessage(SUCCESS);

							} else if (!StringHelper.isNullOrEmpty(errcode)
									&& errcode.equals("200")) {
								handler.sendEmptyMessage(NODATA);
							} else if (!StringHelper.isNullOrEmpty(errcode)
									&& errcode.equals("-100")) {
								handler.sendEmptyMessage(NETWORK);
							} else {
								handler.sendEmptyMessage(NETWORK_ERROR);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETWORK);
						}
					} else {
						handler.sendEmptyMessage(NETWORK);
					}
				};
			}.start();

		} else {
			handler.sendEmptyMessage(NETWORK_ERROR);
		}

	}

	private String initParams(String userId, String areaId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			// The town value is taken from the field set in onCreate; the areaId parameter is not
			// read.
			object.put("townId", townId);
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:

				// A successful reply that parses to an empty list still shows the no-data panel.
				if (branchList != null && branchList.size() > 0) {
					showSuccessView();
				} else {
					showNoData("暂无数据~请稍后重试");
				}

				break;

			case NODATA:
				showNoData("暂无数据~请稍后重试");
				break;
			case NETWORK:
				showNoData("网络不是很好~请检查您的网络");
				break;
			case NETWORK_ERROR:
				showNoData("网络不是很好~请检查您的网络");
				break;
			}

			// Runs after every case, so the progress view is hidden whether the list or the reload
			// panel is shown.
			progressView.setVisibility(View.GONE);

		};
	};

}
