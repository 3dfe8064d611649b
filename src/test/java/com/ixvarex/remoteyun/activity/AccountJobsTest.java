/*
 * Drives account screens built by Robolectric against the AppHost backend replacement. Some tests
 * reach a screen through the real start-up path (splash, or AppHost.logIn), while others write a
 * logged-in session straight into preferences. Each test checks three things: the screen's views,
 * the next intent or result it produces, and the backend records and preferences that the app's
 * requests changed. Results between screens are passed by hand with receiveResult, because each
 * activity is built on its own.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs after start-up: the agency promotion page, changing the password, completing the area (with the town
 * pick) after login, and picking the branch on the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * The same preferences file the app reads its session from.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** User 1 logged in, as LoginActivity stores it. */
	private static void loggedInAsUser1() {
		// Writes the keys the app reads for a logged-in user 1, so the profile screens open
		// without a real login.
		settings().edit().putString("userid", "1").putString("userPhone", "13800000001").putString("password", "123456")
				.putString("username", "张三").putString("default_customerid", "1").putString("customerId", "1")
				.putString("AreaName", "新城区").putString("townId", "1").putString("townName", "西一路街道")
				.putString("branchName", "西一路社区党支部").putBoolean("isload", true).commit();
	}

	/**
	 * Looks the user up in the backend replacement's live data, so tests see what the app's
	 * requests changed. It returns null if no user has that id.
	 */
	private static JSONObject user(AppHost host, String userId) {
		for (Object u : host.server.data().getJSONArray("users")) {
			if (userId.equals(((JSONObject) u).getString("userId"))) {
				return (JSONObject) u;
			}
		}
		return null;
	}

	private Activity startIntroduce(String promotionUrl) throws Exception {
		return Robolectric.buildActivity(IntroduceActivity.class, introduceIntent(promotionUrl)).setup().get();
	}

	/** Starts the launcher with a stored account of user 5, whose agency has a promotion, and gives the promotion's intent. */
	private Intent introduceIntent(String promotionUrl) throws Exception {
		// Entry 1 of the seeded agencies is the one user 5's login leads to. Overriding its
		// promotion address lets each test choose an image or a web page.
		host.server.data().getJSONArray("customers").getJSONObject(1).put("introduceUrl", promotionUrl);
		// Marks the version as welcomed, so the splash takes the stored-account path instead of
		// the first-start one.
		RuntimeEnvironment.getApplication().getSharedPreferences("apptag", Context.MODE_PRIVATE).edit().putString("iswelcome", "1.0").commit();
		settings().edit().putString("userid", "5").putString("userPhone", "13800000005").putString("password", "123456").commit();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.waitUntil(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Checked here so that every promotion test starts from a real hand-off from the splash
		// screen.
		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(promotionUrl, next.getStringExtra("introduceUrl"));
		return next;
	}

	@Test
	public void webPromotionShowsInWebViewAndReloadsAfterError() throws Exception {
		final String page = host.base + "files/introduce2.html";
		// An HTML address is shown in the WebView, with the image view (open) GONE.
		final Activity introduce = startIntroduce(page);
		WebView web = (WebView) introduce.findViewById(R.id.webView_introduce);
		View loading = introduce.findViewById(R.id.error_layout);
		View reload = introduce.findViewById(R.id.layout_reload);

		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, introduce.findViewById(R.id.open).getVisibility());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The error_layout view is the loading indicator while the page loads.
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Robolectric loads no pages, so the test calls the WebViewClient callbacks itself and
		// then idles the looper so their posted work runs.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		shadowOf(introduce.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the screen shows the reload layout with its retry
		// text.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", page);
		shadowOf(introduce.getMainLooper()).idle();
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals("加载错误，点击可重新加载", ((TextView) introduce.findViewById(R.id.reload_text)).getText().toString());
		// Loading a blank page first means the later last-loaded-URL check proves the reload tap
		// loaded the promotion again.
		web.loadUrl("about:blank");
		reload.performClick();
		shadowOf(introduce.getMainLooper()).idle();
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// After the error and the reload, the screen still moves on to home without a tap.
		AppHost.waitUntil(() -> introduce.isFinishing());
		assertEquals(HomePageActivity.class.getName(), shadowOf(introduce).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingPromotionImageOpensHomeAtOnceAndOnlyOnce() throws Exception {
		Activity introduce = startIntroduce(host.base + "files/introduce2.jpg");
		assertEquals(View.VISIBLE, introduce.findViewById(R.id.open).getVisibility());

		// A tap on the image starts home at once, without waiting for the screen's own timer.
		introduce.findViewById(R.id.open).performClick();

		assertTrue(introduce.isFinishing());
		assertEquals(HomePageActivity.class.getName(), shadowOf(introduce).getNextStartedActivity().getComponent().getClassName());
		// After three seconds a null next intent shows that the tap left no second start of home
		// behind.
		Thread.sleep(3000);
		assertNull(shadowOf(introduce).getNextStartedActivity());
	}

	@Test
	public void leavingThePromotionEarlyOpensNoHome() throws Exception {
		ActivityController<IntroduceActivity> introduce = Robolectric.buildActivity(IntroduceActivity.class,
				introduceIntent(host.base + "files/introduce2.jpg")).setup();
		// Destroying the screen before it moves on must also keep home from being started.
		introduce.pause().stop().destroy();
		Thread.sleep(3000);
		assertNull(shadowOf(introduce.get()).getNextStartedActivity());
	}

	/** Opens the change-password screen from the profile, as the title bar's right button does. */
	private Activity openChangePassword() {
		loggedInAsUser1();
		Activity infos = Robolectric.buildActivity(MyInfosActivity.class).setup().get();
		// The title bar's right button on the profile opens the change-password screen.
		infos.findViewById(R.id.title_right_tv).performClick();
		Intent next = shadowOf(infos).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
	}

	private static void changePassword(Activity change, String oldPassword, String newPassword) {
		((EditText) change.findViewById(R.id.edittext_old_password)).setText(oldPassword);
		((EditText) change.findViewById(R.id.edittext_new_password)).setText(newPassword);
		// Any validation error appears on the fields before a request is sent.
		change.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void changePasswordLogsOutToLogin() throws Exception {
		final Activity change = openChangePassword();
		EditText account = (EditText) change.findViewById(R.id.edittext_login_username);
		assertEquals("13800000001", account.getText().toString());
		// The account field is filled from the stored phone and cannot be edited.
		assertFalse(account.isEnabled());

		changePassword(change, "123456", "abc123");
		AppHost.waitUntil(() -> change.isFinishing());

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The backend record now holds the new password, so the change reached the server.
		assertEquals("abc123", user(host, "1").getString("passWord"));
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// After a change the user is logged out: the login screen gets flag 2 and the stored id
		// and password are emptied.
		assertEquals(2, next.getIntExtra("flag", 0));
		// The "x" default tells a key written as empty apart from a missing key.
		assertEquals("", settings().getString("userid", "x"));
		assertEquals("", settings().getString("password", "x"));
		assertTrue(settings().getBoolean("isreqtui", false));
	}

	@Test
	public void wrongOldOrBadNewPasswordKeepsTheLogin() throws Exception {
		final Activity change = openChangePassword();
		final EditText oldField = (EditText) change.findViewById(R.id.edittext_old_password);
		EditText newField = (EditText) change.findViewById(R.id.edittext_new_password);

		// An empty old password, then new passwords of 5 and 17 characters, on both sides of the 6
		// to 16 limit; each is refused on the field.
		changePassword(change, "", "abc123");
		assertEquals("请输入旧密码", oldField.getError().toString());
		changePassword(change, "123456", "abc12");
		assertEquals("请输入6到16位密码", newField.getError().toString());
		changePassword(change, "123456", "abcdefghij1234567");
		assertEquals("请输入6到16位密码", newField.getError().toString());

		// A wrong old password is refused by the backend: a toast, both fields cleared, the screen
		// stays open, and neither the password nor the session changes.
		changePassword(change, "000000", "abc123");
		AppHost.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", oldField.getText().toString());
		assertEquals("", newField.getText().toString());
		assertFalse(change.isFinishing());
		assertNull(shadowOf(change).getNextStartedActivity());
		assertEquals("123456", user(host, "1").getString("passWord"));
		assertEquals("1", settings().getString("userid", ""));
	}

	/** Logs user 3 (no area yet) in on a first start and returns the area screen the login opens. */
	private Activity logInToPerfectArea() throws Exception {
		// Goes through splash and login. User 3 has no area yet, so the login opens the area
		// screen instead of home.
		Intent next = AppHost.logIn("13800000003", "123456");
		assertEquals(PerfectAreaActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PerfectAreaActivity.class, next).setup().get();
	}

	/** Waits for a town or branch list to fill, taps its row and returns the result it hands back. */
	private static Intent pick(final Activity list, int count, int row) throws Exception {
		// The town and branch lists both use the town_listview id.
		final ListView rows = (ListView) list.findViewById(R.id.town_listview);
		// Waits for the list request's rows to arrive before tapping.
		AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
		shadowOf(rows).performItemClick(row);
		assertTrue(list.isFinishing());
		// The list screens return 200 as their result code, not RESULT_OK.
		assertEquals(200, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	@Test
	public void completeAreaWithTownAfterLogin() throws Exception {
		final Activity perfect = logInToPerfectArea();
		assertEquals("完善区域信息", ((TextView) perfect.findViewById(R.id.textview_public_top_title)).getText().toString());

		perfect.findViewById(R.id.layout_usertown).performClick();
		ShadowActivity.IntentForResult townRequest = shadowOf(perfect).getNextStartedActivityForResult();
		assertEquals(TownListActivity.class.getName(), townRequest.intent.getComponent().getClassName());
		// The area screen passes the user's area id on to the town list.
		assertEquals("610102", townRequest.intent.getStringExtra("areaId"));
		Activity towns = Robolectric.buildActivity(TownListActivity.class, townRequest.intent).setup().get();
		// Row index 1 of two towns is the town with id 2.
		Intent town = pick(towns, 2, 1);
		assertEquals("2", town.getStringExtra("townId"));
		// Hands the town result to the area screen by hand, since Robolectric does not pass
		// results between activities built separately.
		shadowOf(perfect).receiveResult(townRequest.intent, 200, town);
		assertEquals("长乐中路街道", ((TextView) perfect.findViewById(R.id.tv_usertown)).getText().toString());

		perfect.findViewById(R.id.btn_PerfectArea).performClick();
		AppHost.waitUntil(() -> perfect.isFinishing());

		// Saving the area completes the login: a toast, home, and the backend user record gains
		// the area and town.
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals(HomePageActivity.class.getName(), shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
		JSONObject user3 = user(host, "3");
		assertEquals("610102", user3.getString("areaId"));
		assertEquals("2", user3.getString("townId"));
		assertEquals("陕西省 西安市 新城区", settings().getString("AreaName", ""));
		assertEquals("长乐中路街道", settings().getString("townName", ""));
		assertEquals("2", settings().getString("townId", ""));
		assertEquals("3", settings().getString("userid", ""));
	}

	@Test
	public void leavingAreaScreenUnsavedLogsOut() throws Exception {
		Activity perfect = logInToPerfectArea();
		assertEquals("3", settings().getString("userid", ""));

		// Leaving with the back key before saving logs the user out.
		perfect.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(perfect.isFinishing());
		assertEquals("", settings().getString("userid", "x"));
		assertEquals("", settings().getString("AreaName", "x"));
		// The backend keeps an empty area id for user 3, so nothing was saved.
		assertEquals("", user(host, "3").getString("areaId"));
	}

	@Test
	public void pickBranchOnProfile() throws Exception {
		loggedInAsUser1();
		Activity infos = Robolectric.buildActivity(MyInfosActivity.class).setup().get();

		infos.findViewById(R.id.view_userbranch).performClick();
		ShadowActivity.IntentForResult request = shadowOf(infos).getNextStartedActivityForResult();
		assertEquals(BranchListActivity.class.getName(), request.intent.getComponent().getClassName());
		// The branch list is opened with the stored town id.
		assertEquals("1", request.intent.getStringExtra("townId"));
		Activity branches = Robolectric.buildActivity(BranchListActivity.class, request.intent).setup().get();
		assertEquals("选择支部", ((TextView) branches.findViewById(R.id.textview_public_top_title)).getText().toString());
		Intent branch = pick(branches, 2, 1);
		assertEquals("2", branch.getStringExtra("branchId"));
		shadowOf(infos).receiveResult(request.intent, 200, branch);

		// The picked branch's name replaces the profile's branch text.
		assertEquals("东七路社区党支部", ((TextView) infos.findViewById(R.id.tv_userbranch)).getText().toString());
	}

	@Test
	public void listsFilterByNameAndShowWhenEmpty() throws Exception {
		// Only a user id is stored, which is enough for the list screens in this test.
		settings().edit().putString("userid", "1").commit();
		Activity towns = Robolectric.buildActivity(TownListActivity.class, new Intent().putExtra("areaId", "610102")).setup().get();
		final ListView rows = (ListView) towns.findViewById(R.id.town_listview);
		AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		EditText query = (EditText) towns.findViewById(R.id.query);
		// Filtering happens on the spot by name: the count drops without waiting for a request.
		query.setText("长乐");
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, towns.findViewById(R.id.search_clear).getVisibility());
		// The clear button empties the query and brings back the full list.
		towns.findViewById(R.id.search_clear).performClick();
		assertEquals("", query.getText().toString());
		assertEquals(2, rows.getAdapter().getCount());

		// an area without towns, and a branch list opened before any town was chosen
		Activity[] empties = { Robolectric.buildActivity(TownListActivity.class, new Intent().putExtra("areaId", "610103")).setup().get(),
				Robolectric.buildActivity(BranchListActivity.class, new Intent().putExtra("townId", (String) null)).setup().get() };
		// An area with no towns and a branch list with no town id both end in the reload layout
		// with the no-data text, and the loading indicator hidden.
		for (Activity empty : empties) {
			final View reload = empty.findViewById(R.id.layout_reload);
			AppHost.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
			assertEquals("暂无数据~请稍后重试", ((TextView) empty.findViewById(R.id.reload_text)).getText().toString());
			assertEquals(View.GONE, empty.findViewById(R.id.error_layout).getVisibility());
		}
	}
}
