/*
 * Shows the user's party branch. With no branch id in the "settings" preferences it shows a
 * create-branch panel; otherwise it fetches the branch from the server and fills a member grid, a
 * notice text and a title with the member count. Network calls run on plain background threads
 * that post integer codes to a main-thread Handler, which updates the views, the stored settings
 * and the pull-to-refresh state. Fields such as partyName, memberType, chatGroupId and
 * partyMemberList are written by those threads and read later by the handler and the click
 * listeners. onResume re-reads the settings and, through static flags in Constants, refetches
 * after other screens change the branch.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.PartyMemberAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.PartyMember;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshScrollView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one branch; it is also the click listener for its reload layout, exit, create,
 * description, style and group-chat views.
 */
public class ParyBranchActivity extends BaseActivity implements View.OnClickListener {

	TextView mTopTitleText;
	LayoutInflater inflater;
	private PullToRefreshScrollView mPullScrollView;
	private View view_create_party;
	private Button btn_create_party;
	RelativeLayout reloadLayout;
	TextView reloadText;
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	private MyGridView mGridView;
	private PartyMemberAdapter adapter;
	private ScrollView mScrollView;
	private TextView party_intro_title;
	private TextView party_intro_content;
	/**
	 * Handler code sent when the member request returns status "300"; it is kept apart from the
	 * numeric codes used in handleMessage.
	 */
	private final int REMOVE_MEMBER = 45;
	private View view_party_style;
	private Button btn_member_study;
	private Button btn_member_exit;
	private ImageView party_im_right;
	private View view_party_dec;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private List<PartyMember> partyMemberList = new ArrayList<PartyMember>();
	/**
	 * Used only as a parser: its toParse turns the raw response into a fresh member list.
	 */
	private PartyMember partymember = new PartyMember();
	private String userId = "";
	private String partyId = "";
	private String partyName = "";
	private String partyDec = "";
	private String memberType = "";// 0-创建者 1-成员
	private String partyTime = "";
	String chatGroupId = "";// 群ID

	/**
	 * Chat contacts built in showSuccessView in the same order as partyMemberList, so a grid
	 * position indexes both lists alike; it stays null until the first successful load.
	 */
	List<User> contactList;
	private UserDao userDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_party_branch);
		userDao = new UserDao(this);
		inflater = LayoutInflater.from(ParyBranchActivity.this);
		// Branch id and name come from preferences that handleMessage and other screens write. An
		// empty id means the user has no branch.
		userId = getStringSharePreferences("settings", "userid");
		partyId = getStringSharePreferences("settings", "partyId");
		partyName = getStringSharePreferences("settings", "partyName");
		// initTopBar must run before the visibility switch below, because it looks up
		// progressView. initView must also run first, because it looks up view_create_party and
		// mPullScrollView.
		initTopBar();
		initView();
		if (StringHelper.isNullOrEmpty(partyId)) {
			view_create_party.setVisibility(View.VISIBLE);
			mPullScrollView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		} else {
			view_create_party.setVisibility(View.GONE);
			mPullScrollView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			sendPartyMemberReq();
		}
	}

	private void initDatas() {
		for (int i = 0; i < 10; i++) {
			PartyMember member = new PartyMember();
			member.setPartymemberId(i + "");
			member.setPartymemberName("蚂蚁债" + i);
			member.setPartymemberPhoto("http://img.my.csdn.net/uploads/201309/01/1378037235_3453.jpg");
			member.setPartymemberChatId("10000000000");
			partyMemberList.add(member);
		}
		mGridView.setVisibility(View.VISIBLE);
		memberType = "0";
		partyName = "电信支部";
		showExitButton();
		mTopTitleText.setText(partyName + "(" + partyMemberList.size() + ")");
		showSuccessView();
		progressView.setVisibility(View.GONE);
	}

	private void initView() {
		view_create_party = findViewById(R.id.view_create_party);
		btn_create_party = (Button) findViewById(R.id.btn_create_party);
		btn_create_party.setOnClickListener(this);
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.party_branch_scrollview);
		mScrollView = mPullScrollView.getRefreshableView();
		// Set onRefreshListener
		mPullScrollView.setPullRefreshEnabled(true);
		// Only pull-down is used; the pull-up callback below just closes the footer at once.
		mPullScrollView.setPullLoadEnabled(false);
		mPullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						sendPartyMemberReq();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						mPullScrollView.onPullUpRefreshComplete();
					}
				});
		// The content is inflated with no parent and added as the ScrollView's child, since a
		// ScrollView holds one direct child.
		View content = inflater.inflate(R.layout.layout_party_branch, null);
		mGridView = (MyGridView) content.findViewById(R.id.party_members_gridview);
		party_intro_title = (TextView) content.findViewById(R.id.classroom_intro_title);
		party_intro_title.setText("支部公告");
		party_intro_content = (TextView) content.findViewById(R.id.classroom_intro_content);
		// partyDec is still empty during onCreate, so this shows the placeholder notice until
		// onResume or a load fills it in.
		party_intro_content.setText(StringHelper.isNullOrEmpty(partyDec) ? "管理员偷懒了 神马也没有说明！" : partyDec);
		view_party_style = content.findViewById(R.id.view_teacher_style);
		view_party_style.setOnClickListener(this);
		btn_member_study = (Button) content.findViewById(R.id.btn_member_study);
		btn_member_study.setOnClickListener(this);
		btn_member_exit = (Button) content.findViewById(R.id.btn_member_exit);
		btn_member_exit.setOnClickListener(this);
		party_im_right = (ImageView) content.findViewById(R.id.party_im_right);
		party_im_right.setVisibility(View.GONE);
		view_party_dec = content.findViewById(R.id.view_party_dec);
		view_party_dec.setOnClickListener(this);
		mScrollView.addView(content);
		setLastUpdateTime();
		//////////// 设置gridview点击事件///////////////
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With fewer than 8 members, the cell just past the last member opens the full
				// member list. For example, with 5 members, position 5 opens it and positions 0 to
				// 4 are members.
				if (partyMemberList.size() < 8
						&& partyMemberList.size() == position) {
					Bundle bundle = new Bundle();
					bundle.putString("partyId", partyId);
					bundle.putString("memberType", memberType);
					bundle.putString("chatGroupId", chatGroupId);
					bundle.putSerializable("partyMemberList",
							(Serializable) partyMemberList);
					openActivity(PartyMoreMemberActivity.class, bundle);
				} else if (partyMemberList.size() >= 8 && position == 7) {
					Bundle bundle = new Bundle();
					bundle.putString("partyId", partyId);
					bundle.putString("memberType", memberType);
					bundle.putString("chatGroupId", chatGroupId);
					bundle.putSerializable("partyMemberList",
							(Serializable) partyMemberList);
					openActivity(PartyMoreMemberActivity.class, bundle);
				} else if (userId.equals(partyMemberList.get(position)
						.getPartymemberId())) {
					showToast("不要自言自语~吆！");
				} else {
					// A one-to-one chat opens only when the chat-login flag in preferences is
					// true. The peer is the chat username that showSuccessView copied from the
					// member's chat id.
					if (getBooleanSharePreferences("settings", "chatIsSuccess")) {
						// 进入单聊
						Intent intent = new Intent(ParyBranchActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", contactList.get(position).getUsername());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						showToast("聊天服务器登录失败，请重新登录");
					}
				}
			}
		});
	}

	/**
	 * Looks up the title, progress/error and reload views. The progress view starts visible, and
	 * the reload layout starts hidden.
	 */
	private void initTopBar() {
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText(StringHelper.isNullOrEmpty(partyName) ? "微支部" : partyName);
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			sendPartyMemberReq();
			break;
		// Exit either dissolves or leaves the branch; sendDeleteBranchPartyReq picks which by
		// memberType.
		case R.id.btn_member_exit:
			sendDeleteBranchPartyReq();
			break;
		case R.id.btn_create_party:
			openActivity(PartyCreateActivity.class);
			break;
		case R.id.view_party_dec:
			Bundle b = new Bundle();
			b.putString("partyId", partyId);
			b.putString("desc", partyDec);
			openActivity(PartyDecActivity.class, b);
			break;
		case R.id.view_teacher_style:
			Bundle bundle = new Bundle();
			bundle.putString("partyId", partyId);
			bundle.putString("memberType", memberType);
			openActivity(PartyStyleActivity.class, bundle);
			break;
		// Opens the branch group chat; chatType 2 together with the chatGroupId from the last
		// successful load selects the group conversation.
		case R.id.btn_member_study:
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", chatGroupId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	/**
	 * A zero time yields an empty label instead of a formatted epoch.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Created on the main thread, so messages from the worker threads are handled there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1000 means status "100". The worker has already replaced the name, notice,
			// member type, group id and list before sending, so they are read here. The name and
			// notice are also saved for onResume.
			case 1000:
				if (partyMemberList != null && partyMemberList.size() > 0) {
					mGridView.setVisibility(View.VISIBLE);
					showSuccessView();
				} else {
					mGridView.setVisibility(View.GONE);
				}
				showExitButton();
				setStringSharedPreferences("settings", "partyDec", partyDec);
				setStringSharedPreferences("settings", "partyName", partyName);
				party_intro_content.setText(StringHelper.isNullOrEmpty(partyDec) ? "管理员偷懒了 神马也没有说明！" : partyDec);
				mTopTitleText.setText(partyName + "(" + partyMemberList.size() + ")");
				break;
			// Code 1002 covers status "-100", an empty reply and a JSON error. Like 1001 and 2001,
			// it only redraws from the current fields.
			case 1002:
				showExitButton();
				party_intro_content.setText(StringHelper.isNullOrEmpty(partyDec) ? "管理员偷懒了 神马也没有说明！" : partyDec);
				mTopTitleText.setText(partyName + "(" + partyMemberList.size() + ")");
				break;
			case 1001:
				showExitButton();
				party_intro_content.setText(StringHelper.isNullOrEmpty(partyDec) ? "管理员偷懒了 神马也没有说明！" : partyDec);
				mTopTitleText.setText(partyName + "(" + partyMemberList.size() + ")");
				break;
			// The server reports the user is no longer in the branch; clearing the stored id makes
			// onResume and onCreate show the create panel.
			case REMOVE_MEMBER:
				setStringSharedPreferences("settings", "partyId", "");
				setStringSharedPreferences("settings", "partyDec", "");
				setStringSharedPreferences("settings", "partyName", "");
				view_create_party.setVisibility(View.VISIBLE);
				mPullScrollView.setVisibility(View.GONE);
				mTopTitleText.setText("微支部");
				break;
			// Code 2001 covers unknown member-request statuses and also no network when the member
			// request is made.
			case 2001:
				showExitButton();
				party_intro_content.setText(StringHelper.isNullOrEmpty(partyDec) ? "管理员偷懒了 神马也没有说明！" : partyDec);
				mTopTitleText.setText(partyName + "(" + partyMemberList.size() + ")");
				break;
			// Code 1004 comes from the delete request, for an unknown status or no network.
			case 1004:
				dismissLoadingDialog();
				showToast("网络不是很好~请稍后重试");
				break;
			// Code 1 means the delete request succeeded. The stored id and name are cleared, and
			// the UI returns to the create panel.
			case 1:
				dismissLoadingDialog();
				view_create_party.setVisibility(View.VISIBLE);
				mPullScrollView.setVisibility(View.GONE);
				setStringSharedPreferences("settings", "partyId", "");
				setStringSharedPreferences("settings", "partyName", "");
				mTopTitleText.setText("微支部");
				// The chat-group call runs off the main thread; its exceptions are only printed,
				// so a chat failure does not undo the branch exit.
				new Thread() {
					@Override
					public void run() {
						try {
							// The creator ("0") deletes the chat group; any other member type only
							// leaves it.
							if ("0".equals(memberType)) {
								EMGroupManager.getInstance().exitAndDeleteGroup(chatGroupId);
							} else {
								EMGroupManager.getInstance().exitFromGroup(chatGroupId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case 2:
				dismissLoadingDialog();
				showToast("网络不是很好~请稍后重试");
				break;
			// Code 3 means status "200" from the delete request; the toast wording follows the
			// member type.
			case 3:
				dismissLoadingDialog();
				if ("0".equals(memberType)) {
					showToast("解散失败");
				} else {
					showToast("离开失败");
				}
				break;
			}
			// Every message code ends here, so the progress view is hidden, the refresh label
			// updated and any pull-down closed.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			mPullScrollView.onPullDownRefreshComplete();
		};
	};

	/**
	 * Reuses the adapter when present. onResume sets it to null to force a new adapter and a fresh
	 * setAdapter.
	 */
	private void showSuccessView() {
		// 初始化gridview的adapter
		if (adapter == null) {
			adapter = new PartyMemberAdapter(ParyBranchActivity.this,
					partyMemberList);
			mGridView.setAdapter(adapter);
		} else {
			// 更新UI
			adapter.setPartyMsmberList(partyMemberList);
			adapter.notifyDataSetChanged();
		}

		// 往DB插入联系人数据
		contactList = new ArrayList<User>();
		for (int i = 0; i < partyMemberList.size(); i++) {
			User user = new User(partyMemberList.get(i).getPartymemberChatId());
			user.setNick(partyMemberList.get(i).getPartymemberName());
			user.setAvatar(partyMemberList.get(i).getPartymemberPhoto());
			contactList.add(user);
		}
		if (Constants.isInitSuccess) {
			userDao.saveContactList(contactList);
		}
	}

	/**
	 * Member type "0" (creator) gets a dissolve button and an editable notice; "1" gets a leave
	 * button. Any other value, including the empty value before the first load, hides the button.
	 */
	private void showExitButton() {
		if ("0".equals(memberType)) {
			btn_member_exit.setVisibility(View.VISIBLE);
			party_im_right.setVisibility(View.VISIBLE);
			view_party_dec.setEnabled(true);
			btn_member_exit.setText("解散支部");
		} else if ("1".equals(memberType)) {
			btn_member_exit.setVisibility(View.VISIBLE);
			btn_member_exit.setText("离开支部");
			party_im_right.setVisibility(View.GONE);
			view_party_dec.setEnabled(false);
		} else {
			btn_member_exit.setVisibility(View.GONE);
			party_im_right.setVisibility(View.GONE);
			view_party_dec.setEnabled(false);
		}
	}

	/**
	 * Posts 2001 at once when offline; otherwise it posts exactly one result code from a new
	 * thread.
	 */
	private void sendPartyMemberReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(
							userId, partyId, "android")));
					String result = HttpPostHelper.download("getBranchParty",
							params);
					JSONObject jsonObject;
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {// 成功返回数据

								partyName = jsonObject.optString("partyName");
								partyDec = jsonObject.optString("partyDec");
								memberType = jsonObject.optString("memberType");
								partyTime = jsonObject.optString("partyTime");
								chatGroupId = jsonObject.optString("chatGroupId");
								// The fields above are assigned before the message is sent, so the
								// handler sees the new values.
								partyMemberList = partymember.toParse(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("300")) {
								handler.sendEmptyMessage(REMOVE_MEMBER);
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
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Builds the JSON text sent as the single form field "params". If a put throws, the fields
	 * added so far are still sent.
	 */
	private String initParams(String userId, String partyId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("partyId", partyId);
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * The loading dialog opens only when online, and each online result code closes it. The
	 * offline 1004 message also calls dismissLoadingDialog.
	 */
	private void sendDeleteBranchPartyReq() {
		if (isConnNet(this)) {
			if ("0".equals(memberType)) {
				showLoadingDialog("正在解散支部...");
			} else {
				showLoadingDialog("正在离开支部...");
			}
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initDelParams(
							userId, partyId, "android")));
					String result = HttpPostHelper.download("sendDeleteBranchParty",
									params);
					JSONObject jsonObject;
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {// 成功退出支部
								// Status "100" means the dissolve or leave succeeded; the handler
								// then clears the stored branch and exits the chat group.
								handler.sendEmptyMessage(1);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(3);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(1004);
							}
						} catch (JSONException e) {

							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(1004);
		}
	}

	private String initDelParams(String userId, String partyId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("partyId", partyId);
			// memberType is sent as partyAttribution, so the server gets the same
			// creator-or-member value the UI used to label the button.
			object.put("partyAttribution", memberType);
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, because other screens or the handler may have set or cleared
		// the branch while this screen was hidden.
		partyId = getStringSharePreferences("settings", "partyId");
		partyDec = getStringSharePreferences("settings", "partyDec");
		if (StringHelper.isNullOrEmpty(partyId)) {
			view_create_party.setVisibility(View.VISIBLE);
			mPullScrollView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		} else {
			view_create_party.setVisibility(View.GONE);
			mPullScrollView.setVisibility(View.VISIBLE);
			party_intro_content.setText(StringHelper.isNullOrEmpty(partyDec) ? "管理员偷懒了 神马也没有说明！" : partyDec);
		}
		// Each Constants flag is set elsewhere and reset here after use, so each change triggers
		// one refetch.
		if (Constants.isCreateparty) {
			progressView.setVisibility(View.VISIBLE);
			sendPartyMemberReq();
			Constants.isCreateparty = false;
		}
		if (Constants.isAddMembersParty) {
			// Dropping the adapter makes the next showSuccessView build a new one.
			if (adapter != null) {
				adapter = null;
			}
			// Starts a pull-down refresh in code after members were added; 1000 is passed as the
			// delay argument.
			mPullScrollView.doPullRefreshing(false, 1000);
			Constants.isAddMembersParty = false;
		}
		if (Constants.isDelMembers) {
			if (adapter != null) {
				adapter = null;
			}
			mPullScrollView.doPullRefreshing(true, 1000);
			Constants.isDelMembers = false;
		}
		// Page analytics start here and end in onPause, so each visible period is counted once.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("微支部");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("微支部");
	}

	/**
	 * The public View signature matches the form of an XML onClick handler. The close animation
	 * plays after finish.
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
}
