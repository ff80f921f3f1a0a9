// Stand-in for the app's backend server, written for this project's tests and start run.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Login, SMS codes, the member's material and passwords, reference lists and bank cards. */
final class Accounts {
	static final String OLD = "com.guocui.tty.api.web.";

	private Accounts() {
	}

	static void register(Backend b) {
		b.openApi("tty.member.login", Accounts::login);
		b.openApi("tty.sms.code.send", Accounts::sendCode);
		b.openApi("tty.member.register", c -> {
			codeChecked(c, false);
			JsonObject m = new JsonObject();
			m.addProperty("memberId", c.b.newId());
			m.addProperty("belongObjId", c.b.newId());
			m.addProperty("loginId", c.str("loginId"));
			m.addProperty("mobile", c.str("loginId"));
			m.addProperty("password", c.str("password"));
			m.addProperty("status", "INIT");
			c.table("members").add(m);
			return c.b.login(m);
		});
		b.openApi("tty.member.password.reset", c -> {
			JsonObject m = codeChecked(c, true);
			m.addProperty("password", c.str("password"));
			return c.b.login(m);
		});
		b.openApi("tty.member.sms.login", c -> c.b.login(codeChecked(c, true)));

		b.api(OLD + "MemberControllor.getMemberDetail", c -> view(c.member));
		b.api(OLD + "MemberControllor.completeMaterial", Accounts::completeMaterial);
		b.api(OLD + "MemberControllor.isPassEnable", c -> {
			if (!matches(c.member, "paypass", c.str("paypass"))) {
				throw Call.refuse("管理密码错误");
			}
			return null;
		});
		b.api(OLD + "MemberControllor.modifyPwd", c -> {
			if (c.member.has("password") && !matches(c.member, "password", c.str("oldPwd"))) {
				throw Call.refuse("当前密码错误");
			}
			c.member.addProperty("password", c.str("newPwd"));
			return null;
		});
		b.api(OLD + "IndustryController.getIndustrys", c -> Call.array(c.table("industries")));
		b.api(OLD + "CityController.getCity", c -> cities(c, c.lng("parentId")));
		b.api(OLD + "BankCardController.getBankTypes", c -> Call.array(c.table("bankTypes")));
		b.api(OLD + "BankCardController.getBankCards", c -> {
			List<JsonObject> cards = c.select("cards", null, 0);
			if (!c.str("memberType").isEmpty()) {
				cards.removeIf(r -> !c.str("memberType").equals(r.get("memberType").getAsString()));
			}
			return c.pageObject(cards);
		});
		b.api(OLD + "BankCardController.addBankCard", c -> {
			JsonObject card = new JsonObject();
			card.addProperty("bankId", c.b.newId());
			card.addProperty("belongObjId", c.merchant());
			card.addProperty("memberType", "MERCHANT");
			c.copyText(card, "bankName", "accName", "bankCardsNo");
			c.table("cards").add(card);
			return card;
		});
		b.api(OLD + "BankCardController.updateBankCard", c -> {
			JsonObject card = c.own("cards", "bankId", "bankId", "银行卡不存在");
			c.copyText(card, "bankName", "accName", "bankCardsNo");
			return card;
		});
	}

	private static JsonElement login(Call c) {
		JsonObject m = c.b.memberByMobile(c.str("loginId"));
		if (m == null || !m.has("password") || !matches(m, "password", c.str("password"))) {
			throw Call.refuse("手机号或密码错误");
		}
		return c.b.login(m);
	}

	private static JsonElement sendCode(Call c) {
		String mobile = c.str("mobile");
		boolean known = c.b.memberByMobile(mobile) != null;
		switch (c.str("type")) {
			case "REGISTER" -> {
				if (known) {
					throw Call.refuse("该手机号已注册");
				}
			}
			case "FORGET_PWD", "LOGIN" -> {
				if (!known) {
					throw Call.refuse("该手机号未注册");
				}
			}
			default -> throw Call.refuse("参数错误");
		}
		c.b.smsCodes.put(mobile, String.format("%06d", c.b.random.nextInt(1_000_000)));
		return null;
	}

	/** Checks the SMS code for loginId and whether that mobile is known as required; consumes the code. */
	private static JsonObject codeChecked(Call c, boolean mustBeKnown) {
		String mobile = c.str("loginId");
		String code = c.b.smsCodes.get(mobile);
		if (code == null || !code.equals(c.str("code").trim())) {
			throw Call.refuse("验证码错误");
		}
		JsonObject m = c.b.memberByMobile(mobile);
		if (mustBeKnown && m == null) {
			throw Call.refuse("该手机号未注册");
		}
		if (!mustBeKnown && m != null) {
			throw Call.refuse("该手机号已注册");
		}
		c.b.smsCodes.remove(mobile);
		return m;
	}

	private static boolean matches(JsonObject m, String key, String md5) {
		return m.has(key) && m.get(key).getAsString().equalsIgnoreCase(md5.trim());
	}

	/** The member as sent to the app: the stored record without its passwords. */
	static JsonObject view(JsonObject m) {
		JsonObject v = m.deepCopy();
		v.remove("password");
		v.remove("paypass");
		return v;
	}

	private static JsonElement completeMaterial(Call c) {
		JsonObject industry = c.b.find("industries", "industryId", c.lng("industrys"));
		if (industry == null) {
			throw Call.refuse("请选择正确的行业");
		}
		JsonObject m = c.member;
		c.copyText(m, "companyName", "industrys", "area", "region", "address", "contactName", "contactPhone");
		m.add("industryName", industry.get("name"));
		m.addProperty("status", "UNCHECK");
		m.remove("adjustRemark");
		return view(m);
	}

	/** The cities under parentId, each with its own children filled in. */
	private static JsonArray cities(Call c, long parentId) {
		JsonArray out = new JsonArray();
		for (JsonObject city : c.table("cities")) {
			if (Backend.is(city, "parentId", parentId)) {
				JsonObject copy = city.deepCopy();
				copy.add("cityChilds", cities(c, city.get("cityId").getAsLong()));
				out.add(copy);
			}
		}
		return out;
	}
}
