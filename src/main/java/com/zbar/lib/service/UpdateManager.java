/*
 * Asks a version endpoint for the latest version. If that version is above this package's
 * versionCode, the user is invited to update. Accepting downloads the file at the returned url
 * into the cache directory on a worker thread, then installs it. Calls must happen in order:
 * checkUpdate sets url, and showDownloadDialog sets mProgress and mDownloadDialog before starting
 * the thread that mHandler's cases rely on. The callbacks, the worker thread and the handler share
 * url, apkFile, progress and cancelUpdate.
 */
package com.zbar.lib.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zbar.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：服务器版本比本程序的 versionCode 新时提示下载并安装
 */
public class UpdateManager {
	/**
	 * what codes for mHandler: a progress update, and the end of a completed download.
	 */
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束

	private Context mContext;
	private String url;// 新版本地址
	private File apkFile;
	private int progress;
	/**
	 * Set by the cancel button and read by the download thread, which stops before its next read
	 * and skips the install.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Handler() binds to the constructing thread's Looper, so its cases run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// The value comes from the shared progress field rather than the message, so each
				// queued message shows the latest figure.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, "https://api.shop.example/Api/Shop/version", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					url = json.getString("url");
					// For example, server version 5 against versionCode 4 shows the notice. An
					// equal or lower version does nothing, and a missing key throws a
					// JSONException that is only logged.
					if (json.getInt("version") > mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode) {
						showNoticeDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are only logged; the user sees no dialog.
				LogUtils.d("onFailure()");
			}
		});
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dismissing the dialog alone does not stop the worker thread; this flag is what
				// ends the copy loop.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// Always written as update.apk in the cache directory, so opening the stream
					// truncates any earlier download.
					apkFile = new File(mContext.getCacheDir(), "update.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					// cancelUpdate is checked before each read. A read returning -1 at the end of
					// the stream also ends the loop.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						count += numread;
						// Percentage of the reported length; for example, 262144 bytes read of
						// 1048576 gives 0.25 × 100 = 25.
						progress = (int) (((float) count / length) * 100);
						// Sends one message per buffer of up to 1024 bytes.
						mHandler.sendEmptyMessage(DOWNLOAD);
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					// Only a download that reached the end of the stream dismisses the dialog and
					// installs.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		// NEW_TASK is required when starting from a Context that is not an Activity.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
