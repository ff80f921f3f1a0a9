package com.selsara.merchant.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A successful answer: {"code":"0000","message":…,"data":…}
 */
public class BaseResponse {

	private final String json;
	private final String code;
	private final String message;
	private final JSONObject obj;

	public BaseResponse(String json, String code, String message, JSONObject obj) {
		this.json = json;
		this.code = code;
		this.message = message;
		this.obj = obj;
	}

	public JSONObject getData() {
		// Null when "data" is missing or is not an object.
		return obj.optJSONObject("data");
	}

	/** the data object parsed with Gson, or null when absent */
	public <T> T getResponse(TypeToken<T> token) {
		JSONObject data = getData();
		return data == null ? null : new Gson().<T>fromJson(data.toString(), token.getType());
	}

	/** the data array parsed with Gson, or null when absent */
	public <T> List<T> getListResponse(TypeToken<List<T>> token) {
		JSONArray data = obj.optJSONArray("data");
		return data == null ? null : new Gson().<List<T>>fromJson(data.toString(), token.getType());
	}

	public String getSimpleDataStr() {
		// isNull is true for both a missing key and JSON null. Any other value comes back as text:
		// a 5 becomes "5".
		return obj.isNull("data") ? null : obj.optString("data");
	}
}
