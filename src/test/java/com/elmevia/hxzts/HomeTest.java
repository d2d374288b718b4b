/*
 * Robolectric tests that drive the start activity, the guide, the tabbed navigation and its home
 * page against the inherited test server, and check which activity each path starts. Loads run
 * asynchronously, so tests poll with waitFor and then read started intents from activity or
 * application shadows. Server state, its request log and its click reports are shared through the
 * static server. The paging helpers work together: homeWithTwoPages and scrollToTheEnd trigger the
 * home list's footer load, and lastQuery reads back the page that was requested.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.view.Guide;
import com.elmevia.hxzts.view.HomePage;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.view.Search;
import com.elmevia.hxzts.window.ExitDialog;
import com.elmevia.hxzts.view.Topic;
import com.elmevia.hxzts.window.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {

	@Test
	public void newUserGetsAUidAndTheGuide() {
		// Confirms the manifest makes hxzts the launcher activity, so the rest of the test starts
		// where a real launch would.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(hxzts.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		// The version check finishes asynchronously, and the start activity only finishes once it
		// has decided where to go next.
		waitFor("the version check", start::isFinishing);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(Guide.class.getName(), next.getComponent().getClassName());
		String uid = DBAdapter.getInstance().selectUser();
		// A first launch must have stored a user id that is neither empty nor "0".
		assertTrue(uid.length() > 0 && !uid.equals("0"));

		Guide guide = Robolectric.buildActivity(Guide.class, next).setup().get();
		// The first swipe must leave the guide open and the second must finish it and open the
		// navigation.
		swipeLeft(guide);
		assertTrue(!guide.isFinishing());
		swipeLeft(guide);
		assertTrue(guide.isFinishing());
		assertEquals(ViewNavigarion.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapOnTheGuidesCornerOpensTheNavigationOnce() {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		View flipper = guide.findViewById(R.id.GuideViewFlipper);
		// A short tap at (20, 20), released 80 ms later, on the flipper.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 20, 20, 0));
		assertTrue(guide.isFinishing());
		assertEquals(ViewNavigarion.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// A second poll must find nothing, so the tap starts the navigation exactly once.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void updateStatesAskOrForceAndAKnownUserGoesHome() {
		// The database is opened and a user inserted first, so the start finds an existing user
		// and skips the guide.
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
		DBAdapter.getInstance().insertUser("100077");
		// Per the test name, state "2" offers an optional update whose cancel button lets the
		// start continue to the navigation.
		server.setUpdateState("2");
		hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
		waitFor("the offered update", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.UpdateCancel).performClick();
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(ViewNavigarion.class.getName(), next.getComponent().getClassName());

		server.setUpdateState("1");
		// Clears the recorded dialogs so the wait below cannot match the first UpdateDialog.
		ShadowDialog.reset();
		Robolectric.buildActivity(hxzts.class).setup();
		waitFor("the forced update", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.UpdateCancel).performClick();
		// Cancelling a forced update (state "1") kills the app's process instead of continuing.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Moves the shared server off the forcing state before any later test uses it.
		server.setUpdateState("3");
	}

	@Test
	public void withoutNetworkTheStartOffersOfflineUse() {
		offline();
		hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
		waitFor("the no-network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.select_offline),
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The neutral button is the offline choice, and it leads to the download screen.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor("the offline screen", start::isFinishing);
		assertEquals(DownLoadView.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDeviceWithoutAMobileRadioStartsOnWifi() {
		// With no mobile radio reported, the start must still reach the guide over wifi.
		wifiOnly();
		hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
		waitFor("the version check", start::isFinishing);
		assertEquals(Guide.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrollingToTheFooterLoadsTheNextPageUntilTheLast() {
		ListView list = homeWithTwoPages().findViewById(R.id.HomePageList);
		// Scrolling to the footer in homeWithTwoPages must have requested page 2 of the product
		// list.
		assertEquals("2", lastQuery("/ProductList_zq.aspx", "NP"));
		int bothPages = list.getAdapter().getCount();
		scrollToTheEnd(list);
		assertEquals("已加载到底部。", ShadowToast.getTextOfLatestToast());
		// The count drops by one because the footer row is removed once the last page is reached.
		assertEquals(bothPages - 1, list.getAdapter().getCount()); // the footer is gone
	}

	@Test
	public void aReopenedHomePageOpensTheTappedBookAfterASecondPage() {
		HomePage home = homeWithTwoPages();
		String firstBook = home.getData().books[0].id;

		ViewNavigarion again = Robolectric.buildActivity(ViewNavigarion.class).setup().get();
		// The home page comes back from the navigation's LocalActivityManager under the key
		// "HomePage".
		HomePage cached = (HomePage) again.getLocalActivityManager().getActivity("HomePage");
		// Earlier starts are cleared so the poll below sees only the intent from this click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		((ListView) cached.findViewById(R.id.HomePageList)).performItemClick(null, 1, 0);
		assertEquals(firstBook, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getStringExtra("bookid"));
	}

	/** A new navigation's home page, after scrolling to its footer has loaded the second page. */
	private static HomePage homeWithTwoPages() {
		ViewNavigarion navi = Robolectric.buildActivity(ViewNavigarion.class).setup().get();
		HomePage home = (HomePage) navi.getLocalActivityManager().getActivity("HomePage");
		ListView list = home.findViewById(R.id.HomePageList);
		// A count above 2 is taken as the sign that the first page has arrived.
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int firstPage = list.getAdapter().getCount();
		scrollToTheEnd(list);
		// The second page has loaded once the count grows past the first page's count.
		waitFor("the second page", () -> list.getAdapter().getCount() > firstPage);
		return home;
	}

	private static void scrollToTheEnd(ListView list) {
		// A 40000-pixel-tall layout creates enough rows that the footer is laid out as visible,
		// which the list's idle-scroll handling needs before it loads more.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40000);
		// No real scroll happens, so the list's private scroll listener is fetched by reflection
		// and told directly that scrolling stopped.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String lastQuery(String path, String name) {
		// Keeps the last matching request, so a later page request wins over the first.
		String last = null;
		for (String request : server.getRequestLog()) {
			if (request.startsWith(path + "?")) {
				last = request;
			}
		}
		// The dummy scheme and host turn the logged path and query into an absolute URI that Uri
		// can parse.
		return android.net.Uri.parse("http://x" + last).getQueryParameter(name);
	}

	@Test
	public void carouselTapOpensTheTopicAndReportsTheClick() {
		ViewNavigarion navi = Robolectric.buildActivity(ViewNavigarion.class).setup().get();
		HomePage home = (HomePage) navi.getLocalActivityManager().getActivity("HomePage");
		waitFor("the topics", () -> home.topicData != null);
		// The carousel flipper sits inside the list, so it is looked up through the list.
		ViewFlipper flipper = ((ListView) home.findViewById(R.id.HomePageList)).findViewById(R.id.HomePageViewFlipper);
		// Showing child 0 makes the tap refer to topicInfos[0].
		flipper.setDisplayedChild(0);
		flipper.performClick();
		Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Topic.class.getName(), topic.getComponent().getClassName());
		assertEquals(home.topicData.topicInfos[0].id, topic.getStringExtra("topicid"));
		// The click report is sent asynchronously: a report with type "3" and this topic's TID
		// must reach the server.
		waitFor("the click report", () -> server.getReports().stream().anyMatch(
				r -> "3".equals(r.get("type")) && home.topicData.topicInfos[0].id.equals(r.get("TID"))));
	}

	@Test
	public void bottomNavigationSwitchesTabsPlaysTheRecordAndAsksBeforeLeaving() {
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication()); // as the start does
		ViewNavigarion navi = Robolectric.buildActivity(ViewNavigarion.class).setup().get();
		LinearLayout container = navi.findViewById(R.id.navi_container);
		// Each tab places its child activity's decor view as the container's first child.
		navi.findViewById(R.id.navi_fenlei).performClick();
		assertEquals(navi.getLocalActivityManager().getActivity("MainClass").getWindow().getDecorView(),
				container.getChildAt(0));
		navi.findViewById(R.id.navi_personal).performClick();
		assertEquals(navi.getLocalActivityManager().getActivity("PersonalCenter").getWindow().getDecorView(),
				container.getChildAt(0));

		navi.findViewById(R.id.navi_play).performClick();
		// With no play record stored, the play button only shows a toast.
		assertEquals(navi.getString(R.string.no_play), ShadowToast.getTextOfLatestToast());
		TPlayRecordData record = new TPlayRecordData();
		record.bookId = "1001";
		record.fileId = "100101";
		record.volumenum = "1";
		// Once a record exists, the same button opens the player.
		DBAdapter.getInstance().insertPlayRecord(record);
		navi.findViewById(R.id.navi_play).performClick();
		assertEquals(Play.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());

		shadowOf(navi).clickMenuItem(R.id.MENU_SEARCH);
		assertEquals(Search.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
		// Back is delivered directly to onKeyDown and must show the exit dialog rather than leave.
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
	}

	private static void swipeLeft(Guide guide) {
		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0);
		MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0);
		// onFling is called directly with a move from x 300 to x 100 and a negative x velocity,
		// which is a leftward swipe.
		guide.onFling(from, to, -1000, 0);
	}

	@Test
	public void homePageListsBooksAndTheCarousel() {
		ViewNavigarion navi = Robolectric.buildActivity(ViewNavigarion.class,
				new Intent().putExtra("tag", "HomePage")).setup().get();
		HomePage home = (HomePage) navi.getLocalActivityManager().getActivity("HomePage");
		ListView list = home.findViewById(R.id.HomePageList);
		waitFor("the book list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		waitFor("the headlines", () -> ((TextView) home.findViewById(R.id.home_notice)).getText().length() > 0);
		// The list is measured and laid out explicitly so its row views exist for getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Row 1 is the first book, because the carousel occupies position 0.
		View first = list.getChildAt(1);
		assertTrue(((TextView) first.findViewById(R.id.bookname)).getText().length() > 0);
		list.performItemClick(first, 1, 0);
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Product.class.getName(), product.getComponent().getClassName());
		assertNotNull(product.getStringExtra("bookid"));
	}
}
