package com.ixvarex.remoteyun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvarex.remoteyun.widget.utils.Constants;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host of the job tests: the backend replacement on this machine, the app's base URLs pointed at it, and a wait
 * that lets the app's worker threads answer while the main looper runs.
 */
public class AppHost {

	public final BackendServer server = new BackendServer();
	public String base;

	/** Starts the backend replacement and points the app at it; call before the app's first screen starts. */
	public AppHost start() throws Exception {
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

	public void stop() {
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
}
