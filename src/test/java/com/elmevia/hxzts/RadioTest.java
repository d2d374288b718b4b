/*
 * Robolectric tests cover the radio screens: the RadioSlidingMenu host, which embeds a station
 * activity chosen by TData's `T` value, then the programme list, DJ brief, chat room and note
 * dialog, and the radio channel of the HxzMediaPlayer singleton. The screens share state through
 * the TData singleton, which tests set directly (`T`, `LoginName`, `UID`, `NickName`) before
 * opening or using a screen. `openStation` comes first in most tests; further screens are built
 * from the Intent the last click started. Server traffic is checked as decoded parameter maps,
 * read from the request log from an index taken before the action.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramDJBriefData;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.service.ContainerService;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.view.ProgramChatRoom;
import com.elmevia.hxzts.view.ProgramDJBrief;
import com.elmevia.hxzts.view.ProgramList;
import com.elmevia.hxzts.view.RadioCity;
import com.elmevia.hxzts.view.RadioHeart;
import com.elmevia.hxzts.view.RadioSlidingMenu;
import com.elmevia.hxzts.window.RadioNoteDailog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class RadioTest extends AppTestBase {

	/** Station 1 of the stand-in's data: start, programme, DJ. */
	private static final String[][] HEART = { { "00:00", "夜色温柔", "小雨" }, { "06:00", "早安时光", "阿杰" },
			{ "09:00", "午间书场", "老周" }, { "12:00", "午后音乐", "小雨" }, { "18:00", "心情热线", "阿杰" },
			{ "22:00", "晚安故事", "林溪" } };

	/**
	 * Set by `openStation`; tests read the embedded body from it and send it the back key.
	 */
	private RadioSlidingMenu menu;

	@Before
	public void audioPlays() {
		// the shadowed MediaPlayer plays any cache file for a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopRadio() {
		// Stopping the shared player here keeps one test's radio from still playing when the next
		// starts.
		if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
			HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_RADIO);
		}
	}

	/** The sliding menu on station t, with its station screen's programme loaded. */
	private Activity openStation(int t) {
		// `T` is set before the host is built, because the host picks the embedded station from
		// it.
		TData.getInstance().setT(t);
		menu = Robolectric.buildActivity(RadioSlidingMenu.class).setup().get();
		// The station activity is found in the host's LocalActivityManager under its class name.
		Activity station = menu.getLocalActivityManager().getActivity(
				(t == 1 ? RadioHeart.class : RadioCity.class).getName());
		TextView now = (TextView) station.findViewById(t == 1 ? R.id.RadioNowProgram : R.id.Radio2NowProgram);
		waitFor("the programme on air", () -> now.getText().length() > 0);
		return station;
	}

	private static void tap(View v) {
		// Only an ACTION_UP at (0, 0) is sent, with no ACTION_DOWN; the waits after each tap show
		// the play buttons react to it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the app started last, checked to be of class screen. */
	private static Intent nextScreen(Class<? extends Activity> screen) {
		// `getNextStartedActivity` removes the intent from the queue, so each started screen is
		// checked once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T follow(Class<T> screen) {
		// The activity is built from the started intent, so the extras the app put in reach it.
		return Robolectric.buildActivity(screen, nextScreen(screen)).setup().get();
	}

	/** Runs the ContainerService commands the screens started, as the system would. */
	private static void runStartedServices() {
		Intent i;
		// Drains every queued service start, giving each its own ContainerService with flags 0 and
		// start id 1.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(ContainerService.class, i).create().startCommand(0, 1);
		}
	}

	/** Parameters of the requests to path (any case) the server saw from index from on. */
	private static List<Map<String, String>> requests(int from, String path) {
		List<Map<String, String>> found = new ArrayList<>();
		List<String> log = server.getRequestLog();
		for (String r : log.subList(from, log.size())) {
			// Only the first '?' splits, so `parts[0]` is the path alone and the query stays
			// whole.
			String[] parts = r.split("\\?", 2);
			if (parts[0].equalsIgnoreCase(path)) {
				Map<String, String> q = new HashMap<>();
				// A request with no query still adds an empty map, so the count of matching
				// requests stays right.
				for (String kv : parts.length > 1 ? parts[1].split("&") : new String[0]) {
					String[] p = kv.split("=", 2);
					if (p.length == 2) { // the app's random token has no value
						// Values are URL-decoded as UTF-8, keys are kept as logged, and a repeated
						// key keeps its last value. Comparing with `Map.of` then demands the exact
						// parameter set.
						q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
					}
				}
				found.add(q);
			}
		}
		return found;
	}

	private static void register(String loginName, String nickName) throws Exception {
		try (InputStream in = new URL("http://api.example/UserRegister.aspx?LN=" + loginName + "&PW=pw&NN="
				+ URLEncoder.encode(nickName, "UTF-8")).openStream()) {
			// The reply is read to its end, so the account exists before the test goes on.
			in.readAllBytes();
		}
	}

	@Test
	public void hostEmbedsTheStationOfTSwitchesStoppingItAndBackClearsTheData() {
		RadioHeart heart = (RadioHeart) openStation(1);
		ViewGroup body = (ViewGroup) menu.findViewById(R.id.sliding_body);
		// The station's decor view is the first child of the host's body.
		assertSame(heart.getWindow().getDecorView(), body.getChildAt(0));
		tap(heart.findViewById(R.id.RadioPlay));
		waitFor("the heart station playing", () -> HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));

		heart.findViewById(R.id.RadioChange).performClick();
		// The change button switches to station 2, asynchronously, so the test waits for `T` to
		// become 2.
		waitFor("the switch to the city station", () -> TData.getInstance().getT() == 2);
		RadioCity city = (RadioCity) menu.getLocalActivityManager().getActivity(RadioCity.class.getName());
		assertSame(city.getWindow().getDecorView(), body.getChildAt(0));
		// One child only: the city view replaced the heart view, rather than sitting beside it.
		assertEquals(1, body.getChildCount());
		waitFor("the heart station stopping", () -> !HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));

		assertFalse(TData.getInstance().tProgramDatas.isEmpty());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back clears the cached programme data, resets `T` to 1 and finishes the host.
		assertTrue(TData.getInstance().tProgramDatas.isEmpty());
		assertEquals(1, TData.getInstance().getT());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void stationShowsTheProgrammeOnAirAndTheNextOne() {
		int before = server.getRequestLog().size();
		RadioHeart heart = (RadioHeart) openStation(1);
		// `LocalTime.toString()` starts with "HH:mm", so the first five characters compare
		// directly with the table's start times.
		String hhmm = LocalTime.now().toString().substring(0, 5);
		int i = HEART.length - 1;
		// Walks back to the last start not after now. For example, at "10:30" it passes "22:00",
		// "18:00" and "12:00" and stops at i = 2 ("09:00"). Row 0 starts at "00:00", so i never
		// drops below 0.
		while (HEART[i][0].compareTo(hhmm) > 0) {
			i--;
		}
		// The modulo wraps from the last programme to the first as the next one.
		String[] on = HEART[i], next = HEART[(i + 1) % HEART.length];
		assertEquals(on[1], text(heart, R.id.RadioNowProgram));
		assertEquals("下个节目：" + next[1], text(heart, R.id.RadioNextProgram));
		assertEquals(on[2], text(heart, R.id.RadioDJText));
		// The range ends at the next start, or at "00:00" for the day's last programme.
		assertEquals(on[0] + " - " + (i + 1 < HEART.length ? next[0] : "00:00"), text(heart, R.id.RadioTimeText));
		assertTrue(text(heart, R.id.RadioFlowerText).matches("\\d+朵"));
		assertNotNull(((ImageView) heart.findViewById(R.id.RadioSmallCover)).getDrawable());
		// Opening the station makes exactly one programme request, with `PGID` 0 and `T` 1.
		assertEquals(List.of(Map.of("PGID", "0", "T", "1")), requests(before, "/ProgramList.aspx"));
	}

	@Test
	public void playButtonRelaysTheCityStreamAndReportsTheListening() throws Exception {
		RadioCity city = (RadioCity) openStation(2);
		// Reports the server had before this test, so only this test's reports are checked.
		int reports = server.getReports().size();
		tap(city.findViewById(R.id.Radio2Play));
		// The play tap starts ContainerService, which must be run for the click report to be sent.
		runStartedServices();
		waitFor("the city station playing", () -> HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));
		ImageButton play = (ImageButton) city.findViewById(R.id.Radio2Play);
		assertEquals(R.drawable.radio2pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		// the first cache file holds the stream of the URL's host, frames as the stand-in makes them
		byte[] cached = Files.readAllBytes(new File(city.getCacheDir(), "MediaFile0.dat").toPath());
		// The cache file must hold at least 50000 bytes relayed from the stream and begin with
		// byte 0xFF.
		assertTrue(cached.length >= 50000);
		assertEquals(0xFF, cached[0] & 0xFF);
		// `ByteBuffer.wrap` reads a big-endian int at offset 17. Matching it against
		// `String.hashCode()` of "host:port" ties the cached bytes to this station's URL.
		assertEquals("radio2.radio-app.example:8000".hashCode(), ByteBuffer.wrap(cached, 17, 4).getInt());

		waitFor("the click report", () -> server.getReports().size() == reports + 1);
		// The first new report, the click, has type "4".
		assertEquals("4", server.getReports().get(reports).get("type"));

		tap(play);
		// A second tap stops playback synchronously, with no wait, and the icon goes back to play.
		assertFalse(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));
		assertEquals(R.drawable.radio2play, shadowOf(play.getDrawable()).getCreatedFromResId());
		// The listening-time service start is queued some time after the stop, so the test waits
		// for it before running it.
		waitFor("the end of the listening time",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		runStartedServices();
		waitFor("the listening time report", () -> server.getReports().size() == reports + 2);
		Map<String, String> time = server.getReports().get(reports + 1);
		assertEquals("1", time.get("type"));
		// The listening-time report has type "1" and a non-negative duration.
		assertTrue(Long.parseLong(time.get("duration")) >= 0);
	}

	@Test
	public void playingAgainWithoutAStopLeavesOneDownloadThread() {
		RadioCity city = (RadioCity) openStation(2);
		String stream = "http://radio2.radio-app.example:8000";
		HxzMediaPlayer.getInstance().play(city, stream, true, city);
		waitFor("the station playing", () -> HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));
		HxzMediaPlayer.getInstance().play(city, stream, true, city);
		// A second `play` on the same stream first stops the current playback, so the channel is
		// briefly not playing.
		assertFalse(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));
		waitFor("the station playing again", () -> HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO));
		// Counts live threads with `RadioPlayer.run` on their stack; exactly one means the first
		// download thread has ended.
		waitFor("one download thread", () -> Thread.getAllStackTraces().values().stream()
				.filter(st -> java.util.Arrays.stream(st).anyMatch(f -> f.getClassName().equals(
						com.elmevia.hxzts.media.radio.RadioPlayer.class.getName()) && f.getMethodName().equals("run")))
				.count() == 1);
	}

	@Test
	public void programmeListMarksTheProgrammeOnAir() {
		RadioHeart heart = (RadioHeart) openStation(1);
		heart.findViewById(R.id.RadioProgram).performClick();
		ProgramList list = follow(ProgramList.class);
		ListView rows = (ListView) list.findViewById(R.id.todaybill_list);
		// The list has one row per HEART entry: six.
		waitFor("the programme list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
		ListAdapter adapter = rows.getAdapter();
		String hhmm = LocalTime.now().toString().substring(0, 5);
		for (int i = 0; i < HEART.length; i++) {
			int row = i;
			// A row is on air when its start is not after now and the next start is after now, or
			// when it is the last row.
			boolean onAir = HEART[i][0].compareTo(hhmm) <= 0 && (i + 1 == HEART.length || HEART[i + 1][0].compareTo(hhmm) > 0);
			View v = adapter.getView(row, null, rows);
			// Each row reads "start DJ: programme".
			assertEquals(HEART[i][0] + " " + HEART[i][2] + ": " + HEART[i][1],
					((TextView) v.findViewById(R.id.playinglistitem_audioname)).getText().toString());
			if (onAir) {
				// The on-air mark may be set after the rows are first drawn, so only the mark is
				// waited for.
				waitFor("the programme on air marked", () -> adapter.getView(row, null, rows)
						.findViewById(R.id.playinglistitem_biaoji).getVisibility() == View.VISIBLE);
			} else {
				assertEquals(View.INVISIBLE, v.findViewById(R.id.playinglistitem_biaoji).getVisibility());
			}
		}
		// The list screen makes its own request with only `T` set.
		assertTrue(requests(0, "/ProgramList.aspx").contains(Map.of("T", "1")));
	}

	@Test
	public void djBriefShowsTheCachedBriefAndFlowersNeedALogin() {
		RadioHeart heart = (RadioHeart) openStation(1);
		heart.findViewById(R.id.RadioBigCover).performClick();
		ProgramDJBrief brief = follow(ProgramDJBrief.class);
		// The brief screen's texts are compared with the data cached in TData's `tProgramDatas`
		// entry 1.
		TProgramDJBriefData data = TData.getInstance().tProgramDatas.get(1).tProgramDJBriefData;
		assertEquals(text(heart, R.id.RadioNowProgram), text(brief, R.id.program_name));
		assertEquals(data.programBrief, text(brief, R.id.program_brief));
		assertEquals(text(heart, R.id.RadioDJText), text(brief, R.id.dj_name));
		assertEquals(data.djInfo.DJBrief, text(brief, R.id.dj_brief));
		assertFalse(data.djInfo.DJBrief.isEmpty());

		heart.findViewById(R.id.RadioFlower).performClick();
		// Without a login name, a flower tap shows a toast and starts the Login screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		nextScreen(Login.class);

		// each answer on a fresh station screen: the screen shows one toast per 4 s
		int flowers = Integer.parseInt(text(heart, R.id.RadioFlowerText).replace("朵", ""));
		// Each entry gives the UID, the expected toast and the flowers added since the baseline.
		// An empty UID fails and adds 0. A UID gives one flower, and giving again is refused, so
		// the count stays at baseline + 1.
		String[][] answers = { { "", "献花失败", "0" }, { "100777", "献花成功", "1" }, { "100777", "您已献过花", "1" } };
		for (String[] answer : answers) {
			TData.getInstance().LoginName = "flowerfan";
			TData.getInstance().UID = answer[0];
			RadioHeart station = (RadioHeart) openStation(1);
			int before = server.getRequestLog().size();
			station.findViewById(R.id.RadioFlower).performClick();
			waitFor(answer[1], () -> answer[1].equals(ShadowToast.getTextOfLatestToast()));
			// Each tap sends exactly one request with the programme, DJ and user ids.
			assertEquals(List.of(Map.of("PGID", data.programId, "DJID", data.djInfo.DJID, "UID", answer[0])),
					requests(before, "/ProgramList.aspx"));
			assertEquals((flowers + Integer.parseInt(answer[2])) + "朵", text(station, R.id.RadioFlowerText));
		}
	}

	@Test
	public void chatRoomListsSendsAndRefreshesEvery20Seconds() throws Exception {
		RadioHeart heart = (RadioHeart) openStation(1);
		heart.findViewById(R.id.RadioTalk).performClick();
		ProgramChatRoom room = follow(ProgramChatRoom.class);
		assertEquals(text(heart, R.id.RadioNowProgram), text(room, R.id.programName));
		assertEquals("DJ：" + text(heart, R.id.RadioDJText), text(room, R.id.djName));
		ListView list = (ListView) room.findViewById(R.id.programList);
		waitFor("the messages", () -> list.getAdapter() != null);
		// Position 0 holds the newest message.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("点一首安静的歌。", ((TextView) newest.findViewById(R.id.radioitem_tv1)).getText().toString());
		assertEquals("路人甲", ((TextView) newest.findViewById(R.id.radioitem_tv2)).getText().toString());
		assertEquals("(23:12:40 来自：Android)", ((TextView) newest.findViewById(R.id.radioitem_tv21)).getText().toString());
		int shown = list.getAdapter().getCount();
		// Taken when the messages are first shown, as the start of the 20 s refresh wait.
		long started = System.currentTimeMillis();

		int before = server.getRequestLog().size();
		((EditText) room.findViewById(R.id.program_chatroom_content)).setText("今晚听什么？");
		room.findViewById(R.id.program_chatroom_send).performClick();
		waitFor("the list with the new message", () -> list.getAdapter().getCount() == shown + 1);
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		// The post carries exactly the content, the guest nickname and the station.
		assertEquals(Map.of("content", "今晚听什么？", "nickname", "游客", "T", "1"), requests(before, "/ProgramList.aspx").get(0));
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("游客", ((TextView) mine.findViewById(R.id.radioitem_tv2)).getText().toString());

		int asked = requests(0, "/ProgramList.aspx").size();
		// Sleeps until 19 s after the list appeared; for example, if 4 s have passed, it sleeps 15
		// s, and `waitFor` covers the rest.
		Thread.sleep(Math.max(0, 19000 - (System.currentTimeMillis() - started)));
		waitFor("the refresh after 20 s", () -> requests(0, "/ProgramList.aspx").size() > asked);
		// The refresh asks for the newest 40 messages, with `PCID` 0 on station 1.
		assertEquals(Map.of("Top", "40", "PCID", "0", "T", "1"), requests(0, "/ProgramList.aspx").get(asked));
		room.findViewById(R.id.program_chatroom_back).performClick();
		assertTrue(room.isFinishing());
	}

	@Test
	public void radioNoteAsksThenSendsOnceADay() throws Exception {
		// Registers the account so the server accepts notes from it.
		register("notefan", "电波迷");
		RadioHeart heart = (RadioHeart) openStation(1);
		heart.findViewById(R.id.RadioTalk).performClick();
		ProgramChatRoom room = follow(ProgramChatRoom.class);
		room.findViewById(R.id.RadioNote).performClick();
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
		nextScreen(Login.class);

		TData.getInstance().LoginName = "notefan";
		TData.getInstance().NickName = "电波迷";
		// A note of only a space is rejected before sending; a real note is then sent.
		String[][] notes = { { " ", "小纸条内容不能为空" }, { "想听一首老歌", "发送成功。" } };
		for (String[] note : notes) {
			// The last dialog is recorded so the wait below needs a newly shown note dialog, not
			// an old one.
			Dialog shown = ShadowDialog.getLatestDialog();
			room.findViewById(R.id.RadioNote).performClick();
			waitFor("the note dialog", () -> ShadowDialog.getLatestDialog() != shown
					&& ShadowDialog.getLatestDialog() instanceof RadioNoteDailog);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.RadioNoteEdit)).setText(note[0]);
			dialog.findViewById(R.id.RadioNoteOK).performClick();
			waitFor(note[1], () -> note[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only one note reached the server: the blank one was never sent.
		assertEquals(1, server.getRadioNotes().size());
		Map<String, String> sent = server.getRadioNotes().get(0);
		assertEquals(List.of("notefan", "电波迷", "想听一首老歌", "1"),
				List.of(sent.get("LN"), sent.get("NN"), sent.get("CN"), sent.get("T")));

		room.findViewById(R.id.RadioNote).performClick();
		// A second note by the same user that day is refused.
		waitFor("once a day", () -> "今天你已经发送过小纸条。".equals(ShadowToast.getTextOfLatestToast()));
		TData.getInstance().LoginName = "nobody";
		// An unknown login name gets the failure toast, and the server still has one note.
		room.findViewById(R.id.RadioNote).performClick();
		waitFor("the failure", () -> "发送失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.getRadioNotes().size());
	}

	@Test
	public void aStationKeepsOneProgrammeTimerOverResumes() {
		// `java.util.Timer` threads are named "Timer-N" by default, so counting that prefix counts
		// live timers.
		long before = timerThreads();
		int asked = requests(0, "/ProgramList.aspx").size();
		TData.getInstance().setT(1);
		ActivityController<RadioSlidingMenu> host = Robolectric.buildActivity(RadioSlidingMenu.class).setup();
		for (int i = 0; i < 3; i++) {
			// Setup resumes once, and three pause/resume rounds add three more resumes: four
			// programme requests in all.
			host.pause().resume();
		}
		waitFor("the four programme answers", () -> requests(0, "/ProgramList.aspx").size() == asked + 4);
		// Runs a second of the main looper's posted work, so the work of each pause can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After four resumes, at most one timer beyond the baseline may remain.
		waitFor("one live programme timer", () -> timerThreads() <= before + 1);
		host.pause().stop().destroy();
		// Destroying the host must end its timer too.
		waitFor("no programme timer after the screen", () -> timerThreads() <= before);
	}

	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}
}
