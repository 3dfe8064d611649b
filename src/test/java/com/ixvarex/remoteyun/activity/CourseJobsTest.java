/*
 * Drives the course screens through Robolectric against the server held by the AppHost rule. Each
 * test seeds login preferences and backend rows, taps rows and buttons, then checks the started
 * intents, toasts, dialogs, broadcasts and server tables. setUp builds a real VideoService and
 * registers durations for the seeded media, so the course screen can bind and play. The helpers
 * build on each other: tapCourse opens a category list and taps a row; openCourse takes the next
 * started intent through the lifecycle, creating the video surface first; settle pumps the main
 * looper while background replies arrive. The static video field is written in setUp and read by
 * the tests that wait for playback.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.CourseSort;
import com.ixvarex.remoteyun.bean.WatchHistoryTime;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.wxcily.xunplayer.player.VideoService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Course lists, the purchase check and the course detail screen with its tabs, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own host. Its base URL
	 * prefixes every media and server path, and row() reads and edits its server data in place.
	 */
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Static because prepareHost is static. It is reassigned before every test, so it refers to
	 * the service built for the current test.
	 */
	static VideoService video;

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, because the course screen's bindService only
		// resolves after the component is registered in prepareHost.
		prepareHost(host);
	}

	static Context context() {
		// Preferences written through this application are the ones the activities read back.
		return RuntimeEnvironment.getApplication();
	}

	/** The player service the course screen binds, and the seeded media as Android's media player knows them. */
	static void prepareHost(AppHost host) {
		// onBind(null) supplies the binder handed to any bindService for this component name. The
		// screen and the test then share one service instance, so video.isPlaying() reflects the
		// screen's playback.
		video = Robolectric.buildService(VideoService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), VideoService.class), video.onBind(null));
		// Each source is keyed by host.base + "files/" + name, so it must match the URL the app
		// requests. The 60000 gives a 60 s duration and the 0 a zero preparation delay. The task
		// test later registers cw1.mp4 again with a longer duration.
		for (String media : new String[] { "cw1.mp4", "cw3.mp4", "cw5.mp4", "cw2.mp3", "a1.mp3", "a2.mp3" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.base + "files/" + media), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	/** The preferences LoginActivity and the home screen store for a logged-in user of agency 1. */
	static void logIn(String userId, String userName, boolean certified) {
		// commit() writes synchronously, so the values are in place before the next activity is
		// built. Every user lands in agency "1". Passing certified as false is what the purchase
		// and certification checks rely on.
		context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("userid", userId).putString("username", userName)
				.putString("password", "123456").putString("default_customerid", "1").putString("customerId", "1")
				.putString("customerName", "微课云学院").putBoolean("isCertification", certified).commit();
	}

	static ListView pullList(Activity activity, int id) {
		// PullToRefreshListView wraps a ListView; rows, headers and item clicks all belong to the
		// refreshable view, not the wrapper.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The rows of the list's data, without the headers and footers it adds. */
	static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Adding a header or footer makes ListView wrap its adapter in HeaderViewListAdapter,
		// whose count includes those views; unwrapping leaves only data rows.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// An adapter not yet set counts as 0 rows, so waitForRows can poll before the first reply
		// without throwing.
		return adapter == null ? 0 : adapter.getCount();
	}

	static void waitForRows(final ListView list, final int rows) throws Exception {
		// Waits for at least the given count, not exactly that many. Tests that need an exact
		// number assert it afterwards, as with assertEquals(2, rows(courses)).
		AppHost.waitUntil(() -> rows(list) >= rows);
	}

	static View rowView(ListView list, int row) {
		// Builds a fresh row view from the adapter's current data instead of reading an on-screen
		// child, so it works on lists that were never laid out. Row 0 is the first data row after
		// any headers.
		return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int row) {
		// For example, with one header, row 1 becomes position 2. That position is passed as both
		// position and id to the item click listener.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens a category's course list and taps a course on it. */
	static Activity tapCourse(String classId, int position) throws Exception {
		// classId picks the category whose courses load; className only sets the title.
		Intent intent = new Intent(context(), CourseSortSubActivity.class).putExtra("classId", classId).putExtra("className", "课程");
		Activity list = Robolectric.buildActivity(CourseSortSubActivity.class, intent).setup().get();
		ListView courses = pullList(list, R.id.listview_activity_agency_courses);
		// position + 1 rows must exist before row "position" can be tapped.
		waitForRows(courses, position + 1);
		tap(courses, position);
		return list;
	}

	/**
	 * Starts the course screen as Android does; its video surface is ready by the time the player service
	 * is bound. Waits until the courseware list has loaded and the first courseware is chosen.
	 */
	static CourseDetailActivity openCourse(Intent intent) throws Exception {
		return openCourseController(intent).get();
	}

	static ActivityController<CourseDetailActivity> openCourseController(Intent intent) throws Exception {
		// Only create() runs here, so the surface callbacks can fire before start and resume.
		ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent).create();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(controller.get().findViewById(R.id.videoView)))
				.getFakeSurfaceHolder();
		// Robolectric's surface never reports creation by itself, so every registered callback is
		// called by hand. Doing it before start means the surface exists when the service
		// connection arrives.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// start, postCreate, resume and visible complete the sequence setup() would run, with the
		// surface step placed after create.
		final CourseDetailActivity course = controller.start().postCreate(null).resume().visible().get();
		// Waits only for the first courseware row; settle then drains the replies still under way.
		waitForRows((ListView) course.findViewById(R.id.listview_course_lists), 1);
		settle();
		return controller;
	}

	/** Lets the screen's requests answer, as they have by the time a user taps. */
	static void settle() throws InterruptedException {
		// Ten rounds of 50 ms give background replies about half a second of wall time. Each round
		// idles the main looper, so callbacks they posted run in order. A single idle could run
		// before a reply arrived.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static CourseDetailActivity openCourse(Activity list) throws Exception {
		// Uses the intent the list recorded for its last tap; the tap must have started an
		// activity.
		return openCourse(shadowOf(list).getNextStartedActivity());
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The first row of a backend table whose fields have the given values. */
	static JSONObject row(AppHost host, String table, String... kv) {
		// kv alternates field names and values. For example {"userId","1","coursewareId","1"}
		// needs r.userId and r.coursewareId both to read "1". Values are compared through
		// getString, so numeric fields match their string form. An odd-length kv throws on kv[i +
		// 1], and an empty one matches the first row.
		for (Object o : host.server.data().getJSONArray(table)) {
			JSONObject r = (JSONObject) o;
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2) {
				all &= kv[i + 1].equals(r.getString(kv[i]));
			}
			if (all) {
				// Returns the live row, so a put on it edits the server's data for the next
				// request.
				return r;
			}
		}
		// Null when no row matches; tests use this to check deletions.
		return null;
	}

	static String latestToast() {
		// ShadowToast keeps every toast; a test that waits for the same text twice resets it
		// first.
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialogText() {
		// The price, closed-course and wifi dialogs all show their text in dialog_price.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_price)).getText().toString();
	}

	static boolean sent(String action) {
		// Scans every broadcast sent since the test began, so once an action is sent, sent() stays
		// true.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Taps a target on the share sheet. */
	static void tapSheet(android.app.Dialog sheet, int position) {
		// position indexes the share sheet's grid adapter; a new cell is built to hand to the
		// click listener.
		GridView grid = (GridView) sheet.findViewById(R.id.actionsheet_grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void courseListOfCategoryOpensBoughtCourse() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		Activity list = tapCourse("1", 1);

		ListView courses = pullList(list, R.id.listview_activity_agency_courses);
		// With the grant made above, category 1 lists two courses; row 0's name is checked before
		// the tapped row 1.
		assertEquals(2, rows(courses));
		assertEquals("中国共产党简史", text(rowView(courses, 0), R.id.listview_item_course_name));
		// The tap on row 1 opened course 2 and passed its free courseware id and the logged-in
		// user id.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("courseId"));
		assertEquals("3", next.getStringExtra("coursewareFreeId"));
		assertEquals("1", next.getStringExtra("userId"));
	}

	@Test
	public void courseListPurchaseCheck() throws Exception {
		// not logged in: a public course opens, any other asks to log in
		Activity list = tapCourse("1", 0);
		// Row 0 opens without any login.
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("courseId"));
		tap(pullList(list, R.id.listview_activity_agency_courses), 1);
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Flag 3 marks a login started from the course list; the course screen uses 4.
		assertEquals(3, login.getIntExtra("flag", 0));

		// an authorisation that ran out: each course's price is shown, nothing opens
		logIn("1", "张三", false);
		// Moving course 3 into class 4 changes what the next category load returns; the reloaded
		// list shows prices of 20 and 15 at rows 1 and 2.
		row(host, "courses", "courseId", "3").put("classId", "4");
		list = tapCourse("1", 1);
		// Null means the tap started nothing; the price dialog appears instead.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertTrue(dialogText().contains("课程价格20"));
		// Closing the dialog first makes the next getLatestDialog return the one from the second
		// tap.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_cancel).performClick();
		tap(pullList(list, R.id.listview_activity_agency_courses), 2);
		assertTrue(dialogText().contains("课程价格15"));

		// no authorisation at all: not open to the user
		logIn("5", "孙七", false);
		// User 5 has no grant made in this test and gets the closed-course dialog, with no price.
		list = tapCourse("1", 1);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertEquals("非常抱歉，该课程暂未对外开放", dialogText());
	}

	@Test
	public void childCategoriesOpenTheirCourseList() throws Exception {
		// The child categories are built in memory and passed as a Serializable list extra,
		// without a server request.
		List<CourseSort> sons = new ArrayList<CourseSort>();
		for (String[] c : new String[][] { { "3", "党史学习" }, { "4", "理论前沿" } }) {
			CourseSort sort = new CourseSort();
			sort.setClassId(c[0]);
			sort.setClassName(c[1]);
			sons.add(sort);
		}
		Intent intent = new Intent(context(), CourseSonSortActivity.class).putExtra("title", "党的理论").putExtra("sonList", (Serializable) sons);
		Activity activity = Robolectric.buildActivity(CourseSonSortActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.listview_course_sort);
		// Row 1 is the second child, class 4; its name later becomes the course list's title.
		tap(list, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseSortSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("classId"));
		Activity courses = Robolectric.buildActivity(CourseSortSubActivity.class, next).setup().get();
		waitForRows(pullList(courses, R.id.listview_activity_agency_courses), 1);
		assertEquals("理论前沿", text(root(courses), R.id.textview_public_top_title));
	}

	@Test
	public void homeVideoFunctionListsAgencyCourses() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		Activity activity = Robolectric.buildActivity(HomeMainVedioActivity.class).setup().get();
		ListView courses = pullList(activity, R.id.lv_credits_list);
		// Three courses load for the certified, granted user; tapping row 2 opens course 3.
		waitForRows(courses, 3);

		tap(courses, 2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("courseId"));

		// once the authorisation has run out, each course shows its own price
		row(host, "auths", "authId", "granted1-1").put("authEffectiveTime", "2024-12-31 23:59:59");
		activity = Robolectric.buildActivity(HomeMainVedioActivity.class).setup().get();
		courses = pullList(activity, R.id.lv_credits_list);
		waitForRows(courses, 3);
		tap(courses, 1);
		assertTrue(dialogText().contains("课程价格20"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_cancel).performClick();
		tap(courses, 2);
		assertTrue(dialogText().contains("课程价格15"));
	}

	@Test
	public void homeVideoRefreshAfterAFailedOneShowsNewCoursesWithoutBreakingTheList() throws Exception {
		logIn("1", "张三", true);
		Activity activity = Robolectric.buildActivity(HomeMainVedioActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_credits_list);
		ListView courses = pull.getRefreshableView();
		waitForRows(courses, 3);
		// Pointing the shared base URL at a path the server answers with a failure makes this
		// refresh show the network toast. The field is static, so it is set back before the next
		// pull.
		Constants.SERVER_BASE_URL = host.base + "down/";
		pull.doPullRefreshing(false, 0);
		AppHost.waitUntil(() -> "网络不是很好，请稍后再试".equals(latestToast()));

		// the failed pull is finished, so the next one asks again; a layout while its reply is still under way finds
		// the list as the adapter last announced it
		Constants.SERVER_BASE_URL = host.base;
		// The clone keeps course 3 intact; adding the copy as course 9 to the live array makes the
		// next refresh return four rows.
		JSONObject course = (JSONObject) row(host, "courses", "courseId", "3").clone();
		course.put("courseId", "9");
		host.server.data().getJSONArray("courses").add(course);
		pull.doPullRefreshing(false, 0);
		// One task starts the refresh on the main looper while its reply is still pending; the
		// wait then lets the row count move off 3.
		shadowOf(Looper.getMainLooper()).runOneTask();
		AppHost.waitOffTheMainLooper(() -> rows(courses) != 3);
		// A layout at a new height forces a fresh pass. ListView checks that its item count
		// matches what the adapter last notified, so this passes only if the change was announced.
		courses.layout(0, 0, courses.getWidth(), courses.getHeight() + 1);
		waitForRows(courses, 4);
	}

	@Test
	public void homeFunctionsNeedCertification() throws Exception {
		logIn("1", "张三", false);
		// With certification false and no grant, each of the three home functions shows the
		// contact-support prompt instead of data.
		for (Class<? extends Activity> function : Arrays.asList(HomeMainVedioActivity.class, HomeMainAudioActivity.class,
				HomeMainDocumentActivity.class)) {
			Activity activity = Robolectric.buildActivity(function).setup().get();
			assertTrue(text(root(activity), R.id.reload_text).startsWith("亲，木有数据，请联系客服"));
		}
	}

	@Test
	public void courseDetailPlaysTheFirstVideo() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		// Category 1, row 1 is course 2, as the first test shows.
		CourseDetailActivity course = openCourse(tapCourse("1", 1));

		// Playback starts through the bound service; the title, the count of one courseware and
		// the vote button come from the loaded courseware.
		AppHost.waitUntil(() -> video.isPlaying());
		assertEquals("第一讲 理论概述", text(root(course), R.id.tv_video_name));
		assertEquals("目录（1）", text(root(course), R.id.textview_total_number));
		assertEquals(View.VISIBLE, course.findViewById(R.id.vote_button).getVisibility());
	}

	@Test
	public void briefTabShowsTheSelectedCourseware() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));

		View root = root(course);
		// The brief tab fills after its own request, so the test waits on the description before
		// checking teacher and release date.
		AppHost.waitUntil(() -> "党的创建。".equals(text(root, R.id.tv_describe)));
		assertEquals("刘教授", text(root, R.id.tv_teacher));
		assertEquals("2025-03-01", text(root, R.id.tv_releasetime));
	}

	@Test
	public void testsTabOpensThePaperOfTheCourse() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		// The tests tab loads its papers separately from the courseware list.
		ListView papers = (ListView) course.findViewById(R.id.listview_fragment_test_lists);
		waitForRows(papers, 1);

		assertEquals("简史课后测验", text(rowView(papers, 0), R.id.textview_test_name));
		tap(papers, 0);
		Intent next = shadowOf(course).getNextStartedActivity();
		assertEquals(SimulationMainActivity.class.getName(), next.getComponent().getClassName());
		// The paper id and its question count travel as string extras.
		assertEquals("2", next.getStringExtra("testpager_id"));
		assertEquals("1", next.getStringExtra("questionNumber"));
	}

	@Test
	public void leavingTheCourseReportsTheWatchedTime() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		AppHost.waitUntil(() -> video.isPlaying());
		// Advancing Robolectric's clock 10 s runs the delayed tasks, so the player's position
		// moves about 10000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		course.findViewById(R.id.imageview_course_detail_return).performClick();
		assertTrue(course.isFinishing());
		// The stored watch time reads empty until the exit path writes it, so a non-empty value
		// shows leaving has finished.
		AppHost.waitUntil(() -> !"".equals(new WatchHistoryTime().getWatchtime(context(), "1", "1")));
		JSONObject history = row(host, "histories", "userId", "1", "coursewareId", "1");
		// The server counted this viewing as the courseware's second play.
		assertEquals("2", history.getString("plays"));
		// the app reports the seconds covered so far: the 10 played add nothing to the 120 stored
		assertEquals(120, history.getIntValue("effectiveTime"));
		// The stored position is in milliseconds; after 10 s of clock it is at least 10000.
		long position = Long.parseLong(new WatchHistoryTime().getWatchtime(context(), "1", "1"));
		assertTrue(position >= 10000);
		// The same position is also stored under the server's view date.
		assertEquals(String.valueOf(position), new WatchHistoryTime().getAreaList(context(), history.getString("viewDate")));
	}

	@Test
	public void collectButtonTogglesTheCollection() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "2");
		// Category 5, row 0 is a courseware that shows the collect button.
		CourseDetailActivity course = openCourse(tapCourse("5", 0));
		AppHost.waitUntil(() -> video.isPlaying());
		View collect = course.findViewById(R.id.collection_button);
		assertEquals(View.VISIBLE, collect.getVisibility());

		// The first click adds a collection row and selects the button; the second removes the
		// row.
		collect.performClick();
		AppHost.waitUntil(() -> "收藏成功".equals(latestToast()));
		assertTrue(collect.isSelected());
		assertTrue(row(host, "collections", "userId", "1", "coursewareId", "5") != null);
		collect.performClick();
		AppHost.waitUntil(() -> "取消收藏成功".equals(latestToast()));
		assertEquals(null, row(host, "collections", "userId", "1", "coursewareId", "5"));
		// Removing a collection broadcasts the refresh action that the collection list listens
		// for.
		assertTrue(sent("com.ixvarex.mycollection.refresh"));
	}

	@Test
	public void voteCountsOnceInTwoHours() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		ListView wares = (ListView) course.findViewById(R.id.listview_course_lists);
		// rowView rebuilds the row from the adapter's data, so it shows the count after each vote.
		assertEquals("已获投票0张", text(rowView(wares, 0), R.id.vote));

		course.findViewById(R.id.vote_button).performClick();
		AppHost.waitUntil(() -> "投票成功".equals(latestToast()));
		assertEquals("已获投票1张", text(rowView(wares, 0), R.id.vote));
		// A second vote within two hours is refused by the server, so the votes table keeps one
		// entry.
		course.findViewById(R.id.vote_button).performClick();
		AppHost.waitUntil(() -> "您投票时间间隔太短喽~不足两小时呐".equals(latestToast()));
		assertEquals(1, host.server.data().getJSONArray("votes").size());
	}

	@Test
	public void likeJoinsTheThumbupTab() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		// The thumbs-up tab loads its own list; one like, by user 2, is seeded.
		final ListView likes = (ListView) course.findViewById(R.id.listview_fragment_course_thumbup);
		waitForRows(likes, 1);
		assertEquals("李四", text(rowView(likes, 0), R.id.course_thumbup_person_nickname));
		ListView wares = (ListView) course.findViewById(R.id.listview_course_lists);
		assertEquals("已被赞1次", text(rowView(wares, 0), R.id.summary));

		course.findViewById(R.id.thumbup_button).performClick();
		AppHost.waitUntil(() -> "点赞成功".equals(latestToast()));
		// The new like by the logged-in user appears first, and the courseware row's count goes
		// from 1 to 2.
		AppHost.waitUntil(() -> rows(likes) > 0 && "张三".equals(text(rowView(likes, 0), R.id.course_thumbup_person_nickname)));
		assertTrue(course.findViewById(R.id.thumbup_button).isSelected());
		assertEquals("已被赞2次", text(rowView(wares, 0), R.id.summary));
		// The loading bar sits beside the list in its parent and is hidden once the reload
		// finishes.
		assertEquals(View.GONE, ((View) likes.getParent()).findViewById(R.id.linear_progressbar).getVisibility());

		// a name that looks like a phone number shows with its middle four digits hidden
		row(host, "users", "userId", "2").put("userName", "13813813800");
		// A second tap withdraws the like, so the reload leaves only user 2's row, now showing the
		// masked name.
		course.findViewById(R.id.thumbup_button).performClick();
		AppHost.waitUntil(() -> rows(likes) == 1 && "138****3800".equals(text(rowView(likes, 0), R.id.course_thumbup_person_nickname)));
	}

	@Test
	public void backInFullScreenOnlyLeavesFullScreen() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		AppHost.waitUntil(() -> video.isPlaying());
		// The full-screen button asks for landscape.
		course.findViewById(R.id.play_quan_button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, course.getRequestedOrientation());

		// A full key press, down then up, is sent. In full screen it only returns to portrait, and
		// the activity is not finishing.
		course.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		course.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, course.getRequestedOrientation());
		assertFalse(course.isFinishing());
	}

	@Test
	public void fullScreenForADocumentTurnsTheSameScreen() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		// Category 2, row 0 opens a document courseware.
		ActivityController<CourseDetailActivity> controller = openCourseController(shadowOf(tapCourse("2", 0)).getNextStartedActivity());
		CourseDetailActivity course = controller.get();
		course.findViewById(R.id.play_quan_button).performClick();
		Configuration landscape = new Configuration(course.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The controller recreates the activity unless it handles the change itself; getting the
		// same instance back shows the screen kept it.
		controller.configurationChange(landscape);
		assertTrue(controller.get() == course);
	}

	@Test
	public void loggedOutViewerIsAskedToLogIn() throws Exception {
		// No logIn here, so the preferences hold no user.
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		ListView papers = (ListView) course.findViewById(R.id.listview_fragment_test_lists);
		waitForRows(papers, 1);
		// getNextStartedActivity removes the intent it returns, so each loop pass sees the login
		// started by its own button, each with flag 4.
		for (int button : new int[] { R.id.vote_button, R.id.thumbup_button, R.id.btn_share_else_platform }) {
			course.findViewById(button).performClick();
			Intent login = shadowOf(course).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(4, login.getIntExtra("flag", 0));
		}
		// A paper tap also asks the logged-out viewer to log in.
		tap(papers, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareCoursewareToStudyCircleAndByLink() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		AppHost.waitUntil(() -> video.isPlaying());
		course.findViewById(R.id.btn_share_else_platform).performClick();
		// The course screen hands the courseware id on to the share screen.
		Intent next = shadowOf(course).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("courseWareId"));
		ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, next).setup().get();

		share.findViewById(R.id.btn_share_else_platform).performClick();
		// Sheet target 0 posts to the study circle; the newest circles row carries the course name
		// as its link title.
		tapSheet(ShadowDialog.getLatestDialog(), 0);
		AppHost.waitUntil(() -> "分享成功".equals(latestToast()));
		JSONArray circles = host.server.data().getJSONArray("circles");
		assertEquals("中国共产党简史", circles.getJSONObject(circles.size() - 1).getString("linkTitle"));
		// shared a second time, the name still goes out encoded once
		ShadowToast.reset();
		share.findViewById(R.id.btn_share_else_platform).performClick();
		tapSheet(ShadowDialog.getLatestDialog(), 0);
		AppHost.waitUntil(() -> "分享成功".equals(latestToast()));
		assertEquals("中国共产党简史", circles.getJSONObject(circles.size() - 1).getString("releaseContent"));
		share.findViewById(R.id.btn_share_else_platform).performClick();
		// Target 5 finishes the share screen with result code 2 and records a shares row for the
		// user and courseware.
		tapSheet(ShadowDialog.getLatestDialog(), 5);
		assertTrue(share.isFinishing());
		assertEquals(2, shadowOf(share).getResultCode());
		AppHost.waitUntil(() -> row(host, "shares", "userId", "1", "coursewareId", "1") != null);
	}

	@Test
	public void watchHistoryReopensTheCoursewareWhereItStopped() throws Exception {
		logIn("1", "张三", true);
		// The local record holds a position of 30000 ms; the history row shows it as 0:30, and a
		// tap passes it on as historytime.
		new WatchHistoryTime().insertArea(context(), "1", "1", "1", "30000", "2025-05-03 20:00:00", "2025-05-03 20:00:01");
		Activity history = Robolectric.buildActivity(HistoryViewedActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listview_activity_history_viewed);
		waitForRows(list, 1);

		View first = rowView(list, 0);
		assertEquals("第一讲 开天辟地", text(first, R.id.course_number));
		assertEquals("观看至0:30", text(first, R.id.video_time_watched));
		tap(list, 0);
		Intent next = shadowOf(history).getNextStartedActivity();
		assertEquals("30000", next.getStringExtra("historytime"));
		openCourse(next);
		AppHost.waitUntil(() -> video.isPlaying());
		// The course screen resumes playback at or beyond the stored position.
		assertTrue(video.getCurrentPosition() >= 30000);
	}

	@Test
	public void myCollectionsOpenTheCollectedCourseware() throws Exception {
		logIn("1", "张三", true);
		Activity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView list = (ListView) collections.findViewById(R.id.listview_activity_my_collections);
		waitForRows(list, 1);

		assertEquals("第二讲 星火燎原", text(rowView(list, 0), R.id.course_order_name));
		tap(list, 0);
		Intent next = shadowOf(collections).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("courseId"));
		// The collected courseware opens inside its course, with both ids passed on.
		assertEquals("2", next.getStringExtra("coursewareId"));
	}

	@Test
	public void editModeDeletesTheCheckedRows() throws Exception {
		logIn("1", "张三", true);
		Activity history = Robolectric.buildActivity(HistoryViewedActivity.class).setup().get();
		waitForRows((ListView) history.findViewById(R.id.listview_activity_history_viewed), 1);
		// Edit mode, select all, then delete, in that order; both lists use the same three steps.
		for (int button : new int[] { R.id.title_right_tv, R.id.btnSelectAll, R.id.btnDelete }) {
			history.findViewById(button).performClick();
		}
		AppHost.waitUntil(() -> "删除成功".equals(latestToast()));
		// A deleted history row stays on the server, marked hidden as "1".
		assertEquals("1", row(host, "histories", "historyId", "1").getString("hidden"));

		Activity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		waitForRows((ListView) collections.findViewById(R.id.listview_activity_my_collections), 1);
		for (int button : new int[] { R.id.title_right_tv, R.id.btn_select_all, R.id.btnDelete }) {
			collections.findViewById(button).performClick();
		}
		// Collections, unlike history, are removed from the server outright.
		AppHost.waitUntil(() -> row(host, "collections", "likeId", "1") == null);
	}

	@Test
	public void myCommentsListTheUsersComments() throws Exception {
		// User 2 is the one with a seeded comment.
		logIn("2", "李四", true);
		Activity comments = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.listview_activity_my_comments);
		waitForRows(list, 1);

		View first = rowView(list, 0);
		assertEquals("深入学习贯彻全会精神", text(first, R.id.course_order_name));
		assertEquals("认真学习，抓好落实。", text(first, R.id.course_comment_content));
	}

	@Test
	public void learningExperienceIsPublished() throws Exception {
		logIn("1", "张三", true);
		Activity activity = Robolectric.buildActivity(LearningExperiencesActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_activity_learning_experiences);
		waitForRows(list, 1);

		((TextView) list.findViewById(R.id.edittext_learn_ex_content)).setText("每天学习一小时。");
		list.findViewById(R.id.btn_learn_ex_edit_save).performClick();
		AppHost.waitUntil(() -> "发表成功".equals(latestToast()));
		assertTrue(row(host, "learnings", "userId", "1", "learningDec", "每天学习一小时。") != null);
		// After publishing, the list reloads with two rows, the new entry first.
		AppHost.waitUntil(() -> rows(list) == 2);
		assertEquals("每天学习一小时。", text(rowView(list, 0), R.id.edittext_learn_ex_content));
	}

	@Test
	public void learningExperienceRowsAreEditedAndDeleted() throws Exception {
		logIn("1", "张三", true);
		Activity activity = Robolectric.buildActivity(LearningExperiencesActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_activity_learning_experiences);
		waitForRows(list, 1);

		View row = rowView(list, 0);
		// The edit icon switches the row into editing; save sends the new text and the list keeps
		// its single row.
		row.findViewById(R.id.imageview_learn_ex_edit).performClick();
		((TextView) row.findViewById(R.id.edittext_learn_ex_content)).setText("学习党史，知史爱党。");
		row.findViewById(R.id.btn_learn_ex_edit_save).performClick();
		AppHost.waitUntil(() -> rows(list) == 1 && "学习党史，知史爱党。".equals(text(rowView(list, 0), R.id.edittext_learn_ex_content)));
		assertEquals("学习党史，知史爱党。", row(host, "learnings", "learningId", "1").getString("learningDec"));
		// Deleting removes the server row and then empties the list.
		rowView(list, 0).findViewById(R.id.imageview_learn_ex_delete).performClick();
		AppHost.waitUntil(() -> row(host, "learnings", "learningId", "1") == null);
		AppHost.waitUntil(() -> rows(list) == 0);
	}

	@Test
	public void twoRowsDeletedOneAfterTheOtherBothLeaveTheList() throws Exception {
		logIn("1", "张三", true);
		// Cloning learning 1 as learning 2 gives the list two rows to delete.
		JSONObject second = (JSONObject) row(host, "learnings", "learningId", "1").clone();
		second.put("learningId", "2");
		host.server.data().getJSONArray("learnings").add(second);
		Activity activity = Robolectric.buildActivity(LearningExperiencesActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_activity_learning_experiences);
		waitForRows(list, 2);

		// Both row views are built before the first delete, so the second click comes from a view
		// built on data from before that delete; both server rows and both list rows must still
		// go.
		View first = rowView(list, 0), other = rowView(list, 1);
		first.findViewById(R.id.imageview_learn_ex_delete).performClick();
		other.findViewById(R.id.imageview_learn_ex_delete).performClick();
		AppHost.waitUntil(() -> host.server.data().getJSONArray("learnings").isEmpty());
		AppHost.waitUntil(() -> rows(list) == 0);
	}

	@Test
	public void searchFindsCoursesByName() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		TextView keyword = (TextView) search.findViewById(R.id.search_edittext);
		shadowOf(search).setCurrentFocus(keyword); // the user taps the search box
		keyword.setText("理论");
		search.findViewById(R.id.btn_search_activity).performClick();
		ListView list = (ListView) search.findViewById(R.id.listview_search_lists);
		waitForRows(list, 1);

		assertEquals(1, rows(list));
		// Search history is one comma-separated string with the newest keyword first.
		assertTrue(context().getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("searchlists", "").startsWith("理论,"));
		tap(list, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("courseId"));
	}

	@Test
	public void taskVideoWatchedToTheStandardFinishesTheSubtask() throws Exception {
		logIn("1", "张三", true);
		// Registering cw1.mp4 again with 700000 ms lets 605 s of playback fit within the video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.base + "files/cw1.mp4"), new ShadowMediaPlayer.MediaInfo(700000, 0));
		Intent intent = new Intent(context(), TaskDetailsActivity.class).putExtra("type", "0").putExtra("taskId", "1")
				.putExtra("taskName", "党史专题学习任务").putExtra("taskDescribe", "观看课程、完成测试并分享学习内容。");
		Activity task = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
		// The go-to button exists only after the task details have loaded.
		AppHost.waitUntil(() -> task.findViewById(R.id.btn_task_goto) != null);
		task.findViewById(R.id.btn_task_goto).performClick();
		CourseDetailActivity course = openCourse(shadowOf(task).getNextStartedActivity());
		// Opened from a task, the course screen counts task items instead of showing a table of
		// contents.
		assertEquals("任务（1）", text(root(course), R.id.textview_total_number));
		AppHost.waitUntil(() -> video.isPlaying());
		// 605 s of clock passes the 600 s standard the final assertion checks against
		// effectiveTime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(605));

		course.findViewById(R.id.imageview_course_detail_return).performClick();
		// Leaving sends the history-finish broadcast; by then the subtask-finish broadcast has
		// been sent as well.
		AppHost.waitUntil(() -> sent("com.ixvarex.history.finish"));
		assertTrue(sent("com.ixvarex.subtask.finish"));
		assertTrue(row(host, "histories", "userId", "1", "coursewareId", "1").getIntValue("effectiveTime") >= 600);
	}

	@Test
	public void wifiReminderWhenNotOnWifi() throws Exception {
		logIn("1", "张三", true);
		// iswifi set to true turns on the reminder the course screen shows when not on wifi.
		context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("iswifi", true).commit();
		openCourse(tapCourse("1", 0));
		assertEquals("当前不在wifi环境下\n快去设置您的网络吧！", dialogText());
		// The reminder reuses the purchase dialog's layout with its confirm button hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_confirm).getVisibility());
	}
}
