// Stand-in for the app's backend server, written for this project's tests and start run.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An in-memory backend: tables loaded from /backend-seed.json, served over HTTPS on 127.0.0.1 with the
 * self-signed certificate of /backend.p12, which start() also makes the JVM's trust store.
 */
public class Backend {
	static final String SECRET_KEY = "YOUR_SECRET_KEY";
	static final String ROUTER = "/ebp/api/gw/router";
	static final String GATEWAY = "/ebp/cgi/gateway.json";
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final List<String> TABLES = List.of("members", "cards", "ptypes", "products", "roomTypes", "rooms",
			"packages", "uploadTokens", "industries", "bankTypes", "cities");

	/** One method of the protocol; answers the value sent as "data" (null for none). */
	interface Api {
		JsonElement run(Call c);
	}

	final Map<String, List<JsonObject>> tables = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, Api> apis = new HashMap<>();
	private final Set<String> open = new HashSet<>();
	private long nextId = 10000;
	private HttpsServer server;

	public static Backend start() {
		Backend b = new Backend();
		b.load();
		Accounts.register(b);
		Catalog.register(b);
		b.server = server();
		b.server.createContext(ROUTER, ex -> b.serve(ex, "method", "mtd"));
		b.server.createContext(GATEWAY, ex -> b.serve(ex, "mtd", "method"));
		b.server.start();
		return b;
	}

	/** an HTTPS server on a free port of 127.0.0.1 with the certificate of /backend.p12, not started */
	public static HttpsServer server() {
		try {
			String store = java.nio.file.Paths.get(Backend.class.getResource("/backend.p12").toURI()).toString();
			System.setProperty("javax.net.ssl.trustStore", store);
			System.setProperty("javax.net.ssl.trustStorePassword", "backend");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Backend.class.getResourceAsStream("/backend.p12")) {
				keys.load(in, "backend".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "backend".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (java.net.URISyntaxException | java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized void setStatus(String mobile, String status, String adjustRemark) {
		JsonObject m = memberByMobile(mobile);
		if (m == null) {
			throw new IllegalArgumentException("no member " + mobile);
		}
		m.addProperty("status", status);
		if (adjustRemark == null) {
			m.remove("adjustRemark");
		} else {
			m.addProperty("adjustRemark", adjustRemark);
		}
	}

	public synchronized JsonObject member(String mobile) {
		return memberByMobile(mobile);
	}

	public synchronized List<JsonObject> table(String name) {
		return tables.get(name);
	}

	// ---- wiring used by the method classes

	void api(String name, Api api) {
		apis.put(name, api);
	}

	void openApi(String name, Api api) {
		apis.put(name, api);
		open.add(name);
	}

	long newId() {
		return ++nextId;
	}

	JsonObject memberByMobile(String mobile) {
		for (JsonObject m : tables.get("members")) {
			if (m.get("mobile").getAsString().equals(mobile)) {
				return m;
			}
		}
		return null;
	}

	JsonObject find(String table, String key, long id) {
		for (JsonObject r : tables.get(table)) {
			if (is(r, key, id)) {
				return r;
			}
		}
		return null;
	}

	static boolean is(JsonObject r, String key, long value) {
		JsonElement v = r.get(key);
		return v != null && !v.isJsonNull() && v.getAsLong() == value;
	}

	/** Opens a session for the member and answers the login data. */
	JsonObject login(JsonObject m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, m.get("memberId").getAsLong());
		JsonObject data = new JsonObject();
		for (String k : List.of("memberId", "belongObjId", "loginId", "status")) {
			data.add(k, m.get(k));
		}
		data.addProperty("token", token);
		return data;
	}

	// ---- seed

	private void load() {
		try (InputStream in = Backend.class.getResourceAsStream("/backend-seed.json")) {
			if (in == null) {
				throw new IllegalStateException("/backend-seed.json is not on the classpath");
			}
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (String name : seed.keySet()) {
				if (!seed.get(name).isJsonArray()) {
					continue;
				}
				List<JsonObject> rows = new ArrayList<>();
				seed.getAsJsonArray(name).forEach(e -> rows.add(e.getAsJsonObject()));
				tables.put(name, rows);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String name : TABLES) {
			tables.putIfAbsent(name, new ArrayList<>());
		}
		for (JsonObject m : tables.get("members")) {
			m.add("loginId", m.get("mobile"));
			for (String k : List.of("password", "paypass")) {
				if (m.has(k)) {
					m.addProperty(k, md5(m.get(k).getAsString()));
				}
			}
			if (m.has("industrys")) {
				m.addProperty("industryName", find("industries", "industryId", m.get("industrys").getAsLong()).get("name").getAsString());
			}
		}
		for (String name : List.of("products", "roomTypes", "packages")) {
			tables.get(name).forEach(r -> {
				if (!r.has("imgs")) {
					r.add("imgs", new JsonArray());
				}
			});
		}
	}

	// ---- HTTP

	private void serve(HttpExchange ex, String key, String otherKey) throws IOException {
		JsonObject answer;
		if (!ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath())) {
			answer = reply("0404", "未知接口");
		} else {
			try {
				Map<String, String> params = new HashMap<>();
				decode(ex.getRequestURI().getRawQuery(), params);
				decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				synchronized (this) {
					answer = handle(params, key, otherKey);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				answer = reply("9999", "系统繁忙，请稍后重试");
			}
		}
		byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void decode(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	private JsonObject handle(Map<String, String> params, String key, String otherKey) {
		if (!sign(params).equals(params.get("sign"))) {
			return reply("0002", "签名错误");
		}
		String name = params.getOrDefault(key, "");
		if (name.isEmpty()) {
			name = params.getOrDefault(otherKey, "");
		}
		Api api = apis.get(name);
		if (api == null) {
			return reply("0404", "未知接口");
		}
		Long memberId = sessions.get(params.get("token"));
		JsonObject member = memberId == null ? null : find("members", "memberId", memberId);
		if (member == null && !open.contains(name)) {
			return reply("0013", "登录已失效，请重新登录");
		}
		try {
			Call call = new Call(this, params, member);
			if (!open.contains(name)) {
				call.checkOwner();
			}
			JsonElement data = api.run(call);
			JsonObject ok = reply("0000", "成功");
			ok.add("data", data);
			return ok;
		} catch (Call.Refusal r) {
			return reply(r.code, r.getMessage());
		} catch (NumberFormatException e) {
			return reply("0001", "参数错误");
		}
	}

	private static JsonObject reply(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** The app's signature: sorted key=value pairs without sign and file, then the secret key, MD5. */
	static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		new TreeMap<>(params).forEach((k, v) -> {
			if (!k.equals("sign") && !k.equals("file")) {
				sb.append(k).append('=').append(v);
			}
		});
		return md5(sb.append(SECRET_KEY).toString());
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
