/*
 * Callbacks for request outcomes; DataRequest always passes a null cacheUrl on success.
 */
package com.zbar.lib.net;

/**
 * 网络请求监听器
 */
public interface DataRequestListener {

	public void responseSuccess(int status, int requestCode, String result, String cacheUrl);

	public void responseFail(int status, int requestCode, String result);
}
