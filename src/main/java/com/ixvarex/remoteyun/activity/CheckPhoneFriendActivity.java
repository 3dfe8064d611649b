/*
 * Reads phone numbers from the device contacts, uploads them for the current user on a background
 * thread, and shows the returned friends in an expandable list with a letter index beside it. The
 * worker threads never touch views. They post integer codes to the handler, which runs on the UI
 * thread and chooses between the list, a toast or the reload panel depending on whether friends
 * are already shown. Tapping a contact opens the detail screen with the user id and friendship
 * flag parsed from the adapter's value. sendAddFriend posts an add-friend request whose result
 * comes back through the same handler.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.PhoneFriend;
import com.ixvarex.remoteyun.bean.PhoneItem;
import com.ixvarex.remoteyun.widget.sortview.AssortView;
import com.ixvarex.remoteyun.widget.sortview.CheckPhoneAdapter;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 *
 */
public class CheckPhoneFriendActivity extends BaseActivity implements View.OnClickListener{
	private ExpandableListView eListView;
	private AssortView assortView;
	TextView noPermissionView;
	ProgressBar progressBar;
    TextView progressTitle;
    View progressView;
    RelativeLayout reloadLayout;
    TextView reloadText;
    /**
     * Numbers collected by getPhoneContacts with "+86" removed. initParams turns each one into a
     * PhoneItem. The list is never cleared, so a reload re-sends the same numbers.
     */
    ArrayList<String> phoneLists = new ArrayList<String>();
    
    /**
     * Backing list for the adapter. The handler appends each successful result to it, and its size
     * decides between a toast and the full-screen reload panel.
     */
    List<PhoneFriend> allFriends = new ArrayList<PhoneFriend>();//好友列表
    /**
     * Latest parsed server result, replaced by the upload thread just before it posts 1000.
     */
    List<PhoneFriend> temFriends = new ArrayList<PhoneFriend>();
    /**
     * When true, the next 1000 message empties allFriends before appending, then resets the flag.
     */
    boolean isRefresh = false;
    CheckPhoneAdapter adapter = null;
	String userId = "";
	/**
	 * Used only as a parser through toParseList.
	 */
	PhoneFriend phoneFriend = new PhoneFriend();
	
	/**
	 * Outcome codes for the add-friend request. List loading uses 1000, 1001, 1002 and 2001 on the
	 * same handler.
	 */
	public static final int ADD_FRIEND_SUCCESS = 6001;
	public static final int ADD_FRIEND_FAILED = 6002;
	public static final int ADD_FRIEND_EXCEPTION = 6003;
	
	Handler handler = new Handler(){
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case ADD_FRIEND_SUCCESS:
					showToast("添加成功");
					adapter.updateAddWidget();
					Constants.isLogin = true;
					break;
				case ADD_FRIEND_FAILED:
					showToast("添加失败");
					break;
				case ADD_FRIEND_EXCEPTION:
					showToast("添加失败");
					break;
				case 1000:
					// A successful upload with an empty result shows a toast only if a list is
					// already on screen. Otherwise only the progress view is hidden below.
					if (temFriends != null && temFriends.size() > 0) {
						if (isRefresh) {
							allFriends.clear();//清空联系人
							isRefresh = false;
						}
						allFriends.addAll(temFriends);
						showSuccessView();
					} else {
						if (allFriends.size() > 0) {
							showToast("没有数据");
						}
					}
					break;
				// The server answered "200": toast if friends are shown, otherwise the reload
				// panel.
				case 1001:
					if (allFriends.size() > 0) {
						showToast("没有数据");
					} else {
						showNoData("没有数据");
					}
					break;
				// Sent for unparsable JSON, an empty response or any status other than "100" and
				// "200".
				case 1002:
					if (allFriends.size() > 0) {
						showToast("数据异常");
					} else {
						showNoData("数据异常，请重新加载");
					}
					break;
				// Sent without starting a thread when isConnNet fails. The add-friend path uses it
				// too.
				case 2001:
					if (allFriends.size() > 0) {
						showToast("网络不是很好，请稍后再试");
					} else {
						showNoData("网络不是很好,点击重新加载");
					}
					break;
				}
				// Runs after every message, including the add-friend codes, so the progress
				// overlay is always hidden once a result arrives.
				progressView.setVisibility(View.GONE);
	    	};
	    };
	    
	/**
	 * Replaces the index bar and the permission text with the reload panel, which onClick turns
	 * into a retry.
	 */
	private void showNoData(String msg) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(msg);
		assortView.setVisibility(View.GONE);
		noPermissionView.setVisibility(View.GONE);
	}
	
	//显示成功界面
	@SuppressLint("InflateParams") 
	private void showSuccessView() {
		eListView.setVisibility(View.VISIBLE);
		assortView.setVisibility(View.VISIBLE);
		adapter = new CheckPhoneAdapter(this, allFriends);
		eListView.setAdapter(adapter);
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			
			// Inflated once per listener. The popup is created on the first touch and reused while
			// the finger stays down.
			View layoutView = LayoutInflater.from(CheckPhoneFriendActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
			PopupWindow popupWindow;
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			
			@Override
			public void onTouchAssortListener(String str) {
				// Position of the touched letter among the adapter's groups. -1 means no contact
				// starts with it, so the list stays where it is.
				int index = adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);  
				}
				if (popupWindow != null) {
					text.setText(str);
				}else{
					// 160×160 pixel, non-focusable bubble centred on the window, showing the
					// current letter.
					popupWindow = new PopupWindow(layoutView,160,160, false);
					// 显示在界面中央
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}
			
			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Cleared so the next touch creates and shows a fresh popup.
				popupWindow = null;
			}
		});
		adapter.notifyDataSetChanged();
		//通过循环展开所有的组
		for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {
			eListView.expandGroup(i);
		}
		reloadLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone);
		// The user id must be read before getPhoneContacts, because the upload thread sends it.
		// initView must run first as well, since getPhoneContacts changes the views it finds.
		userId = getStringSharePreferences("settings", "userid");
		initView();
        getPhoneContacts();
	}

	/**
	 * 获得手机通讯录中的联系人
	 */
	@SuppressWarnings("deprecation")
	private void getPhoneContacts() {
		Uri uri = Phone.CONTENT_URI;//联系人的Uri
		// Column index 2 ("data4") is read as the number, and the rows are ordered by sort_key.
		String[] args = { "display_name", "sort_key", "data4" };//查询的列
		Cursor cursor = getContentResolver().query(uri, args, null, null, "sort_key");//根据查询条件获取游标对象
		// A null cursor is treated as the contacts permission being refused.
		if (cursor != null){//游标不为空
			noPermissionView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(0);//获得联系人姓名
					String number = cursor.getString(2);//获得联系人手机号
					if (!TextUtils.isEmpty(number)) {
						// For example "+86123" becomes "123". Empty numbers are skipped and
						// duplicates are kept.
						number = number.replace("+86", "");
						phoneLists.add(number);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			// Uploads only when at least one number was found. Otherwise it explains that the
			// contact book is empty.
			if (phoneLists.size() > 0) {
				sendPhoneContactsList();
			} else {
				noPermissionView.setVisibility(View.VISIBLE);
				assortView.setVisibility(View.GONE);
				eListView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				noPermissionView.setText("本地通讯录没有联系人");
			}	
		} else {//游标为空
			noPermissionView.setText("获得通讯录失败，可能您禁止了权限");
			noPermissionView.setVisibility(View.VISIBLE);
			assortView.setVisibility(View.GONE);
			eListView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			Toast.makeText(this, "获得通讯录失败，可能您禁止了权限", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 初始化组件及实例化
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		TextView textView = (TextView)findViewById(R.id.textview_public_top_title);
		textView.setText("通讯录联系人");
		noPermissionView = (TextView) findViewById(R.id.no_permission);
		reloadLayout = (RelativeLayout)findViewById(R.id.layout_reload);
        reloadText = (TextView)findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
        
        progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
        progressView.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Both strings read the same adapter value and are cut differently below.
				String user_id = (String) adapter.getAssort().getHashList().getValueIndex(groupPosition, childPosition);
				String userFriendShip = (String) adapter.getAssort().getHashList().getValueIndex(groupPosition, childPosition);
				
				// For a value like "A。42@1", the id is the text between the last "。" and the last
				// "@" ("42").
				int lastIndex1 = user_id.lastIndexOf("。");//好友用户信息
				int lastIndex2 = user_id.lastIndexOf("@");
				user_id = user_id.substring(lastIndex1 + 1, lastIndex2);
				
				int friendShpStartIndex = userFriendShip.lastIndexOf("@");//判断好友标记
				// The friendship flag is everything after the last "@" ("1" in the same example).
				userFriendShip = userFriendShip.substring(friendShpStartIndex + 1, userFriendShip.length());
				
				// Marks the tapped user in the adapter before the detail screen opens.
				adapter.setCurUserId(user_id);
				Intent intent = new Intent(CheckPhoneFriendActivity.this,PersonDetailActivity.class);
				intent.setFlags(2);
				intent.putExtra("friends", (Serializable)allFriends);
				intent.putExtra("userFriendShip", userFriendShip);
				intent.putExtra("userId", user_id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				return true;
			}
		});
	}
	
	/*
	 * 上传通讯录号码，获取其中的用户
	 */
	private void sendPhoneContactsList() {
		// With no connection, code 2001 is posted straight away and no thread is started.
		if (isConnNet(this)) {

		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params", initParams(userId,"android")));
				// A null or empty response is handled as code 1002.
				String result = HttpPostHelper.download("sendPhoneContactsList",params);
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String statusCode = obj.optString("status");
						if (!StringHelper.isNullOrEmpty(statusCode)
								&& statusCode.equals("100")) {
							// Status "100": the parsed list replaces temFriends before the message
							// is posted, so the handler reads the new list.
							if (temFriends != null) {
								temFriends.clear();
							}
							temFriends = phoneFriend.toParseList(result);
							// 相关数据获取成功
							handler.sendEmptyMessage(1000);
							return;

						} else if (!StringHelper.isNullOrEmpty(statusCode)
								&& statusCode.equals("200")) {
							// Status "200": temFriends is emptied and 1001 is posted.
							if (temFriends != null) {
								temFriends.clear();
							}
							handler.sendEmptyMessage(1001);
							return;

						} else if (!StringHelper.isNullOrEmpty(statusCode)
								&& statusCode.equals("-100")) {// 参数为空
							handler.sendEmptyMessage(1002);
							return;

						} else {// 数据获取失败
							handler.sendEmptyMessage(1002);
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
	
	/**上传通讯录的请求参数
	 * @param userid
	 * @param mobileType
	 */
	private String initParams(String userid, String mobileType) {
		com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
		List<PhoneItem> sourceValues = new ArrayList<PhoneItem>();
		for (int i = 0;i < phoneLists.size();i++) {
			PhoneItem item = new PhoneItem();
			item.setPhone(phoneLists.get(i));
			sourceValues.add(item);
		}
		
		try {
			param.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
			param.put("userId", userid);//当前操作用户的userId,
			// The PhoneItem list is serialized and re-parsed into a JSONArray. Circular-reference
			// detection is off, so each item is written out in full rather than as a reference.
			param.put("phoneArray",JSONArray.parseArray(JSON.toJSONString(sourceValues,SerializerFeature.DisableCircularReferenceDetect)));//通讯录表
			param.put("mobileType",mobileType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param.toJSONString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_reload:
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendPhoneContactsList();
				break;
		}
	}
	
	/**
	 * 返回点击事件
	 * @param view
	 */
	public void finishActivity(View view){
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

/******************************** 添加用户 *********************************************/
	public void sendAddFriend(String contactIdStr) {
		friendId = contactIdStr;
		sendAddFriendsReq();
	}
	
	String friendId = "";
	/**
	 * Status "100" posts success, "200" posts failure, and anything else or bad JSON posts the
	 * exception code. An empty response posts nothing.
	 */
	private void sendAddFriendsReq() {
		if (isConnNet(this)) {

		new Thread() {

			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params", initAddParams(userId,friendId, "android")));
				String result = HttpPostHelper.download("sendAddFriends",params);

				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String statusCode = obj.optString("status");
						if (!StringHelper.isNullOrEmpty(statusCode)
								&& statusCode.equals("100")) {
							// 相关数据获取成功
							handler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
						} else if (!StringHelper.isNullOrEmpty(statusCode)
								&& statusCode.equals("200")) {
							handler.sendEmptyMessage(ADD_FRIEND_FAILED);
						} else if (!StringHelper.isNullOrEmpty(statusCode)
								&& statusCode.equals("-100")) {// 参数为空
							handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
						} else {// 数据获取失败
							handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
					}
				}
			}
		}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**添加好友的请求参数
	 * @param userid
	 * @param contactId
	 * @param mobileType
	 */
	private String initAddParams(String userid,String contactId,String mobileType) {
		JSONObject param = new JSONObject();
		try {
			param.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
			param.put("userId", userid);// 当前操作用户的userId,
			param.put("contactId", contactId);
			param.put("mobileType", mobileType);// 手机类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return param.toString();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name matches the one started in onResume.
		MobclickAgent.onPageEnd("通讯录联系人");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("通讯录联系人");
		MobclickAgent.onResume(this);
		// Flags set by other screens are applied to the adapter and then reset, so each change is
		// applied once. Before the first successful load the adapter is null and the flag is just
		// cleared.
		if (Constants.addSuccessFriend) {
			if (adapter != null) {
				adapter.updateAddWidget();
			}
			Constants.addSuccessFriend = false;
		}
		if (Constants.deleteFriend) {
			if (adapter != null) {
				adapter.updateDeleteWidget();
			}
			Constants.deleteFriend = false;
		}
	}
}
