/*
 * Wraps one private SharedPreferences file as an application-wide singleton. It holds the login
 * session, the member and IpConfig as Gson JSON, and a few app flags. setSession stores a login
 * answer, isLogin tests only the token, and logout drops the session keys while device settings
 * stay. The stored member's status and industrys fields drive the material and industry checks.
 * Every write uses apply(), so it shows in memory at once and reaches disk asynchronously.
 */
package com.selsara.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selsara.merchant.bean.IpConfig;
import com.selsara.merchant.bean.Member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session, member and settings kept in SharedPreferences.
 */
public class SpUtil {

	private static final String NAME = "merchant";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_MEMBER_ID = "memberId";
	private static final String KEY_BELONG_OBJ_ID = "belongObjId";
	private static final String KEY_LOGIN_ID = "loginId";
	private static final String KEY_STATUS = "status";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_MEMBER = "member";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_SHOW_WELCOME = "showWelcome";
	private static final String KEY_ENV = "host";
	private static final String KEY_IP_CONFIG = "ipConfig";

	/**
	 * Rebuilt only when the application context passed in differs from the one this instance
	 * holds.
	 */
	private static SpUtil instance;

	private final Context context;
	private final SharedPreferences sp;
	private final Gson gson = new Gson();

	private SpUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SpUtil getInstance(Context context) {
		// Switching to the application context keeps the singleton from holding an Activity. It
		// also means every caller is compared against the same object in the identity check.
		context = context.getApplicationContext();
		if (instance == null || instance.context != context) {
			instance = new SpUtil(context);
		}
		return instance;
	}

	public void setMobile(String mobile) {
		sp.edit().putString(KEY_MOBILE, mobile).apply();
	}

	public void setMemberId(long memberId) {
		sp.edit().putLong(KEY_MEMBER_ID, memberId).apply();
	}

	/**
	 * 0 means no member id is stored, and getMemberIdStr then returns "0".
	 */
	public long getMemberId() {
		return sp.getLong(KEY_MEMBER_ID, 0);
	}

	public String getMemberIdStr() {
		return Long.toString(getMemberId());
	}

	public void setBelongObjId(long belongObjId) {
		sp.edit().putLong(KEY_BELONG_OBJ_ID, belongObjId).apply();
	}

	public long getBelongObjId() {
		return sp.getLong(KEY_BELONG_OBJ_ID, 0);
	}

	public String getBelongObjIdStr() {
		return Long.toString(getBelongObjId());
	}

	public void setLoginId(String loginId) {
		sp.edit().putString(KEY_LOGIN_ID, loginId).apply();
	}

	/**
	 * Unset string keys read back as "", never as null.
	 */
	public String getLoginId() {
		return sp.getString(KEY_LOGIN_ID, "");
	}

	public void setStatus(String status) {
		sp.edit().putString(KEY_STATUS, status).apply();
	}

	public String getStatus() {
		return sp.getString(KEY_STATUS, "");
	}

	public void setToken(String token) {
		sp.edit().putString(KEY_TOKEN, token).apply();
	}

	public String getToken() {
		return sp.getString(KEY_TOKEN, "");
	}

	/**
	 * Stores the session of a login answer, key by key: a missing key throws after the keys before it
	 * were stored.
	 */
	public void setSession(String mobile, JSONObject data) throws JSONException {
		setMobile(mobile);
		setMemberId(data.getLong("memberId"));
		setBelongObjId(data.getLong("belongObjId"));
		setLoginId(data.getString("loginId"));
		setStatus(data.getString("status"));
		setToken(data.getString("token"));
	}

	/**
	 * Only the token decides; a session stored with an empty token counts as logged out.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(getToken());
	}

	/** Clears the session, the member and the account flag; the welcome flag, environment and IpConfig stay. */
	public void logout() {
		sp.edit().remove(KEY_MOBILE).remove(KEY_MEMBER_ID).remove(KEY_BELONG_OBJ_ID).remove(KEY_LOGIN_ID)
				.remove(KEY_STATUS).remove(KEY_TOKEN).remove(KEY_MEMBER).remove(KEY_ACCOUNT).apply();
	}

	/**
	 * Also copies member.status into the status key, so getStatus stays in step with the latest
	 * member.
	 */
	public void setMember(Member member) {
		sp.edit().putString(KEY_MEMBER, gson.toJson(member)).apply();
		setStatus(member.status);
	}

	private Member getMember() {
		// Returns null when no member is stored, since Gson returns null for null input.
		return gson.fromJson(sp.getString(KEY_MEMBER, null), Member.class);
	}

	public boolean isMaterialComplete() {
		Member member = getMember();
		// Every status except INIT counts as complete, including UNCHECK and REJECT.
		return member != null && !"INIT".equals(member.status);
	}

	public boolean isMaterialApproved() {
		Member member = getMember();
		// With the && order, member.status is read only after isMaterialComplete has found a
		// stored member. No member, INIT, UNCHECK or REJECT all give false.
		return isMaterialComplete() && !"UNCHECK".equals(member.status) && !"REJECT".equals(member.status);
	}

	public void setAccount(boolean isSet) {
		sp.edit().putBoolean(KEY_ACCOUNT, isSet).apply();
	}

	public boolean isSetAccount() {
		return sp.getBoolean(KEY_ACCOUNT, false);
	}

	public void setWelcomeShown(boolean shown) {
		sp.edit().putBoolean(KEY_SHOW_WELCOME, shown).apply();
	}

	public boolean isWelcomeShown() {
		return sp.getBoolean(KEY_SHOW_WELCOME, false);
	}

	/**
	 * Returns def until setEnv is called; the key itself is named host.
	 */
	public String getEnv(String def) {
		return sp.getString(KEY_ENV, def);
	}

	public void setEnv(String env) {
		sp.edit().putString(KEY_ENV, env).apply();
	}

	public void setIpConfig(IpConfig config) {
		sp.edit().putString(KEY_IP_CONFIG, gson.toJson(config)).apply();
	}

	public IpConfig getIpConfig() {
		// null until setIpConfig has been called.
		return gson.fromJson(sp.getString(KEY_IP_CONFIG, null), IpConfig.class);
	}

	/** 行业代码 of the stored member */
	public String getIndustrys() {
		Member member = getMember();
		// null when no member is stored, so every is...Industry check below then returns false.
		return member != null ? member.industrys : null;
	}

	public boolean isKTVIndustry() {
		return "100000".equals(getIndustrys());
	}

	public boolean isClubIndustry() {
		return "200000".equals(getIndustrys());
	}

	public boolean isBarIndustry() {
		return "300000".equals(getIndustrys());
	}

	public boolean isLeisureIndustry() {
		return "400000".equals(getIndustrys());
	}

	public boolean isHotelIndustry() {
		return "600000".equals(getIndustrys());
	}
}
