/*
 * Two ways to POST: a static blocking call that sends a JSON body through Apache HttpClient and
 * returns the reply text, and an instance call that URL-encodes a map as a form, sends it with
 * HttpURLConnection on a new thread and reports to the Handler given at construction. Both use
 * 5-second connect and read timeouts and UTF-8, and both treat any status but 200 as failure.
 */
package com.belvitro.assistant.util;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 提交数据：HttpClient 方式提交 JSON 串，普通方式（HttpURLConnection）提交表单
 */
public class SubmitDataByHttpClientAndOrdinaryWay {

	public interface OnSubmitProcessListener {
		void onSubmitDone(int responseCode, String message);
	}

	private Handler handler;

	public SubmitDataByHttpClientAndOrdinaryWay(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return 状态200时的返回内容，否则null
	 */
	public static String toSubmintDataByHttpClientDoPost(String param, String url) throws Exception {
		HttpPost post = new HttpPost(url);
		HttpConnectionParams.setConnectionTimeout(post.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(post.getParams(), 5000);
		StringEntity entity = new StringEntity(param, "utf-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		// Runs on the caller's thread, so it must not be called on the main thread; network errors
		// and timeouts propagate as exceptions.
		HttpResponse res = new DefaultHttpClient().execute(post);
		if (res.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(res.getEntity(), "utf-8");
		}
		return null;
	}

	/**
	 * 异步提交表单：成功发消息1（obj为返回内容），失败或超时发消息-1
	 */
	public void toSubmitDataByDoPost(final Map<String, String> map, final String url) {
		new Thread() {
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> e : map.entrySet()) {
						// Each key and value is encoded and pairs are joined with &, so {a=1, b=x
						// y} becomes a=1&b=x+y in the map's iteration order.
						body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "utf-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "utf-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("utf-8"));
					out.close();
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						// read returns -1 at end of stream, which ends the loop.
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
						in.close();
						handler.obtainMessage(1, bytes.toString("utf-8")).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after an exception or a status other than 200; the return above keeps a
				// success from also sending -1.
				handler.obtainMessage(-1).sendToTarget();
			}
		}.start();
	}
}
