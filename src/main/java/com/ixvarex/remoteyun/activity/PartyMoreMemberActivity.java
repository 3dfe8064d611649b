/*
 * Shows a party's members in a grid, lets the user chat with a member, open member adding, or
 * switch into a delete mode that selects members and removes them on the server and from a chat
 * group. onCreate reads ids from shared preferences and the member list from the intent extras,
 * then showSuccessView binds the adapter. Worker threads make the HTTP calls and post status codes
 * to handler, which updates the UI on the main thread. A removal runs in this order: onClick
 * builds list from number, sendDeleteMembers posts it, then handler case 100 calls delPartyMember
 * and finally sendPartyMemberReq to reload.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.easemob.chat.EMGroupManager;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.PartyMoreMembersAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.PartyMember;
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

public class PartyMoreMemberActivity extends BaseActivity implements View.OnClickListener{
	private MyGridView partyMoreMemberGridView;
	private PartyMoreMembersAdapter adapter;
	Button btn_delmember_friend;
	
	/**
	 * Codes posted to handler by sendDeleteMembers; the switch matches the first three by their
	 * literal values 100, 200 and 300.
	 */
	public final int Del_SUCCESS = 100;
	public final int Del_EXCEPTION = 200;
	public final int Del_ERROR = 300;
	public final int Del_NETWORK_ERROR = 1044;
	
	private String userId = "";
	private String partyId = "";
	private String partyName = "";
	private String memberType = "";
	private List<PartyMember> partyMemberList  = new ArrayList<PartyMember>(); 
	private PartyMember partyMember = new PartyMember();
	/**
	 * Toggled by tapping grid position size()+1, and reset to false whenever showSuccessView
	 * builds a new adapter.
	 */
	boolean isDeleteMode = false;//是否处于删除模式
	
	Bundle bundle = null;
	/**
	 * Rebuilt from number on each delete click; serialized as memberArray, then read again by
	 * delPartyMember after a successful removal.
	 */
	List<Members> list = new ArrayList<PartyMoreMemberActivity.Members>();
	/**
	 * Replaced by the adapter's ring callback with the ids currently selected for removal.
	 */
	List<String> number = new ArrayList<String>();
	
	private String chatGroupId = "";//聊天群组id
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WeiKeApplication.getInstance().addActivity(this);
			setContentView(R.layout.activity_party_more_members);	
			
			userId = getStringSharePreferences("settings", "userid");
			partyId = getStringSharePreferences("settings", "partyId");
			partyName = getStringSharePreferences("settings", "partyName");
			bundle = getIntent().getExtras();
			// Without extras, partyMemberList keeps the empty list from its field and memberType
			// and chatGroupId stay empty.
			if(bundle != null){
				memberType = bundle.getString("memberType");
				chatGroupId = bundle.getString("chatGroupId");
				partyMemberList = (List<PartyMember>) bundle.getSerializable("partyMemberList");
			}
			initTopBar();
			initView();
	}
	
	private void initView(){
		partyMoreMemberGridView= (MyGridView) this.findViewById(R.id.micro_members_gridview);		
		btn_delmember_friend = (Button)findViewById(R.id.btn_delmember_friend);
		btn_delmember_friend.setOnClickListener(this);
		
		showSuccessView();
		partyMoreMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					android.view.View arg1, int arg2, long arg3) {
				// Positions past the members are action cells: with 5 members, position 5 opens
				// PartyCreateActivity with the current list and position 6 toggles delete mode.
				if(partyMemberList.size()==arg2){
					Bundle bundle = new Bundle();
					bundle.putString("partyId", partyId);
					bundle.putString("partyName", partyName);
					bundle.putString("chatGroupId", chatGroupId);
					bundle.putSerializable("microMemberList", (Serializable)partyMemberList);
					openActivity(PartyCreateActivity.class, bundle);
				}else if(partyMemberList.size()+1==arg2){//点击了删除按钮
					if(!isDeleteMode){
						if(adapter != null){
							adapter.setIsDelmember("1");
							// Entering delete mode drops any selection left from a previous round.
							adapter.clearmSelectedMemberId();
							adapter.notifyDataSetChanged();
						}
						btn_delmember_friend.setVisibility(0);
						isDeleteMode = true;
					}else{
						if(adapter != null){
							adapter.setIsDelmember("0");
							adapter.notifyDataSetChanged();
						}
						btn_delmember_friend.setVisibility(8);
						isDeleteMode = false;
					}
				}
			}
		});
	}
	
	private void initTopBar(){
		TextView textview_public_top_title = (TextView)findViewById(R.id.textview_public_top_title);
		textview_public_top_title.setText("更多成员");
	}
	
		public void finishActivity(View view){
			finish();
			overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
		}
		
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// Del_SUCCESS. The adapter is dropped so the reload builds a fresh one.
					// delPartyMember must run before sendPartyMemberReq because it reads list and
					// the current partyMemberList, which message 1000 later replaces.
					case 100:
						dismissLoadingDialog();
						Constants.isDelMembers = true;
						showToast("移除成功");	
						if(adapter != null){
							adapter = null;						
						}
						delPartyMember();
						sendPartyMemberReq();		
						break;
					case 200:
						dismissLoadingDialog();
						showToast("提交异常，请稍后重试");
						break;
					case 300:
						dismissLoadingDialog();
						showToast("移除失败");
						break;
					// Sent by sendPartyMemberReq with the parsed member list in msg.obj. Codes
					// 1001, 1002 and 2001 match no case here, so they change nothing.
					case 1000:
						// A null or empty list hides the grid and leaves the old adapter in place;
						// otherwise showSuccessView rebinds it.
						partyMemberList = (List<PartyMember>) msg.obj;
						if(partyMemberList != null && partyMemberList.size() > 0){
							partyMoreMemberGridView.setVisibility(View.VISIBLE);
							showSuccessView();
						}else{
							partyMoreMemberGridView.setVisibility(View.GONE);
						}
						break;
					case Del_NETWORK_ERROR:
						dismissLoadingDialog();
						showToast("网络不是很好，请稍后再试");
						break;
				}
			}
			
		};
		
		private void showSuccessView(){
			// With no adapter, for example after a removal or on resume, a new one is built and
			// delete mode resets; otherwise the existing adapter gets the new list and memberType.
			// Both paths hide the delete button and re-register the two callbacks on the current
			// adapter.
			if(adapter == null){
				adapter = new PartyMoreMembersAdapter(PartyMoreMemberActivity.this, 
						partyMemberList,memberType);
				partyMoreMemberGridView.setAdapter(adapter);
				isDeleteMode = false;
			}else{
				adapter.setpartyMemberList(partyMemberList);
				adapter.setIsDelmember(memberType);
				adapter.notifyDataSetChanged();
			}
			btn_delmember_friend.setVisibility(View.GONE);
			adapter.setOnRingSelectedListener(new PartyMoreMembersAdapter.OnRingSelectedListener() {
				
				@Override
				public void RingClick(List<String> contactNumber) {
					// Stores the adapter's list as is, so onClick reads whatever was selected most
					// recently.
					number = contactNumber;
				}
			});
			adapter.setOnMItemClickListener(new PartyMoreMembersAdapter.OnMItemClickListener() {
				
				@Override
				public void OnitemClick(int position) {
					// Tapping your own entry only shows a toast; a chat opens only if the stored
					// chatIsSuccess flag is true, and the member's chat id is passed under the key
					// userId.
					if(userId.equals(partyMemberList.get(position).getPartymemberId())){
							showToast("不要自言自语~吆！");
					}else if(getBooleanSharePreferences("settings", "chatIsSuccess")){
							
							Intent intent = new Intent(PartyMoreMemberActivity.this, ChatActivity.class);
							intent.putExtra("userId", partyMemberList.get(position).getPartymemberChatId());
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						showToast("聊天服务器登录失败，请重新登录");
					}
				}
			});
	}
		
		//通过网络加载组织信息
		private void sendPartyMemberReq(){
			// When offline, no request is made and the grid keeps its current list.
			if(isConnNet(PartyMoreMemberActivity.this)){
				new Thread(){
					public void run(){	
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The whole request goes as one form field, params, holding the JSON from
						// initParams.
						params.add(new BasicNameValuePair("params", initParams(userId, partyId, "android")));
						String result = HttpPostHelper.download("getBranchParty", params);
						
						if (!StringHelper.isNullOrEmpty(result)) {
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(result);
								String code = jsonObj.optString("status");
								// Only status "100" carries a member list; an empty response or
								// unparsable JSON is reported as 1002, like "-100".
								if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
									partyName = jsonObj.optString("partyName");
									// partyName is reassigned on this worker thread; the member
									// list is handed to the UI thread with message 1000.
									handler.obtainMessage(1000, partyMember.toParse(result)).sendToTarget();
								} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
									handler.sendEmptyMessage(1001);
								} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
									handler.sendEmptyMessage(1002);
								} else {
									handler.sendEmptyMessage(2001);
								}
							
							}catch(JSONException e){
								e.printStackTrace();
								handler.sendEmptyMessage(1002);
							}
						}else{
							handler.sendEmptyMessage(1002);
						}
					}
				}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}	
	
	private String initParams(String userid, String partyId, String mobileType){
			// A JSONException is only printed, so a partly filled object is still returned.
			JSONObject jsonObj = new JSONObject();
			try{
				jsonObj.put("userId", userid);
				jsonObj.put("partyId", partyId);
				jsonObj.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
				jsonObj.put("mobileType", mobileType);
			}catch(JSONException e){
				e.printStackTrace();
			}		
			return jsonObj.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each setting of isAddMembers causes a single
		// refresh on resume.
		if(Constants.isAddMembers){
			Constants.isAddMembers = false;
			if(adapter != null){
				adapter = null;						
			}
			sendPartyMemberReq();
		}
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("更多微支部成员");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("更多微支部成员");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_delmember_friend:
				// Rebuilt on every click so only the current selection is sent.
				if(list.size()>0) list.clear();
				//不能删除自己信息
				if(number.contains(userId)) number.remove(userId);
				// Each remaining id becomes one Members, for example ids "a" and "b" give two
				// entries.
				for(int i=0;i<number.size();i++){
					Members m = new Members();
					m.setMemberId(number.get(i));
					list.add(m);
				}
				if(list.size()>0){
					sendDeleteMembers();
				}else{
					showToast("请选择要移除的成员");
				}
			break;
		}
	}
	
	private void sendDeleteMembers() {
		// Status "100" maps to Del_SUCCESS, "200" to Del_ERROR, "-100", bad JSON or an empty
		// response to Del_EXCEPTION, and any other status to Del_NETWORK_ERROR.
		if(isConnNet(PartyMoreMemberActivity.this)){
			// Every delete code the handler receives dismisses this dialog.
			showLoadingDialog("正在移除成员中...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initdelMembersParams(
							userId, partyId, "android")));
					String result = HttpPostHelper.download("sendDeletePartyMembers", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(result);
							 String code = jsonObj.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								handler.sendEmptyMessage(Del_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(Del_ERROR);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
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
			// When offline, no dialog was shown, but the handler still calls dismissLoadingDialog
			// before its toast.
			handler.sendEmptyMessage(Del_NETWORK_ERROR);
		}
	}
	
	private String initdelMembersParams(String userid, String partyId,
			String mobileType) {
		// Built with fastjson so list can be converted through its getters into an array of
		// objects with a memberId key.
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		try {
			json.put("versionIdentifiers", getResources().getString(
					R.string.versionIdentifiers));
			json.put("userId", userid);
			json.put("partyId", partyId);
			// DisableCircularReferenceDetect makes fastjson write each Members in full instead of
			// as a reference to an earlier one.
			json.put("memberArray", JSONArray.parseArray(JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect)));
			json.put("mobileType", mobileType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toJSONString();
	}

	
	/**
	 * fastjson uses the getter to write memberId into memberArray.
	 */
	class Members{
		String memberId;

		public String getMemberId() {
			return memberId;
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
	}
	
	private void delPartyMember(){
		// Built on the main thread before the worker starts; it is final so the thread can read
		// it.
		final List<String> memberList = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			for(int j=0;j<partyMemberList.size();j++){
				// A member matches when its id equals the selected id, and each match adds
				// that member's chat id.
				if(list.get(i).getMemberId().equals(partyMemberList.get(j).getPartymemberId())){
					memberList.add(partyMemberList.get(j).getPartymemberChatId());
				}
			}
		}
		// When offline, the server removal has already succeeded but the chat group is left
		// unchanged.
		if(isConnNet(PartyMoreMemberActivity.this)){
			new Thread(){
				public void run(){
			        // Each chat id is tried on its own, so one failed removal does not skip the
			        // rest.
			        for(int i=0;i<memberList.size();i++){
			        	try {  
			        		EMGroupManager.getInstance().removeUserFromGroup(chatGroupId, memberList.get(i));  
			        	} catch (Exception e) {  
							e.printStackTrace();
			        	}
			        }
				}
			}.start();
		}else{
			showToast("网络不是很好~请稍后重试！");
		}
	}
}
