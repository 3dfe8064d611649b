/*
 * Shows one authorization card passed in the launching intent and lets the user make that card's
 * customer the active one. The button first looks for the card's customer id in the shared
 * Constants.certificationCustoms list. On a match it writes customerName, default_customerid and
 * customerId into the "settings" preferences, refreshes push alias and tags, broadcasts the list
 * index and finishes. With no match it fetches the customer list on a background thread, and the
 * Handler repeats the same switch on the main thread once the list arrives.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MyAuthCards;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 
 *         授权码详情页面
 * 
 */

public class AuthDetailsActivity extends BaseActivity {

	private LinearLayout layout_;

	private ImageView imageview_userimg;
	private TextView tv_username;
	private TextView tv_authCode;
	private TextView tv_authTitle;
	private TextView tv_authTime;
	private TextView tv_authEffectiveTime;

	private Button btn_auth_activity;

	private Bundle bundle = null;
	/**
	 * Stays 0 when the intent has no extras; only used to pick one of four backgrounds in setText.
	 */
	private int position = 0;
	/**
	 * Replaced by the "curCard" extra when extras exist; initView and the click handler call
	 * getCustomerId on it.
	 */
	private MyAuthCards auth = new MyAuthCards();


	/**
	 * Message codes for the Handler: success is 1010, failed 1011 and exception 1012; the network
	 * error code 2011 is set apart.
	 */
	public final int CERTIFICATION_SUCCESS = 1010;
	public final int CERTIFICATION_FAILED = CERTIFICATION_SUCCESS + 1;
	public final int CERTIFICATION_EXCEPTION = CERTIFICATION_FAILED + 1;

	public final int CERTIFICATIONNETWORK_ERROR = 2011;

	/**
	 * Filled by the worker thread from the response and only published to
	 * Constants.certificationCustoms by the Handler on success.
	 */
	List<ServiceCustom> certificationCustoms = new ArrayList<ServiceCustom>();

	String userId = "";

	/**
	 * Used only as the parser whose toParse turns the response text into the customer list.
	 */
	ServiceCustom custom = new ServiceCustom();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this); // 向容器中添加activity
		setContentView(R.layout.activity_auth_detail);

		// Read once here and sent as the userId request parameter.
		userId = getStringSharePreferences("settings", "userid");

		bundle = getIntent().getExtras();

		if (bundle != null) {
			position = bundle.getInt("position");
			auth = (MyAuthCards) bundle.getSerializable("curCard");
		}

		initTopBar();
		initView();
	}

	private void initView() {

		layout_ = (LinearLayout) findViewById(R.id.layout_);

		imageview_userimg = (ImageView) findViewById(R.id.imageview_userimg);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_authCode = (TextView) findViewById(R.id.tv_authCode);
		tv_authTitle = (TextView) findViewById(R.id.tv_authTitle);
		tv_authTime = (TextView) findViewById(R.id.tv_authTime);
		tv_authEffectiveTime = (TextView) findViewById(R.id.tv_authEffectiveTime);

		btn_auth_activity = (Button) findViewById(R.id.btn_auth_activity);

		setText();
		
		// When the card's customer is already the stored customerId, the button shows "in use" and
		// is disabled, so no switch can start.
		if(auth.getCustomerId().equals(getStringSharePreferences("settings","customerId"))){
			btn_auth_activity.setText("正在使用");
			btn_auth_activity.setEnabled(false);
		}
		
		
		btn_auth_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception thrown in this handler is caught and shown as a toast instead of
				// ending the activity.
				try{
					// Counts matches. The loop breaks after the first one, so this is 0 or 1, and
					// 0 sends the network request below.
					int index = 0;
					for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
						if (auth.getCustomerId().equals(Constants.certificationCustoms.get(i).getCustomerId())) {
							showToast("切换授权码ing...");

							Constants.isClickUse = true;
							Constants.isViewPagerZero = false;

							// The stored name comes from the matched list entry, not from the
							// card.
							setStringSharedPreferences("settings","customerName", Constants.certificationCustoms.get(i).getCustomerName());

							setStringSharedPreferences("settings","default_customerid", auth.getCustomerId());
							setStringSharedPreferences("settings","customerId", auth.getCustomerId());

							MyReceiver.setAliasAndTags(AuthDetailsActivity.this); // 处理设备与服务器
							// tag和
							// alias处理

							Intent intent = new Intent(
									"com.ixvarex.wky.CUSTOMER_ACTION");
							// The index of the match in the shared list is broadcast, so receivers
							// can select the same entry.
							intent.putExtra("position", i);
							sendBroadcast(intent);

							index++;
							finish();
							break;
						}
					}
					
					if(index == 0){
						showToast("切换授权码ing...");
						sendCertificationCustomReq();
					}
				}catch(Exception e){
					showToast("暂不能使用");
				}
			}
		});

	}

	
	private void setText(){

		imageLoader.displayImage(auth.getCustomerPhoto(),imageview_userimg, Constants.mainOptions);
		tv_username.setText(auth.getCustomerName());
		tv_authCode.setText("NO:" + auth.getAuthCode());
		tv_authTitle.setText(auth.getAuthTitle());
		tv_authEffectiveTime.setText("截止日期："+auth.getAuthEffectiveTime());
		tv_authTime.setText("授权日期："+auth.getAuthTime());
		
		// Backgrounds cycle every four positions; for example position 6 gives 6 % 4 = 2 and the
		// third drawable. A negative position gives a negative remainder and leaves the background
		// unchanged.
		if (position % 4 == 0) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg01);
		} else if (position % 4 == 1) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg02);
		} else if (position % 4 == 2) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg03);
		} else if (position % 4 == 3) {
			layout_.setBackgroundResource(R.drawable.auth_shape_bg04);
		}
		
		
	}
	
	private void initTopBar() {

		((TextView) findViewById(R.id.textview_public_top_title))
				.setText("授权码详情");

	}

	/**
	 * Finishes and then plays the left-slide exit animation; the View parameter is not read.
	 */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same page name.
		MobclickAgent.onPageStart("授权码详情");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("授权码详情");
		MobclickAgent.onPause(this);

	}

	/***
	 * 获取授权客户列表
	 * */

	private void sendCertificationCustomReq() {

		// When offline, no thread is started and the network-error message is posted straight
		// away.
		if (isConnNet(AuthDetailsActivity.this)) {
			/***
			 * 提交网络查询
			 */
			new Thread() {
				public void run() {

					List<NameValuePair> list = new ArrayList<NameValuePair>();

					// The single "params" field holds the JSON text from initParams; only page 1
					// is requested.
					list.add(new BasicNameValuePair("params", initParams(userId,1, "android")));

					String ret = HttpPostHelper.download("getSpecificCustomerList" , list);

					if (!StringHelper.isNullOrEmpty(ret)) {
						try {
							// 解析
							JSONObject job = new JSONObject(ret);
							String errcode = job.optString("status");
							// Status "100" means success and "200" means failure. "-100", any
							// other status, malformed JSON or an empty reply all end in the
							// exception message.
							if (!StringHelper.isNullOrEmpty(errcode)&& errcode.equals("100")) {
								if (certificationCustoms != null) {
									certificationCustoms.clear();
								}

								// The field is reassigned to the parsed list, so the clear above
								// only empties the previous list object.
								certificationCustoms = custom.toParse(ret);
								// UI work and preference writes are left to the Handler, because
								// this code runs on the worker thread.
								handler.sendEmptyMessage(CERTIFICATION_SUCCESS);

							} else if (!StringHelper.isNullOrEmpty(errcode)
									&& errcode.equals("200")) {
								handler.sendEmptyMessage(CERTIFICATION_FAILED);
							} else if (!StringHelper.isNullOrEmpty(errcode)
									&& errcode.equals("-100")) {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							} else {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
					}
				};
			}.start();

		} else {
			handler.sendEmptyMessage(CERTIFICATIONNETWORK_ERROR);
		}

	}

	/**
	 * A JSONException from put is only printed, and the partly filled object is still returned as
	 * text.
	 */
	private String initParams(String userId,int pageNo, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();

	}

	/***
	 * 处理授权客户列表请求结果
	 * */
	Handler handler = new Handler() {
		// The Handler is built while the activity is constructed, so it uses that thread's looper
		// and runs these cases on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CERTIFICATION_SUCCESS:

				if (certificationCustoms.size() > 0) {
					
					try {
					// The fetched list replaces the shared one even if the lookup below fails.
					Constants.certificationCustoms = certificationCustoms;

					Constants.isClickUse = true;
					Constants.isViewPagerZero = false;
					int i = 0;// 该授权码的机构在列表中的位置，不在列表中时get抛出异常，提示暂不能切换
					while (i < certificationCustoms.size() && !auth.getCustomerId().equals(certificationCustoms.get(i).getCustomerId())) i++;
					setStringSharedPreferences("settings","customerName", Constants.certificationCustoms.get(i).getCustomerName());
					setStringSharedPreferences("settings","default_customerid", auth.getCustomerId());
					setStringSharedPreferences("settings","customerId", auth.getCustomerId());

					MyReceiver.setAliasAndTags(AuthDetailsActivity.this); // 处理设备与服务器
					// tag和
					// alias处理

					Intent intent = new Intent("com.ixvarex.wky.CUSTOMER_ACTION");
					intent.putExtra("position", i);
					sendBroadcast(intent);
						finish();
					} catch (Exception e) {
						showToast("对不起，暂不能切换");

						// Reverses the two flag values set before the attempt.
						Constants.isClickUse = false;
						Constants.isViewPagerZero = true;

					}
				} else {
					showToast("对不起，暂不能切换");

				}

				break;
			case CERTIFICATION_FAILED:

				showToast("对不起，暂不能切换");

				break;
			case CERTIFICATION_EXCEPTION:

				showToast("对不起，暂不能切换");

				break;

			case CERTIFICATIONNETWORK_ERROR:
				showToast("网络不是很好，请稍后再试");
				break;
			}

		};
	};
}
