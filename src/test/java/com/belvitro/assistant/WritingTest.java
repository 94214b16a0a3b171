/*
 * Drives the app's writing screens under Robolectric: composing a post, saving and reopening a
 * draft, commenting, replying and reporting, the face panel, a failed send, and the picture limit.
 * Each test logs in, builds a screen through start, works its views, and then checks the toast,
 * whether the screen finished, and the records that StubServer keeps in lists such as posts,
 * comments and reports. A picker launched for a result goes through pick, which starts it with the
 * very intent the caller sent and feeds its result back to the caller.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.belvitro.album.AlbumSelectActivity;
import com.belvitro.assistant.activity.PostCommentActivity;
import com.belvitro.assistant.activity.PostPostActivity;
import com.belvitro.assistant.activity.PostReportActivity;
import com.belvitro.assistant.activity.SelCircleActivity;
import com.belvitro.assistant.activity.SendCommonActivity;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowToast;

public class WritingTest extends ServerCase {

	/**
	 * setup takes the activity through its lifecycle to a resumed, visible state, so its views are
	 * ready; get returns the live instance.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the picker that from started for a result, chooses in it, and hands its result back to from. */
	private static <T extends Activity> void pick(Activity from, Class<T> screen, Consumer<T> choose) {
		// from must already have launched the picker; getNextStartedActivity consumes that intent,
		// so a second pick sees the next launch.
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// The picker starts with the caller's own intent so it gets the caller's extras, and
		// receiveResult later needs the same intent to match the request.
		T picker = start(screen, request);
		choose.accept(picker);
		// choose has to make the picker finish, or there would be no result to hand back.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void composeSendsTitleBodyFaceAndPickedPictureToPickedCircle() throws Exception {
		login("player01");
		ContentResolver resolver = ctx.getContentResolver();
		// FakeMediaProvider serves MediaStore here, so inserting one image row gives the album
		// picker something to list, and its DATA column gives a file path.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
		picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		// The provider only hands out a path, so its directories and a real PNG copied from the
		// drawables are created there to give the upload actual bytes.
		Files.createDirectories(Paths.get(row.getString(0)).getParent());
		Files.copy(Paths.get("src/main/res/drawable/f004.png"), Paths.get(row.getString(0)));
		PostPostActivity post = start(PostPostActivity.class, new Intent().putExtra("id", 1).putExtra("circle", "王者之路"));
		// Counted before the two refused sends, to prove that neither of them added a post.
		int posts = StubServer.list("posts").size();
		// An empty title is refused first; once the title is set, a missing body is refused next.
		post.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.ed_title)).setText("新人报到");
		post.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, StubServer.list("posts").size());

		post.findViewById(R.id.btn_addcircle).performClick();
		pick(post, SelCircleActivity.class, circles -> {
			ListView list = circles.findViewById(R.id.lv_circle);
			// The circle list fills asynchronously. Position 1 of its two rows is chosen, which
			// sets the circle name and, as checked at the end, circleId 2.
			await(() -> list.getCount() == 2);
			list.performItemClick(null, 1, 1);
		});
		assertEquals("消除达人", ((EditText) post.findViewById(R.id.ed_circle)).getText().toString());

		EditText content = post.findViewById(R.id.ed_content);
		content.setText("大家好");
		content.requestFocus();
		// Focus is set on the view and also on the activity's shadow, so code that asks the
		// activity for its focused view finds the content field.
		shadowOf(post).setCurrentFocus(content);
		post.findViewById(R.id.btn_face).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.layface).getVisibility());
		GridView faces = (GridView) post.getSupportFragmentManager().findFragmentById(R.id.frag_face).getView();
		// Face item 4 appends its code f004 to the existing text, which gives the concatenation
		// checked next.
		faces.performItemClick(null, 4, 4);
		assertEquals("大家好f004", content.getText().toString());

		post.findViewById(R.id.btn_photo).performClick();
		pick(post, AlbumSelectActivity.class, album -> {
			((GridView) album.findViewById(R.id.grd_album)).performItemClick(null, 0, 0);
			album.findViewById(R.id.btn_done).performClick();
		});
		// The thumbnail appears later rather than at once, so the test waits for the single child.
		await(() -> ((ViewGroup) post.findViewById(R.id.lst_picture)).getChildCount() == 1);

		post.findViewById(R.id.btn_send).performClick();
		// The send completes asynchronously, and the screen finishing marks the end.
		await(post::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JsonArray all = StubServer.list("posts");
		JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
		assertEquals(2, sent.get("circleId").getAsInt());
		assertEquals("新人报到", sent.get("title").getAsString());
		// The stored content is a JSON array string: the picture's placeholder &img0&, an empty
		// entry, then the body with its face code.
		assertEquals("[\"&img0&\",\"\",\"大家好f004\"]", sent.get("content").getAsString());
		assertEquals(1, sent.getAsJsonArray("img").size());
		// The upload is checked on disk under the stub server's sources directory; it is non-empty
		// because the PNG copied above was sent.
		assertTrue(Files.size(Paths.get("stubs/server/sources/" + sent.getAsJsonArray("img").get(0).getAsString())) > 0);
	}

	@Test
	public void draftIsSavedInMydraftAndOpensAgain() {
		long me = login("player01").data.id;
		PostPostActivity post = start(PostPostActivity.class, new Intent().putExtra("id", 1).putExtra("circle", "王者之路"));
		((EditText) post.findViewById(R.id.ed_title)).setText("未完的攻略");
		((EditText) post.findViewById(R.id.ed_content)).setText("第一章f007");
		// addDraft is called directly with a null view. It stores the draft, shows a toast and
		// finishes the screen.
		post.addDraft(null);
		assertEquals("已存入草稿", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
		// The draft is read back from the app's SQLite table MYDRAFT by the user's id and the
		// title. Column 3 is circleId and column 5 is realcontent.
		Cursor c = new LetterSqLite(ctx, 1).getReadableDatabase().rawQuery(
				"SELECT _id, content, imgs, circleId, circleName, realcontent FROM MYDRAFT WHERE myUserId = ? AND title = ?",
				new String[] { "" + me, "未完的攻略" });
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(3));
		assertEquals("第一章f007", c.getString(5));
		// The reopened screen gets fromDraft and the stored row's fields as extras; imgs is empty
		// because no picture was added.
		PostPostActivity again = start(PostPostActivity.class, new Intent().putExtra("fromDraft", true).putExtra("id", c.getInt(0))
				.putExtra("title", "未完的攻略").putExtra("circleid", c.getInt(3)).putExtra("circle", c.getString(4))
				.putExtra("content", c.getString(1)).putExtra("imgs", new String[0]).putExtra("realcontent", c.getString(5))
				.putExtra("imgstr", c.getString(2)));
		assertEquals("王者之路", ((EditText) again.findViewById(R.id.ed_circle)).getText().toString());
		assertEquals("第一章f007", ((EditText) again.findViewById(R.id.ed_content)).getText().toString());
	}

	@Test
	public void commentReplyAndReportReachServerAndScreensReturn() {
		login("player01");
		// comments is the array held inside the stored post, so comments the server adds show up
		// in it without another lookup.
		JsonArray comments = StubServer.find(StubServer.list("posts"), "id", 2).getAsJsonArray("comments");
		int before = comments.size();
		// replyId 0 and then 2 are both sent; each pass checks that the newest comment on post 2
		// carries that replyId.
		for (int replyId : new int[] { 0, 2 }) {
			Bundle extras = new Bundle();
			extras.putInt("id", 2);
			extras.putInt("replyId", replyId);
			extras.putBoolean("iscircle", true);
			PostCommentActivity comment = start(PostCommentActivity.class, new Intent().putExtras(extras));
			((EditText) comment.findViewById(R.id.ed_comment)).setText("算我一个f001");
			comment.findViewById(R.id.btn_send).performClick();
			await(comment::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
			JsonObject last = comments.get(comments.size() - 1).getAsJsonObject();
			assertEquals("算我一个f001", last.get("content").getAsString());
			assertEquals(replyId, last.get("replyId").getAsInt());
		}
		assertEquals(before + 2, comments.size());

		PostReportActivity report = start(PostReportActivity.class, new Intent().putExtra("id", 2));
		((EditText) report.findViewById(R.id.editText1)).setText("广告贴");
		// On the report screen, textView1 serves as the send control.
		report.findViewById(R.id.textView1).performClick();
		await(report::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JsonArray reports = StubServer.list("reports");
		assertEquals("广告贴", reports.get(reports.size() - 1).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void facePanelPagesAndPutsChosenFaceAsImageIntoSentComment() {
		MyUserInfo me = login("player01");
		final int[] loaded = { 0 };
		// The handler records msg.what, and the test waits for a non-zero value before reading
		// JSONConfig.MAP_URLS.
		JSONUtil.setJSONConfig(null, ctx.getSharedPreferences("userInfo", 0), new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				loaded[0] = msg.what;
			}
		});
		await(() -> loaded[0] != 0);
		String hfjk = JSONConfig.MAP_URLS.get("hfjk");
		// The comment URL is root plus the hfjk entry cut before its first &, followed by the
		// user's id and password, t=2 and ci=5. ci=5 comes back as the stored itemId "5".
		SendCommonActivity send = start(SendCommonActivity.class, new Intent().putExtra("sendCommontURL", JSONConfig.MAP_URLS.get("root")
				+ hfjk.substring(0, hfjk.indexOf("&")) + "&ui=" + me.data.id + "&p=" + me.data.password + "&t=2&ci=5"));
		ViewFlipper flipper = send.findViewById(R.id.faceFlipper);
		// The face panel holds six pages.
		assertEquals(6, flipper.getChildCount());
		GridView first = flipper.getChildAt(0).findViewById(R.id.myGridView);
		// A drag from x 300 to x 200 on the first page is a leftward swipe. Once the flip has been
		// idled for a second, the second page shows.
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, flipper.getDisplayedChild());
		((GridView) flipper.getChildAt(1).findViewById(R.id.myGridView)).performItemClick(null, 1, 1);
		EditText text = send.findViewById(R.id.et_edit);
		assertEquals("f022", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, 4, ImageSpan.class).length);

		// once the keyboard's height is known the panel takes it, and later layout passes leave it free to open
		View panel = send.findViewById(R.id.faceLayout);
		ViewTreeObserver layout = send.findViewById(R.id.whole_ll).getViewTreeObserver();
		// Constant.keyBoardY is static state that the layout listener reads, so it is put back to
		// 0 after the second pass to keep other tests unaffected.
		Constant.keyBoardY = 300;
		layout.dispatchOnGlobalLayout();
		assertEquals(300, panel.getLayoutParams().height);
		// Marking the panel closed lets the next layout pass set its height back to WRAP_CONTENT.
		send.expandedState(false);
		layout.dispatchOnGlobalLayout();
		Constant.keyBoardY = 0;
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().height);

		send.findViewById(R.id.send).performClick();
		// The test waits for the toast text to know the send has completed.
		await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray comments = StubServer.list("comments");
		JsonObject sent = comments.get(comments.size() - 1).getAsJsonObject();
		assertEquals("f022", sent.get("content").getAsString());
		assertEquals("5", sent.get("itemId").getAsString());
	}

	@Test
	public void failedSendLeavesComposerUsable() {
		login("player01");
		PostPostActivity post = start(PostPostActivity.class, new Intent().putExtra("id", 1).putExtra("circle", "王者之路"));
		((EditText) post.findViewById(R.id.ed_title)).setText("断网");
		((EditText) post.findViewById(R.id.ed_content)).setText("发不出去");
		// With the stub server stopped, the send fails. The screen must then hide its busy layer
		// and enable the send button again.
		StubServer.stop();
		post.findViewById(R.id.btn_send).performClick();
		await(() -> "发送失败,请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, post.findViewById(R.id.lay_busy).getVisibility());
		assertTrue(post.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	public void postTakesTenPicturesAndRefusesTheEleventh() {
		PostPostActivity post = start(PostPostActivity.class, new Intent().putExtra("id", 1).putExtra("circle", "王者之路"));
		ViewGroup pictures = post.findViewById(R.id.lst_picture);
		// Ten pictures fill the list to its limit with no toast; null shows that no toast has
		// appeared in this test.
		post.loadImage(new ArrayList<String>(Collections.nCopies(10, "src/main/res/drawable/f001.png")));
		await(() -> pictures.getChildCount() == 10);
		assertNull(ShadowToast.getTextOfLatestToast());
		// One more picture is refused with the limit toast, and the count stays at ten.
		post.loadImage(new ArrayList<String>(Collections.nCopies(1, "src/main/res/drawable/f002.png")));
		await(() -> "最多添加10张图片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, pictures.getChildCount());
	}
}
