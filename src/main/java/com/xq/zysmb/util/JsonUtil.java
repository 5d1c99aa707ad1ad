/*
 * Shares one Gson instance, which is thread-safe, across all JSON-to-object conversions.
 */
package com.xq.zysmb.util;

import com.google.gson.Gson;

public class JsonUtil {
	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return GSON.fromJson(json, classOfT);
	}
}
