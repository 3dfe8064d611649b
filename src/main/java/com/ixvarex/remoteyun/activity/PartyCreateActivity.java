/*
 * Lets the user pick friends whose party id is empty and either create a new branch or add them to
 * an existing one, depending on whether a partyId came in the extras. onCreate loads the friend
 * list on a background thread, and handler message 1 shows the filtered list, whose selection
 * callback rebuilds list. On confirm in create mode, createPartyGroup(1) first creates a chat
 * group, then message 10 posts the branch request. In add mode the request is posted directly, and
 * on success createPartyGroup(2) adds the members to the existing chat group. All background
 * threads report back only through handler codes, and create-mode failures delete the chat group
 * just made.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MicroRingCreateAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MyFriends;
import com.ixvarex.remoteyun.bean.PartyMember;
import com.ixvarex.remoteyun.widget.sortview.AssortView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//创建支部组
public class PartyCreateActivity extends BaseActivity {
	/**
	 * Handler code sent when the branch request returns status "300"; 45 only needs to differ from
	 * the other codes handled in handler.
	 */
	private final int REMOVE_MEMBER = 45;
	private String userId = "";
	/**
	 * Empty means create mode and non-empty means add mode; it chooses the title, the confirm path
	 * and several handler outcomes.
	 */
	private String partyId = "";
	/**
	 * Set from the server response on status "100" or "300" and saved under "partyId" in the
	 * settings preferences.
	 */
	private String newpartyId = "";
	private String partyName = "";
	private List<PartyMember> microMemberList = new ArrayList<PartyMember>();
	private MicroRingCreateAdapter adapter;
	private ExpandableListView eListView;
	private AssortView assortView;
	private EditText micro_name;
	/**
	 * Members currently selected; its size gates the confirm button and it is sent as memberArray.
	 */
	List<Members> list = new ArrayList<Members>();
	/**
	 * Replaced by the parsed server list on the background thread before message 1 is posted, so
	 * the handler sees the new list.
	 */
	List<MyFriends> temFriends = new ArrayList<MyFriends>();
	MyFriends mFriend = new MyFriends();
	Bundle bundle = null;
	/**
	 * Comes from the extras in add mode, or is set by group creation in create mode; used by the
	 * request body, adding users and delGroup.
	 */
	private String chatGroupId = "";
	/**
	 * Name passed in at confirm time, compared with the edited name to decide whether the chat
	 * group is renamed.
	 */
	private String changedGroupName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_partymembers);
		userId = getStringSharePreferences("settings", "userid");
		bundle = getIntent().getExtras();
		if (bundle != null) {
			partyId = bundle.getString("partyId");
			partyName = bundle.getString("partyName");
			chatGroupId = bundle.getString("chatGroupId");
			microMemberList = (List<PartyMember>) bundle
					.getSerializable("microMemberList");
		}
		initTopBar();
		initView();
		sendFriendsInfoListReq();

	}

	private void initView() {
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		micro_name = (EditText) findViewById(R.id.micro_name);
		micro_name.setText(partyName);
	}

	private void initTopBar() {
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		// Title shows "创建支部" in create mode and "添加成员" in add mode.
		mTopTitleText.setText(StringHelper.isNullOrEmpty(partyId) ? "创建支部"
				: "添加成员");
		right = (TextView) findViewById(R.id.title_right_tv);
		right.setVisibility(View.VISIBLE);
		// The count starts at 0 and is refreshed by the selection callback.
		right.setText("确定（" + list.size() + "）");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read before partyName is overwritten below, so createPartyGroup(2) can tell
				// whether the name was edited.
				changedGroupName = bundle != null ? bundle.getString("partyName") : "";
				partyName = micro_name.getText().toString().trim();
				// Checks run in order: non-empty name, then at least one member, then create or
				// add path.
				if (StringHelper.isNullOrEmpty(partyName))
					showToast("请为您的支部起个响亮的名字！");
				else if (list.size() == 0)
					showToast("请为您的支部邀请成员！");
				else if (StringHelper.isNullOrEmpty(partyId))
					createPartyGroup(1);// 发送创建支部的请求
				else
					sendCreateBranchParty();
			}
		});
	}

	/**
	 * Keeps only friends with an empty party id; if none remain, it shows a toast and leaves.
	 */
	private void showSuccessView() {
		List<MyFriends> curMyFriends = new ArrayList<MyFriends>();
		for (int i = 0; i < temFriends.size(); i++) {
			if (StringHelper.isNullOrEmpty(temFriends.get(i).getPartyId()))
				curMyFriends.add(temFriends.get(i));
		}
		if (curMyFriends.size() != 0) {
			eListView.setVisibility(View.VISIBLE);
			adapter = new MicroRingCreateAdapter(PartyCreateActivity.this,
					curMyFriends);
			eListView.setAdapter(adapter);
			assortView
					.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
						// The popup layout is inflated once per listener; the window is built on
						// the first letter touch and reused until the finger lifts.
						View layoutView = LayoutInflater.from(
								PartyCreateActivity.this).inflate(
								R.layout.alert_dialog_menu_layout, null);
						TextView text = (TextView) layoutView
								.findViewById(R.id.content);
						PopupWindow popupWindow;

						@Override
						public void onTouchAssortListener(String str) {
							// The adapter's assort hash list maps a letter to its group position;
							// -1 means no group for that letter, so the list does not scroll.
							int index = adapter.getAssort().getHashList()
									.indexOfKey(str);
							if (index != -1) {
								eListView.setSelectedGroup(index);
							}
							if (popupWindow != null) {
								text.setText(str);
							} else {
								// A 160 by 160 window centered on the decor view, not focusable.
								popupWindow = new PopupWindow(layoutView, 160,
										160, false);
								// 显示窗口
								popupWindow.showAtLocation(getWindow()
										.getDecorView(), Gravity.CENTER, 0, 0);
							}
							text.setText(str);
						}

						@Override
						public void onTouchAssortUP() {
							if (popupWindow != null)
								popupWindow.dismiss();
							popupWindow = null;
						}
					});
			adapter.notifyDataSetChanged();
			// Every group is expanded so all friends are visible under their letters.
			for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {
				eListView.expandGroup(i);
			}
			adapter.setOnMemberSelectedListener(new MicroRingCreateAdapter.OnMemberSelectedListener() {
				@Override
				public void MemberClick(List<String> number) {
					list.clear();
					for (int i = 0; i < number.size(); i++) {
						String item = number.get(i);
						// The member id is the text after the last "。"; for "Name。123" it gives
						// "123", and with no "。" lastIndexOf is -1 so the whole string is kept.
						item = item.substring(item.lastIndexOf("。") + 1,
								item.length());
						Members members = new Members();
						members.setMemberId(item);
						list.add(members);
					}
					right.setText("确定（" + list.size() + "）");
				}
			});
		} else {
			showToast("您的好友都有支部了~快去加其他好友哈！");
			finishactivity();
		}
	}

	/**
	 * fastjson serializes it through its getter, so each selected member becomes an object like
	 * {"memberId":"123"} in memberArray.
	 */
	class Members {
		String memberId;

		public String getMemberId() {
			return memberId;
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
	}

	// 监听程序关闭事件
	public void finishActivity(View v) {
		PartyCreateActivity.this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	private void sendCreateBranchParty() {
		// In create mode the loading dialog is already showing from createPartyGroup(1), so it is
		// shown here only in add mode.
		if (isConnNet(this)) {// 判断是否联網
			if (!StringHelper.isNullOrEmpty(partyId))
				showLoadingDialog("正在添加成员中...");
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initParams(userId, "android")));
					String result = HttpPostHelper.download(
							"sendCreateBranchParty", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							// Status "100" gives 1000, "200" gives 1001, "300" gives
							// REMOVE_MEMBER, "-100" gives 1002 and any other value gives 2001;
							// statuses 100 and 300 also store the returned partyId.
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								newpartyId = jsonObject.optString("partyId");
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("300")) {
								newpartyId = jsonObject.optString("partyId");
								handler.sendEmptyMessage(REMOVE_MEMBER);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100"))
								handler.sendEmptyMessage(1002);
							else
								handler.sendEmptyMessage(2001);
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body is treated like an empty result and reported as
							// 1002.
							handler.sendEmptyMessage(1002);
						}
					} else
						handler.sendEmptyMessage(1002);
				}
			}.start();
		} else
			handler.sendEmptyMessage(2001);
	}

	/**
	 * The selected list is turned into a JSON string and parsed back into a JSONArray;
	 * DisableCircularReferenceDetect keeps fastjson from writing "$ref" entries for repeated
	 * objects. Any exception is printed and the object built so far is still returned.
	 */
	private String initParams(String userId, String mobileType) {
		com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
		try {
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("userId", userId);
			object.put("partyName", partyName);
			object.put("partyId", partyId);
			object.put("chatGroupId", chatGroupId);
			object.put("memberArray", JSONArray.parseArray(JSON.toJSONString(
					list, SerializerFeature.DisableCircularReferenceDetect)));
			object.put("mobileType", mobileType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toJSONString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is paired with onPageEnd in onPause so analytics can time this screen.
		MobclickAgent.onPageStart("创建微圈");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("创建微圈");
		MobclickAgent.onPause(this);
	}

	// 创建群组
	private void createPartyGroup(int flg) {
		// Flag 1 creates a new chat group and flag 2 adds users to chatGroupId. A friend id listed
		// twice in temFriends adds that phone twice.
		List<String> memberList = new ArrayList<String>();
		// A selected member matches the friend whose id equals its member id. Each match
		// adds that friend's phone, which is then used as the chat user name.
		for (int i = 0; i < list.size(); i++)
			for (int j = 0; j < temFriends.size(); j++)
				if (list.get(i).getMemberId()
						.equals(temFriends.get(j).getFriendId()))
					memberList.add(temFriends.get(j).getFriendPhone());
		if (isConnNet(this)) {
			final List<String> members = memberList;
			final int flag = flg;
			// Only flag 1 shows a dialog; flag 2 runs after the server request has already
			// succeeded and the dialog has been dismissed.
			if (flg == 1)
				showLoadingDialog(StringHelper.isNullOrEmpty(partyId) ? "正在创建支部中..."
						: "正在添加成员中...");
			new Thread() {
				@Override
				public void run() {
					try {
						switch (flag) {
						case 1:
							// partyName is passed as both text arguments, with the selected phones
							// as the initial members.
							EMGroup group = EMGroupManager.getInstance()
									.createPrivateGroup(
											partyName,
											partyName,
											members.toArray(new String[0]),
											false,
											200);
							if (group != null) {
								chatGroupId = group.getGroupId();
								Log.e("groupId=", "groupId=" + group.getGroupId());
							}
							// Success is judged by chatGroupId rather than by group, so message 10
							// continues to the branch request and 11 shows failure.
							if (!StringHelper.isNullOrEmpty(chatGroupId))
								handler.sendEmptyMessage(10);
							else
								handler.sendEmptyMessage(11);
							break;
						case 2:
							// 添加群组成员
							EMGroupManager.getInstance().addUsersToGroup(
									chatGroupId, members.toArray(new String[0]));
							// Renames only when the edited name differs from the one passed in the
							// extras.
							if (!partyName.equals(changedGroupName))
								EMGroupManager.getInstance().changeGroupName(
										chatGroupId, partyName);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception in either case reports message 11.
						handler.sendEmptyMessage(11);
					}
				}
			}.start();
		} else {
			showToast("网络不是很好~请稍后重试！");
		}
	}

	/**
	 * Runs on the main thread; codes 1, 2, 3 and 1004 come from the friend load, 10 and 11 from
	 * the chat group, and 1000, 1001, 1002, 2001 and REMOVE_MEMBER from the branch request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoadingDialog();
				// Message 1 is shown only for a non-empty list; an empty parse ends the screen
				// like status "200".
				if (temFriends != null && temFriends.size() > 0) {
					showSuccessView();
				} else {
					showToast("您还没有好友呢~先去加好友吧");
					finishactivity();
				}
				break;
			case 2:
				dismissLoadingDialog();
				showToast("网络出现问题喽！");
				finishactivity();
				break;
			case 3:
				dismissLoadingDialog();
				showToast("您还没有好友呢~先去加好友吧");
				finishactivity();
				break;
			case 10:// 创建群成功
				sendCreateBranchParty();
				break;
			case 11:// 创建群失败
				dismissLoadingDialog();
				showToast("创建失败~请稍后重试");
				break;
			case 1000:
				dismissLoadingDialog();
				// Static flags in Constants record the result as state shared outside this
				// instance.
				Constants.isDelMembers = false;
				if (StringHelper.isNullOrEmpty(partyId)) {
					showToast("创建成功！");
					Constants.isCreateparty = true;
					setStringSharedPreferences("settings", "partyId", newpartyId);
				} else {
					Constants.isAddMembers = true;
					Constants.isAddMembersParty = true;
					// In add mode, once the server accepts the change, the phones are added to the
					// existing chat group and the screen finishes without waiting for that thread.
					createPartyGroup(2);
					showToast("添加成功！");
				}
				PartyCreateActivity.this.finish();
				PartyCreateActivity.this.overridePendingTransition(
						R.anim.finish_left_in, R.anim.finish_left_out);
				break;
			case 1001:
				dismissLoadingDialog();
				Constants.isDelMembers = false;
				Constants.isAddMembers = false;
				if (StringHelper.isNullOrEmpty(partyId)) {
					showToast("创建失败！");
					// In create mode the chat group was already made before the request, so it is
					// deleted.
					delGroup();
				} else {
					showToast("添加失败！");
				}
				break;
			case 1002:
				dismissLoadingDialog();
				Constants.isDelMembers = false;
				Constants.isAddMembers = false;
				showToast("请求异常，请稍后再试！");
				if (StringHelper.isNullOrEmpty(partyId)) {
					delGroup();
				}
				break;
			case 2001:
				dismissLoadingDialog();
				Constants.isDelMembers = false;
				Constants.isAddMembers = false;
				showToast("网络不太好，请检查您的网络！");
				if (StringHelper.isNullOrEmpty(partyId)) {
					delGroup();
				}
				break;
			case 1004:
				dismissLoadingDialog();
				showToast("网络出现问题喽！");
				finishactivity();
				break;
			case REMOVE_MEMBER:// 用户已有支部
				dismissLoadingDialog();
				// In create mode the chat group made just before is not needed, so remove it.
				if (StringHelper.isNullOrEmpty(partyId)) {
					delGroup();
				}
				showToast("您已经有支部了~赶紧查看吧！");
				Constants.isCreateparty = true;
				setStringSharedPreferences("settings", "partyId", newpartyId);
				PartyCreateActivity.this.finish();
				PartyCreateActivity.this.overridePendingTransition(
						R.anim.finish_left_in, R.anim.finish_left_out);
				break;
			default:
				break;
			}
		}

	};
	private TextView mTopTitleText, right;

	/**
	 * Exits and deletes the chat group named by chatGroupId on a background thread; errors are
	 * only printed.
	 */
	private void delGroup() {
		new Thread() {

			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(chatGroupId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 好友信息
	private void sendFriendsInfoListReq() {
		// Status "100" parses the list and sends 1; "200" clears it and sends 3; "-100", a parse
		// error or an empty result send 2; any other status, or no network, sends 1004.
		if (isConnNet(this)) {// 判断是否联網
			showLoadingDialog("正在加载未加入支部好友信息...");
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initfParams(userId, "android")));
					String result = HttpPostHelper.download("getFriendsInfoList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (temFriends != null) {
									temFriends.clear();
								}
								temFriends = mFriend.toParseList(result);
								handler.sendEmptyMessage(1);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (temFriends != null) {
									temFriends.clear();
								}
								handler.sendEmptyMessage(3);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100"))
								handler.sendEmptyMessage(2);
							else
								handler.sendEmptyMessage(1004);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					} else
						handler.sendEmptyMessage(2);
				}
			}.start();
		} else
			handler.sendEmptyMessage(1004);
	}

	/**
	 * Built with org.json, not fastjson, and carries only the user id, version identifier and
	 * mobile type.
	 */
	private String initfParams(String userId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
