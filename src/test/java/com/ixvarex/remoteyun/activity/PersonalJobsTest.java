/*
 * Robolectric tests of the personal centre tab and of the screens its rows open. Each test checks
 * what a screen shows, what it writes to the "settings" preferences and what reaches the host's
 * server data. logIn writes user 1's full profile into preferences; it must run before any screen
 * is built, and it waits for nothing, since no chat sign-in is involved. Most tests reach a screen
 * by tapping a row and building the next activity from the recorded intent. Helpers find views by
 * id across whole view trees, unwrap pull-to-refresh lists and wait until a list has data rows.
 * Some screens report through static Constants flags, which tests read after an action.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.fragment.mainpage.WKYPersonalCenterFragment;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.time.WheelView;
import com.ixvarex.remoteyun.widget.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The personal centre and the screens it opens: tasks, profile, points and their standard, auth codes and the switch
 * of agency, messages, the QR code and the traffic page, each reached as the app reaches it, against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/**
	 * A new host for each test; its server data is what user() reads and what tests extend before
	 * opening screens.
	 */
	@Rule
	public final AppHost host = new AppHost();
	private final Context context = RuntimeEnvironment.getApplication();

	private SharedPreferences settings() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** User 1 as LoginActivity stores him, in agency 1. */
	private void logIn() {
		// Sets every field the screens below read: sex "1", birth date 1985-06-01, agency 1 as
		// both customerId and default_customerid, and certified. The profile test steps the year
		// down from this 1985.
		settings().edit().putString("userid", "1").putString("userPhone", "13800000001").putString("password", "123456")
				.putString("username", "张三").putString("sex", "1").putString("birthDate", "1985-06-01").putString("AreaName", "新城区")
				.putString("townName", "西一路街道").putString("townId", "1").putString("branchName", "西一路社区党支部")
				.putString("default_customerid", "1").putString("customerId", "1").putString("customerName", "微课云学院")
				.putBoolean("isCertification", true).commit();
	}

	/** The personal centre tab of the home screen, once the points total has come. */
	private WKYPersonalCenterFragment personalCentre() throws Exception {
		// Built without a login intent, so it depends entirely on the preferences written by
		// logIn.
		FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// tab_rb_5 is the personal centre tab; its fragment is then looked up among the support
		// fragments.
		home.findViewById(R.id.tab_rb_5).performClick();
		WKYPersonalCenterFragment centre = null;
		// The last WKYPersonalCenterFragment found wins; if none is attached, centre stays null
		// and getView below throws.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof WKYPersonalCenterFragment) {
				centre = (WKYPersonalCenterFragment) f;
			}
		}
		final View view = centre.getView();
		// The points text gets its 积分 suffix only once the total has arrived.
		AppHost.waitUntil(() -> text(view, R.id.textview_integral).endsWith("积分"));
		// Starts made by the home screen are cleared, so tap() returns only what its own click
		// started.
		shadowOf(home).clearNextStartedActivities();
		return centre;
	}

	/** Taps a row of the personal centre and returns the screen it starts. */
	private static Intent tap(WKYPersonalCenterFragment centre, int row) {
		centre.getView().findViewById(row).performClick();
		// Null when the click started nothing.
		return shadowOf(centre.getActivity()).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, including views outside the content area.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The views with the id under root, in layout order. */
	private static List<View> all(View root, int id) {
		// Depth-first with the root before its children, so index i is the i-th match in layout
		// order; the timeline checks rely on indexes 0, 1 and 2 being subtasks one to three.
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	private static ListView rows(Activity a, int id) {
		View list = a.findViewById(id);
		// A PullToRefreshListView wraps the real ListView; a plain ListView is returned as it is.
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	private static ListView loaded(final ListView list) throws Exception {
		// Done once the adapter holds more items than headers plus footers, that is at least one
		// data row; with one header and one footer, a count of 3 passes.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private static String row(ListView list, int index, int id) {
		// index counts data rows only: the header count is added before getView.
		return text(list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list), id);
	}

	/**
	 * The same scan as row() in the party tests, keyed on userId; null when no row matches.
	 */
	private JSONObject user(String id) {
		for (Object u : host.server.data().getJSONArray("users")) {
			if (id.equals(((JSONObject) u).getString("userId"))) {
				return (JSONObject) u;
			}
		}
		return null;
	}

	/** Task 1 opened from the unfinished tasks list (NotFinishedFragment). */
	private ActivityController<TaskDetailsActivity> taskOne() throws Exception {
		// The extras NotFinishedFragment sends; the distant taskTime keeps the task from counting
		// as expired.
		Intent intent = new Intent(context, TaskDetailsActivity.class).putExtra("type", "0").putExtra("taskId", "1")
				.putExtra("taskName", "党史专题学习任务").putExtra("taskDescribe", "观看课程、完成测试并分享学习内容。")
				.putExtra("taskTime", "2099-07-31 23:59:59");
		ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
		final View timeline = controller.get().findViewById(R.id.timeLineView);
		// Three summary views mean all three subtasks, the video, the paper and the share, have
		// been drawn.
		AppHost.waitUntil(() -> all(timeline, R.id.summary).size() == 3);
		return controller;
	}

	/** The home screen, whose paper list leaves the agency's papers in Constants, where tasks look them up. */
	private void paperListVisited() throws Exception {
		// Only the home screen's load fills Constants.allTestPagers, where the paper subtask looks
		// its paper up.
		Robolectric.buildActivity(HomePageActivity.class).setup();
		AppHost.waitUntil(() -> !Constants.allTestPagers.isEmpty());
	}

	@Test
	public void myTasksListUnfinishedTasksAndOpenOne() throws Exception {
		logIn();
		Activity tasks = Robolectric.buildActivity(MyAppointActivity.class).setup().get();

		// The first page's list, which holds two tasks once the footer is subtracted.
		ListView notFinished = loaded(rows(tasks, R.id.listview_fragment_my_finished));
		assertEquals("党史专题学习任务", row(notFinished, 0, R.id.item_appoint_name));
		assertEquals(2, notFinished.getAdapter().getCount() - notFinished.getFooterViewsCount());
		// Position 0 opens task 1 with type "0", the same extras that taskOne() builds.
		notFinished.performItemClick(null, 0, 0);
		Intent detail = shadowOf(tasks).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("taskId"));
		assertEquals("0", detail.getStringExtra("type"));

		tasks.findViewById(R.id.button_my_finished).performClick();
		// Index 1 of the support fragments is the finished tab; with no finished tasks it shows
		// its reload layout and this message.
		Fragment finished = ((FragmentActivity) tasks).getSupportFragmentManager().getFragments().get(1);
		AppHost.waitUntil(() -> finished.getView().findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
		assertEquals("亲~暂时没有已完成的任务哦~", text(finished.getView(), R.id.reload_text));
	}

	@Test
	public void taskOpenedWithoutATypeListsItsSubtasks() throws Exception {
		logIn();
		// With no type extra at all, the three subtasks still load.
		Intent intent = new Intent(context, TaskDetailsActivity.class).putExtra("taskId", "1").putExtra("taskName", "党史专题学习任务");
		final View timeline = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get().findViewById(R.id.timeLineView);
		AppHost.waitUntil(() -> all(timeline, R.id.summary).size() == 3);
	}

	@Test
	public void taskDetailsListSubtasksAndAPassedPaperCompletesOne() throws Exception {
		logIn();
		paperListVisited();
		ActivityController<TaskDetailsActivity> controller = taskOne();
		TaskDetailsActivity task = controller.get();
		View timeline = task.findViewById(R.id.timeLineView);

		// The titles carry the pass mark and the share count; index 2, the share subtask, has no
		// go-to button.
		assertEquals("完成党史知识测试一（60分合格）", ((TextView) all(timeline, R.id.title).get(1)).getText().toString());
		assertEquals("分享一次学习内容（需分享1次~已分享0次）", ((TextView) all(timeline, R.id.title).get(2)).getText().toString());
		assertEquals("未完成", ((TextView) all(timeline, R.id.summary).get(1)).getText().toString());
		assertEquals(View.GONE, all(timeline, R.id.btn_task_goto).get(2).getVisibility());
		all(timeline, R.id.btn_task_goto).get(0).performClick();
		Intent video = shadowOf(task).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), video.getComponent().getClassName());
		// The video subtask opens its course by coursewareId.
		assertEquals("1", video.getStringExtra("coursewareId"));

		// the paper subtask leads to the exam; a passed exam completes it
		all(timeline, R.id.btn_task_goto).get(1).performClick();
		Intent paper = shadowOf(task).getNextStartedActivity();
		// The exam is opened with flag 2 and the 60-point pass mark as a string.
		assertEquals(2, paper.getIntExtra("flag", 0));
		assertEquals("60", paper.getStringExtra("finish_standard"));
		Activity main = Robolectric.buildActivity(SimulationMainActivity.class, paper).setup().get();
		main.findViewById(R.id.btn_start_test).performClick();
		final Activity test = Robolectric.buildActivity(SimulationTestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ViewGroup radios = (ViewGroup) test.findViewById(R.id.raidogroup_simulation_test_selector);
		// The test screen is ready once four options and the countdown text are shown.
		AppHost.waitUntil(() -> radios.getChildCount() == 4 && text(test, R.id.textview_time_back).length() > 0);
		// Option 1 of the first question and all three boxes of the second are picked, then
		// submitted.
		radios.getChildAt(1).performClick();
		test.findViewById(R.id.textview_click_next_subject).performClick();
		for (int i = 0; i < 3; i++) {
			((ViewGroup) test.findViewById(R.id.layout_checkbox)).getChildAt(i).performClick();
		}
		test.findViewById(R.id.textview_simulationtest_submit).performClick();
		// The scores screen is built from the intent the submit recorded; the wait ends when the
		// server's results array holds three entries.
		Robolectric.buildActivity(SimulationTestScoresActivity.class, shadowOf(test).getNextStartedActivity()).setup();
		AppHost.waitUntil(() -> host.server.data().getJSONArray("results").size() == 3);
		// The static flag is left true after the passed exam.
		assertTrue(Constants.isFinishSubtask);

		// Pausing and resuming reloads the timeline; the paper subtask then reads 已完成 and its
		// go-to button is hidden.
		controller.pause().resume();
		AppHost.waitUntil(() -> all(timeline, R.id.summary).size() == 3 && "已完成".equals(((TextView) all(timeline, R.id.summary).get(1)).getText().toString()));
		assertEquals(View.GONE, all(timeline, R.id.btn_task_goto).get(1).getVisibility());
	}

	@Test
	public void expiredTasksAndUnlistedPapersAreNotOpened() throws Exception {
		logIn();
		TaskDetailsActivity task = taskOne().get();
		// Without paperListVisited, the paper subtask cannot locate its paper and shows a toast
		// instead.
		all(task.findViewById(R.id.timeLineView), R.id.btn_task_goto).get(1).performClick();
		assertEquals("亲~暂不能定位该试卷~去测评看看吧！", ShadowToast.getTextOfLatestToast());

		Activity tasks = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
		ListView notFinished = loaded(rows(tasks, R.id.listview_fragment_my_finished));
		// Row 1, 春季理论学习, is the expired task.
		assertEquals("春季理论学习", row(notFinished, 1, R.id.item_appoint_name));
		shadowOf(tasks).clearNextStartedActivities();
		// The click gives a toast instead of opening details; earlier starts were cleared, so the
		// null below proves that nothing was started.
		notFinished.performItemClick(null, 1, 0);
		assertEquals("任务已过期，您不能完成任务嘞~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tasks).getNextStartedActivity());
	}

	@Test
	public void personalCentreShowsUserPointsAndLevelAndOpensItsRows() throws Exception {
		logIn();
		WKYPersonalCenterFragment centre = personalCentre();
		View view = centre.getView();

		assertEquals("张三", text(view, R.id.tv_username));
		assertEquals("微课云学院", text(view, R.id.textview_person_agency_name));
		// A total of 15 points gives 学员 Lv1, and the total is also stored as total_intergral.
		assertEquals("15积分", text(view, R.id.textview_integral));
		assertEquals("学员 Lv1", text(view, R.id.text_rank));
		assertEquals("15", settings().getString("total_intergral", ""));
		// Each row starts its own screen; tap() reads it back right after the click.
		assertEquals(MyAppointActivity.class.getName(), tap(centre, R.id.layout_personal_recent_videos).getComponent().getClassName());
		assertEquals(MyInfosActivity.class.getName(), tap(centre, R.id.layout_personal_infos).getComponent().getClassName());
		assertEquals(IntegralHistoryTwoActivity.class.getName(), tap(centre, R.id.layout_personal_integral).getComponent().getClassName());
		assertEquals(MyAuthCardActivity.class.getName(), tap(centre, R.id.layout_personal_my_cards).getComponent().getClassName());
		assertEquals(NotifyMessagesActivity.class.getName(), tap(centre, R.id.layout_personal_message_center).getComponent().getClassName());
	}

	@Test
	public void levelFollowsThePointsTotal() throws Exception {
		logIn();
		// A row worth 6590 points raises user 1's total to 15 + 6590 = 6605, just over the 6600
		// the standard sets for Lv12.
		JSONObject points = new JSONObject();
		points.put("integralId", "3");
		points.put("userId", "1");
		points.put("integralContent", "完成学习任务");
		points.put("points", "6590");
		points.put("integralTime", "2025-05-04");
		host.server.data().getJSONArray("integrals").add(points);

		View view = personalCentre().getView();
		assertEquals("6605积分", text(view, R.id.textview_integral));
		assertEquals("学界泰斗 Lv12", text(view, R.id.text_rank));
	}

	@Test
	public void qrCodeIconShowsTheCode() throws Exception {
		logIn();
		WKYPersonalCenterFragment centre = personalCentre();
		centre.getView().findViewById(R.id.imageview_two_wei).performClick();

		Dialog code = ShadowDialog.getLatestDialog();
		// The QR dialog is showing and closes on a touch outside it.
		assertTrue(code.isShowing());
		assertTrue(shadowOf(code).isCancelableOnTouchOutside());
	}

	@Test
	public void trafficRowOpensThePackagePageForTheUsersPhone() throws Exception {
		logIn();
		Intent page = tap(personalCentre(), R.id.layout_personal_china_telecom);
		assertEquals(CircleHttpWebActivity.class.getName(), page.getComponent().getClassName());

		Activity traffic = Robolectric.buildActivity(CircleHttpWebActivity.class, page).setup().get();
		assertEquals("中国电信定向流量包", text(traffic, R.id.textview_public_top_title));
		// The page loads sys/about_combo.action on the host base, with the stored phone as tel.
		assertEquals(host.base + "sys/about_combo.action?tel=13800000001",
				shadowOf((WebView) traffic.findViewById(R.id.webView_about_us)).getLastLoadedUrl());
	}

	@Test
	public void logoutClearsTheSessionAndRowsThenAskForLogin() throws Exception {
		logIn();
		WKYPersonalCenterFragment centre = personalCentre();

		// Logout starts LoginActivity and empties userid and username; isCertification becomes
		// false, and the default true makes a missing key fail.
		assertEquals(LoginActivity.class.getName(), tap(centre, R.id.btn_logout_exit).getComponent().getClassName());
		assertEquals("", settings().getString("userid", "x"));
		assertEquals("", settings().getString("username", "x"));
		assertFalse(settings().getBoolean("isCertification", true));
		// Called directly so that the centre reads the emptied preferences again.
		centre.onResume();
		assertEquals(View.VISIBLE, centre.getView().findViewById(R.id.tv_load).getVisibility());
		// Once logged out, a row leads to LoginActivity with a 请先登录~ toast.
		assertEquals(LoginActivity.class.getName(), tap(centre, R.id.layout_personal_my_cards).getComponent().getClassName());
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileSavesNameSexAndBirthDate() throws Exception {
		logIn();
		final Activity infos = Robolectric.buildActivity(MyInfosActivity.class).setup().get();
		// 80% before any photo; the gallery upload test reaches 100% once userPhoto is set.
		assertEquals("资料完善度-80%", text(infos, R.id.tv_prf));
		// the phone is shown, not typed into: the save sends the stored one
		assertEquals("13800000001", text(infos, R.id.myinfos_userphone));
		assertFalse(infos.findViewById(R.id.myinfos_userphone).requestFocus());

		((EditText) infos.findViewById(R.id.myinfos_nickname)).setText("张小三");
		infos.findViewById(R.id.view_sex).performClick();
		// sex_nv in the dialog sets 女, which is saved as sex "0".
		ShadowDialog.getLatestDialog().findViewById(R.id.sex_nv).performClick();
		assertEquals("女", text(infos, R.id.tv_sex));
		infos.findViewById(R.id.view_time).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		// One step back on the year wheel turns 1985-06-01 into 1984-06-01.
		year.setCurrentItem(year.getCurrentItem() - 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the OK button queued on the main looper before the date text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1984-06-01", text(infos, R.id.tv_time));
		infos.findViewById(R.id.btn_submit).performClick();

		// On success the screen finishes, and the values are written to both the user row and the
		// preferences.
		AppHost.waitUntil(() -> infos.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张小三", user("1").getString("userName"));
		assertEquals("0", user("1").getString("sex"));
		assertEquals("1984-06-01", user("1").getString("birthDate"));
		assertEquals("张小三", settings().getString("username", ""));
		assertEquals("0", settings().getString("sex", ""));
		assertEquals("1984-06-01", settings().getString("birthDate", ""));
	}

	@Test
	public void profilePhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
		logIn();
		final Activity infos = Robolectric.buildActivity(MyInfosActivity.class).setup().get();
		infos.findViewById(R.id.takePhoto_layout).performClick();
		GridView choices = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.add_picture_grid);
		// Item 1 of the picture dialog picks from the gallery through ACTION_PICK.
		choices.performItemClick(null, 1, 0);

		ShadowActivity.IntentForResult gallery = shadowOf(infos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(infos).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// The picked image URI leads straight to a crop request with a 200-pixel output.
		ShadowActivity.IntentForResult crop = shadowOf(infos).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		// The crop returns a 200×200 bitmap as data, which is then uploaded.
		shadowOf(infos).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		AppHost.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = user("1").getString("userPhoto");
		// The stored URL is served from files/ on the host base, and the same URL is copied into
		// preferences.
		assertTrue(url.startsWith(host.base + "files/"));
		assertEquals(url, settings().getString("userPhoto", ""));
		// With a photo, the profile reaches 100%.
		assertEquals("资料完善度-100%", text(infos, R.id.tv_prf));
	}

	/** The profile screen of a logged-in user who has chosen the camera in its photo dialog. */
	private Activity profileWithCameraAskedFor() throws Exception {
		logIn();
		// Storage is marked mounted before the camera is chosen in the dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity infos = Robolectric.buildActivity(MyInfosActivity.class).setup().get();
		infos.findViewById(R.id.takePhoto_layout).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.add_picture_grid)).performItemClick(null, 0, 0);
		return infos;
	}

	@Test
	public void cameraPhotoIsWrittenAndCroppedThroughTheAppsProvider() throws Exception {
		Activity infos = profileWithCameraAskedFor();

		// the camera is given a content URI of the app's provider and leave to write the photo there
		ShadowActivity.IntentForResult camera = shadowOf(infos).getNextStartedActivityForResult();
		// The photo target is a content URI of the app's file provider, and write permission is
		// granted to the camera.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals("com.ixvarex.remoteyun.fileprovider", output.getAuthority());
		assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		byte[] photo = { 1, 2, 3 };
		// Bytes written through that URI land in temp.png at the external storage root, so the
		// provider maps the URI onto that file.
		try (OutputStream out = infos.getContentResolver().openOutputStream(output)) {
			out.write(photo);
		}
		assertArrayEquals(photo, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp.png").toPath()));
		// The camera's result carries no data; the next step works from the URI handed out above.
		shadowOf(infos).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the cropper gets the same URI and leave to read it
		ShadowActivity.IntentForResult crop = shadowOf(infos).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is asked to read the same URI, with read permission granted.
		assertEquals(output, crop.intent.getData());
		assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void cancelledCameraOpensNoCrop() throws Exception {
		Activity infos = profileWithCameraAskedFor();

		ShadowActivity.IntentForResult camera = shadowOf(infos).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(infos).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// A cancelled camera starts nothing further.
		assertNull(shadowOf(infos).getNextStartedActivityForResult());
	}

	@Test
	public void pointsHistoryListsPointsByDateAndOpensTheStandard() throws Exception {
		logIn();
		Activity history = Robolectric.buildActivity(IntegralHistoryTwoActivity.class).setup().get();

		ListView list = loaded(rows(history, R.id.listview_integral_history));
		// Row 0 is the daily login entry with its date; row 1 is the exam's points.
		assertEquals("每日登录", row(list, 0, R.id.alone_releaseContent));
		assertEquals("0305月", row(list, 0, R.id.home_circle_time));
		assertEquals("完成党史知识测试一", row(list, 1, R.id.alone_releaseContent));
		// The standard icon opens StandardActivity.
		history.findViewById(R.id.imageview_integral_standard).performClick();
		assertEquals(StandardActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pointsStandardShowsTheClassesAndTheRulesPage() throws Exception {
		logIn();
		FragmentActivity standard = Robolectric.buildActivity(StandardActivity.class).setup().get();

		List<Fragment> pages = standard.getSupportFragmentManager().getFragments();
		// Page 0 lists the classes from Lv1 (0-99) up to Lv12 (6600 and above).
		String classes = text(pages.get(0).getView(), R.id.textview_class_descrip);
		assertTrue(classes.startsWith("积分越多，班级越高。各班级所需积分如下：\nLv1 学员：0-99积分\n"));
		assertTrue(classes.endsWith("Lv12 学界泰斗：6600积分以上"));
		// button_my_finished moves the pager to page 1, whose web view loads the points rules for
		// the versionIdentifiers string.
		standard.findViewById(R.id.button_my_finished).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) standard.findViewById(R.id.viewpager_my_appoint)).getCurrentItem());
		assertEquals(host.base + "sys/about_pointsRule.action?customerID=" + context.getString(R.string.versionIdentifiers),
				shadowOf((WebView) pages.get(1).getView()).getLastLoadedUrl());
	}

	/** The auth codes list, once loaded. */
	private ListView authCards(Activity cards) throws Exception {
		// Waits for at least one data row.
		return loaded(rows(cards, R.id.listview_acitivty_my_cards));
	}

	@Test
	public void authCodesListTheUsersCodesAndOpenOne() throws Exception {
		logIn();
		// Adds an authorization between user 1 and agency 3 on the host, which gives the list its
		// third code.
		host.grantAuthorization("1", "3");
		Activity cards = Robolectric.buildActivity(MyAuthCardActivity.class).setup().get();

		ListView list = authCards(cards);
		// Three codes once headers and footers are subtracted.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("党员教育中心学习授权", row(list, 0, R.id.customer_name));
		assertEquals("No:TEST-1", row(list, 2, R.id.textview_auth_card_number));
		assertEquals("截止日期:2099-12-31", row(list, 2, R.id.textview_auth_card_validtime));
		// Row 2, the added code, has no in-use mark; row 0 has one.
		assertEquals(View.GONE, list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.img_is_using).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.img_is_using).getVisibility());
		// Positions passed to performItemClick include the header count.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);

		Intent detail = shadowOf(cards).getNextStartedActivity();
		assertEquals(AuthDetailsActivity.class.getName(), detail.getComponent().getClassName());
		Activity card = Robolectric.buildActivity(AuthDetailsActivity.class, detail).setup().get();
		// The details screen shows the code after NO: and the agency's name.
		assertEquals("NO:TEST-1", text(card, R.id.tv_authCode));
		assertEquals("碑林区社区学院", text(card, R.id.tv_username));
	}

	@Test
	public void authCodeSwitchesToItsAgency() throws Exception {
		logIn();
		host.grantAuthorization("1", "3");
		Activity cards = Robolectric.buildActivity(MyAuthCardActivity.class).setup().get();
		ListView list = authCards(cards);
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		final Activity card = Robolectric.buildActivity(AuthDetailsActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();

		// The switch stores agency 3 in customerId, default_customerid and customerName, then
		// finishes the screen.
		card.findViewById(R.id.btn_auth_activity).performClick();
		AppHost.waitUntil(() -> card.isFinishing());
		assertEquals("3", settings().getString("customerId", ""));
		assertEquals("3", settings().getString("default_customerid", ""));
		assertEquals("碑林区社区学院", settings().getString("customerName", ""));
		// The last broadcast sent carries CUSTOMER_ACTION with position 0, and
		// Constants.isClickUse is left true.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent switched = sent.get(sent.size() - 1);
		assertEquals("com.ixvarex.wky.CUSTOMER_ACTION", switched.getAction());
		assertEquals(0, switched.getIntExtra("position", -1));
		assertTrue(Constants.isClickUse);
	}

	@Test
	public void cardsInUseOrWithoutRunningAuthorisationDoNotSwitch() throws Exception {
		logIn();
		Activity cards = Robolectric.buildActivity(MyAuthCardActivity.class).setup().get();
		ListView list = authCards(cards);

		// Without the extra grant, row 1 is the code in use: its button reads 正在使用 and is
		// disabled.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Activity inUse = Robolectric.buildActivity(AuthDetailsActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
		assertEquals("正在使用", text(inUse, R.id.btn_auth_activity));
		assertFalse(inUse.findViewById(R.id.btn_auth_activity).isEnabled());

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final Activity expired = Robolectric.buildActivity(AuthDetailsActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
		// Switching to row 0 is refused with a toast; the screen stays open and customerId stays
		// 1.
		expired.findViewById(R.id.btn_auth_activity).performClick();
		AppHost.waitUntil(() -> "对不起，暂不能切换".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(expired.isFinishing());
		assertEquals("1", settings().getString("customerId", ""));
	}

	/** A push as the push service hands it to the app. */
	private void push(String id, String title, String message, String extra) {
		// Carries the title, the message, the message id and the JSON extra the receiver reads.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_TITLE, title);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		push.putExtra(JPushInterface.EXTRA_MSG_ID, id);
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		context.sendBroadcast(push);
		// Idling the main looper delivers the broadcast before push returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Two pushes for user 1 in agency 1 (a notice and a task), then the message list opened from the personal centre. */
	private Activity messagesAfterTwoPushes() throws Exception {
		logIn();
		// Both extras name agency 1, the stored one; the task push also carries taskId and a
		// distant taskTime.
		push("m1", "系统通知", "平台将于周日维护", "{\"customerId\":\"1\",\"msgType\":\"2\"}");
		push("m2", "新任务", "请完成党史专题学习任务",
				"{\"customerId\":\"1\",\"msgType\":\"0\",\"taskId\":\"1\",\"taskTime\":\"2099-07-31 23:59:59\"}");
		WKYPersonalCenterFragment centre = personalCentre();
		// The unread pushes light the centre's red dot.
		assertEquals(View.VISIBLE, centre.getView().findViewById(R.id.img_reddot_02).getVisibility());
		return Robolectric.buildActivity(NotifyMessagesActivity.class, tap(centre, R.id.layout_personal_message_center)).setup().get();
	}

	/** The list position of the message with the title. */
	private static int position(ListView list, String title) {
		// Scans every adapter item and returns -1 when no title matches; row() adds the header
		// count to each index.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(row(list, i, R.id.phone_item_name))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void pushedMessagesAreListedAndATaskMessageOpensItsTask() throws Exception {
		Activity messages = messagesAfterTwoPushes();
		ListView list = rows(messages, R.id.listview_activity_messages_lists);

		// Both pushes are listed; their order is not assumed, so each one is found by title.
		assertEquals(2, list.getAdapter().getCount());
		int task = position(list, "新任务");
		assertEquals(View.VISIBLE, list.getAdapter().getView(task, null, list).findViewById(R.id.reddot_view).getVisibility());
		// The task message opens TaskDetailsActivity with its taskId and type "0", and its red dot
		// disappears.
		list.performItemClick(null, task, 0);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("taskId"));
		assertEquals("0", detail.getStringExtra("type"));
		assertEquals(View.GONE, list.getAdapter().getView(task, null, list).findViewById(R.id.reddot_view).getVisibility());
		// The read state is stored, so a fresh NotificationMessages lookup sees it.
		assertTrue(new NotificationMessages().getIsReaded(context, "1", "1"));
	}

	@Test
	public void noticeOpensItsDetailAndCountsAsRead() throws Exception {
		Activity messages = messagesAfterTwoPushes();
		ListView list = rows(messages, R.id.listview_activity_messages_lists);
		int notice = position(list, "系统通知");
		list.performItemClick(null, notice, 0);
		Intent intent = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();

		assertEquals("系统通知", text(detail, R.id.message_title));
		// The date line starts with its label and a year in the 2000s.
		assertTrue(text(detail, R.id.message_date).startsWith("发布时间：20"));
		assertEquals("平台将于周日维护", text(detail, R.id.message_content));
		// Across all stored messages, only the notice is read ("1") and the task stays "0"; the
		// title serves as the assertion message.
		for (NotificationMessages m : new NotificationMessages().getAllDatas(context, "1", "1")) {
			assertEquals(m.getTitle(), "系统通知".equals(m.getTitle()) ? "1" : "0", m.getIsReaded());
		}
	}

	@Test
	public void sharingTheAppFromTheCentreCompletesTheShareSubtask() throws Exception {
		logIn();
		WKYPersonalCenterFragment centre = personalCentre();
		// The share row opens a dialog; item 0 posts a row to the server's shares array, carrying
		// the agency's customerId.
		centre.getView().findViewById(R.id.layout_setting_share).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppHost.waitUntil(() -> host.server.data().getJSONArray("shares").size() == 1);
		assertEquals("1", host.server.data().getJSONArray("shares").getJSONObject(0).getString("customerId"));

		// Task 1's share subtask then counts one share and reads 已完成.
		View timeline = taskOne().get().findViewById(R.id.timeLineView);
		assertEquals("分享一次学习内容（1次）", ((TextView) all(timeline, R.id.title).get(2)).getText().toString());
		assertEquals("已完成", ((TextView) all(timeline, R.id.summary).get(2)).getText().toString());
	}
}
