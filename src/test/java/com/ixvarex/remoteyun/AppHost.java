package com.ixvarex.remoteyun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The host of the job tests, a rule started before each test and stopped after it: the backend replacement on this
 * machine, the app's base URLs pointed at it, and a wait that lets the app's worker threads answer while the main looper
 * runs.
 */
public class AppHost extends ExternalResource {

	public final BackendServer server = new BackendServer();
	public String base;

	/** Constants' shared state as the app first had it in this test run, by field. */
	private static Map<Field, Object> initialConstants;

	/**
	 * Gives Constants' shared state back its first values (lists as fresh copies), as a new start of the app has it:
	 * the test run keeps one Constants for all its tests.
	 */
	private static void resetConstants() throws Exception {
		if (initialConstants == null) {
			initialConstants = new HashMap<Field, Object>();
			for (Field field : Constants.class.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					Object value = field.get(null);
					initialConstants.put(field, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
				}
			}
		}
		for (Map.Entry<Field, Object> initial : initialConstants.entrySet()) {
			Object value = initial.getValue();
			initial.getKey().set(null, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
		}
	}

	/** Starts the backend replacement and points the app at it; call before the app's first screen starts. */
	public AppHost start() throws Exception {
		resetConstants();
		// FileProvider keeps the folders it serves for the test run, and each test has its own external storage
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		base = server.start();
		Constants.SERVER_BASE_URL = base;
		Constants.BRE_BASE_URL = base;
		Constants.WEB_BASE_URL = base;
		Constants.BASE_INTRODUCE_URL = base + "introduce?customerID=";
		return this;
	}

	/**
	 * Gives the user a running authorisation for the agency, which makes the user certified there and the agency's
	 * courses bought: the seed holds none, so only a test grants one.
	 */
	public void grantAuthorization(String userId, String customerId) {
		JSONObject auth = new JSONObject();
		auth.put("authId", "granted" + userId + "-" + customerId);
		auth.put("userId", userId);
		auth.put("customerId", customerId);
		auth.put("authTitle", "学习授权");
		auth.put("authCode", "TEST-" + userId);
		auth.put("authTime", "2025-01-01 00:00:00");
		auth.put("authEffectiveTime", "2099-12-31 23:59:59");
		auth.put("activation", "1");
		server.data().getJSONArray("auths").add(auth);
	}

	/**
	 * Runs the main looper (its clock too) until no thread runs the app's code any more (three seconds at most), so
	 * that the replies still under way reach the screens they were asked for, and none comes late to a closed screen or
	 * to the next test.
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 3000;
		do {
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} while (appThreadRunning() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("com.ixvarex.remoteyun.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	/** Settles the app's requests, then stops the backend replacement. */
	public void stop() {
		settle();
		server.stop();
	}

	/** Runs the main looper (its clock too) until the condition holds, or fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Waits up to a second, without running the main looper, until the condition holds: a worker thread's change has
	 * come while the messages it posts are still unhandled.
	 */
	public static void waitOffTheMainLooper(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 1000; !condition.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
	}

	/**
	 * Logs in as a new user does, from the app's start (the splash screen, then LoginActivity), and waits for the
	 * screen the login opens and for the chat's answer to the sign-in that the login makes; returns the intent of that screen.
	 */
	public static Intent logIn(String phone, String password) throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> splash.isFinishing());
		final Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.edittext_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null && settings.getBoolean("chatIsSuccess", false));
		return shadowOf(login).getNextStartedActivity();
	}
}
