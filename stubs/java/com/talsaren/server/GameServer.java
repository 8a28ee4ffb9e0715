/*
 * Stand-in for the game's account, payment and ad-settings server (the server is not rebuilt
 * here). It listens on 127.0.0.1 and answers the SDK's form posts with the JSON its listeners
 * parse, computed from what it is sent: registers keep the account and refuse a taken name,
 * logins check name and password, a fast register answers per mob_id, payment callbacks answer
 * per user and order, and the ad settings are those given to setAdSettings.
 */
package com.talsaren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GameServer implements HttpHandler {

	private static class Account {
		String userId;
		String name;
		String password;
		String sign;
	}

	private final HttpServer http;
	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<String, Account> byMobId = new HashMap<String, Account>();
	private final Map<String, Account> byUserId = new HashMap<String, Account>();
	private final Set<String> orders = new HashSet<String>();
	private int nextUserId = 1000;
	private int adCode = 1;
	private String adInfo = "";

	/** The last form each path received, for a test or run to look at. */
	public final Map<String, Map<String, String>> lastRequest = new ConcurrentHashMap<String, Map<String, String>>();

	private GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
	}

	public static GameServer start() throws IOException {
		return new GameServer();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The answer to the ad-settings call: its code, and its info as a JSON text. */
	public synchronized void setAdSettings(int code, String info) {
		adCode = code;
		adInfo = info;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parse(read(exchange.getRequestBody()));
		lastRequest.put(path, form);
		byte[] body;
		try {
			JSONObject answer = answer(path, form);
			body = answer == null ? null : answer.toString().getBytes("UTF-8");
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private synchronized JSONObject answer(String path, Map<String, String> form)
			throws Exception {
		if (path.equals("/api/login")) {
			Account account = byName.get(value(form, "username"));
			if (account == null) {
				return result(102, "Account does not exist");
			}
			if (!account.password.equals(value(form, "password"))) {
				return result(103, "Wrong password");
			}
			return loggedIn(account, "Login successful");
		}
		if (path.equals("/api/regist")) {
			String name = value(form, "username");
			String password = value(form, "password");
			if (name.length() == 0 || password.length() == 0) {
				return result(201, "Account and password are required");
			}
			if (byName.containsKey(name)) {
				return result(200, "Account already exists");
			}
			Account account = newAccount(name);
			account.password = password;
			byName.put(name, account);
			return loggedIn(account, "Register successful");
		}
		if (path.equals("/api/fregist")) {
			String mobId = value(form, "mob_id");
			if (mobId.length() == 0) {
				return result(201, "Device id is required");
			}
			Account account = byMobId.get(mobId);
			if (account == null) {
				String mark = value(form, "expand_mark");
				account = newAccount((mark.length() == 0 ? "guest" : mark) + "_"
						+ nextUserId);
				byMobId.put(mobId, account);
			}
			return loggedIn(account, "Fast register successful");
		}
		if (path.equals("/pay/googleplayv3") || path.equals("/pay/googleplay")) {
			Account account = byUserId.get(value(form, "uid"));
			if (account == null || !account.sign.equals(value(form, "sign"))) {
				return result(1, "Invalid user");
			}
			String orderId = form.containsKey("signedData") ? new JSONObject(
					form.get("signedData")).getJSONArray("orders").getJSONObject(0)
					.getString("orderId") : value(form, "orderId");
			if (orderId.length() == 0 || !orders.add(orderId)) {
				return result(2, "Order already provisioned");
			}
			return result(0, "Order " + orderId + " provisioned for " + account.userId);
		}
		if (path.equals("/ads/configuration")) {
			return new JSONObject().put("code", adCode).put("info", adInfo);
		}
		return null;
	}

	private Account newAccount(String name) {
		Account account = new Account();
		account.userId = String.valueOf(nextUserId++);
		account.name = name;
		byUserId.put(account.userId, account);
		return account;
	}

	private JSONObject loggedIn(Account account, String message) throws Exception {
		account.sign = UUID.randomUUID().toString().replace("-", "");
		return result(0, message).put("data", new JSONObject()
				.put("user_id", account.userId).put("user_name", account.name)
				.put("sign", account.sign));
	}

	private static JSONObject result(int code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
