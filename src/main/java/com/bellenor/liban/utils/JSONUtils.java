package com.bellenor.liban.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON getters: a missing key or a JSON null reads as an empty value, never as null.
 */
public abstract class JSONUtils {

	/** Missing key or null gives "". Numbers and booleans give their text. */
	public static String optStringNotNull(JSONObject obj, String key) {
		if (obj.isNull(key))
			return "";
		return obj.optString(key, "");
	}

	/** Missing key, null or a non-object value gives an empty object. */
	public static JSONObject optJSONObjectNotNull(JSONObject obj, String key) {
		JSONObject res = obj.optJSONObject(key);
		return res != null ? res : new JSONObject();
	}

	/** Missing key, null or a non-array value gives an empty array. */
	public static JSONArray optJSONArraytNotNull(JSONObject obj, String key) {
		JSONArray res = obj.optJSONArray(key);
		return res != null ? res : new JSONArray();
	}

	/**
	 * JSONObject.put without the checked exception; returns obj for chaining. A null value removes
	 * the key, as in JSONObject.put.
	 */
	public static JSONObject put(JSONObject obj, String key, Object value) {
		try {
			return obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONObject put(JSONObject obj, String key, int value) {
		try {
			return obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONObject put(JSONObject obj, String key, long value) {
		try {
			return obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONObject put(JSONObject obj, String key, boolean value) {
		try {
			return obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static JSONObject put(JSONObject obj, String key, double value) {
		try {
			return obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
