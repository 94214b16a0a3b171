/*
 * Downloads one URL into saveFile over several concurrent ranged HTTP requests, and can resume.
 * download() asks for the length and splits it into threads.length blocks. It loads each thread's
 * logged byte count into data, presizes the file and starts one DownloadThread per block. Each
 * thread writes at its own offset and adds to its count in data. Meanwhile download() polls every
 * 300 ms to save data and report the total, and exit() stops the threads.
 */
package com.belvitro.assistant.download.network;

import com.belvitro.assistant.download.sqllite.DownloadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程断点下载：文件分成 threadNum 段，每段一条线程用 Range 请求下载。每条线程已下载的长度记在
 * filedownlog（按下载地址），再次下载时从记下的长度接着下。
 */
public class FileDownloader {

	public interface DownloadProgressListener {
		void onDownloadSize(int size);
	}

	private final DownloadService service = DownloadService._instance;
	private final String downloadUrl;
	private final File saveFile;
	private final int appId;
	/**
	 * Bytes written per thread, keyed 1..threadNum. The sum is the downloaded size, and each value
	 * is also that thread's resume offset within its block.
	 */
	private final Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	private final DownloadThread[] threads;
	private int fileSize, block;
	/**
	 * Volatile so the download threads see a call to exit() made from another thread.
	 */
	private volatile boolean exit;

	public FileDownloader(String downloadUrl, File saveFile, int threadNum, int appId) {
		this.downloadUrl = downloadUrl;
		this.saveFile = saveFile;
		this.appId = appId;
		threads = new DownloadThread[threadNum];
	}

	public static String EncodeUrl(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/** 停止下载：各线程在下一次读数据前退出，已下载的长度留在记录中 */
	public void exit() {
		exit = true;
	}

	/**
	 * 下载到文件完成、出错或 exit() 为止，返回已下载的总长度
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = open();
		// Only a plain 200 is accepted, and its Content-Length becomes fileSize. A length of -1 or
		// 0 fails just below.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("server response " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
		// Rounds up so the blocks cover the whole file. For example, 10 bytes over 3 threads gives
		// block 4, so the parts are bytes 0-3, 4-7 and 8-9.
		block = (fileSize + threads.length - 1) / threads.length;
		Map<Integer, Integer> logData = service.getData(downloadUrl);
		for (int i = 1; i <= threads.length; i++) {
			// A thread with no logged row starts its block from 0.
			data.put(i, logData.containsKey(i) ? logData.get(i) : 0);
		}
		service.save(downloadUrl, data, appId);
		saveFile.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Presizing the file lets each thread seek to its own offset and write out of order.
		file.setLength(fileSize);
		file.close();
		for (int i = 0; i < threads.length && !exit; i++) {
			threads[i] = new DownloadThread(i + 1);
			threads[i].start();
		}
		boolean running = true;
		// The body saves and reports once more after the last thread has died, so the final count
		// is stored.
		while (running) {
			Thread.sleep(300);
			running = false;
			for (DownloadThread thread : threads) {
				running |= thread != null && thread.isAlive();
			}
			service.update(downloadUrl, data);
			listener.onDownloadSize(getDownloadSize());
		}
		// A complete file drops its log rows, so a later download starts fresh. Otherwise the rows
		// stay for resuming.
		if (getDownloadSize() == fileSize) {
			service.delete(downloadUrl);
		}
		return getDownloadSize();
	}

	private int getDownloadSize() {
		int size = 0;
		for (int length : data.values()) {
			size += length;
		}
		return size;
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn;
	}

	/** 下载第 threadId 段：从段首加上已下载的长度开始，到段尾 */
	private class DownloadThread extends Thread {
		private final int threadId;

		DownloadThread(int threadId) {
			this.threadId = threadId;
		}

		@Override
		public void run() {
			// Resumes at the block start plus the bytes already written. For example, with block
			// 4, thread 2 with 4 logged bytes gets start 8, which is past end 7, so it returns at
			// once with its part done.
			int start = block * (threadId - 1) + data.get(threadId);
			int end = Math.min(block * threadId, fileSize) - 1;
			if (start > end) {
				return;
			}
			try {
				HttpURLConnection conn = open();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
				file.seek(start);
				byte[] buffer = new byte[1024];
				int len;
				// exit is checked before each read, so a stop takes effect within one buffer. The
				// count is updated per buffer for the polling loop.
				while (!exit && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					data.put(threadId, data.get(threadId) + len);
				}
				file.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
