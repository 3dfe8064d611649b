// Stands in for the app's web service: one public method per web-service method the app posts to (ws-api/webServiceContainer/<method>), each computing its reply from the request and the in-memory data.
package backend;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class WebService extends Store {

	WebService(String base) throws IOException {
		super(base);
	}

	/** Runs the public method named like the web-service method; an unknown method gives "-100". */
	Object call(String method, JSONObject p) throws Exception {
		Method m;
		try {
			m = WebService.class.getMethod(method, JSONObject.class);
		} catch (NoSuchMethodException e) {
			System.out.println("[backend] unknown method " + method);
			return status("-100");
		}
		try {
			return m.invoke(this, p);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The body of Constants.BASE_INTRODUCE_URL + customerId: the agency's promotion URL, or "" when none. */
	String introduce(String customerId) {
		return str(one("customers", "customerId", customerId), "introduceUrl");
	}

	/** The H5 page at a news item's informationUrl (files/<name>): its title and text; null when no news item has it. */
	String newsPage(String name) {
		JSONObject n = one("news", "informationUrl", base + "files/" + name);
		return n == null ? null : "<html><head><title>" + str(n, "informationTitle") + "</title></head><body><p>" + str(n, "informationContent")
				+ "</p></body></html>";
	}

	/**
	 * The file at a courseware's address (files/<name>), an agency's document's or an app version's: its name and
	 * description (a stand-in for the video, audio, document or package); null when none has it.
	 */
	String document(String name) {
		String url = base + "files/" + name;
		JSONObject w = one("coursewares", "coursewareUri", url), d = one("documents", "itemUri", url), v = one("versions", "appUrl", url);
		return w != null ? str(w, "coursewareName") + "\n" + str(w, "coursewareDescribe") : d != null ? str(d, "itemName")
				: v != null ? str(v, "appName") + " " + str(v, "appVersion") : null;
	}

	/** The about-us page the app's web view shows: the agency customerID and the app version versionId. */
	String about(JSONObject q) {
		JSONObject c = one("customers", "customerId", q.get("customerID")), v = one("versions", "appVersionId", q.get("versionId"));
		return "<html><head><meta charset=\"UTF-8\"><title>关于我们</title></head><body><h3>" + str(c, "customerName") + "</h3><p>"
				+ str(c, "customerDescribe") + "</p><p>" + str(c, "address") + " " + str(c, "customerPhone") + "</p><p>版本 " + str(v, "appVersion")
				+ "</p></body></html>";
	}

	/** The points rules page (the standard's second page): each way to earn points and how many. */
	String pointsRule() {
		StringBuilder rows = new StringBuilder();
		for (JSONObject r : rows("pointsRules")) {
			rows.append("<tr><td>").append(str(r, "ruleName")).append("</td><td>").append(str(r, "points")).append("分</td></tr>");
		}
		return "<html><head><meta charset=\"UTF-8\"><title>积分标准</title></head><body><table>" + rows + "</table></body></html>";
	}

	/** The operator's traffic package page for the phone tel: a plain stand-in naming the number and its user. */
	String combo(String tel) {
		return "<html><head><meta charset=\"UTF-8\"><title>中国电信定向流量包</title></head><body><p>" + (tel == null ? "" : tel) + " "
				+ str(one("users", "userPhone", tel), "userName") + "</p></body></html>";
	}

	// ---------------------------------------------------------------- users and agencies

	JSONObject user(Object userId) {
		return one("users", "userId", userId);
	}

	boolean friends(String a, String b) {
		return one("friends", "userId", a, "friendId", b) != null;
	}

	/** A user as the lists show one: prefix+Id, prefix+nameKey, prefix+Photo/Phone/Sex/Birthday/Address. */
	JSONObject person(JSONObject u, String prefix, String nameKey) {
		return obj(prefix + "Id", str(u, "userId"), prefix + nameKey, str(u, "userName"), prefix + "Photo", str(u, "userPhoto"),
				prefix + "Phone", str(u, "userPhone"), prefix + "Sex", str(u, "sex"), prefix + "Birthday", str(u, "birthDate"),
				prefix + "Address", areaName(u));
	}

	String areaName(JSONObject u) {
		String areaId = str(u, "areaId");
		return areas.containsKey(areaId) ? areas.get(areaId) : areaId;
	}

	static boolean valid(JSONObject auth) {
		return str(auth, "authEffectiveTime").compareTo(now()) > 0;
	}

	/** The user's running authorisation for the agency, else an ended one, or null. */
	JSONObject auth(Object userId, Object customerId) {
		List<JSONObject> auths = where("auths", "userId", userId, "customerId", customerId);
		List<JSONObject> running = filter(auths, a -> valid(a));
		return running.isEmpty() ? (auths.isEmpty() ? null : auths.get(0)) : running.get(0);
	}

	/** The agencies a user holds a valid authorisation for. */
	List<JSONObject> certified(String userId) {
		return map(filter(where("auths", "userId", userId), a -> valid(a)), a -> one("customers", "customerId", a.get("customerId")));
	}

	JSONObject customer(JSONObject c, String userId) {
		JSONObject r = pick(c, "customerId", "customerName", "customerPhoto", "customerDescribe", "customerDetails", "address", "customerPhone");
		r.put("course", String.valueOf(count("courses", "customerId", c.get("customerId"))));
		r.put("students", String.valueOf(count("auths", "customerId", c.get("customerId"))));
		JSONObject auth = auth(userId, c.get("customerId"));
		r.put("activation", auth == null ? "1" : str(auth, "activation"));
		return r;
	}

	JSONObject loginInfo(JSONObject u) {
		JSONObject r = pick(u, "customerId", "userId", "userName", "userPhoto", "userPhone", "sex", "birthDate", "circleStatus", "partyId", "townId");
		r.put("certification", !certified(str(u, "userId")).isEmpty());
		r.put("qqbinding", !empty(str(u, "qqOpenId")));
		r.put("weibinding", !empty(str(u, "wxOpenId")));
		r.put("areaName", areaName(u));
		r.put("partyName", str(one("parties", "partyId", u.get("partyId")), "partyName"));
		r.put("townName", str(one("towns", "townId", u.get("townId")), "townName"));
		r.put("villageName", str(one("villages", "villageID", u.get("villageId")), "villageName"));
		// "0": the user's area has towns and none is chosen yet
		r.put("hasTowns", empty(str(u, "townId")) && count("towns", "areaId", u.get("areaId")) > 0 ? "0" : "1");
		return r;
	}

	// ---------------------------------------------------------------- 1. account

	public Object userSpecificLogin(JSONObject p) {
		JSONObject u = one("users", "userPhone", p.getString("userName"));
		if (u == null) {
			return status("300");
		}
		return str(u, "passWord").equals(p.getString("passWord")) ? ok(loginInfo(u)) : status("200");
	}

	public Object authorizationLogin(JSONObject p) {
		String key = "1".equals(p.getString("authoType")) ? "qqOpenId" : "wxOpenId";
		if (empty(p.getString("openId"))) {
			return status("-100");
		}
		JSONObject u = one("users", key, p.getString("openId"));
		if (u == null) {
			u = insert("users", "userId", key, p.getString("openId"), "userName", "", "userPhone", "", "passWord", "");
		}
		return ok(obj("userId", str(u, "userId"), "certification", !certified(str(u, "userId")).isEmpty(),
				"qqbinding", !empty(str(u, "qqOpenId")), "weibinging", !empty(str(u, "wxOpenId")), "userPhone", str(u, "userPhone")));
	}

	/** "100": the phone is not registered yet. */
	public Object getPhotoState(JSONObject p) {
		return status(one("users", "userPhone", p.getString("userPhone")) == null);
	}

	/** The last code texted to each phone, as its owner reads it. */
	final Map<String, String> texts = new LinkedHashMap<String, String>();

	public Object sendSMSCode(JSONObject p) {
		String phone = p.getString("userPhone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return status("200");
		}
		texts.put(phone, p.getString("code"));
		System.out.println("[backend] SMS code for " + phone + " (" + p.getString("smsCodeAction") + "): " + p.getString("code"));
		return status("100");
	}

	public Object userNewSpecificRegister(JSONObject p) {
		String phone = p.getString("userPhone");
		if (one("users", "userPhone", phone) != null) {
			return status("200");
		}
		if (empty(phone) || empty(p.getString("passWord"))) {
			return status("-100");
		}
		JSONObject u = insert("users", "userId", "userPhone", phone, "passWord", p.getString("passWord"), "userName", phone, "userPhoto", "",
				"sex", "", "birthDate", "", "customerId", "", "provinceId", p.getString("provinceId"), "cityId", p.getString("cityId"),
				"areaId", p.getString("areaId"), "townId", "", "villageId", "", "partyId", "", "circleStatus", "0");
		return ok(pick(u, "userId", "userPhone", "userName"));
	}

	public Object resetPassword(JSONObject p) {
		JSONObject u = one("users", "userPhone", p.getString("userPhone"));
		if (u != null) {
			u.put("passWord", p.getString("newPassword"));
		}
		return status(u != null);
	}

	public Object changePassWord(JSONObject p) {
		JSONObject u = user(p.get("userId"));
		if (u == null) {
			return status("-100");
		}
		if (!str(u, "passWord").equals(p.getString("oldPassword"))) {
			return status("200");
		}
		u.put("passWord", p.getString("newPassword"));
		return status("100");
	}

	public Object sendPerfectArea(JSONObject p) {
		JSONObject u = user(p.get("userId"));
		if (u == null || empty(p.getString("areaId"))) {
			return status("200");
		}
		for (String k : new String[] { "provinceId", "cityId", "areaId", "townId" }) {
			u.put(k, p.containsKey(k) ? p.getString(k) : "");
		}
		return status("100");
	}

	public Object getTownsInfoList(JSONObject p) {
		return page(p, "townArray", map(where("towns", "areaId", p.get("areaId")), t -> pick(t, "townId", "townName")));
	}

	public Object getVillageInfoList(JSONObject p) {
		return page(p, "villageArray", map(where("villages", "townId", p.get("townId")), v -> pick(v, "villageID", "villageName")));
	}

	/** The newest version above the caller's versionId, or "200" when it is the newest. */
	public Object checkSpecificVersion(JSONObject p) {
		JSONObject newest = null;
		for (JSONObject v : rows("versions")) {
			if (num(v, "appVersionId") > num(p, "versionId") && (newest == null || num(v, "appVersionId") > num(newest, "appVersionId"))) {
				newest = v;
			}
		}
		return newest == null ? status("200")
				: ok(pick(newest, "appVersionId", "isCompel", "appName", "appUrl", "appSize", "appVersion", "appDescription"));
	}

	/** Records a share (of the app, a news item or a courseware); shares count towards share tasks. */
	public Object sendSettingShare(JSONObject p) {
		if (user(p.get("userId")) == null) {
			return status("200");
		}
		insert("shares", "shareId", "userId", p.getString("userId"), "customerId", p.getString("customerId"),
				"informationId", p.getString("informationId"), "coursewareId", p.getString("coursewareId"), "shareTime", now());
		return status("100");
	}

	public Object sendInformationShare(JSONObject p) {
		return sendSettingShare(p);
	}

	public Object sendCoursewareShare(JSONObject p) {
		return sendSettingShare(p);
	}

	public Object sendBinding(JSONObject p) {
		String key = "1".equals(p.getString("authoType")) ? "qqOpenId" : "wxOpenId";
		JSONObject u = user(p.get("userId"));
		JSONObject holder = one("users", key, p.getString("openId"));
		if (u == null || empty(p.getString("openId"))) {
			return status("-100");
		}
		if (holder != null && holder != u) {
			return status("200");
		}
		u.put(key, p.getString("openId"));
		return status("100");
	}

	public Object userFeedback(JSONObject p) {
		if (empty(p.getString("msg"))) {
			return status("200");
		}
		insert("feedbacks", "feedbackId", "userId", p.getString("userId"), "msg", p.getString("msg"), "contact", p.getString("contact"), "time", now());
		return status("100");
	}

	// ---------------------------------------------------------------- 2. home: agencies, courses, news columns, papers

	public Object getImparityCustomerList(JSONObject p) {
		String userId = p.getString("userId");
		List<JSONObject> list = certified(userId);
		if (list.isEmpty()) {
			list = where("customers", "open", "1");
		}
		return page(p, "customerArray", map(list, c -> customer(c, userId)));
	}

	public Object getCustomerList(JSONObject p) {
		return page(p, "customerArray", map(rows("customers"), c -> customer(c, p.getString("userId"))));
	}

	public Object getSpecificCustomerList(JSONObject p) {
		return page(p, "customerArray", map(certified(p.getString("userId")), c -> customer(c, p.getString("userId"))));
	}

	public Object sendIsActivation(JSONObject p) {
		JSONObject auth = auth(p.get("userId"), p.get("customerId"));
		if (auth != null) {
			auth.put("activation", "1");
		}
		return status(auth != null);
	}

	/** "1" bought while the user's authorisation for the course's agency runs, "2" expired, "0" none. */
	String buyState(String userId, JSONObject course) {
		JSONObject auth = auth(userId, course.get("customerId"));
		return auth == null ? "0" : valid(auth) ? "1" : "2";
	}

	JSONObject course(JSONObject c, String userId) {
		JSONObject r = pick(c, "courseId", "courseName", "coursePhoto", "courseTeacher", "courseDescribe", "courseTime", "unitPrice", "publicState");
		List<JSONObject> wares = where("coursewares", "courseId", c.get("courseId"));
		int plays = 0;
		for (JSONObject h : where("histories", "courseId", c.get("courseId"))) {
			plays += num(h, "plays");
		}
		r.put("courseNumber", String.valueOf(wares.size()));
		r.put("playNumber", String.valueOf(plays));
		r.put("buyState", buyState(userId, c));
		r.put("coursewareFreeId", wares.isEmpty() ? "" : str(wares.get(0), "coursewareId"));
		r.put("coursewareFreePath", wares.isEmpty() ? "" : str(wares.get(0), "coursewareUri"));
		return r;
	}

	/** The courses of an agency, optionally of one category (with its sub-categories) or matching a keyword. */
	public Object getCourseList(JSONObject p) {
		String classId = p.getString("classId"), keyword = p.getString("keyword");
		List<JSONObject> list = filter(rows("courses"), c -> (empty(classId) ? matches(c, "customerId", p.get("customerId"))
				: classId.equals(str(c, "classId")) || classId.equals(str(one("classes", "classId", c.get("classId")), "parentId")))
				&& (empty(keyword) || str(c, "courseName").contains(keyword)));
		return page(p, "courseArray", map(list, c -> course(c, p.getString("userId"))));
	}

	public Object getSpecificCourseList(JSONObject p) {
		return getCourseList(p);
	}

	public Object getCourseByClassList(JSONObject p) {
		return getCourseList(p);
	}

	public Object getCourseClassesList(JSONObject p) {
		return page(p, "classesArray", map(where("classes", "customerId", p.get("customerId"), "parentId", ""), c -> {
			JSONObject r = pick(c, "classId", "className", "classPhoto");
			r.put("sonCate", map(where("classes", "parentId", c.get("classId")), s -> pick(s, "classId", "className", "classPhoto")));
			return r;
		}));
	}

	public Object getColumnList(JSONObject p) {
		return page(p, "columArray", map(where("columns", "customerId", p.get("customerId")), c -> pick(c, "columId", "columName")));
	}

	/** The news of one column, newest first (the list NewsFragment shows). */
	public Object getInformationList(JSONObject p) {
		return page(p, "informationArray", map(newest(where("news", "columId", p.get("columId")), "informationTime"),
				n -> pick(n, "informationId", "informationTitle", "informationContent", "informationPhoto", "infoIcon", "informationTime")));
	}

	/** Papers of an agency (type "0"), a courseware ("1") or a course ("2"). */
	public Object getPaperList(JSONObject p) {
		return page(p, "paperArray", map(where("papers", "type", p.get("type"), "typeId", p.get("typeId")), t -> {
			JSONObject r = pick(t, "paperId", "paperNum", "paperName", "paperDescribe", "completeTime", "standardScore", "qualifiedScore");
			r.put("questionNumber", String.valueOf(count("questions", "paperId", t.get("paperId"))));
			return r;
		}));
	}

	// ---------------------------------------------------------------- tasks

	/** A subtask's progress: seconds watched, best score or shares made. */
	int progress(String userId, JSONObject s) {
		int n = 0;
		if ("0".equals(str(s, "subtaskType"))) {
			for (JSONObject h : where("histories", "userId", userId, "coursewareId", s.get("coursewareId"))) {
				n += num(h, "effectiveTime");
			}
		} else if ("1".equals(str(s, "subtaskType"))) {
			for (JSONObject r : where("results", "userId", userId, "paperId", s.get("paperId"))) {
				n = Math.max(n, num(r, "allScore"));
			}
		} else {
			n = count("shares", "userId", userId);
		}
		return n;
	}

	boolean done(String userId, JSONObject s) {
		return progress(userId, s) >= num(s, "subtaskStandard");
	}

	JSONObject task(JSONObject t, String userId) {
		List<JSONObject> subs = where("subtasks", "taskId", t.get("taskId"));
		int done = filter(subs, s -> done(userId, s)).size();
		JSONObject r = pick(t, "taskId", "taskName", "taskDescribe", "taskDuetoTime", "taskTime");
		r.put("taskDegree", String.valueOf(subs.isEmpty() ? 0 : 100 * done / subs.size()));
		r.put("taskIsDueto", str(t, "taskDuetoTime").compareTo(now()) < 0 ? "1" : "0");
		return r;
	}

	/** type "0": tasks not finished yet, "1": finished ones. */
	public Object getTaskList(JSONObject p) {
		boolean finished = "1".equals(p.getString("type"));
		List<JSONObject> list = map(where("tasks", "customerId", p.get("customerId")), t -> task(t, p.getString("userId")));
		return page(p, "taskArray", filter(list, t -> "100".equals(str(t, "taskDegree")) == finished));
	}

	public Object getSubtasksList(JSONObject p) {
		String userId = p.getString("userId");
		return page(p, "subtasksArray", map(where("subtasks", "taskId", p.get("taskId")), s -> {
			JSONObject r = pick(s, "subtaskId", "subtaskName", "subtaskStandard", "subtaskType", "courseId", "coursewareId", "paperId");
			JSONObject c = one("courses", "courseId", s.get("courseId"));
			r.put("courseName", str(c, "courseName"));
			r.put("coursePhoto", str(c, "coursePhoto"));
			r.put("isComplete", done(userId, s) ? "1" : "0");
			r.put("subtaskCompletion", String.valueOf(progress(userId, s)));
			return r;
		}));
	}

	// ---------------------------------------------------------------- 7. orders

	public Object getMyOrderList(JSONObject p) {
		return page(p, "orderArray", map(newest(where("orders", "userId", p.get("userId")), "orderTime"), o -> {
			JSONObject r = pick(o, "orderId", "orderNo", "orderState", "orderTime", "orderMoney");
			JSONObject c = one("courses", "courseId", o.get("courseId"));
			r.put("courseName", str(c, "courseName"));
			r.put("coursePhoto", str(c, "coursePhoto"));
			r.put("releaseCourse", str(one("customers", "customerId", str(c, "customerId")), "customerName"));
			return r;
		}));
	}

	public Object getOrderdetails(JSONObject p) {
		JSONObject o = one("orders", "orderId", p.get("orderId"));
		return o == null ? status("200")
				: ok(pick(o, "orderNo", "orderTime", "orderState", "serialnumber", "payAccount", "allMoney", "preferentialMoney", "orderMoney"));
	}

	// ---------------------------------------------------------------- 3. coursewares, history, collections, learning

	JSONObject ware(JSONObject w) {
		JSONObject r = pick(w, "coursewareId", "coursewareName", "coursewareUri", "coursewareAllTimes", "coursewareFreeTime", "coursewareDescribe",
				"coursewareTeacher", "coursewareTime", "courseType", "ifVote");
		Object id = w.get("coursewareId");
		List<JSONObject> comments = where("wareComments", "coursewareId", id);
		int stars = 0;
		for (JSONObject c : comments) {
			stars += num(c, "commentRatting");
		}
		r.put("totalThumbupNum", String.valueOf(count("thumbups", "coursewareId", id)));
		r.put("voteTotal", String.valueOf(count("votes", "coursewareId", id)));
		r.put("totalLearningNum", String.valueOf(count("histories", "coursewareId", id)));
		r.put("totalCommentNum", String.valueOf(comments.size()));
		r.put("totalRatting", String.valueOf(comments.isEmpty() ? 0 : Math.round((float) stars / comments.size())));
		return r;
	}

	public Object getCoursewareList(JSONObject p) {
		return page(p, "coursewareArray", map(where("coursewares", "courseId", p.get("courseId")), w -> ware(w)));
	}

	/** The videos of a task's subtasks, each marked done or not for the user. */
	public Object getCoursewareByTaskList(JSONObject p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : where("subtasks", "taskId", p.get("taskId"), "subtaskType", "0")) {
			JSONObject w = one("coursewares", "coursewareId", s.get("coursewareId"));
			if (w != null) {
				JSONObject r = ware(w);
				r.put("taskisComplete", done(p.getString("userId"), s) ? "1" : "0");
				list.add(r);
			}
		}
		return page(p, "coursewareArray", list);
	}

	public Object sendCourseIsCollection(JSONObject p) {
		Object u = p.get("userId"), w = p.get("coursewareId");
		return ok(obj("isCollection", one("collections", "userId", u, "coursewareId", w) != null, "isThumbup",
				one("thumbups", "userId", u, "coursewareId", w) != null));
	}

	/** type "0" adds the user's mark on a courseware to the table, "1" takes it away. */
	Object toggle(String table, String idKey, JSONObject p, String type, String timeKey) {
		Object u = p.get("userId"), w = p.get("coursewareId");
		if (user(u) == null || one("coursewares", "coursewareId", w) == null) {
			return status("-100");
		}
		if ("1".equals(type)) {
			return status(remove(table, "userId", u, "coursewareId", w) ? "100" : "-100");
		}
		if (one(table, "userId", u, "coursewareId", w) == null) {
			insert(table, idKey, "userId", u, "coursewareId", w, timeKey, now());
		}
		return status("100");
	}

	public Object sendCoursewareCollection(JSONObject p) {
		return toggle("collections", "likeId", p, p.getString("collectionType"), "collectTime");
	}

	public Object sendCoursewareThumbup(JSONObject p) {
		return toggle("thumbups", "thumbupId", p, p.getString("thumbupType"), "thumbupTime");
	}

	/** At most 5 votes a day for one courseware, two hours apart. */
	public Object doCoursewareVote(JSONObject p) {
		Object u = p.get("userId"), w = p.get("coursewareId");
		if (user(u) == null || one("coursewares", "coursewareId", w) == null) {
			return status("200");
		}
		String now = now(), last = "";
		int today = 0;
		for (JSONObject v : where("votes", "userId", u, "coursewareId", w)) {
			today += str(v, "voteTime").startsWith(now.substring(0, 10)) ? 1 : 0;
			last = str(v, "voteTime").compareTo(last) > 0 ? str(v, "voteTime") : last;
		}
		if (today >= 5) {
			return status("400");
		}
		if (!last.isEmpty() && hoursBetween(last, now) < 2) {
			return status("300");
		}
		insert("votes", "voteId", "userId", u, "coursewareId", w, "voteTime", now);
		return status("100");
	}

	static double hoursBetween(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return (f.parse(to).getTime() - f.parse(from).getTime()) / 3600000.0;
		} catch (ParseException e) {
			return Double.MAX_VALUE;
		}
	}

	/** A courseware's comments, with the user's own (one each) on page 1 as mycomment*. */
	public Object getCommentList(JSONObject p) {
		JSONObject reply = page(p, "commentArray", map(newest(where("wareComments", "coursewareId", p.get("coursewareId")), "commentTime"), c -> {
			JSONObject r = pick(c, "commentTime", "commentDes", "commentRatting");
			r.putAll(pick(user(c.get("userId")), "userPhoto", "userName"));
			return r;
		}));
		JSONObject mine = one("wareComments", "coursewareId", p.get("coursewareId"), "userId", p.get("userId"));
		if (reply.containsKey("result") && mine != null) {
			reply.getJSONObject("result").putAll(obj("mycommentId", str(mine, "commentId"), "mycommentRatting", str(mine, "commentRatting"),
					"mycommentDes", str(mine, "commentDes")));
		}
		return reply;
	}

	/** A new comment, or (commentId sent) the user's edit of their own. */
	public Object sendCoursewareComment(JSONObject p) {
		Object u = p.get("userId"), w = p.get("coursewareId");
		JSONObject c = empty(p.getString("commentId")) ? null : one("wareComments", "commentId", p.get("commentId"), "userId", u);
		if (user(u) == null || one("coursewares", "coursewareId", w) == null || empty(p.getString("msg"))
				|| (c == null && !empty(p.getString("commentId")))) {
			return status("200");
		}
		if (c == null) {
			c = insert("wareComments", "commentId", "userId", u, "coursewareId", w);
		}
		c.putAll(obj("commentDes", p.getString("msg"), "commentRatting", p.getString("commentRatting"), "commentTime", now()));
		return status("100");
	}

	public Object getTumbupList(JSONObject p) {
		return page(p, "thumbupArray", map(newest(where("thumbups", "coursewareId", p.get("coursewareId")), "thumbupTime"), t -> {
			JSONObject u = user(t.get("userId"));
			return obj("userPhoto", str(u, "userPhoto"), "userName", str(u, "userName"), "thumbupTime", str(t, "thumbupTime"));
		}));
	}

	/** One history row per user (or device, when not logged in) and courseware: the most seconds covered, the plays added up. */
	public Object saveWatchHistory(JSONObject p) {
		String viewer = viewer(p);
		JSONObject h = one("histories", "viewer", viewer, "coursewareId", p.get("coursewareId"));
		if (h == null) {
			h = insert("histories", "historyId", "viewer", viewer, "userId", p.getString("userId"), "courseId", p.getString("courseId"),
					"coursewareId", p.getString("coursewareId"), "customerId", p.getString("customerId"), "effectiveTime", "0", "plays", "0");
		}
		h.put("playTime", p.getString("playTime"));
		// the app reports all it has covered of the courseware so far, each time
		h.put("effectiveTime", String.valueOf(Math.max(num(h, "effectiveTime"), num(p, "effectiveTime"))));
		h.put("plays", String.valueOf(num(h, "plays") + 1));
		h.put("viewDate", now());
		h.put("hidden", "");
		return ok(obj("viewDate", str(h, "viewDate")));
	}

	static String viewer(JSONObject p) {
		String userId = p.getString("userId");
		return empty(userId) || "0".equals(userId) ? "device:" + p.getString("deviceId") : userId;
	}

	/** Joins a row holding courseId and coursewareId with its course and courseware. */
	JSONObject withWare(JSONObject row, String... keys) {
		JSONObject r = pick(row, keys);
		JSONObject w = one("coursewares", "coursewareId", row.get("coursewareId"));
		JSONObject c = one("courses", "courseId", w == null ? row.get("courseId") : w.get("courseId"));
		r.putAll(pick(w, "coursewareId", "coursewareName", "coursewareUri", "coursewareTime", "coursewareFreeTime"));
		r.putAll(pick(c, "courseId", "courseName", "coursePhoto"));
		r.put("coursewareNumber", String.valueOf(count("coursewares", "courseId", str(c, "courseId"))));
		r.put("releaseCourse", str(one("customers", "customerId", str(c, "customerId")), "customerName"));
		return r;
	}

	boolean ofAgency(JSONObject row, JSONObject p) {
		String customerId = p.getString("customerId");
		JSONObject w = one("coursewares", "coursewareId", row.get("coursewareId"));
		return empty(customerId) || customerId.equals(str(one("courses", "courseId", str(w, "courseId")), "customerId"));
	}

	public Object getWatchHistoryList(JSONObject p) {
		List<JSONObject> list = filter(newest(where("histories", "viewer", viewer(p), "hidden", ""), "viewDate"), h -> ofAgency(h, p));
		return page(p, "coursewareArray", map(list, h -> {
			JSONObject r = withWare(h, "historyId");
			r.put("coursewareHistoryTime", str(h, "playTime"));
			r.put("watchTime", str(h, "viewDate"));
			return r;
		}));
	}

	/** Takes rows off the user's list; the seconds watched still count for tasks. */
	public Object sendDelWatchHistory(JSONObject p) {
		List<JSONObject> rows = filter(where("histories", "viewer", viewer(p), "hidden", ""), h -> ids(p, "itemList", "itemId").contains(str(h, "historyId")));
		rows.forEach(h -> h.put("hidden", "1"));
		return status(!rows.isEmpty());
	}

	public Object getCollectList(JSONObject p) {
		List<JSONObject> list = filter(newest(where("collections", "userId", p.get("userId")), "collectTime"), c -> ofAgency(c, p));
		return page(p, "coursewareArray", map(list, c -> withWare(c, "likeId")));
	}

	public Object sendDelCollect(JSONObject p) {
		boolean any = false;
		for (String id : ids(p, "itemList", "itemId")) {
			any |= remove("collections", "likeId", id, "userId", p.get("userId"));
		}
		return status(any);
	}

	public Object getLearningList(JSONObject p) {
		return page(p, "learningArray", map(newest(where("learnings", "userId", p.get("userId"), "customerId", p.get("customerId")), "learningTime"),
				l -> pick(l, "learningId", "learningDec", "learningTime")));
	}

	/** A new learning experience when learningId is empty, else an edit of the user's own one. */
	public Object sendSaveLearning(JSONObject p) {
		String text = p.getString("learnInfo");
		if (user(p.get("userId")) == null || empty(text)) {
			return status("-100");
		}
		if (empty(p.getString("learningId"))) {
			insert("learnings", "learningId", "userId", p.getString("userId"), "customerId", p.getString("customerId"), "learningDec", text,
					"learningTime", now());
			return status("100");
		}
		JSONObject l = one("learnings", "learningId", p.get("learningId"), "userId", p.get("userId"));
		if (l == null) {
			return status("-100");
		}
		l.put("learningDec", text);
		l.put("learningTime", now());
		return status("100");
	}

	public Object sendDelLearning(JSONObject p) {
		return status(remove("learnings", "learningId", p.get("learningId"), "userId", p.get("userId")) ? "100" : "-100");
	}

	public Object getAudioList(JSONObject p) {
		return page(p, "audioArray", map(where("audios", "customerId", p.get("customerId")), a -> pick(a, "itemId", "itemName", "itemSize", "itemUri", "itemTime")));
	}

	/** An agency's documents, grouped by itemType into the five arrays the document list shows; "200" when none. */
	public Object getDocumentList(JSONObject p) {
		List<JSONObject> docs = where("documents", "customerId", p.get("customerId"));
		if (docs.isEmpty()) {
			return status("200");
		}
		JSONObject r = new JSONObject(true);
		for (String type : new String[] { "word", "excel", "PPT", "PDF", "txt" }) {
			r.put(type + "Array", map(filter(docs, d -> type.equals(str(d, "itemType"))),
					d -> pick(d, "itemId", "itemName", "itemSize", "itemUri", "itemTime", "itemType")));
		}
		return ok(r);
	}

	// ---------------------------------------------------------------- 4. news and circles

	public Object getInformationInfo(JSONObject p) {
		JSONObject n = one("news", "informationId", p.get("informationId"));
		if (n == null) {
			return status("200");
		}
		JSONObject r = pick(n, "informationTitle", "informationFrom", "informationTime", "informationUrl");
		r.put("commentNum", String.valueOf(count("newsComments", "informationId", p.get("informationId"))));
		return ok(r);
	}

	/** "300" when the text holds a word of the seed's sensitiveWords. */
	public Object sendInformationComment(JSONObject p) {
		String msg = p.getString("msg");
		if (user(p.get("userId")) == null || empty(msg) || one("news", "informationId", p.get("informationId")) == null) {
			return status("200");
		}
		for (Object word : db.getJSONArray("sensitiveWords")) {
			if (msg.contains(String.valueOf(word))) {
				return status("300");
			}
		}
		insert("newsComments", "commentId", "informationId", p.getString("informationId"), "userId", p.getString("userId"), "commentInfo", msg,
				"commentTime", now());
		return status("100");
	}

	public Object getNewsCommentList(JSONObject p) {
		return page(p, "commentArray", map(newest(where("newsComments", "informationId", p.get("informationId")), "commentTime"), c -> {
			JSONObject u = user(c.get("userId"));
			return obj("commentUserPhoto", str(u, "userPhoto"), "commentUserName", str(u, "userName"), "commentTime", str(c, "commentTime"),
					"commentInfo", str(c, "commentInfo"));
		}));
	}

	/** The user's news comments, each with its news item. */
	public Object getMyCommentList(JSONObject p) {
		return page(p, "myCommentArray", map(newest(where("newsComments", "userId", p.get("userId")), "commentTime"), c -> {
			JSONObject n = one("news", "informationId", c.get("informationId"));
			return obj("commentId", str(c, "commentId"), "commentDec", str(c, "commentInfo"), "subordinateId", str(c, "informationId"),
					"commentPhoto", str(n, "infoIcon"), "commentTitle", str(n, "informationTitle"));
		}));
	}

	public Object getPhotoNewsList(JSONObject p) {
		return page(p, "photonewsArray", map(newest(rows("photonews"), "photonewTime"), n -> {
			JSONObject r = pick(n, "photonewId", "photonewTitle", "photonewPic", "photonewTime");
			JSONArray pics = n.getJSONArray("pictureArray");
			r.putAll(pick(pics == null || pics.isEmpty() ? null : pics.getJSONObject(0), "picUrl", "picDec"));
			r.put("pictureArray", pics == null ? new JSONArray() : pics);
			return r;
		}));
	}

	/** Public circles ("" circleCansee) are seen by all; others by their author and the members of the listed groups. */
	boolean sees(String userId, JSONObject c) {
		if (str(c, "userId").equals(userId) || str(c, "circleCansee").trim().isEmpty()) {
			return true;
		}
		for (String microId : str(c, "circleCansee").split(",")) {
			JSONObject m = one("micros", "microId", microId.trim());
			if (m != null && m.getJSONArray("members").contains(userId)) {
				return true;
			}
		}
		return false;
	}

	JSONObject circle(JSONObject c, String userId) {
		JSONObject r = pick(c, "circleInfoId", "userId", "sendType", "releaseContent", "releaseUrl", "linkTitle", "linkPhoto", "releaseTime");
		JSONObject author = user(c.get("userId"));
		r.put("userName", empty(str(c, "userName")) ? str(author, "userName") : str(c, "userName"));
		r.put("userPhoto", str(author, "userPhoto"));
		List<JSONObject> pics = new ArrayList<JSONObject>();
		for (Object url : c.getJSONArray("pictures")) {
			pics.add(obj("picUrl", url));
		}
		r.put("pictureArray", pics);
		List<JSONObject> praises = where("praises", "circleInfoId", c.get("circleInfoId"));
		r.put("praiseUserArray", map(praises, x -> obj("praiseUserId", str(x, "userId"), "praiseUserName", str(user(x.get("userId")), "userName"))));
		r.put("praiseNum", String.valueOf(praises.size()));
		r.put("praiseState", one("praises", "circleInfoId", c.get("circleInfoId"), "userId", userId) == null ? "0" : "1");
		List<JSONObject> comments = where("circleComments", "circleInfoId", c.get("circleInfoId"));
		r.put("commentArray", map(comments, x -> obj("commentId", str(x, "commentId"), "fromUserId", str(x, "fromUserId"), "fromUserName",
				str(user(x.get("fromUserId")), "userName"), "toUserId", str(x, "toUserId"), "toUserName", str(user(x.get("toUserId")), "userName"),
				"fromComment", str(x, "fromComment"))));
		r.put("commentNum", String.valueOf(comments.size()));
		return r;
	}

	Object circles(JSONObject p, String userId, Predicate<JSONObject> which) {
		List<JSONObject> list = filter(newest(rows("circles"), "releaseTime"), c -> sees(userId, c) && which.test(c));
		return page(p, "circleInfoArray", map(list, c -> circle(c, userId)));
	}

	public Object getFriendsCircleList(JSONObject p) {
		return circles(p, p.getString("userId"), c -> true);
	}

	/** Circles the user praised or commented on, and the user's own that others did. */
	public Object getJionCircleList(JSONObject p) {
		String me = p.getString("userId");
		return circles(p, me, c -> {
			Object id = c.get("circleInfoId");
			boolean mine = me.equals(str(c, "userId"));
			for (JSONObject x : where("praises", "circleInfoId", id)) {
				if (mine != me.equals(str(x, "userId"))) {
					return true;
				}
			}
			for (JSONObject x : where("circleComments", "circleInfoId", id)) {
				if (mine ? !me.equals(str(x, "fromUserId")) : me.equals(str(x, "fromUserId")) || me.equals(str(x, "toUserId"))) {
					return true;
				}
			}
			return false;
		});
	}

	/** A user's timeline: each releaseTime is the day alone, since the timeline heads each run of one day's posts with its date. */
	public Object getHomeCircleList(JSONObject p) {
		JSONObject reply = (JSONObject) circles(p, p.getString("curuserId"), c -> matches(c, "userId", p.get("userId")));
		for (Object c : reply.containsKey("result") ? reply.getJSONObject("result").getJSONArray("circleInfoArray") : new JSONArray()) {
			((JSONObject) c).put("releaseTime", str((JSONObject) c, "releaseTime").split(" ")[0]);
		}
		return reply;
	}

	public Object getCircleDetail(JSONObject p) {
		JSONObject c = one("circles", "circleInfoId", p.get("circleInfoId"));
		return c == null || !sees(p.getString("userId"), c) ? status("200") : ok(circle(c, p.getString("userId")));
	}

	/** type "0" praises, "1" takes the praise back. */
	public Object sendCirclePraise(JSONObject p) {
		Object u = p.get("userId"), id = p.get("circleInfoId");
		if (user(u) == null || one("circles", "circleInfoId", id) == null) {
			return status("200");
		}
		if ("1".equals(p.getString("type"))) {
			return status(remove("praises", "circleInfoId", id, "userId", u));
		}
		if (one("praises", "circleInfoId", id, "userId", u) != null) {
			return status("200");
		}
		insert("praises", "praiseId", "circleInfoId", id, "userId", u);
		return status("100");
	}

	public Object sendCircleComment(JSONObject p) {
		if (user(p.get("fromUserId")) == null || one("circles", "circleInfoId", p.get("circleInfoId")) == null
				|| empty(p.getString("commentContent"))) {
			return status("200");
		}
		JSONObject c = insert("circleComments", "commentId", "circleInfoId", p.getString("circleInfoId"), "fromUserId", p.getString("fromUserId"),
				"toUserId", p.containsKey("toUserId") ? p.getString("toUserId") : "", "fromComment", p.getString("commentContent"));
		return ok(obj("commentId", str(c, "commentId")));
	}

	public Object sendDelCircleInfo(JSONObject p) {
		Object id = p.get("circleInfoId");
		remove("praises", "circleInfoId", id);
		remove("circleComments", "circleInfoId", id);
		return status(remove("circles", "circleInfoId", id));
	}

	public Object sendDelCircleComment(JSONObject p) {
		return status(remove("circleComments", "commentId", p.get("commentId")));
	}

	static String decoded(String s) {
		try {
			return s == null ? "" : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** The uploaded files' URLs, parts pic0, pic1, … in order. */
	static List<String> pictures(JSONObject p) {
		Map<Integer, String> pics = new TreeMap<Integer, String>();
		for (String k : p.keySet()) {
			if (k.matches("pic\\d+")) {
				pics.put(Integer.valueOf(k.substring(3)), p.getString(k));
			}
		}
		return new ArrayList<String>(pics.values());
	}

	/** A post (multipart): the text parts releaseContent and releaseTitle come URL-encoded. */
	public Object sendCircleInfo(JSONObject p) {
		if (user(p.get("userId")) == null) {
			return status("200");
		}
		String content = decoded(p.getString("releaseContent"));
		if (content.isEmpty() && empty(p.getString("releaseUrl")) && pictures(p).isEmpty()) {
			return status("200");
		}
		insert("circles", "circleInfoId", "userId", p.getString("userId"), "userName", p.getString("userName"), "sendType", p.getString("sendType"),
				"releaseContent", content, "releaseUrl", p.getString("releaseUrl"), "linkTitle", decoded(p.getString("releaseTitle")),
				"linkPhoto", p.getString("releaseImgUrl"), "circleCansee", p.getString("circleCansee"), "releaseTime", now(),
				"pictures", pictures(p));
		return status("100");
	}

	// ---------------------------------------------------------------- 5. friends, groups, party branches

	JSONObject friend(JSONObject u, String viewer) {
		JSONObject r = person(u, "friend", "Name");
		String name = str(u, "userName");
		r.put("sortKey", !empty(str(u, "sortKey")) ? str(u, "sortKey") : name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase());
		r.put("partyId", str(u, "partyId"));
		r.put("partyName", str(one("parties", "partyId", u.get("partyId")), "partyName"));
		r.put("friendRelation", friends(viewer, str(u, "userId")) ? "1" : "0");
		return r;
	}

	JSONObject contact(JSONObject u, String viewer) {
		JSONObject r = person(u, "contact", "Nickname");
		r.put("friendRelation", friends(viewer, str(u, "userId")) ? "1" : "0");
		return r;
	}

	public Object getFriendsInfoList(JSONObject p) {
		String me = p.getString("userId");
		return page(p, "friendsInfoArray", map(where("friends", "userId", me), f -> friend(user(f.get("friendId")), me)));
	}

	/** Other users whose phone or name holds the typed text. */
	public Object sendSearchContactsList(JSONObject p) {
		String me = p.getString("userId"), text = p.containsKey("phone") ? p.getString("phone") : "";
		List<JSONObject> list = filter(rows("users"), u -> !me.equals(str(u, "userId")) && !empty(str(u, "userPhone"))
				&& (str(u, "userPhone").contains(text) || str(u, "userName").contains(text)));
		return page(p, "contactArray", map(list, u -> contact(u, me)));
	}

	/** The users among the phone book's numbers. */
	public Object sendPhoneContactsList(JSONObject p) {
		String me = p.getString("userId");
		List<String> phones = ids(p, "phoneArray", "phone");
		List<JSONObject> list = filter(rows("users"), u -> !me.equals(str(u, "userId")) && phones.contains(str(u, "userPhone")));
		return page(p, "contactArray", map(list, u -> contact(u, me)));
	}

	public Object sendAddFriends(JSONObject p) {
		String me = p.getString("userId"), other = p.getString("contactId");
		if (user(me) == null || user(other) == null || me.equals(other) || friends(me, other)) {
			return status("200");
		}
		insert("friends", "id", "userId", me, "friendId", other);
		insert("friends", "id", "userId", other, "friendId", me);
		return status("100");
	}

	public Object sendDeleteFriends(JSONObject p) {
		String me = p.getString("userId"), other = p.getString("friendId");
		boolean was = remove("friends", "userId", me, "friendId", other);
		remove("friends", "userId", other, "friendId", me);
		return status(was);
	}

	public Object getMicroRingList(JSONObject p) {
		String me = p.getString("userId");
		return page(p, "microArray", map(filter(rows("micros"), m -> m.getJSONArray("members").contains(me)), m -> obj("microId", str(m, "microId"),
				"microName", str(m, "microName"), "microAttribution", me.equals(str(m, "ownerId")) ? "0" : "1", "memberNumber",
				String.valueOf(m.getJSONArray("members").size()))));
	}

	/** Creates a group (microId "") of the user and the listed friends, or adds them to a group the user is in. */
	public Object sendCreateMicroRing(JSONObject p) {
		String me = p.getString("userId"), microId = p.getString("microId");
		JSONObject m = empty(microId) ? null : one("micros", "microId", microId);
		if (user(me) == null || (empty(microId) ? empty(p.getString("microName")) : m == null || !m.getJSONArray("members").contains(me))) {
			return status("200");
		}
		if (m == null) {
			m = insert("micros", "microId", "microName", p.getString("microName"), "ownerId", me, "members", new JSONArray());
			m.getJSONArray("members").add(me);
		}
		for (String id : ids(p, "memberArray", "memberId")) {
			if (user(id) != null && !m.getJSONArray("members").contains(id)) {
				m.getJSONArray("members").add(id);
			}
		}
		return status("100");
	}

	public Object getFriendMembersList(JSONObject p) {
		String me = p.getString("userId");
		JSONObject m = one("micros", "microId", p.get("microId"));
		if (m == null) {
			return status("200");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object id : m.getJSONArray("members")) {
			list.add(friend(user(id), me));
		}
		return page(p, "microMemberArray", list);
	}

	/** microAttribution "0": the owner dissolves the group; else the user leaves it. */
	public Object sendDeleteMicroRing(JSONObject p) {
		String me = p.getString("userId");
		JSONObject m = one("micros", "microId", p.get("microId"));
		if (m == null || !m.getJSONArray("members").contains(me)) {
			return status("200");
		}
		if ("0".equals(p.getString("microAttribution"))) {
			return status(me.equals(str(m, "ownerId")) && remove("micros", "microId", p.get("microId")));
		}
		m.getJSONArray("members").remove(me);
		return status("100");
	}

	public Object sendDeleteMembers(JSONObject p) {
		JSONObject m = one("micros", "microId", p.get("microId"));
		if (m == null || !matches(m, "ownerId", p.get("userId"))) {
			return status("200");
		}
		return status(m.getJSONArray("members").removeAll(ids(p, "memberArray", "memberId")));
	}

	public Object getBranchParty(JSONObject p) {
		JSONObject u = user(p.get("userId")), party = one("parties", "partyId", p.get("partyId"));
		if (u == null || party == null || !matches(u, "partyId", p.get("partyId"))) {
			return status("300");
		}
		JSONObject r = obj("status", "100", "partyName", str(party, "partyName"), "partyDec", str(party, "partyDec"), "memberType",
				matches(party, "creatorId", p.get("userId")) ? "0" : "1", "partyTime", str(party, "partyTime"), "chatGroupId", str(party, "chatGroupId"));
		r.put("result", obj("partyMemberArray", map(where("users", "partyId", p.get("partyId")), m -> {
			JSONObject x = person(m, "partymember", "Name");
			x.put("partymemberChatId", str(m, "userPhone"));
			x.put("partymemberRelation", friends(p.getString("userId"), str(m, "userId")) ? "1" : "0");
			return x;
		})));
		return r;
	}

	/** partyAttribution "0": the creator dissolves the branch; "1": the user leaves it. */
	public Object sendDeleteBranchParty(JSONObject p) {
		JSONObject u = user(p.get("userId")), party = one("parties", "partyId", p.get("partyId"));
		if (u == null || party == null || !matches(u, "partyId", p.get("partyId"))) {
			return status("200");
		}
		if ("0".equals(p.getString("partyAttribution"))) {
			if (!matches(party, "creatorId", p.get("userId"))) {
				return status("200");
			}
			for (JSONObject m : where("users", "partyId", p.get("partyId"))) {
				m.put("partyId", "");
			}
			remove("parties", "partyId", p.get("partyId"));
		}
		u.put("partyId", "");
		return status("100");
	}

	/** Creates a branch (partyId "") with the user as creator, or adds friends to the user's branch; members already in a branch stay there. */
	public Object sendCreateBranchParty(JSONObject p) {
		JSONObject u = user(p.get("userId"));
		if (u == null || (empty(p.getString("partyId")) && empty(p.getString("partyName")))) {
			return status("200");
		}
		JSONObject party;
		if (empty(p.getString("partyId"))) {
			if (!empty(str(u, "partyId"))) {
				return obj("status", "300", "partyId", str(u, "partyId"));
			}
			party = insert("parties", "partyId", "partyName", p.getString("partyName"), "partyDec", "", "partyTime", now(), "chatGroupId",
					p.getString("chatGroupId"), "creatorId", str(u, "userId"));
			u.put("partyId", str(party, "partyId"));
		} else {
			party = one("parties", "partyId", p.get("partyId"));
			if (party == null || !matches(u, "partyId", p.get("partyId"))) {
				return status("200");
			}
		}
		for (String id : ids(p, "memberArray", "memberId")) {
			JSONObject m = user(id);
			if (m != null && empty(str(m, "partyId"))) {
				m.put("partyId", str(party, "partyId"));
			}
		}
		return obj("status", "100", "partyId", str(party, "partyId"));
	}

	public Object updatePartyDescById(JSONObject p) {
		JSONObject party = one("parties", "partyId", p.get("partyId"));
		if (party == null || empty(p.getString("desc"))) {
			return status("200");
		}
		party.put("partyDec", p.getString("desc"));
		return status("100");
	}

	public Object sendDeletePartyMembers(JSONObject p) {
		JSONObject party = one("parties", "partyId", p.get("partyId"));
		if (party == null || !matches(party, "creatorId", p.get("userId"))) {
			return status("200");
		}
		boolean any = false;
		for (String id : ids(p, "memberArray", "memberId")) {
			JSONObject m = user(id);
			if (m != null && !id.equals(p.getString("userId")) && matches(m, "partyId", p.get("partyId"))) {
				m.put("partyId", "");
				any = true;
			}
		}
		return status(any);
	}

	/** The branch's photo albums; type "1": only the user's own. */
	public Object getPartyStyleList(JSONObject p) {
		List<JSONObject> list = filter(newest(where("partyStyles", "partyId", p.get("partyId")), "releaseTime"),
				s -> !"1".equals(p.getString("type")) || matches(s, "userId", p.get("userId")));
		return page(p, "partyStyleArray", map(list, s -> {
			JSONArray pics = s.getJSONArray("pictureArray");
			JSONObject first = pics.isEmpty() ? null : pics.getJSONObject(0);
			JSONObject r = pick(s, "partyStyleId");
			r.put("partyStylePic", str(first, "picUrl"));
			r.putAll(pick(first, "picId", "picUrl", "picDec"));
			r.put("pictureArray", pics);
			return r;
		}));
	}

	/** Deletes whole albums (partyStyleIdArray) or pictures of one album (partyStyleId, picIdArray). */
	public Object sendDelPartyStyleById(JSONObject p) {
		boolean any = false;
		if (p.containsKey("picIdArray")) {
			JSONObject s = one("partyStyles", "partyStyleId", p.get("partyStyleId"), "partyId", p.get("partyId"));
			List<String> picIds = ids(p, "picIdArray", "picId");
			any = s != null && s.getJSONArray("pictureArray").removeIf(x -> picIds.contains(str((JSONObject) x, "picId")));
			if (any && s.getJSONArray("pictureArray").isEmpty()) {
				remove("partyStyles", "partyStyleId", p.get("partyStyleId"));
			}
		} else {
			for (String id : ids(p, "partyStyleIdArray", "partyStyleId")) {
				any |= remove("partyStyles", "partyStyleId", id, "partyId", p.get("partyId"));
			}
		}
		return status(any);
	}

	/** An album of uploaded pictures (multipart, files pic0…); releaseContent comes URL-encoded. */
	public Object sendPartyStyleInfo(JSONObject p) {
		List<String> urls = pictures(p);
		if (user(p.get("userId")) == null || one("parties", "partyId", p.get("partyId")) == null || urls.isEmpty()) {
			return status("200");
		}
		JSONObject s = insert("partyStyles", "partyStyleId", "partyId", p.getString("partyId"), "userId", p.getString("userId"), "releaseTime", now(),
				"pictureArray", new JSONArray());
		for (String url : urls) {
			s.getJSONArray("pictureArray").add(obj("picId", str(s, "partyStyleId") + "-" + (s.getJSONArray("pictureArray").size() + 1), "picUrl", url,
					"picDec", decoded(p.getString("releaseContent"))));
		}
		return status("100");
	}

	// ---------------------------------------------------------------- 6. exams, questions, points, profile, auth cards

	public Object getQuestionsList(JSONObject p) {
		return page(p, "questionArray", map(where("questions", "paperId", p.get("paperId")), q -> {
			JSONObject r = pick(q, "questionId", "questionType", "questionName", "questionScore");
			r.put("optionsArray", map(q.getJSONArray("options"), o -> obj("optionInfo", o)));
			r.put("answerArray", map(q.getJSONArray("answers"), a -> obj("answerInfo", a)));
			return r;
		}));
	}

	public Object getAnswerInfo(JSONObject p) {
		JSONObject q = one("questions", "questionId", p.get("questionId"));
		return q == null ? status("200") : ok(obj("answerDec", str(q, "answerDec"), "answerArray", map(q.getJSONArray("answers"), a -> obj("answerInfo", a))));
	}

	public Object sendSaveResult(JSONObject p) {
		if (user(p.get("userId")) == null || one("papers", "paperId", p.get("paperId")) == null) {
			return status("200");
		}
		insert("results", "resultId", "userId", p.getString("userId"), "paperId", p.getString("paperId"), "allScore", p.getString("allScore"),
				"costTime", p.getString("costTime"), "customerId", p.getString("customerId"), "time", now());
		return status("100");
	}

	public Object getPaperNumById(JSONObject p) {
		return obj("status", "100", "donePaperNum", String.valueOf(count("results", "userId", p.get("userId"), "paperId", p.get("paperId"))));
	}

	/** Users ranked by their average score on the paper. */
	public Object getHeroesList(JSONObject p) {
		Map<String, int[]> sums = new LinkedHashMap<String, int[]>();
		for (JSONObject r : where("results", "paperId", p.get("paperId"))) {
			int[] s = sums.computeIfAbsent(str(r, "userId"), k -> new int[2]);
			s[0] += num(r, "allScore");
			s[1]++;
		}
		List<String> users = new ArrayList<String>(sums.keySet());
		Collections.sort(users, (a, b) -> Double.compare(avg(sums.get(b)), avg(sums.get(a))));
		List<JSONObject> ranking = new ArrayList<JSONObject>();
		for (String id : users) {
			JSONObject u = user(id);
			ranking.add(obj("userName", str(u, "userName"), "userPhoto", str(u, "userPhoto"), "userRanking", String.valueOf(ranking.size() + 1)));
		}
		JSONObject reply = page(p, "rankingArray", ranking);
		if (reply.containsKey("result")) {
			int[] mine = sums.get(p.getString("userId"));
			reply.getJSONObject("result").put("averageScore", mine == null ? "" : String.valueOf(Math.round(avg(mine))));
			reply.getJSONObject("result").put("myRanking", mine == null ? "" : String.valueOf(users.indexOf(p.getString("userId")) + 1));
		}
		return reply;
	}

	static double avg(int[] s) {
		return (double) s[0] / s[1];
	}

	/** type "1": the user's own questions; else the other users' ones, of the agency. */
	public Object getProblemList(JSONObject p) {
		boolean mine = "1".equals(p.getString("type"));
		List<JSONObject> list = filter(newest(where("problems", "customerId", p.get("customerId")), "problemTime"),
				q -> matches(q, "releaseId", p.get("userId")) == mine);
		return page(p, "problemArray", map(list, q -> {
			JSONObject r = pick(q, "problemId", "problemTitle", "problemTime", "releaseId", "openState");
			JSONObject u = user(q.get("releaseId"));
			r.put("releaseName", str(u, "userName"));
			r.put("releasePhoto", str(u, "userPhoto"));
			r.put("replyNumber", String.valueOf(count("replies", "problemId", q.get("problemId"))));
			return r;
		}));
	}

	public Object getProblemReplyList(JSONObject p) {
		return page(p, "replyArray", map(newest(where("replies", "problemId", p.get("problemId")), "replyTime"), r -> {
			JSONObject x = pick(r, "replyId", "replyInfo", "replyUserId", "replyTime", "likeNumber", "hateNumber");
			JSONObject u = user(r.get("replyUserId"));
			x.put("replyUserName", str(u, "userName"));
			x.put("replyUserPhoto", str(u, "userPhoto"));
			return x;
		}));
	}

	/** A reply to an open question ("1" openState means closed). */
	public Object sendReleaseReply(JSONObject p) {
		JSONObject q = one("problems", "problemId", p.get("problemId"));
		if (user(p.get("userId")) == null || q == null || "1".equals(str(q, "openState")) || empty(p.getString("replyInfo"))) {
			return status("200");
		}
		insert("replies", "replyId", "problemId", p.getString("problemId"), "replyUserId", p.getString("userId"), "replyInfo", p.getString("replyInfo"),
				"replyTime", now(), "likeNumber", "0", "hateNumber", "0");
		return status("100");
	}

	/** The asker closes (type "0") or reopens ("1") a question. */
	public Object sendOpenProblem(JSONObject p) {
		JSONObject q = one("problems", "problemId", p.get("problemId"), "releaseId", p.get("userId"));
		if (q != null) {
			q.put("openState", "0".equals(p.getString("type")) ? "1" : "0");
		}
		return status(q != null);
	}

	/** type "0" likes a reply, "1" dislikes it. */
	public Object sendIsLikeReply(JSONObject p) {
		JSONObject r = one("replies", "replyId", p.get("replyId"));
		if (r != null) {
			String key = "1".equals(p.getString("type")) ? "hateNumber" : "likeNumber";
			r.put(key, String.valueOf(num(r, key) + 1));
		}
		return status(r != null);
	}

	public Object getIntegralTotal(JSONObject p) {
		if (user(p.get("userId")) == null) {
			return status("200");
		}
		int total = 0;
		for (JSONObject i : where("integrals", "userId", p.get("userId"))) {
			total += num(i, "points");
		}
		return ok(obj("integralTotal", String.valueOf(total)));
	}

	public Object getIntegralHistoryList(JSONObject p) {
		return page(p, "integralArray", map(newest(where("integrals", "userId", p.get("userId")), "integralTime"),
				i -> pick(i, "integralId", "integralContent", "integralTime")));
	}

	public Object getSpecificAuthsList(JSONObject p) {
		return page(p, "authArray", map(newest(where("auths", "userId", p.get("userId")), "authTime"), a -> {
			JSONObject r = pick(a, "customerId", "authTitle", "authCode", "authTime", "authEffectiveTime");
			r.putAll(pick(one("customers", "customerId", a.get("customerId")), "customerName", "customerPhoto"));
			r.put("isOverdue", valid(a) ? "0" : "1");
			return r;
		}));
	}

	/** Profile edit: area, town and branch change only when sent non-empty; a phone taken by another user is refused. */
	public Object sendPerfectUserInfo(JSONObject p) {
		JSONObject u = user(p.get("userId"));
		JSONObject holder = one("users", "userPhone", p.get("userPhone"));
		if (u == null || (holder != null && holder != u)) {
			return status("200");
		}
		for (String k : new String[] { "userName", "userPhone", "sex", "birthDate", "customerId", "provinceId", "cityId", "areaId", "townId", "villageId" }) {
			if (p.containsKey(k) && (!empty(p.getString(k)) || k.equals("sex") || k.equals("birthDate"))) {
				u.put(k, p.getString(k));
			}
		}
		return status("100");
	}

	/** userPhoto: a Base64 PNG; replies its new URL. */
	public Object updateUserPhoto(JSONObject p) {
		JSONObject u = user(p.get("userId"));
		if (u == null || empty(p.getString("userPhoto"))) {
			return status("200");
		}
		byte[] png;
		try {
			png = Base64.getMimeDecoder().decode(p.getString("userPhoto"));
		} catch (IllegalArgumentException e) {
			return status("-100");
		}
		u.put("userPhoto", saveFile("photo" + str(u, "userId") + ".png", png));
		return obj("status", "100", "userPhotourl", str(u, "userPhoto"));
	}
}
