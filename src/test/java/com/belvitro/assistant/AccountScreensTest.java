package com.belvitro.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.belvitro.assistant.activity.AboutActivity;
import com.belvitro.assistant.activity.BackPasswordActivity;
import com.belvitro.assistant.activity.ChangePswActivity;
import com.belvitro.assistant.activity.FeedBackActivity;
import com.belvitro.assistant.activity.RealInfoActivity;
import com.belvitro.assistant.activity.RegisterAccountActivity;
import com.belvitro.assistant.activity.SelectPayAccoutActivity;
import com.belvitro.assistant.activity.ServiceTextActivity;
import com.belvitro.assistant.alipay.ExternalPartner;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.MyUserInfo;
import com.belvitro.assistant.model.UserReg;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.MD5;
import com.belvitro.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends ServerCase {


	/** A new account registered on the server and saved as the current user. */
	private MyUserInfo registered(String pwd) {
		UserReg reg = new UserReg();
		reg.type = 1;
		reg.account = "u" + System.nanoTime();
		reg.pwd = MD5.Md5(pwd);
		return becomeCurrent(call(reg, JSONConfig._instance.userReg));
	}

	@Test
	public void registerSavesUserRefusesDuplicateAndChecksBeforeSending() {
		String account = "r" + System.nanoTime();
		RegisterAccountActivity a = Robolectric.setupActivity(RegisterAccountActivity.class);
		type(a, R.id.et_myaccount, account);
		clickAndToast(a, R.id.tv_register_account, "密码不能为空");
		type(a, R.id.et_mypwd, "secret");
		clickAndToast(a, R.id.tv_register_account, "请勾选 已阅读并同意《游戏鲸鱼服务条款》");
		assertNull(StubServer.find(StubServer.list("users"), "account", account));

		((CheckBox) a.findViewById(R.id.ckb)).setChecked(true);
		clickAndToast(a, R.id.tv_register_account, "注册成功");
		assertTrue(a.isFinishing());
		assertEquals(21, shadowOf(a).getResultCode());
		assertEquals(MD5.Md5("secret"), StubServer.str(StubServer.find(StubServer.list("users"), "account", account), "password"));
		assertEquals(account, MyUserInfo.GetMyUserInfo(ctx).data.account);
		assertEquals(account, ctx.getSharedPreferences("userInfo_last", 0).getString("account", ""));

		RegisterAccountActivity b = Robolectric.setupActivity(RegisterAccountActivity.class);
		type(b, R.id.et_myaccount, account);
		type(b, R.id.et_mypwd, "other");
		((CheckBox) b.findViewById(R.id.ckb)).setChecked(true);
		clickAndToast(b, R.id.tv_register_account, "该账号已被注册  注册失败，请重新注册！");
		assertFalse(b.isFinishing());
	}

	@Test
	public void forgotPasswordMailsKnownAccountOnly() {
		int mails = StubServer.list("mails").size();
		BackPasswordActivity a = Robolectric.setupActivity(BackPasswordActivity.class);
		type(a, R.id.et_myaccount, "nobody99");
		type(a, R.id.et_myemail, "player01@mail.example");
		clickAndToast(a, R.id.tv_register_account, "账号或邮箱不正确  提交失败，请重新提交！");
		assertEquals(mails, StubServer.list("mails").size());

		type(a, R.id.et_myaccount, "player01");
		clickAndToast(a, R.id.tv_register_account, "密码已发至邮箱请注意查收！");
		assertTrue(a.isFinishing());
		assertEquals("player01@mail.example", StubServer.str(
				StubServer.list("mails").get(mails).getAsJsonObject(), "to"));
	}

	@Test
	public void changePasswordChecksOldAndConfirmAndStoresNew() {
		long id = registered("secret").data.id;
		ChangePswActivity a = Robolectric.setupActivity(ChangePswActivity.class);
		type(a, R.id.et_mypsw, "wrong");
		type(a, R.id.et_mypswnew, "newpass");
		type(a, R.id.et_mypswnew2, "newpasx");
		clickAndToast(a, R.id.tv_register_account, "两次密码不一致");
		type(a, R.id.et_mypswnew2, "newpass");
		clickAndToast(a, R.id.tv_register_account, "原密码错误  密码修改失败！");

		type(a, R.id.et_mypsw, "secret");
		clickAndToast(a, R.id.tv_register_account, "密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals(MD5.Md5("newpass"), StubServer.str(StubServer.find(StubServer.list("users"), "id", id), "password"));
		assertEquals(MD5.Md5("newpass"), MyUserInfo.GetMyUserInfo(ctx).data.password);
		assertEquals(1, MyUserInfo.GetMyUserInfo(ctx).data.pwdState);
	}

	@Test
	public void feedbackIsSentAndStoredButNotEmpty() {
		long id = registered("secret").data.id;
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		clickAndToast(a, R.id.textView1, "请填写发送内容");
		String text = "希望增加更多攻略 " + System.nanoTime();
		type(a, R.id.editText1, text);
		clickAndToast(a, R.id.textView1, "发送成功");
		assertTrue(a.isFinishing());
		assertEquals(String.valueOf(id), StubServer.str(StubServer.find(StubServer.list("feedbacks"), "content", text), "userId"));
	}

	@Test
	public void payAsksRealInfoUntilSavedThenPaymentAnswersUnpaid() {
		long id = registered("secret").data.id;
		SelectPayAccoutActivity pay = Robolectric.setupActivity(SelectPayAccoutActivity.class);
		pay.findViewById(R.id.accout_light_btn).performClick();
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(RealInfoActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		RealInfoActivity info = Robolectric.setupActivity(RealInfoActivity.class);
		type(info, R.id.et_name, "张三");
		type(info, R.id.et_id, "11010119900307123X");
		type(info, R.id.et_phone, "13800000000");
		type(info, R.id.et_email, "zhang@mail.example");
		clickAndToast(info, R.id.tv_register_account, "提交成功");
		assertEquals(ExternalPartner.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("11010119900307123X", StubServer.str(StubServer.find(StubServer.list("realInfos"), "userId", id), "sid"));

		pay.findViewById(R.id.accout_light_btn).performClick();
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(ExternalPartner.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		ExternalPartner partner = Robolectric.setupActivity(ExternalPartner.class);
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertTrue(partner.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndCopiesAndTermsShowTheirPage() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("Android V1.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
		clickAndToast(about, R.id.imgmail, "已复制到剪贴板");
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("info@mail.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
		about.findViewById(R.id.imgbusiness).performClick();
		assertEquals("5550100", clip.getPrimaryClip().getItemAt(0).getText().toString());
		about.findViewById(R.id.imgurl).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.studio.example", web.getDataString());

		RegisterAccountActivity reg = Robolectric.setupActivity(RegisterAccountActivity.class);
		reg.toServiceTextBtn(null);
		ServiceTextActivity terms = Robolectric.buildActivity(ServiceTextActivity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(JSONConfig._instance.sources + "term.html?t="));
		assertTrue(HttpUtil.getResponse(url, "").contains("服务条款"));
	}

	@Test
	public void registerChecksAccountEmailAndPhoneBeforeSending() {
		int users = StubServer.list("users").size();
		RegisterAccountActivity a = Robolectric.setupActivity(RegisterAccountActivity.class);
		type(a, R.id.et_mypwd, "secret");
		((CheckBox) a.findViewById(R.id.ckb)).setChecked(true);
		type(a, R.id.et_myaccount, "abc12");
		clickAndToast(a, R.id.tv_register_account, "输入的账号(6-32字符)格式不正确");
		type(a, R.id.et_myaccount, "测试账号"); // wide characters count 2: long enough, wrong format
		clickAndToast(a, R.id.tv_register_account, "输入的账号格式不正确,至少6位(数字或字母)");
		type(a, R.id.et_myaccount, "r" + System.nanoTime());
		type(a, R.id.et_myemail, "me@mail");
		clickAndToast(a, R.id.tv_register_account, "输入的邮箱地址格式不正确");
		type(a, R.id.et_myemail, "me@mail.example");
		type(a, R.id.et_myphone, "1380000000");
		clickAndToast(a, R.id.tv_register_account, "输入的手机地址格式不正确");
		assertEquals(users, StubServer.list("users").size());
	}

	@Test
	public void feedbackCounterCountsDownAndCutsTextAt150() {
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		TextView hint = a.findViewById(R.id.textView3);
		type(a, R.id.editText1, "x".repeat(120));
		assertEquals("(还可输入30字)", hint.getText().toString());
		type(a, R.id.editText1, "y".repeat(151));
		assertEquals("y".repeat(150), ((EditText) a.findViewById(R.id.editText1)).getText().toString());
		assertEquals("(还可输入0字)", hint.getText().toString());
	}

	@Test
	public void payNeedsLoginAndRealInfoChecksFieldsBeforeSending() {
		SelectPayAccoutActivity pay = Robolectric.setupActivity(SelectPayAccoutActivity.class);
		clickAndToast(pay, R.id.accout_light_btn, "还没登陆，请先登陆");
		assertNull(shadowOf(pay).getNextStartedActivity());

		int saved = StubServer.list("realInfos").size();
		RealInfoActivity a = Robolectric.setupActivity(RealInfoActivity.class);
		clickAndToast(a, R.id.tv_register_account, "真实姓名不能为空");
		type(a, R.id.et_name, "张三");
		type(a, R.id.et_id, "11010119900307123");
		clickAndToast(a, R.id.tv_register_account, "证件号码未输入或输入格式不正确");
		type(a, R.id.et_id, "11010119900307123X");
		type(a, R.id.et_phone, "1380000000");
		clickAndToast(a, R.id.tv_register_account, "联系电话未输入或输入格式不正确");
		type(a, R.id.et_phone, "13800000000");
		type(a, R.id.et_email, "zhang@mail");
		clickAndToast(a, R.id.tv_register_account, "输入的邮箱地址格式不正确");
		assertEquals(saved, StubServer.list("realInfos").size());
	}
}
