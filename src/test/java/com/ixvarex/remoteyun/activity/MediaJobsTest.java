/*
 * Robolectric tests for the audio player, the document and picture hand-off to other apps, and the
 * offline video cache, run against the AppHost rule's fake server. They reuse CourseJobsTest's
 * static helpers for the login session, course opening, list rows and toasts. Each test stores a
 * session, builds a screen, waits with AppHost.waitUntil for its asynchronous loads, and then
 * checks the intents it started, its toasts and the files under "weikeremote/Cache" on external
 * storage. setUp must finish before any screen starts, because the cache is only written once
 * external storage reports mounted. Handed-over files are checked by reading their content URI
 * back through the ContentResolver and comparing the bytes with the cached file.
 */
package com.ixvarex.remoteyun.activity;

import static com.ixvarex.remoteyun.activity.CourseJobsTest.context;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.latestToast;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.logIn;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.openCourse;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.pullList;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.root;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.rowView;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.rows;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.tap;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.tapCourse;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.text;
import static com.ixvarex.remoteyun.activity.CourseJobsTest.waitForRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Audio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Audio, documents and offline videos: the home functions, the coursewares that are not videos and the video cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own AppHost; tests read its
	 * base URL and change its server rows.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// Applies the same host setup as the course tests, whose fixture courses "1" and "2" the
		// course-based tests here open.
		CourseJobsTest.prepareHost(host);
		// Without a mounted state the screens have no external storage to cache into, and the
		// tests that expect files under cached(...) would fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** WPS Office on the device, the reader the app hands documents to. */
	private static void installWps() {
		// Registering the package with the shadow package manager lets the app find this package
		// name; documentsNeedWps leaves this out and gets the install toast instead.
		PackageInfo wps = new PackageInfo();
		wps.packageName = "cn.wps.moffice_eng";
		wps.applicationInfo = new ApplicationInfo();
		wps.applicationInfo.packageName = wps.packageName;
		shadowOf(context().getPackageManager()).installPackage(wps);
	}

	private static File cached(String folder, String name) {
		// Builds, for example, cached("TEXT", ".d2.xls") as <external
		// storage>/weikeremote/Cache/TEXT/.d2.xls; the file names the tests pass carry a leading
		// dot.
		return new File(Environment.getExternalStorageDirectory(), "weikeremote/Cache/" + folder + "/" + name);
	}

	/**
	 * The intent hands another app the file as a content URI that the app's own provider serves, with leave to read
	 * it: read through the app's ContentResolver it gives the file's bytes.
	 */
	private static void assertHandedOver(Intent intent, File file) throws Exception {
		assertEquals("content", intent.getData().getScheme());
		assertEquals("com.ixvarex.remoteyun.fileprovider", intent.getData().getAuthority());
		// A bitwise test, so other flags may be set as well; only the read grant is required.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// try-with-resources closes the provider's stream even when an assertion or read fails.
		try (InputStream in = context().getContentResolver().openInputStream(intent.getData())) {
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				served.write(buffer, 0, n);
			}
		}
		// The bytes must match exactly, so a provider that served a different or truncated file
		// fails here.
		assertArrayEquals(Files.readAllBytes(file.toPath()), served.toByteArray());
	}

	@Test
	public void homeAudioFunctionOpensThePlayerOnTheList() throws Exception {
		logIn("1", "张三", true);
		Activity activity = Robolectric.buildActivity(HomeMainAudioActivity.class).setup().get();
		ListView audios = pullList(activity, R.id.lv_audio_list);
		// The list fills asynchronously from the fake server; waiting for two rows keeps the later
		// row lookups from running against an empty adapter.
		waitForRows(audios, 2);

		assertEquals("党课音频：红色家书", text(rowView(audios, 1), R.id.item_audio_name));
		tap(audios, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("position", -1));
		assertEquals(2, ((List<?>) next.getSerializableExtra("audioList")).size());
	}

	@Test
	public void audioPlayerPlaysAndWrapsRoundTheList() throws Exception {
		logIn("1", "张三", true);
		Activity list = Robolectric.buildActivity(HomeMainAudioActivity.class).setup().get();
		ListView audios = pullList(list, R.id.lv_audio_list);
		waitForRows(audios, 2);
		tap(audios, 1);
		// The player is built from the very intent the list started, so it receives the same
		// position and audioList extras.
		final PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

		// Playback starts asynchronously after the screen is set up, hence the wait before reading
		// the title and duration.
		AppHost.waitUntil(() -> player.isPlaying());
		assertEquals("党课音频：红色家书", text(root(player), R.id.textview_public_top_title));
		assertEquals("1:00", text(root(player), R.id.tv_player_playering_duration));
		player.findViewById(R.id.ibtn_player_control_next).performClick();
		assertEquals("党课音频：初心与使命", text(root(player), R.id.textview_public_top_title));
		AppHost.waitUntil(() -> player.isPlaying());
		// The play button acts as a toggle here: pressed while playing, isPlaying is false right
		// away, without waiting.
		player.findViewById(R.id.ibtn_player_control_play).performClick();
		assertFalse(player.isPlaying());
		player.findViewById(R.id.ibtn_player_control_pre).performClick();
		assertEquals("党课音频：红色家书", text(root(player), R.id.textview_public_top_title));
	}

	@Test
	public void audioCoursewareOpensThePlayer() throws Exception {
		logIn("1", "张三", true);
		CourseDetailActivity course = openCourse(tapCourse("1", 0));
		ListView wares = (ListView) course.findViewById(R.id.listview_course_lists);
		// Drops whatever the course screen started while opening, so the next intent read is the
		// one from the tap.
		shadowOf(course).clearNextStartedActivities();

		tap(wares, 1);
		Intent next = shadowOf(course).getNextStartedActivity();
		assertEquals(PlayAudioActivity.class.getName(), next.getComponent().getClassName());
		List<?> audios = (List<?>) next.getSerializableExtra("audioList");
		assertEquals(1, audios.size());
		// A single-item list whose URI is the fake server's base plus the courseware path, so the
		// player streams from that server.
		assertEquals(host.base + "files/cw2.mp3", ((Audio) audios.get(0)).getItemUri());
		// Opening an audio courseware shows the course screen's image view, and the shared course
		// video from CourseJobsTest is not left playing.
		AppHost.waitUntil(() -> course.findViewById(R.id.powerimageview_view).getVisibility() == View.VISIBLE);
		assertFalse(CourseJobsTest.video.isPlaying());
	}

	@Test
	public void homeDocumentFunctionOpensTheDocumentInWps() throws Exception {
		logIn("1", "张三", true);
		installWps();
		Activity activity = Robolectric.buildActivity(HomeMainDocumentActivity.class, new Intent().putExtra("functionName", "文档")).setup().get();
		ListView documents = (ListView) activity.findViewById(R.id.listview_document);
		// Waits for three document rows; row 1 is the spreadsheet tapped below.
		waitForRows(documents, 3);

		assertEquals("学习计划表.xls", text(rowView(documents, 1), R.id.textview_document_name));
		tap(documents, 1);
		// The tap first downloads the file into the cache and only then starts WPS, so the intent
		// appears later.
		AppHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent wps = shadowOf(activity).getNextStartedActivity();
		assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", wps.getComponent().getClassName());
		// WPS gets an explicit component and a read-only open mode; the file itself reaches it
		// through the content URI checked next.
		assertEquals("ReadOnly", wps.getStringExtra("OpenMode"));
		assertHandedOver(wps, cached("TEXT", ".d2.xls"));
		// The fake server's bytes for this file, as cached, are the document's name in UTF-8,
		// which shows the download was written unchanged.
		assertEquals("学习计划表.xls", new String(Files.readAllBytes(cached("TEXT", ".d2.xls").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void documentCoursewareIsDownloadedAndOpenedInWps() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		installWps();
		// Course "2"'s first courseware is a document, and it is opened without any tap once the
		// authorization above is in place.
		CourseDetailActivity course = openCourse(tapCourse("2", 0));

		AppHost.waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
		Intent wps = shadowOf(course).getNextStartedActivity();
		assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", wps.getComponent().getClassName());
		assertHandedOver(wps, cached("TEXT", ".cw4.doc"));
		assertTrue(new String(Files.readAllBytes(cached("TEXT", ".cw4.doc").toPath()), StandardCharsets.UTF_8).startsWith("村民委员会组织法"));
		assertEquals("打开成功", latestToast());
	}

	@Test
	public void pictureCoursewareIsDownloadedAndOpenedInAViewer() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		installWps();
		// Points the same courseware row at a .png URI, so the cached file takes that extension
		// and the app chooses an image viewer over WPS.
		CourseJobsTest.row(host, "coursewares", "coursewareId", "4").put("coursewareUri", host.base + "files/cw4.png");
		CourseDetailActivity course = openCourse(tapCourse("2", 0));

		AppHost.waitUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(course).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/*", viewer.getType());
		// The picture is still cached in the TEXT folder; only the extension from the URI changes.
		assertTrue(new String(Files.readAllBytes(cached("TEXT", ".cw4.png").toPath()), StandardCharsets.UTF_8).startsWith("村民委员会组织法"));
		assertHandedOver(viewer, cached("TEXT", ".cw4.png"));
	}

	@Test
	public void documentsNeedWps() throws Exception {
		logIn("1", "张三", true);
		host.grantAuthorization("1", "1");
		CourseDetailActivity course = openCourse(tapCourse("2", 0));
		AppHost.waitUntil(() -> "请先安装WPS Office官方普通版~".equals(latestToast()));
		assertFalse(cached("TEXT", ".cw4.doc").exists());

		Activity activity = Robolectric.buildActivity(HomeMainDocumentActivity.class).setup().get();
		ListView documents = (ListView) activity.findViewById(R.id.listview_document);
		waitForRows(documents, 1);
		// Clears the course screen's toast so the next assertion can only see the toast the
		// document list shows.
		ShadowToast.reset();
		tap(documents, 0);
		assertEquals("请先安装WPS Office官方普通版~", latestToast());
		// No intent at all is started when WPS is missing.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void videoPlayedOfflineIsKeptThenPlaysAndIsDeleted() throws Exception {
		logIn("1", "张三", true);
		// With "offline" set in the settings preferences, videos played in the course screen are
		// also kept in the VIDEO cache.
		context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("offline", true).commit();
		openCourse(tapCourse("1", 0));
		File video = cached("VIDEO", ".第一讲 开天辟地.mp4");
		// the free preview the screen starts with is kept too, under the name the screen gives it
		AppHost.waitUntil(() -> video.exists() && cached("VIDEO", ".免费课件.mp4").exists());
		Activity activity = Robolectric.buildActivity(NativeVideoListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.native_viedo_list);
		// Both cached videos appear in the offline list.
		assertEquals(2, rows(list));

		// The two rows have no fixed order, so the test taps whichever index holds "第一讲 开天辟地",
		// checking the first row after any header.
		tap(list, "第一讲 开天辟地".equals(((Audio) list.getItemAtPosition(list.getHeaderViewsCount())).getItemName()) ? 0 : 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("第一讲 开天辟地", next.getStringExtra("vedioName"));
		// The size extra is the file's length in bytes, as a decimal string.
		assertEquals(String.valueOf(video.length()), next.getStringExtra("vedioSize"));
		Activity play = Robolectric.buildActivity(NativeVideoPlayActivity.class, next).setup().get();
		ShadowVideoView shadowVideo = shadowOf((VideoView) play.findViewById(R.id.native_video_view));
		assertEquals(video.getPath(), shadowVideo.getVideoPath());
		// The video player plays the cached file path straight away.
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

		// Order matters: the first button enables selection, then select-all and delete act on
		// every row.
		for (int button : new int[] { R.id.title_right_tv, R.id.btn_select_all, R.id.btnDelete }) {
			activity.findViewById(button).performClick();
		}
		// Deletion reports its result through a toast, which the test waits for before checking
		// the file is gone.
		AppHost.waitUntil(() -> "删除成功".equals(latestToast()));
		assertFalse(video.exists());
	}

	@Test
	public void deletingOfflineVideosOneAtATimeDeletesOnlyTheChosenOne() throws Exception {
		// Writes two one-byte files straight into the cache, with no login or course, so only the
		// list screen's own reading is tested.
		File first = cached("VIDEO", ".第一讲.mp4");
		File second = cached("VIDEO", ".第一讲（下）.mp4");
		first.getParentFile().mkdirs();
		Files.write(first.toPath(), new byte[] { 1 });
		Files.write(second.toPath(), new byte[] { 2 });
		Activity activity = Robolectric.buildActivity(NativeVideoListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.native_viedo_list);
		// Presses the same first button as the previous test, before ticking a row's checkbox.
		activity.findViewById(R.id.title_right_tv).performClick();

		((CheckBox) rowView(list, "第一讲".equals(text(rowView(list, 0), R.id.item_audio_name)) ? 0 : 1).findViewById(R.id.checkbox)).setChecked(true);
		activity.findViewById(R.id.btnDelete).performClick();
		AppHost.waitUntil(() -> "删除成功".equals(latestToast()));
		assertFalse(first.exists());
		assertTrue(second.exists());

		// Without this reset the wait below would return at once on the first delete's "删除成功"
		// toast.
		ShadowToast.reset();
		((CheckBox) rowView(list, 0).findViewById(R.id.checkbox)).setChecked(true);
		activity.findViewById(R.id.btnDelete).performClick();
		AppHost.waitUntil(() -> "删除成功".equals(latestToast()));
		assertFalse(second.exists());
	}
}
