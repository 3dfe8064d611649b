/*
 * Exercises the friends and groups screens against the backend replacement held by the AppHost
 * rule. All but one test seed a session by writing the "settings" preferences directly. Each
 * screen is built either from a hand-made intent or from the intent the previous screen started
 * after a click, and the test waits for the asynchronous load before it reads views through their
 * adapters. Assertions check both what the screens show and what host.server.data() holds
 * afterwards, so a click is shown to have reached the server. PhoneBook stands in for the phone's
 * contacts provider; its rows live in a static list that each test using it clears and refills
 * before registering it.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.fragment.mainpage.WKYFindFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYMyFriendsFragment;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Friends tab, finding and adding friends, phone contacts, recent chats and groups ("微圈"), each reached as the app
 * reaches it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	@Rule
	public final AppHost host = new AppHost();
	/**
	 * The application context; the "settings" preferences written through it are the ones the
	 * screens under test read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The "settings" preferences as LoginActivity stores them for a seeded user. */
	private void logIn(String userId, String phone, String name) {
		// commit writes synchronously, so the session is in place before the next activity is
		// built; the password matches the one the other login steps use for seeded users.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("userid", userId)
				.putString("userPhone", phone).putString("password", "123456").putString("username", name)
				.putString("default_customerid", "1").putString("customerId", "1").commit();
	}

	/**
	 * Returns the first attached fragment of the given type, or null if there is none; callers use
	 * the result without a check, so a missing tab fails with a NullPointerException.
	 */
	private static <T extends Fragment> T tab(FragmentActivity home, Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Opens the home screen and returns its friends tab once the friend list has loaded. */
	private WKYMyFriendsFragment friendsTab() throws Exception {
		// Built without an intent, so the home screen depends only on the session seeded
		// beforehand.
		FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		WKYMyFriendsFragment tab = tab(home, WKYMyFriendsFragment.class);
		final View view = tab.getView();
		// error_layout turning GONE is taken as the sign that the friend list has loaded.
		AppHost.waitUntil(() -> view.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		return tab;
	}

	/**
	 * The cast also covers Button and EditText, since both extend TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Looks the id up in the activity's whole window, so views outside the content layout are
		// found too.
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void friendsTabListsFriendsByLetterAndOpensDetail() throws Exception {
		logIn("1", "13800000001", "张三");
		Constants.isLogin = true; // as LoginActivity leaves it before opening home
		WKYMyFriendsFragment tab = friendsTab();

		ExpandableListView list = (ExpandableListView) tab.getView().findViewById(R.id.elist);
		// User 1's two friends fall under two letters; group 0 is "L", and 李四 is its first child.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("L", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.name));
		assertEquals("李四", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.friend_user_name));
		assertEquals(2, Constants.curMyFriends.size());

		// performItemClick needs a flat list position, so group 0 child 0 is packed and then
		// converted to one.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), detail.getComponent().getClassName());
		// 李四 has user id "2"; the detail screen built from this intent shows that user's phone,
		// 13800000002.
		assertEquals("2", detail.getStringExtra("userId"));
		PersonDetailActivity person = Robolectric.buildActivity(PersonDetailActivity.class, detail).setup().get();
		assertEquals("13800000002", text(person, R.id.text_user_phone));
	}

	@Test
	public void searchFindsUsersAndAddsOneAsFriend() throws Exception {
		logIn("1", "13800000001", "张三");
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		EditText key = (EditText) add.findViewById(R.id.search_edittext);
		shadowOf(add).setCurrentFocus(key); // the user taps the search box
		key.setText("王");
		add.findViewById(R.id.btn_search_activity).performClick();
		// The results list is the ListView inside the pull-to-refresh wrapper, and it fills only
		// after the search reply arrives.
		final ListView list = ((PullToRefreshListView) add.findViewById(R.id.listview_search_lists)).getRefreshableView();
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王五", text(row, R.id.friend_user_name));
		Button button = (Button) row.findViewById(R.id.btn_add_friend);
		assertEquals("加好友", button.getText().toString());

		button.performClick();
		// Constants.isLogin is the completion signal for the add request here; the server data is
		// checked right after.
		AppHost.waitUntil(() -> Constants.isLogin);
		// A friendship record now links user 1 to user 3, the id of 王五.
		assertTrue(host.server.data().getJSONArray("friends").stream().anyMatch(f -> "1".equals(((JSONObject) f).getString("userId"))
				&& "3".equals(((JSONObject) f).getString("friendId"))));
		// The row is rendered again through the adapter, because the row taken earlier still shows
		// the old label.
		assertEquals("已添加", text(list.getAdapter().getView(0, null, list), R.id.btn_add_friend));

		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(add).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), detail.getComponent().getClassName());
		// userFriendShip "1" marks the user as a friend, so the detail screen offers to delete
		// instead of add.
		assertEquals("1", detail.getStringExtra("userFriendShip"));
		PersonDetailActivity person = Robolectric.buildActivity(PersonDetailActivity.class, detail).setup().get();
		assertEquals("删除好友", text(person, R.id.btn_add_friend));
	}

	/** The phone's address book: answers the phone-number queries of the contacts provider. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance, not the test; the list
		 * outlives a single test, which is why tests clear it first.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>(); // display_name, sort_key, data4, data1

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor has exactly the requested columns, and each one is looked up by name in
			// the fixed column order, so a projection may only name these four columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			List<String> columns = Arrays.asList("display_name", "sort_key", "data4", "data1");
			for (String[] row : ROWS) {
				// With no selection, every row is returned. With one, only rows whose data1 equals
				// the first argument are returned and the selection text is ignored: args
				// {"13800000002"} yields just the 老李 row.
				if (selection == null || row[3].equals(args[0])) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row[columns.indexOf(projection[i])];
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		/**
		 * The provider only answers queries; the type, insert, delete and update calls do nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * No waiting happens here; callers wait for the contacts screen to finish matching.
	 */
	private CheckPhoneFriendActivity openPhoneContacts() {
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		add.findViewById(R.id.textview_check_phone).performClick();
		return Robolectric.buildActivity(CheckPhoneFriendActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
	}

	@Test
	public void phoneContactsShowTheirUsersAndAddOne() throws Exception {
		logIn("1", "13800000001", "张三");
		PhoneBook.ROWS.clear();
		// 老李 carries user 2's number, in +86 form in data4 and plain in data1; 王五 carries user 3's
		// number; 陌生人 carries a number that no seeded user has.
		PhoneBook.ROWS.add(new String[] { "老李", "lao li", "+8613800000002", "13800000002" });
		PhoneBook.ROWS.add(new String[] { "王五", "wang wu", "13800000003", "13800000003" });
		PhoneBook.ROWS.add(new String[] { "陌生人", "mo sheng ren", "13900000009", "13900000009" });
		// Registering under the contacts authority sends the screen's contact queries to
		// PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		host.server.data().getJSONArray("users").getJSONObject(1).put("userName", "李四。"); // a nickname with a full stop
		CheckPhoneFriendActivity check = openPhoneContacts();

		final ExpandableListView list = (ExpandableListView) check.findViewById(R.id.elist);
		AppHost.waitUntil(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group 0 holds contacts who are already friends and shows the phone-book name 老李, not the
		// server nickname; group 1 holds contacts who can still be added.
		assertEquals(2, adapter.getGroupCount());
		View friend = adapter.getChildView(0, 0, false, null, list);
		assertEquals("老李", text(friend, R.id.friend_user_name));
		assertEquals("已添加", text(friend, R.id.btn_add_friend));
		Button add = (Button) adapter.getChildView(1, 0, false, null, list).findViewById(R.id.btn_add_friend);
		assertEquals("加好友", add.getText().toString());

		add.performClick();
		// Constants.isLogin again marks the add request as handled before the toast and label are
		// checked.
		AppHost.waitUntil(() -> Constants.isLogin);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已添加", text(adapter.getChildView(1, 0, false, null, list), R.id.btn_add_friend));

		// Group 1 is expanded first so that its child has a flat position to click.
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent detail = shadowOf(check).getNextStartedActivity();
		// The child clicked is 王五, user 3.
		assertEquals("3", detail.getStringExtra("userId"));
		PersonDetailActivity person = Robolectric.buildActivity(PersonDetailActivity.class, detail).setup().get();
		assertEquals("王五", text(person, R.id.text_user_name));
	}

	@Test
	public void phoneBookWithoutNumbersOrPermissionSendsNothing() {
		logIn("1", "13800000001", "张三");
		CheckPhoneFriendActivity refused = openPhoneContacts();
		// No provider has been registered under the contacts authority yet, so the screen shows
		// the permission-failure text.
		assertEquals("获得通讯录失败，可能您禁止了权限", text(refused, R.id.no_permission));

		PhoneBook.ROWS.clear();
		// The only contact has an empty data4 and a landline in data1, so there is no mobile
		// number to match; the screen reports an empty address book and error_layout stays GONE.
		PhoneBook.ROWS.add(new String[] { "座机", "zuo ji", "", "029-80000001" });
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		CheckPhoneFriendActivity empty = openPhoneContacts();
		assertEquals("本地通讯录没有联系人", text(empty, R.id.no_permission));
		assertEquals(View.GONE, empty.findViewById(R.id.error_layout).getVisibility());
	}

	@Test
	public void recentChatsListChatsWithFriendsAndReopenThem() throws Exception {
		// Logs in through AppHost rather than by seeding preferences; the chat is addressed by the
		// friend's phone number in the userId extra.
		AppHost.logIn("13800000001", "123456");
		Intent toFriend = new Intent(context, ChatActivity.class).putExtra("userId", "13800000002");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toFriend).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天一起学习");
		chat.findViewById(R.id.btn_send).performClick();

		WKYMyFriendsFragment friends = friendsTab();
		// The find tab is another fragment of the same home activity as the friends tab.
		tab(friends.getActivity(), WKYFindFragment.class).getView().findViewById(R.id.layout_find_my_chats).performClick();
		Intent next = shadowOf(friends.getActivity()).getNextStartedActivity();
		assertEquals(ChatHistoryActivity.class.getName(), next.getComponent().getClassName());
		ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, next).setup().get();
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row's second line ends with the last message sent.
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("明天一起学习"));

		list.performItemClick(row, 0, 0);
		Intent reopen = shadowOf(history).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("13800000002", reopen.getStringExtra("userId"));
		assertTrue(Constants.isClickChatItem);
		ListView messages = (ListView) Robolectric.buildActivity(ChatActivity.class, reopen).setup().get().findViewById(R.id.list);
		// The reopened chat lists the sent message with the "我：" prefix.
		assertEquals("我：明天一起学习", messages.getAdapter().getItem(0));
	}

	/**
	 * Linear search of the server's groups by name; null once no group has that name, which the
	 * dissolve test relies on.
	 */
	private static JSONObject micro(AppHost host, String name) {
		for (Object m : host.server.data().getJSONArray("micros")) {
			if (name.equals(((JSONObject) m).getString("microName"))) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	@Test
	public void groupsListOpensTheMembersOfAGroup() throws Exception {
		logIn("1", "13800000001", "张三");
		MicroRingActivity groups = Robolectric.buildActivity(MicroRingActivity.class).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.listview_micro_ring);
		AppHost.waitUntil(() -> groups.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		// Adapter position 0 is a header, so the first group is at 1: 党史学习小组 with two members.
		assertEquals("党史学习小组(2)", text(list.getAdapter().getView(1, null, list), R.id.micro_item_tv));

		// The click at position 1 opens group "1".
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(groups).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("microId"));
		MicroMembersActivity members = Robolectric.buildActivity(MicroMembersActivity.class, next).setup().get();
		final GridView grid = (GridView) members.findViewById(R.id.micro_members_gridview);
		AppHost.waitUntil(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount()); // 张三, 李四, "+" and "−"
		assertEquals("李四", text(grid.getAdapter().getView(1, null, grid), R.id.member_name));
		// The owner is offered dissolving the group, not leaving it.
		assertEquals("解散该群", text(members, R.id.btn_member_exit));
	}

	@Test
	public void newGroupIsMadeOfPickedFriends() throws Exception {
		logIn("1", "13800000001", "张三");
		WKYMyFriendsFragment friends = friendsTab();
		friends.getView().findViewById(R.id.layout_wei_circles).performClick();
		ActivityController<MicroRingActivity> groupsScreen = Robolectric.buildActivity(MicroRingActivity.class,
				shadowOf(friends.getActivity()).getNextStartedActivity()).setup();
		final MicroRingActivity groups = groupsScreen.get();
		final ListView list = (ListView) groups.findViewById(R.id.listview_micro_ring);
		AppHost.waitUntil(() -> groups.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		groups.findViewById(R.id.micro_create_view).performClick();
		// Pausing the list screen while the create screen is open lets the later resume trigger a
		// reload.
		groupsScreen.pause();
		MicroRingCreateActivity create = Robolectric.buildActivity(MicroRingCreateActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();

		ExpandableListView picker = (ExpandableListView) create.findViewById(R.id.elist);
		View zhao = picker.getExpandableListAdapter().getChildView(1, 0, false, null, picker);
		assertEquals("赵六", text(zhao, R.id.friend_user_name));
		// Tapping a friend's name row selects that friend, and the title button then shows a count
		// of one.
		zhao.findViewById(R.id.name_layout).performClick();
		assertEquals("确定（1）", text(create, R.id.title_right_tv));
		((EditText) create.findViewById(R.id.micro_name)).setText("读书会");
		create.findViewById(R.id.title_right_tv).performClick();
		AppHost.waitUntil(() -> create.isFinishing());
		assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
		// The new group holds the creator, 1, and the picked friend 赵六, 4.
		assertEquals(Arrays.asList("1", "4"), micro(host, "读书会").getJSONArray("members"));

		groupsScreen.resume();
		// Four adapter entries: header, the existing group, 读书会 and the footer, so 读书会 is at
		// position 2.
		AppHost.waitUntil(() -> list.getAdapter().getCount() == 4); // header, two groups, footer
		assertEquals("读书会(2)", text(list.getAdapter().getView(2, null, list), R.id.micro_item_tv));
	}

	@Test
	public void ownerRemovesAMemberThenDissolvesTheGroup() throws Exception {
		logIn("1", "13800000001", "张三");
		Intent intent = new Intent(context, MicroMembersActivity.class).putExtra("microId", "1").putExtra("microName", "党史学习小组")
				.putExtra("microAttribution", "0");
		final MicroMembersActivity members = Robolectric.buildActivity(MicroMembersActivity.class, intent).setup().get();
		final GridView grid = (GridView) members.findViewById(R.id.micro_members_gridview);
		AppHost.waitUntil(() -> grid.getAdapter() != null);

		// In the owner's grid, cell 3 is "−" after 张三, 李四 and "+"; tapping it turns on remove mode
		// and shows the remove button.
		grid.performItemClick(null, 3, 3); // "−": pick members to remove
		assertEquals(View.VISIBLE, members.findViewById(R.id.btn_delmember_friend).getVisibility());
		// Cell 1, 李四, is marked for removal through its delete mark.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_del).performClick();
		members.findViewById(R.id.btn_delmember_friend).performClick();
		AppHost.waitUntil(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Three cells remain: 张三, "+" and "−".
		AppHost.waitUntil(() -> grid.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("1"), micro(host, "党史学习小组").getJSONArray("members"));

		members.findViewById(R.id.btn_member_exit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确认解散该群组", text(confirm.getWindow().getDecorView(), R.id.dialog_price));
		confirm.findViewById(R.id.btn_dialog_buy_confirm).performClick();
		// Confirming the dialog dissolves the group; the screen closes and the group is gone from
		// the server.
		AppHost.waitUntil(() -> members.isFinishing());
		assertEquals("解散成功", ShadowToast.getTextOfLatestToast());
		assertNull(micro(host, "党史学习小组"));
		assertTrue(Constants.isDelMembers);
	}

	@Test
	public void membersAddedElsewhereShowWhileTheGridKeepsItsCells() throws Exception {
		logIn("1", "13800000001", "张三");
		Intent intent = new Intent(context, MicroMembersActivity.class).putExtra("microId", "1").putExtra("microName", "党史学习小组")
				.putExtra("microAttribution", "0");
		ActivityController<MicroMembersActivity> screen = Robolectric.buildActivity(MicroMembersActivity.class, intent).setup();
		final GridView grid = (GridView) screen.get().findViewById(R.id.micro_members_gridview);
		// Waits on laid-out cells, not on the adapter count: 张三, 李四, "+" and "−".
		AppHost.waitUntil(() -> grid.getChildCount() == 4);

		// as the add-members screen leaves it: the member is in the group and the list is to load again; a layout while
		// the reload is under way finds the cells the adapter last announced
		micro(host, "党史学习小组").getJSONArray("members").add("4");
		Constants.isAddMembers = true;
		screen.pause().resume();
		// The adapter count moves away from 4 before the reload finishes; the layout done at that
		// moment must still produce 4 cells.
		AppHost.waitOffTheMainLooper(() -> grid.getAdapter().getCount() != 4);
		// Exact width and unspecified height let the grid lay out every cell at once.
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, grid.getWidth(), grid.getMeasuredHeight());
		assertEquals(4, grid.getChildCount());
		// Once the reload finishes there are 5 cells: three members plus "+" and "−".
		AppHost.waitUntil(() -> grid.getAdapter().getCount() == 5);
	}

	@Test
	public void memberCanOnlyLeaveAndNeverRemovesOthers() throws Exception {
		// User 2 with microAttribution "1" opens the group as an ordinary member.
		logIn("2", "13800000002", "李四");
		Intent intent = new Intent(context, MicroMembersActivity.class).putExtra("microId", "1").putExtra("microName", "党史学习小组")
				.putExtra("microAttribution", "1");
		final MicroMembersActivity members = Robolectric.buildActivity(MicroMembersActivity.class, intent).setup().get();
		final GridView grid = (GridView) members.findViewById(R.id.micro_members_gridview);
		AppHost.waitUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount()); // no "+" or "−" for a member
		assertEquals("退出该群", text(members, R.id.btn_member_exit));

		members.findViewById(R.id.btn_member_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy_confirm).performClick();
		AppHost.waitUntil(() -> members.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Leaving removes only user 2, so the owner remains.
		assertEquals(Arrays.asList("1"), micro(host, "党史学习小组").getJSONArray("members"));
	}

	@Test
	public void pickedGroupsGoBackToWhoCanSee() throws Exception {
		logIn("1", "13800000001", "张三");
		CircleCanseeActivity cansee = Robolectric.buildActivity(CircleCanseeActivity.class).setup().get();
		cansee.findViewById(R.id.view_cansee_part).performClick();
		// The check option is reached only after choosing "part"; it opens the group picker for a
		// result with request code 100.
		cansee.findViewById(R.id.view_cansee_check).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(cansee).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		final MicroRingSelectActivity select = Robolectric.buildActivity(MicroRingSelectActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.listview_micro_ring);
		AppHost.waitUntil(() -> select.findViewById(R.id.error_layout).getVisibility() == View.GONE);

		// Position 1 is the first group after the header; its checkbox marks it as picked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ring_checkBox).performClick();
		select.findViewById(R.id.btn_ring_exit).performClick();
		assertTrue(select.isFinishing());
		assertEquals(1, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		// The result carries the picked group's id, "1", as circleCanseeIds.
		assertEquals("1", result.getStringExtra("circleCanseeIds"));
		// Passing the result back to the who-can-see screen makes it show the picked group's name.
		shadowOf(cansee).receiveResult(pick.intent, 1, result);
		assertEquals("党史学习小组", text(cansee, R.id.tv_cansee_check));
	}
}
