/*
 * Checks the app's background behaviour under Robolectric: online-time reports from
 * ContainerService, pausing and resuming the stream and the radio when the network drops or a call
 * comes in, SD card removal, and the exit paths. Each test builds only the screens and services it
 * needs. It then checks the reports the StubServer recorded since the test began, along with
 * started and stopped services, dialogs, toasts and notifications. Passing time is simulated by
 * moving TData start times back and by posting ticks straight to the online timer's handler.
 * Robolectric only records service starts, so the tests build ContainerService themselves from
 * those intents, in the order the app asked for them.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TimePicker;

import com.elmevia.hxzts.client.NotificationService;
import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.logic.OnLineTimeSend;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.media.radio.RadioPlayer;
import com.elmevia.hxzts.service.AudioDownLoadService;
import com.elmevia.hxzts.service.ContainerService;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.HomePage;
import com.elmevia.hxzts.view.MySoftSet;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.RadioHeart;
import com.elmevia.hxzts.view.RadioSlidingMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Relies on AppTestBase to reset the app's singletons, database handles and storage state before
 * each test, while one server runs for the whole class.
 */
public class BackgroundTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The last service start the app asked for with this class and action. */
	private static Intent started(Class<?> service, String action) {
		// A null action matches any action. Later matches overwrite earlier ones, so with two
		// OnLineTimeSend starts (open, then close) the close intent is returned.
		Intent found = null;
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(service.getName())
					&& (action == null || action.equals(i.getAction()))) {
				found = i;
			}
		}
		// The assertion ends the test when the app never asked for this service, so callers can
		// use the result without a null check.
		assertNotNull("started " + service.getSimpleName() + " " + action, found);
		return found;
	}

	/** The server's reports before this test. */
	private int earlier;

	/**
	 * The server lives across the whole class, so its report list still holds what earlier tests
	 * sent; each test reads only the reports after this index.
	 */
	@Before
	public void countEarlierReports() {
		// For example, if three reports are already there, earlier is 3 and reports() starts its
		// sublist at index 3.
		earlier = server.getReports().size();
	}

	/**
	 * Keeps the type "2" reports whose isquit matches. The tests use "0" for the periodic report
	 * and "1" for the report sent when the app closes.
	 */
	private List<Map<String, String>> reports(String isquit) {
		List<Map<String, String>> found = new ArrayList<>();
		// The sublist runs from earlier to the current size, so reports that arrive later show up
		// on the next call; the waitFor loops depend on this.
		for (Map<String, String> r : server.getReports().subList(earlier, server.getReports().size())) {
			if ("2".equals(r.get("type")) && isquit.equals(r.get("isquit"))) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * The handler that OnLineTimeSend's one-second timer posts to, taken from a tick waiting in the
	 * main queue (the test stands in for the passing seconds through it).
	 */
	private static Handler onlineTicks() throws Exception {
		// Walks the main queue's private linked list of pending messages by reflection, because
		// the timer's handler is not reachable from the test.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		// Polls for up to 10 s, every 200 ms, because the timer's first tick may not be queued yet
		// when the service has only just started.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Holds the queue's monitor while walking the list, so a message posted from another
			// thread does not change the links mid-walk.
			synchronized (queue) {
				for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
					// Messages without a target are skipped. Matching on the class-name prefix
					// also accepts handlers declared inside OnLineTimeSend.
					if (m.getTarget() != null
							&& m.getTarget().getClass().getName().startsWith(OnLineTimeSend.class.getName())) {
						return m.getTarget();
					}
				}
			}
			sleep(200);
		}
		// fail throws, so the return after it is never reached.
		fail("no tick of the online timer");
		return null;
	}

	/**
	 * Turns the checked InterruptedException into an unchecked one so the helper can be used
	 * inside lambdas and loops without throws clauses.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * setup() takes the activity through its start-up callbacks. The services started along the
	 * way are then cleared, so started() and runStartedServices see only what later steps request.
	 */
	private static ActivityController<ViewNavigarion> navigation() {
		ActivityController<ViewNavigarion> c = Robolectric.buildActivity(ViewNavigarion.class).setup();
		shadowOf(app()).clearStartedServices();
		return c;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Both players are shared instances that outlive a test, so stopping them keeps playback from
	 * carrying into the next test.
	 */
	@After
	public void stopPlayers() {
		StreamMediaPlayer.getInstance().close();
		RadioPlayer.getInstance().stop();
	}

	/** The Play screen streaming the first free episode of a book, as the product page opens it. */
	private static Play streaming() {
		// Called on the database adapter that AppTestBase set to be reopened in this test's data
		// folder, before Play needs it.
		DBAdapter.getInstance().onCreate(app());
		// Every media source reports 60000 ms of length and no preparation delay, so the shadow
		// player prepares as soon as it is asked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(app(), Play.class).putExtra("audioId", "1001001")
				.putExtra("cover", "http://if.service.example/img/cover1001.png").putExtra("productid", "1001")
				.putExtra("productname", "三国演义").putExtra("seconds", "").putExtra("volumenum", "12")
				.putExtra("QXindex", 0);
		Play play = Robolectric.buildActivity(Play.class, intent).setup().get();
		// Playback starts only after the looper runs, so the helper idles until the player reports
		// playing before returning the screen.
		waitFor("the stream playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		return play;
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The order mobile, Wi-Fi, active is the order network() expects, so the snapshot can be
	 * handed back to it to restore the connection.
	 */
	private static NetworkInfo[] networkNow() {
		return new NetworkInfo[] { connectivity().getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
				connectivity().getNetworkInfo(ConnectivityManager.TYPE_WIFI), connectivity().getActiveNetworkInfo() };
	}

	/** Takes the network away (null) or gives it back, and lets the system say so. */
	private static void network(NetworkInfo[] mobileWifiActive) {
		// With null, both mobile and Wi-Fi are marked disconnected and there is no active network;
		// otherwise the three given infos are put back, nulls included.
		ShadowConnectivityManager cm = shadowOf(connectivity());
		if (mobileWifiActive == null) {
			cm.setActiveNetworkInfo(null);
			for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
				cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true,
						NetworkInfo.State.DISCONNECTED));
			}
		} else {
			cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileWifiActive[0]);
			cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, mobileWifiActive[1]);
			cm.setActiveNetworkInfo(mobileWifiActive[2]);
		}
		// The extra is true only when the network is being taken away. Idling the main looper
		// afterwards lets the app's receivers act before the caller checks anything.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, mobileWifiActive == null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlineTimeIsReportedEveryTenMinutesAndOnExit() throws Exception {
		ViewNavigarion navi = Robolectric.buildActivity(ViewNavigarion.class).setup().get();
		HomePage home = (HomePage) navi.getLocalActivityManager().getActivity("HomePage");
		ServiceController<ContainerService> service = Robolectric
				.buildService(ContainerService.class, started(ContainerService.class, "OnLineTimeSend"))
				.create().startCommand(0, 1);

		// ten minutes pass: the start time moves back and the one-second timer ticks 601 times
		TData.getInstance().onlineStartTime -= 10 * 60 * 1000;
		// Located before any ticks are sent, so the handler is the one the running timer actually
		// uses.
		Handler ticks = onlineTicks();
		// Each message is one tick. They run when waitFor idles the main looper, not here.
		for (int i = 0; i < 600; i++) {
			ticks.sendEmptyMessage(1);
		}
		waitFor("the ten-minute report", () -> !reports("0").isEmpty());
		Map<String, String> tick = reports("0").get(0);
		// The expected "10" matches the 600000 ms (10 × 60 × 1000) by which the start time was
		// moved back, read as whole minutes.
		assertEquals("10", tick.get("onlinetime"));
		// Only one periodic report is expected for these ticks.
		assertEquals(1, reports("0").size());

		// The back key on the home tab opens the exit dialog; ExitOK confirms it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ExitOK).performClick();
		// started() returns the newest OnLineTimeSend intent, which is the close request made by
		// the exit.
		Intent close = started(ContainerService.class, "OnLineTimeSend");
		assertEquals("CLOSE_ONLINETIMESEND", close.getStringExtra("KEY"));
		// Delivered to the same service instance with a new start id, as the system does with a
		// second start.
		service.withIntent(close).startCommand(0, 2);
		waitFor("the closing report", () -> !reports("1").isEmpty());
		Map<String, String> last = reports("1").get(0);
		assertTrue(Integer.parseInt(last.get("upflow")) > 0);
		assertTrue(Integer.parseInt(last.get("downflow")) > 0);
		assertEquals("1", last.get("onlinetime"));
		// Once the service has stopped itself, the looper is idled and the test waits longer than
		// one tick, so any timer still running would have left a tick queued.
		waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
		sleep(1500);
		assertFalse(ticks.hasMessages(1));
	}

	@Test
	public void aTabletWithWifiAndNoMobileRadioReportsItsOnlineTimeOnExit() {
		// No earlier start command: the close request alone must still send the closing report on
		// a device whose mobile network info is null.
		wifiOnly();
		Robolectric.buildService(ContainerService.class, new Intent(app(), ContainerService.class)
				.setAction("OnLineTimeSend").putExtra("KEY", "CLOSE_ONLINETIMESEND")).create().startCommand(0, 1);
		waitFor("the closing report", () -> !reports("1").isEmpty());
	}

	@Test
	public void startPageStartsThePushClientWithTheIcon() {
		hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
		// The start screen finishes once its version check is done, and only then are its started
		// services checked.
		waitFor("the version check", start::isFinishing);
		Intent push = started(NotificationService.class, null);
		assertEquals(R.drawable.icon, push.getIntExtra("notificationIcon", 0));
		// A non-null result means the manifest declares a service that this exact intent resolves
		// to.
		assertNotNull(app().getPackageManager().resolveService(push, 0));
	}

	@Test
	public void lostNetworkPausesTheStreamAndItsReturnResumesIt() {
		navigation();
		streaming();
		// Saved so that the connection can be restored exactly as it was before it is taken away.
		NetworkInfo[] active = networkNow();
		network(null);
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		// While the network is gone, the screen shows a dialog with a NetOK button.
		Dialog noNet = ShadowDialog.getLatestDialog();
		assertTrue(noNet.isShowing());
		assertNotNull(noNet.findViewById(R.id.NetOK));
		network(active);
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());
		assertFalse(noNet.isShowing());
	}

	@Test
	public void onAWifiOnlyDeviceLostNetworkPausesTheStreamAndItsReturnResumesIt() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// The mobile slot is null, modelling a tablet with no mobile radio.
		NetworkInfo[] active = { null, wifi, wifi }; // a tablet without a mobile radio
		network(active);
		navigation();
		streaming();
		// Only Wi-Fi is taken down here, because network(null) would also insert a disconnected
		// mobile info, which this device does not have.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		network(active);
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());
	}

	@Test
	public void lostNetworkOrACallStopsTheRadioAndItsEndReportsTheListeningAndPlaysOn() {
		navigation();
		// setT(1) is called before the radio screens are built.
		TData.getInstance().setT(1);
		RadioSlidingMenu menu = Robolectric.buildActivity(RadioSlidingMenu.class).setup().get();
		// The radio tab is registered in the local activity manager under its class name.
		RadioHeart heart = (RadioHeart) menu.getLocalActivityManager().getActivity(RadioHeart.class.getName());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		heart.findViewById(R.id.RadioPlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor("the radio playing", () -> RadioPlayer.getInstance().isPlaying());
		NetworkInfo[] active = networkNow();
		// Sent once before any call, as in the answered-call test; after that the call states are
		// changed only on the shadow telephony manager.
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
		// Each row pairs an interruption with its end: first the network going and returning, then
		// a ringing call followed by idle.
		Runnable[][] stopAndResume = { { () -> network(null), () -> network(active) },
				{ () -> phone.setCallState(TelephonyManager.CALL_STATE_RINGING),
						() -> phone.setCallState(TelephonyManager.CALL_STATE_IDLE) } };
		for (Runnable[] interruption : stopAndResume) {
			// Runs the ContainerService commands queued so far, so leftovers from the previous
			// round do not count toward this round's two reports.
			runStartedServices();
			// After the 7000 ms shift, the listening report is expected to carry duration "7",
			// which is seconds.
			TData.getInstance().radioStartTime -= 7000; // 7 s of listening
			interruption[0].run();
			assertFalse(RadioPlayer.getInstance().isPlaying());
			sleep(1100); // the interruption does not count as listening
			int before = server.getReports().size();
			interruption[1].run();
			waitFor("the radio playing again", () -> RadioPlayer.getInstance().isPlaying());
			runStartedServices();
			// Exactly two new reports are expected: a type 1 listening report, then a type 4
			// report.
			waitFor("the listening report and the click", () -> server.getReports().size() == before + 2);
			assertEquals("1", server.getReports().get(before).get("type"));
			assertEquals("7", server.getReports().get(before).get("duration"));
			assertEquals("4", server.getReports().get(before + 1).get("type"));
		}
	}

	/** Runs the ContainerService commands the app asked for, in order, as the system would. */
	private static void runStartedServices() {
		// getNextStartedService removes each intent as it returns it, so every command runs once.
		// Intents for other services are dropped.
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(ContainerService.class.getName())) {
				// A fresh service instance is built for each intent, always with start id 1.
				Robolectric.buildService(ContainerService.class, i).create().startCommand(0, 1);
			}
		}
	}

	@Test
	public void removedSdCardClosesTheApp() {
		ActivityController<ViewNavigarion> c = navigation();
		ViewNavigarion navi = c.get();
		// Kept to check that the shutdown replaces the TData instance.
		TData before = TData.getInstance();
		// The removal broadcast alone must close the screens, stop the download service and show
		// the toast.
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		waitFor("the screens to close", navi::isFinishing);
		assertEquals("话匣子无法获得您的SD卡的信息，软件即将退出", ShadowToast.getTextOfLatestToast());
		assertTrue(navi.getLocalActivityManager().getActivity("HomePage").isFinishing());
		assertEquals(AudioDownLoadService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNotSame(before, TData.getInstance());
	}

	@Test
	public void answeredCallPausesTheStreamUntilItEnds() {
		// The Play screen is kept so that its pause button can be clicked later.
		Play play = streaming();
		// Sent before the call states change, and the looper is idled so the app's receiver runs
		// first.
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());

		// a call while the listener has paused leaves it paused
		play.findViewById(5).performClick();
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The call ending must not resume playback that the listener paused.
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
	}

	@Test
	public void exitEndsTheAppAndHideLeavesTheRunningNotification() {
		ActivityController<ViewNavigarion> c = navigation();
		ViewNavigarion navi = c.get();
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// ExitHide sends the user to the home screen instead of closing the app.
		ShadowDialog.getLatestDialog().findViewById(R.id.ExitHide).performClick();
		Intent home = shadowOf(navi).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Only once the navigation is stopped in the background is notification 7 expected.
		c.pause().stop();
		assertNotNull(shadowOf(notifications()).getNotification(7));
		// Coming back to the front removes every notification.
		c.restart().start().resume();
		assertEquals(0, shadowOf(notifications()).size());

		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ExitOK).performClick();
		assertEquals("CLOSE_ONLINETIMESEND", started(ContainerService.class, "OnLineTimeSend").getStringExtra("KEY"));
		Intent exit = shadowOf(navi).getNextStartedActivity();
		assertEquals(ViewNavigarion.class.getName(), exit.getComponent().getClassName());
		// the navigation is on top, so the exit code reaches it through onNewIntent
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// The exit intent is delivered through onNewIntent, where the navigation finishes and
		// stops the download service.
		c.newIntent(exit);
		assertTrue(navi.isFinishing());
		assertEquals(AudioDownLoadService.class.getName(),
				shadowOf(navi).getNextStoppedService().getComponent().getClassName());
		// After destroy, no notification may remain.
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void timedExitClosesEveryScreenAndCodeTwoGoesOffline() {
		ActivityController<ViewNavigarion> c = navigation();
		ViewNavigarion navi = c.get();
		TData before = TData.getInstance();
		// Called directly, as a timer would call it, with the program-exit code.
		ExitManager.exit(navi, ExitManager.CODE_EXIT_PROGRAM, true, true);
		waitFor("the screens to close", navi::isFinishing);
		assertTrue(navi.getLocalActivityManager().getActivity("HomePage").isFinishing());
		assertEquals(AudioDownLoadService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNotSame(before, TData.getInstance());
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(notifications()).size());

		// without a network, the play button offers the downloads: code 2
		ActivityController<ViewNavigarion> c2 = navigation();
		ViewNavigarion navi2 = c2.get();
		network(null);
		navi2.findViewById(R.id.navi_play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.NetOK).performClick();
		// The start request that NetOK made is delivered back through onNewIntent, but this time
		// the navigation must stay open.
		c2.newIntent(shadowOf(navi2).getNextStartedActivity());
		assertFalse(navi2.isFinishing());
		// The navigation opens the downloads screen instead of finishing.
		assertEquals(DownLoadView.class.getName(), shadowOf(navi2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitAfterTheOfflineChoiceReportsTheTimeOnline() throws Exception {
		hxzts start = Robolectric.buildActivity(hxzts.class).setup().get();
		waitFor("the version check", start::isFinishing);
		// The UID set during start-up must reappear in the closing report.
		String uid = TData.getInstance().UID;
		assertFalse(uid.isEmpty());
		ActivityController<ViewNavigarion> c = Robolectric.buildActivity(ViewNavigarion.class).setup();
		ServiceController<ContainerService> service = Robolectric
				.buildService(ContainerService.class, started(ContainerService.class, "OnLineTimeSend"))
				.create().startCommand(0, 1);
		Handler ticks = onlineTicks();
		// Moved back by 300000 ms, so the closing report is expected to say "5" minutes.
		TData.getInstance().onlineStartTime -= 5 * 60 * 1000; // five minutes online

		NetworkInfo[] active = networkNow();
		network(null);
		c.get().findViewById(R.id.navi_play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.NetOK).performClick(); // 离线收听: code 2
		c.newIntent(shadowOf(c.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		sleep(1500);
		// A tick is still queued, so choosing offline listening did not stop the online timer.
		assertTrue(ticks.hasMessages(1));

		network(active);
		// The downloads screen is built from the intent the navigation started.
		DownLoadView offline = Robolectric.buildActivity(DownLoadView.class, shadowOf(c.get()).getNextStartedActivity())
				.setup().get();
		shadowOf(offline).clickMenuItem(R.id.MENU_EXIT);
		ShadowDialog.getLatestDialog().findViewById(R.id.ExitOK).performClick();
		service.withIntent(started(ContainerService.class, "OnLineTimeSend")).startCommand(0, 2);
		waitFor("the closing report", () -> !reports("1").isEmpty());
		// The closing report counts the whole five minutes, including the time spent offline.
		assertEquals("5", reports("1").get(0).get("onlinetime"));
		assertEquals(uid, reports("1").get(0).get("UID"));
		waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
		sleep(1500);
		// After the service stops itself, no tick may remain queued.
		assertFalse(ticks.hasMessages(1));
	}

	@Test
	public void sleepTimerLeavesTheOnlineReportsRunning() throws Exception {
		Robolectric.buildActivity(ViewNavigarion.class).setup();
		Robolectric.buildService(ContainerService.class, started(ContainerService.class, "OnLineTimeSend"))
				.create().startCommand(0, 1);
		Handler ticks = onlineTicks();

		MySoftSet set = Robolectric.buildActivity(MySoftSet.class).setup().get();
		set.findViewById(R.id.slip).performClick();
		Dialog timeExit = ShadowDialog.getLatestDialog();
		((TimePicker) timeExit.findViewById(R.id.TimeExitTP))
				.setCurrentHour((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
		timeExit.findViewById(R.id.TimeExitOK).performClick();
		// m_TimeMin is set once the timed exit is confirmed.
		assertTrue(TData.m_TimeMin > 0);
		set.findViewById(R.id.slip).performClick();
		// A second click on the switch turns the timer off again, which is stored as -1.
		assertEquals(-1, TData.m_TimeMin);

		shadowOf(Looper.getMainLooper()).idle();
		sleep(1500);
		// Setting and cancelling the sleep timer leaves the online timer ticking.
		assertTrue(ticks.hasMessages(1));
	}
}
