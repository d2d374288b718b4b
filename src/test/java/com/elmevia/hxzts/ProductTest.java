/*
 * Robolectric tests drive the Product and Discuss activities against the inherited `server`,
 * checking both what the screens show and which requests reached it. `openDatabase` records the
 * request log's size before each test, and `requests` reads only later entries, so each test sees
 * its own traffic. The other helpers open a product page and wait for its episode list, lay out a
 * list so its row views exist, and fire clicks or an idle scroll on it. Background loads are
 * awaited with `waitFor` conditions, except where a test must time the server going down.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.view.Discuss;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.DiscussDialog;
import com.elmevia.hxzts.window.LoginDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTestBase {

	/** Requests the server saw before this test. */
	static int seen;

	@Before
	public void openDatabase() {
		// The adapter singleton is created on the application context before any activity is
		// built, because the collect test reads favourites back through it.
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
		seen = server.getRequestLog().size();
	}

	static Product open(String bookId) {
		// `setup()` takes the activity through create, start and resume. The `bookid` extra
		// selects the product to load.
		Product product = Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", bookId)).setup().get();
		ListView list = product.findViewById(R.id.myview_list);
		// A count of 1 is not enough, because the footer row is itself counted by the adapter, as
		// the 30 + 1 check in the footer test shows.
		waitFor("the episodes of " + bookId, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return product;
	}

	/** The row view at a list position, after laying the list out tall enough to show every row. */
	static View row(ListView list, int position) {
		// A ListView has no child views until it is measured and laid out. An exact 480 x 8000
		// size makes room for every row, so `getChildAt` finds the one asked for.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// `getFirstVisiblePosition()` to get the child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int position) {
		// The row's position is passed as both its position and its id.
		list.performItemClick(row(list, position), position, position);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String rowName(ListView list, int position, int nameId) {
		return ((TextView) row(list, position).findViewById(nameId)).getText().toString();
	}

	/** Lets the list come to rest at its end, as a finger scrolling down to the footer does. */
	static void scrollToEnd(ListView list) {
		// `row(list, 0)` is called only for its layout: with 8000 px of height, every row
		// including the footer is on screen when the idle state is reported.
		row(list, 0);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** This test's requests to a path, oldest first. */
	static List<String> requests(String path) {
		List<String> log = server.getRequestLog();
		// The match is a case-insensitive prefix of the whole logged request, so a caller can pin
		// query parameters too, as with "/ProductInfo.aspx?PID=1001".
		return log.subList(seen, log.size()).stream().filter(r -> r.toLowerCase().startsWith(path.toLowerCase()))
				.collect(Collectors.toList());
	}

	/** A request of the test's own to the stand-in server (not through the app). */
	static String call(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + pathAndQuery).openConnection();
		// try-with-resources closes the reply stream. The body is decoded as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String enc(String s) throws Exception {
		// Encodes Chinese nicknames and contents as UTF-8 percent escapes for the query strings
		// built by `call`.
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void productPageShowsTheBookEpisodesTabsAndIntro() {
		Product product = open("1001");
		assertEquals("三国演义", text(product, R.id.ProductTitle));
		assertEquals("作者：罗贯中", text(product, R.id.myview_author));
		assertEquals("播音：李明远", text(product, R.id.myview_audio));
		assertEquals("价格：100", text(product, R.id.myview_price));
		assertEquals("未收听，即将收听第一集", text(product, R.id.myview_heard));
		assertEquals("分集列表 共12集(已完结)", text(product, R.id.myview_total));
		assertEquals("类别：有声小说", text(product, R.id.myview_tv11));
		assertTrue(text(product, R.id.myview_tv14).startsWith("状态：已完结\n点播："));
		assertTrue(text(product, R.id.myview_tv15).startsWith("简介：东汉末年"));
		assertTrue(((ImageView) product.findViewById(R.id.myview_cover)).getBackground() != null);
		// Exactly one info request for 1001 shows the page fetched the book once.
		assertEquals(1, requests("/ProductInfo.aspx?PID=1001").size());

		// 12 episodes fit one page of 30, so the footer goes; three are free, the rest locked
		ListView list = product.findViewById(R.id.myview_list);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("三国演义 第1集", rowName(list, 0, R.id.myviewitem_audioname));
		// Position 2 is the third and last free episode, and position 3 is the first locked one.
		// `getCreatedFromResId` tells which drawable resource built each badge.
		assertEquals(R.drawable.free, shadowOf(row(list, 2).findViewById(R.id.myviewitem_free).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lock, shadowOf(row(list, 3).findViewById(R.id.myviewitem_free).getBackground()).getCreatedFromResId());
		String first = requests("/ProductAudioList.aspx").get(0);
		// The first episode request asks for page 1, 30 rows per page, in order 0. The request
		// itself is the failure message, so a mismatch shows what was sent.
		assertTrue(first, first.contains("PID=1001") && first.contains("NP=1") && first.contains("PC=30") && first.contains("QX=0"));

		// the other episode order, and back to the first from its cached list
		product.findViewById(R.id.spin).performClick();
		// The switch fetches the other order, as the second request's `QX=1` shows, so the
		// reversed list is waited for.
		waitFor("the other order", () -> rowName(list, 0, R.id.myviewitem_audioname).equals("三国演义 第12集"));
		assertTrue(requests("/ProductAudioList.aspx").get(1).contains("QX=1"));
		product.findViewById(R.id.spin).performClick();
		// No wait is needed here: the first order's list is cached, so switching back redraws at
		// once.
		assertEquals("三国演义 第1集", rowName(list, 0, R.id.myviewitem_audioname));

		// Detail shows the intro instead of the list, and back
		product.findViewById(R.id.Detail).performClick();
		assertEquals(View.GONE, product.findViewById(R.id.myview_layout2).getVisibility());
		assertEquals(View.VISIBLE, product.findViewById(R.id.myview_scroll).getVisibility());
		product.findViewById(R.id.Detail).performClick();
		assertEquals(View.VISIBLE, product.findViewById(R.id.myview_layout2).getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.myview_layout3).getVisibility());

		// a product without the second order hides the switch
		assertEquals(View.INVISIBLE, open("1002").findViewById(R.id.spin).getVisibility());
	}

	@Test
	public void withoutANetworkTheProductPageLeavesNoWaitDialog() {
		// The network is taken away before the activity is built, so its first load already fails.
		offline();
		Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", "1001")).setup();
		// Any wait dialog the page raised must be gone once the load fails, and the empty request
		// list confirms nothing reached the server.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertTrue(requests("/ProductInfo.aspx").isEmpty());
	}

	@Test
	public void aBookWhoseCoverCannotBeFetchedStillOpens() throws Exception {
		Product product = Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", "1003")).setup().get();
		// Runs the main looper's posted work for 10 ms, so the page's first load can start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// the network goes once the book's info has come, before its cover is fetched
		while (requests("/ProductInfo.aspx?PID=1003").isEmpty()) {
			Thread.sleep(20);
		}
		// The sleep gives the info reply time to reach the page before `withServerDown`, so that
		// only later fetches meet the downed server.
		Thread.sleep(500);
		withServerDown(() -> waitFor("the book", () -> text(product, R.id.ProductTitle).equals("水浒传")));
	}

	@Test
	public void theQualitySwitchTappedBeforeTheProductArrivesWaitsForIt() {
		Product product = Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", "1001")).setup().get();
		// Tapped straight after setup, before any episode list exists.
		product.findViewById(R.id.spin).performClick();
		ListView list = product.findViewById(R.id.myview_list);
		waitFor("the episodes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Episode 1 on top shows the list still ends up in the first order after the early tap.
		assertEquals("三国演义 第1集", rowName(list, 0, R.id.myviewitem_audioname));
	}

	@Test
	public void footerLoadsTheNextPageAndTheOtherTabStartsAtPageOne() {
		Product product = open("1013");
		ListView list = product.findViewById(R.id.myview_list);
		// Book 1013 has 35 episodes: the first page holds 30 rows plus the footer.
		assertEquals(30 + 1, list.getAdapter().getCount());
		scrollToEnd(list);
		// Page 2 adds the last 5 rows: 35 episodes plus the footer gives 36.
		waitFor("page 2", () -> list.getAdapter().getCount() == 35 + 1);
		assertEquals("封神演义 第35集", rowName(list, 34, R.id.myviewitem_audioname));
		scrollToEnd(list);
		// A second scroll at the end removes the footer, leaving 35 rows, and a toast reports the
		// end of the list.
		assertEquals(35, list.getAdapter().getCount());
		assertEquals("已加载到底部。", ShadowToast.getTextOfLatestToast());

		product.findViewById(R.id.spin).performClick();
		waitFor("the other order", () -> rowName(list, 0, R.id.myviewitem_audioname).equals("封神演义 第35集"));
		List<String> lists = requests("/ProductAudioList.aspx");
		String last = lists.get(lists.size() - 1);
		// The newest list request is for the other order starting again at page 1, not at page 2
		// where the first order stopped.
		assertTrue(last, last.contains("QX=1") && last.contains("NP=1"));
		assertEquals(30, list.getAdapter().getCount());
	}

	@Test
	public void theOrderSwitchTappedWhileAPageLoadsLeavesThatPageOnItsOwnList() {
		Product product = open("1013");
		ListView list = product.findViewById(R.id.myview_list);
		scrollToEnd(list);
		// The switch is tapped while the page-2 request started by the scroll is still loading.
		product.findViewById(R.id.spin).performClick();
		// `m_IsLoaging` is the page's own loading flag; once it clears, the page-2 reply has been
		// applied.
		waitFor("page 2", () -> !product.m_IsLoaging);
		assertEquals(35 + 1, list.getAdapter().getCount());
		assertEquals("封神演义 第1集", rowName(list, 0, R.id.myviewitem_audioname));
		assertEquals("封神演义 第35集", rowName(list, 34, R.id.myviewitem_audioname));
		// No request in the other order was made, so the tap during the load never fetched it, and
		// page 2 stayed in the first order's list.
		assertTrue(requests("/ProductAudioList.aspx").stream().noneMatch(r -> r.contains("QX=1")));
	}

	@Test
	public void lockedEpisodeAsksToLogInThenSellsForPointsTheServerCharges() throws Exception {
		Product product = open("1001");
		ListView list = product.findViewById(R.id.myview_list);
		click(list, 3);
		// With no login name set, a locked row opens the login dialog and starts no player.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertNull(shadowOf(product).getNextStartedActivity());

		// Registers the reader through the server directly. Logging in is then simulated by
		// setting `LoginName` on the shared TData singleton.
		call("/UserRegister.aspx?LN=reader5&PW=pw&NN=" + enc("读者"));
		TData.getInstance().LoginName = "reader5";
		click(list, 3);
		BackDialog offer = (BackDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.ExitTV)).getText().toString().contains("《三国演义》"));
		offer.findViewById(R.id.PlayOK).performClick();
		// The new account has no points, so the buy request is refused and the book stays
		// unbought.
		waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("不足"));
		assertTrue(requests("/Alipay/BuyProduct.aspx").get(0).contains("ProductID=1001"));
		assertFalse(server.hasBought("reader5", "1001"));
		assertNull(shadowOf(product).getNextStartedActivity());

		// `givePoints` returns the new balance: 0 + 150 = 150.
		assertEquals(150, server.givePoints("reader5", 150));
		click(list, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.PlayOK).performClick();
		waitFor("the bought product", () -> text(product, R.id.myview_price).equals("价格：100 (已购买)"));
		// The price of 100 was charged: 150 - 100 = 50.
		assertEquals(50, server.getPoints("reader5"));
		assertTrue(server.hasBought("reader5", "1001"));
		List<String> infos = requests("/ProductInfo.aspx");
		// After the purchase, the newest info request carries the buyer's login, so the page
		// reloads as that user.
		assertTrue(infos.get(infos.size() - 1).contains("LN=reader5"));
		waitFor("the buyer's episode list", () -> requests("/ProductAudioList.aspx").stream().anyMatch(r -> r.contains("LN=reader5")));
		// Once the buyer's list has been reloaded, row 3 is no longer locked.
		waitFor("the reloaded list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		click(list, 3);
		Intent play = shadowOf(product).getNextStartedActivity();
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		// The player gets the audio id of the row at position 3.
		assertEquals("1001004", play.getStringExtra("audioId"));
	}

	@Test
	public void commentsArePagedAndAPostReloadsTheFirstPage() throws Exception {
		// Twenty comments are added to book 1005 before its comment page opens.
		for (int i = 1; i <= 20; i++) {
			call("/CommentsList.aspx?PID=1005&nickname=" + enc("听众" + i) + "&content=" + enc("第" + i + "条"));
		}
		Discuss discuss = Robolectric.buildActivity(Discuss.class, new Intent().putExtra("bookid", "1005")).setup().get();
		ListView list = discuss.findViewById(R.id.DiscussList);
		// a scroll before the first reply has nothing to page
		scrollToEnd(list);
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// The newest comment comes first, so the 20th posted is on top.
		assertEquals("第20条", rowName(list, 0, R.id.radioitem_tv1));
		assertEquals("听众20", rowName(list, 0, R.id.radioitem_tv2));
		scrollToEnd(list);
		// Page 2 holds only one comment, which the server already had for 1005: 20 + 1 = 21 rows.
		waitFor("the second page", () -> list.getAdapter().getCount() == 21);
		assertEquals("福尔摩斯永远的经典。", rowName(list, 20, R.id.radioitem_tv1));
		assertTrue(requests("/CommentsList.aspx?").stream().anyMatch(r -> r.contains("PID=1005") && r.contains("NP=2") && r.contains("PC=20")));

		// The top bar button opens the comment dialog.
		discuss.findViewById(R.id.topbar1_ib2).performClick();
		DiscussDialog dialog = (DiscussDialog) ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.DiscussEditText);
		dialog.findViewById(R.id.DiscussOK).performClick();
		assertEquals("您尚未输入评论内容。", ShadowToast.getTextOfLatestToast());
		// 101 characters are one over the limit, so the dialog stays open. Exactly 100 are
		// accepted below.
		edit.setText("好".repeat(101));
		dialog.findViewById(R.id.DiscussOK).performClick();
		assertEquals("评论内容请不要超过100个字。", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		edit.setText("好".repeat(100));
		dialog.findViewById(R.id.DiscussOK).performClick();
		assertFalse(dialog.isShowing());
		waitFor("the reloaded first page", () -> rowName(list, 0, R.id.radioitem_tv1).equals("好".repeat(100)));
		// No user is logged in, so the comment is posted under the guest nickname.
		assertEquals("游客", rowName(list, 0, R.id.radioitem_tv2));
		// After the post the list holds only the reloaded first page, 20 rows, not the two pages
		// shown before.
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void collectOnceAndShareTheProduct() {
		Product product = open("1001");
		product.findViewById(R.id.Collect).performClick();
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored in the local database, not on the server.
		assertTrue(DBAdapter.getInstance().selectFavorite("1001"));
		// a second page of the same book (its own toast clock) says it is collected already
		Product again = open("1001");
		again.findViewById(R.id.Collect).performClick();
		assertEquals("请勿重复收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBAdapter.getInstance().getFavoriteCount());

		product.findViewById(R.id.Share).performClick();
		// The send intent is started only after some background work, so it is waited for.
		waitFor("the send chooser", () -> shadowOf(product).peekNextStartedActivity() != null);
		Intent send = shadowOf(product).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我正在收听《三国演义》"));
		String share = requests("/Share.aspx").get(0);
		// The share is also reported to the server with `ST=8` and the product id.
		assertTrue(share, share.contains("ST=8") && share.contains("pID=1001"));
	}
}
