// Stand-in for the app's backend server, written for this project's tests and start run.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/** The merchant's product types, products, room types, rooms, packages and upload tokens. */
final class Catalog {
	private static final String PRODUCT = Accounts.OLD + "ProductController.";
	private static final String ROOM = Accounts.OLD + "RoomController.";

	private Catalog() {
	}

	static void register(Backend b) {
		b.api(PRODUCT + "addProductType", Catalog::addType);
		b.api("tty.ptype.add", Catalog::addType);
		b.api("tty.ptype.list.get", c -> c.page(c.select("ptypes", "parentId", c.lng("parentId"))));

		b.api("tty.product.list.get", c -> c.page(c.select("products", "productType", c.lng("productTypeId"))));
		b.api("tty.product.add", c -> saveProduct(c, null));
		b.api("tty.product.update", c -> saveProduct(c, c.own("products", "productId", "productId", "产品不存在")));
		b.api(PRODUCT + "deleteProduct", c -> {
			c.table("products").remove(c.own("products", "productId", "productId", "产品不存在"));
			return null;
		});
		b.api(PRODUCT + "upProduct", c -> status(c.own("products", "productId", "productId", "产品不存在"), "UP"));
		b.api(PRODUCT + "downProduct", c -> status(c.own("products", "productId", "productId", "产品不存在"), "DOWN"));
		b.api("tty.product.orderby.first", c -> {
			boolean pkg = c.str("productType").equals("pkg");
			String table = pkg ? "packages" : "products";
			JsonObject r = c.own(table, pkg ? "pkgId" : "productId", "productId", pkg ? "套餐不存在" : "产品不存在");
			c.table(table).remove(r);
			c.table(table).add(0, r);
			return null;
		});

		b.api(ROOM + "getRoomTypes", c -> Call.array(c.select("roomTypes", null, 0)));
		b.api(ROOM + "addRoomType", c -> saveRoomType(c, null));
		b.api(ROOM + "updateRoomType", c -> saveRoomType(c, c.own("roomTypes", "roomTypeId", "roomTypeId", "房型不存在")));
		b.api(ROOM + "enableRoomType", c -> status(c.own("roomTypes", "roomTypeId", "roomTypeId", "房型不存在"), "ENABLE"));
		b.api(ROOM + "unableRoomType", c -> status(c.own("roomTypes", "roomTypeId", "roomTypeId", "房型不存在"), "UNABLE"));
		b.api("tty.roomtype.batch.del", c -> {
			List<Long> ids = c.ids("rList");
			long merchant = c.merchant();
			c.table("roomTypes").removeIf(r -> Backend.is(r, "merchantId", merchant) && ids.contains(r.get("roomTypeId").getAsLong()));
			c.table("rooms").removeIf(r -> Backend.is(r, "merchantId", merchant) && ids.contains(r.get("roomType").getAsLong()));
			return null;
		});
		b.api(ROOM + "getRooms", c -> c.pageObject(c.select("rooms", "roomType", c.lng("roomType"))));
		b.api(ROOM + "addRoom", c -> {
			JsonObject type = c.own("roomTypes", "roomTypeId", "roomType", "房型不存在");
			JsonObject room = new JsonObject();
			room.addProperty("roomId", c.b.newId());
			room.addProperty("roomNo", c.str("name"));
			room.addProperty("name", c.str("name"));
			room.addProperty("merchantId", c.merchant());
			room.add("roomType", type.get("roomTypeId"));
			room.addProperty("status", "ENABLE");
			room.add("creator", c.member.get("memberId"));
			c.table("rooms").add(room);
			return room;
		});
		b.api(ROOM + "deleteRooms", c -> {
			List<Long> ids = c.ids("roomId");
			long merchant = c.merchant();
			c.table("rooms").removeIf(r -> Backend.is(r, "merchantId", merchant) && ids.contains(r.get("roomId").getAsLong()));
			return null;
		});

		b.api("tty.package.list.get", c -> {
			String key = c.has("roomTypeId") ? "roomTypeId" : "productTypeId";
			long id = c.lng(key);
			List<JsonObject> rows = c.select("packages", null, 0);
			// a food package size (5060N) lists the packages of its per-person types too
			rows.removeIf(r -> {
				JsonObject type = r.has(key) ? c.b.find("ptypes", "productTypeId", r.get(key).getAsLong()) : null;
				return !Backend.is(r, key, id) && (key.equals("roomTypeId") || type == null || !Backend.is(type, "parentId", id));
			});
			return c.page(rows);
		});
		b.api("tty.package.add", c -> savePackage(c, null));
		b.api("tty.package.update", c -> savePackage(c, c.own("packages", "pkgId", "pkgId", "套餐不存在")));
		b.api("tty.package.batch.del", c -> {
			List<Long> ids = c.ids("pList");
			long merchant = c.merchant();
			c.table("packages").removeIf(r -> Backend.is(r, "merchantId", merchant) && ids.contains(r.get("pkgId").getAsLong()));
			return null;
		});
		b.api("tty.package.update.listing", c -> {
			String action = c.str("actionType");
			if (!action.equals("UP") && !action.equals("DOWN")) {
				throw Call.refuse("参数错误");
			}
			return status(c.own("packages", "pkgId", "pkgId", "套餐不存在"), action);
		});

		b.api("tty.upload.token.get", c -> {
			JsonObject t = new JsonObject();
			t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
			c.copyText(t, "bucket", "key");
			c.table("uploadTokens").add(t);
			return t.get("token");
		});
	}

	private static JsonElement status(JsonObject r, String status) {
		r.addProperty("status", status);
		return r;
	}

	/** Stores a record built without errors: appends a new one, or copies the edits onto the old one. */
	private static JsonObject commit(Call c, String table, JsonObject old, JsonObject built) {
		if (old == null) {
			c.table(table).add(built);
			return built;
		}
		built.keySet().forEach(k -> old.add(k, built.get(k)));
		return old;
	}

	private static JsonElement addType(Call c) {
		JsonObject t = new JsonObject();
		t.addProperty("productTypeId", c.b.newId());
		t.addProperty("merchantId", c.merchant());
		t.addProperty("name", c.str("name"));
		t.addProperty("useDesc", c.str("useDesc"));
		t.addProperty("parentId", c.lng("parentId"));
		t.addProperty("status", "ENABLE");
		c.table("ptypes").add(t);
		return t;
	}

	/** Adds (r null) or updates a product from the params present. */
	private static JsonElement saveProduct(Call c, JsonObject r) {
		JsonObject p = r != null ? r.deepCopy() : new JsonObject();
		if (r == null) {
			p.addProperty("productId", c.b.newId());
			p.addProperty("merchantId", c.merchant());
			p.addProperty("price", 0);
			p.addProperty("ttPrice", 0);
			p.addProperty("totalCnt", 0);
			p.addProperty("status", "DOWN");
			p.add("imgs", new JsonArray());
		}
		if (c.has("productTypeId")) {
			JsonObject type = c.b.find("ptypes", "productTypeId", c.lng("productTypeId"));
			p.addProperty("productType", c.lng("productTypeId"));
			p.addProperty("productTypeName", type == null ? "" : type.get("name").getAsString());
		}
		c.copyText(p, "name");
		c.copyMoney(p, "price", "ttPrice");
		if (c.has("useDesc")) {
			p.addProperty("useDesc", c.str("useDesc"));
			p.addProperty("proDesc", c.str("useDesc"));
		}
		if (c.has("imgs")) {
			p.add("imgs", c.images("imgs"));
		}
		return commit(c, "products", r, p);
	}

	/** Adds (r null) or updates a room type from the params present; an update keeps the status. */
	private static JsonElement saveRoomType(Call c, JsonObject r) {
		JsonObject t = r != null ? r.deepCopy() : new JsonObject();
		if (r == null) {
			t.addProperty("roomTypeId", c.b.newId());
			t.addProperty("merchantId", c.merchant());
			t.addProperty("status", c.str("status").isEmpty() ? "INIT" : c.str("status"));
			t.addProperty("startAmt", 0);
			t.addProperty("amt", 0);
			t.addProperty("ttAmt", 0);
			t.add("imgs", new JsonArray());
		}
		c.copyMoney(t, "startAmt", "amt", "ttAmt");
		c.copyText(t, "name", "useDesc");
		if (c.has("imgs")) {
			t.add("imgs", c.images("imgs"));
		}
		return commit(c, "roomTypes", r, t);
	}

	/** Adds (r null) or updates a package from the params present. */
	private static JsonElement savePackage(Call c, JsonObject r) {
		JsonObject p = r != null ? r.deepCopy() : new JsonObject();
		if (r == null) {
			String industry = c.str("industryId").isBlank() && c.member.has("industrys")
					? c.member.get("industrys").getAsString() : c.str("industryId");
			p.addProperty("pkgId", c.b.newId());
			p.addProperty("merchantId", c.merchant());
			p.addProperty("productType", industry.isBlank() ? 0 : Long.parseLong(industry.trim()));
			p.addProperty("price", 0);
			p.addProperty("totalAmt", 0);
			p.addProperty("totalTtAmt", 0);
			p.addProperty("cnt", 0);
			p.addProperty("status", "DOWN");
			p.add("items", new JsonArray());
			p.add("imgs", new JsonArray());
		}
		for (String key : List.of("roomTypeId", "productTypeId")) {
			if (c.has(key)) {
				p.addProperty(key, c.lng(key));
			}
		}
		c.copyText(p, "name", "remark");
		c.copyMoney(p, "totalAmt", "totalTtAmt");
		if (c.has("totalAmt")) {
			p.addProperty("price", c.money("totalAmt"));
		}
		if (c.has("imgs")) {
			p.add("imgs", c.images("imgs"));
		}
		if (c.has("items")) {
			JsonArray items = items(c);
			p.add("items", items);
			p.addProperty("cnt", items.size());
		}
		return commit(c, "packages", r, p);
	}

	/** "0^name^count" entries joined by ';', each a Product {productId, name, totalCnt}. */
	private static JsonArray items(Call c) {
		JsonArray items = new JsonArray();
		for (String entry : c.str("items").split(";")) {
			int first = entry.indexOf('^');
			int last = entry.lastIndexOf('^');
			if (entry.isBlank()) {
				continue;
			}
			if (first < 0 || last == first) {
				throw Call.refuse("套餐内容格式错误");
			}
			JsonObject item = new JsonObject();
			item.addProperty("productId", c.b.newId());
			item.addProperty("name", entry.substring(first + 1, last));
			item.addProperty("totalCnt", Long.parseLong(entry.substring(last + 1).trim()));
			items.add(item);
		}
		return items;
	}
}
