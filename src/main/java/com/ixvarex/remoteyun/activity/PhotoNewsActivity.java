/*
 * Shows a two-column pull-to-refresh grid of photo news loaded page by page from the server, and
 * opens a picture pager for the tapped item. sendPhotoNewsReq runs the request on a background
 * thread, stores the parsed page in photoList and the page number in pageNo, then posts a message
 * code to handler. On the main thread, handler merges photoList into allList, switches between the
 * grid and the reload prompt, and ends both refresh animations. isRerensh, set by the pull
 * listeners, picks the requested page and whether allList is replaced. keyMap keeps, per item id,
 * the pager position the viewer reports back through onActivityResult.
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
import com.ixvarex.remoteyun.adapter.PhotoNewsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.bean.PhotoNews;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshGridView;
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
 * 描述：三秦掠影
 */
public class PhotoNewsActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private PhotoNewsAdapter adapter;
	/**
	 * Builds the last-updated label as month-day and 24-hour time, with no year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Everything shown in the grid, accumulated across pages; the adapter wraps this same list, so
	 * it is changed in place and then notifyDataSetChanged is called.
	 */
	private List<PhotoNews> allList = new ArrayList<PhotoNews>();
	/**
	 * Holds only the latest page from the server; the next request checks whether it is non-empty
	 * to decide whether to advance the page.
	 */
	private List<PhotoNews> photoList = new ArrayList<PhotoNews>();
	/**
	 * Used here only to call toParseList on the response text.
	 */
	private PhotoNews photonew = new PhotoNews();
	private String userId = "";
	/**
	 * Last page the server answered with status 100 or 200; the reload button sets it back to 1.
	 */
	private int pageNo = 1;
	ProgressBar progressBar;
    TextView progressTitle;
    View progressView;
	/**
	 * Stays true after a pull-down until a non-empty page arrives and replaces allList, so a
	 * failed pull-down keeps the old items.
	 */
	boolean isRerensh = false;
	/**
	 * Maps an item id to the pager index the viewer last reported for it.
	 */
	Map<String, Integer> keyMap = new HashMap<String, Integer>();
	List<PhotoNews> photoNewsList;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Id of the item whose pager is open, so the returned position is stored under the right key.
	 */
	String curClickId = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_photonews);
		userId = getStringSharePreferences("settings", "userid");
		if (StringHelper.isNullOrEmpty(userId)) {
			userId = "0";
		}
		initTopBar();
		initView();
		// Both init methods must run first, because the handler touches progressView and the grid
		// as soon as any message arrives.
		sendPhotoNewsReq();
	}
	
	private void showSuccessView() {
		// The adapter is created on the first successful load over allList; later loads only
		// notify it, since it already holds the same list.
		if (adapter == null) {
			adapter = new PhotoNewsAdapter(this, allList);
			mGridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Each load gives newly loaded items a remembered pager position of 0. Items that were
		// already shown keep theirs.
		for(int i = 0; i < allList.size();i++){
			if(!keyMap.containsKey(allList.get(i).getPhotonewId())){
				keyMap.put(allList.get(i).getPhotonewId(),0);
			}
		}
	}
	/**
	 * When items are already shown, the grid stays and only a toast appears; otherwise the grid is
	 * hidden and the reload prompt is shown.
	 */
	private void showCourseNoData(){
		if(allList != null && allList.size() > 0){
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
			showToast("没有更多数据");
		}else{
			mPullToRefreshGridView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	}
	
	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}
	
	private void initView(){
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photonews_gridview);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setVerticalSpacing(20);
		mGridView.setHorizontalSpacing(20);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setSelector(getResources().getDrawable(
				R.drawable.layout_pressed_selector));
		mGridView.setVerticalScrollBarEnabled(false);
		mPullToRefreshGridView.setPullLoadEnabled(true);
		mPullToRefreshGridView.setPullRefreshEnabled(true);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Setting isRerensh makes sendPhotoNewsReq request the first page instead
						// of the next one. pageNo and photoList change only when it succeeds.
						isRerensh = true;
						sendPhotoNewsReq();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						isRerensh = false;
						sendPhotoNewsReq();
					}
				});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Three parallel lists, where index i in each refers to the same picture; small
				// and big both use the picture URL.
				ArrayList<String> imageSmalls = new ArrayList<String>();
				ArrayList<String> imageBigs = new ArrayList<String>();
				ArrayList<String> imageDec = new ArrayList<String>();
				Intent intent = new Intent(PhotoNewsActivity.this,PhotoImagePagerActivity.class);
				List<DaPicture> pictureList = allList.get(position).getPictureList();
				if(pictureList != null && pictureList.size() > 0){
					for(int i = 0; i < pictureList.size();i++){
						imageSmalls.add(pictureList.get(i).getPicUrl());
						imageBigs.add(pictureList.get(i).getPicUrl());
						imageDec.add(pictureList.get(i).getPicDec());
					}
				}else{
					imageSmalls.add(allList.get(position).getPicUrl());
					imageBigs.add(allList.get(position).getPicUrl());
					imageDec.add(allList.get(position).getPicDec());
				}
				intent.putStringArrayListExtra("imageSmall", imageSmalls);
				intent.putStringArrayListExtra("imageBig", imageBigs);
				intent.putStringArrayListExtra("imageDec", imageDec);
				curClickId = allList.get(position).getPhotonewId();
				intent.putExtra("position", keyMap.get(curClickId));

				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data updates the remembered position; a missing extra counts as
		// index 0.
		if (requestCode == 0 && resultCode == 1) {
			if (data != null) {
				int position = data.getIntExtra("position", 0);
				keyMap.put(curClickId, position);
			}
		}
	}
	private void initDatas() {
		// Builds 20 items with numbered titles and one shared picture, and binds them through a
		// new adapter over photoNewsList rather than allList.
		photoNewsList = new ArrayList<PhotoNews>();
		for(int i = 0; i < 20; i++){
			PhotoNews m = new PhotoNews();
			m.setPhotonewTitle("测试名称"+i);
			m.setPhotonewPic("http://img0.bdstatic.com/img/image/6446027056db8afa73b23eaf953dadde1410240902.jpg");
			photoNewsList.add(m);
		}
		adapter = new PhotoNewsAdapter(this, photoNewsList);
		mGridView.setAdapter(adapter);
	}
	/**
	 * A no-arg Handler binds to the thread that creates the activity, so handleMessage runs on the
	 * main thread. Codes: 1000 for status 100, 1001 for status 200, 1002 for status -100, an empty
	 * reply or bad JSON, and 2001 for no network or any other status.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Existing items stay visible with a toast; with none, the grid is replaced by the
			// reload prompt.
			case 2001:
				if (allList.size() > 0) {
					mPullToRefreshGridView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					mPullToRefreshGridView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			case 1000:
				// A 1000 whose parsed list is empty takes the same path as no data.
				if(photoList != null && photoList.size() > 0){
					if(isRerensh){
						allList.clear();
						isRerensh = false;
					}
					allList.addAll(photoList);
					showSuccessView();
					mPullToRefreshGridView.setVisibility(View.VISIBLE);
				}else{
					if (allList.size() == 0) {
						showToast("没有更多数据");
					}
					showCourseNoData();
				}
				break;
			case 1001:
				showCourseNoData();
				break;
			case 1002:
				if (allList.size() > 0) {
					mPullToRefreshGridView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					mPullToRefreshGridView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			default:
				break;
			}
			// Whatever the code, the loading overlay is hidden and both pull indicators are
			// released.
			progressView.setVisibility(View.GONE);
			mPullToRefreshGridView.onPullDownRefreshComplete();
			mPullToRefreshGridView.onPullUpRefreshComplete();
			setLastUpdateTime();
		}
	};
	private void initTopBar(){
		((TextView) findViewById(R.id.textview_public_top_title)).setText("三秦掠影");
		progressView = findViewById(R.id.error_layout);
		// The loading overlay stays visible until the first handler message.
		progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar)progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView)progressView.findViewById(R.id.error_tip_tv);
        reloadLayout = (RelativeLayout)findViewById(R.id.layout_reload);
        reloadText = (TextView)findViewById(R.id.reload_text);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(this);
	}
	public void finishActivity(View view) {
		// overridePendingTransition is called right after finish so the left-slide animation
		// replaces the default one.
		this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Clearing photoList as well keeps the next request from incrementing, so it asks for
			// page 1.
			pageNo = 1;
			if(allList != null){
				allList.clear();
			}
			if(photoList != null){
				photoList.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendPhotoNewsReq();
			break;

		default:
			break;
		}
	}
	private void sendPhotoNewsReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// a pull-down asks for page 1; otherwise a non-empty previous page means the
					// next page is requested
					int reqPage = isRerensh ? 1 : pageNo;
					// Example: pageNo 2 with a non-empty photoList requests page 3; after a status
					// 200 photoList is empty, so the next pull-up asks for the same page again.
					if(!isRerensh && photoList != null && photoList.size() > 0){
						reqPage++;
					}
					params.add(new BasicNameValuePair("params", initParams(
							userId, reqPage, "android")));
					String result = HttpPostHelper.download("getPhotoNewsList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = jo.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// The previous page is replaced, not appended; appending to
								// allList happens in the handler.
								if (photoList != null) {
									photoList.clear();
								}
								photoList = photonew.toParseList(result);
								// pageNo moves only on status 100 or 200, so a failed request
								// repeats the same page next time.
								pageNo = reqPage;
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (photoList != null) {
									photoList.clear();
								}
								// photoList is emptied here, so the next pull-up requests this
								// same page again.
								pageNo = reqPage;
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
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
				};
			}.start();
		} else {
			// Without a network connection the message is sent at once from the calling thread and
			// no thread is started.
			handler.sendEmptyMessage(2001);
		}
	}
	/**
	 * Builds the JSON text sent as the single "params" form field; on a JSONException the object
	 * built so far is still returned.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
			jo.put("pageNo", pageNo);
			jo.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			jo.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label; here the caller always passes the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page tracking for this screen, ended in the matching onPause calls.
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
