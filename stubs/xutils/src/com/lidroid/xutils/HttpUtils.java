// Stand-in for the xUtils HTTP library (com.lidroid.xutils): fetches a URL on a background thread
// and hands the answer to the callback on the main thread. Only what the app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		new Thread() {
			@Override
			public void run() {
				long total = -1;
				byte[] body;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					}
					total = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					body = out.toByteArray();
				} catch (Exception e) {
					error = String.valueOf(e);
					body = new byte[0];
				}
				final long length = total < 0 ? body.length : total;
				final byte[] bytes = body;
				final String message = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						callBack.onStart();
						callBack.onLoading(length, bytes.length, false);
						if (message == null) {
							callBack.onSuccess(new ResponseInfo<T>((T) new String(bytes, StandardCharsets.UTF_8)));
						} else {
							callBack.onFailure(new HttpException(message), message);
						}
					}
				});
			}
		}.start();
	}
}
