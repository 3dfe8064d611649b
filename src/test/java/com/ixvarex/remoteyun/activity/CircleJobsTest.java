/*
 * Robolectric tests of the study-circle screens against the AppHost rule's server, whose data
 * tables are read back through rows to check what each action stored. Sessions come from
 * NewsJobsTest.logIn, and each next screen is built from the intent the previous tap started.
 * Loads are awaited with AppHost.waitUntil before rows are rendered through the adapter with row
 * and inspected by view id. Several tests stop the server and restart it on the same port to
 * exercise failure paths. The picture test first writes a real JPEG into the media store so the
 * picker has something to list.
 */
package com.ixvarex.remoteyun.activity;

import static com.ixvarex.remoteyun.activity.NewsJobsTest.logIn;
import static com.ixvarex.remoteyun.activity.NewsJobsTest.openFromFindPage;
import static com.ixvarex.remoteyun.activity.NewsJobsTest.started;
import static com.ixvarex.remoteyun.activity.NewsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.fragment.mainpage.WKYPersonalCenterFragment;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.selectphoto.SelectPhotoActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The study circle "学习圈": its feed, posting text with pictures or a link and who may see it, likes, comments and
 * deletes, the posts related to me, a user's home timeline, one post in detail and a person's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	/**
	 * A new rule instance per test. The counts the tests assert, such as three circles, one praise
	 * and one comment, are the data each test starts from.
	 */
	@Rule
	public final AppHost host = new AppHost();

	private JSONArray rows(String table) {
		// The server's live table: tests append or edit rows in it directly to change what later
		// requests return.
		return host.server.data().getJSONArray(table);
	}

	/** The study circle as the find page opens it, once its first page shows. */
	private ActivityController<MyCirclesActivity> openCircles() throws Exception {
		// openFromFindPage gives the intent the find page's circle entry starts, so the feed opens
		// as it would from there.
		ActivityController<MyCirclesActivity> circles = Robolectric.buildActivity(MyCirclesActivity.class, openFromFindPage(R.id.layout_find_circles)).setup();
		final ListView list = feed(circles.get());
		// The adapter is checked first because count dereferences it.
		AppHost.waitUntil(() -> list.getAdapter() != null && count(list) > 0);
		return circles;
	}

	private static ListView feed(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview_fragment_circle)).getRefreshableView();
	}

	private static int count(ListView list) {
		// Header and footer rows are not posts; e.g. an adapter count of 5 with one header and one
		// footer gives 3 posts.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Offsetting by the header count makes index 0 the first post. A null convertView builds a
		// fresh row from the current data, which is why tests call row again after each change
		// instead of keeping an old view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String commentLine(View row, int i) {
		// Each post row nests its own comment ListView with no headers, so index i is the i-th
		// comment line.
		ListView comments = (ListView) row.findViewById(R.id.circle_item_comment_list);
		return text(comments.getAdapter().getView(i, null, comments), R.id.replys_content);
	}

	@Test
	public void browseStudyCircleFeed() throws Exception {
		logIn("1", "张三", true);
		ListView list = feed(openCircles().get());

		// User 1 sees three posts: row 0 is their group-only notice, row 1 a link post and row 2
		// someone else's post they already liked.
		assertEquals(3, count(list));
		View group = row(list, 0), link = row(list, 1), other = row(list, 2);
		assertEquals("小组本周学习安排见群公告。", text(group, R.id.circle_user_content));
		// The delete button shows only on the viewer's own post and is hidden on the other user's.
		assertEquals(View.VISIBLE, group.findViewById(R.id.delete_).getVisibility());
		assertEquals("深入学习贯彻全会精神", text(link, R.id.circle_http_title));
		assertEquals(View.VISIBLE, link.findViewById(R.id.circle_layout_http).getVisibility());
		assertEquals("李四", text(other, R.id.circle_user_name));
		assertEquals(View.GONE, other.findViewById(R.id.delete_).getVisibility());
		// The like line lists names then the count, and the like button is selected because this
		// user's like is already stored.
		assertEquals("张三1人觉得很赞！", text(other, R.id.circle_item_praise_list));
		assertEquals("赞(1)", text(other, R.id.circle_item_btn_praise));
		assertTrue(other.findViewById(R.id.circle_item_btn_praise).isSelected());
		assertEquals("张三：说得好，一起学习！", commentLine(other, 0));

		logIn("3", "王五", true);
		ListView outsider = feed(openCircles().get());
		// User 3 is outside the group, so the group-only post is absent and the link post comes
		// first.
		assertEquals(2, count(outsider));
		assertEquals("深入学习贯彻全会精神", text(row(outsider, 0), R.id.circle_http_title));
	}

	/** Saves a picture to the phone's gallery (the media store) and returns the path the gallery lists it under. */
	private static String galleryPicture(String name) throws Exception {
		// Inserts a media-store row, then writes a 40x30 red JPEG at the DATA path it was given,
		// so the gallery lists a file that actually decodes.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		media.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		Cursor row = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		// The directory behind the media store's path may not exist yet, so it is created before
		// writing.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void postTextWithPicturesFromGallery() throws Exception {
		logIn("1", "张三", true);
		ActivityController<MyCirclesActivity> screen = openCircles();
		MyCirclesActivity circles = screen.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String picture = galleryPicture("a.jpg");

		circles.findViewById(R.id.imageview_send_circle).performClick();
		final PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, started(circles)).setup().get();
		final GridView grid = (GridView) post.findViewById(R.id.post_gridview);
		// An empty post shows a single cell, the "+" that opens the picker, and tapping it reports
		// 0 pictures already chosen as existNum.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pick = started(post);
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(0, pick.getIntExtra("existNum", -1));

		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
		GridView photos = (GridView) select.findViewById(R.id.gird_photo_list);
		// The gallery holds only the picture just saved, so cell 0 is it.
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		select.findViewById(R.id.photo_select_ok).performClick();
		// The picker's result is delivered by hand, since Robolectric does not route results
		// between activities built separately.
		shadowOf(post).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// a layout while the picture is still decoding finds the cells the adapter last announced: one "+"
		AppHost.waitOffTheMainLooper(() -> grid.getAdapter().getCount() != 1);
		// One extra pixel changes the measure spec, so measure and layout run again while the
		// picture is still decoding, and the grid must still show one child.
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight() + 1, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, grid.getWidth(), grid.getHeight() + 1);
		assertEquals(1, grid.getChildCount());
		// Once decoding finishes the grid shows two cells: the picture first, then "+".
		AppHost.waitUntil(() -> grid.getAdapter().getCount() == 2);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent view = started(post);
		assertEquals(Arrays.asList("file://" + picture), view.getStringArrayListExtra("imageBig"));
		assertEquals("1/1", text(Robolectric.buildActivity(ImagePagerActivity.class, view).setup().get(), R.id.textview_image_indicator));

		((EditText) post.findViewById(R.id.comment_content)).setText("今天的学习照片");
		// The new post is appended, so its index is the table size before sending.
		final int before = rows("circles").size();
		post.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> post.isFinishing());
		JSONObject sent = rows("circles").getJSONObject(before);
		assertEquals("今天的学习照片", sent.getString("releaseContent"));
		// circleCansee is empty when nobody was chosen under "谁可以看", and the one picture is
		// uploaded with the post.
		assertEquals("", sent.getString("circleCansee"));
		assertEquals(1, sent.getJSONArray("pictures").size());
		assertTrue(Constants.isRefreshCircle);

		// Pausing and resuming makes the feed reload because sending set
		// Constants.isRefreshCircle; the new post then appears first, making four.
		screen.pause().resume();
		final ListView list = feed(circles);
		AppHost.waitUntil(() -> count(list) == 4);
		View first = row(list, 0);
		assertEquals("今天的学习照片", text(first, R.id.circle_user_content));
		assertEquals("张三", text(first, R.id.circle_user_name));
		assertEquals(1, ((GridView) first.findViewById(R.id.circle_gridview_pics)).getAdapter().getCount());
	}

	/** The circles row of the server's data with the given id, or null. */
	private JSONObject circle(String id) {
		// Linear scan over the live table, which returns null once a post is deleted.
		for (int i = 0; i < rows("circles").size(); i++) {
			if (id.equals(rows("circles").getJSONObject(i).getString("circleInfoId"))) {
				return rows("circles").getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void likeThenUnlikeAPost() throws Exception {
		logIn("1", "张三", true);
		final ListView list = feed(openCircles().get());

		// Liking the own post row 0 raises the count to 1 and stores a second praise row; a second
		// tap removes it again.
		row(list, 0).findViewById(R.id.circle_item_btn_praise).performClick();
		AppHost.waitUntil(() -> "赞(1)".equals(text(row(list, 0), R.id.circle_item_btn_praise)));
		assertEquals("张三1人觉得很赞！", text(row(list, 0), R.id.circle_item_praise_list));
		assertTrue(row(list, 0).findViewById(R.id.circle_item_btn_praise).isSelected());
		assertEquals(2, rows("praises").size());

		row(list, 0).findViewById(R.id.circle_item_btn_praise).performClick();
		AppHost.waitUntil(() -> "赞(0)".equals(text(row(list, 0), R.id.circle_item_btn_praise)));
		// At zero likes the whole like section is hidden, not just emptied.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_likes).getVisibility());
		assertEquals(1, rows("praises").size());

		logIn("1", "小张", true); // the nickname a QQ or WeChat login keeps, not the server's 张三
		final ListView again = feed(openCircles().get());
		// Row 2 is the post this user liked under the name 張三. The unlike still succeeds under the
		// nickname 小张, so matching the like to the session does not depend on the name.
		row(again, 2).findViewById(R.id.circle_item_btn_praise).performClick();
		AppHost.waitUntil(() -> "赞(0)".equals(text(row(again, 2), R.id.circle_item_btn_praise)));
		assertEquals(View.GONE, row(again, 2).findViewById(R.id.layout_likes).getVisibility());
	}

	/** Types the text into the comment popup that is showing and sends it. */
	private static void sendInPopup(String text) {
		// The comment box is a PopupWindow rather than a dialog, so it is found through the
		// application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edit_comment)).setText(text);
		popup.findViewById(R.id.send_comment).performClick();
	}

	@Test
	public void commentOnAPost() throws Exception {
		logIn("1", "张三", true);
		final ListView list = feed(openCircles().get());

		// A comment on the post itself is stored with an empty toUserId, and the row's comment
		// count goes from 1 to 2.
		row(list, 2).findViewById(R.id.circle_item_btn_comment).performClick();
		sendInPopup("我也在学");
		AppHost.waitUntil(() -> "评论(2)".equals(text(row(list, 2), R.id.circle_item_btn_comment)));
		assertEquals("张三：我也在学", commentLine(row(list, 2), 1));
		JSONObject saved = rows("circleComments").getJSONObject(1);
		assertEquals("1", saved.getString("circleInfoId"));
		assertEquals("", saved.getString("toUserId"));
		assertEquals("我也在学", saved.getString("fromComment"));
	}

	@Test
	public void replyToACommentThenDeleteTheReply() throws Exception {
		logIn("2", "李四", true);
		final ListView list = feed(openCircles().get());
		ListView comments = (ListView) row(list, 2).findViewById(R.id.circle_item_comment_list);

		// 李四 tapping 张三's comment opens the popup as a reply to 张三, and the saved reply carries
		// toUserId "1".
		comments.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("回复张三:", ((EditText) popup.getContentView().findViewById(R.id.edit_comment)).getHint().toString());
		sendInPopup("谢谢");
		AppHost.waitUntil(() -> "评论(2)".equals(text(row(list, 2), R.id.circle_item_btn_comment)));
		assertEquals("李四 回复 张三：谢谢", commentLine(row(list, 2), 1));
		assertEquals("1", rows("circleComments").getJSONObject(1).getString("toUserId"));

		comments = (ListView) row(list, 2).findViewById(R.id.circle_item_comment_list);
		// Tapping one's own reply offers to delete it; confirming removes it from the server and
		// brings the count back to 1.
		comments.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_confirm).performClick();
		AppHost.waitUntil(() -> "评论(1)".equals(text(row(list, 2), R.id.circle_item_btn_comment)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("circleComments").size());
	}

	@Test
	public void deleteOwnPostAfterConfirming() throws Exception {
		logIn("1", "张三", true);
		final ListView list = feed(openCircles().get());

		row(list, 0).findViewById(R.id.delete_).performClick();
		// Cancelling the delete dialog leaves the post in place; confirming removes circle 3, and
		// the link post moves up to row 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete_cancel).performClick();
		assertEquals(3, rows("circles").size());
		row(list, 0).findViewById(R.id.delete_).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_delete_confirm).performClick();
		AppHost.waitUntil(() -> count(list) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(circle("3"));
		assertEquals("深入学习贯彻全会精神", text(row(list, 0), R.id.circle_http_title));
	}

	/** Copies the link, opens "复制链接" from the circle and waits until the link's page is parsed into its card. */
	private PostLinkMessageActivity openLinkPost(final MyCirclesActivity circles, String link, String title) throws Exception {
		// The link screen takes its link from the clipboard, so the link is copied before opening
		// it.
		ClipboardManager clipboard = (ClipboardManager) circles.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", link));
		circles.findViewById(R.id.imageview_send_link).performClick();
		final PostLinkMessageActivity post = Robolectric.buildActivity(PostLinkMessageActivity.class, started(circles)).setup().get();
		// The title appears only after the linked page has been fetched and parsed into the card.
		AppHost.waitUntil(() -> title.equals(text(post, R.id.tv_post_title)));
		return post;
	}

	/** Presses "发送" while the backend is down, which the app answers with a request error, then starts the backend again. */
	private void failedSend(View send) throws Exception {
		int port = Integer.parseInt(host.base.replaceAll(".*:(\\d+)/", "$1"));
		host.stop();
		send.performClick();
		AppHost.waitUntil(() -> "请求异常,请您稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
		host.server.start(port);
	}

	@Test
	public void postCopiedLink() throws Exception {
		logIn("1", "张三", true);
		MyCirclesActivity circles = openCircles().get();
		String link = host.base + "files/news2.html";
		final PostLinkMessageActivity post = openLinkPost(circles, link, "基层减负工作取得新进展");

		((EditText) post.findViewById(R.id.comment_content)).setText("值得一读");
		failedSend(post.findViewById(R.id.title_right_tv)); // the retry sends the title as the first press did
		post.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> post.isFinishing());
		// The three seeded posts take ids 1 to 3, so the first new post is "4".
		JSONObject sent = circle("4");
		assertEquals("1", sent.getString("sendType"));
		assertEquals(link, sent.getString("releaseUrl"));
		assertEquals("基层减负工作取得新进展", sent.getString("linkTitle"));
		assertEquals("值得一读", sent.getString("releaseContent"));
		assertTrue(Constants.isRefreshCircle);

		// Opening the link screen again, with the clipboard still holding the link just sent,
		// shows the "输入链接" dialog instead of a card.
		circles.findViewById(R.id.imageview_send_link).performClick();
		Robolectric.buildActivity(PostLinkMessageActivity.class, started(circles)).setup();
		assertEquals("输入链接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void openLinkInCircleBrowserAndRepostIt() throws Exception {
		logIn("1", "张三", true);
		MyCirclesActivity circles = openCircles().get();
		row(feed(circles), 1).findViewById(R.id.circle_layout_http).performClick();
		Intent view = started(circles);
		// Tapping a link card opens the circle browser on that URL with no send button, since it
		// is only for viewing.
		assertEquals(host.base + "files/news1.html", view.getStringExtra("httpUrl"));
		CircleHttpWebActivity viewOnly = Robolectric.buildActivity(CircleHttpWebActivity.class, view).setup().get();
		assertEquals("深入学习贯彻全会精神", text(viewOnly, R.id.textview_public_top_title));
		assertEquals(View.GONE, viewOnly.findViewById(R.id.title_right_tv).getVisibility());

		String link = host.base + "files/news3.html";
		// The expected title is read from the server's news table, so the test follows the data
		// instead of repeating it.
		String title = host.server.data().getJSONArray("news").getJSONObject(2).getString("informationTitle");
		final PostLinkMessageActivity linkPost = openLinkPost(circles, link, title);
		((EditText) linkPost.findViewById(R.id.comment_content)).setText("转给大家");
		// The same browser opened from a link post's preview shows the send button and sends from
		// there.
		linkPost.findViewById(R.id.view_post_url).performClick();
		final CircleHttpWebActivity browser = Robolectric.buildActivity(CircleHttpWebActivity.class, started(linkPost)).setup().get();
		assertEquals(View.VISIBLE, browser.findViewById(R.id.title_right_tv).getVisibility());
		failedSend(browser.findViewById(R.id.title_right_tv));
		browser.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> browser.isFinishing());
		JSONObject sent = circle("4");
		assertEquals(link, sent.getString("releaseUrl"));
		assertEquals(title, sent.getString("linkTitle"));
		assertEquals("转给大家", sent.getString("releaseContent"));
		// Sending stores the link under "postlinkurl" in "longsettings", and the link post screen
		// finishes itself on its next resume.
		assertEquals(link, RuntimeEnvironment.getApplication().getSharedPreferences("longsettings", Context.MODE_PRIVATE).getString("postlinkurl", ""));
		linkPost.onResume();
		assertTrue(linkPost.isFinishing());
	}

	/** Chooses "谁可以看" from the post screen: "部分", the user's one group. */
	private static void chooseTheGroup(Activity post) throws Exception {
		// Choosing "部分" without a group is refused with a toast. The test then picks the one group
		// in the selection list, hands the result back by hand, and confirms once its name is
		// shown.
		post.findViewById(R.id.layout_post_cansee).performClick();
		CircleCanseeActivity cansee = Robolectric.buildActivity(CircleCanseeActivity.class, started(post)).setup().get();
		cansee.findViewById(R.id.view_cansee_part).performClick();
		cansee.findViewById(R.id.title_right_tv).performClick();
		assertEquals("请选择群组", ShadowToast.getTextOfLatestToast());
		cansee.findViewById(R.id.view_cansee_check).performClick();
		Intent choose = started(cansee);
		final MicroRingSelectActivity select = Robolectric.buildActivity(MicroRingSelectActivity.class, choose).setup().get();
		final ListView rings = (ListView) select.findViewById(R.id.listview_micro_ring);
		AppHost.waitUntil(() -> rings.getAdapter() != null && count(rings) == 1);
		row(rings, 0).findViewById(R.id.ring_checkBox).performClick();
		select.findViewById(R.id.btn_ring_exit).performClick();
		shadowOf(cansee).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("党史学习小组", text(cansee, R.id.tv_cansee_check));
		cansee.findViewById(R.id.title_right_tv).performClick();
		assertTrue(cansee.isFinishing());
	}

	@Test
	public void postSeenOnlyByTheChosenGroup() throws Exception {
		logIn("1", "张三", true);
		MyCirclesActivity circles = openCircles().get();
		circles.findViewById(R.id.imageview_send_circle).performClick();
		ActivityController<PostMessageActivity> screen = Robolectric.buildActivity(PostMessageActivity.class, started(circles)).setup();
		final PostMessageActivity post = screen.get();
		// A new post starts as "公开" and shows "部分" only after the screen resumes from the choice.
		assertEquals("公开", text(post, R.id.post_cansee_tv));

		chooseTheGroup(post);
		screen.pause().resume();
		assertEquals("部分", text(post, R.id.post_cansee_tv));
		((EditText) post.findViewById(R.id.comment_content)).setText("小组内部通知");
		post.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> post.isFinishing());
		// The post is saved with the group choice, "1", in circleCansee.
		assertEquals("1", circle("4").getString("circleCansee"));
		// Destroying the post screen resets Constants.circleCanseeIds to empty, so the choice does
		// not carry over into the next post.
		screen.destroy();
		assertEquals("", Constants.circleCanseeIds);

		logIn("2", "李四", true);
		// Group member 李四 sees the notice first, while 赵六 still sees only the two other posts.
		assertEquals("小组内部通知", text(row(feed(openCircles().get()), 0), R.id.circle_user_content));
		logIn("4", "赵六", true);
		assertEquals(2, count(feed(openCircles().get())));

		logIn("1", "张三", true); // a link sent from its preview keeps the choice too
		PostLinkMessageActivity linkPost = openLinkPost(openCircles().get(), host.base + "files/news2.html", "基层减负工作取得新进展");
		chooseTheGroup(linkPost);
		linkPost.findViewById(R.id.view_post_url).performClick();
		final CircleHttpWebActivity browser = Robolectric.buildActivity(CircleHttpWebActivity.class, started(linkPost)).setup().get();
		browser.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> browser.isFinishing());
		// The link post sent from its preview also carries the chosen group.
		assertEquals("1", circle("5").getString("circleCansee"));
	}

	/** Taps an entry of the personal-center page, as the home screen's last page shows it, and returns the intent it starts. */
	private static Intent openFromPersonalCenter(int entry) {
		// A bare FragmentActivity hosts the personal-center fragment without the whole home
		// screen. executePendingTransactions makes its view exist before the entry is looked up.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WKYPersonalCenterFragment center = new WKYPersonalCenterFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, center).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		center.getView().findViewById(entry).performClick();
		return started(home);
	}

	private static ListView timeline(HomeCircleActivity home) throws Exception {
		final ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview_home_circle)).getRefreshableView();
		AppHost.waitUntil(() -> list.getAdapter() != null && count(list) > 0);
		return list;
	}

	@Test
	public void openAUsersHomeTimelineFromTheFeed() throws Exception {
		logIn("1", "张三", true);
		MyCirclesActivity circles = openCircles().get();
		row(feed(circles), 2).findViewById(R.id.circle_user_head).performClick();
		Intent open = started(circles);
		// Tapping the avatar on row 2 opens that author's timeline with their userId, "2".
		assertEquals("2", open.getStringExtra("userId"));
		// older posts of 李四, with four pictures and with one
		rows("circles").add(new JSONObject().fluentPut("circleInfoId", "4").fluentPut("userId", "2").fluentPut("sendType", "0")
				.fluentPut("releaseTime", "2025-05-03 08:00:00").fluentPut("pictures", Arrays.asList("", "", "", "")));
		// Both rows are added before the timeline is built, so its first load already includes
		// them.
		rows("circles").add(new JSONObject().fluentPut("circleInfoId", "5").fluentPut("userId", "2").fluentPut("sendType", "0")
				.fluentPut("releaseTime", "2025-05-02 08:00:00").fluentPut("pictures", Arrays.asList("")));

		HomeCircleActivity home = Robolectric.buildActivity(HomeCircleActivity.class, open).setup().get();
		ListView list = timeline(home);
		assertEquals("李四", text(home, R.id.textview_public_top_title));
		// Three posts: the author's latest plus the two older ones just added.
		assertEquals(3, count(list));
		View latest = row(list, 0);
		assertEquals("今天学习了党史第一讲，收获很大。", text(latest, R.id.alone_releaseContent));
		assertEquals("0405月", text(latest, R.id.home_circle_time));
		View reused = row(list, 2); // the one-picture row, reused for the post with four
		// Rebinds the row built for the one-picture post with the four-picture post. The second
		// picture slot must become visible again, so the adapter resets visibility that the
		// previous binding hid.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, reused, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.im_pic_02).getVisibility());
	}

	@Test
	public void ownTimelineOpensOnePostInDetailToLikeAndComment() throws Exception {
		logIn("1", "张三", true);
		// The personal center's home entry opens the timeline for the logged-in user, titled
		// "我的主页".
		HomeCircleActivity home = Robolectric.buildActivity(HomeCircleActivity.class, openFromPersonalCenter(R.id.layout_personal_home_circle)).setup().get();
		ListView list = timeline(home);
		assertEquals("我的主页", text(home, R.id.textview_public_top_title));
		assertEquals(2, count(list));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.home_circle_time).getVisibility());
		// The second row's date is INVISIBLE rather than GONE, so it keeps its space while hidden.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.home_circle_time).getVisibility());
		assertEquals("深入学习贯彻全会精神", text(row(list, 1), R.id.link_title));

		// The click position includes the header offset, as a real tap on the first post would.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		final PersonCenterDetailActivity detail = Robolectric.buildActivity(PersonCenterDetailActivity.class, started(home)).setup().get();
		AppHost.waitUntil(() -> "赞(0)".equals(text(detail, R.id.circle_item_btn_praise)));
		assertEquals("小组本周学习安排见群公告。", text(detail, R.id.circle_user_content));

		detail.findViewById(R.id.circle_item_btn_praise).performClick();
		AppHost.waitUntil(() -> "赞(1)".equals(text(detail, R.id.circle_item_btn_praise)));
		assertEquals("张三1人觉得很赞！", text(detail, R.id.circle_item_praise_list));
		detail.findViewById(R.id.circle_item_btn_comment).performClick();
		sendInPopup("周五见");
		AppHost.waitUntil(() -> "评论(1)".equals(text(detail, R.id.circle_item_btn_comment)));
		// The comment and the like made on the detail screen are both stored against circle 3.
		assertEquals("3", rows("circleComments").getJSONObject(1).getString("circleInfoId"));
		assertEquals("3", rows("praises").getJSONObject(1).getString("circleInfoId"));

		final String notice = "本周学习安排：周一晚七点集体学习党章，周三下午参观革命纪念馆，周五上午交流学习心得，请各位组员按时参加，认真做好学习笔记，不要缺席。";
		circle("3").put("releaseContent", notice); // 66 characters: between a short post and one folded to three lines
		// Opens the detail screen directly with just the circleInfoId extra, after the post text
		// was replaced on the server.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonCenterDetailActivity.class).putExtra("circleInfoId", "3");
		final PersonCenterDetailActivity longer = Robolectric.buildActivity(PersonCenterDetailActivity.class, open).setup().get();
		AppHost.waitUntil(() -> longer.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		// The detail screen shows the full 66-character text, not a folded version.
		assertEquals(notice, text(longer, R.id.circle_user_content));
	}

	@Test
	public void postsRelatedToMe() throws Exception {
		logIn("2", "李四", true);
		// For 李四, "related to me" lists only the one post with 张三's comment.
		RelateToMeActivity relate = Robolectric.buildActivity(RelateToMeActivity.class, openFromPersonalCenter(R.id.layout_personal_relate_tome)).setup().get();
		final ListView list = feed(relate);
		AppHost.waitUntil(() -> list.getAdapter() != null && count(list) > 0);
		assertEquals(1, count(list));
		assertEquals("今天学习了党史第一讲，收获很大。", text(row(list, 0), R.id.circle_user_content));
		assertEquals("张三：说得好，一起学习！", commentLine(row(list, 0), 0));

		row(list, 0).findViewById(R.id.circle_item_btn_praise).performClick();
		// 张三's like is already stored, so liking makes it 2; the new liker's name is listed first.
		AppHost.waitUntil(() -> "赞(2)".equals(text(row(list, 0), R.id.circle_item_btn_praise)));
		assertEquals("李四, 张三2人觉得很赞！", text(row(list, 0), R.id.circle_item_praise_list));
		assertEquals(2, rows("praises").size());
	}

	@Test
	public void addFriendFromTheirPageAndOpenTheirHome() throws Exception {
		logIn("1", "张三", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class);
		intent.setFlags(1);
		intent.putExtra("userId", "5");
		intent.putExtra("userName", "孙七");
		intent.putExtra("userSex", "1");
		intent.putExtra("userPhoto", "");
		intent.putExtra("userAddress", "新城区");
		intent.putExtra("userBirthday", "1992-01-01");
		intent.putExtra("userPhone", "13800000005");
		// A userFriendShip of "0" makes the page offer "添加好友".
		intent.putExtra("userFriendShip", "0");
		final PersonDetailActivity person = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup().get();
		assertEquals("孙七", text(person, R.id.text_user_name));
		assertEquals("添加好友", text(person, R.id.btn_add_friend));

		person.findViewById(R.id.btn_enter_person_home).performClick();
		Intent home = started(person);
		assertEquals(HomeCircleActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("5", home.getStringExtra("userId"));
		assertEquals("孙七", text(Robolectric.buildActivity(HomeCircleActivity.class, home).setup().get(), R.id.textview_public_top_title));

		// Adding succeeds with a toast, sets Constants.addSuccessFriend, finishes the page and
		// grows the friends table from 5 to 6.
		person.findViewById(R.id.btn_add_friend).performClick();
		AppHost.waitUntil(() -> person.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Constants.addSuccessFriend);
		assertEquals(6, rows("friends").size());
	}

	@Test
	public void circleActionsNeedLoginAndPostingRight() throws Exception {
		logIn("", "", false);
		MyCirclesActivity circles = openCircles().get();
		// A guest tapping like is sent to login with flag 3; the send button also sends them to
		// login with a toast, and no praise is stored.
		row(feed(circles), 0).findViewById(R.id.circle_item_btn_praise).performClick();
		Intent login = started(circles);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("flag", 0));
		circles.findViewById(R.id.imageview_send_circle).performClick();
		assertEquals(LoginActivity.class.getName(), started(circles).getComponent().getClassName());
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("praises").size());

		logIn("3", "王五", true);
		// logIn here takes no circle status, so "1" is written afterwards to bar this user from
		// posting. Both send buttons then only toast, and nothing starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("CircleStatus", "1").commit();
		circles = openCircles().get();
		circles.findViewById(R.id.imageview_send_circle).performClick();
		circles.findViewById(R.id.imageview_send_link).performClick();
		assertEquals("对不起~您还木有发圈子的权限吆", ShadowToast.getTextOfLatestToast());
		assertNull(started(circles));
	}

	@Test
	public void emptyPostIsRefusedAndLeavingAsksFirst() throws Exception {
		logIn("1", "张三", true);
		MyCirclesActivity circles = openCircles().get();
		circles.findViewById(R.id.imageview_send_circle).performClick();
		PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, started(circles)).setup().get();

		((EditText) post.findViewById(R.id.comment_content)).setText("   ");
		post.findViewById(R.id.title_right_tv).performClick();
		assertEquals("您没有什么要发的吗~写点什么吧", ShadowToast.getTextOfLatestToast());
		// Leaving asks first: cancel keeps the screen open and confirm finishes it, with no post
		// saved either way.
		post.finishActivity(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_cancel).performClick();
		assertFalse(post.isFinishing());
		post.finishActivity(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_confirm).performClick();
		assertTrue(post.isFinishing());
		assertEquals(3, rows("circles").size());
	}

	@Test
	public void unreadableLinkAsksForAnother() throws Exception {
		logIn("1", "张三", true);
		MyCirclesActivity circles = openCircles().get();
		ClipboardManager clipboard = (ClipboardManager) circles.getSystemService(Context.CLIPBOARD_SERVICE);
		// A page the link screen cannot parse makes it show "点击可重新输入" and a "重新输入" dialog.
		clipboard.setPrimaryClip(ClipData.newPlainText("", host.base + "files/none.html"));
		circles.findViewById(R.id.imageview_send_link).performClick();
		final PostLinkMessageActivity post = Robolectric.buildActivity(PostLinkMessageActivity.class, started(circles)).setup().get();
		AppHost.waitUntil(() -> "点击可重新输入".equals(text(post, R.id.tv_task_nodata)));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("重新输入", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());

		((EditText) ask.findViewById(R.id.dialog_url_content)).setText(host.base.substring("http://".length()) + "files/news2.html");
		ask.findViewById(R.id.btn_dialog_buy_confirm).performClick();
		AppHost.waitUntil(() -> "基层减负工作取得新进展".equals(text(post, R.id.tv_post_title)));
		post.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> post.isFinishing());
		assertEquals(host.base + "files/news2.html", circle("4").getString("releaseUrl"));
	}

	@Test
	public void feedThatFailsToLoadOffersReload() throws Exception {
		logIn("1", "张三", true);
		// The server is stopped before the feed opens, so its first load fails and shows the
		// reload layout with the busy message.
		int port = Integer.parseInt(host.base.replaceAll(".*:(\\d+)/", "$1"));
		host.stop();
		final MyCirclesActivity circles = Robolectric.buildActivity(MyCirclesActivity.class, openFromFindPage(R.id.layout_find_circles)).setup().get();
		AppHost.waitUntil(() -> circles.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
		assertEquals("服务器正忙~请稍后重试！", text(circles, R.id.reload_text));

		// After restarting on the same port, tapping reload fetches the three posts and hides the
		// reload layout.
		host.server.start(port);
		circles.findViewById(R.id.layout_reload).performClick();
		final ListView list = feed(circles);
		AppHost.waitUntil(() -> list.getAdapter() != null && count(list) == 3);
		assertEquals(View.GONE, circles.findViewById(R.id.layout_reload).getVisibility());
	}
}
