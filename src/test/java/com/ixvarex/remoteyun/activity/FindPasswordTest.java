/*
 * Drives the forgot-password flow from a first start: the splash screen hands over to login, the
 * forgot-password link opens the reset screen, and each test begins on that screen. The first test
 * asks for an SMS code for a seeded number and reads the code the backend replacement recorded. It
 * then sets a new password and checks, on a fresh login screen, that the old password is rejected
 * and the new one reaches the home page. The second test checks that an unknown number is refused
 * and gets no code.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Resetting a forgotten password on FindPassWordActivity, reached from LoginActivity as on a first start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@Rule
	public final AppHost host = new AppHost();
	/**
	 * The reset screen that setUp builds from the intent the login screen started, so each test
	 * starts where a user who tapped the link would be.
	 */
	private Activity find;

	@Before
	public void setUp() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen must finish first, because the login screen is built from the next
		// activity the splash screen started.
		AppHost.waitUntil(() -> splash.isFinishing());
		Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.textview_forget_password).performClick();
		find = Robolectric.buildActivity(FindPassWordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		field(find, R.id.edittext_login_username).setText("13800000001");
		find.findViewById(R.id.btn_get_verification_code).performClick();
		// The code is taken from the server's record for this number, so the test moves on only
		// once the request has reached the server.
		AppHost.waitUntil(() -> host.server.smsCode("13800000001") != null);
		field(find, R.id.edittext_version_code).setText(host.server.smsCode("13800000001"));
		field(find, R.id.edittext_login_password).setText("newpass1");
		find.findViewById(R.id.btn_submit).performClick();
		AppHost.waitUntil(() -> find.isFinishing());
		// The screen closes itself after a successful reset and opens the login screen, checked
		// below.
		assertEquals("重置密码成功~", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		final Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		final EditText password = field(login, R.id.edittext_login_password);
		field(login, R.id.edittext_login_username).setText("13800000001");
		// The old password is tried first, to show that the reset replaced it; the refusal appears
		// as an error on the password field, not as a toast.
		password.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		AppHost.waitUntil(() -> password.getError() != null);
		assertEquals("密码错误", password.getError().toString());

		password.setText("newpass1");
		login.findViewById(R.id.btn_login).performClick();
		// peek leaves the started intent in place, so the assertion below can still take it with
		// getNextStartedActivity.
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownPhoneIsRefused() throws Exception {
		field(find, R.id.edittext_login_username).setText("13900000009");
		find.findViewById(R.id.btn_get_verification_code).performClick();
		AppHost.waitUntil(() -> "您输入的手机号不存在~".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the code button is still enabled, and no code is stored for the
		// unknown number.
		assertTrue(find.findViewById(R.id.btn_get_verification_code).isEnabled());
		assertNull(host.server.smsCode("13900000009"));
	}
}
