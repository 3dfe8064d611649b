/*
 * Drives registration end to end under Robolectric against the fake server of the AppHost rule.
 * setUp walks from the splash screen to login and then to register by replaying each started
 * intent into a newly built activity. Each test fills the form and checks toasts, dialogs, started
 * activities and stored preferences, covering a successful register-then-login, a phone the server
 * already knows, and a wrong code. A code must be requested before the code field is filled,
 * because its value is only known once the server has stored it.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.SplashActivity;
import com.ixvarex.remoteyun.widget.time.WheelView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering a new phone on RegisterActivity, reached from LoginActivity as on a first start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The tests treat this phone as unregistered, unlike 13800000001, which the reset test expects
	 * the server to refuse a code for.
	 */
	private static final String NEW_PHONE = "13900000009";

	/**
	 * A new rule instance per test; tests read host.server for texted codes and edit its data
	 * directly.
	 */
	@Rule
	public final AppHost host = new AppHost();
	private Activity register;

	@Before
	public void setUp() throws Exception {
		// The splash screen finishes on its own after setup, and only then is its next started
		// intent the one for LoginActivity.
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.waitUntil(() -> splash.isFinishing());
		// Building from the captured intent keeps whatever extras the splash screen passed.
		Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.title_right_login).performClick();
		// The register screen is built from the intent the login title button started, as a user
		// tapping it would get.
		register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private EditText field(int id) {
		return (EditText) register.findViewById(id);
	}

	/** Asks for a code for the phone and waits for the server to text it. */
	private String requestCode(String phone) throws Exception {
		// The phone field sits in the username field's id on this screen.
		field(R.id.edittext_login_username).setText(phone);
		register.findViewById(R.id.btn_get_verification_code).performClick();
		// The code request is answered asynchronously, so this polls until the server has recorded
		// a code for the phone, then returns it.
		AppHost.waitUntil(() -> host.server.smsCode(phone) != null);
		return host.server.smsCode(phone);
	}

	@Test
	public void registerNewPhoneThenLogIn() throws Exception {
		String code = requestCode(NEW_PHONE);
		field(R.id.edittext_version_code).setText(code);
		field(R.id.edittext_login_password).setText("abc123");

		register.findViewById(R.id.textview_agreement).performClick();
		Intent agreement = shadowOf(register).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
		// The agreement screen must build from the intent without failing; nothing on it is
		// checked.
		Robolectric.buildActivity(AgreementActivity.class, agreement).setup();
		CheckBox agree = (CheckBox) register.findViewById(R.id.checkbox);
		View registerBtn = register.findViewById(R.id.btn_register);
		// The checkbox starts checked, so the first click disables the register button and the
		// second enables it again.
		agree.performClick();
		assertFalse(registerBtn.isEnabled());
		agree.performClick();
		assertTrue(registerBtn.isEnabled());

		register.findViewById(R.id.btn_select_area).performClick();
		PopupWindow areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(areas.isShowing());
		// the county wheel turned to 西安市's third county, which the seed does not name; a town of it joins the data
		host.server.data().getJSONArray("towns").add(JSON.parseObject("{townId: '9', townName: '青年路街道', areaId: '610104'}"));
		((WheelView) ((ViewGroup) areas.getContentView().findViewById(R.id.citypicker)).getChildAt(2)).setCurrentItem(2);
		areas.getContentView().findViewById(R.id.btn_dialog_confirm).performClick();
		assertEquals("陕西省 西安市 莲湖区", field(R.id.edittext_area).getText().toString());

		registerBtn.performClick();
		// Registration is answered asynchronously, and the screen finishes only after success.
		AppHost.waitUntil(() -> register.isFinishing());
		assertEquals("恭喜您！注册成功~", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The login screen comes pre-filled with the phone just registered.
		assertEquals(NEW_PHONE, ((EditText) login.findViewById(R.id.edittext_login_username)).getText().toString());
		((EditText) login.findViewById(R.id.edittext_login_password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		// Peek rather than get, so the intent is still there for the assertion below.
		AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// 莲湖区 has towns and the new user has chosen none yet
		assertEquals(PerfectAreaActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		// Logging in stores the phone and the chosen county in the settings preferences.
		assertEquals(NEW_PHONE, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("userPhone", ""));
		assertEquals("莲湖区", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("AreaName", ""));
	}

	@Test
	public void registeredPhoneOffersPasswordReset() throws Exception {
		field(R.id.edittext_login_username).setText("13800000001");
		register.findViewById(R.id.btn_get_verification_code).performClick();
		// The duplicate-phone answer arrives asynchronously as a dialog rather than a toast.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("手机号已经被注册\n快去找回密码吧！", ((TextView) dialog.findViewById(R.id.dialog_price)).getText().toString());
		// No code is texted to a phone that is already registered.
		assertNull(host.server.smsCode("13800000001"));

		// On this dialog the button with the cancel id is the one that opens password recovery and
		// finishes registration.
		dialog.findViewById(R.id.btn_dialog_buy_cancel).performClick();
		assertEquals(FindPassWordActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String code = requestCode(NEW_PHONE);
		// Picks a code that never equals the real one: if the server sent 123456 the test enters
		// 654321, otherwise it enters 123456.
		field(R.id.edittext_version_code).setText(code.equals("123456") ? "654321" : "123456");
		field(R.id.edittext_login_password).setText("abc123");
		register.findViewById(R.id.btn_select_area).performClick();
		// Confirms the area without turning any wheel, so the area is filled and only the code can
		// be refused.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_dialog_confirm).performClick();

		register.findViewById(R.id.btn_register).performClick();
		assertEquals("抱歉，输入的验证码过期或不正确", ShadowToast.getTextOfLatestToast());
		// A refused code leaves the screen open and starts nothing.
		assertFalse(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
