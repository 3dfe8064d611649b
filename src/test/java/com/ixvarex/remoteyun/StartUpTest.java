/*
 * Each test seeds the app's preferences (the version flag in "apptag" and the account in
 * "settings"), and sometimes backend data through AppHost. It then launches SplashActivity, waits
 * until it finishes, and checks which screen it started next and what it stored. The AppHost rule
 * starts the backend replacement and resets Constants before each test and settles the app's
 * requests after it.
 */
package com.ixvarex.remoteyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvarex.remoteyun.activity.HomePageActivity;
import com.ixvarex.remoteyun.activity.IntroduceActivity;
import com.ixvarex.remoteyun.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up through SplashActivity, the launcher: first start of a version, and a later start with a stored account.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Robolectric gives each test a fresh application, so the preferences start empty.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private SharedPreferences settings() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** A later start of this version with the account the app stored after its last login. */
	private void storeAccount(String userId, String phone, String password, String customerId) {
		// Marks this version as already welcomed, so the splash skips the first-start path.
		context.getSharedPreferences("apptag", Context.MODE_PRIVATE).edit().putString("iswelcome", "1.0").commit();
		settings().edit().putString("userid", userId).putString("userPhone", phone).putString("password", password)
				.putString("default_customerid", customerId).commit();
	}

	/** Starts the launcher and returns the screen it opens next. */
	private Intent startApp() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.waitUntil(() -> splash.isFinishing());
		// getNextStartedActivity consumes the started intent; a second call would not return it.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartOfVersionOpensLogin() throws Exception {
		// A user id left over from before must be wiped on the first start of a version.
		settings().edit().putString("userid", "1").commit();

		Intent next = startApp();

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1.0", context.getSharedPreferences("apptag", Context.MODE_PRIVATE).getString("iswelcome", ""));
		assertFalse(settings().contains("userid"));
		// Also checks that the login screen starts from the splash's intent without throwing.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
	}

	@Test
	public void storedAccountLogsInAgainAndOpensHome() throws Exception {
		// Without this grant, user 1 would not be stored as certified.
		host.grantAuthorization("1", "1");
		storeAccount("1", "13800000001", "123456", "1");

		Intent next = startApp();

		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", settings().getString("username", ""));
		assertEquals("13800000001", settings().getString("userPhone", ""));
		assertTrue(settings().getBoolean("isCertification", false));
		assertEquals("新城区", settings().getString("AreaName", ""));
		assertEquals("西一路社区党支部", settings().getString("branchName", ""));
		Robolectric.buildActivity(HomePageActivity.class, next).setup();
	}

	@Test
	public void agencyWithPromotionOpensIntroduceThenHome() throws Exception {
		// User 5's agency has a promotion in the seed data. The empty default agency id shows the
		// splash still finds it.
		storeAccount("5", "13800000005", "123456", "");

		Intent next = startApp();

		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
		// The promotion address comes back as the backend replacement's base plus the file path.
		assertEquals(host.base + "files/introduce2.jpg", next.getStringExtra("introduceUrl"));
		final Activity introduce = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
		AppHost.waitUntil(() -> introduce.isFinishing());
		assertEquals(HomePageActivity.class.getName(), shadowOf(introduce).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedAutoLoginKeepsStoredSessionAndOpensHome() throws Exception {
		// With a wrong password the auto-login fails, but the stored user id stays and no user
		// name is written.
		storeAccount("1", "13800000001", "wrong", "1");

		Intent next = startApp();

		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", settings().getString("userid", ""));
		assertFalse(settings().contains("username"));
	}

	@Test
	public void loggedOutStartOpensHomeAsGuest() throws Exception {
		// An empty user id counts as logged out. Home then gets flag 1, and no login screen is
		// opened.
		storeAccount("", "", "", "");

		Intent next = startApp();

		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("flag", 0));
	}
}
