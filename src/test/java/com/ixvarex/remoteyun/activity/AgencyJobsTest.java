/*
 * Robolectric tests that drive the home screen, an agency's intro page and the share browser
 * against the AppHost rule's server. They assert on list rows, dialogs, toasts and the intents
 * each tap starts. Each test first writes a session with logIn and, where needed, grants
 * authorisations on the host. It then builds the screen and waits until its list holds the
 * expected number of rows before tapping. The share-browser tests also start a local HttpServer
 * through page(), and tearDown stops it after the test.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The agencies' course lists on the home screen (recommended courses with the purchase check, categories, unfinished
 * tasks), a recommended agency's own course and category pages, and the share browser.
 */
@RunWith(RobolectricTestRunner.class)
public class AgencyJobsTest {

	/**
	 * A new rule instance per test, since JUnit makes a fresh test object for each test; its
	 * grantAuthorization calls decide whether a paid course opens directly or shows a dialog.
	 */
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Only the share-browser tests create this server through page(), so it stays null in the
	 * others, which is what tearDown checks.
	 */
	private HttpServer site;

	@After
	public void tearDown() {
		if (site != null) {
			// A delay of 0 stops the server without waiting for open exchanges, freeing its port
			// before the next test.
			site.stop(0);
		}
	}

	/** The session LoginActivity stores for a user ("" logs out). */
	private static void logIn(String userId, boolean certified, String circleStatus) {
		// commit() writes synchronously, so an activity built right after this call already reads
		// the new session. An empty userId with an empty circle status is how the tests play a
		// guest. The phone is derived from the id, e.g. "1" gives "13800000001". A circleStatus of
		// "1" is the value the sharing test uses for a user barred from posting to the circle.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("userid", userId).putString("username", "张三").putString("userPhone", "1380000000" + userId)
				.putString("password", "123456").putString("default_customerid", "1").putString("customerId", "1")
				.putString("customerName", "微课云学院").putBoolean("isCertification", certified)
				.putString("CircleStatus", circleStatus).commit();
	}

	/**
	 * Missing keys come back as "" rather than null.
	 */
	private static String settings(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, "");
	}

	private static ListView courses(Activity activity) {
		// The pull-to-refresh widget wraps the real ListView; taps and counts must go to the view
		// getRefreshableView returns.
		return ((PullToRefreshListView) activity.findViewById(R.id.listview_activity_agency_courses)).getRefreshableView();
	}

	private static int count(ListView list) {
		// The adapter is null until the first load finishes, so this reports 0 instead of
		// throwing, which lets waitUntil poll it from the start.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The home screen once its recommended list shows the current agency's three courses. */
	private Activity home() throws Exception {
		// setup() takes the activity through create, start and resume, which starts its
		// asynchronous loads.
		Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		final ListView list = courses(home);
		// The home list loads off the main thread, so rows are tapped only after all three courses
		// are in.
		AppHost.waitUntil(() -> count(list) == 3);
		// Drops intents started while the screen was set up, so a later getNextStartedActivity
		// sees only what the test's own tap started.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** Taps a course row and returns the buy dialog's text, or null when no dialog shows. */
	private static String tapCourse(ListView list, int position) {
		// A null view is enough here: the position alone selects the course row the click listener
		// reads.
		list.performItemClick(null, position, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can return an earlier dialog that was already dismissed, so isShowing is
		// what tells a new buy dialog from a stale one.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		String text = ((TextView) dialog.findViewById(R.id.dialog_price)).getText().toString();
		// Cancelling closes the dialog so the next tap in the same test starts from a clean state;
		// the assertion checks that cancel really dismisses it.
		dialog.findViewById(R.id.btn_dialog_buy_cancel).performClick();
		assertFalse(dialog.isShowing());
		return text;
	}

	private static void assertOpensCourse(Activity from, String courseId, String userId) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(courseId, next.getStringExtra("courseId"));
		assertEquals(userId, next.getStringExtra("userId"));
	}

	// ------------------------------------------------------------ home: recommended courses and the purchase check

	@Test
	public void grantedUserOpensPaidCourseFromHomeList() throws Exception {
		host.grantAuthorization("1", "1");
		logIn("1", true, "0");
		Activity home = home();

		// A null result means no buy dialog appeared, so row 1, a paid course, went straight to
		// course 2's detail page.
		assertNull(tapCourse(courses(home), 1));

		assertOpensCourse(home, "2", "1");
	}

	@Test
	public void paidCourseStaysClosedWithoutAuthorisationButFreeOneOpens() throws Exception {
		logIn("5", false, "0");
		Activity home = home();
		ListView list = courses(home);

		// User 5 has no authorisation at all, so the paid row 1 shows the "not open" text and
		// nothing starts; the free row 0 still opens course 1.
		assertEquals("非常抱歉，该课程暂未对外开放", tapCourse(list, 1));
		assertNull(shadowOf(home).getNextStartedActivity());

		assertNull(tapCourse(list, 0));
		assertOpensCourse(home, "1", "5");
	}

	@Test
	public void expiredAuthorisationShowsExpiredDialogWithEachCoursesPrice() throws Exception {
		logIn("1", false, "0");
		Activity home = home();
		ListView list = courses(home);

		// User 1 is not granted here but still gets the expired text, which ends with the tapped
		// course's own price: row 1 shows 20 and row 2 shows 15.
		assertEquals("您购买的课程服务已到期，请购买\n课程价格20", tapCourse(list, 1));
		assertEquals("您购买的课程服务已到期，请购买\n课程价格15", tapCourse(list, 2));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void guestIsSentToLoginForPaidCourse() throws Exception {
		// A guest tapping a paid course sees no dialog and is sent to the login screen instead.
		logIn("", false, "");
		Activity home = home();

		assertNull(tapCourse(courses(home), 1));

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("flag", 0));
	}

	// ------------------------------------------------------------ home: categories and unfinished tasks

	@Test
	public void homeCategoriesOpenSubCategoriesOrTheirCourses() throws Exception {
		logIn("1", true, "0");
		host.grantAuthorization("1", "1");
		Activity home = home();
		// Switching to the category tab makes it load its own list, which is awaited before
		// tapping.
		home.findViewById(R.id.button_course_sort).performClick();
		final ListView list = (ListView) home.findViewById(R.id.listview_fragment_course_sort);
		AppHost.waitUntil(() -> count(list) == 2);

		// The first category carries two sub-categories and opens the sub-category screen with
		// them as sonList. The second has none, so it goes straight to its course list with its
		// classId and className.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CourseSonSortActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("党的理论", next.getStringExtra("title"));
		assertEquals(2, ((List<?>) next.getSerializableExtra("sonList")).size());

		list.performItemClick(null, 1, 0);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(CourseSortSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("classId"));
		assertEquals("政策法规", next.getStringExtra("className"));
	}

	@Test
	public void homeUnfinishedTasksOpenLiveTaskAndRefuseExpiredOne() throws Exception {
		logIn("1", true, "0");
		host.grantAuthorization("1", "1");
		Activity home = home();
		// The unfinished-task tab loads two tasks: row 0 with a deadline far ahead, row 1 already
		// past.
		home.findViewById(R.id.button_no_finished).performClick();
		final ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_fragment_my_finished)).getRefreshableView();
		AppHost.waitUntil(() -> count(list) == 2);

		// An expired task only shows a toast and starts nothing.
		list.performItemClick(null, 1, 0);
		assertEquals("任务已过期，您不能完成任务嘞~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// A live task opens its details with its id, name and deadline passed as extras.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("taskId"));
		assertEquals("党史专题学习任务", next.getStringExtra("taskName"));
		assertEquals("2099-07-31 23:59:59", next.getStringExtra("taskTime"));
	}

	// ------------------------------------------------------------ a recommended agency's pages

	@Test
	public void recommendedAgencyShowsItsCoursesAndCategories() throws Exception {
		host.grantAuthorization("1", "1");
		host.grantAuthorization("1", "2");
		logIn("1", true, "0");
		Activity home = home();
		PullToRefreshListView agencies = (PullToRefreshListView) home.findViewById(R.id.listview_fragment_introduce_customers);
		// The recommended-agency list loads only when pulled, so the refresh is triggered by hand
		// before waiting for its three rows.
		agencies.doPullRefreshing(false, 0);
		final ListView agencyList = agencies.getRefreshableView();
		AppHost.waitUntil(() -> count(agencyList) == 3);
		agencyList.performItemClick(null, 1, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ServiceCustomerIntroActivity.class.getName(), next.getComponent().getClassName());

		// The intent the home screen started is fed into a new activity, since Robolectric does
		// not launch started activities by itself.
		Activity intro = Robolectric.buildActivity(ServiceCustomerIntroActivity.class, next).setup().get();
		assertEquals("新城区党员教育中心", ((TextView) intro.findViewById(R.id.textview_public_top_title)).getText().toString());
		// Opening an agency's page switches the session's customerId to that agency, here "2".
		assertEquals("2", settings("customerId"));
		final ListView list = courses(intro);
		AppHost.waitUntil(() -> count(list) == 1);
		// User 1 was granted for this agency, so its one course, course 4, opens without a dialog.
		assertNull(tapCourse(list, 0));
		assertOpensCourse(intro, "4", "1");

		intro.findViewById(R.id.button_course_sort).performClick();
		final ListView classes = (ListView) intro.findViewById(R.id.listview_fragment_course_sort);
		AppHost.waitUntil(() -> count(classes) == 1);
		classes.performItemClick(null, 0, 0);
		next = shadowOf(intro).getNextStartedActivity();
		assertEquals(CourseSortSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("classId"));
	}

	/** An agency's page as the recommended list opens it. */
	private Activity agencyPage(String customerId, String customerName, final int courses) throws Exception {
		// Builds the same customerId and customerName extras the recommended list passes, without
		// going through the home screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCustomerIntroActivity.class);
		intent.putExtra("customerId", customerId);
		intent.putExtra("customerName", customerName);
		Activity intro = Robolectric.buildActivity(ServiceCustomerIntroActivity.class, intent).setup().get();
		final ListView list = courses(intro);
		AppHost.waitUntil(() -> count(list) == courses);
		return intro;
	}

	@Test
	public void agencyPageKeepsPaidCoursesClosedWithoutRunningAuthorisation() throws Exception {
		logIn("1", false, "0");

		// Agency 3 shows the "not open" text for its paid course, while agency 1 shows the expired
		// text with each course's price, as on the home screen.
		Activity none = agencyPage("3", "碑林区社区学院", 1);
		assertEquals("非常抱歉，该课程暂未对外开放", tapCourse(courses(none), 0));
		assertNull(shadowOf(none).getNextStartedActivity());

		Activity expired = agencyPage("1", "微课云学院", 3);
		assertEquals("您购买的课程服务已到期，请购买\n课程价格20", tapCourse(courses(expired), 1));
		assertEquals("您购买的课程服务已到期，请购买\n课程价格15", tapCourse(courses(expired), 2));
		assertNull(shadowOf(expired).getNextStartedActivity());
	}

	// ------------------------------------------------------------ share browser

	/** A web page of some other site, with a title and one picture. */
	private String page() throws Exception {
		// Port 0 lets the system pick a free port; the base URL is built from the port actually
		// bound.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		// Every path gets the same page, so "news.html" is only a name. The image points back at
		// this server, which lets the test predict the picture URL the browser extracts.
		site.createContext("/", ex -> {
			byte[] body = ("<html><head><title>学习心得</title></head><body><p>正文</p><img src=\"" + base
					+ "pic.png\"/></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The body length is known up front, so it is sent as a fixed Content-Length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		site.start();
		return base + "news.html";
	}

	private Activity browse(String url) {
		// An ACTION_VIEW intent carrying the URL as data, the way a link opened from elsewhere
		// arrives.
		return Robolectric.buildActivity(shareBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
	}

	@Test
	public void sharedLinkOpensInBrowserAndSharesToCircle() throws Exception {
		logIn("1", true, "0");
		String url = page();
		final Activity browser = browse(url);
		// The error layout hides once the page has loaded, which is when the title and picture are
		// known.
		AppHost.waitUntil(() -> browser.findViewById(R.id.error_layout).getVisibility() == View.GONE);

		browser.findViewById(R.id.title_right_tv).performClick();

		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(PostMessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("sendType"));
		assertEquals("学习心得", next.getStringExtra("linkTitle"));
		// linkPhoto is the page's image URL: the page URL with news.html swapped for pic.png.
		assertEquals(url.replace("news.html", "pic.png"), next.getStringExtra("linkPhoto"));
		assertEquals(url, next.getStringExtra("releaseUrl"));

		// Back does not leave at once; it shows a confirmation dialog, and only its confirm button
		// finishes the browser.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog leave = ShadowDialog.getLatestDialog();
		assertTrue(leave.isShowing());
		leave.findViewById(R.id.btn_dialog_buy_confirm).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void sharingNeedsLoginAndCirclePermission() throws Exception {
		String url = page();
		logIn("", false, "");
		Activity guest = browse(url);
		// A guest pressing share is sent to login; a logged-in user with circle status "1" gets a
		// refusal toast and nothing starts.
		guest.findViewById(R.id.title_right_tv).performClick();
		Intent next = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("flag", 0));

		logIn("3", true, "1");
		Activity barred = browse(url);
		barred.findViewById(R.id.title_right_tv).performClick();
		assertEquals("对不起~您还木有发圈子的权限嚄", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(barred).getNextStartedActivity());
	}
}
