/*
 * Performs blocking HTTP calls. getResponse sends a GET with a time-stamped User-Agent and
 * 5-second connect and read timeouts, and returns the body or "". submitData delegates a POST and
 * returns null on failure. Both methods are static synchronized, so across the app only one call
 * runs at a time.
 */
package com.belvitro.assistant.util;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	public static synchronized String getResponse(String url, String cookie) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			long time = new Date().getTime();
			// The header is MD5.Md5 of the fixed prefix plus the current milliseconds, followed by
			// "@" and the same milliseconds; a time of 1000 gives "<digest>@1000".
			StringBuffer userAgent = new StringBuffer(
					MD5.Md5("YOUR_VERIFY_KEY@" + time));
			userAgent.append("@" + time);
			get.setHeader("User-Agent",userAgent.toString());

			HttpConnectionParams.setConnectionTimeout(get.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(get.getParams(), 5000);
			String response = "";
			try {
				HttpResponse res = client.execute(get);
				// A non-200 status or an exception both yield "", which cannot be told apart from
				// an empty body.
				if (res.getStatusLine().getStatusCode() == 200) {
					response = EntityUtils.toString(res.getEntity(), "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = "";
			}
			return response;
	}
	public static synchronized String submitData(String param,String url){
			String result = null;

			try {
				// Any exception is discarded, leaving result null.
				result = SubmitDataByHttpClientAndOrdinaryWay.toSubmintDataByHttpClientDoPost(param, url);
			} catch (Exception e) {
			}
			return result;
	}
}
