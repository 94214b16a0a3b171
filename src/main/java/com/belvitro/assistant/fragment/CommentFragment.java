/*
 * Shows the comments for an app, or the comments at a given URL, as a pull-to-refresh list with
 * two fixed rows: a score header, built only when the host is DetailsActivity, and a WebView that
 * renders the paged comment HTML. A header pull resets to page 0, fetches the page metadata into
 * postInfo off the main thread, installs a WebViewClient that handles image and "actionform:"
 * links natively, then LoadPage builds the page URL. A footer pull advances currIndex until
 * pageCount is reached. The page reports its images through the JavaScript bridge, filling imgData
 * and imgs for later image taps, and Submit posts a score rating.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.assistant.R;
import com.belvitro.assistant.activity.AppLargeImgNewActivity;
import com.belvitro.assistant.activity.DetailsActivity;
import com.belvitro.assistant.activity.PlayerInfoActivity;
import com.belvitro.assistant.activity.PostCommentActivity;
import com.belvitro.assistant.activity.PostLargeImgActivity;
import com.belvitro.assistant.activity.PostReportActivity;
import com.belvitro.assistant.activity.ToEvaluatingActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.AppDetail;
import com.belvitro.assistant.model.AppEvaluate;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.PostCollect;
import com.belvitro.assistant.model.PostEvaluate;
import com.belvitro.assistant.model.PostGood;
import com.belvitro.assistant.model.PostImgs;
import com.belvitro.assistant.model.ProtocolBase;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.RatingStar;
import com.belvitro.assistant.view.ScoreBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When the system recreates this fragment it uses the no-argument constructor, so commentURL is
 * set only on instances built with the one-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Keyed by the image name the page reports through getInfo, and looked up when an image link
	 * is tapped on a type 1 post to find its position; both collections are replaced on each
	 * non-empty getInfo call.
	 */
	private Map<String, PostImgs> imgData;
	/**
	 * Full image URLs in the order the page reported them, handed to AppLargeImgNewActivity as the
	 * gallery list.
	 */
	private ArrayList<String> imgs;
	ListView lst_content;

	/**
	 * Zero-based page index; LoadPage puts currIndex + 1 into the URL, and each header refresh
	 * resets it to 0.
	 */
	private int currIndex = 0;
	WebView wvComment;

	/**
	 * Set only when the host is DetailsActivity; when it is null, resInfo fetches from commentURL
	 * and LoadPage puts an empty circle id into the URL.
	 */
	public AppDetail appDetail;
	private View view;
	/**
	 * Filled by resInfo; supplies the page URL template, the page count and the post type that the
	 * link handling depends on.
	 */
	public PostEvaluate postInfo;
	public View listitem1;
	View listitem2;
	private PullToRefreshView refreshView;
	public ScrollView scrollView;

	/**
	 * Ends the refresh animations through the message queue instead of directly: what 0 completes
	 * the header refresh and what 1 completes the footer refresh.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshView.onHeaderRefreshComplete();
				break;

			case 1:
				refreshView.onFooterRefreshComplete();
				break;
			}
		}
	};

	private String commentURL;

	public CommentFragment() {
	}

	public CommentFragment(String commentURL) {
		this.commentURL = commentURL;

	}

	/**
	 * The root view is kept in a field and built only on the first call; later calls reuse it,
	 * along with both list rows and the WebView. Any exception is printed, and the view is
	 * returned as it stands, which can be null if the first inflation failed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			if (getActivity() instanceof DetailsActivity) { // an app's comments; in another screen only the comments at commentURL
			DetailsActivity activity = (DetailsActivity) getActivity();

			appDetail = activity.appDetail;
			}

			if (view == null) {
				view = inflater.inflate(R.layout.pull_refresh_listview, null);

				scrollView = (ScrollView) view.findViewById(R.id.sv_content);

				if (appDetail != null) { // the app's scores above its comments
				listitem1 = View.inflate(getActivity(),
						R.layout.comment_item1, null);

				SizeUtil.setSize(
						getResources(),
						listitem1.findViewById(R.id.layout_scores),
						R.drawable.game_score_bg);

				TextView txt_game = (TextView) listitem1
						.findViewById(R.id.txt_game);
				SizeUtil.setSize(getResources(), txt_game,
						R.drawable.kinds_bg);

				// This bitmap is decoded once and only sets the height of all five score bars, so
				// every bar gets the same height.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.score_game_bg_l);

				ScoreBar sb = (ScoreBar) listitem1.findViewById(R.id.sb_1);
				sb.SetBmp(getResources(), R.drawable.score_game_1_l,
						R.drawable.score_game_1_m, R.drawable.score_game_1_r);
				SizeUtil.setHeight(bmp, sb);
				sb.SetValue(appDetail.data.recommend);

				ScoreBar sb1 = (ScoreBar) listitem1.findViewById(R.id.sb_2);
				sb1.SetBmp(getResources(), R.drawable.score_game_2_l,
						R.drawable.score_game_2_m, R.drawable.score_game_2_r);
				SizeUtil.setHeight(bmp, sb1);
				sb1.SetValue(appDetail.data.screen);

				ScoreBar sb2 = (ScoreBar) listitem1.findViewById(R.id.sb_3);
				sb2.SetBmp(getResources(), R.drawable.score_game_3_l,
						R.drawable.score_game_3_m, R.drawable.score_game_3_r);
				SizeUtil.setHeight(bmp, sb2);
				sb2.SetValue(appDetail.data.play);

				ScoreBar sb3 = (ScoreBar) listitem1.findViewById(R.id.sb_4);
				sb3.SetBmp(getResources(), R.drawable.score_game_4_l,
						R.drawable.score_game_4_m, R.drawable.score_game_4_r);
				SizeUtil.setHeight(bmp, sb3);
				sb3.SetValue(appDetail.data.operation);

				ScoreBar sb4 = (ScoreBar) listitem1.findViewById(R.id.sb_5);
				sb4.SetBmp(getResources(), R.drawable.score_game_5_l,
						R.drawable.score_game_5_m, R.drawable.score_game_5_r);
				SizeUtil.setHeight(bmp, sb4);
				sb4.SetValue(appDetail.data.sound);

				TextView txt = (TextView) listitem1.findViewById(R.id.txt_score);

				txt.setText(appDetail.data.score + "");

				txt = (TextView) listitem1.findViewById(R.id.txt_people);
				txt.setText(appDetail.data.people + "");

				RatingStar rs = (RatingStar) listitem1
						.findViewById(R.id.rb_star);
				rs.SetAlignCenter(true);
				// Stars show half the score, so a score of 7 fills 3.5 stars.
				rs.setRating(appDetail.data.score / 2.0f);

				Button btnComment = (Button) listitem1
						.findViewById(R.id.btn_comment);

				SizeUtil.setSize(getResources(), btnComment,
						R.drawable.game_test);
				btnComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A user id of 0 means no one is logged in, so only a toast is shown.
						if ((MyUserInfo.GetMyUserInfo(getActivity()).data.id == 0)
								|| "".equals(MyUserInfo
										.GetMyUserInfo(getActivity()).data.id
										+ "")) {
							Toast.makeText(getActivity(), "还未登录，请先登录", Toast.LENGTH_SHORT).show();
						} else {

							Intent intent = new Intent(getActivity(),
									ToEvaluatingActivity.class);
							intent.putExtra("appDetailId",
									appDetail.getId());
							// Started through the host activity with request code 1, so the result
							// is delivered to the activity rather than to this fragment.
							getActivity().startActivityForResult(intent, 1);
						}

					}
				});
				} else
					listitem1 = new View(getActivity());

				listitem2 = View
						.inflate(getActivity(), R.layout.comment_item2, null);

				TextView txtwv = (TextView) listitem2
						.findViewById(R.id.TextView05);
				SizeUtil.setSize(getResources(), txtwv, R.drawable.kinds_bg);

				wvComment = (WebView) listitem2.findViewById(R.id.wv_comment);
				wvComment.getSettings().setJavaScriptEnabled(true);
				// Only platforms that expose just the annotated methods to the page get the interface.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					wvComment.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void getInfo(String value) {
							if (value != null && value.length() > 0) {
								imgData = new HashMap<String, PostImgs>();
								imgs = new ArrayList<String>();

								try {
									JSONArray jsonArray = new JSONArray(value);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										PostImgs pi = new PostImgs();
										pi.name = jsonObject.getString("name");
										pi.index = jsonObject.getInt("index");
										pi.url = jsonObject.getString("url");
										Log.e("pi.url", "url" + i + "--" + pi.url);
										String strUrl = pi.url.replace(
												"targetimg:", "");
										imgData.put(pi.name, pi);
										imgs.add(JSONConfig._instance.sources
												+ strUrl);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, "zfkj");

				lst_content = (ListView) view.findViewById(R.id.lst_content);

				// Two fixed rows: convertView is ignored and the same two view instances are
				// returned each time.
				lst_content.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {

						return 2;
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (position == 0) {
							return listitem1;
						} else if (position == 1) {
							return listitem2;
						}
						return null;
					}
				});

				refreshView = (PullToRefreshView) view
						.findViewById(R.id.outter);
				refreshView.setOnHeaderRefreshListener(CommentFragment.this);
				refreshView.setOnFooterRefreshListener(CommentFragment.this);
				refreshView.headerRefreshing();

			}

			// The cached view may still be attached to the container of an earlier call, and
			// adding a view that already has a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;

	}

	/**
	 * Needs appDetail to be set. The four scores are truncated to int and sent as screen, play,
	 * operation and sound, so 4.7 is sent as 4; the recommend value is not part of the request.
	 */
	void Submit(final PopupWindow mPopWin, double score1, double score2,
			double score3, double score4, String comment) {
		AppEvaluate ae = new AppEvaluate();
		ae.appId = appDetail.getId();
		ae.content = comment;
		ae.screen = (int) score1;
		ae.play = (int) score2;
		ae.operation = (int) score3;
		ae.sound = (int) score4;

		// The request body is built on the main thread from the activity, and only the HTTP post
		// runs in doInBackground.
		final String json = SubmitPost.GetPostString(getActivity(), ae);

		new AsyncTask<String, Void, ProtocolBase>() {
			@Override
			protected ProtocolBase doInBackground(String... args) {
				String json = HttpUtil.submitData(args[0],
						JSONConfig._instance.root
								+ JSONConfig._instance.appReviews);

				ProtocolBase pb;

				// An empty response counts as a failed request and becomes null.
				if ("".equals(json)) {
					pb = null;
				} else {
					pb = new ProtocolBase();
					JSONUtil.JsonToObject(json, pb);

				}
				return pb;
			}

			@Override
			protected void onPostExecute(ProtocolBase result) {

				// A non-empty description is shown in preference to anything else, then mark 0
				// means failure. The popup is dismissed only when mark is 1, whichever toast was
				// shown.
				if (result == null) {
					Toast.makeText(getActivity(), "评价失败", Toast.LENGTH_LONG)
							.show();
				} else {
					if (!"".equals(result.description)) {
						Toast.makeText(getActivity(), result.description,
								Toast.LENGTH_LONG).show();
					} else if (result.mark == 0) {
						Toast.makeText(getActivity(), "评价失败",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "评价成功",
								Toast.LENGTH_LONG).show();
					}

					if (result.mark == 1) {
						mPopWin.dismiss();
					}
				}
			}
		}.execute(json);
	}

	/**
	 * Runs on the AsyncTask background thread. It fetches either commentURL or sources plus the
	 * app's html path. On an empty response it returns false and leaves any earlier postInfo in
	 * place.
	 */
	private boolean resInfo() {
		String json = HttpUtil.getResponse(appDetail == null ? commentURL : JSONConfig._instance.sources
				+ appDetail.data.html, null);

		if ("".equals(json)) {
			return false;
		} else {
			postInfo = new PostEvaluate();
			JSONUtil.JsonToObject(json, postInfo);
			return true;
		}
	}

	/**
	 * Fills the template from postInfo. With url "list/$circleId/$pageNo", circle id 12 and
	 * currIndex 2, it loads sources + "list/12/3?loginUserId=" plus the user id. Any exception,
	 * for example from a missing postInfo, is printed and nothing loads.
	 */
	void LoadPage() {
		try {
			String strURL = JSONConfig._instance.sources
					+ postInfo.url
							.replace("$circleId",
									appDetail == null ? "" : appDetail.data.circleId + "").replace(
									"$pageNo", (currIndex + 1) + "");

			wvComment.loadUrl(strURL + "?loginUserId="
					+ MyUserInfo.GetMyUserInfo(getActivity()).data.id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each branch posts message 1, so the footer animation always ends. The last-page check is
	 * zero-based: with pageCount 5, currIndex 4 shows the last-page toast and does not load.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (postInfo == null) {
			handler.obtainMessage(1).sendToTarget();
		} else {
			if (currIndex >= postInfo.pageCount - 1) {
				Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_LONG).show();
				handler.obtainMessage(1).sendToTarget();
			} else {
				currIndex = currIndex + 1;
				LoadPage();
				handler.obtainMessage(1).sendToTarget();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset before the fetch starts, so a refresh always returns to the first page.
		currIndex = 0;
		AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {

				return resInfo();
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// The client is installed again on every header refresh. It captures the activity
				// current at that moment in m_activity, which the link handlers use.
				Log.e("wvComment", wvComment + "");

				wvComment.setWebViewClient(new WebViewClient() {
					Activity m_activity = getActivity();
					int m_postid = 0;
					int m_type = 0;

					@Override
					public void onPageFinished(WebView view, String url) {
						// Runs the page's getImgs script after every page load. imgData and imgs
						// are only filled when the page calls getInfo back.
						view.loadUrl("javascript:getImgs('and')");

					}

					// Image links and "actionform:" links from the comment page are handled natively
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						// Every branch matches a prefix by comparing a substring of exactly that
						// length, and checks the length first so that substring cannot throw on a
						// short URL.
						if (url.length() >= 10
								&& url.substring(0, 10).compareTo("targetimg:") == 0) {

							if (postInfo.type == 1) {

								// The image name is the text between the last "/" and the first
								// "." of the URL, so "targetimg:p/abc.jpg" gives "abc".
								String imgname = url.substring(url
										.lastIndexOf("/") + 1, url.indexOf("."));

								PostImgs pi = imgData.get(imgname);
								int index = pi.index;

								Intent intent = new Intent(getActivity(),
										AppLargeImgNewActivity.class);
								intent.putExtra("imgs", imgs);
								intent.putExtra("current", index);
								intent.putExtra("from", "post");
								startActivity(intent);
							} else {
								// For other post types the link carries its own gallery layout.
								// For "targetimg:img/p_3.jpg@5", the text after "@" gives count 5
								// and the digits after the last "_" give index 3. The format
								// becomes sources + "img/p_%d.jpg". Without an "_", nothing is
								// opened.
								String imgurl = url.replaceAll(",", "");

								imgurl = imgurl.substring(10);

								int nCount = 0;

								int i = imgurl.lastIndexOf("@");
								if (i >= 0) {
									nCount = Integer.valueOf(imgurl.substring(i
											+ 1));
									imgurl = imgurl.substring(0, i);
								}

								i = imgurl.lastIndexOf("_");
								if (i >= 0) {
									int j = imgurl.lastIndexOf(".");

									String imgformat = imgurl.substring(0,
											i + 1)
											+ "%d"
											+ imgurl.substring(j,
													imgurl.length());

									imgformat = JSONConfig._instance.sources
											+ imgformat;

									int idx = Integer
											.parseInt(imgurl.substring(i + 1, j));

									Intent intent = new Intent(m_activity,
											PostLargeImgActivity.class);

									intent.putExtra("format", imgformat);
									intent.putExtra("count", nCount);
									intent.putExtra("index", idx);
									m_activity.startActivity(intent);
								}
							}
						} else if (url.length() >= 19
								&& url.substring(0, 19).compareTo(
										"actionform:collect@") == 0) {
							// Each action except the user profile first requires a logged-in user,
							// using the same id 0 check.
							if ((MyUserInfo.GetMyUserInfo(m_activity).data.id == 0)
									|| "".equals(MyUserInfo
											.GetMyUserInfo(m_activity).data.id
											+ "")) {
								Toast.makeText(m_activity, "还未登录，请先登录",
										Toast.LENGTH_SHORT).show();
							} else {
								PostCollect pc = new PostCollect();

								url = url.replaceAll(",", "");

								// Commas are removed before the number is parsed, so
								// "actionform:collect@4,2" yields post id 42. A non-numeric
								// remainder throws NumberFormatException out of this callback.
								pc.postId = Integer.parseInt(url.substring(19));
								pc.type = 1;

								String json = SubmitPost.GetPostString(
										m_activity, pc);

								new AsyncTask<String, Void, ProtocolBase>() {
									@Override
									protected ProtocolBase doInBackground(
											String... args) {
										String json = HttpUtil
												.submitData(
														args[0],
														JSONConfig._instance.root
																+ JSONConfig._instance.collect);

										ProtocolBase ret;

										if ("".equals(json)) {
											ret = null;
										} else {
											ret = new ProtocolBase();
											JSONUtil.JsonToObject(json, ret);
										}

										return ret;
									}

									@Override
									protected void onPostExecute(
											ProtocolBase result) {
										if (result == null) {
											Toast.makeText(m_activity, "收藏失败",
													Toast.LENGTH_LONG).show();
										} else {
											// A failure toast appears only when mark is 0 and
											// there is no description. Otherwise the server
											// description is shown, or the success text if the
											// description is empty.
											if (result.mark == 0
													&& "".equals(result.description)) {
												Toast.makeText(m_activity,
														"收藏失败",
														Toast.LENGTH_LONG)
														.show();
											} else {
												if (("".equals(result.description))) {
													Toast.makeText(m_activity,
															"收藏成功",
															Toast.LENGTH_LONG)
															.show();
												} else
													Toast.makeText(
															m_activity,
															result.description,
															Toast.LENGTH_LONG)
															.show();
											}
										}
									}
								}.execute(json);
							}
						} else if (url.length() >= 16
								&& url.substring(0, 16).compareTo(
										"actionform:good@") == 0) {
							if ((MyUserInfo.GetMyUserInfo(m_activity).data.id == 0)
									|| "".equals(MyUserInfo
											.GetMyUserInfo(m_activity).data.id
											+ "")) {
								Toast.makeText(m_activity, "还未登录，请先登录",
										Toast.LENGTH_SHORT).show();
							} else {
								PostGood pg = new PostGood();

								url = url.replaceAll(",", "");

								// The post id is whatever follows the 16-character prefix, after
								// commas are removed.
								pg.postId = Integer.parseInt(url.substring(16));

								String json = SubmitPost.GetPostString(
										m_activity, pg);

								new AsyncTask<String, Void, ProtocolBase>() {
									@Override
									protected ProtocolBase doInBackground(
											String... args) {
										String json = HttpUtil
												.submitData(
														args[0],
														JSONConfig._instance.root
																+ JSONConfig._instance.good);

										ProtocolBase ret;

										if ("".equals(json)) {
											ret = null;
										} else {
											ret = new ProtocolBase();
											JSONUtil.JsonToObject(json, ret);
										}

										return ret;
									}

									@Override
									protected void onPostExecute(
											ProtocolBase result) {
										// Unlike the collect action, any non-null response shows
										// the server description, whatever its mark.
										if (result == null) {
											Toast.makeText(m_activity, "点赞失败",
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(m_activity,
													result.description,
													Toast.LENGTH_LONG).show();
										}
									}
								}.execute(json);
							}
						} else if (url.length() >= 15
								&& url.substring(0, 15).compareTo(
										"actionform:bad@") == 0) {
							if ((MyUserInfo.GetMyUserInfo(m_activity).data.id == 0)
									|| "".equals(MyUserInfo
											.GetMyUserInfo(m_activity).data.id
											+ "")) {
								Toast.makeText(m_activity, "还未登录，请先登录",
										Toast.LENGTH_SHORT).show();
							} else {
								PostGood pg = new PostGood();
								url = url.replaceAll(",", "");
								// Sends the same PostGood body as the good action, but posts it to
								// the bad endpoint.
								pg.postId = Integer.parseInt(url.substring(15));

								String json = SubmitPost.GetPostString(
										m_activity, pg);

								new AsyncTask<String, Void, ProtocolBase>() {
									@Override
									protected ProtocolBase doInBackground(
											String... args) {
										String json = HttpUtil
												.submitData(
														args[0],
														JSONConfig._instance.root
																+ JSONConfig._instance.bad);

										ProtocolBase ret;

										if ("".equals(json)) {
											ret = null;
										} else {
											ret = new ProtocolBase();
											JSONUtil.JsonToObject(json, ret);

										}

										return ret;
									}

									@Override
									protected void onPostExecute(
											ProtocolBase result) {
										if (result == null) {
											Toast.makeText(m_activity, "差评失败",
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(m_activity,
													result.description,
													Toast.LENGTH_LONG).show();
										}
									}
								}.execute(json);
							}
						} else if (url.length() >= 17
								&& url.substring(0, 17).compareTo(
										"actionform:reply@") == 0) {
							if ((MyUserInfo.GetMyUserInfo(m_activity).data.id == 0)
									|| "".equals(MyUserInfo
											.GetMyUserInfo(m_activity).data.id
											+ "")) {
								Toast.makeText(m_activity, "还未登录，请先登录",
										Toast.LENGTH_SHORT).show();
							} else {
								url = url.replaceAll(",", "");

								// The reply id comes from the link. The post id passed along is
								// m_postid, which this client sets to 0 and does not change in the
								// code shown here.
								int nReplyID = Integer.valueOf(url
										.substring(17));

								Intent intent = new Intent(m_activity,
										PostCommentActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("id", m_postid);
								bd.putInt("replyId", nReplyID);
								bd.putBoolean("iscircle", true);
								intent.putExtras(bd);
								m_activity.startActivityForResult(intent, 1);
							}
						} else if (url.length() >= 18
								&& url.substring(0, 18).compareTo(
										"actionform:report@") == 0) {
							if ((MyUserInfo.GetMyUserInfo(m_activity).data.id == 0)
									|| "".equals(MyUserInfo
											.GetMyUserInfo(m_activity).data.id
											+ "")) {
								Toast.makeText(m_activity, "还未登录，请先登录",
										Toast.LENGTH_SHORT).show();
							} else {
								url = url.replaceAll(",", "");

								// The id after the 18-character prefix is passed to the report
								// screen as the post id.
								int nPostID = Integer.valueOf(url.substring(18));
								Intent intent = new Intent(m_activity,
										PostReportActivity.class);
								intent.putExtra("id", nPostID);
								m_activity.startActivityForResult(intent, 1);
							}
						} else if (url.length() >= 16
								&& url.substring(0, 16).compareTo(
										"actionform:user@") == 0) {
							// Opening a user profile is the only action here that needs no login.
							url = url.replaceAll(",", "");

							int nUserid = Integer.valueOf(url.substring(16));

							Intent intent = new Intent(m_activity,
									PlayerInfoActivity.class);
							intent.putExtra("id", nUserid);
							m_activity.startActivity(intent);
						} else
							return super.shouldOverrideUrlLoading(view, url);

						// Returning true stops the WebView from navigating to any matched link.
						// Links that match no prefix go to the default handling above.
						return true;
					}
				});

				// A page is loaded only when the fetch succeeded and at least one page exists;
				// with pageCount 0 the WebView keeps its previous content. The header completion
				// message is sent either way.
				if (result && currIndex < postInfo.pageCount) {
					LoadPage();
				}
				handler.obtainMessage(0).sendToTarget();

			}
		};
		// The argument is ignored; doInBackground only calls resInfo.
		task.execute(0);
	}
}
