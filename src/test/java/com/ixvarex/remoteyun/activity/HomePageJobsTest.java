/*
 * Drives HomePageActivity under Robolectric, starting from settings written the way a login leaves
 * them, and checks the home screen's behaviour against the host's server data. Each test first
 * seeds authorisations or server records, then calls loggedIn, opens home with openHome or
 * openHomeLoaded, and waits on views with AppHost.waitUntil before it asserts. Only one home is
 * open at a time: openHome closes the previous controller, and tearDown closes the last one. The
 * tests write static Constants fields such as the login flags, the server base URL and the
 * certified agencies. Where a test changes the base URL or the agency list, it sets them back
 * itself.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.city_widget.DataPicker;
import com.ixvarex.remoteyun.fragment.mainpage.CourseSortFragment;
import com.ixvarex.remoteyun.fragment.mainpage.TestListFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYInfoFragment;
import com.ixvarex.remoteyun.service.UpdateService;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.time.WheelView;
import com.ixvarex.remoteyun.widget.utils.Constants;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's jobs, on HomePageActivity opened as the login opens it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {

	/**
	 * The host gives the tests the server data, the authorisations, the base URL, settle and
	 * waitUntil.
	 */
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * This application context is used for the settings store, for building intents and for
	 * sending push broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the open home's controller, or null when none is open; both closing helpers reset it
	 * to null, so calling them a second time does nothing.
	 */
	private ActivityController<HomePageActivity> controller;
	private HomePageActivity home;

	@After
	public void tearDown() {
		// Closing here settles the replies still under way while the activity is alive, so they do
		// not land in the next test.
		closeHome();
	}

	private SharedPreferences settings() {
		// This is the same private "settings" file the app reads; the tests clear it to act as a
		// guest.
		return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The settings LoginActivity stores after a phone login, and the flag it raises for a certified user. */
	private void loggedIn(String userId, String phone, String name, String defaultCustomerId, boolean certified) {
		// isreqtui is the opposite of certified, and isShowed starts false so an activation notice
		// can still appear; every user gets the same password.
		settings().edit().putString("default_customerid", defaultCustomerId).putString("userid", userId).putBoolean("isload", true)
				.putString("username", name).putString("password", "123456").putString("userPhone", phone)
				.putBoolean("isShowed", false).putBoolean("isCertification", certified).putString("CircleStatus", "0")
				.putBoolean("isreqtui", !certified).commit();
		// The static flags are set alongside the stored values so the in-memory login state
		// matches the settings.
		Constants.ISREQCERTIFICATION01 = certified;
		Constants.isLogin = true;
	}

	/** User 1, certified at agency 1 (its default agency). */
	private void certifiedUser() {
		// The arguments are user then agency; agency 1 here matches the default customer id passed
		// to loggedIn.
		host.grantAuthorization("1", "1");
		loggedIn("1", "13800000001", "张三", "1", true);
	}

	/** Opens home as the login does, with no extras, after closing the one opened before. */
	private void openHome() {
		// Closing first means each test that opens home twice still has just one activity resumed.
		closeHome();
		// setup() takes the activity through create, start and resume; the intent carries no
		// extras, as after a login.
		controller = Robolectric.buildActivity(HomePageActivity.class, new Intent(app, HomePageActivity.class)).setup();
		home = controller.get();
	}

	private void closeHome() {
		if (controller != null) {
			// Settling before pause lets this home's pending replies arrive while it still lives,
			// which is the opposite order to leaveHomeAtOnce.
			host.settle();
			// The activity is stopped but not destroyed.
			controller.pause().stop();
			controller = null;
		}
	}

	/** Leaves home (destroys it) without letting the replies still under way in first, then lets them come. */
	private void leaveHomeAtOnce() {
		// Destroying before settle means every reply still under way reaches a destroyed activity;
		// repliesComingAfterHomeIsLeftAreDropped relies on this order.
		controller.pause().stop().destroy();
		controller = null;
		host.settle();
	}

	/** Opens home and waits until the agency's papers and news columns are shown. */
	private void openHomeLoaded() throws Exception {
		openHome();
		// openHome returns before any reply arrives, so the test waits until both adapters are
		// set, which shows the agency's data was loaded.
		AppHost.waitUntil(() -> papers().getAdapter() != null && news().getAdapter() != null);
	}

	private <T extends Fragment> T fragment(Class<T> type) {
		return fragment(type, home.getSupportFragmentManager());
	}

	/** The fragment of the type in the manager, or in the child manager of one of its fragments (a page's inner pages). */
	private static <T extends Fragment> T fragment(Class<T> type, FragmentManager manager) {
		// A manager with no fragments may report null, which is treated as not found.
		if (manager.getFragments() == null) {
			return null;
		}
		for (Fragment f : manager.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			// The search goes depth first, so a match inside an earlier page wins over a later
			// top-level fragment; null entries and fragments not added are not searched inside.
			T inner = f != null && f.isAdded() ? fragment(type, f.getChildFragmentManager()) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private ListView papers() {
		return (ListView) home.findViewById(R.id.listview_fragment_test_lists);
	}

	private ViewPager news() {
		return (ViewPager) home.findViewById(R.id.viewpager_news);
	}

	private ViewPager pager() {
		return (ViewPager) home.findViewById(R.id.viewpager_main);
	}

	/**
	 * There are two overloads because View and Activity share no supertype that declares
	 * findViewById.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		// Each call takes the recorded intent off the queue, so repeated calls return the
		// following starts and null once none are left.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Page 0's own reload strip, beside the inner pager whose pages have strips of their own. */
	private View coursesReloadStrip() {
		// The strip sits beside the inner pager in the same parent, so only direct children are
		// examined; the strips of the inner pages sit deeper and are not matched.
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.viewpager_course_sort).getParent();
		View strip = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			// If several children had this id, the loop would keep the last one; it returns null
			// if there are none.
			strip = frame.getChildAt(i).getId() == R.id.layout_reload ? frame.getChildAt(i) : strip;
		}
		return strip;
	}

	@Test
	public void tabsAndPagesFollowEachOtherAndLogoLeadsBackToCourses() throws Exception {
		certifiedUser();
		openHome();
		View search = home.findViewById(R.id.search_view);
		// On the first page the search view is hidden.
		assertEquals(View.GONE, search.getVisibility());

		// Tabs do not map to pages in order: rb_2 is page 0, rb_3 page 1, rb_1 page 2, rb_4 page 3
		// and rb_5 page 4.
		home.findViewById(R.id.tab_rb_3).performClick();
		assertEquals(1, pager().getCurrentItem());
		assertEquals(View.VISIBLE, search.getVisibility());
		home.findViewById(R.id.tab_rb_5).performClick();
		assertEquals(4, pager().getCurrentItem());

		// Moving the pager directly checks the other direction, in which the page selects its tab.
		pager().setCurrentItem(2);
		assertTrue(((RadioButton) home.findViewById(R.id.tab_rb_1)).isChecked());
		pager().setCurrentItem(3);
		assertTrue(((RadioButton) home.findViewById(R.id.tab_rb_4)).isChecked());

		// The logo goes back to page 0, checks rb_2 and hides the search view again.
		home.findViewById(R.id.imageview_topbar_logo).performClick();
		assertEquals(0, pager().getCurrentItem());
		assertTrue(((RadioButton) home.findViewById(R.id.tab_rb_2)).isChecked());
		assertEquals(View.GONE, search.getVisibility());
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsTheApk() throws Exception {
		// A version record whose id is 2, marked as not forced, so home treats it as newer and
		// offers an optional update.
		JSONObject version = new JSONObject();
		version.put("appVersionId", "2");
		version.put("isCompel", "0");
		version.put("appName", "微课云");
		version.put("appUrl", host.base + "files/weikeyun-2.0.apk");
		// 2097152 bytes is 2 × 1024 × 1024, which the dialog shows as "2.0MB".
		version.put("appSize", "2097152");
		version.put("appVersion", "2.0");
		version.put("appDescription", "修复已知问题");
		// The record is appended to the server's list of versions.
		host.server.data().getJSONArray("versions").add(version);
		certifiedUser();
		openHome();

		// The dialog only appears after the version reply, so the test waits for it.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		assertEquals("最新版本：2.0", text(content, R.id.dialog_apk_version_code));
		assertEquals("2.0MB", text(content, R.id.dialog_apk_size));
		assertEquals("修复已知问题", text(content, R.id.dialog_apk_update_content));
		// The dismiss button's label differs from the forced case below.
		assertEquals("稍后更新", text(content, R.id.update_c));

		content.findViewById(R.id.update_ok).performClick();
		assertFalse(dialog.isShowing());
		// Confirming closes the dialog and starts UpdateService with the apk url and the app name
		// as extras.
		Intent service = shadowOf(home).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(host.base + "files/weikeyun-2.0.apk", service.getStringExtra("appurl"));
		assertEquals("微课云", service.getStringExtra("titleId"));
	}

	@Test
	public void forcedUpdateCanOnlyBeTakenOrLeaveTheApp() throws Exception {
		// Here the existing first version record is edited instead: id 3 and isCompel "1" make the
		// update forced.
		host.server.data().getJSONArray("versions").getJSONObject(0).put("appVersionId", "3");
		host.server.data().getJSONArray("versions").getJSONObject(0).put("isCompel", "1");
		certifiedUser();
		openHome();
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A forced dialog cannot be closed by touching outside it; its one way out is the cancel
		// button, which finishes the activity.
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		View content = dialog.getWindow().getDecorView();
		assertEquals("取消", text(content, R.id.update_c));
		content.findViewById(R.id.update_c).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void switchAgencyReloadsHomeForTheChosenAgency() throws Exception {
		// With two authorisations the picker lists two agencies: index 0 is agency 1 and index 1
		// is agency 2.
		host.grantAuthorization("1", "1");
		host.grantAuthorization("1", "2");
		loggedIn("1", "13800000001", "张三", "1", true);
		openHomeLoaded();
		final View more = home.findViewById(R.id.imageview_topbar_more);
		// The more button only appears after the agency list has been loaded.
		AppHost.waitUntil(() -> more.getVisibility() == View.VISIBLE);
		assertEquals("时政要闻", news().getAdapter().getPageTitle(0));

		more.performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		DataPicker picker = (DataPicker) sheet.getContentView().findViewById(R.id.datapicker);
		assertEquals("微课云学院", picker.getDataText());
		((WheelView) picker.getChildAt(0)).setCurrentItem(1);
		sheet.getContentView().findViewById(R.id.title_r_tv).performClick();

		assertFalse(sheet.isShowing());
		// The chosen agency is written to customerId, customerName and default_customerid.
		assertEquals("2", settings().getString("customerId", ""));
		assertEquals("新城区党员教育中心", settings().getString("customerName", ""));
		assertEquals("2", settings().getString("default_customerid", ""));
		// The test waits until both lists have been replaced by agency 2's single news column and
		// single paper.
		AppHost.waitUntil(() -> news().getAdapter() != null && news().getAdapter().getCount() == 1
				&& papers().getAdapter() != null && papers().getAdapter().getCount() == 1);
		assertEquals("中心通知", news().getAdapter().getPageTitle(0));
		assertEquals("农技常识测试", text(papers().getAdapter().getView(0, null, papers()), R.id.textview_test_name));
		assertEquals("", text(home, R.id.textview_topbar_title));
	}

	@Test
	public void agencyListFallsBackToStoredAgenciesThenToReloadStrip() throws Exception {
		host.grantAuthorization("1", "1");
		host.grantAuthorization("1", "2");
		// With an empty default customer id, the first open has to choose the agency itself.
		loggedIn("1", "13800000001", "张三", "", true);
		openHomeLoaded();
		// Without a default agency, the last of two is taken and kept as the default.
		assertEquals("2", settings().getString("default_customerid", ""));
		assertEquals("2", settings().getString("customerId", ""));

		// The base URL is pointed where no reply comes, so the second open gets no agency list; it
		// still shows the two agencies kept from the first open.
		Constants.SERVER_BASE_URL = "http://127.0.0.1:1/";
		openHome();
		final View more = home.findViewById(R.id.imageview_topbar_more);
		AppHost.waitUntil(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(2, Constants.certificationCustoms.size());

		// With the settings and the kept list cleared, there is nothing to fall back on, so the
		// course page shows its reload strip.
		settings().edit().clear().commit();
		Constants.certificationCustoms = new ArrayList<ServiceCustom>();
		host.grantAuthorization("2", "1");
		loggedIn("2", "13800000002", "李四", "1", true);
		openHome();
		final View reload = coursesReloadStrip();
		AppHost.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals("服务器正忙~请稍后重试！", text(reload, R.id.reload_text));

		// The base URL is restored before the tap so that the retry reaches the host.
		Constants.SERVER_BASE_URL = host.base;
		reload.performClick();
		// A stored customerId of "1" shows that the retried agency list arrived; the strip then
		// hides and the title is shown.
		AppHost.waitUntil(() -> "1".equals(settings().getString("customerId", "")));
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals("微课云学习平台", text(home, R.id.textview_topbar_title));
	}

	@Test
	public void activationNoticeConfirmActivatesTheAuthorisationForGood() throws Exception {
		host.grantAuthorization("1", "1");
		host.grantAuthorization("1", "2");
		// an authorisation not yet activated, at the default agency, the second of two
		JSONArray auths = host.server.data().getJSONArray("auths");
		// The last auths entry is agency 2's, because it was granted second; activation "0" leaves
		// it not yet activated.
		auths.getJSONObject(auths.size() - 1).put("activation", "0");
		loggedIn("1", "13800000001", "张三", "2", true);
		openHome();

		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		View content = notice.getWindow().getDecorView();
		assertEquals("亲，恭喜您已获得新城区党员教育中心授权许可。", text(content, R.id.dialog_login_success_title2));
		// Showing the notice sets isShowed to true.
		assertTrue(settings().getBoolean("isShowed", false));

		content.findViewById(R.id.dialog_login_success_confirm).performClick();
		assertFalse(notice.isShowing());
		// Confirming sends the activation; the test waits until the server's record shows "1".
		AppHost.waitUntil(() -> "1".equals(auths.getJSONObject(auths.size() - 1).getString("activation")));
		host.settle();

		// switching to the first agency and back does not bring the notice again
		for (int agency = 0; agency < 2; agency++) {
			home.findViewById(R.id.imageview_topbar_more).performClick();
			PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((WheelView) ((DataPicker) sheet.getContentView().findViewById(R.id.datapicker)).getChildAt(0)).setCurrentItem(agency);
			sheet.getContentView().findViewById(R.id.title_r_tv).performClick();
			// Idling the main looper runs the work posted by the confirm before the settings are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(String.valueOf(agency + 1), settings().getString("customerId", ""));
		}
		assertFalse(notice.isShowing());
	}

	@Test
	public void courseSubTabsSwitchPagesAndPushedTaskShowsRedDots() throws Exception {
		certifiedUser();
		openHomeLoaded();
		View courses = fragment(CourseSortFragment.class).getView();
		ViewPager inner = (ViewPager) courses.findViewById(R.id.viewpager_course_sort);
		Button tests = (Button) courses.findViewById(R.id.button_test_lists);
		assertEquals("两学一做", tests.getText().toString());

		tests.performClick();
		// The tests button leads to inner page 2; the chosen button takes one colour and the
		// unchosen ones another.
		assertEquals(2, inner.getCurrentItem());
		assertEquals(Color.parseColor("#f6672a"), tests.getCurrentTextColor());
		assertEquals(Color.parseColor("#656565"), ((Button) courses.findViewById(R.id.button_course_introduce)).getCurrentTextColor());

		// a notice pushed without extras is taken in without harm
		Intent notice = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		notice.putExtra(JPushInterface.EXTRA_ALERT, "平台将于周日维护");
		app.sendBroadcast(notice);
		shadowOf(Looper.getMainLooper()).idle();

		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_TITLE, "新任务");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "请完成党史专题学习任务");
		push.putExtra(JPushInterface.EXTRA_MSG_ID, "m1");
		// The extra's customerId "1" matches the open agency, and msgType "0" marks a task.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"customerId\":\"1\",\"msgType\":\"0\",\"taskId\":\"1\"}");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		View taskDot = courses.findViewById(R.id.img_reddot_no_finished);
		assertEquals(View.VISIBLE, taskDot.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_reddot).getVisibility());
		// The red dot is also stored as redDot in the settings.
		assertTrue(settings().getBoolean("redDot", false));

		// swiped away from the tests and back: the dot stays
		inner.setCurrentItem(1);
		inner.setCurrentItem(2);
		assertEquals(View.VISIBLE, taskDot.getVisibility());

		// The unfinished-tasks button goes to page 3 and clears the task dot.
		courses.findViewById(R.id.button_no_finished).performClick();
		assertEquals(3, inner.getCurrentItem());
		assertEquals(View.GONE, taskDot.getVisibility());

		// swiped to the unfinished tasks, after a second task
		inner.setCurrentItem(0);
		// Only the message id changes, and the resent push shows the dot again while page 0 is
		// open.
		push.putExtra(JPushInterface.EXTRA_MSG_ID, "m2");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, taskDot.getVisibility());
		// Swiping to page 3, not only clicking the button, also clears it.
		inner.setCurrentItem(3);
		assertEquals(View.GONE, taskDot.getVisibility());
	}

	@Test
	public void newsTabListsTheAgencyColumnsAndOpensAnItem() throws Exception {
		certifiedUser();
		openHomeLoaded();
		home.findViewById(R.id.tab_rb_3).performClick();
		// Agency 1 has two news columns.
		assertEquals(2, news().getAdapter().getCount());
		assertEquals("党建动态", news().getAdapter().getPageTitle(1));

		// The list lives inside a page of the news pager, which is built after the columns arrive.
		AppHost.waitUntil(() -> news().findViewById(R.id.listview_fragment_wky_info_news) != null);
		final ListView list = ((PullToRefreshListView) news().findViewById(R.id.listview_fragment_wky_info_news)).getRefreshableView();
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertEquals("深入学习贯彻全会精神", text(list.getAdapter().getView(0, null, list), R.id.listview_item_news_title));
		// Clicking item 0 starts NewsDetailActivity with the item's informationId.
		list.performItemClick(null, 0, 0);
		Intent detail = nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("informationId"));
	}

	@Test
	public void agencyWithoutColumnsOrPapersShowsEmptyStrips() throws Exception {
		// Agency 3 has neither news columns nor papers.
		host.grantAuthorization("1", "3");
		loggedIn("1", "13800000001", "张三", "1", true);
		openHome();
		final View info = fragment(WKYInfoFragment.class).getView();
		// The news page and the paper page each show their own empty message in their reload
		// strip.
		AppHost.waitUntil(() -> "暂无数据，点击重新加载".equals(text(info, R.id.reload_text)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_reload).getVisibility());
		AppHost.waitUntil(() -> fragment(TestListFragment.class) != null
				&& "没有找到数据".equals(text(fragment(TestListFragment.class).getView(), R.id.reload_text)));
		// The default customer id is 1, but the user's only authorisation is at agency 3, and 3 is
		// stored as customerId.
		assertEquals("3", settings().getString("customerId", ""));
	}

	@Test
	public void paperListOpensTheTestWithThePaper() throws Exception {
		certifiedUser();
		openHomeLoaded();
		AppHost.waitUntil(() -> papers().getAdapter().getCount() == 1);
		View row = papers().getAdapter().getView(0, null, papers());
		assertEquals("党史知识测试一", text(row, R.id.textview_test_name));
		// The row shows the paper name and its question count.
		assertEquals("共2题", text(row, R.id.textview_test_question_number));

		papers().performItemClick(null, 0, 0);
		Intent test = nextStarted();
		assertEquals(SimulationMainActivity.class.getName(), test.getComponent().getClassName());
		// The test screen is opened with flag 1 and the paper's id, name, question count, time and
		// passing score as string extras.
		assertEquals(1, test.getIntExtra("flag", 0));
		assertEquals("1", test.getStringExtra("testpager_id"));
		assertEquals("党史知识测试一", test.getStringExtra("paperName"));
		assertEquals("2", test.getStringExtra("questionNumber"));
		assertEquals("30", test.getStringExtra("completeTime"));
		assertEquals("60", test.getStringExtra("qualifiedScore"));
	}

	@Test
	public void paperNeedsLoginAndCertification() throws Exception {
		// User 4 is logged in but not certified; their default agency 3 still lists one paper.
		loggedIn("4", "13800000004", "赵六", "3", false);
		openHomeLoaded();
		AppHost.waitUntil(() -> papers().getAdapter().getCount() == 1);
		papers().performItemClick(null, 0, 0);
		assertEquals("您暂时没有权限答题哟~", ShadowToast.getTextOfLatestToast());
		// The refusal is only a toast; no screen is started.
		assertNull(nextStarted());

		// With the settings cleared the user is a guest, so the same tap asks them to log in and
		// opens LoginActivity.
		settings().edit().clear().commit();
		Constants.certificationCustoms = new ArrayList<ServiceCustom>();
		openHomeLoaded();
		AppHost.waitUntil(() -> papers().getAdapter().getCount() == 1);
		papers().performItemClick(null, 0, 0);
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void searchOpensSearchOrAsksAGuestToLogIn() throws Exception {
		certifiedUser();
		openHome();
		// The search view is shown only off page 0, so tab rb_3 is chosen first.
		home.findViewById(R.id.tab_rb_3).performClick();
		home.findViewById(R.id.search_view).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

		// As a guest, tapping search shows a login prompt instead of opening SearchActivity.
		settings().edit().clear().commit();
		openHome();
		home.findViewById(R.id.tab_rb_3).performClick();
		home.findViewById(R.id.search_view).performClick();
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void findPageRowsOpenTheirScreens() throws Exception {
		certifiedUser();
		openHome();
		home.findViewById(R.id.tab_rb_4).performClick();
		assertEquals(3, pager().getCurrentItem());
		AppHost.waitUntil(() -> home.findViewById(R.id.layout_find_circles) != null);
		// rows and screens are paired by index; each click takes exactly one started intent off
		// the queue.
		int[] rows = { R.id.layout_find_circles, R.id.layout_find_photonews, R.id.layout_find_my_chats, R.id.layout_find_pioneer_list };
		Class<?>[] screens = { MyCirclesActivity.class, PhotoNewsActivity.class, ChatHistoryActivity.class, ParyBranchActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void unreadChatFromAFriendShowsTheFindTabDot() throws Exception {
		// a friend, signed in to the chat on this device, writes to the user; then the user logs in from the app's start
		final EMChatManager chat = EMChatManager.getInstance();
		// The callback is empty; the test waits on getCurrentUser instead to know the friend has
		// signed in to the chat.
		chat.login("13800000002", "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		AppHost.waitUntil(() -> "13800000002".equals(chat.getCurrentUser()));
		// The message goes to user 1's phone number, so it is unread when user 1 logs in.
		chat.sendTextMessage("13800000001", false, "今晚一起学习党史");
		host.grantAuthorization("1", "1");
		// AppHost.logIn returns the screen the login opens, which must be home.
		assertEquals(HomePageActivity.class.getName(), AppHost.logIn("13800000001", "123456").getComponent().getClassName());
		openHome();
		final View dot = home.findViewById(R.id.circle_reddot);
		// When home opens, the friend is not yet a contact, so no dot shows.
		assertEquals(View.GONE, dot.getVisibility());
		// the friends page keeps the friends as chat contacts; the count is made again when home shows again
		AppHost.waitUntil(() -> WeiKeApplication.getInstance().getContactList().containsKey("13800000002"));
		// Once the friend is a contact, a pause and resume makes the unread count again and shows
		// the dot.
		controller.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());

		home.findViewById(R.id.tab_rb_4).performClick();
		// Opening the find tab hides the dot.
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void repliesComingAfterHomeIsLeftAreDropped() throws Exception {
		certifiedUser();
		String base = Constants.SERVER_BASE_URL;
		// the agency list fails and the stored agency is taken; its news columns fail too
		settings().edit().putString("customerId", "1").putString("customerName", "微课云学院").commit();
		// The "down/" prefix makes every request fail, so the news page shows its network-failure
		// text.
		Constants.SERVER_BASE_URL = base + "down/";
		openHome();
		final View info = fragment(WKYInfoFragment.class).getView();
		AppHost.waitUntil(() -> "网络不是很好，点击重新加载".equals(text(info, R.id.reload_text)));
		Constants.SERVER_BASE_URL = base;
		// the news reloaded, home shown again (which asks for the points again), and left at once
		info.findViewById(R.id.layout_reload).performClick();
		controller.pause().resume();
		// Nothing is asserted here; the test passes as long as the late replies throw nothing
		// after the destroy.
		leaveHomeAtOnce();

		// with no agency stored, the course page's reload strip tapped and home left at once
		settings().edit().remove("customerId").commit();
		Constants.SERVER_BASE_URL = base + "down/";
		openHome();
		final View reload = coursesReloadStrip();
		AppHost.waitUntil(() -> reload.getVisibility() == View.VISIBLE && "服务器正忙~请稍后重试！".equals(text(reload, R.id.reload_text)));
		Constants.SERVER_BASE_URL = base;
		reload.performClick();
		leaveHomeAtOnce();
	}

	@Test
	public void coursePageMadeAgainShowsItsInnerPagesAgain() throws Exception {
		certifiedUser();
		openHomeLoaded();
		// the course page's view is dropped and made again while home lives, as a pager that lets its page go does
		CourseSortFragment courses = fragment(CourseSortFragment.class);
		// With commitNow, detaching drops the page's view and attaching builds it again, right
		// away, while home stays resumed.
		home.getSupportFragmentManager().beginTransaction().detach(courses).commitNow();
		home.getSupportFragmentManager().beginTransaction().attach(courses).commitNow();
		// The rebuilt view has to bring back the inner pages' paper list, both filled and shown.
		AppHost.waitUntil(() -> papers() != null && papers().getAdapter() != null && papers().getAdapter().getCount() == 1);
		assertTrue(papers().isShown());
	}

	@Test
	public void doubleBackExitsTheApp() throws Exception {
		certifiedUser();
		openHome();
		// The first Back only shows a toast.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second Back right after the first finishes home.
		assertTrue(home.isFinishing());
	}
}
