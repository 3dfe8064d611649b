/*
 * Robolectric tests that drive the party branch screens through their views. Each test checks what
 * the screens show, and what they leave in the host's server data, in the "settings" preferences
 * and in the chat client's groups. A user is put in place first, with logIn or AppHost.logIn,
 * because the screens read the stored user and party when they are created. Tests seed or renumber
 * rows in host.server.data() before a screen opens, then follow the app's own path: a click
 * records the next intent, and that intent builds the next activity. AppHost waits bridge the gap
 * between a click or a creation and the reply it triggers.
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
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshGridView;
import com.ixvarex.remoteyun.widget.selectphoto.SelectPhotoActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The party branch ("微支部"): its home, creating one, its announcement, members, style gallery and photos, each
 * reached as the app reaches it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own host, whose server data
	 * is what row() reads and what tests change before opening screens.
	 */
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * The application context, so preferences written here are the same ones the activities under
	 * test read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Opened on each call; together with commit() below, any value written through it is visible
	 * to an activity built afterwards.
	 */
	private SharedPreferences settings() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * The "settings" preferences as LoginActivity stores them, and the chat sign-in it makes (chat user = phone), waited
	 * for as the chat answers it later.
	 */
	private void logIn(String userId, final String phone, String name, String partyId) throws Exception {
		// chatIsSuccess is reset to false first, so the wait at the end only passes once this
		// call's sign-in succeeds, not on a flag left by an earlier logIn in the same test.
		// commit() writes synchronously, before the next screen is built.
		settings().edit().putString("userid", userId).putString("userPhone", phone).putString("password", "123456")
				.putString("username", name).putString("partyId", partyId).putString("default_customerid", "1")
				.putBoolean("chatIsSuccess", false).commit();
		// The chat user is the phone number with the same fixed password; only onSuccess raises
		// the flag, so an error leaves it false and the wait below keeps waiting.
		EMChatManager.getInstance().login(phone, "123456", new EMCallBack() {
			@Override
			public void onSuccess() {
				// The app-wide user name is set to the phone, the chat user, before the flag is
				// raised.
				WeiKeApplication.getInstance().setUserName(phone);
				settings().edit().putBoolean("chatIsSuccess", true).commit();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
		AppHost.waitUntil(() -> settings().getBoolean("chatIsSuccess", false));
	}

	/**
	 * Linear scan of the named array in the server data: returns the first object whose key, read
	 * as a string, equals value, or null when no row matches. value must not be null, since equals
	 * is called on it; a row without the key just does not match.
	 */
	private JSONObject row(String table, String key, String value) {
		for (Object r : host.server.data().getJSONArray(table)) {
			if (value.equals(((JSONObject) r).getString(key))) {
				return (JSONObject) r;
			}
		}
		return null;
	}

	/**
	 * Casts to TextView, so an id naming any other kind of view throws ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * setup() runs the whole lifecycle up to visible; error_layout going to GONE is the sign used
	 * throughout that the branch reply has been shown.
	 */
	private ActivityController<ParyBranchActivity> branch() throws Exception {
		final ActivityController<ParyBranchActivity> controller = Robolectric.buildActivity(ParyBranchActivity.class).setup();
		AppHost.waitUntil(() -> controller.get().findViewById(R.id.error_layout).getVisibility() == View.GONE);
		return controller;
	}

	private static GridView members(Activity branch) {
		return (GridView) branch.findViewById(R.id.party_members_gridview);
	}

	/**
	 * 张三, the branch's creator, logs in from the app's start and opens 发现 → 微支部 on the home screen. The branch's
	 * reply is let in before the screen resumes: onResume puts the stored announcement (none yet) over the one a reply
	 * that comes first has read.
	 */
	private ParyBranchActivity branchAfterLogIn() throws Exception {
		// AppHost.logIn supplies the intent the home screen starts with; the pioneer-list entry
		// records the branch intent instead of starting it, so it is read back with
		// getNextStartedActivity.
		Activity home = Robolectric.buildActivity(HomePageActivity.class, AppHost.logIn("13800000001", "123456")).setup().get();
		home.findViewById(R.id.layout_find_pioneer_list).performClick();
		// Built only up to create(); the remaining lifecycle steps are chained on after the wait.
		final ActivityController<ParyBranchActivity> branch = Robolectric.buildActivity(ParyBranchActivity.class,
				shadowOf(home).getNextStartedActivity()).create();
		AppHost.waitUntil(() -> branch.get().findViewById(R.id.error_layout).getVisibility() == View.GONE);
		return branch.start().postCreate(null).resume().visible().get();
	}

	/** Sends a text in the chat the intent opens; the chat opened again shows it as the user's. */
	private void chatKeepsASentText(Intent chat, String text) {
		// The intent must target ChatActivity, or the two builds below would open another screen.
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatActivity sender = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		((EditText) sender.findViewById(R.id.et_sendmessage)).setText(text);
		sender.findViewById(R.id.btn_send).performClick();
		// A second ChatActivity from the same intent: the sent text is its item 0, prefixed with
		// 我：, so the message outlives the first instance.
		ListView messages = (ListView) Robolectric.buildActivity(ChatActivity.class, chat).setup().get().findViewById(R.id.list);
		assertEquals("我：" + text, messages.getAdapter().getItem(0));
	}

	@Test
	public void branchHomeShowsMembersAndOpensChats() throws Exception {
		ParyBranchActivity branch = branchAfterLogIn();

		// The title is the branch name followed by the member count in brackets: two members, 张三
		// and 李四.
		assertEquals("西一路社区第一党支部(2)", text(branch, R.id.textview_public_top_title));
		assertEquals("团结奋进，服务群众。", text(branch, R.id.classroom_intro_content));
		// The creator sees 解散支部; a plain member sees 离开支部, as
		// leavingOrLosingTheBranchBringsBackCreate checks.
		assertEquals("解散支部", text(branch, R.id.btn_member_exit));
		// The reply's announcement is also stored in preferences under partyDec.
		assertEquals("团结奋进，服务群众。", settings().getString("partyDec", ""));
		GridView grid = members(branch);
		assertEquals(3, grid.getAdapter().getCount()); // 张三, 李四 and "more"
		assertEquals("李四", text(grid.getAdapter().getView(1, null, grid), R.id.member_name));

		// Position 1 is 李四; the chat intent carries his phone as userId, matching the chat user
		// name used at sign-in.
		grid.performItemClick(null, 1, 1);
		Intent chat = shadowOf(branch).getNextStartedActivity();
		assertEquals("13800000002", chat.getStringExtra("userId"));
		chatKeepsASentText(chat, "周六一起去党员活动室");
		// Position 0 is the logged-in user, whose cell gives a toast instead of a chat.
		grid.performItemClick(null, 0, 0);
		assertEquals("不要自言自语~吆！", ShadowToast.getTextOfLatestToast());
		// Position 2, the last cell, opens the full member list; the creator is sent there with
		// memberType "0".
		grid.performItemClick(null, 2, 2);
		Intent more = shadowOf(branch).getNextStartedActivity();
		assertEquals(PartyMoreMemberActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("0", more.getStringExtra("memberType"));
	}

	@Test
	public void memberListOpensAChatWithAMember() throws Exception {
		ParyBranchActivity branch = branchAfterLogIn();
		// The last cell opens the full member list, as in the test above.
		members(branch).performItemClick(null, 2, 2);
		PartyMoreMemberActivity more = Robolectric.buildActivity(PartyMoreMemberActivity.class,
				shadowOf(branch).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.micro_members_gridview);
		// In this list a member is reached through the cell's view_del child rather than a grid
		// item click; getView(1) is 李四's cell.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_del).performClick(); // 李四
		Intent chat = shadowOf(more).getNextStartedActivity();
		assertEquals("13800000002", chat.getStringExtra("userId"));
		chatKeepsASentText(chat, "明晚交学习心得");
	}

	@Test
	public void memberChatWaitsForTheChatSignIn() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		settings().edit().putBoolean("chatIsSuccess", false).commit(); // as LoginActivity stores a failed chat sign-in
		ParyBranchActivity branch = branch().get();
		// With chatIsSuccess false, a member tap only gives a toast, and no chat intent is
		// recorded.
		members(branch).performItemClick(null, 1, 1);
		assertEquals("聊天服务器登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(branch).getNextStartedActivity());
	}

	@Test
	public void leavingOrLosingTheBranchBringsBackCreate() throws Exception {
		logIn("2", "13800000002", "李四", "1");
		ParyBranchActivity branch = branch().get();
		// 李四 is a member, not the creator, so the button offers to leave.
		assertEquals("离开支部", text(branch, R.id.btn_member_exit));
		branch.findViewById(R.id.btn_member_exit).performClick();
		// Leaving is complete once the stored partyId is emptied; by then the create view shows
		// and the server row no longer points at branch 1.
		AppHost.waitUntil(() -> "".equals(settings().getString("partyId", "")));
		assertEquals(View.VISIBLE, branch.findViewById(R.id.view_create_party).getVisibility());
		assertEquals("", row("users", "userId", "2").getString("partyId"));
		// Without a branch the title falls back to the plain screen name.
		assertEquals("微支部", text(branch, R.id.textview_public_top_title));

		logIn("3", "13800000003", "王五", "1"); // a stored branch the server no longer counts the user in
		// The server reply decides, not the stored partyId: the screen shows create and blanks
		// both partyId and partyName.
		ParyBranchActivity gone = branch().get();
		assertEquals(View.VISIBLE, gone.findViewById(R.id.view_create_party).getVisibility());
		// The default "x" makes a missing key fail; only a stored empty string passes.
		assertEquals("", settings().getString("partyId", "x"));
		assertEquals("", settings().getString("partyName", "x"));
	}

	@Test
	public void newBranchOfPickedFriendsGetsItsChatGroup() throws Exception {
		row("users", "userId", "5").put("userId", "18"); // 孙七's id holds that of 张三, a friend in another branch
		JSONArray friends = host.server.data().getJSONArray("friends");
		// Friendship is stored as one row per direction, so 赵六 (4) and user 18 need two rows, ids
		// 50 and 51.
		friends.add(new JSONObject().fluentPut("id", "50").fluentPut("userId", "4").fluentPut("friendId", "18"));
		friends.add(new JSONObject().fluentPut("id", "51").fluentPut("userId", "18").fluentPut("friendId", "4"));
		// An empty partyId makes the branch screen offer creation.
		logIn("4", "13800000004", "赵六", "");
		ActivityController<ParyBranchActivity> branchScreen = branch();
		ParyBranchActivity branch = branchScreen.get();
		assertEquals(View.VISIBLE, branch.findViewById(R.id.view_create_party).getVisibility());
		branch.findViewById(R.id.btn_create_party).performClick();
		// Paused while the create screen is in front, so the later resume() runs the branch's
		// onResume again.
		branchScreen.pause();
		final PartyCreateActivity create = Robolectric.buildActivity(PartyCreateActivity.class,
				shadowOf(branch).getNextStartedActivity()).setup().get();
		final ExpandableListView picker = (ExpandableListView) create.findViewById(R.id.elist);
		// The friend picker has no adapter until its reply arrives.
		AppHost.waitUntil(() -> picker.getExpandableListAdapter() != null);
		assertEquals(1, picker.getExpandableListAdapter().getGroupCount()); // 张三 is in a branch already
		// Group 0, child 0 is the only friend left after the server's filtering.
		View sun = picker.getExpandableListAdapter().getChildView(0, 0, false, null, picker);
		assertEquals("孙七", text(sun, R.id.friend_user_name));
		// Tapping the name row marks the friend as picked; the title-bar action then submits the
		// name and the picked members.
		sun.findViewById(R.id.name_layout).performClick();
		((EditText) create.findViewById(R.id.micro_name)).setText("长乐坊党小组");
		create.findViewById(R.id.title_right_tv).performClick();
		// The create screen finishes itself once the branch exists.
		AppHost.waitUntil(() -> create.isFinishing());
		assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());

		// The new party row is found by name; its id is written both to the creator's preferences
		// and to the picked friend's user row.
		JSONObject party = row("parties", "partyName", "长乐坊党小组");
		assertEquals(party.getString("partyId"), settings().getString("partyId", ""));
		assertEquals(party.getString("partyId"), row("users", "userId", "18").getString("partyId"));
		// The party row keeps the id of the chat group made for it, and the group carries the
		// branch name.
		EMGroup group = EMGroupManager.getInstance().getGroup(party.getString("chatGroupId"));
		assertEquals("长乐坊党小组", group.getGroupName());

		branchScreen.resume();
		// The resumed branch screen reloads; a member adapter being set marks the reply as
		// applied.
		AppHost.waitUntil(() -> members(branch).getAdapter() != null);
		// Two members: the creator 赵六 and the picked 孙七.
		assertEquals("长乐坊党小组(2)", text(branch, R.id.textview_public_top_title));
		branch.findViewById(R.id.btn_member_study).performClick();
		Intent groupChat = shadowOf(branch).getNextStartedActivity();
		// The study button opens a group chat, chatType 2, and the chat screen is titled with the
		// group name.
		assertEquals(2, groupChat.getIntExtra("chatType", 0));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, groupChat).setup().get();
		assertEquals("长乐坊党小组", text(chat, R.id.textview_public_top_title));
		logIn("1", "13800000001", "张三", "1"); // 张三 was not picked, so the group is not his
		assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());
	}

	@Test
	public void branchNeedsANameMembersAndFriendsOutsideBranches() throws Exception {
		// 张三 has no stored party, so the create screen opens, but the server still places him in
		// branch 1, which decides the last submit.
		logIn("1", "13800000001", "张三", "");
		final PartyCreateActivity create = Robolectric.buildActivity(PartyCreateActivity.class).setup().get();
		final ExpandableListView picker = (ExpandableListView) create.findViewById(R.id.elist);
		AppHost.waitUntil(() -> picker.getExpandableListAdapter() != null);
		// Submitting without a name is refused with a toast before anything is sent.
		create.findViewById(R.id.title_right_tv).performClick();
		assertEquals("请为您的支部起个响亮的名字！", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.micro_name)).setText("新支部");
		create.findViewById(R.id.title_right_tv).performClick();
		// A name with no picked member is refused as well.
		assertEquals("请为您的支部邀请成员！", ShadowToast.getTextOfLatestToast());
		// Neither refusal added a branch: the server still holds only the single seeded one.
		assertEquals(1, host.server.data().getJSONArray("parties").size());
		picker.getExpandableListAdapter().getChildView(0, 0, false, null, picker).findViewById(R.id.name_layout).performClick();
		create.findViewById(R.id.title_right_tv).performClick(); // the server has 张三 in a branch already
		AppHost.waitUntil(() -> create.isFinishing());
		// The server refuses a second branch for the same user; the screen shows a toast and
		// finishes.
		assertEquals("您已经有支部了~赶紧查看吧！", ShadowToast.getTextOfLatestToast());
		host.settle(); // the chat group made for the new branch is deleted on its own thread
		assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());

		logIn("2", "13800000002", "李四", ""); // 李四's only friend is in a branch
		final PartyCreateActivity none = Robolectric.buildActivity(PartyCreateActivity.class).setup().get();
		// With no eligible friend, the create screen finishes right after loading, before any
		// input.
		AppHost.waitUntil(() -> none.isFinishing());
		assertEquals("您的好友都有支部了~快去加其他好友哈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void creatorEditsTheAnnouncement() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		ActivityController<ParyBranchActivity> branchScreen = branch();
		ParyBranchActivity branch = branchScreen.get();
		// The announcement row opens the editor, passing the current text as the desc extra.
		branch.findViewById(R.id.view_party_dec).performClick();
		// Paused so that the resume() after editing reads the announcement again.
		branchScreen.pause();
		Intent next = shadowOf(branch).getNextStartedActivity();
		assertEquals("团结奋进，服务群众。", next.getStringExtra("desc"));
		final PartyDecActivity dec = Robolectric.buildActivity(PartyDecActivity.class, next).setup().get();
		((EditText) dec.findViewById(R.id.party_content)).setText("周六上午九点集中学习");
		// Sends the text to the server; the editor finishes when the reply succeeds.
		dec.findViewById(R.id.btn_party_dec).performClick();
		AppHost.waitUntil(() -> dec.isFinishing());
		assertEquals("周六上午九点集中学习", row("parties", "partyId", "1").getString("partyDec"));

		branchScreen.resume();
		// The resumed branch shows the new announcement without a further wait.
		assertEquals("周六上午九点集中学习", text(branch, R.id.classroom_intro_content));
	}

	@Test
	public void shortAnnouncementIsRefusedAndMembersCannotEdit() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		// Opened directly with the extras the branch screen sends: the party id and the current
		// text.
		Intent intent = new Intent(context, PartyDecActivity.class).putExtra("partyId", "1").putExtra("desc", "");
		PartyDecActivity dec = Robolectric.buildActivity(PartyDecActivity.class, intent).setup().get();
		((EditText) dec.findViewById(R.id.party_content)).setText("  学习  ");
		dec.findViewById(R.id.btn_party_dec).performClick();
		// The padded two-character text is refused with a toast, and the server row keeps the
		// seeded announcement.
		assertEquals("~多写点吧~", ShadowToast.getTextOfLatestToast());
		assertEquals("团结奋进，服务群众。", row("parties", "partyId", "1").getString("partyDec"));

		logIn("2", "13800000002", "李四", "1");
		// For a member the announcement row is disabled, so the editor cannot be opened.
		assertFalse(branch().get().findViewById(R.id.view_party_dec).isEnabled());
	}

	@Test
	public void creatorRemovesAMemberFromBranchAndChatGroup() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		row("users", "userId", "2").put("userId", "12"); // 李四's id holds that of 张三
		// the branch's chat group as PartyCreateActivity made it
		String groupId = EMGroupManager.getInstance().createPrivateGroup("西一路社区第一党支部", "西一路社区第一党支部",
				new String[] { "13800000002" }, false, 200).getGroupId();
		// The party row now names the group created above, so a removal also reaches the chat
		// group.
		row("parties", "partyId", "1").put("chatGroupId", groupId);
		ActivityController<ParyBranchActivity> branchScreen = branch();
		ParyBranchActivity branch = branchScreen.get();
		// The creator opens the full member list through the last cell.
		members(branch).performItemClick(null, 2, 2);
		branchScreen.pause();
		Intent next = shadowOf(branch).getNextStartedActivity();
		final PartyMoreMemberActivity more = Robolectric.buildActivity(PartyMoreMemberActivity.class, next).setup().get();
		final GridView grid = (GridView) more.findViewById(R.id.micro_members_gridview);
		assertEquals(4, grid.getAdapter().getCount()); // 张三, 李四, "+" and "−"

		// The last cell, −, switches the list to removal mode; then 李四's cell is marked and
		// btn_delmember_friend sends the removal.
		grid.performItemClick(null, 3, 3);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_del).performClick();
		more.findViewById(R.id.btn_delmember_friend).performClick();
		// The grid shrinks by one once the server accepts, leaving 张三, + and −.
		AppHost.waitUntil(() -> grid.getAdapter().getCount() == 3);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// 李四's user row, renumbered to 12 above, no longer has a partyId.
		assertEquals("", row("users", "userId", "12").getString("partyId"));
		host.settle(); // the chat removals run on their own thread
		assertEquals(1, EMGroupManager.getInstance().getAllGroups().size()); // 张三 stays in the group

		branchScreen.resume();
		// On resume the branch reloads and the title count drops to one member.
		AppHost.waitUntil(() -> "西一路社区第一党支部(1)".equals(text(branch, R.id.textview_public_top_title)));
		logIn("2", "13800000002", "李四", ""); // 李四's chat no longer holds the group
		AppHost.waitUntil(() -> EMGroupManager.getInstance().getAllGroups().isEmpty());
	}

	/** The seeded album of branch 1 with a second picture. */
	private void albumOfTwo() {
		// Album 1 gets a second picture with an empty URL; the gallery still counts one album, now
		// holding two pictures.
		row("partyStyles", "partyStyleId", "1").getJSONArray("pictureArray")
				.add(new JSONObject().fluentPut("picId", "1-2").fluentPut("picUrl", "").fluentPut("picDec", "重温入党誓词"));
	}

	/**
	 * Opens the gallery the way the branch screen does, through view_teacher_style, then waits for
	 * its reply like branch(); logIn must come first.
	 */
	private ActivityController<PartyStyleActivity> styles() throws Exception {
		ParyBranchActivity branch = branch().get();
		branch.findViewById(R.id.view_teacher_style).performClick();
		final ActivityController<PartyStyleActivity> controller = Robolectric.buildActivity(PartyStyleActivity.class,
				shadowOf(branch).getNextStartedActivity()).setup();
		AppHost.waitUntil(() -> controller.get().findViewById(R.id.error_layout).getVisibility() == View.GONE);
		return controller;
	}

	private static GridView gallery(Activity styles) {
		// The grid sits inside the pull-to-refresh wrapper and is reached through
		// getRefreshableView.
		return ((PullToRefreshGridView) styles.findViewById(R.id.photonews_gridview)).getRefreshableView();
	}

	@Test
	public void galleryOpensAlbumsWhereTheViewerLeftThem() throws Exception {
		albumOfTwo();
		logIn("2", "13800000002", "李四", "1");
		PartyStyleActivity styles = styles().get();
		GridView grid = gallery(styles);
		// One cell per album, whatever the number of pictures in it.
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		// The album opens for a result; imageDec lists each picture's description in album order.
		ShadowActivity.IntentForResult open = shadowOf(styles).getNextStartedActivityForResult();
		assertEquals(Arrays.asList("主题党日合影", "重温入党誓词"), open.intent.getStringArrayListExtra("imageDec"));
		PhotoImagePagerActivity pager = Robolectric.buildActivity(PhotoImagePagerActivity.class, open.intent).setup().get();
		// The pager starts on the first of the two pictures.
		assertEquals("1/2", text(pager, R.id.textview_image_indicator));
		((ViewPager) pager.findViewById(R.id.viewpager_image)).setCurrentItem(1);
		pager.finish();
		// Hands the pager's result back to the gallery; the album reopened below starts on picture
		// 2 of 2, the page left here.
		shadowOf(styles).receiveResult(open.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());

		grid.performItemClick(null, 0, 0);
		Intent again = shadowOf(styles).getNextStartedActivityForResult().intent;
		assertEquals("2/2", text(Robolectric.buildActivity(PhotoImagePagerActivity.class, again).setup().get(), R.id.textview_image_indicator));
	}

	@Test
	public void uploadedPhotosBecomeANewAlbum() throws Exception {
		logIn("2", "13800000002", "李四", "1");
		ActivityController<PartyStyleActivity> stylesScreen = styles();
		PartyStyleActivity styles = stylesScreen.get();
		// The title-bar action opens the upload screen; the gallery is paused so that resume()
		// reloads it later.
		styles.findViewById(R.id.title_right_tv).performClick();
		stylesScreen.pause();
		final PartyPostPicActivity post = Robolectric.buildActivity(PartyPostPicActivity.class,
				shadowOf(styles).getNextStartedActivity()).setup().get();
		final GridView tiles = (GridView) post.findViewById(R.id.post_gridview);
		// Storage is marked mounted before the + tile is tapped, which opens the photo picker for
		// a result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tiles.performItemClick(null, 0, 0); // "+"
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());

		File photo = new File(context.getExternalCacheDir(), "party.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Result code 1 carries a single picture as the url extra, pointing at a real 40×30 PNG
		// that can be decoded.
		shadowOf(post).receiveResult(pick.intent, 1, new Intent().putExtra("url", photo.getPath()));
		// a layout while the picture is still decoding finds the cells the adapter last announced: one "+"
		AppHost.waitOffTheMainLooper(() -> tiles.getAdapter().getCount() != 1);
		// Measuring one pixel taller forces a fresh layout pass while decoding is still under way.
		tiles.measure(View.MeasureSpec.makeMeasureSpec(tiles.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(tiles.getHeight() + 1, View.MeasureSpec.EXACTLY));
		tiles.layout(0, 0, tiles.getWidth(), tiles.getHeight() + 1);
		assertEquals(1, tiles.getChildCount());
		// Once decoding is done, the adapter holds the photo and the + tile.
		AppHost.waitUntil(() -> tiles.getAdapter().getCount() == 2);
		((EditText) post.findViewById(R.id.comment_content)).setText("支部活动剪影");
		post.findViewById(R.id.title_right_tv).performClick();
		// The upload screen finishes on a successful send; the new album is stored under the
		// uploader's userId, 2.
		AppHost.waitUntil(() -> post.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject album = row("partyStyles", "userId", "2");
		assertEquals("支部活动剪影", album.getJSONArray("pictureArray").getJSONObject(0).getString("picDec"));

		stylesScreen.resume();
		final GridView grid = gallery(styles);
		// The resumed gallery reloads and shows the new album next to the seeded one.
		AppHost.waitUntil(() -> grid.getAdapter().getCount() == 2);
	}

	@Test
	public void aPictureThatFailsToLoadLeavesTheOthersInPlace() throws Exception {
		logIn("2", "13800000002", "李四", "1");
		Intent intent = new Intent(context, PartyPostPicActivity.class).putExtra("partyId", "1");
		PartyPostPicActivity post = Robolectric.buildActivity(PartyPostPicActivity.class, intent).setup().get();
		GridView tiles = (GridView) post.findViewById(R.id.post_gridview);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tiles.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		// createNewFile makes a zero-byte file, which does not decode as an image.
		File broken = new File(context.getExternalCacheDir(), "broken.png"); // an empty file
		broken.createNewFile();
		File photo = new File(context.getExternalCacheDir(), "party.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Result code 2 carries several pictures as urlList, with the broken one first.
		shadowOf(post).receiveResult(pick.intent, 2,
				new Intent().putStringArrayListExtra("urlList", new ArrayList<String>(Arrays.asList(broken.getPath(), photo.getPath()))));
		// settle lets decoding finish; only the good picture gets a tile, ahead of +.
		host.settle();
		assertEquals(2, tiles.getAdapter().getCount()); // the picture and "+"

		tiles.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("file://" + photo.getPath()), shadowOf(post).getNextStartedActivity().getStringArrayListExtra("imageBig"));
	}

	@Test
	public void checkedAlbumsAreDeleted() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		PartyStyleActivity styles = styles().get();
		// The manage button passes the creator's memberType "0".
		styles.findViewById(R.id.manage_style).performClick();
		Intent next = shadowOf(styles).getNextStartedActivity();
		assertEquals("0", next.getStringExtra("memberType"));
		final PartyManageStyleActivity manage = Robolectric.buildActivity(PartyManageStyleActivity.class, next).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.listview_activity_manage_style);
		// The album list loads after a reply, again marked by error_layout going to GONE.
		AppHost.waitUntil(() -> manage.findViewById(R.id.error_layout).getVisibility() == View.GONE);

		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).setChecked(true);
		// Deleting the checked row 1 removes album 1 from the server and leaves the static
		// Constants.isRefreshCircle flag true.
		manage.findViewById(R.id.btnDelete).performClick();
		AppHost.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row("partyStyles", "partyStyleId", "1"));
		assertTrue(Constants.isRefreshCircle);
	}

	@Test
	public void pickedPicturesOfAnAlbumAreDeleted() throws Exception {
		albumOfTwo();
		logIn("1", "13800000001", "张三", "1");
		Intent intent = new Intent(context, PartyManageStyleActivity.class).putExtra("partyId", "1").putExtra("memberType", "0");
		final PartyManageStyleActivity manage = Robolectric.buildActivity(PartyManageStyleActivity.class, intent).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.listview_activity_manage_style);
		AppHost.waitUntil(() -> manage.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		// Row 1 opens album 1's pictures; the screen is built from the recorded intent.
		list.performItemClick(null, 1, 1);
		final PartyManagePicActivity pics = Robolectric.buildActivity(PartyManagePicActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) pics.findViewById(R.id.pic_gridview);
		assertEquals(2, grid.getAdapter().getCount());

		// The title action toggles edit mode; in edit mode, tapping a cell's item_gridview marks
		// that picture.
		pics.findViewById(R.id.title_right_tv).performClick(); // 编辑
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_gridview).performClick();
		pics.findViewById(R.id.btn_del_pics).performClick();
		AppHost.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting one of two pictures leaves one tile and one stored picture, and
		// Constants.isDelAllPics ends up true.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, row("partyStyles", "partyStyleId", "1").getJSONArray("pictureArray").size());
		assertTrue(Constants.isDelAllPics);

		pics.findViewById(R.id.title_right_tv).performClick(); // 取消
		pics.findViewById(R.id.title_right_tv).performClick(); // 编辑 again: the last picture goes, and the album with it
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_gridview).performClick();
		pics.findViewById(R.id.btn_del_pics).performClick();
		// Deleting the last picture finishes the screen and removes the album row itself.
		AppHost.waitUntil(() -> pics.isFinishing());
		assertNull(row("partyStyles", "partyStyleId", "1"));
	}
}
