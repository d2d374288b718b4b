/*
 * Robolectric tests that drive the browsing screens (topics, category channels, rankings and tabs,
 * search and its results, recommended apps, feedback, settings and about) through clicks, scrolls
 * and touches, then check both what the views show and which requests reached the shared `server`.
 * Requests are read back through `queries`, which turns each logged path-and-query line into an
 * ordered name-to-value map, and `firstQuery` or `lastQuery` picks the oldest or newest one for a
 * path. Screens fill themselves asynchronously, so each test waits on a view condition with
 * `waitFor` before it asserts. List rows are checked by asking the adapter for a fresh row view
 * rather than reading on-screen children.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.service.IconClearService;
import com.elmevia.hxzts.view.About;
import com.elmevia.hxzts.view.FeedBack;
import com.elmevia.hxzts.view.MainClass;
import com.elmevia.hxzts.view.MySoftSet;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.view.Search;
import com.elmevia.hxzts.view.SearchResult;
import com.elmevia.hxzts.view.SecondClass;
import com.elmevia.hxzts.view.Soft;
import com.elmevia.hxzts.view.Topic;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lab.sodino.searchkeywordanim.KeywordsFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Relies on the inherited `server`, `waitFor` and `withServerDown`; several tests also read or set
 * static state on `TData.getInstance()`, so a screen that reads such a field is built only after
 * the field is set.
 */
public class BrowseTest extends AppTestBase {

	// ------------------------------------------------------------------ tests

	@Test
	public void topicShowsItsBriefAndBooksAndOpensOne() {
		// The three extras become the topic id, the title in the top bar and the brief shown in
		// the list header.
		Topic topic = Robolectric.buildActivity(Topic.class, topicIntent("1", "经典名著", "四大名著与古典小说，一次听个够。"))
				.setup().get();
		ListView list = topic.findViewById(R.id.TopicList);
		// An adapter on the list is the sign, used throughout these tests, that the first reply
		// has been shown.
		waitFor("the topic's books", () -> list.getAdapter() != null);
		assertEquals("经典名著", text(topic, R.id.topbar2_tv1));
		// full-width punctuation of the brief is shown half-width
		assertEquals("\t四大名著与古典小说,一次听个够。", ((TextView) topic.mHeader.findViewById(R.id.TopicBrief)).getText().toString());
		// The first page request carries the topic id as TID, a page size of 20 as PC and page 1
		// as NP.
		Map<String, String> q = lastQuery("/Productlist.aspx");
		assertEquals("1", q.get("TID"));
		assertEquals("20", q.get("PC"));
		assertEquals("1", q.get("NP"));
		// header, four books, no footer (one page)
		assertEquals(5, list.getCount());
		// Position 0 is the header view, so the first book sits at position 1.
		assertEquals("三国演义", rowText(list, 1, R.id.bookname));
		// Position 2 is the second book, which opens the product page for book 1002.
		shadowOf(list).performItemClick(2);
		assertProduct(topic, "1002");
	}

	@Test
	public void categoryChannelsAndRankingsOpenTheirPages() {
		MainClass main = Robolectric.buildActivity(MainClass.class).setup().get();
		ListView channels = main.findViewById(R.id.fenlei_pdlist);
		waitFor("the channels", () -> channels.getAdapter() != null);
		// Channel rows have no header, so position 0 is the first channel and position 1 maps to
		// classifyID "2".
		assertEquals("有声小说", rowText(channels, 0, R.id.flitem_classname));
		shadowOf(channels).performItemClick(1);
		Intent second = shadowOf(main).getNextStartedActivity();
		assertEquals(SecondClass.class.getName(), second.getComponent().getClassName());
		assertEquals("2", second.getStringExtra("classifyID"));
		assertEquals("评书", second.getStringExtra("classname"));

		// the ranking panel opens on the week; each bar button asks for its rank code once
		ListView ranks = main.findViewById(R.id.fenlei_phlist);
		// Opening the ranking panel both shows it and sends the first ProductList_zq.aspx request,
		// with CID=2 for the week.
		main.findViewById(R.id.Paihang).performClick();
		waitFor("the week ranking", () -> ranks.getAdapter() != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fenlei_paihang).getVisibility());
		assertEquals("2", lastQuery("/ProductList_zq.aspx").get("CID"));
		// The week adapter is kept so the next wait can tell when the total ranking installs a new
		// adapter in its place.
		Adapter week = ranks.getAdapter();
		main.findViewById(R.id.TotalRank).performClick();
		waitFor("the total ranking", () -> ranks.getAdapter() != week);
		assertEquals("3", lastQuery("/ProductList_zq.aspx").get("CID"));
		// The total ranking holds more rows than the week ranking in this data, which shows the
		// list really changed.
		assertTrue(ranks.getCount() > week.getCount());
		assertEquals("传统相声精选", rowText(ranks, 0, R.id.bookname));
		shadowOf(ranks).performItemClick(0);
		assertProduct(main, "1006");
		Adapter total = ranks.getAdapter();
		main.findViewById(R.id.MonthRank).performClick();
		waitFor("the month ranking", () -> ranks.getAdapter() != total);
		// The three rank codes are therefore week CID=2, total CID=3 and month CID=1.
		assertEquals("1", lastQuery("/ProductList_zq.aspx").get("CID"));
	}

	@Test
	public void categoryTopicsOpenATopicAProductOrAPage() {
		MainClass main = Robolectric.buildActivity(MainClass.class).setup().get();
		ListView topics = main.findViewById(R.id.fenlei_ztlist);
		main.findViewById(R.id.Zhuanti).performClick();
		waitFor("the topics", () -> topics.getAdapter() != null);
		// The category's topic list is fetched without the Top parameter.
		assertFalse(lastQuery("/TopicList.aspx").containsKey("Top"));
		assertEquals("经典名著", rowText(topics, 0, R.id.topicname));
		// Each topic row opens something different: row 0 a Topic screen with id, name and brief,
		// row 1 the product page of book 1005, row 2 a web page through ACTION_VIEW.
		shadowOf(topics).performItemClick(0);
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(Topic.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("topicid"));
		assertEquals("经典名著", topic.getStringExtra("topicname"));
		assertEquals("四大名著与古典小说，一次听个够。", topic.getStringExtra("topicbrief"));
		// The click report (type 3 with the topic id as TID) can reach the server after the Topic
		// screen starts, so it is waited for rather than asserted at once.
		waitFor("the topic click report", () -> server.getReports().stream()
				.anyMatch(r -> "3".equals(r.get("type")) && "1".equals(r.get("TID"))));
		shadowOf(topics).performItemClick(1);
		assertProduct(main, "1005");
		shadowOf(topics).performItemClick(2);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://if.service.example/topic/3.html", page.getDataString());
	}

	@Test
	public void categoryPageShowsTabsAndSortsAndOpensABook() {
		// The class id and name come in as extras; the name fills the top bar.
		SecondClass sc = Robolectric.buildActivity(SecondClass.class,
				new Intent().putExtra("classifyID", "1").putExtra("classname", "有声小说")).setup().get();
		RadioGroup keys = sc.findViewById(R.id.SecondClassKeys);
		// The tabs are built from the class's keys, asked for at Search.aspx with the class id as
		// CID; this class has four.
		waitFor("the class keys", () -> keys.getChildCount() == 4);
		assertEquals("有声小说", text(sc, R.id.topbar1_tv1));
		// The earliest list request is the default tab: tag 全部, the class id as CID, 20 per page,
		// page 1 and an empty Sorder.
		Map<String, String> first = firstQuery("/Productlist.aspx");
		assertEquals("全部", first.get("tag"));
		assertEquals("1", first.get("CID"));
		assertEquals("20", first.get("PC"));
		assertEquals("1", first.get("NP"));
		assertEquals("", first.get("Sorder"));
		assertEquals("1", lastQuery("/Search.aspx").get("CID"));
		assertEquals("古典", ((TextView) keys.getChildAt(1)).getText().toString());
		// These four titles are the default order, against which the two sorts are compared.
		assertEquals(List.of("三国演义", "西游记", "聊斋志异", "福尔摩斯探案集"), titles(pageList(sc, 0)));

		// newest first, then hottest first
		sc.findViewById(R.id.second_new).performClick();
		waitFor("the newest list", () -> sc.getPageData(0).getListData() != null);
		// Sorder=0 is newest first, which here reverses the default order.
		assertEquals("0", lastQuery("/Productlist.aspx").get("Sorder"));
		assertEquals(List.of("福尔摩斯探案集", "聊斋志异", "西游记", "三国演义"), titles(pageList(sc, 0)));
		sc.findViewById(R.id.second_hot).performClick();
		waitFor("the hottest list", () -> sc.getPageData(0).getListData() != null);
		// Sorder=1 is hottest first.
		assertEquals("1", lastQuery("/Productlist.aspx").get("Sorder"));
		assertEquals(List.of("三国演义", "西游记", "福尔摩斯探案集", "聊斋志异"), titles(pageList(sc, 0)));

		// a tab loads its key's books when it is shown
		keys.getChildAt(2).performClick();
		// Each tab keeps its own page data, so tab 2's list is waited for separately and its
		// request carries that tab's key as tag.
		waitFor("the detective tab", () -> sc.getPageData(2).getListData() != null);
		assertEquals("侦探", lastQuery("/Productlist.aspx").get("tag"));
		ListView detective = pageList(sc, 2);
		assertEquals(List.of("福尔摩斯探案集"), titles(detective));
		shadowOf(detective).performItemClick(0);
		assertProduct(sc, "1005");
	}

	@Test
	public void categoryPageLoadsTabsAskedForWhileBusyAndPagesEachTab() {
		SecondClass sc = Robolectric.buildActivity(SecondClass.class,
				new Intent().putExtra("classifyID", "7").putExtra("classname", "广播剧")).setup().get();
		RadioGroup keys = sc.findViewById(R.id.SecondClassKeys);
		// Class 7 has three tabs: the default, one with 11 books and one with 21.
		waitFor("the class keys", () -> keys.getChildCount() == 3);
		// the third tab (21 books) is asked for, then at once the second (11 books) while it loads
		keys.getChildAt(2).performClick();
		keys.getChildAt(1).performClick();
		// Both tabs must end up with data, so the tab asked for while another was loading is not
		// lost.
		waitFor("both tabs", () -> sc.getPageData(1).getListData() != null && sc.getPageData(2).getListData() != null);
		// Eleven books fit in one page of 20, so that tab shows no footer.
		assertEquals(11, sc.getPageData(1).getListData().count);
		assertEquals(0, pageList(sc, 1).getFooterViewsCount());
		keys.getChildAt(2).performClick();
		ListView city = pageList(sc, 2);
		// The 21-book tab loads 20 first and keeps one footer for the next page.
		assertEquals(20, sc.getPageData(2).getListData().count);
		assertEquals(1, city.getFooterViewsCount());
		// Scrolling to the footer and letting the scroll rest asks for NP=2 with the same tag; the
		// 21st book arrives and the footer goes, leaving 21 rows.
		scrollToEnd(city);
		waitFor("the second page", () -> sc.getPageData(2).getListData().count == 21);
		assertEquals("2", lastQuery("/Productlist.aspx").get("NP"));
		assertEquals("都市", lastQuery("/Productlist.aspx").get("tag"));
		assertEquals(0, city.getFooterViewsCount());
		assertEquals(21, city.getCount());
	}

	@Test
	public void searchShowsHotKeysAndSearchesAKeyOrTypedText() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		KeywordsFlow flow = search.findViewById(R.id.KeywordsFlow);
		waitFor("the hot keys", () -> flow.getChildCount() > 0);
		// Hot keys are asked for at Search.aspx with no parameters at all.
		assertTrue(lastQuery("/Search.aspx").isEmpty());
		// At most ten keys are laid out at a time.
		assertTrue(flow.getChildCount() <= 10);
		List<String> shown = flowTexts(flow);
		assertTrue(shown.contains("三国") && shown.contains("聊斋"));
		// a swipe deals the keys again
		swipe(search, 10, 10, 300, 300);
		// The new deal has the same number of keys and the same texts, possibly in another order,
		// so the texts are compared as sets.
		assertEquals(shown.size(), flow.getChildCount());
		assertEquals(new java.util.HashSet<>(shown), new java.util.HashSet<>(flowTexts(flow)));
		// nothing has the focus here: hiding the keyboard must cope with that
		assertNull(search.getCurrentFocus());
		View key = flow.getChildAt(0);
		// A key click stores its text as the search word, starts SearchResult and finishes this
		// screen.
		key.performClick();
		assertEquals(SearchResult.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertEquals(((TextView) key).getText().toString(), TData.getInstance().SearchKeyWord);
		assertTrue(search.isFinishing());

		// A fresh screen is built because the first one is already finishing.
		Search typed = Robolectric.buildActivity(Search.class).setup().get();
		// An empty box shows a toast and starts nothing.
		typed.findViewById(R.id.Search).performClick();
		assertNull(shadowOf(typed).getNextStartedActivity());
		assertEquals("搜索内容不能为空。请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) typed.findViewById(R.id.SearchEditText)).setText("岳飞");
		typed.findViewById(R.id.Search).performClick();
		assertEquals(SearchResult.class.getName(), shadowOf(typed).getNextStartedActivity().getComponent().getClassName());
		assertEquals("岳飞", TData.getInstance().SearchKeyWord);
	}

	@Test
	public void searchResultsShowTheCountPageAndSearchAgain() {
		// SearchResult reads its search word from TData, so it is set before the screen is built.
		TData.getInstance().SearchKeyWord = "广播剧";
		SearchResult result = Robolectric.buildActivity(SearchResult.class).setup().get();
		ListView list = result.findViewById(R.id.SearchResultList);
		waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Map<String, String> q = lastQuery("/Search.aspx");
		assertEquals("广播剧", q.get("Search"));
		assertEquals("1", q.get("NP"));
		assertEquals("20", q.get("PC"));
		assertEquals("当前搜索结果为:", text(result, R.id.SearchResultText));
		// The total count is shown with its unit; 21 results make a first page of 20.
		assertEquals("21个", text(result, R.id.SearchResultNum));
		assertEquals("广播剧", ((EditText) result.findViewById(R.id.SearchResultEdit)).getText().toString());
		// 20 rows plus one footer make 21 before the second page is asked for.
		assertEquals(21, list.getCount());
		scrollToEnd(list);
		// After the second page the count is still 21, but now 21 rows and no footer.
		waitFor("the second page", () -> list.getCount() == 21 && list.getFooterViewsCount() == 0);
		assertEquals("2", lastQuery("/Search.aspx").get("NP"));
		// Position 20 is the 21st result, which opens book 2021.
		assertEquals("广播剧精选 第21辑", rowText(list, 20, R.id.bookname));
		shadowOf(list).performItemClick(20);
		assertProduct(result, "2021");

		((EditText) result.findViewById(R.id.SearchResultEdit)).setText("没有这本书");
		result.findViewById(R.id.Search).performClick();
		waitFor("the second search", () -> "没有这本书".equals(lastQuery("/Search.aspx").get("Search"))
				&& "未搜索到相关内容，为您推荐以下内容".equals(text(result, R.id.SearchResultNum)));
		assertEquals("", text(result, R.id.SearchResultText));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void recommendedAppsListTheirRowsAndOpenTheLink() {
		Soft soft = Robolectric.buildActivity(Soft.class).setup().get();
		ListView list = soft.findViewById(R.id.SoftList);
		waitFor("the apps", () -> list.getAdapter() != null);
		assertEquals("应用推荐", text(soft, R.id.topbar2_tv1));
		assertEquals("掌上电台", rowText(list, 0, R.id.bookname));
		assertEquals("说明：随时收听全国电台。", rowText(list, 0, R.id.author));
		assertEquals("版本：1.2", rowText(list, 0, R.id.audio));
		// Icons load after the rows, so the wait ends once row 2's image is no longer the coverbg
		// resource.
		waitFor("the icons", () -> shadowOf(((ImageView) row(list, 2).findViewById(R.id.bookimg)).getDrawable())
				.getCreatedFromResId() != R.drawable.coverbg);
		// An app row opens its download link through ACTION_VIEW rather than a product page.
		shadowOf(list).performItemClick(1);
		Intent link = shadowOf(soft).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://if.service.example/download/soft2.apk", link.getDataString());
	}

	@Test
	public void recommendedAppsWithoutAReplyShowTheEmptyBackground() throws Exception {
		// With no reply from the server, the layout shows the nosoftrecommend background and the
		// list never gets an adapter.
		withServerDown(() -> {
			Soft soft = Robolectric.buildActivity(Soft.class).setup().get();
			View rl = soft.findViewById(R.id.MySoftRL);
			waitFor("the empty background",
					() -> rl.getBackground() != null && shadowOf(rl.getBackground()).getCreatedFromResId() == R.drawable.nosoftrecommend);
			assertNull(((ListView) soft.findViewById(R.id.SoftList)).getAdapter());
		});
	}

	@Test
	public void feedbackIsSentWithThePhoneModelAndAFailureIsSaid() {
		// (the screen shows one toast in any 4 seconds, so each case has its own screen)
		FeedBack empty = Robolectric.buildActivity(FeedBack.class).setup().get();
		assertEquals("意见反馈", text(empty, R.id.topbar2_tv1));
		// Submitting an empty opinion shows a prompt toast and sends nothing.
		empty.findViewById(R.id.OpinionCommit).performClick();
		assertEquals("请输入您的反馈内容，以便话匣子团队更好的了解您的需求，不断优化产品", ShadowToast.getTextOfLatestToast());

		FeedBack fb = Robolectric.buildActivity(FeedBack.class).setup().get();
		((EditText) fb.findViewById(R.id.OpinionQue)).setText("希望增加睡眠定时");
		((EditText) fb.findViewById(R.id.OpinionContact)).setText("qq 12345");
		fb.findViewById(R.id.OpinionCommit).performClick();
		// The screen finishing after the submit is the sign the server accepted the feedback.
		waitFor("the thanks", fb::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的反馈意见已提交"));
		Map<String, String> sent = server.getFeedback().get(0);
		// The opinion is sent as YJ with two spaces and the phone model appended; the contact goes
		// as LX.
		assertEquals("希望增加睡眠定时  手机型号:" + android.os.Build.MODEL, sent.get("YJ"));
		assertEquals("qq 12345", sent.get("LX"));

		// the server refuses an opinion over 500 characters
		FeedBack refused = Robolectric.buildActivity(FeedBack.class).setup().get();
		((EditText) refused.findViewById(R.id.OpinionQue)).setText("很长".repeat(300));
		refused.findViewById(R.id.OpinionCommit).performClick();
		waitFor("the refusal", () -> "意见反馈失败。请稍候再试。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		// Only the accepted feedback from the earlier case is stored, and the refused screen stays
		// open.
		assertEquals(1, server.getFeedback().size());
	}

	@Test
	public void settingsClearTheCoverCacheAfterConfirming() throws Exception {
		// The folder is emptied first so its size comes only from the file written next.
		File folder = iconFolder();
		// 2048 zero bytes show as 2.00K, since 2048 / 1024 = 2.
		try (FileOutputStream out = new FileOutputStream(new File(folder, "cover1.png"))) {
			out.write(new byte[2048]);
		}
		MySoftSet set = Robolectric.buildActivity(MySoftSet.class).setup().get();
		assertEquals("2.00K", text(set, R.id.size));
		// The clean button is driven with a down and up touch pair rather than performClick.
		touch(set.findViewById(R.id.SoftClean));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_clear_Prompt),
				((TextView) confirm.findViewById(R.id.ExitTV)).getText().toString());
		confirm.findViewById(R.id.PlayOK).performClick();
		// Confirming only asks for IconClearService with action START; Robolectric records the
		// start without running it, so the test creates and starts the service itself.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IconClearService.class.getName(), started.getComponent().getClassName());
		assertEquals("START", started.getAction());
		Robolectric.buildService(IconClearService.class, started).create().startCommand(0, 1);
		// bCleanStart returning to false marks the end of the clear, after which the size reads
		// 0.00B and the percent view is hidden.
		waitFor("the clear", () -> !set.bCleanStart);
		assertEquals("0.00B", text(set, R.id.size));
		assertEquals(View.GONE, set.findViewById(R.id.percent).getVisibility());
		assertEquals(0, folder.listFiles().length);
		// The service stops itself once the folder is empty.
		assertEquals(IconClearService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// nothing left: no confirmation
		touch(set.findViewById(R.id.SoftClean));
		assertEquals("您已清空所有缓存", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the earlier confirmation, so no new dialog was opened.
		assertEquals(confirm, ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsTimedExitCountsDownUntilSwitchedOff() {
		MySoftSet set = Robolectric.buildActivity(MySoftSet.class).setup().get();
		ToggleButton slip = set.findViewById(R.id.slip);
		TextView left = set.findViewById(R.id.softTimeText);
		// Switching the toggle on opens the time dialog.
		slip.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = dialog.findViewById(R.id.TimeExitTP);
		// A time two hours from now sets a countdown of roughly 7200 seconds, well over the 3600
		// asserted.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 2);
		picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(at.get(Calendar.MINUTE));
		dialog.findViewById(R.id.TimeExitOK).performClick();
		assertTrue(TData.m_TimeMin > 3600);
		// The countdown shows as zero-padded HH:MM:SS with hour 01 or 02, depending on the seconds
		// already gone.
		waitFor("the countdown", () -> left.getText().toString().matches("0[12]:\\d\\d:\\d\\d"));
		String shown = left.getText().toString();
		waitFor("a second less", () -> !left.getText().toString().equals(shown));
		// Fixed-width, zero-padded text lets a plain string comparison show that the time went
		// down.
		assertTrue(left.getText().toString().compareTo(shown) < 0);
		assertTrue(slip.isChecked());

		slip.performClick();
		// Switching off sets m_TimeMin to -1 and unchecks the toggle; the display then falls to
		// 00:00:00.
		assertEquals(-1, TData.m_TimeMin);
		assertFalse(slip.isChecked());
		waitFor("the countdown to stop", () -> left.getText().toString().equals("00:00:00"));
	}

	@Test
	public void settingsTimedExitSwitchedOffWhileTwoTicksWaitStaysOpen() throws Exception {
		// A countdown already set before the screen opens makes it show 02:00:00 at once.
		TData.m_TimeMin = 7200;
		MySoftSet set = Robolectric.buildActivity(MySoftSet.class).setup().get();
		TextView left = set.findViewById(R.id.softTimeText);
		waitFor("the countdown", () -> left.getText().toString().equals("02:00:00"));
		((ToggleButton) set.findViewById(R.id.slip)).performClick();
		Thread.sleep(2200); // the screen is busy while two ticks come in
		// Running the ticks that queued up after the switch-off must not bring the countdown back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:00", left.getText().toString());
	}

	@Test
	public void aboutShowsTheTextWithItsLinks() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("关于软件", text(about, R.id.topbar2_tv1));
		TextView content = about.findViewById(R.id.AboutContent);
		// LinkMovementMethod is what makes the URL spans in the text clickable.
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
		List<String> urls = new ArrayList<>();
		for (URLSpan link : links) {
			urls.add(link.getURL());
		}
		assertTrue(urls.toString(), urls.contains("http://wap.appsite.example"));
		assertTrue(urls.toString(), urls.contains("mailto:service@appsite.example"));
		// The top bar's back button finishes the screen.
		about.findViewById(R.id.topbar2_ib1).performClick();
		assertTrue(about.isFinishing());
	}

	// ------------------------------------------------------------------ shared rules

	@Test
	public void aLongTopicPagesOnAndOpensEveryBookByItsPosition() {
		// Topic 6 repeats its 21 books three times, giving 60 entries over three pages of 20.
		Topic topic = Robolectric.buildActivity(Topic.class, topicIntent("6", "广播剧连播", "广播剧精选全集，循环连播。"))
				.setup().get();
		ListView list = topic.findViewById(R.id.TopicList);
		waitFor("the first page", () -> list.getAdapter() != null);
		// Each round scrolls to the end and waits for 20 more books; with the header and the
		// footer that is 42 rows, then 62.
		for (int books = 40; books <= 60; books += 20) {
			int want = books;
			scrollToEnd(list);
			waitFor(books + " books", () -> list.getCount() == want + 2);
		}
		assertEquals("3", lastQuery("/Productlist.aspx").get("NP"));
		// entries run 2001..2021 three times over: entry 59 is 2018
		shadowOf(list).performItemClick(1);
		assertProduct(topic, "2001");
		// Position 60 minus the header is index 59 counted from 0, and 59 mod 21 = 17, so the book
		// is 2001 + 17 = 2018.
		shadowOf(list).performItemClick(60);
		assertProduct(topic, "2018");
	}

	@Test
	public void pagingAskedForBeforeTheFirstReplyWaitsForIt() {
		// An empty brief is enough here; only the paging is under test.
		Topic topic = Robolectric.buildActivity(Topic.class, topicIntent("1", "经典名著", "")).setup().get();
		ListView topicList = topic.findViewById(R.id.TopicList);
		// Scrolling comes to rest before any reply arrives, while the footer is already shown.
		idleScroll(topicList);
		assertEquals(1, topicList.getFooterViewsCount());
		waitFor("the topic's books", () -> topicList.getAdapter() != null);

		TData.getInstance().SearchKeyWord = "三国";
		SearchResult result = Robolectric.buildActivity(SearchResult.class).setup().get();
		ListView resultList = result.findViewById(R.id.SearchResultList);
		idleScroll(resultList);
		waitFor("the results", () -> resultList.getAdapter() != null);
		// The search for 三国 has one result.
		assertEquals("1个", text(result, R.id.SearchResultNum));
		// Exactly one Search.aspx request was sent, so the early scroll did not ask for a second
		// page as well.
		assertEquals(1, server.getRequestLog().stream().filter(r -> r.contains("Search=")).count());
	}

	// ------------------------------------------------------------------ helpers

	private static Intent topicIntent(String id, String name, String brief) {
		return new Intent().putExtra("topicid", id).putExtra("topicname", name).putExtra("topicbrief", brief);
	}

	/**
	 * Takes the next started activity, so each call consumes one start and calls must follow the
	 * order of the clicks.
	 */
	private static void assertProduct(Activity from, String bookId) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(Product.class.getName(), next.getComponent().getClassName());
		assertEquals(bookId, next.getStringExtra("bookid"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * With a header or footer, getAdapter returns the wrapping adapter, so positions count the
	 * header.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Counts only up to the footer and assumes the list has no header.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(rowText(list, i, R.id.bookname));
		}
		return titles;
	}

	private static List<String> flowTexts(KeywordsFlow flow) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			texts.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** The ListView the pager shows for a tab of the category page. */
	private static ListView pageList(SecondClass sc, int page) {
		ViewPager pager = sc.findViewById(R.id.SecondClassViewPager);
		Adapter want = sc.getPageData(page).getSecondClassBookListAdapter();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ListView) {
				ListView list = (ListView) pager.getChildAt(i);
				Adapter a = list.getAdapter();
				// Tab lists with a footer are wrapped in a HeaderViewListAdapter, so the inner
				// adapter is compared with the tab's own.
				if (a instanceof HeaderViewListAdapter) {
					a = ((HeaderViewListAdapter) a).getWrappedAdapter();
				}
				if (a == want) {
					return list;
				}
			}
		}
		// Reached when no child of the pager shows that tab's adapter.
		throw new AssertionError("no list shown for tab " + page);
	}

	/** Scrolls the list to its last row and lets the scroll come to rest there. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// Selection moves the list only after layout, so the last visible position is awaited
		// before the scroll is declared finished.
		waitFor("the list at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		idleScroll(list);
	}

	private static void idleScroll(ListView list) {
		// Calls the list's registered scroll listener directly with SCROLL_STATE_IDLE, the event
		// these tests use to make a screen ask for its next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void swipe(Activity a, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// The up event comes 100 ms after the down at the second point, which makes a drag from
		// the first point to the second.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events hit the view at (1, 1), 50 ms apart.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The app's cover cache folder, found through the app's own cache. */
	private static File iconFolder() {
		String url = "http://if.service.example/img/probe.png";
		IconManager.getInstance().setIcon(url, android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888));
		File probe = new File(IconManager.getInstance().getIcon(url));
		File folder = probe.getParentFile();
		// Every file is deleted, the probe included, so the folder starts empty.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		return folder;
	}

	private static Map<String, String> firstQuery(String path) {
		List<Map<String, String>> all = queries(path);
		// Fails with the path in the message when no request for it was logged.
		assertFalse("no request to " + path, all.isEmpty());
		return all.get(0);
	}

	private static Map<String, String> lastQuery(String path) {
		List<Map<String, String>> all = queries(path);
		assertFalse("no request to " + path, all.isEmpty());
		return all.get(all.size() - 1);
	}

	/** The parameters of each request to the path, oldest first (the app's random token left out). */
	private static List<Map<String, String>> queries(String path) {
		List<Map<String, String>> all = new ArrayList<>();
		for (String r : server.getRequestLog()) {
			// Splitting at the first "?" only keeps any later "?" inside the query.
			String[] parts = r.split("\\?", 2);
			// Paths are compared ignoring case, so a request logged with another case still
			// counts.
			if (!parts[0].equalsIgnoreCase(path)) {
				continue;
			}
			Map<String, String> q = new LinkedHashMap<>();
			if (parts.length > 1) {
				for (String p : parts[1].split("&")) {
					int eq = p.indexOf('=');
					// Parameters with no "=" or an empty name are skipped.
					if (eq > 0) {
						// Values are URL-decoded as UTF-8 so the Chinese values compare directly
						// with the literals in the tests.
						q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
			}
			all.add(q);
		}
		return all;
	}
}
