/*
 * Drives LoginActivity as it is reached from SplashActivity on a first start, typing a phone
 * number and password and checking where the login leads. setUp runs the splash until it finishes,
 * then builds the login screen from the intent the splash started. Successful logins are read
 * through logInAndWait, which waits for the next started screen. Refusals are read from the errors
 * set on the two fields, and no screen is started.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.SplashActivity;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone and password login on LoginActivity, reached as on a first start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The host holds the users, authorisations and server data that the logins reach.
	 */
	@Rule
	public final AppHost host = new AppHost();
	private Activity login;

	@Before
	public void setUp() throws Exception {
		// The splash starts LoginActivity only when it finishes, so the wait makes sure that
		// intent exists.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.waitUntil(() -> splash.isFinishing());
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	private EditText phone() {
		return (EditText) login.findViewById(R.id.edittext_login_username);
	}

	private EditText password() {
		return (EditText) login.findViewById(R.id.edittext_login_password);
	}

	/**
	 * The button is clicked whatever was typed, so the screen's own checks are exercised too.
	 */
	private void logIn(String phoneText, String passwordText) {
		phone().setText(phoneText);
		password().setText(passwordText);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in and returns the screen that opens next. */
	private Intent logInAndWait(String phoneText, String passwordText) throws Exception {
		logIn(phoneText, passwordText);
		// peek leaves the intent queued for the get that follows, which takes it off the queue.
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	private static String settings(String key) {
		// A missing key reads as "", which lets the tests check that nothing was stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void loginOpensHomeWithTabsAgencyAndCourses() throws Exception {
		// User 1 is authorised at agency 1, whose name and course list the home screen then shows.
		host.grantAuthorization("1", "1");
		Intent next = logInAndWait("13800000001", "123456");

		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("1", settings("userid"));
		assertEquals("张三", settings("username"));
		// The intent from the login opens home, which is expected to have five tab buttons and
		// five pages.
		final Activity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		for (int tab : new int[] { R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_1, R.id.tab_rb_4, R.id.tab_rb_5 }) {
			assertTrue(home.findViewById(tab) instanceof RadioButton);
		}
		assertEquals(5, ((ViewPager) home.findViewById(R.id.viewpager_main)).getAdapter().getCount());
		final ListView courses = ((PullToRefreshListView) home.findViewById(R.id.listview_activity_agency_courses)).getRefreshableView();
		// The course list loads asynchronously, so the test waits for more than one row.
		AppHost.waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 1);
		assertEquals("微课云学习平台", ((TextView) home.findViewById(R.id.textview_topbar_title)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageview_topbar_logo).getVisibility());
		assertEquals("微课云学院", settings("customerName"));
		assertEquals("中国共产党简史", courses.getAdapter().getView(0, null, courses).<TextView>findViewById(R.id.listview_item_course_name).getText().toString());
	}

	@Test
	public void uncertifiedUserGoesStraightHome() throws Exception {
		// User 4 has no authorisation; they still reach home, and isreqtui is stored as true.
		Intent next = logInAndWait("13800000004", "654321");

		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isreqtui", false));
	}

	@Test
	public void userWithoutAreaIsSentToPerfectArea() throws Exception {
		// User 3 has no area, so the login leads to PerfectAreaActivity, which must then set up
		// without throwing.
		Intent next = logInAndWait("13800000003", "123456");

		assertEquals(PerfectAreaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", settings("userid"));
		Robolectric.buildActivity(PerfectAreaActivity.class, next).setup();
	}

	@Test
	public void serverRefusalsShowOnTheField() throws Exception {
		// The server refuses, and the error lands on the password field for a wrong password and
		// on the phone field for an unknown user; nothing is opened or stored.
		logIn("13800000001", "000000");
		AppHost.waitUntil(() -> password().getError() != null);
		assertEquals("密码错误", password().getError().toString());

		logIn("13900000000", "123456");
		AppHost.waitUntil(() -> phone().getError() != null);
		assertEquals("用户名不存在", phone().getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", settings("userid"));
	}

	@Test
	public void emptyOrShortFieldsAreRefusedBeforeSending() {
		// These checks happen on the screen before anything is sent, so the errors are set
		// synchronously and no wait is needed.
		logIn("", "123456");
		assertEquals("请输入用户名/手机号", phone().getError().toString());
		// "1380000" has 7 digits, not 11, so it fails the length rule.
		logIn("1380000", "123456");
		assertEquals("手机号必须为11位数字", phone().getError().toString());
		logIn("13800000001", "");
		assertEquals("请输入密码", password().getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
