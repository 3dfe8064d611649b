/*
 * Drives the settings screen and the screens it or the home page's personal centre open (feedback,
 * about us, more) under Robolectric with the AppHost fake server. setUp mounts external storage
 * and commits a logged-in user's preferences before any activity is built, because the screens
 * read them when created. Helpers open screens, write cache files and publish versions.
 * Server-side effects are set up and checked by editing or reading the arrays of
 * host.server.data() ("versions", "shares", "feedbacks"). Asynchronous work is awaited with
 * AppHost.waitUntil, or run by idling the main looper.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.service.UpdateService;
import com.ixvarex.remoteyun.widget.button.SwitchButtons;
import com.ixvarex.remoteyun.widget.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen (cache, switches, version check, sign-in binding, share, navigation), feedback, the about-us
 * page and the "more" page, as the home page's personal centre opens them (with no extras), user 1 logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// Mounted storage lets cacheFile write files, lets the settings screen measure its cache
		// and gives the update download a destination.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// commit writes synchronously, so the values are in place before setup builds the
		// activity.
		settings().edit().putString("userid", "1").putString("userPhone", "13800000001").putString("password", "123456")
				.putString("username", "张三").putString("default_customerid", "1").putString("customerId", "1")
				.putString("AreaName", "新城区").putBoolean("isload", true).commit();
	}

	/**
	 * The same preferences file the app reads and writes as "settings".
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** Taps a row of the home page's personal centre and returns the screen it opens. */
	private static Intent fromPersonalCentre(int row) {
		Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// Drops any activity the home page starts during setup, so the next read returns the one
		// the tapped row started.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(row).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The settings screen, which the personal centre opens with no extras. */
	private static Activity openSettings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Writes a file of size zero bytes under external storage, creating the folders first.
	 */
	private static File cacheFile(String dir, String name, int size) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void cacheTotalIsShownAndCleared() throws Exception {
		// The three files add up to 512 KiB + 1 MiB + 512 KiB = 2,097,152 bytes, exactly 2 MiB, so
		// the total should read "2.0Mb".
		File share = cacheFile("youtui", "logo.png", 512 * 1024);
		File video = cacheFile("weikeremote/Cache/VIDEO", "cw1.mp4", 1024 * 1024);
		File text = cacheFile("weikeremote/Cache/TEXT", "d1.doc", 512 * 1024);
		Intent next = fromPersonalCentre(R.id.layout_personal_setting);
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		final Activity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		TextView total = (TextView) setting.findViewById(R.id.textview_setting_cookie_total);
		assertEquals("2.0Mb", total.getText().toString());

		setting.findViewById(R.id.layout_setting_cookie_total).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("您确定删除这些缓存吗？", ((TextView) confirm.findViewById(R.id.dialog_price)).getText().toString());
		confirm.findViewById(R.id.btn_dialog_buy_confirm).performClick();
		// Clearing runs asynchronously and ends with this toast; after it, the total reads zero
		// and every file is gone.
		AppHost.waitUntil(() -> "清除完毕".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("0.0Mb", total.getText().toString());
		assertFalse(share.exists());
		assertFalse(video.exists());
		assertFalse(text.exists());
	}

	@Test
	public void switchesAreStoredAndShownAgain() {
		Activity setting = openSettings();
		// The version shown on the screen is the app's versionName 1.0.
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.check_appId)).getText().toString());
		assertFalse(JPushInterface.isPushStopped(setting));

		// Each switch starts off, so one click turns its stored preference from missing to true.
		setting.findViewById(R.id.btn_switch).performClick();
		setting.findViewById(R.id.btn_switch_vedio).performClick();
		setting.findViewById(R.id.btn_switch_jpush).performClick();

		assertTrue(settings().getBoolean("iswifi", false));
		assertTrue(settings().getBoolean("offline", false));
		assertTrue(settings().getBoolean("ispush", false));
		// The push switch stores ispush true while push is stopped, and a rebuilt screen shows
		// that switch unchosen.
		assertTrue(JPushInterface.isPushStopped(setting));
		// A fresh screen shows that switch state is read back from the preferences and not only
		// held in the view.
		Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((SwitchButtons) again.findViewById(R.id.btn_switch)).isChoosed());
		assertFalse(((SwitchButtons) again.findViewById(R.id.btn_switch_jpush)).isChoosed());
	}

	/** Publishes a version above the app's versionCode 1. */
	private void publishVersion(String isCompel) {
		JSONObject v = new JSONObject();
		// appVersionId 2 is above versionCode 1, so the check offers it; appSize 3145728 is 3 ×
		// 1024 × 1024 bytes and shows as "3.0MB".
		v.put("appVersionId", "2");
		v.put("isCompel", isCompel);
		v.put("appName", "微课云");
		v.put("appUrl", host.base + "files/weikeyun-1.1.apk");
		v.put("appSize", "3145728");
		v.put("appVersion", "1.1");
		v.put("appDescription", "修复已知问题");
		host.server.data().getJSONArray("versions").add(v);
	}

	private static Dialog checkVersion(Activity setting) throws Exception {
		// Remembers the last dialog so the wait only succeeds once the asynchronous check has
		// shown a new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		setting.findViewById(R.id.view_check).performClick();
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionOffersUpdateAndDownloadsIt() throws Exception {
		publishVersion("0");
		Activity setting = openSettings();

		Dialog update = checkVersion(setting);
		assertEquals("最新版本：1.1", ((TextView) update.findViewById(R.id.dialog_apk_version_code)).getText().toString());
		assertEquals("3.0MB", ((TextView) update.findViewById(R.id.dialog_apk_size)).getText().toString());
		assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.dialog_apk_update_content)).getText().toString());
		// A non-forced update shows the later-update label on the second button.
		assertEquals("稍后更新", ((TextView) update.findViewById(R.id.update_c)).getText().toString());
		update.findViewById(R.id.update_ok).performClick();

		assertFalse(update.isShowing());
		// The update button dismisses the dialog and starts UpdateService with the package URL and
		// app name as extras.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(host.base + "files/weikeyun-1.1.apk", service.getStringExtra("appurl"));
		assertEquals("微课云", service.getStringExtra("titleId"));

		// Android starts the service; its download manager fetches the package, stores it and tells the app
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE));
		// The latest request is taken as the one the service just queued, with its id one less
		// than the request count.
		long id = downloads.getRequestCount() - 1;
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
		Files.copy(new URL(request.getUri().toString()).openStream(), new File(request.getDestination().getPath()).toPath());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		setting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the completion broadcast, and its receiver then starts
		// the installer intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void upToDateOrForcedUpdateRefused() throws Exception {
		Activity setting = openSettings();
		setting.findViewById(R.id.view_check).performClick();
		AppHost.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// An up-to-date check answers with a toast only, never a dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// with no answer the check says it failed
		Constants.SERVER_BASE_URL = "http://127.0.0.1:1/";
		setting.findViewById(R.id.view_check).performClick();
		AppHost.waitUntil(() -> "检查更新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		Constants.SERVER_BASE_URL = host.base;

		publishVersion("1");
		Dialog forced = checkVersion(setting);
		// A forced update shows a plain cancel label, and cancelling finishes settings without
		// starting the update service.
		assertEquals("取消", ((TextView) forced.findViewById(R.id.update_c)).getText().toString());
		forced.findViewById(R.id.update_c).performClick();
		assertTrue(setting.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void bindingWithoutSignInAppAndSharingCope() throws Exception {
		final Activity setting = openSettings();
		// Without the QQ or WeChat apps, each binding attempt fails with a toast and leaves the
		// label and the stored flag unbound.
		TextView qq = (TextView) setting.findViewById(R.id.text_qq_isbinding);
		assertEquals("未绑定", qq.getText().toString());
		setting.findViewById(R.id.layout_setting_binding_qq).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.layout_setting_binding_weixin).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定", qq.getText().toString());
		assertFalse(settings().getBoolean("isQQbinding", false));

		setting.findViewById(R.id.layout_setting_share).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// The first menu item shares through the system chooser, with a text that ends in the fake
		// server's link page.
		shadowOf(menu).clickOnItem(0);
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith(host.base + "system/weixin/sanQinLink.jsp"));
		final JSONArray shares = host.server.data().getJSONArray("shares");
		// The share is also recorded on the server asynchronously, with user and customer ids
		// taken from the preferences.
		AppHost.waitUntil(() -> shares.size() == 1);
		assertEquals("1", shares.getJSONObject(0).getString("userId"));
		assertEquals("1", shares.getJSONObject(0).getString("customerId"));
	}

	@Test
	public void feedbackFromSettingsIsStored() throws Exception {
		Activity setting = openSettings();
		setting.findViewById(R.id.layout_setting_feendback).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		EditText contact = (EditText) feedback.findViewById(R.id.message_contact);
		// The contact field is pre-filled with the stored userPhone.
		assertEquals("13800000001", contact.getText().toString());
		((EditText) feedback.findViewById(R.id.message_board_content)).setText("希望增加夜间模式");

		feedback.findViewById(R.id.btn_submit).performClick();
		// Submitting is asynchronous, and the screen finishes once the server has stored the row.
		AppHost.waitUntil(() -> feedback.isFinishing());

		assertEquals("您好,感谢您的宝贵建议,我们会认真考虑,斟酌采用,感谢您对我们的关注与支持", ShadowToast.getTextOfLatestToast());
		JSONObject row = host.server.data().getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("1", row.getString("userId"));
		assertEquals("希望增加夜间模式", row.getString("msg"));
		assertEquals("13800000001", row.getString("contact"));
	}

	@Test
	public void emptyOrShortFeedbackIsNotSent() throws Exception {
		// Built with no intent, as the settings screen's own feedback row is tested above.
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText message = (EditText) feedback.findViewById(R.id.message_board_content);

		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入反馈的意见", ShadowToast.getTextOfLatestToast());
		// A message of only a couple of characters passes the empty check but is refused as too
		// short.
		message.setText(" 很好 ");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("您输入的字数不足", ShadowToast.getTextOfLatestToast());

		// The pause gives any stray send time to reach the server before checking that nothing was
		// stored.
		Thread.sleep(300);
		assertFalse(feedback.isFinishing());
		assertTrue(host.server.data().getJSONArray("feedbacks").isEmpty());
	}

	@Test
	public void aboutUsPageLoadsAndReloadsAfterError() throws Exception {
		Activity setting = openSettings();
		setting.findViewById(R.id.layout_setting_about_wky).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutUsWebActivity.class.getName(), next.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutUsWebActivity.class, next).setup().get();
		WebView web = (WebView) about.findViewById(R.id.webView_about_us);
		String page = host.base + "sys/about_aboutUsSanqinApp.action?versionId=1&tempID=1&customerID=1";

		assertEquals("关于我们", ((TextView) about.findViewById(R.id.textview_public_top_title)).getText().toString());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// A Robolectric WebView does not fetch pages, so the test reads the page from the fake
		// server itself; the "\A" delimiter returns the whole stream as one token.
		Scanner served = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A");
		String html = served.next();
		served.close();
		assertTrue(html.contains("微课云学院") && html.contains("版本 1.0"));
		// The error layout is visible while loading and hides only when onPageFinished is called
		// by hand.
		View loading = about.findViewById(R.id.error_layout);
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		shadowOf(about.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());

		// A simulated load error shows the reload layout.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", page);
		shadowOf(about.getMainLooper()).idle();
		View reload = about.findViewById(R.id.layout_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// Loading a blank page first means the final URL check can only pass if reload loaded the
		// page again.
		web.loadUrl("about:blank");
		reload.performClick();
		shadowOf(about.getMainLooper()).idle();
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Rows of the more page, in the same order as the screens they are expected to open.
	 */
	private static final int[] MORE_ROWS = { R.id.layout_personal_offline_cache, R.id.layout_personal_history_videos,
			R.id.layout_personal_my_collections, R.id.layout_personal_my_comments };

	@Test
	public void morePageOpensItsScreens() {
		// 256 available blocks of the shadow's 4096 bytes make 1,048,576 bytes, which shows as
		// "1.05 MB".
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 256);
		Intent next = fromPersonalCentre(R.id.layout_more);
		assertEquals(MoreMineActivity.class.getName(), next.getComponent().getClassName());
		Activity more = Robolectric.buildActivity(MoreMineActivity.class, next).setup().get();
		assertEquals("SD卡可用1.05 MB", ((TextView) more.findViewById(R.id.textview_availablesize)).getText().toString());

		Class<?>[] screens = { NativeVideoListActivity.class, HistoryViewedActivity.class, MyCollectionActivity.class, MyCommentsActivity.class };
		for (int i = 0; i < MORE_ROWS.length; i++) {
			more.findViewById(MORE_ROWS[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void morePageSendsGuestsToLogin() {
		// An empty userid makes the user a guest, so every row toasts and sends them to login
		// instead of its screen.
		settings().edit().putString("userid", "").commit();
		Activity more = Robolectric.buildActivity(MoreMineActivity.class).setup().get();

		for (int row : MORE_ROWS) {
			more.findViewById(row).performClick();
			assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
