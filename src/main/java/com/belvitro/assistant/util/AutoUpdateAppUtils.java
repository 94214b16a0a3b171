/*
 * Checks for a newer app build, downloads it and hands it to the system installer. autoUpdateApp
 * copies its arguments into static fields and compares the server version code with the installed
 * one. If the server's is newer, it shows a dialog whose confirm button starts MyAsyncTask. The
 * task posts a notification, streams the APK to apkPath while a Handler runnable publishes
 * progress each second, and then starts the installer only if isSignedLikeInstalledApp matches the
 * package name and signatures. A later autoUpdateApp call overwrites the path, length and icon
 * that a running download reads.
 */
package com.belvitro.assistant.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class AutoUpdateAppUtils {
	private static String apkPath;
	private static Context context;
	private static int imaResId;
	/**
	 * One id is used both to post and to refresh the progress notification.
	 */
	static int NOTIFYID=12345;
	/**
	 * The expected size, compared with downloaded bytes; the progress percentage divides by it, so
	 * zero throws ArithmeticException.
	 */
	static int apkLen;
	/**
	 * Created when the class loads, so the class must first be used on a thread with a Looper; the
	 * progress runnables run on that thread.
	 */
	static Handler handler=new Handler();
	private AutoUpdateAppUtils(){}

	/**
	 * 判断下载的安装包与当前应用是否为同一包名且签名一致
	 */
	private static boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// A file the package manager cannot parse, or one without signatures, is rejected, as with
		// a missing or partial download.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature arrays must match; Arrays.equals
			// compares element by element, in order.
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * 自动升级程序
	 * @param context
	 * @param serviceVersionCode
	 * @param serviceVersionName
	 * @param apkUrl
	 * @param apkLen
	 * @param apkDes
	 * @param apkPath
	 * @param imaResId
	 * @param isForce
	 * @param slient
	 */
	public static  void autoUpdateApp(final Activity context,int serviceVersionCode ,String serviceVersionName,final String apkUrl,
			int apkLen , String apkDes , final String apkPath , final int imaResId,final boolean isForce,boolean slient){
		
		AutoUpdateAppUtils.context=context;
		AutoUpdateAppUtils.apkLen=apkLen;
		AutoUpdateAppUtils.apkPath=apkPath;
		AutoUpdateAppUtils.imaResId=imaResId;
		PackageManager pm =context.getPackageManager();
		try {
			// Only a strictly higher server code shows the dialog; an equal or lower code gives
			// the up-to-date toast unless slient is true.
			int localVersionCode=pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			if(serviceVersionCode>localVersionCode){
				String title="";
				if(isForce){
					title="您需要更新才能使用:"+serviceVersionName;
				}else{
					title="发现新版本:"+serviceVersionName;
				}
				new AlertDialog.Builder(context).setTitle(title)
				.setMessage(apkDes)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MyAsyncTask().execute(apkUrl);
					}
				}).setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With isForce, cancelling finishes this activity and MainActivity.sel,
						// and any exception from that is ignored.
						if(isForce){
							try {
								context.finish();
								MainActivity.sel.finish();
							} catch (Exception e) {}
						}
					}
				}).create().show();
			}else{
				if(!slient){
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	static class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private NotificationManager notifiMgr;
		private Notification notification;
		private RemoteViews views;
		int currentLen;// 当前长度

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download and uses the static context, so
			// autoUpdateApp must have run first.
			notifiMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			views = new RemoteViews(context.getPackageName(),
					R.layout.mynotification);
			notification = new NotificationCompat.Builder(context)
					.setSmallIcon(imaResId)
					.setTicker("升级")
					.setContent(views)
					.setWhen(System.currentTimeMillis())
					.build();
			notifiMgr.notify(NOTIFYID, notification);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A non-200 status writes nothing. onPostExecute still runs and then checks
				// whatever file is already at apkPath.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
					File file = new File(apkPath);
					// Missing parent folders are created so FileOutputStream can open the path.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					fos = new FileOutputStream(file);
					byte[] b = new byte[1024];
					int len;
					currentLen = 0;
					// 每秒刷新一次下载进度，下载结束后停止
					handler.postDelayed(new Runnable() {
						// The runnable reschedules itself each second and stops only once
						// getStatus reports FINISHED, which is set after onPostExecute.
						public void run() {
							if (getStatus() == Status.FINISHED)
								return;
							// Progress is published only while below apkLen, so a download that
							// reaches or passes the expected size gets no further update.
							if (currentLen < apkLen) {
								publishProgress(currentLen);
							}
							handler.postDelayed(this, 1000);
						}
					}, 1000);
					// Copies in 1024-byte chunks; currentLen is the running byte count the timer
					// reads.
					while (-1 != (len = is.read(b))) {
						fos.write(b, 0, len);
						currentLen += len;
					}
					fos.flush();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Every path returns null; onPostExecute ignores the result and relies on the
			// signature check instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Integer math gives the percentage: 512000 of 1024000 bytes gives 512000*100/1024000
			// = 50%.
			views.setTextViewText(R.id.textView1, "更新了" + values[0] * 100
					/ apkLen + "%");
			// The bar's maximum is apkLen and its value is the byte count, with indeterminate mode
			// off.
			views.setProgressBar(R.id.progressBar1, apkLen, values[0], false);
			notifiMgr.notify(NOTIFYID, notification);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clears every notification this app has posted, not only NOTIFYID.
			notifiMgr.cancelAll();
			File apkFile = new File(apkPath);
			// A file that fails the check is deleted, and no installer is started.
			if (!isSignedLikeInstalledApp(apkFile)) {
				apkFile.delete();
				Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			// NEW_TASK lets startActivity work from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// A file Uri with the package-archive MIME type makes ACTION_VIEW open the system
			// installer.
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			MyApplication._instance.startActivity(intent);
		}
	}
}
