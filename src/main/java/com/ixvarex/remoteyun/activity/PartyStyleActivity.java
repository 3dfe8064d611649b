/*
 * Shows a paged, two-column grid of branch style entries fetched from the server, and lets the
 * user open each entry's pictures in a pager. sendPartyStyleReq runs the HTTP call on a worker
 * thread, stores the parsed page in photoList and posts a status code to handler. On the main
 * thread, handler appends that page to allList, refreshes the adapter or shows an empty or error
 * view, and ends the pull animations. Pull-down, the reload view and the flags checked in onResume
 * restart from page 1, while pull-up asks for the following page. keyMap remembers, for each entry
 * id, which picture the pager last showed.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.PartyStyleAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.bean.PartyStyle;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshGridView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支部风采
 */
public class PartyStyleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Formats the grid's last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 图片的插件
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private PartyStyleAdapter adapter;
	private TextView manage_style;
	//存放所有数据
	private List<PartyStyle> allList = new ArrayList<PartyStyle>();
	//用于存放每次加载的数据
	private List<PartyStyle> photoList = new ArrayList<PartyStyle>();

	/**
	 * Used only as a parser: its toParseList turns the raw reply into a new list of entries.
	 */
	private PartyStyle photonew = new PartyStyle();
	// 用户userId
	private String userId = "";
	/**
	 * Page number sent with each request. Pull-down, the reload view and onResume reset it to 1,
	 * and sendPartyStyleReq raises it only while photoList still holds the previous page.
	 */
	private int pageNo=1;
	// 判断是否刷到顶部
	boolean isRerensh = false;
	// 存放图片位置的key-value
	Map<String,Integer> keyMap = new HashMap<String, Integer>();
	/**
	 * Id of the entry last opened in the pager, so onActivityResult knows whose saved picture
	 * position to update.
	 */
	String curClickId = "0";
	/**
	 * Both come from the launching intent's extras and stay empty strings when it has none.
	 * partyId goes into every request, and both values are passed on to the upload and manage
	 * screens.
	 */
	String partyId = "";
	String memberType = "";

	ProgressBar progressBar;
	TextView progressTitle;
	/**
	 * The loading layout shown during the first request; the handler hides it after any reply or
	 * failure.
	 */
	View progressView;
	// 重新加载
	RelativeLayout reloadLayout;
	TextView reloadText;

	/**
	 * Filled only by initDatas.
	 */
	List<PartyStyle> PartyStyleList;

	Bundle bundle = null;
	/**
	 * The adapter is built once over allList itself, so later pages appended to that list appear
	 * through notifyDataSetChanged alone. The loop then puts 0 for every id in allList, so after
	 * any successful load each entry's remembered picture position starts again at the first
	 * picture.
	 */
	private void showSuccessView() {
		if (adapter == null) {
			adapter = new PartyStyleAdapter(PartyStyleActivity.this, allList);
			mGridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		for (int i = 0; i < allList.size(); i++) {
			keyMap.put(allList.get(i).getPartyStyleId(), 0);
		}
	}

	private void showCourseNoData() {
		// If items are already shown, the grid stays and only a toast appears. If nothing is
		// shown, the grid is hidden and the tappable reload prompt takes its place.
		if (allList != null && allList.size() > 0) {
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
			showToast("没有更多数据");
		} else {
			mPullToRefreshGridView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	}

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	/**
	 * Receives the codes posted by sendPartyStyleReq: 1000 for success, 1001 for no data, 1002 for
	 * a bad or empty reply, and 2001 both for no network and for an unknown status. It is created
	 * on the main thread, so each message is handled there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000://请求数据成功时调用
					if (photoList != null && photoList.size() > 0) {
						// isRerensh is cleared only when a non-empty page arrives, so a pull-down
						// that returns nothing keeps the old grid. Example: with 10 entries shown,
						// a pull-down returning 8 clears the list and leaves those 8.
						if (isRerensh) {
							allList.clear();
							isRerensh = false;
						}
						allList.addAll(photoList);
						showSuccessView();
						mPullToRefreshGridView.setVisibility(View.VISIBLE);
					} else {
						showToast("没有更多数据");
						showCourseNoData();
					}
					break;
				case 1001://无数据
					showCourseNoData();
					break;
				case 1002://返回数据异常
					// Existing items stay visible on an error; only an empty screen switches to
					// the reload prompt.
					if (allList.size() > 0) {
						mPullToRefreshGridView.setVisibility(View.VISIBLE);
						showToast("数据异常");
					} else {
						mPullToRefreshGridView.setVisibility(View.GONE);
						showNoData("数据异常，稍后请重新加载");
					}
					break;

				case 2001: // 没有网络
					if (allList.size() > 0) {
						mPullToRefreshGridView.setVisibility(View.VISIBLE);
						showToast("网络不是很好，请稍后再试");
					} else {
						mPullToRefreshGridView.setVisibility(View.GONE);
						showToast("网络不是很好，请稍后再试");
						showNoData("网络不是很好，请稍后再试");
					}
					break;
			}
			// Runs for every code, so the loading view and both pull animations end whatever the
			// outcome, and the label shows the time of this reply.
			progressView.setVisibility(View.GONE);
			mPullToRefreshGridView.onPullDownRefreshComplete();
			mPullToRefreshGridView.onPullUpRefreshComplete();
			setLastUpdateTime();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_partystyle);
		// A user with no stored id is sent to the server as "0".
		userId = getStringSharePreferences("settings", "userid");
		if(StringHelper.isNullOrEmpty(userId)){
			userId = "0";
		}
		bundle = getIntent().getExtras();
		if(bundle!=null){
			partyId = bundle.getString("partyId");
			memberType = bundle.getString("memberType");
		}
		// initTopBar and initView must run before the request, because the handler uses the
		// progress, reload and grid views they look up.
		initTopBar();
		initView();
		sendPartyStyleReq();
	}

	private void initView() {
		manage_style = (TextView)findViewById(R.id.manage_style);
		manage_style.setOnClickListener(this);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photonews_gridview);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		// Two columns with 20 px gaps, their widths stretched to fill the grid.
		mGridView.setNumColumns(2);
		mGridView.setVerticalSpacing(20);
		mGridView.setHorizontalSpacing(20);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setSelector(getResources().getDrawable(R.drawable.layout_pressed_selector));
		mGridView.setVerticalScrollBarEnabled(false);
		mPullToRefreshGridView.setPullLoadEnabled(true);
		mPullToRefreshGridView.setPullRefreshEnabled(true);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clearing photoList keeps sendPartyStyleReq from raising pageNo, so the request
				// asks for page 1. isRerensh makes the handler replace allList instead of
				// appending to it.
				pageNo = 1;
				isRerensh = true;
				if (photoList != null) {
					photoList.clear();
				}
				sendPartyStyleReq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// photoList is left as it is, so sendPartyStyleReq can move on to the next page
				// number.
				isRerensh = false;
				sendPartyStyleReq();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ArrayList<String> imageSmalls = new ArrayList<String>();
				ArrayList<String> imageBigs = new ArrayList<String>();
				ArrayList<String> imageDec = new ArrayList<String>();
				Intent intent = new Intent(PartyStyleActivity.this, PhotoImagePagerActivity.class);

				// arg2 indexes allList directly, since the adapter is backed by that list. An
				// entry with a picture list passes every picture's URL as both the small and the
				// big image, along with its description. Otherwise the entry's own single picture
				// is passed.
				List<DaPicture> pictureList = allList.get(arg2).getPictureList();//照片列表
				if(pictureList!=null && pictureList.size()>0){
					for (int i = 0; i < pictureList.size(); i++) {
						imageSmalls.add(pictureList.get(i).getPicUrl());
						imageBigs.add(pictureList.get(i).getPicUrl());
						imageDec.add(pictureList.get(i).getPicDec());
					}
				}else{
					imageSmalls.add(allList.get(arg2).getPicUrl());
					imageBigs.add(allList.get(arg2).getPicUrl());
					imageDec.add(allList.get(arg2).getPicDec());
				}

				intent.putStringArrayListExtra("imageSmall", imageSmalls);
				intent.putStringArrayListExtra("imageBig", imageBigs);
				intent.putStringArrayListExtra("imageDec", imageDec);
				curClickId = allList.get(arg2).getPartyStyleId();
				// The pager opens at the picture last viewed for this entry, or at 0 for one not
				// opened since the last load.
				intent.putExtra("position", keyMap.get(curClickId));
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the pager launch. Only result code 1 carries a position, and a
		// missing extra stores 0.
		if (requestCode == 0 && resultCode == 1) {
			if (data != null) {
				int position = data.getIntExtra("position", 0);
				keyMap.put(curClickId, position);
			}
		}
	}

	//本地模拟数据，模拟支部风采界面
	private void initDatas() {
		 // Builds twenty identical local sample entries and adds them to allList. It then binds a
		 // new adapter over the sample list and hides the loading view without sending any
		 // request.
		 PartyStyleList=new ArrayList<PartyStyle>();
		  //添加20条相同的模拟数据
		  for(int i=0;i<20;i++){
			  PartyStyle m=new PartyStyle();
			  m.setPartyStylePic("http://img0.bdstatic.com/img/image/6446027056db8afa73b23eaf953dadde1410240902.jpg");
			  m.setPicUrl("http://img0.bdstatic.com/img/image/6446027056db8afa73b23eaf953dadde1410240902.jpg");
			  m.setPicDec("不知道");
			  PartyStyleList.add(m);
		  }
		allList.addAll(PartyStyleList);
		adapter=new PartyStyleAdapter(this,PartyStyleList);
		mGridView.setAdapter(adapter);
		progressView.setVisibility(View.GONE);

	}
	/**
	 * 顶部栏
	 */
	private void initTopBar() {
		TextView mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("支部风采");
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.VISIBLE);
		// The right-hand title button opens the upload screen through onClick.
		title_right_tv.setText("上传");
		title_right_tv.setOnClickListener(this);

		// 加载中错误布局
		progressView = findViewById(R.id.error_layout);
		// Shown until the first reply is handled. The reload layout starts hidden and reloads when
		// tapped.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);

		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(this);
	}

	/**
	 * 关闭activity
	 * 
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		// Applies the closing slide animation right after finish.
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle ;
		switch (v.getId()) {
			case R.id.layout_reload:
				// Both lists are cleared, so pageNo stays at 1 and the next page fills an empty
				// grid.
				pageNo = 1;
				if (allList != null) {
					allList.clear();
				}
				if (photoList != null) {
					photoList.clear();
				}
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendPartyStyleReq();
				break;
			case R.id.title_right_tv://上传
				  bundle = new Bundle();
				bundle.putString("partyId", partyId);
				// The upload screen gets only partyId; the manage screen also gets memberType.
				openActivity(PartyPostPicActivity.class, bundle);
				break;
			case R.id.manage_style://跳转至管理界面
		 		bundle = new Bundle();
		     	 bundle.putString("partyId", partyId);
			 	 bundle.putString("memberType", memberType);
				 openActivity(PartyManageStyleActivity.class, bundle);
				 break;

		}
	}


	private void sendPartyStyleReq() {
		// The connectivity check runs on the calling thread. Without a connection, code 2001 is
		// posted at once and no thread starts.
		if (isConnNet(PartyStyleActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if (photoList != null && photoList.size() > 0) {
						// An empty or cleared photoList keeps the same page. The batch is dropped
						// once its page is passed, so after a failed reply the next pull-up re-asks
						// the same page.
						pageNo = pageNo + 1;
						photoList.clear();
					}
					// The whole request goes in one form field named "params", whose value is the
					// JSON built by initParams.
					params.add(new BasicNameValuePair("params", initParams(userId, pageNo, "android")));
					//获取支部风采列表
					String result = HttpPostHelper.download("getPartyStyleList", params);
					// A null or empty reply counts as bad data (1002), the same as unparsable
					// JSON.
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("status");
							// Status "100" replaces photoList with the freshly parsed page. "200"
							// empties it so the handler shows the no-data state. "-100" is a data
							// error, and any other status is handled like a lost network.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								if (photoList != null) {
									photoList.clear();
								}
								photoList = photonew.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								if (photoList != null) {
									photoList.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}
	private String initParams(String userId, int pageNo, String mobileType) {

		// If a put fails, the error is only logged and the object built so far is still sent. When
		// the extras lack partyId it is null here, and org.json drops a key put with a null value,
		// so the request omits it.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("partyId", partyId);
			object.put("type", "0");
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	private void setLastUpdateTime() {
		// Stamps the pull-to-refresh label with the current time.
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Either flag reloads from page 1. With items shown, the grid is asked to run its
		// pull-down refresh; otherwise the loading view appears and a direct request is sent. The
		// first block also clears isDelAllPics, so the second block does not reload a second time.
		if (Constants.isRefreshCircle) {
			pageNo = 1;
			if (allList != null && allList.size() > 0) {
				mPullToRefreshGridView.doPullRefreshing(true, 100);
			} else {
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendPartyStyleReq();
			}
			Constants.isRefreshCircle = false;
			Constants.isDelAllPics = false;
		}
		if (Constants.isDelAllPics) {
			pageNo = 1;
			if (allList != null && allList.size() > 0) {
				mPullToRefreshGridView.doPullRefreshing(true, 100);
			} else {
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendPartyStyleReq();
			}
			Constants.isDelAllPics = false;
		}
		// Page analytics: onPageStart here pairs with onPageEnd in onPause under the same page
		// name.
		MobclickAgent.onPageStart("三秦掠影");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("三秦掠影");
		MobclickAgent.onPause(this);
	}

}
