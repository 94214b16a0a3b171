/*
 * Runs app downloads through one shared instance. DownloadApp records a new app in
 * DownloadService, marks it downloading and runs a FileDownloader on its own thread, stored under
 * the app id in loaders. Pause and delApp take the loader out of loaders and stop it, so the
 * finishing thread's remove(id, loader) fails and the state they set stays. A thread that ends on
 * its own marks the app downloaded or paused. Every change is broadcast with the app id.
 */
package com.belvitro.assistant.download.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.download.sqllite.DownloadService;
import com.belvitro.assistant.download.sqllite.DownloadService.APPSTATE;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.util.MyApplication;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用下载：每个应用一个 FileDownloader，下载到 /sdcard/assistant/download。状态和进度记在
 * app_download，每次变化都发广播 "com.xmty.downloadapp.update"（int 附加 "id" 为应用ID）。
 */
public class DownloadManager {

	public static DownloadManager _instance = new DownloadManager();

	/**
	 * Each download is split into this many ranged parts.
	 */
	private static final int THREAD_NUM = 3;

	private final DownloadService service = DownloadService._instance;
	/**
	 * Holds only active downloads, so a present key means a thread is running for that app. It is
	 * concurrent because the download threads remove their own entries.
	 */
	private final Map<Integer, FileDownloader> loaders = new ConcurrentHashMap<Integer, FileDownloader>();

	private DownloadManager() {
		// 上次运行中断的下载改为暂停
		service.ResetAppState();
	}

	public void getAppInfo(AppDetail appDetail) {
		service.getAppInfo(appDetail);
	}

	/**
	 * 开始下载，暂停过的从已下载的长度继续
	 */
	public void DownloadApp(AppDetail appDetail) {
		final int id = appDetail.getId();
		// A second start for an app that is already downloading is ignored.
		if (loaders.containsKey(id)) {
			return;
		}
		String path = service.getAppPath(id);
		if (!service.isAppExist(id)) {
			// A new record saves the file under the name after the last '/' of the packet path,
			// with length getPacketSize and 0 bytes downloaded. An existing record keeps its
			// stored path.
			path = Environment.getExternalStorageDirectory() + "/assistant/download/"
					+ appDetail.data.packet.substring(appDetail.data.packet.lastIndexOf('/') + 1);
			service.saveApp(appDetail, appDetail.data.packet, path, appDetail.getPacketSize(), 0);
		}
		service.updateAppState(APPSTATE.AS_DOWNLOADING, id);
		final FileDownloader loader = new FileDownloader(JSONConfig._instance.sources + appDetail.data.packet,
				new File(path), THREAD_NUM, id);
		loaders.put(id, loader);
		notifyUpdate(id);
		new Thread() {
			public void run() {
				// Stays AS_PAUSE on an exception or a short count, so the download can be resumed.
				// Only a count equal to the file size marks it downloaded.
				APPSTATE state = APPSTATE.AS_PAUSE;
				try {
					int size = loader.download(new FileDownloader.DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							// 暂停或删除后不再记：继续的下载可能已在记同一行
							if (loaders.get(id) == loader) {
								service.update(id, size);
								notifyUpdate(id);
							}
						}
					});
					if (size == loader.getFileSize()) {
						state = APPSTATE.AS_DOWNLOADED;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 暂停或删除后已不在 loaders 中，状态由它们定
				if (loaders.remove(id, loader)) {
					service.updateAppState(state, id);
				}
				notifyUpdate(id);
			}
		}.start();
	}

	public void Pause(int appId) {
		FileDownloader loader = loaders.remove(appId);
		if (loader != null) {
			loader.exit();
		}
		service.updateAppState(APPSTATE.AS_PAUSE, appId);
		notifyUpdate(appId);
	}

	/**
	 * 打开下载好的安装包
	 */
	public void Install(int appId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(service.getAppPath(appId))),
				"application/vnd.android.package-archive");
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication._instance.startActivity(intent);
	}

	/**
	 * 停止下载并删掉文件和记录，状态回到 AS_NORMAL
	 */
	public void delApp(int appId) {
		FileDownloader loader = loaders.remove(appId);
		if (loader != null) {
			loader.exit();
		}
		new File(service.getAppPath(appId)).delete();
		service.delApp(appId);
		notifyUpdate(appId);
	}

	private void notifyUpdate(int appId) {
		MyApplication._instance.sendBroadcast(new Intent("com.xmty.downloadapp.update").putExtra("id", appId));
	}
}
