/*
 * Shows a party's style entries as a paged pull-to-refresh list, lets the user tick entries and
 * delete them on the server, and opens a picture screen when a row is tapped. onCreate reads the
 * intent extras and builds the views, then calls sendPartyStyleReq, whose worker thread posts to
 * "getPartyStyleList" and reports back through handler with a message code. On the main thread,
 * handler merges the parsed page into allPartyStyles and either shows the adapter or the
 * empty/reload view, then re-enables both pull gestures. Deleting removes the ticked rows from the
 * adapter first and then posts their IDs through sendDeletePartyStyleReq. pageNo, isRefresh and
 * temPartyStyles are written by the worker thread and read by the handler.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.PartyManageAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.bean.PartyStyle;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyManageStyleActivity extends BaseActivity  implements View.OnClickListener,
		XListView.IXListViewListener {
	
	XListView partystyleList;
	
	ProgressBar progressBar;

	TextView progressTitle;

	View progressView;

	RelativeLayout reloadLayout;
	TextView reloadText;
	LinearLayout controlLayout;
	String userId;
	/**
	 * Message codes for the delete reply, kept apart from the 1000-range codes used for list
	 * loading.
	 */
	public final int DELETE_SUCCESS = 0;
	public final int DELETE_FAILED = 1;

	private PartyManageAdapter adapter;
	boolean isRefresh = false;
	/**
	 * Every row loaded so far; the adapter is built over this list and reset to it after each
	 * load.
	 */
	List<PartyStyle> allPartyStyles = new ArrayList<PartyStyle>();
	/**
	 * Rows parsed from the latest list reply; a non-empty list at the start of the next request
	 * makes it ask for the following page.
	 */
	List<PartyStyle> temPartyStyles = new ArrayList<PartyStyle>();
	/**
	 * Used only to call toParseList on a reply; its own fields are never read.
	 */
	private PartyStyle photonew = new PartyStyle();
	Button deleteBtn = null;
	Button allSelectBtn = null;
	List<PartyStyle> deletePartyStyles = null;
	/**
	 * IDs collected on each delete click and sent in the delete request.
	 */
	ArrayList<String> itemIDs = new ArrayList<String>();
	private int pageNo = 1;
	String partyId = "";
	String type = "";
	String memberType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_manage_style);
		userId = getStringSharePreferences("settings", "userid");
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			partyId = bundle.getString("partyId");
			memberType = bundle.getString("memberType");
			// A memberType of "1" sends type "1" and any other value, including null, sends "0";
			// without extras type stays empty.
			if("1".equals(memberType)){
				type = "1";
			}else{
				type = "0";
			}
		}
		
		initTopBar();
		initView();
		sendPartyStyleReq();
	}
	
	private void initView() {
		partystyleList = (XListView) findViewById(R.id.listview_activity_manage_style);
		partystyleList.setPullLoadEnable(true);
		partystyleList.setXListViewListener(this);
		
		controlLayout = (LinearLayout) findViewById(R.id.layout_);
		controlLayout.setVisibility(View.GONE);
		deleteBtn = (Button) findViewById(R.id.btnDelete);
		deleteBtn.setOnClickListener(this);
		allSelectBtn = (Button) findViewById(R.id.btn_select_all);
		allSelectBtn.setOnClickListener(this);
		
		partystyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted down by one to skip the list's header row before
				// indexing allPartyStyles.
				List<DaPicture> picture = allPartyStyles.get(position - 1).getPictureList();
				List<DaPicture> pictures = new ArrayList<DaPicture>();
				Bundle bundle = new Bundle();
				bundle.putString("partyId", partyId);
				bundle.putString("partyStyleId", allPartyStyles.get(position - 1).getPartyStyleId());
				// An entry with its own picture list passes that list, otherwise a one-element
				// list is built from the entry's single pic id, url and description.
				if(picture != null && picture.size() > 0){
					bundle.putSerializable("picList",(Serializable) picture);
				}else{
					DaPicture da = new DaPicture();
					da.setPicId(allPartyStyles.get(position - 1).getPicId());
					da.setPicUrl(allPartyStyles.get(position - 1).getPicUrl());
					da.setPicDec(allPartyStyles.get(position - 1).getPicDec());
					pictures.add(da);
					bundle.putSerializable("picList",(Serializable) pictures);
				}
				openActivity(PartyManagePicActivity.class,bundle);
			}
			
		});
	}

	private void initTopBar(){
		TextView titleText = (TextView) findViewById(R.id.textview_public_top_title);
		titleText.setText("管理");
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}
	
	public void finishActivity(View view){
		
		this.finish();
		overridePendingTransition(R.anim.finish_left_in,R.anim.finish_left_out);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
		// Reload starts over from page 1 with both lists empty, so the reply fills the list from
		// scratch.
		case R.id.layout_reload:
			pageNo = 1;
			if (temPartyStyles.size() > 0) {
				temPartyStyles.clear();
			}
			if (allPartyStyles.size() > 0) {
				allPartyStyles.clear();
			}
			sendPartyStyleReq();
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			break;
		case R.id.btnDelete:
			itemIDs.clear();
			Map<Integer, Boolean> map = adapter.getCheckMap();
			int totalItemCount = adapter.getCount();
			// totalItemCount is fixed before the loop while each removal shrinks the adapter, so
			// _p turns the original index i into the row's current position. Example: with 5 rows
			// and rows 1 and 3 ticked, i=1 removes row 1, leaving 4 rows, and then i=3 gives _p =
			// 3 - (5 - 4) = 2, the old row 3.
			for (int i = 0; i < totalItemCount; i++) {
				int _p = i - (totalItemCount - adapter.getCount());
				if (map.get(i) != null) {
					if (map.get(i) == true) {
						PartyStyle partyStyleItem = (PartyStyle) adapter.getItem(_p);
						// Only rows flagged removable are deleted; showSuccessView sets the flag
						// on every loaded row.
						if (partyStyleItem.isCanRemove()) {
							adapter.getCheckMap().remove(i);
							adapter.remove(_p);
							itemIDs.add(partyStyleItem.getPartyStyleId());
						} else {
							map.put(_p, false);
						}
					}
				}
			}
			if (itemIDs.size() > 0) { // 选中删除
				sendDeletePartyStyleReq();
			} else {// 没选中
				showToast("您还没有选择所要删除的内容~");
			}
			break;
		case R.id.btn_select_all:
			// The button's own label holds the toggle state, so "全选" ticks every row and the label
			// switches to "全不选", and the reverse unticks them.
			if (allSelectBtn.getText().toString().trim()
					.equals("全选")) {
				adapter.configCheckMap(true);
				adapter.notifyDataSetChanged();
				allSelectBtn.setText("全不选");
			} else {
				adapter.configCheckMap(false);
				adapter.notifyDataSetChanged();
				allSelectBtn.setText("全选");
			}
			break;
			
		default:
			break;
	}
	}
	@Override
	public void onRefresh() {
		// isRefresh makes the handler clear allPartyStyles just before adding page 1, so old rows
		// stay on screen until the reply arrives. Both pulls stay disabled until the handler's
		// common tail turns them back on.
		isRefresh = true;
		pageNo = 1;
		if (temPartyStyles.size() > 0) {
			temPartyStyles.clear();
		}
		sendPartyStyleReq();
		partystyleList.setPullRefreshEnable(false);
		partystyleList.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		// pageNo is not changed here; the worker thread moves it forward when temPartyStyles still
		// holds the previous page.
		isRefresh = false;
		sendPartyStyleReq();
		partystyleList.setPullRefreshEnable(false);
		partystyleList.setPullLoadEnable(false);
	}

	/**
	 * Reply codes: status "100" parses the rows and sends 1000, "200" clears them and sends 1001,
	 * "-100", unparsable JSON or an empty reply send 1002, and any other status or no network
	 * sends 2001.
	 */
	private void sendPartyStyleReq() {
		if (isConnNet(PartyManageStyleActivity.this)) {
			new Thread() {

				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// a previous page was loaded, so ask for the next one
					if(temPartyStyles != null && temPartyStyles.size() > 0){
						// A refresh, a reload, or any reply but a new page leaves temPartyStyles
						// empty, so the next request stays on the current page instead of moving on.
						pageNo++;
						temPartyStyles.clear();
					}
					// The server takes one form field, "params", whose value is the JSON text
					// built by initParams.
					params.add(new BasicNameValuePair("params", initParams(
							userId, pageNo,"android")));
					String result = HttpPostHelper.download("getPartyStyleList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							String status = object.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								if(temPartyStyles != null){
									temPartyStyles.clear();
								}
								// The reference is replaced rather than filled, and the handler
								// reads it after the 1000 message.
								temPartyStyles = photonew.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if(temPartyStyles != null){
									temPartyStyles.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}

					}else{
						handler.sendEmptyMessage(1002);
					}
					
				}

			}.start();

		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Builds the list request as JSON text from the user, page, party, type, version string and
	 * mobile type. A JSONException is only printed, and the fields added before it are still
	 * returned.
	 */
	private String initParams(String userId, int pageNo,String mobileType) {
		JSONObject params = new JSONObject();
		
		try {
			params.put("userId", userId);
			params.put("pageNo", pageNo);
			params.put("partyId", partyId);
			params.put("type", type);
			params.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			params.put("mobileType", mobileType);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Only status "100" counts as success; every other status, bad JSON or an empty reply sends
	 * DELETE_FAILED, and no network sends 1004. The loading dialog shown here is dismissed by the
	 * handler's common tail.
	 */
	private void sendDeletePartyStyleReq() {
		if (isConnNet(PartyManageStyleActivity.this)) {
			showLoadingDialog("删除中，请稍后...");
			new Thread() {

				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initDeleteParams(userId, itemIDs,"android")));
					String result = HttpPostHelper.download(
							"sendDelPartyStyleById", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							String status = object.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								
								handler.sendEmptyMessage(DELETE_SUCCESS);

							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {

								handler.sendEmptyMessage(DELETE_FAILED);

							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {

								handler.sendEmptyMessage(DELETE_FAILED);

							} else {

								handler.sendEmptyMessage(DELETE_FAILED);
							}
						} catch (JSONException e) {

							e.printStackTrace();

							handler.sendEmptyMessage(DELETE_FAILED);

						}

					} else {

						handler.sendEmptyMessage(DELETE_FAILED);
					}
				}
			}.start();

		} else {

			handler.sendEmptyMessage(1004);
		}
	}
	
	/**
	 * Produces text such as
	 * {"userId":…,"partyId":…,"partyStyleIdArray":[{"partyStyleId":"a"},{"partyStyleId":"b"}],…}.
	 * The beans are serialized and parsed back into a JSONArray so the IDs nest as an array and
	 * not as a quoted string. DisableCircularReferenceDetect stops fastjson from writing "$ref"
	 * entries for repeated objects.
	 */
	private String initDeleteParams(String userId, ArrayList<String> itemIDs,String mobileType) {
		com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();

		List<DeletePartyStyleJson> deletePartyStyleJsons = new ArrayList<DeletePartyStyleJson>();

		for (int i = 0; i < itemIDs.size(); i++) {

			DeletePartyStyleJson deletePartyStyleJson = new DeletePartyStyleJson();
			deletePartyStyleJson.setPartyStyleId(itemIDs.get(i));
			deletePartyStyleJsons.add(deletePartyStyleJson);

		}

		try {

			params.put("userId", userId);
			params.put("partyId", partyId);
			params.put(
					"partyStyleIdArray",
					JSONArray.parseArray(JSON.toJSONString(
							deletePartyStyleJsons,
							SerializerFeature.DisableCircularReferenceDetect)));
			params.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			params.put("mobileType", mobileType);
					
		} catch (Exception e) {

			e.printStackTrace();
		}
		return params.toJSONString();
	}

	/**
	 * fastjson names the JSON key after getPartyStyleId, giving "partyStyleId".
	 */
	class DeletePartyStyleJson {

		String partyStyleId;

		public String getPartyStyleId() {

			return partyStyleId;
		}

		public void setPartyStyleId(String partyStyleId) {

			this.partyStyleId = partyStyleId;
		}

	}

	/**
	 * Built on the main thread, so handleMessage runs there and may touch views that the worker
	 * threads must not.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// A 1000 reply with no rows shows a toast when rows are already listed, and
				// otherwise shows the empty view.
				if (temPartyStyles != null && temPartyStyles.size() > 0) {
					if (isRefresh) {
						allPartyStyles.clear();
						isRefresh = false;
					}
					allPartyStyles.addAll(temPartyStyles);
					showSuccessView();
				} else {
					if (allPartyStyles.size() > 0) {
						showToast("没有更多数据");
					} else {
						showNoData("亲，你还木有上传过图集风采哟");
					}

				}
				break;
			case 1001:
				if (allPartyStyles.size() > 0) {
					showToast("暂时没有更多数据");
				} else {
					showNoData("亲，你还木有上传过图集风采哟");
				}
				break;
			case 1002:
				if (allPartyStyles.size() > 0) {

					showToast("数据异常");
				} else {

					showNoData("亲，你还木有上传过图集风采哟");
				}
				break;
			case 2001:
				if (allPartyStyles.size() > 0) {

					showToast("网络不是很好，请稍后再试");
				} else {

					showNoData("网络不是很好,点击重新加载");
				}
				break;

			case 1004:
				showToast("网络不是很好，请稍后再试!");
				if(adapter != null){
					adapter.setPartyStyleList(allPartyStyles);
					adapter.notifyDataSetChanged();
				}
				break;
				
			// The deleted rows were already taken out of the adapter in onClick, so a redraw is
			// enough. Constants.isRefreshCircle is set to true.
			case DELETE_SUCCESS:
				showToast("删除成功");
				adapter.notifyDataSetChanged();
				Constants.isRefreshCircle = true;
				if (adapter.getCount() > 0) {
					partystyleList.setFootViewVisible(true);
					reloadLayout.setVisibility(View.GONE);
					controlLayout.setVisibility(View.VISIBLE);
				} else {
					partystyleList.setFootViewVisible(false);
					showNoData("亲，你还木有上传过图集风采哟");
					controlLayout.setVisibility(View.GONE);
				}
				// Fewer than 10 rows hides the load-more footer and 10 or more shows it,
				// overriding the footer choice just made above.
				if (adapter.getCount() < 10) {

					partystyleList.setFootViewVisible(false);
				} else {

					partystyleList.setFootViewVisible(true);
				}
				break;
				
			case DELETE_FAILED:
				showToast("删除失败");
				if(adapter != null){
					adapter.setPartyStyleList(allPartyStyles);
					adapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
			// Common tail for every code: hides the progress view, closes the dialog, stops the
			// pull animations and re-enables both pulls.
			progressView.setVisibility(View.GONE);
			dismissLoadingDialog();
			onLoad();
			partystyleList.setPullRefreshEnable(true);
			partystyleList.setPullLoadEnable(true);
		};
	};

	/**
	 * The adapter is created over allPartyStyles on the first load and reset to it afterwards.
	 * Every loaded row is marked removable, and the footer follows the same 10-row rule as after a
	 * delete.
	 */
	private void showSuccessView() {

		if (adapter == null) {
			adapter = new PartyManageAdapter(PartyManageStyleActivity.this, allPartyStyles);
			partystyleList.setAdapter(adapter);
		} else {
			adapter.setPartyStyleList(allPartyStyles);
			adapter.notifyDataSetChanged();
		}
		if (allPartyStyles != null && allPartyStyles.size() > 0) {
			for (PartyStyle collection : allPartyStyles) {
				collection.setCanRemove(true);
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
		if (adapter.getCount() < 10) {
			partystyleList.setFootViewVisible(false);
		} else {

			partystyleList.setFootViewVisible(true);
		}
		
		reloadLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		controlLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The reload layout serves as both the empty message and the retry target, since tapping it
	 * runs the reload branch of onClick.
	 */
	private void showNoData(String text) {

		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
		controlLayout.setVisibility(View.GONE);
	}

	/**
	 * Ends both pull animations and stamps the header with the current time as "yyyy-MM-dd HH:mm".
	 */
	private void onLoad() {
		partystyleList.stopRefresh();
		partystyleList.stopLoadMore();
		@SuppressLint("SimpleDateFormat") SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		partystyleList.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("管理我的风采");
		MobclickAgent.onResume(this);
		// When Constants.isDelMembers is set, the screen fully reloads from page 1, as the reload
		// button does. The flag is then cleared so this happens once per setting.
		if(Constants.isDelMembers){
			isRefresh = true;
			pageNo = 1;
			if (temPartyStyles.size() > 0) {
				temPartyStyles.clear();
			}
			if (allPartyStyles.size() > 0) {
				allPartyStyles.clear();
			}
			sendPartyStyleReq();
			partystyleList.setPullRefreshEnable(false);
			partystyleList.setPullLoadEnable(false);
			Constants.isDelMembers = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("管理我的风采");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Drops messages already queued for the handler so they are not handled after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
