/*
 * Each test gets a fresh BackendServer, and the static Constants.SERVER_BASE_URL and
 * BASE_INTRODUCE_URL are reset to the address start() returns before any request. Requests go out
 * as JSON in one "params" form field through download, or as multipart parts through
 * postHttp_stream. Replies are judged by their JSON "status": "100" for success, "200" for a
 * refused login.
 */
package com.ixvarex.remoteyun.base;

import static org.junit.Assert.assertEquals;

import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.bean.UserLoginInfo;
import com.ixvarex.remoteyun.widget.utils.Constants;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * The app's requests, through HttpPostHelper, against the local stand-in of the web service.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpPostHelperTest {

	private final BackendServer server = new BackendServer();
	private String base;

	@Before
	public void startServer() throws Exception {
		base = server.start();
		// These static fields outlive a test, so each @Before must overwrite them with the new
		// server's address.
		Constants.SERVER_BASE_URL = base;
		Constants.BASE_INTRODUCE_URL = base + "introduce?customerID=";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static List<NameValuePair> params(String json) {
		return Collections.<NameValuePair>singletonList(new BasicNameValuePair("params", json));
	}

	/**
	 * optString yields "" when the reply has no "status", so the assert fails with a plain
	 * mismatch; a reply that is not JSON throws from the JSONObject constructor instead.
	 */
	private static String status(String reply) throws Exception {
		return new JSONObject(reply).optString("status");
	}

	@Test
	public void loginWithRightPasswordGivesTheUserAndWithWrongOneStatus200() throws Exception {
		// The first login passes 10000 as a third argument and the second uses the two-argument
		// overload, so both forms of download are called.
		String ok = HttpPostHelper.download("userSpecificLogin",
				params("{\"userName\":\"13800000001\",\"passWord\":\"123456\",\"mobileType\":\"android\"}"), 10000);
		String wrong = HttpPostHelper.download("userSpecificLogin",
				params("{\"userName\":\"13800000001\",\"passWord\":\"000000\",\"mobileType\":\"android\"}"));

		assertEquals("100", status(ok));
		UserLoginInfo info = new UserLoginInfo().toParse(ok);
		assertEquals("1", info.getUserId());
		assertEquals("13800000001", info.getUserPhone());
		assertEquals("200", status(wrong));
	}

	@Test
	public void multipartPostKeepsChineseText() throws Exception {
		// As PostMessageActivity posts: the content URL-encoded, the user name as it is.
		Part[] parts = { new StringPart("sendType", "0"), new StringPart("userId", "2"), new StringPart("userName", "李四"),
				new StringPart("releaseContent", URLEncoder.encode("今天学习了党史", "utf-8")), new StringPart("releaseUrl", ""),
				new StringPart("releaseTitle", ""), new StringPart("releaseImgUrl", ""), new StringPart("circleCansee", ""),
				new StringPart("mobileType", "android") };

		assertEquals("100", status(HttpPostHelper.postHttp_stream("sendCircleInfo", parts)));
		String list = HttpPostHelper.download("getFriendsCircleList", params("{\"userId\":\"1\",\"pageNo\":1,\"mobileType\":\"android\"}"));
		// Taking element 0 as the new post relies on the list coming back newest first; the
		// content is compared unencoded, so it must come back decoded.
		Circles newest = new Circles().toParseList(list).get(0);
		assertEquals("李四", newest.getUserName());
		assertEquals("今天学习了党史", newest.getReleaseContent());
	}

	@Test
	public void introduceGivesTheAgencyUrlAndOneWhenNothingListens() {
		assertEquals(base + "files/introduce2.jpg", HttpPostHelper.downloadIntroduce("2"));

		// With nothing listening, the call returns "1" instead of throwing, which the next assert
		// pins down.
		server.stop();
		assertEquals("1", HttpPostHelper.downloadIntroduce("2"));
	}
}
