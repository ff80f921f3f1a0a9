// Stand-in for the app's backend server, written for this project's tests and start run.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One request: its params, the session's member, and the helpers the methods share. */
final class Call {
	/** A refusal the user can read; answered with its code and message and no data. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	final Backend b;
	final Map<String, String> params;
	/** The session's member, null for login-type methods. */
	final JsonObject member;

	Call(Backend b, Map<String, String> params, JsonObject member) {
		this.b = b;
		this.params = params;
		this.member = member;
	}

	static Refusal refuse(String message) {
		return new Refusal("0001", message);
	}

	/** Refuses a request that names another merchant or member than the session's. */
	void checkOwner() {
		for (String k : List.of("merchantId", "belongObjId")) {
			if (!str(k).isEmpty() && lng(k) != merchant()) {
				throw refuse("无权操作");
			}
		}
		if (!str("memberId").isEmpty() && lng("memberId") != member.get("memberId").getAsLong()) {
			throw refuse("无权操作");
		}
	}

	long merchant() {
		return member.get("belongObjId").getAsLong();
	}

	List<JsonObject> table(String name) {
		return b.tables.get(name);
	}

	boolean has(String k) {
		return params.containsKey(k);
	}

	String str(String k) {
		String v = params.get(k);
		return v == null ? "" : v;
	}

	long lng(String k) {
		return Long.parseLong(str(k).trim());
	}

	/** Money is sent as text; empty means 0. */
	BigDecimal money(String k) {
		String v = str(k).trim();
		return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	void copyText(JsonObject r, String... keys) {
		for (String k : keys) {
			if (has(k)) {
				r.addProperty(k, str(k));
			}
		}
	}

	void copyMoney(JsonObject r, String... keys) {
		for (String k : keys) {
			if (has(k)) {
				r.addProperty(k, money(k));
			}
		}
	}

	/** Ids or URLs joined by '`' (or ','), blanks dropped. */
	List<String> split(String k) {
		List<String> out = new ArrayList<>();
		for (String s : str(k).split("[`,]")) {
			if (!s.isBlank()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	List<Long> ids(String k) {
		List<Long> out = new ArrayList<>();
		split(k).forEach(s -> out.add(Long.parseLong(s)));
		return out;
	}

	JsonArray images(String k) {
		JsonArray imgs = new JsonArray();
		for (String url : split(k)) {
			JsonObject img = new JsonObject();
			img.addProperty("imgId", b.newId());
			img.addProperty("url", url);
			imgs.add(img);
		}
		return imgs;
	}

	/** The record of the session's merchant whose idKey equals the param, or a refusal. */
	JsonObject own(String table, String idKey, String param, String missing) {
		JsonObject r = b.find(table, idKey, lng(param));
		String owner = table.equals("cards") ? "belongObjId" : "merchantId";
		if (r == null || !Backend.is(r, owner, merchant())) {
			throw refuse(missing);
		}
		return r;
	}

	/** The session merchant's records of a table whose key equals value, in table order. */
	List<JsonObject> select(String table, String key, long value) {
		String owner = table.equals("cards") ? "belongObjId" : "merchantId";
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : table(table)) {
			if (Backend.is(r, owner, merchant()) && (key == null || Backend.is(r, key, value))) {
				out.add(r);
			}
		}
		return out;
	}

	int pageNo() {
		return str("pageNo").isBlank() ? 1 : Math.max(1, Integer.parseInt(str("pageNo").trim()));
	}

	int pageSize(int total) {
		int n = str("pageSize").isBlank() ? 0 : Integer.parseInt(str("pageSize").trim());
		return n > 0 ? n : Math.max(1, total);
	}

	/** The requested page as a plain array (all rows when no paging is asked). */
	JsonArray page(List<JsonObject> rows) {
		int size = pageSize(rows.size());
		long from = Math.min(rows.size(), (long) (pageNo() - 1) * size);
		JsonArray out = new JsonArray();
		rows.subList((int) from, (int) Math.min(rows.size(), from + size)).forEach(out::add);
		return out;
	}

	/** The requested page as {rows, index, size, pagesTotal, total}. */
	JsonObject pageObject(List<JsonObject> rows) {
		int size = pageSize(rows.size());
		JsonObject o = new JsonObject();
		o.add("rows", page(rows));
		o.addProperty("index", pageNo());
		o.addProperty("size", size);
		o.addProperty("pagesTotal", (rows.size() + size - 1) / size);
		o.addProperty("total", rows.size());
		return o;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		rows.forEach(out::add);
		return out;
	}
}
