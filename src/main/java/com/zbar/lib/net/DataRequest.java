/*
 * Builds an HTTP request through chained setters. excute then runs it on the thread pool stored in
 * Pay_DataRequest, using that class's shared HttpClient, and delivers the outcome to the listener
 * through mHandler. Status 200 goes to responseSuccess with the body and a null cacheUrl. Any
 * other status, or an exception that leaves status at 0, goes to responseFail with a message text.
 * A missing method or URL fails inside the try and is reported as status 0. A missing listener
 * throws on the handler's thread instead.
 */
package com.zbar.lib.net;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 可以发Get和Post请求（与Pay_DataRequest共用HttpClient和线程池）
 */
@SuppressWarnings("deprecation")
public class DataRequest {

	private DataRequestListener mLister;
	private String mUrl;
	private Map<String, String> mParams;
	private String mMethod;
	private int mRequestCode;
	/** 创建请求的线程上的Handler，回调在该线程执行 */
	private Handler mHandler = new Handler();

	private DataRequest(Context context) {
		// 初始化共享的HttpClient和线程池
		Pay_DataRequest.create(context);
	}

	public static DataRequest create(Context context) {
		return new DataRequest(context);
	}

	public DataRequest setCallback(DataRequestListener callback) {
		mLister = callback;
		return this;
	}

	public DataRequest setUrl(String url) {
		mUrl = url;
		return this;
	}

	public DataRequest setRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public DataRequest setParameters(Map<String, String> params) {
		mParams = params;
		return this;
	}

	public DataRequest setMethod(String method) {
		mMethod = method;
		return this;
	}

	/**
	 * 开始执行：POST的参数以UTF-8表单提交，结果回调给监听器
	 */
	public void excute() {
		// A shut-down pool is replaced with a new three-thread pool before use, because a
		// shut-down executor rejects new tasks.
		if (Pay_DataRequest.mThreadPool.isShutdown()) {
			Pay_DataRequest.mThreadPool = Executors.newFixedThreadPool(3);
		}
		Pay_DataRequest.mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				int status = 0;
				// Remains the message if the try fails before any response is read.
				String result = "网络失败";
				try {
					HttpUriRequest m;
					if (mMethod.equalsIgnoreCase("post")) {
						HttpPost post = new HttpPost(mUrl);
						List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();
						if (mParams != null) {
							for (String key : mParams.keySet()) {
								lstNVPs.add(new BasicNameValuePair(key, mParams.get(key)));
							}
						}
						// Values are form-encoded as UTF-8; a null params map posts an empty form.
						post.setEntity(new UrlEncodedFormEntity(lstNVPs, "UTF-8"));
						m = post;
					} else {
						m = new HttpGet(mUrl);
					}
					HttpResponse response = Pay_DataRequest.mHttpClient.execute(m);
					// The body is read for every status; only status 200 returns it, and other
					// statuses build a message instead. For example, a 500 reply gives
					// "服务器出错(500)".
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					status = response.getStatusLine().getStatusCode();
					result = status == HttpStatus.SC_OK ? body : "服务器出错(" + status + ")";
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into final locals for the inner Runnable, which runs later on mHandler's
				// thread.
				final int s = status;
				final String r = result;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (s == HttpStatus.SC_OK) {
							mLister.responseSuccess(s, mRequestCode, r, null);
						} else {
							mLister.responseFail(s, mRequestCode, r);
						}
					}
				});
			}
		});
	}
}
