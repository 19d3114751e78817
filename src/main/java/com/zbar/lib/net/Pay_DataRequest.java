/*
 * Builds and sends one HTTP GET or POST per instance through a process-wide HttpClient and a fixed
 * three-thread pool, then hands the outcome to a DataRequestListener on the thread that created
 * the instance. Callers chain create, the setters and excute, which dispatches on the method
 * string. Worker threads run the request and pass the response to dataResponse, which maps the
 * status to a body or message and posts a Runnable back through mHandler. On a 200 reply the body
 * is read as JSON and Pay_Activity is started with its fields plus the current activity's extras.
 * POST first checks connectivity and, when offline, answers synchronously from CacheManager
 * without using the network.
 */
package com.zbar.lib.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zbar.lib.Pay_Activity;
import com.zbar.lib.app.ApiUtils;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 可以发Get和Post请求
 */
@SuppressWarnings("deprecation")
public class Pay_DataRequest {

	/**
	 * Shared by every instance; set once by the no-argument constructor while still null, and left
	 * null if that setup throws.
	 */
	public static HttpClient mHttpClient;
	private static final int THREAD_COUNT = 3;
	/**
	 * Shared pool of THREAD_COUNT workers, so at most three requests run at once and the rest
	 * queue; each request path recreates it if it has been shut down.
	 */
	public static ExecutorService mThreadPool;

	/**
	 * Both timeouts are in milliseconds, so connecting and reading each give up after 10 seconds.
	 */
	private static int CONNECTION_TIMEOUT = 10 * 1000;
	private static int SOCKET_TIMEOUT = 10 * 1000;
	private final static int HANDLER_RESPSONSE = 1;
	/**
	 * Written on a worker thread in dataResponse and read later on the handler thread; a second
	 * request on the same instance overwrites it.
	 */
	private String mReponseInfo = null;

	private DataRequestListener mLister;
	private String mUrl;
	private Map<String, String> mParams;
	private String mMethod;
	private String mUserName = null;
	private Context mContext;
	private int mRequestCode;

	/**
	 * Handler() binds to the Looper of the thread constructing the instance, so create must be
	 * called on a thread with a Looper, and all listener callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_RESPSONSE:
				// arg1 carries the HTTP status and obj the body; only 200 counts as success, and
				// no cache URL is passed.
				int status = msg.arg1;
				String result = (String) msg.obj;
				if (status == HttpStatus.SC_OK) {
					mLister.responseSuccess(status, mRequestCode, result, null);
				} else {
					mLister.responseFail(status, mRequestCode, result);
				}
				break;
			}

		}
	};



	/**
	 * Does work only the first time, while mHttpClient is null; the pool is created inside the
	 * same branch.
	 */
	private Pay_DataRequest() {
		if (mHttpClient == null) {
			try {

				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params,
						CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// http maps to plain sockets on port 80 and https to the SSL factory on port 443.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));

				// A thread-safe connection manager is needed because the single client is used
				// concurrently by up to three pool threads.
				ClientConnectionManager cm = new ThreadSafeClientConnManager(
						params, schemeRegistry);

				mHttpClient = new DefaultHttpClient(cm, params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mThreadPool == null) {
				mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
			}

		}
	}
	/**
	 * The temporary object created below is discarded; it is built only for its side effect on the
	 * static client and pool.
	 */
	private Pay_DataRequest(Context context) {
		mContext = context;
		// 初始化共享的HttpClient和线程池
		new Pay_DataRequest();
	}

	/**
	 * 创建DataRequest方法
	 * 
	 * @param context
	 * @return
	 */
	public static Pay_DataRequest create(Context context) {
		return new Pay_DataRequest(context);
	}

	/**
	 * 设置请求监听器
	 * 
	 * @param callback
	 * @return
	 */
	public Pay_DataRequest setCallback(DataRequestListener callback) {
		mLister = callback;
		return this;
	}

	public Pay_DataRequest setUserName(String userName) {
		mUserName = userName;
		return this;
	}

	/**
	 * 设置网络请求URL
	 * 
	 * @param url
	 * @return
	 */
	public Pay_DataRequest setUrl(String url) {
		mUrl = url;
		return this;
	}

	/**
	 * 设置请求码
	 * 
	 * @param requestCode
	 * @return
	 */
	public Pay_DataRequest setRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	/**
	 * 设置请求参数的Map集合
	 * 
	 * @param params
	 * @return
	 */
	public Pay_DataRequest setParameters(Map<String, String> params) {
		mParams = params;
		return this;
	}

	/**
	 * 设置请求方法
	 * 
	 * @param method
	 * @return
	 */
	public Pay_DataRequest setMethod(String method) {
		mMethod = method;
		return this;
	}

	/**
	 * 开始执行
	 */
	public void excute() {
		try {
			// mMethod must be set before this call; a null method throws NullPointerException,
			// which the catch only prints. Any value other than get or post does nothing.
			if (mMethod.equalsIgnoreCase("get")) {
				get();
			} else if (mMethod.equalsIgnoreCase("post")) {
				post();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GET方法请求
	 */
	public void get() {

		// With a listener the response goes through dataResponse; without one the request is sent
		// and its response ignored.
		if (mLister != null) {

			if (mThreadPool.isShutdown()) {
				mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
			}
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						HttpGet m = new HttpGet(mUrl);
						HttpResponse response = mHttpClient.execute(m);
						dataResponse(response, mHandler, null);
					} catch (Exception e) {
						e.printStackTrace();
						// Failures such as connection errors, timeouts or a bad URL reach the
						// listener on the handler thread with status 0 and the exception message.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mLister.responseFail(0, mRequestCode,
										e.getMessage());

							}
						});
					}
				}
			});

		} else {
			if (mThreadPool.isShutdown()) {
				mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
			}
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						HttpGet m = new HttpGet(mUrl);
						mHttpClient.execute(m);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * POST方法请求
	 */
	public void post() {

		if (mLister != null) {
			// Key for cached responses, derived from the URL and parameters; it is also passed to
			// responseSuccess alongside the body.
			final String cacheUrl = ApiUtils.getCacheUrl(mUrl, mParams);

			// Offline with a context, the listener is called at once on the calling thread. A null
			// context skips the check and always goes to the network.
			if (mContext != null && !NetworkUtil.isNetworkAvailable(mContext)) {
				final String cacheInfo = CacheManager
						.getCacheInfo(mContext, cacheUrl);
				if (TextUtils.isEmpty(cacheInfo)) {
					// An empty cache yields failure with status 0 and the empty or null cache
					// text; otherwise the cached text is reported as a 200 success.
					mLister.responseFail(0, mRequestCode, cacheInfo);
				} else {
					mLister.responseSuccess(HttpStatus.SC_OK, mRequestCode,
							cacheInfo, cacheUrl);
				}
			} else {
				if (mThreadPool.isShutdown()) {
					mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
				}
				mThreadPool.execute(new Runnable() {

					@Override
					public void run() {
						HttpPost m = new HttpPost(mUrl);
						// A thrown exception reaches the listener on the handler thread with status 0,
						// as in get().
						try {
							addFormEntityToHttpPost(m);
							HttpResponse response = mHttpClient.execute(m);
							dataResponse(response, mHandler, cacheUrl);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mLister.responseFail(0, mRequestCode, e.getMessage());
								}
							});
						}
					}
				});
			}

		} else {
			// No listener: the POST is sent without waiting for a result, and any failure is only
			// printed.
			if (mThreadPool.isShutdown()) {
				mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
			}
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						HttpPost m = new HttpPost(mUrl);
						addFormEntityToHttpPost(m);
						mHttpClient.execute(m);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * 把请求参数添加到POST中
	 * @param m
	 * @throws UnsupportedEncodingException 
	 */
	private void addFormEntityToHttpPost(HttpPost m) throws UnsupportedEncodingException {
		// Null or empty parameters leave the POST without a body.
		if (mParams != null && mParams.size() > 0) {
			List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();

			List<String> keyList = new ArrayList<String>();
			for (String key : mParams.keySet()) {
				keyList.add(key);
				String value = mParams.get(key);

				lstNVPs.add(new BasicNameValuePair(key, value));
			}

			// Pairs keep the map's iteration order and are URL-encoded as UTF-8, e.g. a map
			// iterating a=1 then b=x y yields a=1&b=x+y.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(lstNVPs,
					"UTF-8");

			m.setEntity(entity);

		}
	}

	/**
	 * 处理返回之后的数据，并回调监听器
	 * 
	 * @param response
	 * @param handler
	 * @param cacheUrl
	 */
	private void dataResponse(final HttpResponse response,
			Handler handler, final String cacheUrl) {
		// Runs on a pool thread; it only reads the body and chooses a message, leaving UI work and
		// callbacks to the Runnable posted on mHandler.
		HttpEntity entity = response.getEntity();

		final int status = response.getStatusLine().getStatusCode();
		mReponseInfo = null;
		// Only a 200 body is read; 404, 500 and any other status get a fixed message instead. If
		// reading the body throws, mReponseInfo stays null.
		if (status == HttpStatus.SC_OK) {
			try {
				mReponseInfo = EntityUtils.toString(entity, "UTF-8");
			} catch (ParseException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else if (status == HttpStatus.SC_NOT_FOUND) {
			mReponseInfo = "访问路径出错";
		} else if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			mReponseInfo = "服务器出错";
		} else {
			mReponseInfo = "网络失败";
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (status == HttpStatus.SC_OK) {
					try {
						// The reply must be a JSON object with rs, status and error keys; if
						// parsing, a key lookup or the activity start throws, the exception is
						// printed and the listener is still called.
						JSONObject obj = new JSONObject(mReponseInfo);
						Log.i("PayLog","支付返回数据=："+mReponseInfo);
						Toast.makeText(mContext, "=="+mReponseInfo, Toast.LENGTH_SHORT).show();
						String rs = obj.getString("rs");
						String status = obj.getString("status");
						String error = obj.getString("error");
						Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
						Bundle bundle=new Bundle();
						bundle.putString(Pay_Activity.PAY_ID, rs);
						bundle.putString(Pay_Activity.PAY_STATUS, status);
						bundle.putString(Pay_Activity.PAY_ERROR, error);
						// Inside this try, status is the JSON string, which shadows the captured
						// HTTP status; the same value goes under PAY_STATUS and "STAT".
						bundle.putString("STAT", status);
						// 收款界面的PAY_STAR、项目编号、金额和项目名称(PAY_ERROR)
						bundle.putAll(((Activity) mContext).getIntent().getExtras());
						GlobalUtil.startActivity((Activity) mContext,
								Pay_Activity.class, bundle);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Outside the try, status is the HTTP code again, so responseSuccess always
					// gets 200, even when the JSON step failed.
					mLister.responseSuccess(status, mRequestCode, mReponseInfo,
							cacheUrl);
				} else {
					mLister.responseFail(status, mRequestCode, mReponseInfo);
				}
			}
		});
	}

}
