/*
 * Offers an update, then downloads the APK named by the saved "apkUrl" value to
 * update/<package>.apk on external storage and opens it with the package installer.
 * checkUpdateInfo shows a prompt that cannot be dismissed; its button calls showDownloadDialog,
 * which shows a progress dialog and runs download on a worker thread. The worker posts progress
 * and the final outcome to mHandler, so mProgress and every dialog are touched only on the main
 * thread. mProgress is replaced on each download.
 */
package com.android.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.android.servlet.HttpGetPost;
import com.android.sharePreference.PerferenceService;
import com.dalrerio.library.ShowDoilog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the build at the saved "apkUrl" and hands it to the package installer.
 */
public class UpdateManager {

	private final Context mContext;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whatever thread builds this
	 * object.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mProgress;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有最新的软件包，请下载更新！")
				.setCancelable(false)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("软件版本更新");
		mProgress.setMessage("正在下载中···");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setCancelable(false);
		mProgress.show();
		// The URL and target file are fixed on the main thread before the worker starts, and the
		// worker only reads them.
		final String apkUrl = new PerferenceService(mContext).put().get("apkUrl");
		final File apkFile = new File(Environment.getExternalStorageDirectory(), "update/"
				+ mContext.getPackageName() + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = download(apkUrl, apkFile);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.dismiss();
						if (done) {
							installApk(apkFile);
						} else {
							new ShowDoilog().showDialogBuilder(mContext, "下载失败，请检查网络后重试！", "软件版本更新");
						}
					}
				});
			}
		}).start();
	}

	private boolean download(String apkUrl, File apkFile) {
		try {
			HttpURLConnection conn = HttpGetPost.open(apkUrl);
			// Any status other than 200 fails before the file is opened, so an earlier download
			// stays as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length; progress then stays at 0 throughout.
			final int length = conn.getContentLength();
			// If the directory cannot be made, opening the stream below throws and download
			// returns false.
			apkFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				count += n;
				// For example, 1,500,000 of 3,000,000 bytes gives 1,500,000*100/3,000,000 = 50.
				// The long multiply keeps count*100 from overflowing int once count passes about
				// 21 MB.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// Each chunk posts its own Runnable carrying a final copy of the progress, because
				// the worker may not touch mProgress directly.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
