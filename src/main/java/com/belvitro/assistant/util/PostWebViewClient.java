/*
 * Turns taps on custom links in a post page into app actions and stops the WebView from loading
 * them. Supported actions are opening an image gallery, sending a collect, good or bad request in
 * the background, opening the reply or report screen, and showing a user's profile. Each
 * recognised prefix returns true, and any other URL goes to the default handling. All branches
 * share the activity, post id and type given at construction. The activity starts screens, shows
 * toasts and supplies the logged-in user, and a type of 1 makes image taps call page script
 * instead of opening the gallery.
 */
package com.belvitro.assistant.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvitro.assistant.activity.PlayerInfoActivity;
import com.belvitro.assistant.activity.PostCommentActivity;
import com.belvitro.assistant.activity.PostLargeImgActivity;
import com.belvitro.assistant.activity.PostReportActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostCollect;
import com.belvitro.assistant.model.PostGood;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;

public class PostWebViewClient extends WebViewClient {

	/**
	 * Used to start screens, show toasts and look up the current user for the whole life of the
	 * client.
	 */
	Activity m_activity = null;
	/**
	 * Post shown by the page; the bad request sends it, and the reply and report screens receive
	 * it as "id".
	 */
	int m_postid = 0;
	/**
	 * A value of 1 makes image links run the page's getImgs script; any other value opens the
	 * gallery screen.
	 */
	int m_type = 0;

	public PostWebViewClient(Activity activity, int postid, int type) {
		m_activity = activity;
		m_postid = postid;
		m_type = type;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Each branch checks the length before calling substring, so short URLs fall through
		// instead of throwing; compareTo == 0 tests for an exact prefix match.
		if (url.length() >= 10 && url.substring(0, 10).compareTo("targetimg:") == 0) {
			if (m_type == 1) {
				view.loadUrl("javascript:getImgs('and')");
				// Only platforms that expose just the annotated methods to the page get the interface.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					view.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void getInfo(String json) { // 这里提供一个接口给javaScript调用
							// Only logs what the page passes back; nothing else reads it.
							Log.e("PostWebViewClient", "json---" + json);
						}
					}, "zfkj");
			} else {
				// Commas are stripped from the whole URL before any number is parsed from it.
				url = url.replaceAll(",", "");
				String imgurl = url.substring(10);
				// An optional trailing "@N" gives the total image count; without it the count
				// stays 0.
				int pos = imgurl.lastIndexOf("@");
				int nCount = 0;
				if (pos >= 0) {
					nCount = Integer.valueOf(imgurl.substring(pos + 1));
					imgurl = imgurl.substring(0, pos);
				}
				pos = imgurl.lastIndexOf("_");
				// a numbered picture: name_<n>.ext, its underscore in the file name
				if (pos > imgurl.lastIndexOf("/") && imgurl.lastIndexOf(".") > pos) {
					int dotPos = imgurl.lastIndexOf(".");
					// Example: "targetimg:pic/a_3.jpg@5" gives count 5, path "pic/a_3.jpg", format
					// "pic/a_%d.jpg" and index 3.
					String imgformat = imgurl.substring(0, pos + 1);
					imgformat += "%d";
					imgformat += imgurl.substring(dotPos);
					// Prefixing the sources root turns the format into a full address, so the
					// gallery can fill in each index.
					imgformat = JSONConfig._instance.sources + imgformat;
					// Non-digit text between the underscore and the dot makes parseInt throw out
					// of this method.
					int imageIndex = Integer.parseInt(imgurl.substring(pos + 1, dotPos));

					Intent intent = new Intent(m_activity, PostLargeImgActivity.class);
					intent.putExtra("format", imgformat);
					intent.putExtra("count", nCount);
					intent.putExtra("index", imageIndex);
					m_activity.startActivity(intent);
				}
			}
			// The link is consumed even when no gallery opens because the name has no numbered
			// part.
			return true;
		}
		else if (url.length() >= 19 && url.substring(0, 19).compareTo("actionform:collect@") == 0) {
			// Only a nonzero user id counts as logged in.
			if (MyUserInfo.GetMyUserInfo(m_activity).data.id != 0 && !"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id + "")) {
				PostCollect pc = new PostCollect();
				url = url.replaceAll(",", "");
				// Malformed text after the "@" makes parseInt throw NumberFormatException out of
				// this method.
				pc.postId = Integer.parseInt(url.substring(19));
				pc.type = 1;
				// The serialized request becomes param[0] of the background task.
				String json = SubmitPost.GetPostString(m_activity, pc);
				AsyncTask<String, Void, ProtocolBase> getFPData = new AsyncTask<String, Void, ProtocolBase>() {
					@Override
					protected void onPostExecute(ProtocolBase result) {
						// Runs on the UI thread. A null result from an empty reply, or mark 0 with
						// an empty description, means failure. Any other result shows the
						// description, or the success text when the description is empty.
						if (null == result || (0 == result.mark && "".equals(result.description))) {
							Toast.makeText(m_activity, "收藏失败", Toast.LENGTH_LONG).show();
						} else {
							if ("".equals(result.description)) {
								Toast.makeText(m_activity, "收藏成功", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(m_activity, result.description, Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					protected ProtocolBase doInBackground(String... param) {
						// Runs off the main thread; an empty response string yields null, which
						// onPostExecute treats as failure.
						String json = HttpUtil.submitData(param[0], JSONConfig._instance.root + JSONConfig._instance.collect);
						if ("".equals(json)) {
							return null;
						}
						ProtocolBase protocol = new ProtocolBase();
						// Fills the protocol's fields such as mark and description from the reply.
						JSONUtil.JsonToObject(json, protocol);
						return protocol;
					}
				};
				// Starts the request; the toast appears later, when the reply arrives.
				getFPData.execute(json);
			} else {
				Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (url.length() >= 16 && url.substring(0, 16).compareTo("actionform:good@") == 0) {
			if (MyUserInfo.GetMyUserInfo(m_activity).data.id != 0 && !"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id + "")) {
				PostGood pc = new PostGood();
				url = url.replaceAll(",", "");
				// The post id comes from the URL here, unlike in the bad branch.
				pc.postId = Integer.parseInt(url.substring(16));
				String json = SubmitPost.GetPostString(m_activity, pc);
				AsyncTask<String, Void, ProtocolBase> getFPData = new AsyncTask<String, Void, ProtocolBase>() {
					@Override
					protected void onPostExecute(ProtocolBase result) {
						// Any non-null result shows the server description as it is, even when it
						// is empty.
						if (result == null) {
							Toast.makeText(m_activity, "点赞失败", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(m_activity, result.description, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected ProtocolBase doInBackground(String... param) {
						String json = HttpUtil.submitData(param[0], JSONConfig._instance.root + JSONConfig._instance.good);
						if ("".equals(json)) {
							return null;
						}
						ProtocolBase protocol = new ProtocolBase();
						JSONUtil.JsonToObject(json, protocol);
						return protocol;
					}
				};
				getFPData.execute(json);
			} else {
				Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (url.length() >= 15 && url.substring(0, 15).compareTo("actionform:bad@") == 0) {
			if (MyUserInfo.GetMyUserInfo(m_activity).data.id != 0 && !"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id + "")) {
				PostGood pc = new PostGood();
				// Takes the post id from the constructor; the text after "@" is not read.
				pc.postId = m_postid;
				String json = SubmitPost.GetPostString(m_activity, pc);
				AsyncTask<String, Void, ProtocolBase> getFPData = new AsyncTask<String, Void, ProtocolBase>() {
					@Override
					protected void onPostExecute(ProtocolBase result) {
						if (result == null) {
							Toast.makeText(m_activity, "差评失败", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(m_activity, result.description, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected ProtocolBase doInBackground(String... param) {
						// Sends to the bad endpoint, with the same empty-reply-to-null rule as the
						// other requests.
						String json = HttpUtil.submitData(param[0], JSONConfig._instance.root + JSONConfig._instance.bad);
						if ("".equals(json)) {
							return null;
						}
						ProtocolBase protocol = new ProtocolBase();
						JSONUtil.JsonToObject(json, protocol);
						return protocol;
					}
				};
				getFPData.execute(json);
			} else {
				Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (url.length() >= 17 && url.substring(0, 17).compareTo("actionform:reply@") == 0) {
			if (MyUserInfo.GetMyUserInfo(m_activity).data.id != 0 && !"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id + "")) {
				url = url.replaceAll(",", "");
				// The reply id goes into the comment screen alongside the page's post id.
				int nReplyID = Integer.valueOf(url.substring(17));

				Intent intent = new Intent(m_activity, PostCommentActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("id", m_postid);
				bd.putInt("replyId", nReplyID);
				bd.putBoolean("iscircle", true);
				intent.putExtras(bd);
				// Request code 1 reports results to the hosting activity's onActivityResult, not
				// to this client.
				m_activity.startActivityForResult(intent, 1);
			} else {
				Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (url.length() >= 18 && url.substring(0, 18).compareTo("actionform:report@") == 0) {
			if (MyUserInfo.GetMyUserInfo(m_activity).data.id != 0 && !"".equals(MyUserInfo.GetMyUserInfo(m_activity).data.id + "")) {
				url = url.replaceAll(",", "");
				Integer.valueOf(url.substring(18));

				Intent intent = new Intent(m_activity, PostReportActivity.class);
				intent.putExtra("id", m_postid);
				m_activity.startActivityForResult(intent, 1);
			} else {
				Toast.makeText(m_activity, "还未登录，请先登录", Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if (url.length() >= 16 && url.substring(0, 16).compareTo("actionform:user@") == 0) {
			url = url.replaceAll(",", "");
			int nUserid = Integer.valueOf(url.substring(16));
			Intent intent = new Intent(m_activity, PlayerInfoActivity.class);
			intent.putExtra("id", nUserid);
			m_activity.startActivity(intent);
			return true;
		}

		// For URLs not handled above, the base class returns false so the WebView loads them
		// itself.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
