/*
 * Searches other users by the text typed in the search box, lists the results page by page, and
 * sends add-friend requests. Requests run on new threads that post form data through
 * HttpPostHelper and report back by sending codes to the handler. The handler updates allFriend,
 * the adapter and toasts, then always releases the pull-to-refresh state. pageNo, curPageNo and
 * isRerensh carry paging state between a request and its result: a search or pull-down restarts at
 * page one and replaces the list, while a pull-up appends the next page.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.SearchFriendAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.SearchFriend;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener {

	private Button searchBtn;
	private EditText searchEdit;
	private PullToRefreshListView friendReList;
	private ListView friendListView;
	/**
	 * Page number sent with the next search; it is advanced only after a page returns results.
	 */
	int pageNo = 1;
	InputMethodManager imm;
	SearchFriendAdapter adapter;
	String userId;
	String searchKey = "";					// 搜索查找的字段
	/**
	 * Accumulated results shown by the adapter; temFriend holds just the latest page before it is
	 * appended here.
	 */
	List<SearchFriend> allFriend = new ArrayList<SearchFriend>();				// i用来存放搜索的返回结果
	List<SearchFriend> temFriend = new ArrayList<SearchFriend>();
	SearchFriend searchFriend = new SearchFriend();
	private TextView checkPhoneView = null;												// 通讯录
	/**
	 * When true, the next non-empty result clears allFriend first, so a new search or pull-down
	 * replaces the list instead of appending to it.
	 */
	boolean isRerensh = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private  TextView curAreaView=null;												// 当前的地域名字
	private  String curUserArea = "";	
	/**
	 * Last page number known to be good; failure paths restore pageNo to it so a retry asks for
	 * the same page again.
	 */
	int curPageNo = 0;
	/**
	 * Set while a search request is in flight; the search button ignores clicks until a result
	 * code clears it.
	 */
	boolean isSearching = false;
	public static final int ADD_FRIEND_SUCCESS = 6001;
	public static final int ADD_FRIEND_FAILED = 6002;
	public static final int ADD_FRIEND_EXCEPTION = 6003;
	/**
	 * Codes 1000 to 1002 carry search results, 2001 means no network, and the ADD_FRIEND codes
	 * carry the outcome of an add request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				isSearching = false;
				if(temFriend!=null&&temFriend.size()>0){
					// Example: a fresh search sends page 1; when it returns rows, pageNo and
					// curPageNo both become 2, so the next pull-up asks for page 2.
					pageNo++;
					curPageNo = pageNo;
					if(isRerensh) {
						allFriend.clear();
						isRerensh = false;
					} 
					friendReList.setVisibility(View.VISIBLE);
					allFriend.addAll(temFriend);
					showSuccessView();
				} else {
					if(allFriend.size()>0){
						showToast("没有更多数据");
					}else{
						showToast("没有找到数据");
					}
				}
				break;
			case 1001:										// status=200
				isSearching = false;
				// An existing list stays on screen; the list view is hidden only when nothing has
				// been loaded yet.
				if(allFriend.size()>0) {
					showToast("暂时没有更多数据");
				} else {
					showToast("没有找到数据");
					friendReList.setVisibility(View.GONE);
				}
				break;
			case 1002:										// status 异常、返回为空或解析失败
				isSearching = false;
				if(allFriend.size()>0) {
					showToast("数据异常");
				} else {
					showToast("没有找到数据");
					friendReList.setVisibility(View.GONE);
				}
				break;
			case 2001:
				if(allFriend.size()>0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showToast("网络不是很好，请稍后再试");
				}
				break;
			case ADD_FRIEND_SUCCESS:
				adapter.updateAddWidget();
				Constants.isLogin = true;
				break;
			case ADD_FRIEND_FAILED:
				showToast("添加失败");
				break;
			case ADD_FRIEND_EXCEPTION:
				showToast("添加失败");
				break;
			}
			// 不管成功或是失败
			setLastUpdateTime();
			friendReList.setPullLoadEnabled(true);
			friendReList.setPullRefreshEnabled(true);
			friendReList.onPullDownRefreshComplete();
			friendReList.onPullUpRefreshComplete();
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userId = getStringSharePreferences("settings", "userid");
		curUserArea = getStringSharePreferences("settings", "AreaName");
		initView();
	};

	/**
	 * 显示成功界面
	 */
	private void showSuccessView() {
		// The area label is shown only when the search key is empty.
		if(!StringHelper.isNullOrEmpty(searchKey)) {
			curAreaView.setVisibility(View.GONE);
		} else {
			curAreaView.setVisibility(View.VISIBLE);
		}
		// The adapter is created once over allFriend; later pages only need a change notification
		// because new rows are added to allFriend.
		if (adapter == null) {
			adapter = new SearchFriendAdapter(AddFriendActivity.this,allFriend);
			friendListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Short result lists drop the load-more footer; the scroll listener below does the same
		// once the last row comes into view.
		if (adapter.getCount() < 5) {
			friendReList.removeFootView();
		}
	}
	
	private void initView() {
		curAreaView = (TextView) findViewById(R.id.text_cur_area);
		curAreaView.setText(curUserArea);
		// Hidden until a search succeeds; showSuccessView then decides its visibility from the
		// search key.
		curAreaView.setVisibility(View.GONE);
		TextView title =(TextView) findViewById(R.id.textview_public_top_title);
		title.setText("新的朋友");
		checkPhoneView =  (TextView) findViewById(R.id.textview_check_phone);
		checkPhoneView.setOnClickListener(this);
		friendReList = (PullToRefreshListView) findViewById(R.id.listview_search_lists);
		searchBtn = (Button) findViewById(R.id.btn_search_activity);
		searchBtn.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		friendReList = (PullToRefreshListView) findViewById(R.id.listview_search_lists);
		friendReList.setPullLoadEnabled(true);
		friendReList.setScrollLoadEnabled(false);
		friendListView = friendReList.getRefreshableView();
		friendListView.setVerticalScrollBarEnabled(false);
		friendReList.setOnRefreshListener(this);
		friendListView.setOnItemClickListener(this);
		// The list stays hidden until the first page of results arrives.
		friendReList.setVisibility(View.GONE);
		// 监听
		friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				 // True when the last item is visible, e.g. first visible 3 plus 7 visible equals
				 // 10 total.
				 if (visibleItemCount + firstVisibleItem == totalItemCount) {
					 friendReList.removeFootView();
				}
			}
		});
	}

	/**
	 * 发送搜索请求
	 */
	private void sendSearchContactsListReq() {
		if(isConnNet(this)) {
			// Set before the thread starts so a second button press during the request is ignored.
			isSearching = true;
			new Thread() {
				public void run() {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// searchKey and pageNo are read on the worker thread at this point, after the
					// caller has set them.
					nameValuePairs.add(new BasicNameValuePair("params",initParams(userId,searchKey,pageNo,"android")));
					String data = HttpPostHelper.download("sendSearchContactsList", nameValuePairs);
					if(!StringHelper.isNullOrEmpty(data)) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							String status = jsonObject.optString("status");
							// Status 100 parses the page into temFriend and posts 1000; 200
							// empties temFriend and posts 1001; any other status, a JSON error or
							// an empty reply rolls pageNo back to curPageNo and posts 1002.
							if(!StringHelper.isNullOrEmpty(status)&&status.equals("100")) {
								if (temFriend != null) {
									temFriend.clear();
								}
								temFriend = searchFriend.toParseList(data);
	                			handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(status)&&status.equals("200")) {
								if (temFriend != null) {
									temFriend.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(status)&&status.equals("-100")) {
								pageNo = curPageNo;
								handler.sendEmptyMessage(1002);
							} else {
								pageNo = curPageNo;
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageNo = curPageNo;
							handler.sendEmptyMessage(1002);
						}
					} else {
						pageNo = curPageNo;
						handler.sendEmptyMessage(1002);
					}
				};
			}.start();
		}else {
			// No thread starts here; pageNo is restored so the next attempt repeats the same page.
			pageNo = curPageNo;
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * 查找初始化数据
	 * @param userId
	 * @param searchTag
	 * @param pageNo
	 * @param mobileType
	 * @return
	 */
	private String initParams(String userId,String searchTag,int pageNo,String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
			params.put("userId", userId);
			// The search text is sent under the phone key.
			params.put("phone", searchTag);
			params.put("pageNo",pageNo);
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		pageNo =1;
		isRerensh = true;
		if(temFriend!=null) {
			temFriend.clear();
		}
		sendSearchContactsListReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉刷新pageNo
		isRerensh = false;
		sendSearchContactsListReq();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_activity:
			// Ignores taps while a search is running so pages are not requested twice.
			if (isSearching) {
				break;
			}
			MobclickAgent.onEvent(AddFriendActivity.this, "addfriend_search", "点击搜索新朋友");
			showToast("搜索中...");
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// A new search resets both page counters and requests a list replacement, then reads
			// the key from the edit box.
			pageNo = 1;
			curPageNo = 1;
			isRerensh = true;
			if (temFriend != null) {
				temFriend.clear();
			}
			searchKey = searchEdit.getText().toString();
			sendSearchContactsListReq();
			break;
			
		case R.id.textview_check_phone:
			MobclickAgent.onEvent(AddFriendActivity.this, "addfriend_check_phone", "点击查看手机通讯录好友");
			openActivity(CheckPhoneFriendActivity.class);
			break;
		}
	}
	
	int selectIndex=0;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Remembered so onResume can tell the adapter which row to update after the detail screen
		// returns.
		selectIndex = position;
		Intent intent = new Intent(AddFriendActivity.this,PersonDetailActivity.class);
		intent.setFlags(1);
		// All profile fields for the tapped row are passed as extras, read from allFriend at the
		// position the list reports.
		intent.putExtra("userId", allFriend.get(position).getContactId());
		intent.putExtra("userName", allFriend.get(position).getContactNickname());
		intent.putExtra("userSex",allFriend.get(position).getContactSex()); 
		intent.putExtra("userPhoto", allFriend.get(position).getContactPhoto()); 
		intent.putExtra("userAddress", allFriend.get(position).getContactAddress());
		intent.putExtra("userBirthday", allFriend.get(position).getContactBirthday());
		intent.putExtra("userPhone", allFriend.get(position).getContactPhone()); 
		intent.putExtra("userFriendShip", allFriend.get(position).getFriendRelation());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 关闭当前页面
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	/**
	 * Contact id for the pending add request; set by sendAddFriend and read when the worker thread
	 * builds its params.
	 */
	String friendId = "";
	
	/***
	 * 发送添加好友请求
	 */
	private void sendAddFriendsReq() {
		if(isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("params",initAddParams(userId,friendId,"android")));
					String data = HttpPostHelper.download("sendAddFriends", nameValuePairs);
					if(!StringHelper.isNullOrEmpty(data)) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							String status = jsonObject.optString("status");
							if(!StringHelper.isNullOrEmpty(status)&&status.equals("100")) {
	                			// Status 100 posts success and 200 posts failure; anything else, a
	                			// parse error or an empty reply posts the exception code, which
	                			// shows the same toast as failure.
	                			handler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(status)&&status.equals("200")) {
								handler.sendEmptyMessage(ADD_FRIEND_FAILED);
							} else if (!StringHelper.isNullOrEmpty(status)&&status.equals("-100")) {
								handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
							} else {
								handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
					}
				};
			}.start();
		}else {
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * 添加好友初始化数据
	 * @param userId
	 * @param friendId
	 * @param mobileType
	 * @return
	 */
	private String initAddParams(String userId,String friendId,String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
			params.put("userId", userId);
			params.put("contactId", friendId);
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Public entry for adding a contact: stores the id in friendId and starts the request thread,
	 * which reads that field.
	 */
	public void sendAddFriend(String contactId) {
		friendId = contactId;
		sendAddFriendsReq();
	}
	
	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		friendReList.setLastUpdatedLabel(text);
	}

	/**
	 * 日期格式化
	 * @param time
	 * @return
	 */
	private String formatDateTime(long time) {
		// A zero time yields an empty label; otherwise the time is formatted with the month-day
		// hour:minute pattern.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新的朋友");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("新的朋友"); // 统计页面
		MobclickAgent.onResume(this);
		// Each shared flag is handled once: the remembered row is updated through the adapter,
		// then the flag is cleared so the next resume does not repeat it.
		if(Constants.addSuccessFriend){
			if(adapter!=null){
				adapter.setSelectIndex(selectIndex);
				adapter.updateAddWidget();
			}
			Constants.addSuccessFriend = false;
		}
		if(Constants.deleteFriend){
			if(adapter!=null){
				adapter.setSelectIndex(selectIndex);
				adapter.updateDeleteWidget();
			}
			Constants.deleteFriend = false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any result messages still queued so they are not handled after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}
}
