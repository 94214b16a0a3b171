/*
 * Exercises private letters end to end against the stub server. Letters are typed into
 * LetterDetailActivity or SendPrivateLetterActivity, or posted directly by send, and are fetched
 * for the receiver by UpdateLetterService or LetterListFragment. They are then checked in the
 * server's "letters" list, in the LetterSqLite tables and in ChatRecondService. Every screen and
 * service acts as whichever user becomeCurrent saved last, and newUser also makes its user
 * current, so the order of creation and switching decides who writes and who reads.
 */
package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.assistant.activity.LetterDetailActivity;
import com.belvitro.assistant.activity.SendPrivateLetterActivity;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.db.LetterSqLite;
import com.belvitro.assistant.download.sqllite.ChatRecondService;
import com.belvitro.assistant.fragment.LetterListFragment;
import com.belvitro.assistant.junitTest.JunitTest;
import com.belvitro.assistant.model.ChatInfo;
import com.belvitro.assistant.model.ChatListInfo;
import com.belvitro.assistant.model.GsonChatListInfo;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.SendLetter;
import com.belvitro.assistant.model.SubmitPost;
import com.belvitro.assistant.service.UpdateLetterService;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.JSONUtil;
import com.belvitro.assistant.util.MyApplication;
import com.belvitro.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class LettersTest extends ServerCase {

	/**
	 * Counts the server's letters addressed to the user that carry read "1"; both sides are
	 * compared as strings, so the numeric id is turned into text with + "". Tests await this count
	 * to know that a fetch has finished.
	 */
	private long readLettersTo(MyUserInfo user) {
		long n = 0;
		for (JsonElement l : StubServer.list("letters"))
			if (StubServer.str(l.getAsJsonObject(), "toUserId").equals(user.data.id + "")
					&& StubServer.str(l.getAsJsonObject(), "read").equals("1"))
				n++;
		return n;
	}

	/** The conversation with this user, opened with the row PlayerInfoActivity and MyLetterActivity hand on. */
	private LetterDetailActivity conversation(MyUserInfo with) throws Exception {
		// The row class is loaded by name and its no-argument constructor made accessible, so it
		// can be built here whether or not that constructor is public.
		Constructor<?> row = Class.forName("com.belvitro.assistant.activity.MyLetterLastList").getDeclaredConstructor();
		row.setAccessible(true);
		Object data = row.newInstance();
		// Sets the other party's id, nickname and icon on the row; getField finds public fields
		// only, so a missing or non-public name throws NoSuchFieldException.
		for (Object[] f : new Object[][] { { "fromUserId", with.data.id }, { "fromUserName", with.data.nickname },
				{ "fromUserIco", with.data.ico } }) {
			Field field = data.getClass().getField((String) f[0]);
			field.setAccessible(true);
			field.set(data, f[1]);
		}
		Intent intent = new Intent(ctx, LetterDetailActivity.class).putExtra("data", (Serializable) data);
		return Robolectric.buildActivity(LetterDetailActivity.class, intent).setup().get();
	}

	/** Starts the letter service as InitActivity does, until its first fetch has done what is awaited. */
	private void runLetterService(BooleanSupplier done) {
		UpdateLetterService.startLetterService(ctx);
		// Under Robolectric the start request is only recorded, so the recorded intent is taken
		// and the service is built from it; create() runs its onCreate.
		ServiceController<UpdateLetterService> service = Robolectric
				.buildService(UpdateLetterService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create();
		await(done);
		service.destroy();
	}

	private void send(MyUserInfo from, MyUserInfo to, String content) {
		becomeCurrent(from);
		SendLetter letter = new SendLetter();
		letter.toUserId = to.data.id;
		letter.content = content;
		// Posts straight to the server under the sender's session, not through any screen; the
		// reply is ignored and the sender stays current afterwards.
		HttpUtil.submitData(SubmitPost.GetPostString(ctx, letter), JSONConfig._instance.root + JSONConfig._instance.userSendLetter);
	}

	@Test
	public void lettersSentInConversationAreFetchedByServiceAndShownToReceiver() throws Exception {
		// b is the other party and a, created last, is current, so the conversation below is a
		// writing to b.
		MyUserInfo b = newUser(), a = newUser();
		LetterDetailActivity detail = conversation(b);
		ListView rows = detail.findViewById(R.id.lv_rank_list);
		detail.findViewById(R.id.send_btn).performClick();
		assertEquals("请填写发送内容", ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "你好", "f004在吗" }) {
			// The count is taken before each send so the await waits for exactly one new row: 0
			// then 1, then 1 then 2.
			int n = rows.getAdapter().getCount();
			((EditText) detail.findViewById(R.id.editText1)).setText(text);
			detail.findViewById(R.id.send_btn).performClick();
			await(() -> rows.getAdapter().getCount() == n + 1);
		}

		becomeCurrent(b);
		MyApplication app = (MyApplication) ctx;
		// As b, the service's fetch is awaited until the app counts the two unread letters from a,
		// which the fetch also marks read on the server.
		runLetterService(() -> app.getAllLetterNum() == 2);
		assertEquals(2, readLettersTo(b));
		// Opening the conversation with a shows both fetched letters and drops the app's unread
		// total back to 0.
		ListView received = conversation(a).findViewById(R.id.lv_rank_list);
		assertEquals(2, received.getAdapter().getCount());
		assertEquals(0, app.getAllLetterNum());
	}

	@Test
	public void letterServerRefusesStaysInConversationMarkedUnsent() throws Exception {
		MyUserInfo nobody = newUser();
		// Points the conversation at id 999999, which the test expects the server to refuse; the
		// refused letter still gets its row, marked unsent.
		nobody.data.id = 999999;
		LetterDetailActivity detail = conversation(nobody);
		ListView rows = detail.findViewById(R.id.lv_rank_list);
		((EditText) detail.findViewById(R.id.editText1)).setText("在吗");
		detail.findViewById(R.id.send_btn).performClick();
		await(() -> rows.getAdapter().getCount() == 1);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("发送失败，请重新发送！"));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_unsend).getVisibility());
	}

	@Test
	public void letterServiceAddsLaterLettersToKnownConversation() {
		MyUserInfo a = newUser(), b = newUser();
		// Two rounds: a sends, then b's service fetches; round i waits until i of b's letters are
		// read on the server, that is 1 and then 2.
		for (int i = 1; i <= 2; i++) {
			send(a, b, "第" + i + "封");
			becomeCurrent(b);
			long read = i;
			runLetterService(() -> readLettersTo(b) == read);
		}
		// The second fetch must update b's existing ALLTALKS row rather than add one: a single
		// row, unreadChatsize 2 summed over both fetches, and lastChat the newer letter.
		Cursor row = new LetterSqLite(ctx, 1).getReadableDatabase()
				.rawQuery("SELECT unreadChatsize, lastChat FROM ALLTALKS where myUserId = ?", new String[] { b.data.id + "" });
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(2, row.getLong(0));
		assertEquals("第2封", row.getString(1));
	}

	/** The letters list hosted as a screen would host it, after its first refresh. */
	private ListView letterList(int rows) {
		// A plain FragmentActivity hosts the fragment; commitNow attaches it at once, so the
		// lookup below finds its list.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LetterListFragment()).commitNow();
		ListView list = host.findViewById(R.id.lv_show);
		// Both counts are awaited because the adapter's count changes before the ListView lays out
		// its children, and the tests read rows through getChildAt.
		await(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private SendPrivateLetterActivity chat(Intent intent) {
		return Robolectric.buildActivity(SendPrivateLetterActivity.class, intent).setup().get();
	}

	@Test
	public void privateLettersGoThroughChatStoreAndConversationRowsDelete() {
		final boolean[] faces = { false };
		// Reloads the config with a main-looper handler; the test goes on only after that handler
		// has received a message.
		JSONUtil.setJSONConfig(null, null, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				faces[0] = true;
			}
		});
		await(() -> faces[0]);
		MyUserInfo a = newUser(), b = newUser();
		send(b, a, "f004你好");

		becomeCurrent(a);
		ListView list = letterList(1);
		assertEquals(b.data.nickname, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// Showing the list also marks the fetched letter read on the server.
		await(() -> readLettersTo(a) == 1);
		// Tapping the row starts SendPrivateLetterActivity with b's id as "sendId"; the started
		// intent is taken from the host activity's shadow.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf((FragmentActivity) list.getContext()).getNextStartedActivity();
		assertEquals(b.data.id + "", open.getStringExtra("sendId"));
		SendPrivateLetterActivity chat = chat(open);
		ListView messages = chat.getListView();
		assertEquals(1, messages.getAdapter().getCount());
		// the face panel closes when the text field is touched, and the next tap on the face button opens it
		View panel = chat.findViewById(R.id.faceLayout);
		chat.findViewById(R.id.iv_expression).performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().height);
		chat.findViewById(R.id.et_edit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Touching the text field collapses the panel to a height of 1 pixel instead of removing
		// it.
		assertEquals(1, panel.getLayoutParams().height);
		chat.findViewById(R.id.iv_expression).performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().height);
		chat.findViewById(R.id.bt_send).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "在", "f008好久不见" }) {
			int n = messages.getAdapter().getCount();
			((EditText) chat.findViewById(R.id.et_edit)).setText(text);
			chat.findViewById(R.id.bt_send).performClick();
			await(() -> messages.getAdapter().getCount() == n + 1);
		}

		// As b, the list shows a single conversation, the one with a, and b's chat with a holds
		// the two letters a sent.
		becomeCurrent(b);
		list = letterList(1);
		assertEquals(a.data.nickname, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, chat(new Intent(ctx, SendPrivateLetterActivity.class).putExtra("sendId", a.data.id + ""))
				.getListView().getAdapter().getCount());
		// The row's right-hand button deletes the conversation both from the list and from the
		// chat store.
		list.getChildAt(0).findViewById(R.id.item_right).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new ChatRecondService(ctx).getChatList(b.data.id + "", 0, 10).isEmpty());
	}

	@Test
	public void chatStoreKeepsListsAndPagesChatsPerPairOfUsers() {
		// JunitTest seeds the chat store; the assertions below depend on the data these calls
		// write, in this order.
		JunitTest probe = new JunitTest();
		probe.setContext(ctx);
		probe.save();
		probe.addChat();
		probe.addLetter();
		probe.querySendId();
		probe.queryTableById();
		probe.queryAllTable();
		ChatRecondService store = new ChatRecondService(ctx);
		// The first row of local user 1061's conversation list is the one with 1063, carrying its
		// nickname and latest content.
		ChatListInfo from1063 = store.getChatList("1061", 0, 10).get(0);
		assertEquals("tester2", from1063.getNameNick());
		assertEquals("f009f010f009added", from1063.getContent());
		assertTrue(store.findSendId("1063", "1061"));
		assertEquals(3, store.getCount("1061", "1063"));
		// queryChatInfos(me, other, page, size) pages newest first: with 3 chats and size 2, page
		// 1 holds the two newest, page 2 the remaining one and page 3 nothing.
		List<ChatInfo> newest = store.queryChatInfos("1061", "1063", 1, 2), oldest = store.queryChatInfos("1061", "1063", 2, 2);
		assertEquals("f010f011f009", newest.get(0).getContent());
		assertEquals("f009f010f009added", newest.get(1).getContent());
		assertEquals(1, oldest.size());
		assertEquals("f004f003f008", oldest.get(0).getContent());
		assertTrue(store.queryChatInfos("1061", "1063", 3, 2).isEmpty());
		List<ChatInfo> sent = store.queryChatInfos("1063", "1061", 1, 5);
		assertEquals(2, sent.size());
		assertEquals("2014", sent.get(0).getTime());
		assertEquals("1061", store.getChatList("1063", 0, 10).get(0).getSendId());

		// a second local user with the same party: letters each way change its row alone
		store.saveSendLetter("1062", "1063", "to 1063", "2015");
		store.saveSendLetter("1062", "1063", "again", "2016");
		assertEquals("f009f010f009added", store.getChatList("1061", 0, 10).get(0).getContent());
		// A received letter arrives in the server's JSON form, parsed by Gson into a
		// GsonChatListInfo holding a user and its chats.
		store.saveFromLetter("1062", Arrays.asList(new Gson().fromJson(
				"{\"user\":{\"fromUserId\":1063,\"fromNickName\":\"tester2\"},\"chats\":[{\"content\":\"from 1063\",\"createTime\":\"2017\"}]}",
				GsonChatListInfo.class)));
		assertEquals("from 1063", store.getChatList("1062", 0, 10).get(0).getContent());
		assertEquals("f009f010f009added", store.getChatList("1061", 0, 10).get(0).getContent());
	}
}
