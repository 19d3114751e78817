/*
 * Parses JSON into the type described by a Gson TypeToken. Whenever Gson throws, the error is
 * logged and null is returned.
 */
package com.zbar.lib.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON转换
 */
public class JsonUtil {

	/**
	 * 把JSON文本转成对象，不是该类型的JSON时返回null
	 */
	public static <T> T json2Bean(String json, TypeToken<T> typeToken) {
		try {
			return new Gson().fromJson(json, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
