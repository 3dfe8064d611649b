/*
 * Shows news columns as swipeable tabs, each page a NewsFragment given one column id. Loading
 * starts only from a click on the reload layout or from a refresh broadcast carrying isHaveData
 * true; either path calls sendColumnReq, which posts the customer id on a worker thread and turns
 * the reply's status into a message code for handler. handler runs on the main thread and either
 * builds the tabs and adapter from the parsed columns or shows reload text. columnLists and
 * columntitles are written by these paths and read by MyPagerAdapter, so tab i matches column i.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Column;
import com.ixvarex.remoteyun.fragment.news.NewsFragment;
import com.ixvarex.remoteyun.widget.navigationbar.PagerSlidingTabStrip;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯页Fragment，按栏目展示新闻
 */
public class WKYInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set in onCreate and used by setTabsValue to turn dp and sp sizes into pixels.
	 */
	DisplayMetrics dm;
	PagerSlidingTabStrip newsTabs = null;
	ViewPager newsPager;
	View view;
	/**
	 * Holds the page most recently created by getItem; the videoplay broadcast tears down its view
	 * and clears it.
	 */
	NewsFragment fragment;
	private List<Column> columnLists = new ArrayList<Column>();// 所有栏目对象列表
	/**
	 * Kept parallel to columnLists; the adapter's page count and tab titles come from this list.
	 */
	private List<String> columntitles = new ArrayList<String>();
	/**
	 * Read from the settings preferences in onCreateView and replaced by the clientid extra on a
	 * refresh broadcast.
	 */
	private String customerId = "";// 用户标识
	Column custom = new Column();// 解析对象
	MyPagerAdapter adapter = null;
	View progressView;
	ProgressBar progressBar;
	RelativeLayout reloadLayout;
	TextView reloadText;
	TextView progressTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.ixvarex.testpager.fresh"); 
		filter.addAction("videoplay"); 
		refresh = new TestPagerRefresh();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		getActivity().registerReceiver(refresh, filter);  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wky_info, null, false);
		customerId = getStringSharePreferences("settings", "customerId");//用户标识

		newsPager = (ViewPager) view.findViewById(R.id.viewpager_news);
		newsTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_news_title);
		progressView = view.findViewById(R.id.error_layout);
		// Initial state hides the progress view and shows the reload layout, so nothing loads
		// until a click or broadcast.
		progressView.setVisibility(View.GONE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("资讯fragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("资讯fragment");
	}
	
	/**
	 * 设置tabs属性
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		newsTabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		newsTabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		newsTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		newsTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));

		// 设置Tab标题文字的大小
		newsTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		newsTabs.setIndicatorColor(Color.parseColor("#f6672a"));
		// 设置选中Tab文字的颜色 (这是自定义的一个方法)
		newsTabs.setSelectedTextColor(Color.parseColor("#f6672a"));
		// 取消点击Tab时的背景色
		newsTabs.setTabBackground(0);
	}


	/**
	 * 发送获取栏目列表请求
	 */
	private void sendColumnReq() {
		// Without a connection, 2001 goes straight to handler from the calling thread and no
		// request is made.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					values.add(new BasicNameValuePair("params", initParams(customerId, "android")));
					String result = HttpPostHelper.download("getColumnList", values);

					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							// Status mapping: "100" gives 1000, "200" gives 1001, "-100" gives
							// 1002; any other status, unparseable JSON or an empty reply gives
							// 2001.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								if (columnLists != null) {
									columnLists.clear();
								}
								// The list is replaced on the worker thread before 1000 is sent,
								// so handler sees the parsed columns when it reads them.
								columnLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2001);
						}
					} else {
						handler.sendEmptyMessage(2001);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 参数封装
	 */
	private String initParams(String customerId, String mobileType) {
		// Builds a JSON object with customerId and mobileType, sent as the single "params" form
		// value.
		JSONObject object = new JSONObject();
		try {
			object.put("customerId", customerId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Built without an explicit looper, so it is bound to the thread that creates the fragment and
	 * does all view work for sendColumnReq.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After the fragment is detached the message is dropped, and the progress view is left
			// as it is.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				if (columnLists.size() > 0) {
					// Titles are appended in column order, keeping tab positions aligned with
					// columnLists indexes.
					for (int i = 0; i < columnLists.size(); i++) {
						columntitles.add(columnLists.get(i).getColumName());
					}
					newsTabs.setVisibility(View.VISIBLE);
					adapter = new MyPagerAdapter(getChildFragmentManager());
					newsPager.setAdapter(adapter);
					newsTabs.setViewPager(newsPager);
					// A limit equal to the page count keeps every column page alive; with 5
					// columns, all 5 stay created.
					newsPager.setOffscreenPageLimit(columntitles.size());
					setTabsValue();
				}
				break;
			case 1001://没有数据
				// Tabs are hidden only when no columns are held from an earlier load.
				if (columnLists.size() == 0) {
					newsTabs.setVisibility(View.GONE);
				}
				showNoData("暂无数据，点击重新加载");
				break;
			case 1002://数据异常
				showNoData("数据异常，点击重新加载");
				break;
			case 2001://网络异常
				showNoData("网络不是很好，点击重新加载");
				break;
			default:
				break;
			}
			// Runs after every code, including unknown ones, so the spinner never stays after a
			// reply.
			progressView.setVisibility(View.GONE);
		};
	};
	
	// 通过FragmentStatePagerAdapter实现对多个NewsFragment的切换
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			  // Returning POSITION_NONE makes the pager drop and recreate all pages on
			  // notifyDataSetChanged, so the cleared lists in a refresh remove stale pages.
			  return POSITION_NONE;
		  }
		
		@Override
		public CharSequence getPageTitle(int position) {
			return columntitles.get(position);
		}

		@Override
		public int getCount() {
			return columntitles.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each call overwrites the shared fragment field.
			fragment = new NewsFragment();

			Bundle args = new Bundle();
			try {
				// If the column lookup throws, the exception is caught and the page gets a Bundle
				// with no columId.
				args.putString("columId", columnLists.get(position).getColumId());

			} catch (Exception e) {

			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
	
	public TestPagerRefresh refresh;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(refresh);
	}
	/**
	 * 刷新频道
	 */
	class TestPagerRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				// On true, both lists are cleared and the adapter notified so the pager shows no
				// pages, then the spinner shows while columns are fetched for the broadcast's
				// clientid.
				if (isHave) {
					if (columnLists != null) {
						columnLists.clear();
					}
					if (columntitles.size() > 0) {
						columntitles.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					newsPager.setVisibility(View.VISIBLE);
					newsTabs.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					customerId = intent.getStringExtra("clientid");
					sendColumnReq();
				} else {
					newsPager.setVisibility(View.GONE);
					newsTabs.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE); 
					reloadText.setText("暂无资讯");
					// Removing the listener keeps the "暂无资讯" message from starting a request when
					// tapped.
					reloadLayout.setOnClickListener(null);
				}
			}
			if (intent.getAction().equals("videoplay")) {
				if (fragment != null) {
					// Calls onDestroyView directly on the last created page, not through the
					// fragment manager, and forgets it.
					fragment.onDestroyView();
					fragment = null;
				}
			}
		}
	}

	/**
	 * 显示没有数据
	 */
	private void showNoData(String text) {
		// Leaves the progress view alone; handler hides it after calling this.
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_reload:
			// Shows the spinner, hides the reload prompt and fetches the columns again.
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendColumnReq();
			break;

		default:
			break;
		}

	}
}
