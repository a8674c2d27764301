package com.calvitix.lover.server;

import com.calvitix.lover.common.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's server, which cannot be had: a small in-memory server on 127.0.0.1 that answers each
 * {@code <name>.action} by the last segment of the path, whatever the host or context path. The app reaches it
 * through the {@code http.proxyHost} / {@code http.proxyPort} settings that {@link #start()} sets.
 * Answers are JSON objects with {@code "code":"200"} and the data under {@code "result"}, or another code with
 * {@code "errMessage"}.
 */
public class LoverServer {

	/** One endpoint: takes the request's parameters, answers a JSON object. */
	interface Action {
		JSONObject answer(Map<String, String> p) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private int nextId = 1;

	/** Users by id: id, mobile, password (MD5), username, sex, headpath, balance, lastprice, partnerid. */
	final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	/** Images and other uploads by id. */
	final Map<String, byte[]> bigData = new HashMap<String, byte[]>();
	/** Link requests: id, userid (who asks), targetid, status ("1" pending, "2" accepted, "3" cancelled). */
	final List<JSONObject> relations = new ArrayList<JSONObject>();
	/** Messages: id, userid (who gets it), type, content, relationid, isread, timestamp. */
	final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** Diaries: id, userid, content, price, sourceImage, festivalname, ispublic, type, url, niceid, timestamp. */
	final List<JSONObject> diaries = new ArrayList<JSONObject>();
	/** Comments: id, diaryid, senduserid, reciveuserid, content, timestamp. */
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Wishes: id, userid, content, wishprice, friends (contributions), timestamp. */
	final List<JSONObject> targets = new ArrayList<JSONObject>();
	/** Pacts: id, editid, manprice, womanprice, content, timestamp. */
	final List<JSONObject> treaties = new ArrayList<JSONObject>();
	/** Bank cards: id, userid, cardtype, cardnumber, banknumber, bankphone, cardname, name. */
	final List<JSONObject> cards = new ArrayList<JSONObject>();
	/** Deposits: id, userid, price, orderno, paid, timestamp. */
	final List<JSONObject> cashins = new ArrayList<JSONObject>();
	/** Withdrawals ("cashout") and break-ups ("breakup"): id, kind, userid, content, price, cardid, status, timestamp. */
	final List<JSONObject> cashouts = new ArrayList<JSONObject>();
	/** The newest version of the app that the update check offers. */
	JSONObject appVersion;

	public LoverServer() throws Exception {
		// Unlike a remote server, this one listens on the loopback address at port 0, so the
		// system picks a free port on each run, and start() then hands that port to the app.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		appVersion = new JSONObject().put("versionCode", "1").put("versionName", "1.0")
				.put("url", "http://download.example/lover.apk").put("content", "");
		diaries.add(new JSONObject().put("id", nextId++).put("userid", 0).put("content", "恋爱基金使用指南")
				.put("price", JSONObject.NULL).put("sourceImage", JSONObject.NULL).put("festivalname", "恋爱基金使用指南")
				.put("ispublic", "0").put("type", "3").put("url", "http://www.heartfund.example/guide.html")
				.put("niceid", "").put("timestamp", now()));
		userActions();
		relationActions();
		diaryActions();
		targetActions();
		cashActions();
	}

	/** Offers a newer version of the app to the update check. */
	public synchronized void publishVersion(String versionCode, String versionName, String content) throws Exception {
		appVersion = new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
				.put("url", "http://download.example/lover.apk").put("content", content);
	}

	/** Starts listening and points the app's HTTP clients at this server. */
	public LoverServer start() {
		http.start();
		// These are JVM-wide system properties. While the server runs, every HTTP client in the
		// process that honours the standard proxy settings sends its plain http requests here,
		// whatever host they name. stop() clears the properties again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		return this;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	// ---------------------------------------------------------------- users

	private void userActions() {
		actions.put("login", p -> {
			JSONObject user = userByMobile(p.get("mobile"));
			if (user == null) {
				return refuse("404", "该手机号尚未注册");
			}
			if (!user.getString("password").equals(p.get("password"))) {
				return refuse("401", "密码错误");
			}
			return ok(userView(user));
		});
		// A new mobile makes a user; a known one gets the new password (change and forgotten password).
		actions.put("register", p -> {
			String mobile = p.get("mobile");
			if (mobile == null || mobile.isEmpty() || p.get("password") == null) {
				return refuse("400", "手机号和密码不能为空");
			}
			JSONObject user = userByMobile(mobile);
			if (user == null) {
				int id = nextId++;
				user = new JSONObject().put("id", id).put("mobile", mobile).put("username", JSONObject.NULL)
						.put("sex", JSONObject.NULL).put("headpath", JSONObject.NULL).put("balance", 0)
						.put("lastprice", JSONObject.NULL).put("partnerid", JSONObject.NULL).put("registered", now());
				users.put(id, user);
			}
			user.put("password", p.get("password"));
			return ok(userView(user));
		});
		actions.put("setUserName", p -> setField(p, "username", p.get("userName")));
		actions.put("setSex", p -> setField(p, "sex", p.get("sex")));
		actions.put("setHeadPath", p -> setField(p, "headpath", saveImage(p.get("data"))));
		actions.put("saveBigData", p -> ok(saveImage(p.get("data"))));
		actions.put("getUserInfo", p -> {
			JSONObject user = userByMobile(p.get("mobile"));
			if (user == null) {
				return refuse("404", "该手机号尚未注册");
			}
			return ok(new JSONObject().put("id", user.getInt("id")).put("mobile", user.get("mobile"))
					.put("username", user.get("username")).put("headpath", user.get("headpath")));
		});
		// The ranking: days with a paid deposit against days since registering, and how many users saved less.
		actions.put("getRank", p -> {
			JSONObject user = user(p.get("userId"));
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			java.util.Set<String> days = new java.util.HashSet<String>();
			for (JSONObject cashin : cashins) {
				if (cashin.getBoolean("paid") && cashin.getInt("userid") == user.getInt("id")) {
					days.add(cashin.getString("timestamp").substring(0, 10));
				}
			}
			long registered = java.time.LocalDate.parse(user.getString("registered").substring(0, 10)).toEpochDay();
			long allDays = java.time.LocalDate.now().toEpochDay() - registered + 1;
			int smaller = 0;
			for (JSONObject other : users.values()) {
				if (other.getDouble("balance") < user.getDouble("balance")) {
					smaller++;
				}
			}
			return new JSONObject().put("code", "200").put("allCashin", String.valueOf(allDays))
					.put("myCashin", String.valueOf(days.size())).put("allUser", String.valueOf(users.size()))
					.put("smallThanMeBalance", String.valueOf(smaller)).put("balance", money(user.getDouble("balance")));
		});
		actions.put("getAppVersion", p -> ok(appVersion));
	}

	// ---------------------------------------------------------------- partners and messages

	private void relationActions() {
		actions.put("askRelation", p -> {
			JSONObject asker = user(p.get("userId"));
			JSONObject target = userByMobile(p.get("mobile"));
			if (asker == null || target == null) {
				return refuse("404", "该手机号尚未注册");
			}
			if (asker == target) {
				return refuse("400", "不能联接自己");
			}
			if (partner(asker) != null) {
				return refuse("400", "你已经有另一半了");
			}
			if (partner(target) != null) {
				return refuse("400", "对方已经有另一半了");
			}
			for (JSONObject relation : relations) {
				if (relation.getInt("userid") == asker.getInt("id") && relation.getString("status").equals("1")) {
					return refuse("400", "你已发出联接请求，请等待对方接受");
				}
			}
			JSONObject relation = new JSONObject().put("id", nextId++).put("userid", asker.getInt("id"))
					.put("targetid", target.getInt("id")).put("status", "1");
			relations.add(relation);
			message(target, "1", name(asker) + "请求与你联接，成为你的另一半", relation.getInt("id"));
			return ok(relation);
		});
		actions.put("isAsking", p -> {
			for (JSONObject relation : relations) {
				if (String.valueOf(relation.getInt("userid")).equals(p.get("userId")) && relation.getString("status").equals("1")) {
					return ok(new JSONObject().put("status", "1").put("id", String.valueOf(relation.getInt("id"))));
				}
			}
			return ok(new JSONObject().put("status", "0"));
		});
		actions.put("shouldShowAsking", p -> {
			JSONObject relation = find(relations, p.get("relationId"));
			return ok(relation != null && relation.getString("status").equals("1") ? "1" : "0");
		});
		// "2" accepts a pending request and makes the two partners; "3" cancels it.
		actions.put("setRelationStatus", p -> {
			JSONObject relation = find(relations, p.get("relationId"));
			String status = p.get("status");
			if (relation == null || !relation.getString("status").equals("1")) {
				return refuse("400", "该联接请求已失效");
			}
			JSONObject asker = users.get(relation.getInt("userid"));
			JSONObject target = users.get(relation.getInt("targetid"));
			if ("2".equals(status)) {
				if (partner(asker) != null || partner(target) != null) {
					relation.put("status", "3");
					return refuse("400", "对方已经有另一半了");
				}
				asker.put("partnerid", target.getInt("id")).put("relationid", relation.getInt("id"));
				target.put("partnerid", asker.getInt("id")).put("relationid", relation.getInt("id"));
				message(asker, "2", name(target) + "接受了你的联接请求", relation.getInt("id"));
			} else if (!"3".equals(status)) {
				return refuse("400", "状态不正确");
			}
			relation.put("status", status);
			return ok(new JSONObject().put("id", relation.getInt("id")).put("status", status));
		});
		// Only the messages whose ids the app does not hold yet.
		actions.put("getNewMessage", p -> {
			java.util.Set<String> known = new java.util.HashSet<String>(java.util.Arrays.asList(
					(p.get("messageIds") == null ? "" : p.get("messageIds")).split(";")));
			JSONArray result = new JSONArray();
			for (JSONObject message : messages) {
				if (String.valueOf(message.getInt("userid")).equals(p.get("userId"))
						&& !known.contains(String.valueOf(message.getInt("id")))) {
					result.put(message);
				}
			}
			return ok(result);
		});
	}

	/** Leaves a message for a user; the app fetches it with getNewMessage. */
	void message(JSONObject to, String type, String content, Object relationId) throws Exception {
		messages.add(new JSONObject().put("id", nextId++).put("userid", to.getInt("id")).put("type", type)
				.put("content", content).put("relationid", relationId == null ? JSONObject.NULL : String.valueOf(relationId))
				.put("isread", "0").put("timestamp", now()));
	}

	JSONObject partner(JSONObject user) {
		return user == null ? null : user(user.optString("partnerid"));
	}

	/** The user and the partner, if any: the couple whose fund, wishes, pact and diaries are shared. */
	List<Integer> couple(String userId) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		JSONObject user = user(userId);
		if (user != null) {
			ids.add(user.getInt("id"));
			JSONObject partner = partner(user);
			if (partner != null) {
				ids.add(partner.getInt("id"));
			}
		}
		return ids;
	}

	static String name(JSONObject user) {
		return user.isNull("username") ? user.optString("mobile") : user.optString("username");
	}


	private JSONObject setField(Map<String, String> p, String field, String value) throws Exception {
		JSONObject user = user(p.get("userId"));
		if (user == null) {
			return refuse("404", "用户不存在");
		}
		user.put(field, value);
		return ok(value);
	}

	JSONObject userByMobile(String mobile) {
		for (JSONObject user : users.values()) {
			if (user.optString("mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	JSONObject user(String id) {
		try {
			return users.get(Integer.valueOf(id.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The user as login.action answers it: every key the app reads, "null" where there is no value. */
	JSONObject userView(JSONObject user) throws Exception {
		JSONObject partner = user(user.optString("partnerid"));
		return new JSONObject().put("id", user.getInt("id")).put("mobile", user.get("mobile"))
				.put("username", user.get("username")).put("sex", user.get("sex"))
				.put("headpath", user.get("headpath")).put("balance", money(user.getDouble("balance")))
				.put("lastprice", user.get("lastprice")).put("aliPay", JSONObject.NULL)
				.put("partnerid", partner == null ? JSONObject.NULL : String.valueOf(partner.getInt("id")))
				.put("partnerUserName", partner == null ? JSONObject.NULL : partner.get("username"))
				.put("partnerHeadpath", partner == null ? JSONObject.NULL : partner.get("headpath"))
				.put("partnerBalance", partner == null ? JSONObject.NULL : money(partner.getDouble("balance")));
	}

	// ---------------------------------------------------------------- diaries and comments

	private void diaryActions() {
		// Writes a diary, or with diaryId fills in an existing one. isPublic is "1" for private, "0" for public (the label "隐私" is read as private too).
		actions.put("publicDiary", p -> {
			JSONObject user = user(p.get("userId"));
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			JSONObject diary = p.get("diaryId") == null ? null : find(diaries, p.get("diaryId"));
			if (diary == null) {
				diary = new JSONObject().put("id", nextId++).put("userid", user.getInt("id")).put("type", "1")
						.put("url", JSONObject.NULL).put("niceid", "").put("timestamp", now())
						.put("relationid", user.has("relationid") && partner(user) != null ? String.valueOf(user.get("relationid")) : "0");
				diaries.add(diary);
			} else {
				diary.put("type", "1");
			}
			String isPublic = p.get("isPublic");
			diary.put("content", p.get("content")).put("price", orNull(p.get("price")))
					.put("sourceImage", orNull(p.get("images"))).put("festivalname", orNull(p.get("festivalName")))
					.put("ispublic", "1".equals(isPublic) || "隐私".equals(isPublic) ? "1" : "0");
			return ok(diaryView(diary));
		});
		actions.put("getDiaryByDiaryId", p -> {
			JSONObject diary = find(diaries, p.get("diaryId"));
			return diary == null ? refuse("404", "日记不存在") : ok(diaryView(diary));
		});
		// The couple's diaries, newest first.
		actions.put("getDiaryByUserId", p -> {
			List<Integer> couple = couple(p.get("userId"));
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject diary : newestFirst(diaries)) {
				if (couple.contains(diary.getInt("userid"))) {
					mine.add(diary);
				}
			}
			return ok(diaryPage(mine, p));
		});
		// Everyone's public diaries, newest first.
		actions.put("getAllDiary", p -> ok(diaryPage(publicDiaries(), p)));
		// Public diaries with the most likes first.
		actions.put("getRecommedDiary", p -> {
			List<JSONObject> recommended = publicDiaries();
			java.util.Collections.sort(recommended, (a, b) -> likers(b).size() - likers(a).size());
			return ok(diaryPage(recommended, p));
		});
		actions.put("nice", p -> like(p, true));
		actions.put("removeNice", p -> like(p, false));
		actions.put("deleteDiary", p -> {
			JSONObject diary = find(diaries, p.get("diaryId"));
			if (diary == null) {
				return refuse("404", "日记不存在");
			}
			diaries.remove(diary);
			return ok(String.valueOf(diary.getInt("id")));
		});
		actions.put("getCommentListByDiary", p -> {
			JSONArray result = new JSONArray();
			for (JSONObject comment : comments) {
				if (String.valueOf(comment.getInt("diaryid")).equals(p.get("diaryId"))) {
					result.put(commentView(comment));
				}
			}
			return ok(result);
		});
		// A comment on a diary, or with toUserId a reply; the diary's owner gets a comment message.
		actions.put("createComment", p -> {
			JSONObject user = user(p.get("userId"));
			JSONObject diary = find(diaries, p.get("diaryId"));
			String content = p.get("content");
			if (user == null || diary == null) {
				return refuse("404", "日记不存在");
			}
			if (content == null || content.trim().isEmpty()) {
				return refuse("400", "评论不能为空");
			}
			JSONObject toUser = user(p.get("toUserId"));
			JSONObject comment = new JSONObject().put("id", nextId++).put("diaryid", diary.getInt("id"))
					.put("senduserid", user.getInt("id")).put("reciveuserid", toUser == null ? JSONObject.NULL : toUser.getInt("id"))
					.put("content", content).put("timestamp", now());
			comments.add(comment);
			JSONObject owner = users.get(diary.getInt("userid"));
			if (owner != null && owner != user) {
				message(owner, Constants.MESSAGE_COMMENT_OTHERS_TO_ME, name(user) + "评论了你的日记：" + content, null);
			}
			return ok(commentView(comment));
		});
		// New comments by others on the couple's diaries, newest first.
		actions.put("getCommentListByRelation", p -> {
			List<Integer> couple = couple(p.get("userId"));
			JSONArray result = new JSONArray();
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject comment = comments.get(i);
				JSONObject diary = find(diaries, comment.getString("diaryid"));
				if (diary != null && couple.contains(diary.getInt("userid")) && !couple.contains(comment.getInt("senduserid"))) {
					result.put(commentView(comment));
				}
			}
			return ok(result);
		});
	}

	private JSONObject like(Map<String, String> p, boolean like) throws Exception {
		JSONObject diary = find(diaries, p.get("diaryId"));
		if (diary == null || user(p.get("userId")) == null) {
			return refuse("404", "日记不存在");
		}
		List<String> likers = likers(diary);
		likers.remove(p.get("userId"));
		if (like) {
			likers.add(p.get("userId"));
		}
		diary.put("niceid", String.join(";", likers));
		return ok(new JSONObject().put("id", diary.getInt("id")).put("niceid", diary.getString("niceid")));
	}

	static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> newest = new ArrayList<JSONObject>(list);
		java.util.Collections.reverse(newest);
		return newest;
	}

	static List<String> likers(JSONObject diary) {
		List<String> likers = new ArrayList<String>();
		for (String id : diary.optString("niceid").split(";")) {
			if (!id.isEmpty()) {
				likers.add(id);
			}
		}
		return likers;
	}

	/** Everyone's public diaries, newest first. */
	private List<JSONObject> publicDiaries() {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject diary : newestFirst(diaries)) {
			if (!diary.optString("ispublic").equals("1")) {
				result.add(diary);
			}
		}
		return result;
	}

	/** One page of diaries. */
	private JSONArray diaryPage(List<JSONObject> list, Map<String, String> p) throws Exception {
		return page(list, p, this::diaryView);
	}

	interface RecordView {
		JSONObject of(JSONObject record) throws Exception;
	}

	/** The index-th to the (index + size)-th of the list. */
	JSONArray page(List<JSONObject> list, Map<String, String> p, RecordView view) throws Exception {
		int index = number(p.get("index"), 0);
		int size = number(p.get("size"), 10);
		JSONArray result = new JSONArray();
		for (int i = index; i < list.size() && i < index + size; i++) {
			result.put(view.of(list.get(i)));
		}
		return result;
	}

	/** The diary with the names and heads of its writer and partner, its comment count. */
	JSONObject diaryView(JSONObject diary) throws Exception {
		JSONObject view = new JSONObject(diary.toString());
		JSONObject user = users.get(diary.getInt("userid"));
		JSONObject partner = partner(user);
		int count = 0;
		for (JSONObject comment : comments) {
			if (comment.getInt("diaryid") == diary.getInt("id")) {
				count++;
			}
		}
		return view.put("commentcount", String.valueOf(count))
				.put("username", user == null ? JSONObject.NULL : user.get("username"))
				.put("headpath", user == null ? JSONObject.NULL : user.get("headpath"))
				.put("partnername", partner == null ? JSONObject.NULL : partner.get("username"))
				.put("partnerheadpath", partner == null ? JSONObject.NULL : partner.get("headpath"))
				.put("relationid", diary.has("relationid") ? diary.get("relationid") : "0");
	}

	JSONObject commentView(JSONObject comment) throws Exception {
		JSONObject sender = users.get(comment.getInt("senduserid"));
		JSONObject receiver = comment.isNull("reciveuserid") ? null : users.get(comment.getInt("reciveuserid"));
		return new JSONObject(comment.toString()).put("sendusername", name(sender)).put("sendheadpath", sender.get("headpath"))
				.put("reciveusername", receiver == null ? JSONObject.NULL : name(receiver));
	}

	// ---------------------------------------------------------------- wishes and the pact

	private void targetActions() {
		actions.put("addTarget", p -> {
			JSONObject user = user(p.get("userId"));
			double price = amount(p.get("price"));
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			if (price <= 0 || p.get("content") == null || p.get("content").trim().isEmpty()) {
				return refuse("400", "请输入愿望和金额");
			}
			JSONObject target = new JSONObject().put("id", nextId++).put("userid", user.getInt("id"))
					.put("content", p.get("content")).put("wishprice", price).put("friends", new JSONArray())
					.put("timestamp", now());
			targets.add(target);
			return ok(targetView(target));
		});
		// The couple's wishes, newest first.
		actions.put("getTargetList", p -> {
			List<Integer> couple = couple(p.get("userId"));
			JSONArray result = new JSONArray();
			for (JSONObject target : newestFirst(targets)) {
				if (couple.contains(target.getInt("userid"))) {
					result.put(targetView(target));
				}
			}
			return ok(result);
		});
		actions.put("getAllTarget", p -> ok(page(newestFirst(targets), p, this::targetView)));
		actions.put("deleteTarget", p -> {
			JSONObject target = find(targets, p.get("targetId"));
			if (target == null) {
				return refuse("404", "愿望不存在");
			}
			targets.remove(target);
			return ok(String.valueOf(target.getInt("id")));
		});
		actions.put("getFriendcashinList", p -> {
			JSONObject target = find(targets, p.get("targetId"));
			return target == null ? refuse("404", "愿望不存在") : ok(target.getJSONArray("friends"));
		});
		// A new pact: each one's daily amount by sex, and a pact message for the partner.
		actions.put("setTreaty", p -> {
			JSONObject user = user(p.get("userId"));
			double man = amount(p.get("manPrice"));
			double woman = amount(p.get("womanPrice"));
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			if (man <= 0 || woman <= 0) {
				return refuse("400", "请输入金额");
			}
			JSONObject treaty = new JSONObject().put("id", nextId++).put("editid", user.getInt("id"))
					.put("manprice", money(man)).put("womanprice", money(woman))
					.put("content", p.get("content") == null ? "" : p.get("content")).put("timestamp", now());
			treaties.add(treaty);
			JSONObject partner = partner(user);
			for (JSONObject one : new JSONObject[] { user, partner }) {
				if (one != null) {
					one.put("lastprice", money("女".equals(one.optString("sex")) ? woman : man));
				}
			}
			if (partner != null) {
				message(partner, Constants.MESSAGE_TREATY_CREATE, name(user) + "修订了恋爱条约", null);
			}
			return ok(treaty);
		});
		actions.put("getLastTreaty", p -> {
			List<JSONObject> history = treatyHistory(p.get("userId"));
			return ok(history.isEmpty() ? null : history.get(0));
		});
		actions.put("getTreatyHistory", p -> ok(new JSONArray(treatyHistory(p.get("userId")))));
	}

	/** The couple's pacts, newest first. */
	private List<JSONObject> treatyHistory(String userId) throws Exception {
		List<Integer> couple = couple(userId);
		List<JSONObject> history = new ArrayList<JSONObject>();
		for (JSONObject treaty : newestFirst(treaties)) {
			if (couple.contains(treaty.getInt("editid"))) {
				history.add(treaty);
			}
		}
		return history;
	}

	/**
	 * A wish as the app shows it: the couple's fund counts toward it up to its price; the days still needed at the
	 * couple's daily amounts (10.00 each without a pact).
	 */
	JSONObject targetView(JSONObject target) throws Exception {
		double wish = target.getDouble("wishprice");
		double fund = 0, daily = 0, friends = 0;
		for (int id : couple(String.valueOf(target.getInt("userid")))) {
			JSONObject one = users.get(id);
			fund += one.getDouble("balance");
			daily += one.isNull("lastprice") ? 10 : one.getDouble("lastprice");
		}
		JSONArray contributions = target.getJSONArray("friends");
		for (int i = 0; i < contributions.length(); i++) {
			friends += contributions.getJSONObject(i).getDouble("price");
		}
		double saved = Math.min(wish, fund + friends);
		return new JSONObject().put("id", target.getInt("id")).put("userid", target.getInt("userid"))
				.put("content", target.get("content")).put("wishprice", money(wish)).put("banlance", money(saved))
				.put("friendprice", money(friends)).put("speedupprice", money(0))
				.put("needday", String.valueOf((long) Math.ceil((wish - saved) / daily)))
				.put("percent", money(saved * 100 / wish)).put("iscomplete", saved >= wish ? "1" : "0")
				.put("type", "1").put("timestamp", target.get("timestamp"));
	}

	// ---------------------------------------------------------------- the fund

	private void cashActions() {
		actions.put("createCard", p -> {
			JSONObject user = user(p.get("userId"));
			String bankNumber = p.get("bankNumber");
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			if (bankNumber == null || !bankNumber.matches("\\d{9,30}")) {
				return refuse("400", "银行卡号不正确");
			}
			JSONObject card = new JSONObject().put("id", nextId++).put("userid", user.getInt("id"))
					.put("cardtype", p.get("cardType")).put("cardnumber", p.get("cardNumber")).put("banknumber", bankNumber)
					.put("bankphone", p.get("bankPhone")).put("cardname", p.get("cardName")).put("name", p.get("name"));
			cards.add(card);
			return ok(card);
		});
		actions.put("getAllCardByUserId", p -> {
			JSONArray result = new JSONArray();
			for (JSONObject card : cards) {
				if (String.valueOf(card.getInt("userid")).equals(p.get("userId"))) {
					result.put(card);
				}
			}
			return ok(result);
		});
		actions.put("deleteCard", p -> {
			JSONObject card = find(cards, p.get("cardId"));
			if (card == null) {
				return refuse("404", "银行卡不存在");
			}
			cards.remove(card);
			return ok(String.valueOf(card.getInt("id")));
		});
		// A deposit starts unpaid; it counts once cashinPayComplete reports it paid.
		actions.put("createCashIn", p -> {
			JSONObject user = user(p.get("userId"));
			double price = amount(p.get("price"));
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			if (price <= 0) {
				return refuse("400", "请输入正确的金额");
			}
			int id = nextId++;
			JSONObject cashin = new JSONObject().put("id", id).put("userid", user.getInt("id")).put("price", money(price))
					.put("orderno", "LF" + System.currentTimeMillis() + id).put("paid", false).put("timestamp", now());
			cashins.add(cashin);
			return ok(cashin);
		});
		actions.put("cashinPayComplete", p -> {
			JSONObject cashin = find(cashins, p.get("cashinId"));
			if (cashin == null || !String.valueOf(cashin.getInt("userid")).equals(p.get("userId"))) {
				return refuse("404", "存款记录不存在");
			}
			if (!cashin.getBoolean("paid")) {
				cashin.put("paid", true).put("timestamp", now());
				JSONObject user = users.get(cashin.getInt("userid"));
				user.put("balance", user.getDouble("balance") + cashin.getDouble("price"));
			}
			return ok(cashin);
		});
		// The couple's paid deposits in one month (yyyy-MM).
		actions.put("getCashinOneMonth", p -> {
			List<Integer> couple = couple(p.get("userId"));
			JSONArray result = new JSONArray();
			for (JSONObject cashin : cashins) {
				if (cashin.getBoolean("paid") && couple.contains(cashin.getInt("userid"))
						&& cashin.getString("timestamp").startsWith(String.valueOf(p.get("month")))) {
					result.put(cashin);
				}
			}
			return ok(result);
		});
		// A request to take money out of the couple's fund; the partner approves it.
		actions.put("createCashout", p -> {
			JSONObject user = user(p.get("userId"));
			double price = amount(p.get("price"));
			JSONObject card = find(cards, p.get("cardId"));
			if (user == null) {
				return refuse("404", "用户不存在");
			}
			JSONObject partner = partner(user);
			if (partner == null) {
				return refuse("400", "请先联接另一半");
			}
			if (price <= 0) {
				return refuse("400", "请输入正确的金额");
			}
			if (price > user.getDouble("balance") + partner.getDouble("balance")) {
				return refuse("400", "基金余额不足");
			}
			if (card == null || card.getInt("userid") != user.getInt("id")) {
				return refuse("400", "请选择银行卡");
			}
			JSONObject cashout = new JSONObject().put("id", nextId++).put("kind", "cashout").put("userid", user.getInt("id"))
					.put("content", p.get("content")).put("price", money(price)).put("cardid", card.getInt("id"))
					.put("status", "1").put("timestamp", now());
			cashouts.add(cashout);
			message(partner, Constants.MESSAGE_CASHOUT_CREATE, name(user) + "申请取用¥" + money(price), null);
			return ok(cashout);
		});
		actions.put("getCashoutList", p -> ok(cashouts(p.get("userId"), "cashout")));
		// Approving takes the amount out of the fund: the asker's share first, then the partner's.
		actions.put("agreeCashout", p -> {
			JSONObject cashout = find(cashouts, p.get("cashoutId"));
			if (cashout == null || !cashout.getString("kind").equals("cashout")) {
				return refuse("404", "取用申请不存在");
			}
			if (cashout.getString("status").equals("2")) {
				return refuse("400", "已经批准过了");
			}
			JSONObject asker = users.get(cashout.getInt("userid"));
			JSONObject partner = partner(asker);
			double price = cashout.getDouble("price");
			double fromAsker = Math.min(price, Math.max(0, asker.getDouble("balance")));
			if (partner == null || price - fromAsker > partner.getDouble("balance") + 0.0001) {
				return refuse("400", "基金余额不足");
			}
			asker.put("balance", asker.getDouble("balance") - fromAsker);
			partner.put("balance", partner.getDouble("balance") - (price - fromAsker));
			cashout.put("status", "2");
			message(asker, Constants.MESSAGE_CASHOUT_AGREE, name(partner) + "批准了你取用¥" + money(price), null);
			return ok(cashout);
		});
		actions.put("createBreakUp", p -> {
			JSONObject user = user(p.get("userId"));
			JSONObject partner = partner(user);
			if (partner == null) {
				return refuse("400", "你还没有另一半");
			}
			JSONObject breakup = new JSONObject().put("id", nextId++).put("kind", "breakup").put("userid", user.getInt("id"))
					.put("content", "申请分手").put("price", money(0)).put("status", "1").put("timestamp", now());
			cashouts.add(breakup);
			message(partner, Constants.MESSAGE_BREAKOUT, name(user) + "申请分手", null);
			return ok(breakup);
		});
		actions.put("getBreakupCashoutList", p -> ok(cashouts(p.get("userId"), "breakup")));
		// The partner agrees with a card of theirs: the whole fund goes to that card and the link ends.
		actions.put("agreeBreakUp", p -> {
			JSONObject breakup = find(cashouts, p.get("cashoutId"));
			JSONObject card = find(cards, p.get("cardId"));
			if (breakup == null || !breakup.getString("kind").equals("breakup") || !breakup.getString("status").equals("1")) {
				return refuse("404", "分手申请不存在");
			}
			JSONObject asker = users.get(breakup.getInt("userid"));
			JSONObject partner = partner(asker);
			if (partner == null || card == null || card.getInt("userid") != partner.getInt("id")) {
				return refuse("400", "请选择你的银行卡");
			}
			double fund = asker.getDouble("balance") + partner.getDouble("balance");
			breakup.put("status", "2").put("price", money(fund)).put("cardid", card.getInt("id"));
			for (JSONObject one : new JSONObject[] { asker, partner }) {
				one.put("balance", 0).put("partnerid", JSONObject.NULL).remove("relationid");
			}
			message(asker, "4", name(partner) + "同意了分手", null);
			return ok(breakup);
		});
	}

	/** The couple's withdrawals or break-ups, newest first. */
	private JSONArray cashouts(String userId, String kind) throws Exception {
		List<Integer> couple = couple(userId);
		JSONArray result = new JSONArray();
		for (JSONObject cashout : newestFirst(cashouts)) {
			if (cashout.getString("kind").equals(kind) && couple.contains(cashout.getInt("userid"))) {
				result.put(cashout);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- images

	/** The diary kept under this id, or null. */
	public synchronized JSONObject diary(String id) {
		return find(diaries, id);
	}

	/** Whether an image is kept under this id. */
	public synchronized boolean hasImage(String id) {
		return bigData.containsKey(id) && bigData.get(id).length > 0;
	}

	/** Keeps Base64 data (with or without line breaks) and gives back its new id. */
	private String saveImage(String base64) {
		String id = "img" + (nextId++);
		bigData.put(id, Base64.getMimeDecoder().decode(base64 == null ? "" : base64));
		return id;
	}

	// ---------------------------------------------------------------- plumbing

	static String now() {
		return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}

	static JSONObject find(List<JSONObject> list, String id) {
		for (JSONObject record : list) {
			if (String.valueOf(record.optInt("id")).equals(id)) {
				return record;
			}
		}
		return null;
	}

	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** An amount of money as typed, or -1 when it is not one. */
	static double amount(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static Object orNull(String value) {
		return value == null || value.isEmpty() ? JSONObject.NULL : value;
	}

	static String money(double amount) {
		return String.format(java.util.Locale.US, "%.2f", amount);
	}

	static JSONObject ok(Object result) throws Exception {
		return new JSONObject().put("code", "200").put("result", result == null ? JSONObject.NULL : result);
	}

	static JSONObject refuse(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("errMessage", message);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			// The action is chosen from the last path segment alone, with ".action" removed.
			// Requests to any host or context path therefore reach the same actions. getBigData is
			// answered separately below, with raw bytes.
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
			Map<String, String> params = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			if (name.equals("getBigData")) {
				byte[] image;
				synchronized (this) {
					image = bigData.get(params.get("id"));
				}
				send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/jpeg");
				return;
			}
			Action action = actions.get(name);
			if (action == null) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			JSONObject answer;
			synchronized (this) {
				answer = action.answer(params);
			}
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0], "text/plain");
		}
	}

	private static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
