/*
 * Builds a cache key from a URL and its parameters. Parameters are sorted by name through a
 * TreeMap, so the same set in any order gives the same key.
 */
package com.zbar.lib.app;

import java.util.Map;
import java.util.TreeMap;

/**
 * 接口工具
 */
public class ApiUtils {

	/**
	 * 缓存的键：URL加按名称排序的参数
	 */
	public static String getCacheUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				// The first parameter gets "?" unless the URL already has one. For example, "u"
				// with b=2 and a=1 gives "u?a=1&b=2".
				sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append("=").append(e.getValue());
			}
		}
		return sb.toString();
	}
}
