/*
 * Shows the members of one group in a grid and lets the user open a member's details, add members,
 * remove selected members, or leave the group (dissolve it when microAttribution is "0"). Each
 * network action runs HttpPostHelper.download on a new worker thread. The worker maps the response
 * "status" to a message code for the handler, which updates views on the main thread. State shared
 * between clicks, workers and the handler is microMemberList, the adapter, the ids the adapter
 * reports as selected (number) and the removal payload (list). On success the static
 * Constants.isDelMembers is set to true, and onResume reloads the list when Constants.isAddMembers
 * is set.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MicroMembersAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MicroMembers;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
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
 * 成员信息
 * 
 */
public class MicroMembersActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * userId comes from the "settings" preferences. The other three keep "" only when the intent
	 * has no extras; otherwise each takes bundle.getString, which gives null for an absent key.
	 */
	private String userId = "", microId = "", microName = "",microAttribution="";
	private MicroMembersAdapter adapter;
	/**
	 * After each successful load this field is replaced rather than refilled, so the adapter must
	 * be handed the new reference through showSuccessView.
	 */
	private List<MicroMembers> microMemberList = new ArrayList<MicroMembers>();
	/**
	 * Used only as a parser: toParse turns the raw response string into the member list.
	 */
	private MicroMembers microMember = new MicroMembers();
	private MyGridView microMembersGridview;
	private Button btn_member_exit;
	Dialog exitDialog;
	View exitDialogView, progressView;
	TextView dialog_price, progressTitle;
	ProgressBar progressBar;
	RelativeLayout reloadLayout;
	TextView reloadText;
	Bundle bundle = null;
	/**
	 * Whether the grid currently shows removal checkboxes. It is flipped by the toggle cell and
	 * reset to false when a fresh adapter is built.
	 */
	boolean isDeleteMode = false;
	Button btn_delmember_friend;
	/**
	 * These message codes share the handler with codes 1, 2, 3, 1000–1002, 1004 and 2001. The
	 * handler matches them with the literals 100, 200 and 300, so changing a value here also means
	 * changing the handler.
	 */
	public final int Del_SUCCESS = 100;
	public final int Del_EXCEPTION = 200;
	public final int Del_ERROR = 300;
	public final int Del_NETWORK_ERROR=1044;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences and extras are read before initView because the exit button's label depends
		// on microAttribution. The member request goes last because the handler touches views that
		// initTopBar and initView look up.
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_micro_members);
		userId = getStringSharePreferences("settings", "userid");
		bundle = getIntent().getExtras();
		if (bundle != null) {
			microId = bundle.getString("microId");
			microName = bundle.getString("microName");
			microAttribution=bundle.getString("microAttribution");
		}
		initTopBar();
		initExitDialog();
		initView();
		sendGetMicroMembersReq();
	}

	@SuppressWarnings("unused")
	private void initView() {
		microMembersGridview = (MyGridView) findViewById(R.id.micro_members_gridview);
		btn_member_exit = (Button) findViewById(R.id.btn_member_exit);
		btn_delmember_friend = (Button) findViewById(R.id.btn_delmember_friend);
		btn_member_exit.setOnClickListener(this);
		btn_delmember_friend.setOnClickListener(this);
		// The same "0" test recurs in onClick, sendDeleteMicroRingReq and the handler, so
		// owner-versus-member wording stays consistent across the flow.
		if ("0".equals(microAttribution)) {
		    	btn_member_exit.setText("解散该群"); 
		}else{
			btn_member_exit.setText("退出该群"); 
		}
		microMembersGridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click handler treats the cell after the last member as "add" and the
						// next one as the removal toggle. For example, with 3 members, positions
						// 0–2 open member details, 3 opens MicroRingCreateActivity and 4 toggles
						// removal mode.
						if (microMemberList.size() == position) {
							Bundle bundle = new Bundle();
							bundle.putString("microId", microId);
							bundle.putString("microName", microName);
							// The cast succeeds only if the runtime list object implements
							// Serializable.
							bundle.putSerializable("microMemberList",
									(Serializable) microMemberList);
							openActivity(MicroRingCreateActivity.class, bundle);
						} else if (microMemberList.size() + 1 == position) {
							// isDeleteMode tracks removal mode. Entering it clears earlier selections
							// so a stale choice is never sent. Leaving it only hides the
							// checkboxes and the remove button.
							if (!isDeleteMode) {
								if (adapter != null) {
									adapter.setIsDelmember("1");
									adapter.clearmSelectedMemberId();
									adapter.notifyDataSetChanged();
								}
								btn_delmember_friend.setVisibility(View.VISIBLE);
								isDeleteMode = true;
							} else {
								if (adapter != null) {
									adapter.setIsDelmember("0");
									adapter.notifyDataSetChanged();
								}
								btn_delmember_friend.setVisibility(View.GONE);
								isDeleteMode = false;
							}
						} else {
							Intent intent = new Intent(
									MicroMembersActivity.this,
									PersonDetailActivity.class);
							intent.setFlags(3);
							intent.putExtra("userId", microMemberList.get(
									position).getFriendId());
							intent.putExtra("userPhoto", microMemberList.get(
									position).getFriendPhoto());
							intent.putExtra("userName", microMemberList.get(
									position).getFriendName());
							intent.putExtra("userAddress", microMemberList.get(
									position).getFriendAddress());
							intent.putExtra("userBirthday", microMemberList.get(
									position).getFriendBirthday());
							intent.putExtra("userPhone", microMemberList.get(
									position).getFriendPhone());
							intent.putExtra("userSex", microMemberList.get(
									position).getFriendSex());
							// The viewer's own cell always gets relation "3" instead of the
							// server's relation value.
							if (userId.equals(microMemberList.get(position)
									.getFriendId())) {
								intent.putExtra("userFriendShip", "3");
							} else {
								intent.putExtra("userFriendShip",
										microMemberList.get(position)
												.getFriendRelation());
							}
							startActivity(intent);
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void initTopBar() {
		((TextView) findViewById(R.id.textview_public_top_title))
				.setText("成员信息");
		// The progress layout is visible during the first load; the handler hides it after
		// handling any message.
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		// The reload layout stays hidden until a failed or empty load; clicking it routes to
		// onClick and retries.
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// The spinner is shown again and the reload prompt hidden before the new request, so
			// the two are never visible together.
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendGetMicroMembersReq();
			break;
		case R.id.btn_member_exit:
			// The dialog text is set on every click because initExitDialog leaves a generic
			// placeholder.
			if ("0".equals(microAttribution)) {
			    	dialog_price.setText("是否确认解散该群组"); 
			}else{
				dialog_price.setText("是否确认退出该群组");
			}
			exitDialog.show();
			break;
		case R.id.btn_delmember_friend:
			// Rebuilds the removal payload from the ids the adapter last reported. The viewer's
			// own id is dropped, and List.remove(Object) removes only its first occurrence.
			// Example: number ["a","me","b"] with userId "me" gives two Members, "a" and "b", and
			// the request is sent. If the selection is empty, or holds only the viewer, a toast
			// asks the user to pick someone.
			if (list.size()>0) {
				list.clear();
			}
			if (number.contains(userId)) {
				number.remove(userId);
			}
			for (int i = 0; i < number.size(); i++) {
				Members member = new Members();
				member.setMemberId(number.get(i));
				list.add(member);
			}
			if (list.size() > 0) {
				sendDeleteMembers();
			}else{
				showToast("请选择要移除的成员");
			}
			break;
		case R.id.btn_dialog_buy_cancel:
			exitDialog.dismiss();
			break;
		// The dialog is dismissed before the request starts so it cannot be confirmed twice.
		case R.id.btn_dialog_buy_confirm:
			exitDialog.dismiss();
			sendDeleteMicroRingReq();
			break;
		}
	}

	/**
	 * 网络访问，请求编辑界面的微圈成员
	 */
	private void sendGetMicroMembersReq() {
		// Status mapping: "100" parses the list and sends 1000; "200" sends 1001 (empty view);
		// "-100", a JSON parse error or an empty response sends 1002. Any other status, or no
		// connection, sends 2001.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 传递userId,microId
					params.add(new BasicNameValuePair("params",
							initParams(userId, microId,
									"android")));
					String result = HttpPostHelper.download(
							"getFriendMembersList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String code = jsonObj.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// The grid's adapter may still hold this list, so it is cleared and
								// the field replaced by the parsed list on the UI thread, before
								// message 1000 is sent. The UI reads it only after the handler
								// receives that message.
								final List<MicroMembers> members = microMember
										.toParse(result);
								runOnUiThread(new Runnable() {
									public void run() {
										if (microMemberList != null) {
											microMemberList.clear();
										}
										microMemberList = members;
									}
								});
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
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
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 初始化参数 为传过去的json
	 * 
	 * @return
	 */
	private String initParams(String userId, String microId, String mobileType) {
		// Builds the request body for the member list. On a JSONException the partly filled object
		// is still serialised and sent.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("microId", microId);
			object.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 初始化退出微圈对话框
	 */
	private void initExitDialog() {

		// The dialog is inflated once and reused for every exit attempt. Both buttons route back
		// to this activity's onClick by view id.
		exitDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_buy_course, null, false);
		dialog_price = (TextView) exitDialogView.findViewById(R.id.dialog_price);
		dialog_price.setText("是否确认退出该微圈");
		Button dialogConfirm = (Button) exitDialogView.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = (Button) exitDialogView.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(this);
		exitDialog = new Dialog(this, R.style.dialog);
		exitDialog.setContentView(exitDialogView);
		// Back presses and outside touches are ignored, so only the two buttons can close it.
		exitDialog.setCancelable(false);
		exitDialog.setCanceledOnTouchOutside(false);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = exitDialog.getWindow().getAttributes();
		// The dialog window is stretched to the full display width.
		lp.width = display.getWidth(); // 设置宽度
		exitDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 网络访问，请求删除微圈
	 */
	private void sendDeleteMicroRingReq() {
		// The loading dialog is shown only when connected. Status "100" sends 1 (finish); "200"
		// sends 3 (failure toast); "-100", a parse error or an empty response sends 2. Any other
		// status, or no connection, sends 1004.
		if (isConnNet(this)) {
			if ("0".equals(microAttribution)) {
			    	showLoadingDialog("正在删除中..."); 
			}else{
				showLoadingDialog("正在退出中..."); 
			}
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 传递userId,microId
					params.add(new BasicNameValuePair("params",
							initdelParams(userId, microId,microAttribution,"android")));
					String result = HttpPostHelper.download(
							"sendDeleteMicroRing", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String code = jsonObj.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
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

	/**
	 * 初始化参数 为传过去的json
	 * 
	 * @return
	 */
	private String initdelParams(String userId, String microId,String microAttribution,String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("microId", microId);
			object.put("microAttribution", microAttribution);
			object.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@SuppressWarnings("unused")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoadingDialog();
				// This static flag records the outcome of the last leave or dissolve: true on
				// success, false on failure.
				Constants.isDelMembers = true;
				if ("0".equals(microAttribution)) {
				    	 showToast("解散成功"); 
				}else{
					showToast("退出成功");
				}
				// A successful leave or dissolve closes the screen, using the same slide animation
				// as finishActivity.
				finish();
				overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
				break;
			case 2:
				dismissLoadingDialog();
				Constants.isDelMembers = false;
				showToast("提交异常，请稍后重试");
				break;
			case 3:
				dismissLoadingDialog();
				Constants.isDelMembers = false;
				if ("0".equals(microAttribution)) {
				    	 showToast("解散失败"); 
				}else{
					 showToast("退出失败");
				}
				break;
			case Del_NETWORK_ERROR:
				dismissLoadingDialog();
				showToast("网络不是很好，请稍后再试");
				break;
			case 1001:
				showMembersNoData();
				break;
			case 1000:
				// A "100" status can still carry an empty list, so it falls back to the no-data
				// view.
				if (microMemberList == null || microMemberList.size() <= 0) {
					showMembersNoData();
				} else {
					showSuccessView();
				}
				break;
			case 2001:
				microMembersGridview.setVisibility(View.GONE);
				btn_member_exit.setVisibility(View.GONE);
				showNoData("网络不是很好，请稍后再试");
				break;
			case 1002:
				microMembersGridview.setVisibility(View.GONE);
				btn_member_exit.setVisibility(View.GONE);
				showNoData("数据异常，稍后请重新加载");
				break;
            // This is Del_SUCCESS. Dropping the adapter makes showSuccessView build a fresh one on
            // the next load, which also resets isDeleteMode and clears stale selections.
            case 100:
                dismissLoadingDialog();
                Constants.isDelMembers = true;
                showToast("移除成功");
                if (adapter != null) {
                    adapter = null;
                }
                sendGetMicroMembersReq();
                break;
            // 200 is Del_EXCEPTION (status "-100", a parse error or an empty response); 300 is
            // Del_ERROR (status "200").
            case 200:
                dismissLoadingDialog();
                showToast("提交异常，请稍后重试");
                break;
            case 300:
                dismissLoadingDialog();
                showToast("移除失败");
                break;
            case 1004:
				dismissLoadingDialog();
				Constants.isDelMembers = false;
				showToast("网络不是很好，请稍后再试");
				break;
			}
			// Runs after every case, including codes with no matching case, so the spinner never
			// stays up.
			progressView.setVisibility(View.GONE);
		};
	};

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	/**
	 * The first call builds the adapter and resets isDeleteMode. Later calls pass the new list
	 * reference to the existing adapter and switch its removal mode off. Both listeners are
	 * registered again on every call.
	 */
	private void showSuccessView() {
		if (adapter == null) {
			adapter = new MicroMembersAdapter(MicroMembersActivity.this,
					microMemberList,microAttribution);
			microMembersGridview.setAdapter(adapter);
			isDeleteMode = false;
		}else{
			adapter.setMicroList(microMemberList);
			adapter.setIsDelmember("0");
			adapter.notifyDataSetChanged();
		}
		microMembersGridview.setVisibility(View.VISIBLE);
		btn_member_exit.setVisibility(View.VISIBLE);
		btn_delmember_friend.setVisibility(View.GONE);
		adapter.setOnRingSelectedListener(new MicroMembersAdapter.OnRingSelectedListener() {
			public void RingClick(List<String> list) {
				// Stores the adapter's current selection; onClick reads it when the remove button
				// is pressed.
				number = list;
			}
		});
		adapter.setOnMItemClickListener(new MicroMembersAdapter.OnMItemClickListener() {
					@Override
					public void OnitemClick(int position) {
						Intent intent = new Intent(MicroMembersActivity.this,
								PersonDetailActivity.class);
						intent.setFlags(3);
						intent.putExtra("userId",
								microMemberList.get(position).getFriendId());
						intent.putExtra("userPhoto", microMemberList.get(
								position).getFriendPhoto());
						intent.putExtra("userName", microMemberList.get(
								position).getFriendName());
						intent.putExtra("userAddress", microMemberList.get(
								position).getFriendAddress());
						intent.putExtra("userBirthday", microMemberList.get(
								position).getFriendBirthday());
						intent.putExtra("userPhone",
								microMemberList.get(position).getFriendPhone());
						intent.putExtra("userSex",
								microMemberList.get(position).getFriendSex());
						if (userId.equals(microMemberList.get(position)
								.getFriendId())) {
							intent.putExtra("userFriendShip", "3");
						} else {
							intent.putExtra("userFriendShip", microMemberList
									.get(position).getFriendRelation());
						}
						startActivity(intent);
					}
				});   
	}

	/**
	 * 返回数据为空
	 */
	private void showMembersNoData() {
		microMembersGridview.setVisibility(View.GONE);
		btn_member_exit.setVisibility(View.GONE);
		showNoData("暂无数据，点击重新加载");
	}

	/**
	 * Takes a View so it can act as a click handler, and leaves with the same slide animation used
	 * after a successful exit.
	 */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These analytics page and duration calls are paired with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("微圈成员信息"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// The flag is cleared before reloading so the refresh runs once per set. The adapter is
		// dropped so a fresh one is built for the new list.
		if (Constants.isAddMembers) {
			Constants.isAddMembers = false;
			if (adapter != null) {
				adapter = null;
			}
			sendGetMicroMembersReq();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("微圈成员信息");
		MobclickAgent.onPause(this); // 获取时长
	}
	/**
	 * Removal payload: filled in onClick and serialised in initdelMembersParams. It is cleared
	 * before each rebuild, so no earlier selection leaks into a request.
	 */
	List<Members> list = new ArrayList<Members>();
	List<String> number = new ArrayList<String>();
	/**
	 * fastjson serialises this through its getter, so each entry becomes an object with a single
	 * memberId key.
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
	/**
	 * 网络访问，请求移除微圈成员
	 */
	private void sendDeleteMembers() {
		// Status "100" sends Del_SUCCESS; "200" sends Del_ERROR; "-100", a parse error or an empty
		// response sends Del_EXCEPTION. Any other status, or no connection, sends
		// Del_NETWORK_ERROR.
		if (isConnNet(this)) {
			showLoadingDialog("正在移除成员中...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 传递userId,microId
					params.add(new BasicNameValuePair("params",
							initdelMembersParams(userId, microId,"android")));
					String result = HttpPostHelper.download(
							"sendDeleteMembers", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String code = jsonObj.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								handler.sendEmptyMessage(Del_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								 handler.sendEmptyMessage(Del_ERROR);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(Del_EXCEPTION);
							} else {
								handler.sendEmptyMessage(Del_NETWORK_ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Del_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(Del_EXCEPTION);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(Del_NETWORK_ERROR);
		}
	}

	/**
	 * 初始化移除好友参数 为传过去的json
	 * 
	 * @return
	 */
	private String initdelMembersParams(String userId, String microId,String mobileType) {
		// Uses fastjson's JSONObject so that memberArray can hold a fastjson JSONArray. The list
		// is serialised and then parsed back so it nests as an array rather than a quoted string.
		// DisableCircularReferenceDetect writes every entry out in full instead of "$ref"
		// references. Any exception is caught, and the partly filled object is still returned.
		com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
		try {
			object.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
			object.put("userId", userId);
			object.put("microId", microId);
			object.put("memberArray", JSONArray.parseArray(
					JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect)));
			object.put("mobileType", mobileType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toJSONString();
	}
}
