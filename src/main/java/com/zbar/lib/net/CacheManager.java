/*
 * Reads cached response text from the "cache" shared preferences, keyed by a string such as
 * ApiUtils.getCacheUrl builds.
 */
package com.zbar.lib.net;

import android.content.Context;

/**
 * 网络数据缓存
 */
public class CacheManager {

	/**
	 * 取出该请求(URL加参数)缓存的返回数据，没有时返回""
	 */
	public static String getCacheInfo(Context context, String cacheUrl) {
		return context.getSharedPreferences("cache", Context.MODE_PRIVATE).getString(cacheUrl, "");
	}
}
