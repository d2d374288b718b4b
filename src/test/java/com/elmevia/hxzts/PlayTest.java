/*
 * Robolectric tests for the online player Play, the offline player OffPlay, the product page's
 * play entry and the listening reports handled by ContainerService. Audio comes from the stub
 * server and is streamed by StreamMediaPlayer into two cache files. openDatabaseAndMedia makes
 * ShadowMediaPlayer give each file a duration from its byte count at 2,000 bytes a second, so
 * cache sizes and positions in seconds can be checked against episode lengths. playUntil moves the
 * main looper's clock on to advance playback, while sleepUntil waits in real time for background
 * threads with the clock standing. stopPlayer closes the player singleton and resets
 * PlayDataManager after each test, because both outlive the activities.
 */
package com.elmevia.hxzts;

import static com.elmevia.hxzts.ProductTest.call;
import static com.elmevia.hxzts.ProductTest.click;
import static com.elmevia.hxzts.ProductTest.enc;
import static com.elmevia.hxzts.ProductTest.open;
import static com.elmevia.hxzts.ProductTest.requests;
import static com.elmevia.hxzts.ProductTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.service.ContainerService;
import com.elmevia.hxzts.view.OffPlay;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.window.LoginDialog;
import com.elmevia.hxzts.window.PlayEndDialog;
import com.elmevia.hxzts.window.TimeExitDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends AppTestBase {

	/**
	 * The cover address that episode() builds for book 1001.
	 */
	static final String COVER = "http://if.service.example/img/cover1001.png";

	@Before
	public void openDatabaseAndMedia() {
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
		// as on a device, a missing or unreadable image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Stores how many requests the server has logged so far in ProductTest.seen, which the
		// shared ProductTest helpers read.
		ProductTest.seen = server.getRequestLog().size();
		// ShadowMediaPlayer stands in for the decoder: a file the app hands it lasts as long as
		// its bytes at 2,000 bytes a second.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				// The key carries the file's size as its second field; the nanoTime suffix keeps
				// two opens of equally sized files from yielding equal keys.
				return "bytes:" + new FileInputStream(fd).getChannel().size() + ":" + System.nanoTime();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String key = ReflectionHelpers.getField(source, "dataSource");
			// Size over 2 gives milliseconds at 2,000 bytes a second, for example 210,000 bytes
			// gives 105,000 ms, which is 01:45; the second argument is a preparation delay of 0.
			return new ShadowMediaPlayer.MediaInfo((int) (Long.parseLong(key.split(":")[1]) / 2), 0);
		});
	}

	@After
	public void stopPlayer() {
		// The player and PlayDataManager are singletons, so without this the next test would start
		// with the previous episode still loaded.
		StreamMediaPlayer.getInstance().close();
		PlayDataManager.getInstance().resetDate();
	}

	/** Runs the main looper (and the player's clock) in steps of a second until the condition holds. */
	static void playUntil(String what, BooleanSupplier condition) {
		// At most about 400 simulated seconds; the 40 ms real sleep gives the download and timer
		// threads time to run between steps.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > 400) {
				fail("timed out playing until " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			sleep(40);
		}
	}

	/** Waits in real time with the player's clock standing, e.g. for its download thread. */
	static void sleepUntil(String what, BooleanSupplier condition) {
		// A real-time limit of 15 s; idle() runs only the tasks already due, so the playback
		// position does not move while waiting.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Bytes in the player's two cache files. */
	static long cached() {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Playback caches into MediaFile0.dat and MediaFile1.dat, so the sum is what has been
		// downloaded for the current stream.
		return new File(dir, "MediaFile0.dat").length() + new File(dir, "MediaFile1.dat").length();
	}

	static int position() {
		return StreamMediaPlayer.getInstance().getCurrentPosition();
	}

	/** Opens Play with the intent an episode row of the product page starts. */
	static Play playFromProduct(String bookId, int row) {
		Product product = open(bookId);
		click(product.findViewById(R.id.myview_list), row);
		// The episode row click only records the intent it starts; the test builds Play from that
		// intent.
		return Robolectric.buildActivity(Play.class, shadowOf(product).getNextStartedActivity()).setup().get();
	}

	/** The intent the product page builds for an episode, for pages opened without the product page. */
	static Intent episode(String bookId, String name, String audioId) {
		// An empty "seconds" means playing from the start, as the product page sends for a book
		// without a play record.
		return new Intent(RuntimeEnvironment.getApplication(), Play.class).putExtra("audioId", audioId)
				.putExtra("cover", "http://if.service.example/img/cover" + bookId + ".png").putExtra("productid", bookId)
				.putExtra("productname", name).putExtra("seconds", "").putExtra("QXindex", 0);
	}

	/** Hands the services the app started to ContainerService, as Android would. */
	static void runServices(ContainerService service) {
		Intent intent;
		// Drains every started-service intent; only those aimed at ContainerService are delivered,
		// and the others are dropped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(ContainerService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	@Test
	public void playsOnlineWithRangeIntoTheCacheAndSavesThePosition() {
		Play play = playFromProduct("1001", 0);
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		assertEquals("三国演义 第1集", text(play, R.id.play_bookname));
		assertEquals("罗贯中", text(play, R.id.playauthor));
		// 105 s at 2,000 bytes a second, the duration the shadow derives from the file.
		assertEquals("01:45", text(play, R.id.play_endtime));
		assertTrue(((BitmapDrawable) ((ImageView) play.findViewById(R.id.play_cover)).getDrawable()).getBitmap() != null);
		String info = requests("/PlayDownAudio.aspx").get(0);
		assertTrue(info, info.contains("PAID=1001001") && info.contains("Type=1"));
		// the first 10 s of audio, then the rest from where it stopped: 105 s at 2,000 bytes
		sleepUntil("the whole episode in the cache", () -> cached() == 105 * 2000);
		// Two requests to the audio file: the first part and the range request for the rest.
		assertEquals(2, requests("/audio/1001001.mp3").size());

		// The position is saved to the play record on a timer, so the test plays on until the
		// record holds this episode with a time above zero.
		playUntil("the position saved", () -> position() >= 20
				&& "1001001".equals(DBAdapter.getInstance().getPlayRecord("1001").fileId)
				&& Integer.parseInt(DBAdapter.getInstance().getPlayRecord("1001").playtime) > 0);
		assertTrue(text(play, R.id.play_starttime).matches("[0-9]{2}:[0-9]{2}") && !text(play, R.id.play_starttime).equals("00:00"));

		// pause and go on
		play.findViewById(5).performClick();
		int paused = position();
		// Five simulated seconds while paused must not move the position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		assertEquals(paused, position());
		play.findViewById(5).performClick();
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());

		// dragging to half way fetches from byte 52 * 2,000 on
		SeekBar bar = play.findViewById(R.id.play_pro);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// On the bar's scale, 50 lands at second 52 of 105, the 52.5 being cut off.
		bar.setProgress(50);
		drag.onStopTrackingTouch(bar);
		// After the seek the cache holds only the bytes from second 52 onwards, 53 × 2,000 =
		// 106,000.
		sleepUntil("the rest from the middle", () -> cached() == (105 - 52) * 2000);
		playUntil("playing from the middle", () -> position() >= 52);

		// View id 6 moves to the next episode and id 4 to the previous one.
		play.findViewById(6).performClick();
		waitFor("the next episode", () -> text(play, R.id.play_bookname).equals("三国演义 第2集"));
		play.findViewById(4).performClick();
		waitFor("the previous episode", () -> text(play, R.id.play_bookname).equals("三国演义 第1集"));
		List<String> infos = requests("/PlayDownAudio.aspx");
		// The second-to-last info request is for episode 2 and the last is for episode 1 again, so
		// each move fetches its episode's info.
		assertTrue(infos.get(infos.size() - 2).contains("PAID=1001002"));
	}

	@Test
	public void walkingEpisodesKeepsOneProgressTimerAndClosingThePlayerEndsIt() {
		// Threads named "Timer-" are java.util.Timer threads; the count before Play opens is the
		// baseline for the checks below.
		long before = timerThreads();
		ActivityController<Play> controller = Robolectric.buildActivity(Play.class, episode("1001", "三国演义", "1001001")).setup();
		Play play = controller.get();
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		for (int i = 0; i < 2; i++) {
			play.findViewById(6).performClick();
			waitFor("the next episode", () -> text(play, R.id.play_bookname).equals("三国演义 第2集"));
			play.findViewById(4).performClick();
			waitFor("the previous episode", () -> text(play, R.id.play_bookname).equals("三国演义 第1集"));
		}
		// the progress timer and the position saving one
		waitFor("two live timers", () -> timerThreads() <= before + 2);
		controller.pause().stop().destroy();
		// Destroying the activity must end its progress timer, which leaves only the
		// position-saving one above the baseline.
		waitFor("no progress timer after the player", () -> timerThreads() <= before + 1);
	}

	private static long timerThreads() {
		// Counts live threads by name, so timers left behind by earlier tests are part of the
		// baseline.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void switchingEpisodesLeavesOneDownloadThread() {
		Play play = playFromProduct("1001", 0);
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		play.findViewById(6).performClick();
		waitFor("the next episode", () -> text(play, R.id.play_bookname).equals("三国演义 第2集"));
		play.findViewById(4).performClick();
		waitFor("the previous episode", () -> text(play, R.id.play_bookname).equals("三国演义 第1集"));
		// Counts the threads whose stack is inside StreamMediaPlayer's run; after two switches
		// exactly one may remain.
		sleepUntil("one download thread", () -> Thread.getAllStackTraces().values().stream()
				.filter(st -> java.util.Arrays.stream(st).anyMatch(f -> f.getClassName().equals(StreamMediaPlayer.class.getName())
						&& f.getMethodName().equals("run"))).count() == 1);
	}

	@Test
	public void aStreamAddressWithAPortPlays() {
		// An explicit :80 in the stream address must still reach the stub server and fill the
		// cache.
		HxzMediaPlayer.getInstance().play(RuntimeEnvironment.getApplication(), "http://if.service.example:80/audio/1001001.mp3", 0, true);
		sleepUntil("the episode in the cache", () -> cached() == 105 * 2000);
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
	}

	@Test
	public void unpaidNextEpisodeGoesToTheGateAndPlaysOnceBought() throws Exception {
		// Row 2 opens episode 3; the episode after it is not paid for.
		Play play = playFromProduct("1001", 2);
		waitFor("episode 3", () -> text(play, R.id.play_bookname).equals("三国演义 第3集"));
		play.findViewById(6).performClick();
		// Not logged in, moving to the unpaid episode shows the login dialog instead of playing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

		call("/UserRegister.aspx?LN=listener&PW=pw&NN=" + enc("听友"));
		TData.getInstance().LoginName = "listener";
		// The 100 points are spent entirely on the purchase, as the check below shows.
		server.givePoints("listener", 100);
		play.findViewById(6).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.PlayOK).performClick();
		waitFor("the purchase", () -> server.hasBought("listener", "1001")
				&& PlayDataManager.getInstance().getAudioInfoData().nextPlay.isFee);
		assertEquals(0, server.getPoints("listener"));
		// Buying does not start episode 4, since no info request for it has been made yet.
		assertTrue(requests("/PlayDownAudio.aspx").stream().noneMatch(r -> r.contains("PAID=1001004")));

		play.findViewById(6).performClick();
		waitFor("episode 4", () -> text(play, R.id.play_bookname).equals("三国演义 第4集"));
		waitFor("its audio", () -> requests("/audio/1001004.mp3").size() > 0);
	}

	@Test
	public void theEndPlaysTheNextEpisodeAndAfterTheLastShowsTheEndDialog() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), Play.class);
		// ActivityManager reports Play as the top activity of the running task while the episodes
		// end.
		shadowOf(am).setTasks(Collections.singletonList(top));

		Play play = Robolectric.buildActivity(Play.class, episode("1010", "唐诗三百首", "1010003")).setup().get();
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		// Each download is let finish before the first 10 s have played: the JVM's HttpURLConnection,
		// unlike Android's, does not end a Range past the end (416) with FileNotFoundException.
		sleepUntil("episode 3 in the cache", () -> cached() == 105 * 2000);
		playUntil("the last episode", () -> text(play, R.id.play_bookname).equals("唐诗三百首 第4集"));
		// Episode 4 is 60 s long, so its whole file is 120,000 bytes.
		sleepUntil("episode 4 in the cache", () -> cached() == 60 * 2000);
		playUntil("the end", () -> ShadowDialog.getLatestDialog() instanceof PlayEndDialog);
		assertEquals("最后一集已播放完毕",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.LoginContent)).getText().toString());
		// After the last episode the current audio id is cleared.
		assertEquals("", PlayDataManager.getInstance().getAudioId());
		ShadowDialog.getLatestDialog().findViewById(R.id.LoginOK).performClick();
		// Confirming the end dialog closes the player.
		assertTrue(play.isFinishing());
	}

	@Test
	public void bigPlayButtonResumesTheRecordElseTheFirstEpisode() {
		TPlayRecordData record = new TPlayRecordData();
		record.bookId = "1001";
		record.bookname = "三国演义";
		record.fileId = "1001002";
		record.filename = "三国演义 第2集";
		record.playtime = "40";
		record.url = COVER;
		DBAdapter.getInstance().insertPlayRecord(record);

		Product product = open("1001");
		// The product page shows the record's episode name and its 40 s as 00:40.
		assertEquals("三国演义 第2集  00:40", text(product, R.id.myview_heard));
		product.findViewById(R.id.myview_play).performClick();
		waitFor("the player", () -> shadowOf(product).peekNextStartedActivity() != null);
		Intent resume = shadowOf(product).getNextStartedActivity();
		assertEquals("1001002", resume.getStringExtra("audioId"));
		assertEquals("40", resume.getStringExtra("seconds"));
		Robolectric.buildActivity(Play.class, resume).setup();
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		// 120 s of episode 2 less the 40 s heard
		sleepUntil("the rest in the cache", () -> cached() == (120 - 40) * 2000);
		// Playback starts at the stored 40 s and not from the beginning.
		assertTrue(position() >= 40);

		// Closes the player before the second part, so the fresh product page starts without the
		// first stream.
		stopPlayer();
		DBAdapter.getInstance().deletePlayRecord("1001");
		Product fresh = open("1001");
		fresh.findViewById(R.id.myview_play).performClick();
		Intent first = shadowOf(fresh).getNextStartedActivity();
		assertEquals("1001001", first.getStringExtra("audioId"));
		// Without a record, the big button starts episode 1 with an empty "seconds".
		assertEquals("", first.getStringExtra("seconds"));
	}

	@Test
	public void guessYouLikeFillsTheFirstPageAndOpensAProduct() {
		Play play = Robolectric.buildActivity(Play.class, episode("1001", "三国演义", "1001001")).setup().get();
		((ViewPager) play.findViewById(R.id.ContextPager)).setCurrentItem(0);
		GridView grid = play.findViewById(R.id.playGuessView);
		waitFor("the guesses", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		String guess = requests("/Guessyoulike.aspx").get(0);
		// The guess request asks for six books related to the current product.
		assertTrue(guess, guess.contains("SL=6") && guess.contains("PID=1001"));
		assertEquals(android.view.View.GONE, play.findViewById(R.id.guessdataexception).getVisibility());
		// Clicking a guess opens that book's product page.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent product = shadowOf(play).getNextStartedActivity();
		assertEquals(Product.class.getName(), product.getComponent().getClassName());
		// same class first, then by plays: 西游记
		assertEquals("1002", product.getStringExtra("bookid"));
	}

	@Test
	public void downloadedFilesPlayOfflineAndWalkTheDownloads() throws Exception {
		for (int i = 1; i <= 2; i++) {
			// Copies each episode from the stub server into the download directory under its file
			// id and records it with status 1 and its length.
			String id = "100100" + i;
			try (InputStream in = new URL("http://127.0.0.1/audio/" + id + ".mp3").openStream();
					FileOutputStream out = new FileOutputStream(new File(AudioDownLoadUtil.getDownLoaderPath(), id))) {
				in.transferTo(out);
			}
			TDownloadRecordData d = new TDownloadRecordData();
			d.bookId = "1001";
			d.bookname = "三国演义";
			d.fileId = id;
			d.filename = "三国演义 第" + i + "集";
			d.author = "罗贯中";
			d.alltime = i == 1 ? "01:45" : "02:00";
			d.coverurl = COVER;
			d.status = 1;
			DBAdapter.getInstance().insertDownloadRecord(d);
		}
		// the cover was kept when the product page showed it
		IconManager.getInstance().getConnimage(COVER);
		offline();
		// From here on the request log must not grow: offline playback reads only local files.
		int before = server.getRequestLog().size();

		// as the download list opens the first file
		TData.getInstance().offRecordData = DBAdapter.getInstance().selectDownloadFileRow("1001");
		TDownloadRecordData first = TData.getInstance().offRecordData[0];
		Intent intent = new Intent().putExtra("audioId", first.fileId).putExtra("audioname", first.filename)
				.putExtra("productid", "1001").putExtra("productname", "三国演义").putExtra("max", first.alltime)
				.putExtra("author", first.author).putExtra("cover", first.coverurl).putExtra("type", "local")
				.putExtra("arg", "0");
		OffPlay off = Robolectric.buildActivity(OffPlay.class, intent).setup().get();
		assertEquals("三国演义 第1集", text(off, R.id.play_bookname));
		assertEquals("罗贯中", text(off, R.id.playauthor));
		assertEquals("01:45", text(off, R.id.play_endtime));
		assertTrue(((BitmapDrawable) ((ImageView) off.findViewById(R.id.play_cover)).getDrawable()).getBitmap() != null);
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());
		// The player is in local mode, and the id of the playing audio is kept in TData.
		assertEquals(HxzMediaPlayer.MEDIA_LOCAL, HxzMediaPlayer.getInstance().getM_nMediaType());
		assertEquals("1001001", TData.getInstance().currentPlayAudioID);

		// at the end of the file the next download plays
		playUntil("the second file", () -> text(off, R.id.play_bookname).equals("三国演义 第2集"));
		assertEquals("02:00", text(off, R.id.play_endtime));
		assertEquals("1001002", PlayDataManager.getInstance().getAudioId());
		// Cleared so that the next check reads the toast from pressing next on the last file.
		ShadowToast.reset();
		off.findViewById(6).performClick();
		assertEquals("当前已经是最后一集。", ShadowToast.getTextOfLatestToast());
		off.findViewById(4).performClick();
		assertEquals("三国演义 第1集", text(off, R.id.play_bookname));
		// Previous on the first file stays on the first file.
		off.findViewById(4).performClick();
		assertEquals("三国演义 第1集", text(off, R.id.play_bookname));
		assertEquals(before, server.getRequestLog().size());
	}

	@Test
	public void anOfflineEpisodeWithoutItsLengthOpensAgainWithoutAnEpisodeId() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/audio/1001001.mp3").openStream();
				FileOutputStream out = new FileOutputStream(new File(AudioDownLoadUtil.getDownLoaderPath(), "1001001"))) {
			in.transferTo(out);
		}
		// An empty "max" leaves the episode length unknown.
		Intent intent = new Intent().putExtra("audioId", "1001001").putExtra("audioname", "三国演义 第1集")
				.putExtra("productid", "1001").putExtra("productname", "三国演义").putExtra("max", "")
				.putExtra("author", "罗贯中").putExtra("cover", COVER).putExtra("type", "local");
		Robolectric.buildActivity(OffPlay.class, intent).setup();
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());
		// as the download list opens the file that already plays offline
		Robolectric.buildActivity(OffPlay.class, new Intent().putExtra("type", "local")).setup();
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());
	}

	@Test
	public void theOfflineClockGoesOnPastAnHour() throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(new File(AudioDownLoadUtil.getDownLoaderPath(), "1001001"), "rw")) {
			// 3,700 s of bytes at 2,000 a second, matching the "max" of 61:40; playback starts at
			// 3,630 s, which is 60:30.
			file.setLength(3700L * 2000);
		}
		Intent intent = new Intent().putExtra("audioId", "1001001").putExtra("audioname", "三国演义 第1集")
				.putExtra("productid", "1001").putExtra("productname", "三国演义").putExtra("max", "61:40")
				.putExtra("author", "罗贯中").putExtra("cover", COVER).putExtra("seconds", "3630").putExtra("type", "local");
		OffPlay off = Robolectric.buildActivity(OffPlay.class, intent).setup().get();
		playUntil("a few seconds past 60:30", () -> position() >= 3632);
		// The clock keeps counting minutes past 59, so 60:3x is shown and the time does not wrap
		// into hours.
		sleepUntil("the clock at 60:3x", () -> text(off, R.id.play_starttime).matches("60:3[0-9]"));
	}

	@Test
	public void sleepTimerStopsPlaybackAndExitsAtTheChosenTime() {
		Play play = Robolectric.buildActivity(Play.class, episode("1010", "唐诗三百首", "1010001")).setup().get();
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		// View id 3 opens the sleep timer dialog.
		play.findViewById(3).performClick();
		TimeExitDialog dialog = (TimeExitDialog) ShadowDialog.getLatestDialog();
		TimeZone zone = TimeZone.getDefault();
		try {
			// a phone whose clock shows hh:mm:58, so that the next minute is two seconds away
			TimeZone.setDefault(new SimpleTimeZone((int) (58000 - System.currentTimeMillis() % 60000), "hh:mm:58"));
			Calendar at = Calendar.getInstance();
			// The chosen exit time is the next minute, two seconds away on that clock.
			at.add(Calendar.MINUTE, 1);
			TimePicker picker = dialog.findViewById(R.id.TimeExitTP);
			picker.setHour(at.get(Calendar.HOUR_OF_DAY));
			picker.setMinute(at.get(Calendar.MINUTE));
			dialog.findViewById(R.id.TimeExitOK).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定时退出设置成功"));
			// The minutes left until exit are between 0 and 2, and playback keeps going until
			// then.
			assertTrue(TData.m_TimeMin >= 0 && TData.m_TimeMin <= 2);
			assertTrue(StreamMediaPlayer.getInstance().isPlaying());
			waitFor("the exit", play::isFinishing);
		} finally {
			// Restored in finally so a failing wait cannot leave the shifted zone to later tests.
			TimeZone.setDefault(zone);
		}
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		assertEquals("", PlayDataManager.getInstance().getAudioId());
		// After the exit the player has stopped, the audio id is cleared, and the timer value is
		// back at -1.
		assertEquals(-1, TData.m_TimeMin);
	}

	@Test
	public void listeningTimeIsReportedForTheEpisodeThatPlayed() {
		ContainerService service = Robolectric.buildService(ContainerService.class).create().get();
		Play play = playFromProduct("1001", 0);
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		// Service intents are delivered after each action, because the report is sent when an
		// episode is left or paused.
		runServices(service);

		play.findViewById(6).performClick();
		runServices(service);
		// Moving on from episode 1 sends the first report.
		waitFor("the first report", () -> server.getPlayReports().size() == 1);
		waitFor("episode 2", () -> text(play, R.id.play_bookname).equals("三国演义 第2集"));

		// an episode chosen from the play list
		((ViewPager) play.findViewById(R.id.ContextPager)).setCurrentItem(2);
		ListView list = play.findViewById(R.id.PlayListView);
		// The play list page loads at least 12 episodes before row 2 is picked.
		waitFor("the play list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 12);
		click(list, 2);
		// A pick from the list asks for confirmation before it switches.
		ShadowDialog.getLatestDialog().findViewById(R.id.PlayOK).performClick();
		runServices(service);
		waitFor("the second report", () -> server.getPlayReports().size() == 2);
		waitFor("episode 3 playing", () -> text(play, R.id.play_bookname).equals("三国演义 第3集")
				&& StreamMediaPlayer.getInstance().isPlaying());

		// Pausing episode 3 sends the third report.
		play.findViewById(5).performClick();
		runServices(service);
		waitFor("the third report", () -> server.getPlayReports().size() == 3);
		List<Map<String, String>> reports = server.getPlayReports();
		for (int i = 0; i < 3; i++) {
			// The reports come in the order played, one for each of episodes 1 to 3, each with a
			// non-negative number of seconds.
			assertEquals("1001", reports.get(i).get("PID"));
			assertEquals("100100" + (i + 1), reports.get(i).get("PAID"));
			assertTrue(Integer.parseInt(reports.get(i).get("Second")) >= 0);
		}
	}

	@Test
	public void theNavigationsPlayButtonBringsBackThePlayerWithoutRestarting() {
		ActivityController<Play> controller = Robolectric.buildActivity(Play.class, episode("1010", "唐诗三百首", "1010001")).setup();
		waitFor("playing", () -> StreamMediaPlayer.getInstance().isPlaying());
		// The whole 75 s episode is cached before the test moves on, so any later request to
		// /audio/ would be a restart.
		sleepUntil("the episode in the cache", () -> cached() == 75 * 2000);
		playUntil("a while", () -> position() >= 15);
		int audioRequests = requests("/audio/").size();
		// The navigation's play button brings Play back through a reorder-to-front intent, which
		// reaches the paused activity as a new intent.
		controller.pause().newIntent(new Intent().setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).resume();
		sleepUntil("playing on", () -> StreamMediaPlayer.getInstance().isPlaying());
		assertTrue(position() >= 15);
		assertEquals("唐诗三百首 第1集", text(controller.get(), R.id.play_bookname));
		assertEquals("1010001", PlayDataManager.getInstance().getAudioId());
		// Gives a background restart time to show up before the request count is compared.
		sleep(300);
		assertEquals(audioRequests, requests("/audio/").size());
	}
}
