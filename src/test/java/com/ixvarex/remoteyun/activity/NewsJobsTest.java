/*
 * Robolectric tests for news items, their comments, sharing, and the photo-news pager, run against
 * the AppHost fake server. A news item is reached the way the news page reaches it: NewsFragment
 * is hosted in a bare FragmentActivity, its first row is tapped, and NewsDetailActivity is built
 * from the intent that tap started. Sessions are written straight into the "settings" preferences,
 * and tests change the server's JSON data through host.server.data() and check what the app posted
 * there. One test points the global Constants.SERVER_BASE_URL at a failing path and must restore
 * it before retrying. The static helpers take only their arguments and keep no state.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.fragment.mainpage.WKYFindFragment;
import com.ixvarex.remoteyun.fragment.news.NewsFragment;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshGridView;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The news jobs: a news item opened from its column's list (NewsFragment), its comments, commenting on it and sharing
 * it to the study circle; the photo news "三秦掠影" and their picture pager.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * A new AppHost per test instance, so data added by one test does not carry over to the next.
	 */
	@Rule
	public final AppHost host = new AppHost();

	/** The "settings" preferences as LoginActivity and the home screen store them for a logged-in user. */
	static void logIn(String userId, String userName, boolean certified) {
		// commit() writes synchronously, so the values are stored before any screen built
		// afterwards reads them; an empty userId stands for a user who is not logged in, as
		// commentNeedsLoginCertificationAndCleanWords uses it.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("userid", userId)
				.putString("username", userName).putString("customerId", "1").putString("customerName", "微课云学院")
				.putBoolean("isCertification", certified).putString("CircleStatus", "0").commit();
	}

	static String text(View root, int id) {
		// Throws if the id is missing from the view tree or is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The next screen the app started, for a result or not (Robolectric keeps the two in separate queues). */
	static Intent started(Activity from) {
		// The for-result entry is popped and discarded so it does not linger for later calls; the
		// intent returned is the head of the plain started-activities queue.
		shadowOf(from).getNextStartedActivityForResult();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens column 1's list as the news page shows it, taps its first row and returns the intent it starts. */
	private Intent openFirstNewsOfColumn() throws Exception {
		// This local FragmentActivity hides the AppHost field of the same name inside this method.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		// The fragment reads its column from the "columId" argument, spelled as the fragment
		// expects it.
		args.putString("columId", "1");
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit now, so the fragment's view exists; without it getView() would still be
		// null on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview_fragment_wky_info_news)).getRefreshableView();
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Passes a freshly built row view for position 0 with id 0, as a real tap on the first row
		// would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return started(host);
	}

	private NewsDetailActivity openNewsDetail() throws Exception {
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, openFirstNewsOfColumn()).setup().get();
		// The pager is shown once the item has loaded, so the text assertions in the tests read
		// loaded data.
		AppHost.waitUntil(() -> detail.findViewById(R.id.viewpager_news_details).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The rows the comments page (page 1 of the detail's pager) shows, once it has loaded. */
	private static ListView comments(NewsDetailActivity detail) throws Exception {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_news_details);
		// The comments list lives inside a pager page, so it is looked up through the pager; the
		// assertion fails clearly if that page has not been built.
		final ListView list = (ListView) pager.findViewById(R.id.listview_fragment_news_comments);
		assertNotNull(list);
		// Loaded means the adapter holds at least one row beyond its header and footer rows.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private static String commentRow(ListView list, int row, int id) {
		ListAdapter adapter = list.getAdapter();
		// Row 0 is the first comment, found after the adapter's header rows.
		return text(adapter.getView(list.getHeaderViewsCount() + row, null, list), id);
	}

	@Test
	public void readNewsItemWithItsComments() throws Exception {
		// An uncertified user can still read the item and its comments.
		logIn("1", "张三", false);
		NewsDetailActivity detail = openNewsDetail();

		assertEquals("微课云学院", text(detail, R.id.textview_public_top_title));
		assertEquals("深入学习贯彻全会精神", text(detail, R.id.news_titile));
		assertEquals("来源：新华社", text(detail, R.id.news_from));
		assertEquals("2025-05-06 09:00", text(detail, R.id.news_publish_time));
		// The fixture holds one comment on this item, shown in the count as "1评论".
		assertEquals("1评论", text(detail, R.id.news_comment_count));
		ListView list = comments(detail);
		assertEquals("李四", commentRow(list, 0, R.id.course_comment_person_nickname));
		assertEquals("认真学习，抓好落实。", commentRow(list, 0, R.id.course_comment_content));
	}

	@Test
	public void commentOnNewsItem() throws Exception {
		logIn("1", "张三", true);
		final NewsDetailActivity detail = openNewsDetail();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_news_details);

		// With an empty box, the send button moves the pager to the comments page (page 1) instead
		// of posting.
		detail.findViewById(R.id.send_comment).performClick();
		assertEquals(1, pager.getCurrentItem());
		final ListView list = comments(detail);
		((EditText) detail.findViewById(R.id.edit_comment)).setText("学习心得：要落到实处");
		detail.findViewById(R.id.send_comment).performClick();
		// Posting is asynchronous; the count going from 1 to 2 shows the server accepted the
		// comment.
		AppHost.waitUntil(() -> "2评论".equals(text(detail, R.id.news_comment_count)));

		assertEquals("评论成功~", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(detail, R.id.edit_comment));
		AppHost.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// The new comment is row 0, ahead of the fixture's comment.
		assertEquals("学习心得：要落到实处", commentRow(list, 0, R.id.course_comment_content));
		assertEquals("张三", commentRow(list, 0, R.id.course_comment_person_nickname));
	}

	/** Ten more comments on news item 1, so that its comments take two pages. */
	private void addTenComments() {
		// Adds ids "2" to "11", ten comments, so item 1 has eleven in all: ten on the first page
		// and one on the second.
		for (int i = 2; i <= 11; i++) {
			host.server.data().getJSONArray("newsComments").add(new JSONObject().fluentPut("commentId", "" + i).fluentPut("informationId", "1")
					.fluentPut("userId", "2").fluentPut("commentInfo", "第" + i + "条心得").fluentPut("commentTime", "2025-05-06 09:00:00"));
		}
	}

	@Test
	public void failedLoadMoreOfCommentsAsksForThatPageAgain() throws Exception {
		addTenComments();
		final ListView list = comments(openNewsDetail());
		final ListAdapter rows = list.getAdapter();
		// Only the first page of ten is shown, and the footer row is the last adapter position.
		assertEquals(10, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View footer = rows.getView(rows.getCount() - 1, null, list);

		String base = Constants.SERVER_BASE_URL;
		// Sends the next request to a path under "down/", so the load-more fails and the app
		// toasts "数据异常".
		Constants.SERVER_BASE_URL = base + "down/";
		footer.performClick();
		AppHost.waitUntil(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
		// Restored before the retry, so the second click reaches the working server.
		Constants.SERVER_BASE_URL = base;
		footer.performClick();
		// Eleven rows means the retry fetched the same second page again, rather than a later
		// page, after the failure.
		AppHost.waitUntil(() -> rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
	}

	/** Picks an entry of the share sheet the top bar's share icon opens. */
	private static void share(NewsDetailActivity detail, int entry) {
		// The top bar's share icon opens a dialog whose grid holds the share entries.
		detail.findViewById(R.id.imageview_topbar_more).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_grid);
		// Position and id are both the entry index.
		grid.performItemClick(grid.getAdapter().getView(entry, null, grid), entry, entry);
	}

	@Test
	public void shareNewsItemToStudyCircleAndCopyItsLink() throws Exception {
		logIn("1", "张三", true);
		NewsDetailActivity detail = openNewsDetail();
		final JSONArray circles = host.server.data().getJSONArray("circles");
		// Records the size first, so the new post is found at index before once it is appended.
		final int before = circles.size();

		share(detail, 0);
		AppHost.waitUntil(() -> circles.size() == before + 1);
		JSONObject post = circles.getJSONObject(before);
		assertEquals("1", post.getString("userId"));
		assertEquals("深入学习贯彻全会精神", post.getString("releaseContent"));
		assertEquals("深入学习贯彻全会精神", post.getString("linkTitle"));
		// The shared link is the server base, the content path, the item id and the app name
		// URL-encoded as UTF-8.
		assertEquals(host.base + "content/comment_contentinfo.action?infoId=1&appName=" + URLEncoder.encode(detail.getString(R.string.app_name), "UTF-8"),
				post.getString("releaseUrl"));
		AppHost.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		// Entry 5 copies the same link to the clipboard and also records one share on the server
		// for item 1 and customer 1.
		share(detail, 5);
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(post.getString("releaseUrl"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		final JSONArray shares = host.server.data().getJSONArray("shares");
		AppHost.waitUntil(() -> shares.size() == 1);
		assertEquals("1", shares.getJSONObject(0).getString("informationId"));
		assertEquals("1", shares.getJSONObject(0).getString("customerId"));
	}

	@Test
	public void commentNeedsLoginCertificationAndCleanWords() throws Exception {
		// Starts with an empty user id, an empty name and no certification.
		logIn("", "", false);
		final NewsDetailActivity detail = openNewsDetail();
		EditText edit = (EditText) detail.findViewById(R.id.edit_comment);
		detail.findViewById(R.id.send_comment).performClick();
		// The first click only switches to the comments page; the second, with an empty box, gives
		// the empty-content toast.
		detail.findViewById(R.id.send_comment).performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());

		edit.setText("好文章");
		detail.findViewById(R.id.send_comment).performClick();
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
		// started() is used because the login screen may have been started for a result; its flag
		// extra is 3.
		Intent login = started(detail);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra("flag", 0));

		logIn("2", "李四", false);
		// onResume is called directly so the screen reads the new session from the preferences.
		detail.onResume();
		detail.findViewById(R.id.send_comment).performClick();
		assertEquals("您暂时没有权限评论哟~", ShadowToast.getTextOfLatestToast());

		logIn("2", "李四", true);
		detail.onResume();
		// With a certified user the remaining check is on the words: this text is turned down with
		// the sensitive-characters toast.
		edit.setText("不要赌博");
		detail.findViewById(R.id.send_comment).performClick();
		AppHost.waitUntil(() -> "您的评论有敏感字符~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1评论", text(detail, R.id.news_comment_count));
		// Neither the count nor the server changed, so the turned-down comment was never stored.
		assertEquals(1, host.server.data().getJSONArray("newsComments").size());
	}

	@Test
	public void missingNewsItemOffersReload() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("informationId", "99");
		// Id "99" is absent from the fixture news, so the screen shows its reload panel and keeps
		// its default title.
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		AppHost.waitUntil(() -> detail.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
		assertEquals("无数据，点击可重新加载", text(detail, R.id.reload_text));
		assertEquals("微课云", text(detail, R.id.textview_public_top_title));

		detail.findViewById(R.id.imageview_topbar_more).performClick();
		// With nothing loaded, the share icon only toasts and opens no sheet.
		assertEquals("亲，不好了~分享数据异常勒~", ShadowToast.getTextOfLatestToast());
		// Renaming the first fixture item to "99" lets the reload below find it.
		host.server.data().getJSONArray("news").getJSONObject(0).put("informationId", "99");
		detail.findViewById(R.id.layout_reload).performClick();
		AppHost.waitUntil(() -> detail.findViewById(R.id.viewpager_news_details).getVisibility() == View.VISIBLE);
		assertEquals("深入学习贯彻全会精神", text(detail, R.id.news_titile));
	}

	/** Opens the find page's entry as the home screen's fourth page does, and returns the intent it starts. */
	static Intent openFromFindPage(int entry) {
		// The find page is hosted in a bare FragmentActivity; entry is the id of the view to
		// click.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WKYFindFragment find = new WKYFindFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		find.getView().findViewById(entry).performClick();
		return started(home);
	}

	@Test
	public void browsePhotoNewsAndTheirPictures() throws Exception {
		final PhotoNewsActivity photoNews = Robolectric.buildActivity(PhotoNewsActivity.class, openFromFindPage(R.id.layout_find_photonews)).setup().get();
		final GridView grid = ((PullToRefreshGridView) photoNews.findViewById(R.id.photonews_gridview)).getRefreshableView();
		// The fixture holds a single photo-news item.
		AppHost.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("三秦掠影", text(photoNews, R.id.textview_public_top_title));
		assertEquals("党员志愿服务掠影", text(grid.getAdapter().getView(0, null, grid), R.id.photo_title));

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent open = started(photoNews);
		// The captions arrive as a string list extra, one caption per picture.
		assertEquals(Arrays.asList("清扫社区道路", "慰问孤寡老人"), open.getStringArrayListExtra("imageDec"));
		PhotoImagePagerActivity pager = Robolectric.buildActivity(PhotoImagePagerActivity.class, open).setup().get();
		assertEquals("1/2", text(pager, R.id.textview_image_indicator));
		ViewPager pages = (ViewPager) pager.findViewById(R.id.viewpager_image);
		pages.setCurrentItem(1);
		assertEquals("2/2", text(pager, R.id.textview_image_indicator));
		// After moving to page 2 the last child the pager holds shows the second caption.
		assertEquals("慰问孤寡老人", text(pages.getChildAt(pages.getChildCount() - 1), R.id.textview_image_dec));
		pager.finish();
		// Hands the pager's result back to the photo-news screen, as the system would after
		// finish().
		shadowOf(photoNews).receiveResult(open, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The next open starts at position 1, the page last viewed, which the photo-news screen
		// took from that result.
		assertEquals(1, started(photoNews).getIntExtra("position", 0));
	}
}
