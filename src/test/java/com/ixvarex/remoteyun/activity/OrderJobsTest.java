/*
 * Robolectric tests for the course order history list and the order detail, run against the
 * AppHost fake server. A session is written into the "settings" preferences, and the history
 * screen is reached from the home screen's personal centre or built directly. Tests add orders to
 * the server's "orders" array to check the empty panel, paging, load-more and refresh. Row helpers
 * account for the list's header row and footer row: order n sits at adapter position n + 1, and
 * the order count is the adapter count minus 2.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The course orders of the personal centre: the order history list and one order's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * A new AppHost per test instance, so orders added in one test are not seen by the next.
	 */
	@Rule
	public final AppHost host = new AppHost();

	/** The session LoginActivity stores for a user. */
	private static void logIn(String userId, String name) {
		// The phone number is "1380000000" with the user id appended, so user "1" gets
		// "13800000001"; commit() stores everything before a screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("userid", userId).putString("username", name).putString("userPhone", "1380000000" + userId)
				.putString("password", "123456").putString("default_customerid", "1").putString("customerId", "1").commit();
	}

	/** Opens the personal centre of the home screen and taps its order history row. */
	private Intent tapOrderHistoryInPersonalCentre() {
		Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// Switches the home screen to its personal centre tab before the order history row is
		// clicked.
		home.findViewById(R.id.tab_rb_5).performClick();
		// Clears the intents the home screen started during setup, so the one read next comes from
		// the order history tap.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.layout_personal_order_history).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static ListView orderList(Activity history) {
		return (ListView) history.findViewById(R.id.listview_activity_order_history);
	}

	/** The text of a view in the list's row for the n-th order (the list has a header row first). */
	private static String rowText(ListView list, int order, int viewId) {
		// Position order + 1 skips the header row.
		View row = list.getAdapter().getView(order + 1, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	/** The orders shown: the rows between the list's header and footer. */
	private static int orders(ListView list) {
		// Before any data arrives there is no adapter, counted as 0; otherwise the header and
		// footer rows are taken off.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void addOrder(String userId, String orderId, String courseId) {
		JSONObject order = new JSONObject();
		order.put("orderId", orderId);
		order.put("userId", userId);
		order.put("courseId", courseId);
		order.put("orderNo", "WKY" + orderId);
		order.put("orderState", "已支付");
		// The minute is 10 plus the order id, so order "9" gets 10:19 and order "12" gets 10:22;
		// ids up to 49 keep the minute valid.
		order.put("orderTime", "2025-05-01 10:" + (10 + Integer.parseInt(orderId)) + ":00");
		order.put("orderMoney", "20.00");
		host.server.data().getJSONArray("orders").add(order);
	}

	@Test
	public void orderHistoryListsTheUsersOrdersNewestFirst() throws Exception {
		logIn("1", "张三");

		Intent next = tapOrderHistoryInPersonalCentre();

		assertEquals(CourseOrderHistoryActivity.class.getName(), next.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(CourseOrderHistoryActivity.class, next).setup().get();
		final ListView list = orderList(history);
		// The list loads asynchronously; once rows appear, there should be exactly the fixture's
		// two orders for user 1.
		AppHost.waitUntil(() -> orders(list) > 0);
		assertEquals(2, orders(list));
		assertEquals("订单号：WKY20250402002", rowText(list, 0, R.id.course_order_number));
		assertEquals("待支付", rowText(list, 0, R.id.course_order_state));
		assertEquals("基层治理法规解读", rowText(list, 0, R.id.course_order_name));
		assertEquals("微课云学院", rowText(list, 0, R.id.course_order_info));
		// The list shows the amount actually paid; the detail test shows it as 15.00 less 3.00
		// off, which gives 12.00.
		assertEquals("￥12.00", rowText(list, 0, R.id.course_order_price));
		assertEquals("订单号：WKY20250301001", rowText(list, 1, R.id.course_order_number));
		// The error panel stays hidden when orders load.
		assertEquals(View.GONE, history.findViewById(R.id.error_layout).getVisibility());
	}

	@Test
	public void tappedOrderOpensItsDetail() throws Exception {
		logIn("1", "张三");
		Activity history = Robolectric.buildActivity(CourseOrderHistoryActivity.class).setup().get();
		final ListView list = orderList(history);
		AppHost.waitUntil(() -> orders(list) > 0);

		// Position 1 is the first order after the header; no row view is passed.
		list.performItemClick(null, 1, 0);

		Intent next = shadowOf(history).getNextStartedActivity();
		assertEquals(CourseOrderDetailActivity.class.getName(), next.getComponent().getClassName());
		final Activity detail = Robolectric.buildActivity(CourseOrderDetailActivity.class, next).setup().get();
		// The detail screen toasts "获取成功" once its fetch has returned, so the fields are filled
		// after this wait.
		AppHost.waitUntil(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单号：WKY20250402002", text(detail, R.id.course_order_number));
		assertEquals("2025-04-02 15:00:00", text(detail, R.id.course_order_date));
		assertEquals("基层治理法规解读", text(detail, R.id.course_order_name));
		assertEquals("微课云学院", text(detail, R.id.course_order_info));
		assertEquals("待支付", text(detail, R.id.course_order_state));
		assertEquals("15.00", text(detail, R.id.course_order_price));
		assertEquals("3.00", text(detail, R.id.course_order_on_sale));
		assertEquals("12.00", text(detail, R.id.course_order_actual_paymentprice));
	}

	@Test
	public void ordersNeedALoggedInUser() throws Exception {
		// An empty user id counts as not logged in.
		logIn("", "");

		Intent next = tapOrderHistoryInPersonalCentre();

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
		// Opened directly without a session, the history screen gives its own not-logged-in toast,
		// worded differently from the home screen's.
		Robolectric.buildActivity(CourseOrderHistoryActivity.class).setup();
		assertEquals("您未登录,请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userWithoutOrdersGetsReloadPanel() throws Exception {
		logIn("2", "李四");
		final Activity history = Robolectric.buildActivity(CourseOrderHistoryActivity.class).setup().get();
		final View reload = history.findViewById(R.id.layout_reload);
		// User "2" has no fixture orders, so the reload panel appears with the empty-history text.
		AppHost.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals("暂时没有订单~点击可刷新", text(history, R.id.reload_text));

		addOrder("2", "9", "2");
		// After an order is added, a tap on the panel loads again and the list replaces the panel.
		reload.performClick();

		final ListView list = orderList(history);
		AppHost.waitUntil(() -> orders(list) == 1);
		assertEquals(View.GONE, reload.getVisibility());
	}

	@Test
	public void longHistoryLoadsPageByPageAndRefreshStartsOver() throws Exception {
		logIn("1", "张三");
		// Adds orders "3" to "12" for user 1, ten more, so with the fixture's two there are
		// twelve, more than one page of ten.
		for (int i = 3; i <= 12; i++) {
			addOrder("1", String.valueOf(i), "2");
		}
		CourseOrderHistoryActivity history = Robolectric.buildActivity(CourseOrderHistoryActivity.class).setup().get();
		final ListView list = orderList(history);
		AppHost.waitUntil(() -> orders(list) == 10);

		history.onLoadMore();
		// The second page adds the remaining two, the last being the fixture's oldest order.
		AppHost.waitUntil(() -> orders(list) == 12);
		assertEquals("订单号：WKY20250301001", rowText(list, 11, R.id.course_order_number));

		history.onLoadMore();
		// A third request finds nothing more; the app toasts and keeps its twelve rows.
		AppHost.waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, orders(list));

		history.onRefresh();
		// Refresh starts from the first page again, so the list goes back to ten rows.
		AppHost.waitUntil(() -> orders(list) == 10);
		// The newest order comes first: order 12, dated 2025-05-01 10:22, is newer than every
		// other order.
		assertEquals("订单号：WKY12", rowText(list, 0, R.id.course_order_number));
		assertTrue(history.findViewById(R.id.layout_reload).getVisibility() != View.VISIBLE);
	}
}
