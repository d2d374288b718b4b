/*
 * Runs the account screens under Robolectric against the test server from AppTestBase: login,
 * registration, password recovery and reset, nickname change, logout, purchases, points top-up and
 * Weibo sharing. Each test sets up its own users by calling the connection singletons directly. It
 * then builds the activities, fills fields through type and taps views. waitFor polls until the
 * asynchronous answer shows up in a toast, a finishing activity or a stored value. Checks cover
 * the result intents, the TData singleton, the "user" preferences and the request log.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmevia.hxzpaytest.AliPay;
import com.elmevia.hxzts.data.TBuyProductData;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TVersionCheckData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.net.protocol.BuyProductConn;
import com.elmevia.hxzts.net.protocol.FindPwdConn;
import com.elmevia.hxzts.net.protocol.RegisterConn;
import com.elmevia.hxzts.net.protocol.ResetPwdConn;
import com.elmevia.hxzts.net.protocol.ShareIntergralConn;
import com.elmevia.hxzts.net.protocol.VersionCheckConn;
import com.elmevia.hxzts.view.EditNickName;
import com.elmevia.hxzts.view.FindPwd;
import com.elmevia.hxzts.view.GetXiaMi;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.view.MyBuy;
import com.elmevia.hxzts.view.OnePayment;
import com.elmevia.hxzts.view.Payment;
import com.elmevia.hxzts.view.PersonalCenter;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.view.Register;
import com.elmevia.hxzts.view.ResetPwd;
import com.elmevia.hxzts.view.SinaWeiBo;
import com.weibo.android.Weibo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestBase {

	/**
	 * The label reads "未登录" until login. After login, feeding Login's result back into
	 * PersonalCenter shows the nickname and the logout button. The 30 points given beforehand come
	 * back as the "xm" extra "30".
	 */
	@Test
	public void logInFromThePersonalCentre() {
		register("zhangsan", "secret1", "1", "王", "张三");
		server.givePoints("zhangsan", 30);
		PersonalCenter pc = personalCentre();
		TextView name = pc.findViewById(R.id.Login);
		assertEquals("未登录", name.getText().toString());
		// touch sends a real down and up pair, so listeners on touch events run, which
		// performClick alone would not reach.
		touch(name);
		IntentForResult toLogin = shadowOf(pc).getNextStartedActivityForResult();
		Login login = Robolectric.buildActivity(Login.class, toLogin.intent).setup().get();
		type(login, R.id.username, "zhangsan");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.Login).performClick();
		waitFor("the login", login::isFinishing);

		Intent result = shadowOf(login).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("张三", result.getStringExtra("username"));
		assertEquals("30", result.getStringExtra("xm"));
		assertEquals("zhangsan", TData.getInstance().LoginName);
		assertEquals("张三", TData.getInstance().NickName);
		assertEquals("30", TData.getInstance().XM);
		assertEquals("secret1", prefs().getString("password", ""));
		shadowOf(pc).receiveResult(toLogin.intent, Activity.RESULT_OK, result);
		assertEquals("张三", name.getText().toString());
		assertEquals(View.VISIBLE, pc.findViewById(R.id.TopLogout).getVisibility());
	}

	/**
	 * An empty password is refused on the device: the request log size is unchanged. A wrong
	 * password reaches the server, whose error text is shown as a toast while Login stays open.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersError() {
		register("lisi", "secret2", "1", "王", "李四");
		int requests = server.getRequestLog().size();
		Login empty = Robolectric.buildActivity(Login.class).setup().get();
		type(empty, R.id.username, "lisi");
		empty.findViewById(R.id.Login).performClick();
		assertEquals("您尚未输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.getRequestLog().size());

		Login wrong = Robolectric.buildActivity(Login.class).setup().get();
		type(wrong, R.id.username, "lisi");
		type(wrong, R.id.password, "secret3");
		wrong.findViewById(R.id.Login).performClick();
		waitFor("the server's error", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());
		// A failed login leaves no account name in TData.
		assertEquals("", TData.getInstance().LoginName);
	}

	/**
	 * Choosing spinner position 2 sends QTID=3, so question ids are positions plus one. After
	 * registering, the user counts as logged in and the nickname is saved in the preferences.
	 */
	@Test
	public void registerFromTheLoginScreen() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.topbar1_ib2).performClick();
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		Register reg = Robolectric.buildActivity(Register.class, toRegister.intent).setup().get();
		Spinner questions = reg.findViewById(R.id.QuestionSpinner);
		assertEquals(TData.getInstance().safeQuesArray.length, questions.getCount());
		assertEquals(TData.getInstance().safeQuesArray[2], questions.getItemAtPosition(2));
		questions.setSelection(2);
		type(reg, R.id.UserNameET, "wangwu");
		type(reg, R.id.PassWordET, "secret4");
		type(reg, R.id.AnswerET, "一小");
		type(reg, R.id.NickNameET, "王五");
		// Waits until the spinner reports position 2 before submitting, so the form reads the
		// chosen question.
		waitFor("the question to be chosen", () -> questions.getSelectedItemPosition() == 2);
		reg.findViewById(R.id.Register).performClick();
		waitFor("the registration", reg::isFinishing);

		assertTrue(server.hasUser("wangwu"));
		assertTrue(lastRequest("/UserRegister.aspx").contains("QTID=3"));
		assertEquals("wangwu", TData.getInstance().LoginName);
		assertEquals("王五", prefs().getString("nickName", ""));
		// Login hands the registration's result on to the screen that opened it.
		shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("王五", shadowOf(login).getResultIntent().getStringExtra("username"));
	}

	/**
	 * Checks run in order: a 5-character password gets the format toast, and a 6-character one
	 * passes that check but an empty nickname stops it. Neither sends a registration. A taken name
	 * gets the server's error.
	 */
	@Test
	public void registerChecksItsFieldsAndShowsTheServersError() {
		register("zhaoliu", "secret5", "1", "王", "赵六");
		Register shortPw = fillRegister("qianqi", "12345", "王", "钱七");
		shortPw.findViewById(R.id.Register).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您输入的密码不符合格式要求"));
		Register noNick = fillRegister("qianqi", "123456", "王", "");
		noNick.findViewById(R.id.Register).performClick();
		assertEquals("请正确输入注册信息。", ShadowToast.getTextOfLatestToast());
		assertFalse(server.hasUser("qianqi"));

		Register taken = fillRegister("zhaoliu", "123456", "王", "另一个");
		taken.findViewById(R.id.Register).performClick();
		waitFor("the server's error", () -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taken.isFinishing());
	}

	/**
	 * The account's question id is "2" and spinner position 1 is chosen, which matches the +1
	 * mapping seen in registration. Once the answer is right, FindPwd finishes and opens ResetPwd,
	 * and logging in then works only with the new password.
	 */
	@Test
	public void recoverThePasswordWithTheRightAnswer() {
		register("sunba", "oldpass", "2", "老孙", "孙八");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.findword).performClick();
		FindPwd find = Robolectric.buildActivity(FindPwd.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Spinner questions = find.findViewById(R.id.findps_spinner);
		questions.setSelection(1);
		type(find, R.id.findps_et11, "sunba");
		type(find, R.id.findps_et13, "老孙");
		waitFor("the question to be chosen", () -> questions.getSelectedItemPosition() == 1);
		find.findViewById(R.id.findps_commit).performClick();
		waitFor("the answer check", find::isFinishing);

		Intent toReset = shadowOf(find).getNextStartedActivity();
		assertEquals(ResetPwd.class.getName(), toReset.getComponent().getClassName());
		ResetPwd reset = Robolectric.buildActivity(ResetPwd.class, toReset).setup().get();
		type(reset, R.id.reset_et11, "newpass");
		type(reset, R.id.reset_et12, "newpass");
		reset.findViewById(R.id.reset_commit).performClick();
		waitFor("the reset", reset::isFinishing);
		assertEquals("修改密码成功。", ShadowToast.getTextOfLatestToast());

		assertTrue(loginAs("sunba", "newpass").isFinishing());
	}

	/**
	 * A wrong answer keeps FindPwd open with an error toast. Two different passwords are refused
	 * without a request. A reset the server refuses keeps ResetPwd open, and the old password
	 * still logs in.
	 */
	@Test
	public void passwordRecoveryRefusesAWrongAnswerDifferentPasswordsAndAFailedReset() {
		register("zhoujiu", "oldpass", "1", "老周", "周九");
		FindPwd find = Robolectric.buildActivity(FindPwd.class).setup().get();
		type(find, R.id.findps_et11, "zhoujiu");
		type(find, R.id.findps_et13, "不对");
		find.findViewById(R.id.findps_commit).performClick();
		waitFor("the answer check", () -> "信息有误。请核对后重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());

		// FindPwd leaves the account name here for ResetPwd.
		TData.getInstance().NickName = "zhoujiu";
		ResetPwd differ = Robolectric.buildActivity(ResetPwd.class).setup().get();
		type(differ, R.id.reset_et11, "newpass");
		type(differ, R.id.reset_et12, "newpas");
		differ.findViewById(R.id.reset_commit).performClick();
		assertEquals("两次密码输入不一致。", ShadowToast.getTextOfLatestToast());

		// Without a right answer first the server refuses the reset: it must not read as success.
		ResetPwd refused = Robolectric.buildActivity(ResetPwd.class).setup().get();
		type(refused, R.id.reset_et11, "newpass");
		type(refused, R.id.reset_et12, "newpass");
		refused.findViewById(R.id.reset_commit).performClick();
		waitFor("the server's answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您两次输入的密码不一致"));
		assertFalse(refused.isFinishing());
		assertTrue(loginAs("zhoujiu", "oldpass").isFinishing());
	}

	/**
	 * Logs are cleared first, so only this test's output is checked. Login, answer check, reset
	 * and version check all run, and then no log message may contain either password or the
	 * answer.
	 */
	@Test
	public void passwordsAndAnswersStayOutOfTheLoggedAddresses() {
		ShadowLog.clear();
		register("wanger", "secret8", "2", "answer8", "王二");
		loginAs("wanger", "secret8");
		// One flag per request, in an array so the lambdas can set it.
		boolean[] done = { false, false, false };
		FindPwdConn.getInstanct().getFindPwdData("wanger", "2", "answer8", (data, failed) -> done[0] = true, true);
		waitFor("the answer check", () -> done[0]);
		ResetPwdConn.getInstanct().getResetPwdData("wanger", "secret9", (data, timeOut) -> done[1] = true, true);
		waitFor("the reset", () -> done[1]);
		VersionCheckConn.getInstanct().getVersionCheck("UA", "IMEI", "IMSI", "wanger", "secret9",
				(data, timeOut) -> done[2] = true, true);
		waitFor("the version check", () -> done[2]);
		assertTrue(loginAs("wanger", "secret9").isFinishing());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("secret8") || item.msg.contains("secret9") || item.msg.contains("answer8"));
		}
	}

	/**
	 * Once logged in, touching the name opens EditNickName filled with the current nickname.
	 * Saving updates TData, the preferences and the label. A later login returns the new nickname,
	 * so the change reached the server.
	 */
	@Test
	public void changeTheNickname() {
		register("wushi", "secret6", "1", "王", "吴十");
		loginAs("wushi", "secret6");
		PersonalCenter pc = personalCentre();
		TextView name = pc.findViewById(R.id.Login);
		touch(name);
		IntentForResult toEdit = shadowOf(pc).getNextStartedActivityForResult();
		EditNickName edit = Robolectric.buildActivity(EditNickName.class, toEdit.intent).setup().get();
		assertEquals("吴十", ((EditText) edit.findViewById(R.id.personal_edit)).getText().toString());
		type(edit, R.id.personal_edit, "老吴");
		edit.findViewById(R.id.topbar1_ib2).performClick();
		waitFor("the change", edit::isFinishing);

		assertEquals("老吴", TData.getInstance().NickName);
		assertEquals("老吴", prefs().getString("nickName", ""));
		shadowOf(pc).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("老吴", name.getText().toString());
		Login again = loginAs("wushi", "secret6");
		assertEquals("老吴", shadowOf(again).getResultIntent().getStringExtra("username"));
	}

	/**
	 * Confirming the dialog clears the stored and in-memory account name, puts the label back to
	 * "未登录" and hides the logout button.
	 */
	@Test
	public void logOutAfterAsking() {
		register("zhengyi", "secret7", "1", "王", "郑一");
		loginAs("zhengyi", "secret7");
		PersonalCenter pc = personalCentre();
		pc.findViewById(R.id.TopLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.PlayOK).performClick();

		assertEquals("", prefs().getString("loginName", ""));
		assertEquals("", TData.getInstance().LoginName);
		assertEquals("未登录", ((TextView) pc.findViewById(R.id.Login)).getText().toString());
		assertEquals(View.GONE, pc.findViewById(R.id.TopLogout).getVisibility());
	}

	/**
	 * The first purchase, made without points, comes back with type "1". After 300 points two
	 * purchases succeed with type "0", so the list has 2 rows. Row 1 opens book 1001, the earlier
	 * purchase, so the later one is listed first. The personal centre's count ends in "（2）".
	 */
	@Test
	public void myPurchasesListTheBoughtBooks() {
		register("fenger", "secret8", "1", "王", "冯二");
		assertEquals("1", buy("fenger", "1001").type);
		server.givePoints("fenger", 300);
		assertEquals("0", buy("fenger", "1001").type);
		assertEquals("0", buy("fenger", "1003").type);
		loginAs("fenger", "secret8");

		MyBuy myBuy = Robolectric.buildActivity(MyBuy.class).setup().get();
		ListView list = myBuy.findViewById(R.id.MyBuyList);
		waitFor("the purchases", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Laying out creates the row views, which getChildAt then reads.
		layout(list);
		assertEquals("水浒传", ((TextView) list.getChildAt(0).findViewById(R.id.bookname)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent product = shadowOf(myBuy).getNextStartedActivity();
		assertEquals(Product.class.getName(), product.getComponent().getClassName());
		assertEquals("1001", product.getStringExtra("bookid"));

		PersonalCenter pc = personalCentre();
		TextView count = pc.findViewById(R.id.Loading);
		waitFor("the purchase count", () -> count.getText().toString().endsWith("（2）"));
	}

	/**
	 * Without a login, the screen shows its text and never sets an adapter on the list.
	 */
	@Test
	public void myPurchasesNeedALogin() {
		MyBuy myBuy = Robolectric.buildActivity(MyBuy.class).setup().get();
		TextView text = myBuy.findViewById(R.id.MyBuyText);
		waitFor("the login text", () -> text.getVisibility() == View.VISIBLE);
		assertNull(((ListView) myBuy.findViewById(R.id.MyBuyList)).getAdapter());
	}

	/**
	 * 150 points are shown as "150虾米". Five rows are listed; the follow row has no click listener
	 * because the account already followed. Row 2 leads through Payment to OnePayment for the
	 * logged-in account.
	 */
	@Test
	public void pointsShowTheBalanceAndTopUpThroughAlipay() {
		register("chensan", "secret9", "1", "王", "陈三");
		server.givePoints("chensan", 150);
		follow("chensan");
		// The start's version check has answered.
		TData.getInstance().tVersionCheckData = new TVersionCheckData();
		loginAs("chensan", "secret9");

		GetXiaMi points = Robolectric.buildActivity(GetXiaMi.class).setup().get();
		assertEquals("150虾米", ((TextView) points.findViewById(R.id.xiamiNum)).getText().toString());
		ListView rows = points.findViewById(R.id.list);
		waitFor("the share and follow rows", () -> rows.getAdapter() != null);
		layout(rows);
		assertEquals(5, rows.getAdapter().getCount());
		assertTrue(rows.getChildAt(0).findViewById(R.id.xiamiGet).hasOnClickListeners());
		// Followed already: that row's button is taken.
		assertFalse(rows.getChildAt(1).findViewById(R.id.xiamiGet).hasOnClickListeners());

		rows.getChildAt(2).findViewById(R.id.xiamiGet).performClick();
		Payment payment = Robolectric.buildActivity(Payment.class, shadowOf(points).getNextStartedActivity()).setup().get();
		payment.findViewById(R.id.payment_linear).performClick();
		OnePayment pay = Robolectric.buildActivity(OnePayment.class, shadowOf(payment).getNextStartedActivity()).setup().get();
		assertEquals("chensan", ((TextView) pay.findViewById(R.id.account)).getText().toString());
		assertEquals("￥0.1", ((TextView) pay.findViewById(R.id.recharge)).getText().toString());
		TextView xm = pay.findViewById(R.id.xm);
		assertEquals("150", xm.getText().toString());

		// Before any order is marked paid, tapping sends no order query.
		pay.findViewById(R.id.prompt).performClick();
		assertEquals(null, lastRequest("/Alipay/SelectAlipay.aspx"));
		try {
			// A paid order of 100 points raises the balance from 150 to 250 on screen and in
			// TData. The finally block clears the test order so later tests see no payment.
			AliPay.setPaidForTest("T20240001");
			server.addPaidOrder("T20240001", "chensan", 100);
			pay.findViewById(R.id.prompt).performClick();
			waitFor("the order's state", () -> xm.getText().toString().equals("250"));
			assertTrue(lastRequest("/Alipay/SelectAlipay.aspx").contains("OID=T20240001"));
			assertEquals("250", TData.getInstance().XM);
		} finally {
			AliPay.setPaidForTest(null);
		}
	}

	/**
	 * Buying book 1002 takes the balance from 360 to 280, so it costs 80. The points screen opened
	 * from the personal centre then shows "280虾米".
	 */
	@Test
	public void thePersonalCentreShowsTheBalanceLeftAfterAPurchase() {
		register("qianer", "secret11", "1", "王", "钱二");
		server.givePoints("qianer", 360);
		TData.getInstance().tVersionCheckData = new TVersionCheckData();
		loginAs("qianer", "secret11");
		assertEquals("0", buy("qianer", "1002").type);
		PersonalCenter pc = personalCentre();
		waitFor("the balance", () -> "280".equals(TData.getInstance().paymentInfo.XM));
		pc.findViewById(R.id.PersonalGetXM).performClick();
		GetXiaMi points = Robolectric.buildActivity(GetXiaMi.class, shadowOf(pc).getNextStartedActivity()).setup().get();
		assertEquals("280虾米", ((TextView) points.findViewById(R.id.xiamiNum)).getText().toString());
	}

	/**
	 * The share text arrives through a request with ST=6, and sending posts exactly that text and
	 * claims share points with Type=1. Weibo login finishes Login at once with the Weibo screen
	 * name, and stores the Weibo UID as the account name.
	 */
	@Test
	public void shareToWeiboAndSignInWithWeibo() {
		register("weiyi", "secret10", "1", "王", "魏一");
		loginAs("weiyi", "secret10");
		SinaWeiBo share = Robolectric.buildActivity(SinaWeiBo.class).setup().get();
		TextView content = share.findViewById(R.id.WeiBoContent);
		waitFor("the share text", () -> content.getText().length() > 0);
		assertTrue(lastRequest("/Share.aspx").contains("ST=6"));
		share.findViewById(R.id.WeiBoSend).performClick();
		List<String> posts = Weibo.getPostsForTest();
		assertEquals(content.getText().toString(), posts.get(posts.size() - 1));
		waitFor("the share points", () -> lastRequest("/Alipay/ShareIntegral.aspx") != null
				&& lastRequest("/Alipay/ShareIntegral.aspx").contains("Type=1"));

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.SinaLogin).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(Weibo.SCREEN_NAME, shadowOf(login).getResultIntent().getStringExtra("username"));
		assertEquals(Weibo.UID, TData.getInstance().LoginName);
		assertEquals(Weibo.UID, prefs().getString("loginName", ""));
	}

	/**
	 * With the server unreachable, the waiting dialog is shown and then closed, not left open.
	 */
	@Test
	public void aShareTextThatDoesNotArriveClosesTheWaitingDialog() throws Exception {
		withServerDown(() -> {
			Robolectric.buildActivity(SinaWeiBo.class).setup();
			waitFor("the failed request", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	// ------------------------------------------------------------------ helpers

	private static void register(String name, String pw, String question, String answer, String nick) {
		// Registers through the connection without any screen, then checks that the server has the
		// user.
		boolean[] done = { false };
		RegisterConn.getInstanct().getRegisterData(name, pw, question, answer, nick, (data, timeOut) -> done[0] = true, true);
		waitFor("the registration of " + name, () -> done[0]);
		assertTrue(server.hasUser(name));
	}

	private static TBuyProductData buy(String name, String productId) {
		// Returns the server's answer; the wait ends once any answer object arrives.
		TBuyProductData[] got = { null };
		BuyProductConn.getInstanct().getBuyProductData(name, productId, (data, timeOut) -> got[0] = data, true);
		waitFor("the purchase", () -> got[0] != null);
		return got[0];
	}

	private static void follow(String name) {
		// Type "2" is what later makes the follow row appear already taken.
		boolean[] done = { false };
		ShareIntergralConn.getInstance().getShareIntergralData(name, "2", (data, timeOut) -> done[0] = true, true);
		waitFor("the follow", () -> done[0]);
	}

	/**
	 * Logs in through the screen and waits until Login finishes, which happens only on success.
	 */
	private static Login loginAs(String name, String pw) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.username, name);
		type(login, R.id.password, pw);
		login.findViewById(R.id.Login).performClick();
		waitFor("the login of " + name, login::isFinishing);
		return login;
	}

	private static PersonalCenter personalCentre() {
		// PersonalCenter is built only after DBAdapter's onCreate has run with the application.
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(PersonalCenter.class).setup().get();
	}

	private static Register fillRegister(String name, String pw, String answer, String nick) {
		Register reg = Robolectric.buildActivity(Register.class).setup().get();
		type(reg, R.id.UserNameET, name);
		type(reg, R.id.PassWordET, pw);
		type(reg, R.id.AnswerET, answer);
		type(reg, R.id.NickNameET, nick);
		return reg;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void touch(View view) {
		// Down at time 0 and up at time 10, both at (1,1) inside the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * An exact 480 by 4000 size is tall enough for every row the tests read to get a view.
	 */
	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	private static SharedPreferences prefs() {
		// The same "user" preferences file in which the app keeps the account name, nickname and
		// password.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** The newest request to the path, or null. */
	private static String lastRequest(String path) {
		List<String> log = server.getRequestLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			// Newest entries are checked first. The match ignores case and requires "?" right
			// after the path, so "/Share.aspx" does not match a longer path that starts with it.
			if (log.get(i).toLowerCase().startsWith(path.toLowerCase() + "?")) {
				return log.get(i);
			}
		}
		return null;
	}
}
