/*
 * Shows the details of one course order. onCreate binds the views and reads the order id, logo
 * URL, course name and source from the intent extras, then sendOrderDetailReq posts the id from a
 * worker thread and reports the outcome to handler as a message code. handler runs on the main
 * thread. On success it fills the views from orderDetail, which the worker has parsed. Otherwise
 * it shows a toast. The name, source and logo come from the caller's extras, not from the server
 * reply.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.OrderDetail;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseOrderDetailActivity extends BaseActivity {
	private TextView mTopTitleText = null;
	Bundle bundle = null;
	String orderId = "";
	/**
	 * Replaced on the worker thread by the parsed reply, and read by handler only after code 1000
	 * arrives.
	 */
	OrderDetail orderDetail = new OrderDetail();
	TextView orderNumber;
	TextView orderDate;
	TextView orderName;
	TextView orderFrom;
	TextView orderState;
	TextView orderTransactionNum;
	TextView orderPaymentAccount;
	TextView orderTotalMoney;
	TextView orderOnSale;
	TextView orderActualPayment;
	
	ImageView orderLogo;
	ImageLoader imageLoader;
	/**
	 * logoURL, orderNameStr and orderFromStr are shown exactly as they arrive in the extras.
	 */
	String logoURL;
	String orderNameStr;
	String orderFromStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_course_order_detail);
		initView();
		// Must follow initView, because the request reads the orderId that initView takes from the
		// extras.
		sendOrderDetailReq();
	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("订单明细");
		// getExtras returns null when the intent carries no extras, so this screen must be opened
		// with a bundle holding "orderid".
		bundle = getIntent().getExtras();
		orderId = bundle.getString("orderid");
		logoURL = bundle.getString("orderlogo");
		orderNameStr = bundle.getString("ordername");
		orderFromStr = bundle.getString("orderfrom");
		orderLogo = (ImageView) findViewById(R.id.course_order_logo);
		orderNumber = (TextView) findViewById(R.id.course_order_number);
		orderDate = (TextView) findViewById(R.id.course_order_date);
		orderName = (TextView) findViewById(R.id.course_order_name);
		orderFrom = (TextView) findViewById(R.id.course_order_info);
		orderState = (TextView) findViewById(R.id.course_order_state);
		orderTransactionNum = (TextView) findViewById(R.id.course_order_transaction_serial_number);
		orderPaymentAccount = (TextView) findViewById(R.id.course_order_transaction_account);
		orderTotalMoney = (TextView) findViewById(R.id.course_order_price);
		orderOnSale = (TextView) findViewById(R.id.course_order_on_sale);
		orderActualPayment = (TextView) findViewById(R.id.course_order_actual_paymentprice);
	}

	private void sendOrderDetailReq() {
		boolean isNet = isConnNet(this);
		// Offline, code 2001 is posted at once and no thread or loading dialog is started.
		if (!isNet) {
			handler.sendEmptyMessage(2001);
			return;
		}

		showLoadingDialog("加载数据中...");
		new Thread() {
			@Override
			public void run() {

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("params", initParams(orderId,
						"android")));
				// The single "params" form field carries the JSON built by initParams, e.g.
				// {"orderId":"42","mobileType":"android"}.
				String data = HttpPostHelper.download("getOrderdetails", parames);
				if (StringHelper.isNullOrEmpty(data)) {
					handler.sendEmptyMessage(1002);
					return;
				}
				try {

					JSONObject studyObject = new JSONObject(data);
					// optString yields "" for a missing status, so such replies fall through to
					// the final else and become 1002.
					String isSuccess = studyObject.optString("status");
					// Status "100" maps to 1000 (success) and "200" maps to 1001 (failed). "-100",
					// any other status and unparsable JSON all map to 1002.
					if (!StringHelper.isNullOrEmpty(isSuccess)
							&& isSuccess.equals("100")) {
						orderDetail = orderDetail.toParse(data);
						handler.sendEmptyMessage(1000);
					} else if (!StringHelper.isNullOrEmpty(isSuccess)
							&& isSuccess.equals("200")) {
						handler.sendEmptyMessage(1001);
					} else if (!StringHelper.isNullOrEmpty(isSuccess)
							&& isSuccess.equals("-100")) {
						handler.sendEmptyMessage(1002);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views the worker must not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				showToast("获取成功");
				orderNumber.setText("订单号："+orderDetail.getOrderNo());
				orderDate.setText(orderDetail.getOrderTime());
				imageLoader.displayImage(logoURL, orderLogo, Constants.options);
				orderName.setText(orderNameStr);
				orderFrom.setText(orderFromStr);
				orderState.setText(orderDetail.getOrderState());
				orderTransactionNum.setText(orderDetail.getSerialnumber());
				orderPaymentAccount.setText(orderDetail.getPayAccount());
				orderTotalMoney.setText(orderDetail.getAllMoney());
				orderOnSale.setText(orderDetail.getPreferentialMoney());
				orderActualPayment.setText(orderDetail.getOrderMoney());
				break;
			case 1001:
				showToast("获取失败");
				break;
			case 1002:
				showToast("获取异常");
				break;
			case 2001:
				showToast("网络不是很好，请稍后再试");
				break;
			}
			// Runs for every code, including 2001, where no dialog was shown.
			dismissLoadingDialog();
		};
	};

	/**
	 * JSONObject.put with a null value drops the key, so a missing "orderid" extra sends only
	 * mobileType.
	 */
	private String initParams(String orderId, String mobileType) {
		JSONObject studyObject = new JSONObject();
		try {
			studyObject.put("orderId", orderId);
			studyObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return studyObject.toString();
	}

	/**
	 * Takes a View so it can act as a click callback. It closes the screen with the reverse slide
	 * animation.
	 */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart must match onPageEnd in onPause so the analytics pair
		// the visit.
		MobclickAgent.onPageStart("课程订单详情"); // 手动统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("课程订单详情");
		MobclickAgent.onPause(this);
	}
}
