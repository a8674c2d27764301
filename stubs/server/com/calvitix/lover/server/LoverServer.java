package com.calvitix.lover.server;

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

	public LoverServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		userActions();
	}

	/** Starts listening and points the app's HTTP clients at this server. */
	public LoverServer start() {
		http.start();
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
						.put("lastprice", JSONObject.NULL).put("partnerid", JSONObject.NULL);
				users.put(id, user);
			}
			user.put("password", p.get("password"));
			return ok(userView(user));
		});
		actions.put("setUserName", p -> setField(p, "username", p.get("userName")));
		actions.put("setSex", p -> setField(p, "sex", p.get("sex")));
		actions.put("setHeadPath", p -> setField(p, "headpath", saveImage(p.get("data"))));
		actions.put("saveBigData", p -> ok(saveImage(p.get("data"))));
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

	// ---------------------------------------------------------------- images

	/** Keeps Base64 data (with or without line breaks) and gives back its new id. */
	private String saveImage(String base64) {
		String id = "img" + (nextId++);
		bigData.put(id, Base64.getMimeDecoder().decode(base64 == null ? "" : base64));
		return id;
	}

	// ---------------------------------------------------------------- plumbing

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
