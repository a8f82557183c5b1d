/*
 * Runs an update check in two stages, each a worker thread feeding a Handler: the check compares
 * the server's version code with the installed one and may show a notice dialog, and accepting it
 * downloads the package with progress messages and then starts the installer. Context, update data
 * and dialog views are fields of one shared instance, replaced on every check, so the download
 * stage uses whatever the latest check stored.
 */
package com.dranezo.unit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranezo.R;
import com.dranezo.model.Update;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本更新: asks the API for the latest version, offers it when its version code is above the
 * installed one, downloads it with a progress dialog and hands the file to the package installer.
 */
public class UpdateManager {

	private static final int TIMEOUT = 15000;
	private static UpdateManager updateManager;

	private Context mContext;
	private Update.UpdateModel mUpdate;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;

	/**
	 * Creates the shared instance on first use; every caller gets the same object afterwards.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * showMsg is true when the user asked (settings): only then are "latest" and errors reported.
	 */
	public void checkAppUpdate(Context context, final boolean showMsg) {
		mContext = context;
		// Handler() binds to the calling thread's Looper, so checkAppUpdate is called from the UI
		// thread, where the dialogs are built.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mUpdate = (Update.UpdateModel) msg.obj;
					showNoticeDialog();
				} else if (showMsg) {
					new AlertDialog.Builder(mContext).setTitle("系统提示")
							.setMessage(msg.what == 0 ? "您当前已经是最新版本" : "无法获取版本更新信息")
							.setPositiveButton("确定", null).show();
				}
			}
		};
		final Context ctx = context;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String json = ApiClientO.http("get", ApiUrl.UPDATE_VERSION, new HashMap<String, String>(), null);
					Update.UpdateModel update = new Gson().fromJson(json, Update.class).data;
					int current = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
					// With installed versionCode 5, a reply of 6 gives code 1 and the notice
					// dialog, while 5 gives 0, which is reported only when showMsg is true.
					msg.what = update.getApp_vesion() > current ? 1 : 0;
					msg.obj = update;
				} catch (Exception e) {
					// network, an unreadable reply or no data all count as "no information"
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage(mUpdate.getApp_updatecontent())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本")
				.setView(v).setCancelable(false).create();
		downloadDialog.show();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mProgress.setProgress(msg.arg1);
					mProgressText.setText(msg.arg1 + "%");
				} else if (msg.what == 2) {
					downloadDialog.dismiss();
					installApk((File) msg.obj);
				} else {
					downloadDialog.dismiss();
					ToastUtil.showToast(mContext, "下载新版本失败");
				}
			}
		};
		final String apkUrl = mUpdate.getApp_url();
		// Every download writes the same file in the cache folder, overwriting the one before.
		final File apkFile = new File(mContext.getCacheDir(), "update.apk");
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					// A long count keeps count * 100 from overflowing for files above about 21 MB.
					long count = 0;
					int last = -1;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						count += n;
						// Without a Content-Length the bar waits at 0 until the download ends.
						int percent = length > 0 ? (int) (count * 100 / length) : 0;
						// A message is sent only when the percent changes, so at most about 101
						// progress updates reach the UI.
						if (percent != last) {
							last = percent;
							handler.sendMessage(handler.obtainMessage(1, percent, 0));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					handler.sendMessage(handler.obtainMessage(2, apkFile));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK allows the start when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
