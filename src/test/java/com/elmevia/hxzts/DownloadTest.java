/*
 * Robolectric tests for choosing episodes on DownloadList, the AudioDownLoadService that fetches
 * queued records into the download folder, the downloading and downloaded pages of DownLoadView,
 * and MyDownloadFile's list of one book's files. Before each test the database is opened and the
 * length of the server log is noted in `logStart`, so `requested` sees only that test's requests.
 * Tests fill the download table directly through `queue` and `finished`, with records that
 * `single` builds from the server's episode list, and compare files on disk with the server's
 * bytes. `downloading` creates, starts and binds the service itself, since Robolectric records
 * service starts without running them.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.controller.DownLoadFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TProductInfoData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.database.DaoFactory;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.net.protocol.ProductInfoConn;
import com.elmevia.hxzts.service.AudioDownLoadService;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.DownloadList;
import com.elmevia.hxzts.view.MyDownloadFile;
import com.elmevia.hxzts.view.OffPlay;
import com.elmevia.hxzts.view.Play;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Choosing episodes, the download service, the downloading page and the downloaded books. */
public class DownloadTest extends AppTestBase {

	/**
	 * `bytes` reads each episode from here as the file id plus ".mp3".
	 */
	static final String AUDIO = StubServer.BASE + "audio/";

	/**
	 * The catalogue plus two books only this class uses: 1901 has 35 one-second episodes (two
	 * pages of 30), 1902 three short ones for a whole-book download.
	 */
	@BeforeClass
	public static void addLongBooks() throws Exception {
		// The shared server is stopped so a new one can serve the catalogue with the two extra
		// books.
		server.stop();
		// The data file comes from the stubs.server.data property, with stubs/server/data.xml as
		// the default.
		String xml = new String(Files.readAllBytes(new File(System.getProperty("stubs.server.data", "stubs/server/data.xml")).toPath()), StandardCharsets.UTF_8);
		String books = "<product id=\"1901\" cid=\"2\" title=\"长篇连播\" author=\"佚名\" announcer=\"赵德山\" state=\"连载中\""
				+ " price=\"0\" free=\"0\" episodes=\"35\" seconds=\"1\" tags=\"历史\" date=\"2012-01-01\" plays=\"1\" hot=\"false\""
				+ " qx=\"false\" update=\"false\">长篇。</product>"
				+ "<product id=\"1902\" cid=\"2\" title=\"三段小书\" author=\"佚名\" announcer=\"赵德山\" state=\"已完结\""
				+ " price=\"0\" free=\"0\" episodes=\"3\" seconds=\"1\" tags=\"历史\" date=\"2012-01-01\" plays=\"1\" hot=\"false\""
				+ " qx=\"false\" update=\"false\">短篇。</product></products>";
		File data = File.createTempFile("downloads", ".xml");
		data.deleteOnExit();
		// The two products are put in front of the closing tag, so they become part of the same
		// list.
		Files.write(data.toPath(), xml.replace("</products>", books).getBytes(StandardCharsets.UTF_8));
		// `server` is reassigned, so every test in this class, and `requested`, sees the extended
		// catalogue.
		server = new StubServer(data);
		server.start(80, 8000);
	}

	/**
	 * Log length at the start of the current test; `requested` and some tests read only the log
	 * after it.
	 */
	private static int logStart;

	@Before
	public void openStorage() {
		prepare();
		// The static flag is cleared so a value left by an earlier test does not carry over into
		// this one.
		DownLoadFunc.serviceIsStart = false;
		logStart = server.getRequestLog().size();
	}

	/** The database opened, as the start screen does (AppTestBase mounts the storage). */
	static void prepare() {
		// Opens the database on the test application, as the start screen would.
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
	}

	// ------------------------------------------------------------------ choose episodes

	@Test
	public void chosenEpisodesAndTheWholeBookAreQueuedAndTheDownloadingPageOpens() {
		// DownloadList reads the product info and the paid flag from TData, so they are filled
		// before the screen is built.
		openedFromProduct("1006");
		DownloadList screen = downloadList("1006");
		ListView list = screen.findViewById(R.id.DownloadList);
		waitFor("the episodes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Episodes are asked for 30 at a time with down=down.
		assertTrue(requested("ProductAudioList.aspx", "PID=1006", "PC=30", "down=down", "NP=1"));

		// Rows 1 and 3 are tapped, row 3 again to clear it, then row 2: rows 1 and 2 stay chosen,
		// that is episodes 2 and 3.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 3, 3);
		list.performItemClick(null, 3, 3);
		list.performItemClick(null, 2, 2);
		View row1 = list.getAdapter().getView(1, null, list);
		// A chosen row shows the loadlist1 arrow.
		assertEquals(R.drawable.loadlist1, shadowOf(row1.findViewById(R.id.Arrow).getBackground()).getCreatedFromResId());
		assertEquals("传统相声精选 第2集", ((TextView) row1.findViewById(R.id.Name)).getText().toString());

		screen.findViewById(R.id.DownloadSelect).performClick();
		// The toast names the first chosen episode.
		assertEquals("\"传统相声精选 第2集\"等已添加至下载列表", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DownLoadView.class.getName(), next.getComponent().getClassName());
		// Index 1 opens the downloading page.
		assertEquals(1, next.getIntExtra("index", 0));
		List<TDownloadRecordData> rows = DBAdapter.getInstance().selectDownloadRecordUnfinished();
		assertEquals(2, rows.size());
		assertEquals("1006002", rows.get(0).fileId);
		assertEquals("1006003", rows.get(1).fileId);
		// A record for one chosen episode carries all=1 and iconState 3.
		assertEquals(1, rows.get(0).all);
		assertEquals(3, rows.get(0).iconState);
		// the cover of a download is cached from the book's cover address
		assertFalse(IconManager.getInstance().getListenCollectDownloadIconPath(rows.get(0).coverurl).isEmpty());

		// Two taps on the whole-book button add one row, not two: episode 1 with all=2, the value
		// the whole-book records in these tests carry.
		screen.findViewById(R.id.DownloadTotal).performClick();
		screen.findViewById(R.id.DownloadTotal).performClick();
		rows = DBAdapter.getInstance().selectDownloadRecordUnfinished();
		assertEquals(3, rows.size());
		assertEquals("1006001", rows.get(2).fileId);
		assertEquals(2, rows.get(2).all);
		assertEquals(DownLoadView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stoppingAScrollAtTheFooterLoadsTheNextPage() {
		openedFromProduct("1901");
		DownloadList screen = downloadList("1901");
		ListView list = screen.findViewById(R.id.DownloadList);
		// 31 rows are 30 episodes plus the footer.
		waitFor("the first page", () -> list.getAdapter() != null && list.getCount() == 31);
		assertEquals(1, list.getFooterViewsCount());

		// Position 30 is the footer, so the selection brings it into view.
		list.setSelection(30);
		waitFor("the footer in view", () -> list.getLastVisiblePosition() == 30);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds episodes 31 to 35 and drops the footer, leaving 35 rows.
		waitFor("the second page", () -> list.getCount() == 35);
		assertTrue(requested("ProductAudioList.aspx", "PID=1901", "NP=2", "PC=30"));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("长篇连播 第35集", ((TextView) list.getAdapter().getView(34, null, list).findViewById(R.id.Name)).getText().toString());
	}

	@Test
	public void aFirstPageWithoutAReplyClosesTheWaitingDialog() throws Exception {
		openedFromProduct("1006");
		withServerDown(() -> {
			downloadList("1006");
			// The wait ends when the episode list connection stops loading, failed or not.
			waitFor("the failed request", () -> !com.elmevia.hxzts.net.protocol.ProductAudioListConn.getInstanct().isLoading());
			// The waiting dialog is the latest dialog and must be closed even though no reply
			// came.
			assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void paidEpisodesOfAnUnboughtBookGoToThePurchaseGate() {
		// The login name goes into the product info request, so it is set before
		// `openedFromProduct`.
		TData.getInstance().LoginName = "reader1";
		openedFromProduct("1001");
		// bPay "N" marks book 1001 as not bought for this reader.
		assertEquals("N", TData.getInstance().bPay);
		DownloadList screen = downloadList("1001");
		ListView list = screen.findViewById(R.id.DownloadList);
		waitFor("the episodes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);

		// free episodes of a paid book may be downloaded
		list.performItemClick(null, 0, 0);
		screen.findViewById(R.id.DownloadSelect).performClick();
		assertEquals(1, DBAdapter.getInstance().selectDownloadRecordUnfinished().size());

		// Row 5 is a paid episode; choosing it shows a dialog naming the book and queues nothing.
		list.performItemClick(null, 5, 5);
		screen.findViewById(R.id.DownloadSelect).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ExitTV)).getText().toString().contains("三国演义"));
		ShadowDialog.getLatestDialog().dismiss();
		// The whole-book button is held back by the same dialog, so the table still has the one
		// free episode.
		screen.findViewById(R.id.DownloadTotal).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, DBAdapter.getInstance().selectDownloadRecordUnfinished().size());
	}

	// ------------------------------------------------------------------ the service

	@Test
	public void theServiceFetchesQueuedEpisodesInOrderIntoTheDownloadFolder() throws Exception {
		queue(single("1006001"), single("1006004"));
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		// Two rows show first; each row then leaves the page as its file completes.
		waitFor("two rows", () -> page.getAdapter() != null && page.getAdapter().getCount() == 2);

		waitFor("the first episode", () -> page.getAdapter().getCount() == 1);
		assertArrayEquals(bytes("1006001"), downloaded("1006001"));
		waitFor("the second episode", () -> page.getAdapter() == null || page.getAdapter().getCount() == 0);
		assertArrayEquals(bytes("1006004"), downloaded("1006004"));
		// An empty page shows the noloadingrecord background.
		assertEquals(R.drawable.noloadingrecord, shadowOf(page.getBackground()).getCreatedFromResId());

		assertTrue(DBAdapter.getInstance().selectDownloadRecordUnfinished().isEmpty());
		TDownloadRecordData done = DBAdapter.getInstance().selectDownloadedRecordByFileId("1006004");
		// A finished record has iconState 4 and downsize equal to the full byte count.
		assertEquals(4, done.iconState);
		assertEquals(bytes("1006004").length, done.downsize);
		List<String> asked = new ArrayList<>();
		// Only this test's PlayDownAudio requests are read; each must carry Type=1 for a single
		// episode, and its PAID value is taken out with a regex.
		for (String r : server.getRequestLog().subList(logStart, server.getRequestLog().size())) {
			if (r.startsWith("/PlayDownAudio.aspx")) {
				assertTrue(r, r.contains("Type=1"));
				asked.add(r.replaceAll(".*PAID=(\\d+).*", "$1"));
			}
		}
		// Addresses are asked for in the order the rows were queued.
		assertEquals(List.of("1006001", "1006004"), asked);
	}

	@Test
	public void aWholeBookMovesOnToEachNextEpisodeUntilThereIsNone() throws Exception {
		TDownloadRecordData book = single("1902001");
		// all=2 with nextFileId "null" is a whole book that has not yet moved past its first
		// episode.
		book.all = 2;
		book.nextFileId = "null";
		queue(book);
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		// The whole book's first address request carries PAID=0.
		waitFor("the whole book", () -> requested("PlayDownAudio.aspx", "PAID=0"));
		waitFor("the row to go", () -> page.getAdapter() == null || page.getAdapter().getCount() == 0);

		for (String id : new String[] {"1902001", "1902002", "1902003"}) {
			assertArrayEquals(bytes(id), downloaded(id));
			// Each episode fetched for the book is stored as its own finished record with all=2.
			assertEquals(2, DBAdapter.getInstance().selectDownloadedRecordByFileId(id).all);
		}
		assertEquals("三段小书 第3集", DBAdapter.getInstance().selectDownloadedRecordByFileId("1902003").filename);
		assertTrue(DBAdapter.getInstance().selectDownloadRecordUnfinished().isEmpty());
		// The move to episode 2 asks with that episode's id and Type=2.
		assertTrue(requested("PlayDownAudio.aspx", "PAID=1902002", "Type=2"));
	}

	@Test
	public void aStoredAddressThatFailsIsShownWaitingAndTheQueueMovesOn() throws Exception {
		TDownloadRecordData gone = single("1006001");
		// This address gives no file, so the download fails after the record reached the service.
		gone.url = AUDIO + "9999999.mp3";
		queue(gone, single("1902001"));
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		waitFor("the error", () -> "下载单集失败".equals(ShadowToast.getTextOfLatestToast()));
		// The queue moves on to the next row, and the failed row stays on the page shown as
		// waiting.
		waitFor("the next row", () -> page.getAdapter().getCount() == 1);
		assertArrayEquals(bytes("1902001"), downloaded("1902001"));
		assertEquals("传统相声精选 第1集", ((TextView) page.getChildAt(0).findViewById(R.id.fileName)).getText().toString());
		assertEquals(R.drawable.download_wait, stateIcon(page, 0));
		// No partial file is left for the failed episode.
		assertFalse(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006001").exists());

		// without a network any retrying stops, so nothing of this test runs on into the next
		offline();
		// tries[0] is the last count of requests for the bad address and tries[1] the number of
		// polls in a row it has not changed; the wait ends at five unchanged polls, for example
		// counts 3, 3, 3, 3, 3, 3.
		int[] tries = {-1, 0};
		waitFor("the retries to stop", () -> {
			int n = (int) server.getRequestLog().stream().filter(r -> r.contains("9999999")).count();
			tries[1] = n == tries[0] ? tries[1] + 1 : 0;
			tries[0] = n;
			return tries[1] == 5;
		});
	}

	@Test
	public void aServiceStartedInAFreshProcessOpensTheDatabaseItself() throws Exception {
		// The row is queued while the database is still open; only then are the static DAO fields
		// and the adapter instance cleared.
		queue(single("1902001"));
		// a new process: nothing has opened the database yet
		for (String dao : new String[] {"versionDao", "downLoadRecordDao", "favoriteDao", "mainListDao", "playListDao", "userDao"}) {
			ReflectionHelpers.setStaticField(DaoFactory.class, dao, null);
		}
		ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
		// Started with no database opened, the service must open it itself to find the queued row.
		Robolectric.buildService(AudioDownLoadService.class).create().startCommand(0, 1);
		waitFor("the episode", () -> DBAdapter.getInstance().selectDownloadedRecordByFileId("1902001").status == 1);
		assertArrayEquals(bytes("1902001"), downloaded("1902001"));
	}

	@Test
	public void removingTheRowWhoseAddressIsOnItsWayKeepsTheRestOfTheQueue() throws Exception {
		queue(single("1006001"), single("1006004"));
		// The service is created but not started, so row 0 is still waiting for its address when
		// it is deleted.
		AudioDownLoadService service = Robolectric.buildService(AudioDownLoadService.class).create().get();
		// the downloading page deletes row 0 while the service still waits for that row's address
		Parcel data = Parcel.obtain();
		data.writeInt(0);
		data.setDataPosition(0);
		service.onBind(null).transact(4, data, null, 0);
		data.recycle();
		// Waits up to 15 seconds for the queue to shrink to a single row.
		long end = System.currentTimeMillis() + 15000;
		while (service.getRecordData(1) != null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DBAdapter.getInstance().existDownLoderRecord("1006001"));
		// The remaining row is the second one queued, now at index 0.
		assertEquals("1006004", service.getRecordData(0).fileId);
	}

	// ------------------------------------------------------------------ downloading page

	@Test
	public void tappingARowPausesItAndTappingAgainResumesWithARange() throws Exception {
		queue(single("1006003"));
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		// The pattern matches 1% to 99%, so the download has started but not ended.
		waitFor("some progress", () -> page.getChildCount() > 0 && percent(page).matches("[1-9]\\d?%"));
		View row = page.getChildAt(0);
		// A single-episode row hides the book name and shows only the episode name.
		assertEquals(View.GONE, row.findViewById(R.id.bookName).getVisibility());
		assertEquals("传统相声精选 第3集", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
		assertEquals(R.drawable.download_loading, stateIcon(page, 0));

		// Tapping the loading row pauses it.
		page.performItemClick(page.getChildAt(0), 0, 0);
		waitFor("the pause shown", () -> stateIcon(page, 0) == R.drawable.download_pause);
		waitFor("the progress saved", () -> DBAdapter.getInstance().selectDownloadRecordByFileId("1006003").downsize > 0);
		int saved = DBAdapter.getInstance().selectDownloadRecordByFileId("1006003").downsize;
		assertTrue(saved > 0 && saved < bytes("1006003").length);
		// The saved size matches the partial file on disk, which a resumed download relies on to
		// know where to continue.
		assertEquals(saved, new File(AudioDownLoadUtil.getDownLoaderPath(), "1006003").length());

		// Tapping again resumes; the final file equals the server's bytes only if the rest
		// continued where the saved part ended.
		page.performItemClick(page.getChildAt(0), 0, 0);
		waitFor("the rest", () -> DBAdapter.getInstance().selectDownloadedRecordByFileId("1006003").status == 1);
		assertArrayEquals(bytes("1006003"), downloaded("1006003"));
	}

	@Test
	public void afterTheFoundNetworkQuestionTheDownloadingPageBindsAgainOnReturn() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<DownLoadView> c = Robolectric.buildActivity(DownLoadView.class,
				new Intent(app, DownLoadView.class).putExtra("index", 1)).setup();
		TData.getInstance().playOffHandler = new Handler(Looper.getMainLooper()); // as OffPlay leaves it
		c.get().findViewById(R.id.topbar2_ib1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.PlayOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Play.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// Stopping the screen unbinds from the service.
		c.pause().stop();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		// Coming back binds again, so the page can reach the service once more.
		c.restart().start().resume();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void aPauseTappedAsAnEpisodeEndsFinishesItAndTheBookStaysPaused() throws Exception {
		TDownloadRecordData book = single("1902001");
		book.all = 2;
		book.nextFileId = "null";
		// A single episode is queued ahead of a whole book that begins at episode 1.
		queue(single("1902003"), book);
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		// each row is tapped as it shows 100%, before the loader has read the end of its file
		for (String name : new String[] {"三段小书 第3集", "三段小书 第1集"}) {
			// The row at 100% must be still loading and must be the episode named, so the tap
			// lands on the right row before its file ends.
			waitFor(name + " at 100%", () -> page.getChildCount() > 0 && stateIcon(page, 0) == R.drawable.download_loading
					&& percent(page).equals("100%") && ((TextView) page.getChildAt(0).findViewById(R.id.fileName)).getText().toString().equals(name));
			page.performItemClick(page.getChildAt(0), 0, 0);
		}
		// Episode 1 of the book finishes and its row then shows as paused.
		waitFor("the book paused", () -> DBAdapter.getInstance().selectDownloadedRecordByFileId("1902001").status == 1
				&& stateIcon(page, 0) == R.drawable.download_pause);
		// Half a second with the main looper run lets any further step happen; none may ask for
		// episode 2.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(requested("PlayDownAudio.aspx", "PAID=1902002"));
		// The single episode paused at 100% was still written out in full.
		assertArrayEquals(bytes("1902003"), downloaded("1902003"));
	}

	@Test
	public void inEditModeOneRowOrTheWholeListIsDeleted() {
		TDownloadRecordData book = single("1010001");
		book.all = 2;
		book.nextFileId = "null";
		queue(single("1006003"), book, single("1007003"));
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		// Three rows are shown and the first already has a percentage.
		waitFor("some progress", () -> page.getChildCount() == 3 && percent(page).endsWith("%"));
		// The whole-book row shows its book name, unlike single episodes.
		assertEquals("唐诗三百首", ((TextView) page.getChildAt(1).findViewById(R.id.bookName)).getText().toString());

		// The delete button switches the page into edit mode, which shows a delete button on each
		// row.
		screen.findViewById(R.id.delete).performClick();
		waitFor("the delete buttons", () -> page.getChildAt(1).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		page.getChildAt(1).findViewById(R.id.delete).performClick();
		// The prompt for a whole-book row speaks of the current episode of the work.
		assertEquals("是否删除该作品当前下载一集？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		waitFor("the row removed", () -> page.getAdapter().getCount() == 2);
		assertFalse(DBAdapter.getInstance().existDownLoderRecord("1010001"));
		// The row for 1007003 moves up to position 1.
		assertEquals("安徒生童话 第3集", ((TextView) page.getAdapter().getView(1, null, page).findViewById(R.id.fileName)).getText().toString());

		shadowOf(screen).clickMenuItem(R.id.MENU_CLEANLIST);
		assertEquals("是否清空下载列表?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		waitFor("the list emptied", () -> page.getAdapter().getCount() == 0);
		assertEquals(R.drawable.noloadingrecord, shadowOf(page.getBackground()).getCreatedFromResId());
		// Clearing the list empties the download table and deletes partial files.
		assertTrue(DBAdapter.getInstance().selectDownloadRecord().isEmpty());
		assertFalse(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006003").exists());
	}

	@Test
	public void leavingEditModeKeepsAPausedQueuePaused() throws Exception {
		TDownloadRecordData paused = single("1006003");
		queue(paused);
		// The record is updated to iconState 2 with its address after insertion, as a paused row.
		paused.iconState = 2;
		paused.url = AUDIO + "1006003.mp3";
		DBAdapter.getInstance().upDateDownLoadSingle(paused);
		DownLoadView screen = downloading(1);
		ListView page = page(screen, 1);
		waitFor("the paused row", () -> page.getChildCount() == 1 && stateIcon(page, 0) == R.drawable.download_pause);

		screen.findViewById(R.id.delete).performClick();
		waitFor("the delete button", () -> page.getChildAt(0).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		// A second press leaves edit mode.
		screen.findViewById(R.id.delete).performClick();
		waitFor("the delete button gone", () -> page.getChildAt(0).findViewById(R.id.delete).getVisibility() != View.VISIBLE);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving edit mode must not resume the paused row: no audio request and no file.
		assertFalse(server.getRequestLog().subList(logStart, server.getRequestLog().size()).contains("/audio/1006003.mp3"));
		assertFalse(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006003").exists());
	}

	// ------------------------------------------------------------------ downloaded books

	@Test
	public void aDownloadedBookOpensItsFilesInEpisodeOrderAndTheBookOffPlayPlaysIsKept() throws Exception {
		// Three files across two books, inserted out of episode order.
		finished("1006003", "1010002", "1006001");
		DownLoadView screen = downloading(0);
		ListView page = page(screen, 0);
		waitFor("the books", () -> page.getChildCount() == 2);
		// Each book row counts its finished episodes: 2 for book 1006 and 1 for book 1010.
		assertEquals("传统相声精选", ((TextView) page.getChildAt(0).findViewById(R.id.myload_bookname)).getText().toString());
		assertEquals("已下载2集", ((TextView) page.getChildAt(0).findViewById(R.id.myload_finish)).getText().toString());
		assertEquals("已下载1集", ((TextView) page.getChildAt(1).findViewById(R.id.myload_finish)).getText().toString());

		page.performItemClick(page.getChildAt(0), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals("1006", open.getStringExtra("productid"));
		MyDownloadFile files = Robolectric.buildActivity(MyDownloadFile.class, open).setup().get();
		ListView list = files.findViewById(R.id.loadedlist_list);
		assertEquals("传统相声精选", ((TextView) files.findViewById(R.id.topbar1_tv1)).getText().toString());
		// The files are listed by episode, 1 before 3, although 3 was inserted first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("传统相声精选 第1集", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
		assertEquals("传统相声精选 第3集", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());

		// While online a file opens in Play with type "local" and its audio id.
		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(files).getNextStartedActivity();
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		assertEquals("1006003", play.getStringExtra("audioId"));
		assertEquals("local", play.getStringExtra("type"));
		// Every source reports a 60-second length, so Play can be set up without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Robolectric.buildActivity(Play.class, play).setup();

		offline();
		// Offline the same list opens OffPlay with arg "0" and sets the current audio id in TData.
		list.performItemClick(null, 0, 0);
		Intent off = shadowOf(files).getNextStartedActivity();
		assertEquals(OffPlay.class.getName(), off.getComponent().getClassName());
		assertEquals("1006001", off.getStringExtra("audioId"));
		assertEquals("0", off.getStringExtra("arg"));
		assertEquals("1006001", TData.getInstance().currentPlayAudioID);

		// the online player stops (its message runs first), OffPlay plays: that book is not deleted
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(OffPlay.class, off).setup();
		DownLoadView books = downloading(0);
		ListView rows = page(books, 0);
		waitFor("the books", () -> rows.getChildCount() == 2);
		books.findViewById(R.id.delete).performClick();
		// In edit mode tapping a book row asks to delete it; the book holding the playing file
		// refuses with a toast and keeps its file.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals("传统相声精选 第1集文件正在播放，无法删除", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006001").exists());
	}

	@Test
	public void filesAndBooksAreDeletedButNotTheOnePlaying() throws Exception {
		// Four files across three books; book 1006 has two.
		finished("1006001", "1006002", "1010001", "1007001");
		// The current book and audio are set so 1006001 counts as playing.
		TData.getInstance().currentPlayBookID = "1006";
		TData.getInstance().currentPlayAudioID = "1006001";
		Intent open = new Intent().putExtra("productid", "1006").putExtra("productname", "传统相声精选");
		MyDownloadFile files = Robolectric.buildActivity(MyDownloadFile.class, open).setup().get();
		ListView list = files.findViewById(R.id.loadedlist_list);
		// This top-bar button turns on the per-row delete buttons.
		files.findViewById(R.id.topbar1_ib2).performClick();
		// Row 1 is 1006002, which is not playing and is deleted with its file.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		assertEquals("是否删除该作品？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006002").exists());
		// Row 0 is now the playing 1006001, which is refused.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals("传统相声精选 第1集文件正在播放，无法删除", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006001").exists());

		DownLoadView screen = downloading(0);
		ListView page = page(screen, 0);
		// Three books are shown: 1006, 1010 and 1007.
		waitFor("the books", () -> page.getChildCount() == 3);
		screen.findViewById(R.id.delete).performClick();
		// In edit mode the row arrow becomes the shanchubt delete icon.
		assertEquals(R.drawable.shanchubt, shadowOf(((ImageView) page.getAdapter().getView(1, null, page)
				.findViewById(R.id.myload_arrow)).getBackground()).getCreatedFromResId());
		// Row 1 is book 1010, whose only file is deleted together with the book row.
		page.performItemClick(page.getChildAt(1), 1, 1);
		assertEquals("是否删除该作品下所有已下载的音频文件？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(2, page.getAdapter().getCount());
		assertFalse(new File(AudioDownLoadUtil.getDownLoaderPath(), "1010001").exists());

		// Clearing the list keeps only the book with the playing file, so one book row and its
		// file remain, while 1007001 is deleted.
		shadowOf(screen).clickMenuItem(R.id.MENU_CLEANLIST);
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(1, page.getAdapter().getCount());
		assertEquals(1, DBAdapter.getInstance().selectDownloadBookRow().length);
		assertTrue(new File(AudioDownLoadUtil.getDownLoaderPath(), "1006001").exists());
		assertFalse(new File(AudioDownLoadUtil.getDownLoaderPath(), "1007001").exists());
	}

	@Test
	public void clearingABooksFilesAlsoRemovesItsCover() throws Exception {
		finished("1007001", "1007002");
		String cover = single("1007001").coverurl;
		// The cover is saved first so its removal can be seen afterwards.
		IconManager.getInstance().saveListenCollectDownloadImage(cover); // as DownloadList does
		assertFalse(IconManager.getInstance().getListenCollectDownloadIconPath(cover).isEmpty());
		Intent open = new Intent().putExtra("productid", "1007").putExtra("productname", "安徒生童话");
		MyDownloadFile files = Robolectric.buildActivity(MyDownloadFile.class, open).setup().get();
		ListView list = files.findViewById(R.id.loadedlist_list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(files).clickMenuItem(R.id.MENU_CLEANLIST);
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DBAdapter.getInstance().selectDownloadRecord().isEmpty());
		// With the book's last file gone its saved cover is removed too.
		assertTrue(IconManager.getInstance().getListenCollectDownloadIconPath(cover).isEmpty());
	}

	// ------------------------------------------------------------------ helpers

	/** What Product does with its info before its Download button opens DownloadList. */
	private static void openedFromProduct(String bookId) {
		// A one-slot array lets the callback hand its result out of the lambda.
		TProductInfoData[] got = new TProductInfoData[1];
		ProductInfoConn.getInstanct().getProductInfo(bookId, TData.getInstance().LoginName, (data, timeOut) -> got[0] = data, true);
		waitFor("the product info", () -> got[0] != null);
		TData.getInstance().productInfoData = got[0];
		TData.getInstance().bPay = got[0].isFee;
	}

	/** DownloadList as Product's Download button starts it. */
	private static DownloadList downloadList(String bookId) {
		// The cover address comes from the product info loaded by `openedFromProduct`, so that
		// helper must run first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadList.class).putExtra("bookid", bookId)
				.putExtra("url", TData.getInstance().productInfoData.cover).putExtra("QXindex", 0);
		return Robolectric.buildActivity(DownloadList.class, intent).setup().get();
	}

	/**
	 * DownLoadView on the given page. On the downloading page it starts and binds the download
	 * service; that is done here as the system would: create, start, then hand over the binder.
	 */
	private static DownLoadView downloading(int index) {
		Application app = RuntimeEnvironment.getApplication();
		DownLoadView screen = Robolectric.buildActivity(DownLoadView.class, new Intent(app, DownLoadView.class).putExtra("index", index)).setup().get();
		// Only the downloading page, index 1, starts and binds the service.
		if (index == 1) {
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(AudioDownLoadService.class.getName(), started.getComponent().getClassName());
			// Created and started before binding, in the order the system uses.
			ServiceController<AudioDownLoadService> service = Robolectric.buildService(AudioDownLoadService.class, started).create().startCommand(0, 1);
			IBinder binder = service.get().onBind(started);
			// Every connection the screen bound gets the service's binder.
			for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
				connection.onServiceConnected(started.getComponent(), binder);
			}
		}
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static ListView page(DownLoadView screen, int index) {
		// Reads DownLoadView's private lists field; index 0 is the downloaded page and 1 the
		// downloading page.
		return ((List<ListView>) ReflectionHelpers.getField(screen, "lists")).get(index);
	}

	/** A single-episode record as DownloadList makes it from the episode list. */
	static TDownloadRecordData single(String fileId) {
		String[] info = episode(fileId);
		TDownloadRecordData r = new TDownloadRecordData();
		// The first four characters are the book id, as in 1006003 to 1006.
		r.bookId = fileId.substring(0, 4);
		r.bookname = info[0];
		r.filename = info[1];
		r.fileId = fileId;
		r.filesize = Float.parseFloat(info[2]);
		r.alltime = info[3];
		r.coverurl = StubServer.BASE + "img/cover" + r.bookId + ".png";
		r.all = 1;
		// all=1 marks a single-episode record; whole-book tests change it to 2.
		return r;
	}

	static void queue(TDownloadRecordData... records) {
		for (TDownloadRecordData r : records) {
			DBAdapter.getInstance().insertDownloadRecord(r);
		}
	}

	/** Downloads already finished: their rows done and their bytes in the download folder. */
	static void finished(String... fileIds) throws Exception {
		for (String id : fileIds) {
			TDownloadRecordData r = single(id);
			queue(r);
			Files.write(new File(AudioDownLoadUtil.getDownLoaderPath(), id).toPath(), bytes(id));
			r.status = 1;
			r.iconState = 4;
			r.downsize = bytes(id).length;
			DBAdapter.getInstance().upDateDownLoadSingle(r);
		}
	}

	/** Book title, episode name, size in MB and length of an episode, from the server's lists. */
	private static String[] episode(String fileId) {
		// One request of up to 50 episodes covers every episode of the books used here.
		try (InputStream in = new URL(StubServer.BASE + "ProductAudioList.aspx?PID=" + fileId.substring(0, 4) + "&NP=1&PC=50").openStream()) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The regexes take the episode's A element, then its AN, DX and SJ values.
			String a = xml.replaceAll(".*<A><ID>" + fileId + "</ID>(.*?)</A>.*", "$1");
			String name = a.replaceAll(".*<AN>(.*?)</AN>.*", "$1");
			// The book title is the episode name up to its first space, as in 传统相声精选 第3集 to
			// 传统相声精选.
			return new String[] {name.substring(0, name.indexOf(' ')), name, a.replaceAll(".*<DX>(.*?)</DX>.*", "$1"),
					a.replaceAll(".*<SJ>(.*?)</SJ>.*", "$1")};
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] bytes(String fileId) throws Exception {
		try (InputStream in = new URL(AUDIO + fileId + ".mp3").openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] downloaded(String fileId) throws Exception {
		// Downloads are stored under the bare file id, with no extension.
		return Files.readAllBytes(new File(AudioDownLoadUtil.getDownLoaderPath(), fileId).toPath());
	}

	/** Whether this test asked the server for path with all these parameters (name=value). */
	private static boolean requested(String path, String... params) {
		for (String r : server.getRequestLog().subList(logStart, server.getRequestLog().size())) {
			// Parameters are compared as exact name=value strings, so a value must be given as it
			// appears in the log.
			List<String> given = List.of(r.substring(r.indexOf('?') + 1).split("&"));
			// The path must match exactly, followed by "?".
			if (r.startsWith("/" + path + "?") && given.containsAll(List.of(params))) {
				return true;
			}
		}
		return false;
	}

	private static String percent(ListView page) {
		// Reads the percentage of the first row on screen.
		return ((TextView) page.getChildAt(0).findViewById(R.id.loadPercent)).getText().toString();
	}

	private static int stateIcon(ListView page, int row) {
		View v = ((ViewGroup) page.getChildAt(row)).findViewById(R.id.loadStateImg);
		// A missing background reads as 0, so a wait on a state icon keeps going until one is set.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String dialogText() {
		// Text of the latest delete confirmation dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DelContent)).getText().toString();
	}
}
