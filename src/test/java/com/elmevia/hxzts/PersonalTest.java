/*
 * Robolectric tests for the listening history, the favourites list and the personal centre, run
 * against the app's own database and icon cache. Each test seeds records through the helpers
 * listened and collected, which write a row through DBAdapter and cache its cover through
 * IconManager. It then builds the activity and checks the rows, the intents started, and what the
 * delete dialogs remove from both the database and the cache. Two tests rebuild the database file
 * by hand, so they first call closeDatabase to drop every open DAO and the DBAdapter singleton,
 * and the next onCreate opens the file anew.
 */
package com.elmevia.hxzts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.data.TSaveRecordData;
import com.elmevia.hxzts.database.BaseDao;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.database.DaoFactory;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.view.About;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.EditNickName;
import com.elmevia.hxzts.view.FeedBack;
import com.elmevia.hxzts.view.GetXiaMi;
import com.elmevia.hxzts.view.Guide;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.view.MyCollect;
import com.elmevia.hxzts.view.MyListen;
import com.elmevia.hxzts.view.MySoftSet;
import com.elmevia.hxzts.view.PersonalCenter;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.view.SinaWeiBo;
import com.elmevia.hxzts.view.Soft;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Listening history, favourites and the personal centre. */
public class PersonalTest extends AppTestBase {

	/**
	 * Cover addresses the seeded records point at; the tests look them up in IconManager's cache
	 * to check that a delete also drops the cached image.
	 */
	static final String COVER_1006 = StubServer.BASE + "img/cover1006.png";
	static final String COVER_1010 = StubServer.BASE + "img/cover1010.png";

	@Before
	public void openStorage() {
		// Runs the same preparation as DownloadTest before each test, so that DownloadTest's
		// finished and dialogText helpers can be used here.
		DownloadTest.prepare();
	}

	@Test
	public void listeningHistoryResumesInPlayAndDeletesOneOrAll() {
		listened("1006", "传统相声精选", "1006002", "65", COVER_1006);
		listened("1010", "唐诗三百首", "1010001", "5", COVER_1010);
		MyListen screen = Robolectric.buildActivity(MyListen.class).setup().get();
		ListView list = screen.findViewById(R.id.mylisten_list);
		// Row 1 holds the 1006 record inserted first, so the history lists the newer 1010 record
		// at row 0.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("传统相声精选", text(row, R.id.myload_bookname));
		// The stored 65 seconds show as 01:05, and listened builds the episode name from the
		// fileId "1006002", giving episode 2.
		assertEquals("传统相声精选 第2集\n01:05", text(row, R.id.myload_finish));
		assertTrue(((ImageView) row.findViewById(R.id.myload_img)).getDrawable() instanceof BitmapDrawable);

		// Opening a history row resumes that episode in Play with the stored audio id and the
		// seconds as stored.
		list.performItemClick(row, 1, 1);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		assertEquals("1006002", play.getStringExtra("audioId"));
		assertEquals("65", play.getStringExtra("seconds"));

		// The top bar's second button puts the list into delete mode, so the following row click
		// asks before it deletes instead of playing.
		screen.findViewById(R.id.topbar1_ib2).performClick();
		list.performItemClick(null, 0, 0);
		assertEquals("是否删除该条收听记录？", DownloadTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DBAdapter.getInstance().getPlayCount());
		// Deleting a row also drops its cover from the icon cache; row 0 was the 1010 record.
		assertTrue(IconManager.getInstance().getListenCollectDownloadIconPath(COVER_1010).isEmpty());

		shadowOf(screen).clickMenuItem(R.id.MENU_CLEANLIST);
		assertEquals("是否清空列表？", DownloadTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DBAdapter.getInstance().getPlayCount());
		// With the list empty, the edit button is hidden and the screen's background is the
		// empty-history image.
		assertEquals(View.GONE, screen.findViewById(R.id.topbar1_ib2).getVisibility());
		assertEquals(R.drawable.noplayrecord, shadowOf(screen.findViewById(R.id.mylisten).getBackground()).getCreatedFromResId());
		assertTrue(IconManager.getInstance().getListenCollectDownloadIconPath(COVER_1006).isEmpty());
	}

	@Test
	public void theHistoryOfAVersionBeforeTheVersionTableKeepsEachRecordsPlace() {
		// that version's database: its tables without the columns added since, play times in ms
		closeDatabase();
		Context app = RuntimeEnvironment.getApplication();
		app.deleteDatabase(BaseDao.NAME);
		SQLiteDatabase old = app.openOrCreateDatabase(BaseDao.NAME, 0, null);
		old.execSQL("create table downLoadTable (_id INTEGER PRIMARY KEY, productId TEXT, productName TEXT, fileName TEXT,"
				+ " fileId TEXT, downAllData TEXT, downData LONG, downState INTEGER, downPath TEXT)");
		old.execSQL("create table favoriteTable (_id INTEGER PRIMARY KEY, productName TEXT, productId TEXT, coverName TEXT)");
		old.execSQL("create table mainlistTable (_id INTEGER PRIMARY KEY, productName TEXT, productId INTEGER, authorName TEXT,"
				+ " announcerName TEXT)");
		old.execSQL("create table playRecordTable (_id INTEGER PRIMARY KEY, productName TEXT, productId TEXT, fileName TEXT,"
				+ " fileId TEXT, authorName TEXT, playTime TEXT)");
		old.execSQL("create table userTable (_id INTEGER PRIMARY KEY, userID INTEGER)");
		old.execSQL("insert into playRecordTable (productName, productId, fileName, fileId, authorName, playTime)"
				+ " values ('传统相声精选', '1006', '传统相声精选 第2集', '1006002', '佚名', '130000')");
		old.execSQL("insert into playRecordTable (productName, productId, fileName, fileId, authorName, playTime)"
				+ " values ('唐诗三百首', '1010', '唐诗三百首 第1集', '1010001', '佚名', '10000')");
		old.close();

		// Reopening through the adapter must bring the hand-built tables up to the current schema
		// without losing the two play records.
		DBAdapter.getInstance().onCreate(app);
		MyListen screen = Robolectric.buildActivity(MyListen.class).setup().get();
		ListView list = screen.findViewById(R.id.mylisten_list);
		// Both rows survive the upgrade, and row 1 is still the first-inserted 1006 record, as in
		// the current schema's list.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("传统相声精选 第2集\n01:05", text(list.getAdapter().getView(1, null, list), R.id.myload_finish));
		assertEquals("唐诗三百首 第1集\n00:05", text(list.getAdapter().getView(0, null, list), R.id.myload_finish));
	}

	@Test
	public void aCurrentDatabaseUnderAnEarlierVersionNumberOpensWithItsRecords() {
		collected("1006", "传统相声精选", COVER_1006);
		closeDatabase();
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = app.openOrCreateDatabase(BaseDao.NAME, 0, null);
		// A file already in the current schema, marked one version lower, so that opening it runs
		// the upgrade path over tables that already have the new columns.
		db.setVersion(BaseDao.VERSION - 1);
		db.close();

		DBAdapter.getInstance().onCreate(app);
		assertTrue(DBAdapter.getInstance().selectFavorite("1006"));
	}

	@Test
	public void favouritesOpenTheirBookAndDeleteOneOrAll() {
		collected("1006", "传统相声精选", COVER_1006);
		collected("1010", "唐诗三百首", COVER_1010);
		MyCollect screen = Robolectric.buildActivity(MyCollect.class).setup().get();
		ListView list = screen.findViewById(R.id.mylisten_list);
		assertEquals("我的收藏", text(screen.getWindow().getDecorView(), R.id.topbar1_tv1));
		// Unlike the history, favourites keep insertion order: the second-inserted 1010 book is
		// row 1, and the status set by collected shows under it.
		assertEquals("唐诗三百首", text(list.getAdapter().getView(1, null, list), R.id.myload_bookname));
		assertEquals("已完结", text(list.getAdapter().getView(1, null, list), R.id.myload_finish));

		// Outside delete mode, a favourite opens its product page with the book id as "bookid".
		list.performItemClick(null, 1, 1);
		Intent book = shadowOf(screen).getNextStartedActivity();
		assertEquals(Product.class.getName(), book.getComponent().getClassName());
		assertEquals("1010", book.getStringExtra("bookid"));

		screen.findViewById(R.id.topbar1_ib2).performClick();
		list.performItemClick(null, 1, 1);
		assertEquals("是否删除该条收藏记录？", DownloadTest.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(1, DBAdapter.getInstance().getFavoriteCount());
		assertFalse(DBAdapter.getInstance().selectFavorite("1010"));

		shadowOf(screen).clickMenuItem(R.id.MENU_CLEANLIST);
		ShadowDialog.getLatestDialog().findViewById(R.id.DelOK).performClick();
		assertEquals(0, DBAdapter.getInstance().getFavoriteCount());
		assertEquals(0, list.getAdapter().getCount());
		// Clearing the list removes the remaining cover from the cache as well.
		assertTrue(IconManager.getInstance().getListenCollectDownloadIconPath(COVER_1006).isEmpty());
	}

	@Test
	public void thePersonalCentreCountsTheRecordsAndOpensEachScreen() throws Exception {
		listened("1006", "传统相声精选", "1006002", "65", COVER_1006);
		collected("1010", "唐诗三百首", COVER_1010);
		// Four finished downloads; removing 1007001's file from the download directory leaves a
		// record without a file.
		DownloadTest.finished("1006001", "1006002", "1010001", "1007001");
		// a download whose file is gone no longer counts
		new File(AudioDownLoadUtil.getDownLoaderPath(), "1007001").delete();
		TData.getInstance().LoginName = "reader1";

		PersonalCenter screen = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		assertEquals("我的收听（1）", text(screen, R.id.MyListen));
		assertEquals("我的收藏（1）", text(screen, R.id.MyCollect));
		assertEquals("我的下载（2）", text(screen, R.id.MyDownload));
		// Building the centre drops the record whose file is missing, as well as leaving it out of
		// the count.
		assertFalse(DBAdapter.getInstance().existDownLoderRecord("1007001"));
		assertEquals("reader1", text(screen, R.id.Login));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.TopLogout).getVisibility());
		// The purchases arrive asynchronously, so the test waits until the label shows them and
		// the server has seen a MyBuy request made with the logged-in name.
		waitFor("the purchases", () -> text(screen, R.id.Loading).equals("我的特权（0）")
				&& server.getRequestLog().stream().anyMatch(r -> r.startsWith("/MyBuy.aspx") && r.contains("LN=reader1")));

		ShadowActivity shadow = shadowOf(screen);
		// These rows react to touch events rather than clicks, so they are driven with the touch
		// helper; the rows in the table below respond to performClick.
		touch(screen, R.id.MyListen);
		assertEquals(MyListen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		touch(screen, R.id.MyCollect);
		assertEquals(MyCollect.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		touch(screen, R.id.MyDownload);
		Intent downloads = shadow.getNextStartedActivity();
		assertEquals(DownLoadView.class.getName(), downloads.getComponent().getClassName());
		// The download row opens DownLoadView on its first page, index 0.
		assertEquals(0, downloads.getIntExtra("index", -1));
		// Pairs of view id and the activity the click must start; both share rows lead to
		// SinaWeiBo.
		Object[][] rows = {{R.id.SoftSet, MySoftSet.class}, {R.id.Feedback, FeedBack.class}, {R.id.SoftRecommend, Soft.class},
				{R.id.SoftShare, SinaWeiBo.class}, {R.id.WeiBoShare, SinaWeiBo.class}, {R.id.About, About.class},
				{R.id.Guide, Guide.class}, {R.id.PersonalGetXM, GetXiaMi.class}};
		for (Object[] row : rows) {
			screen.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}

		// logged in, the name opens the nickname screen; its result is shown
		touch(screen, R.id.Login);
		ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
		assertEquals(EditNickName.class.getName(), edit.intent.getComponent().getClassName());
		// The nickname screen's result, passed as "username", must update both the label and
		// TData's NickName.
		shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("username", "小书虫"));
		assertEquals("小书虫", text(screen, R.id.Login));
		assertEquals("小书虫", TData.getInstance().NickName);
	}

	@Test
	public void loggedOutOnASmallScreenTheShortLabelsAndTheLoginAreShown() {
		// The small-screen display type switches the centre to its short labels.
		TData.getInstance().DisplayMetricsType = TData.DisplayMetricsSmall;
		PersonalCenter screen = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		assertEquals("收听（0）", text(screen, R.id.MyListen));
		assertEquals("下载（0）", text(screen, R.id.MyDownload));
		assertEquals("特权（0）", text(screen, R.id.Loading));
		assertEquals("未登录", text(screen, R.id.Login));
		// Logged out, the logout button is hidden and the name row reads as not logged in.
		assertEquals(View.GONE, screen.findViewById(R.id.TopLogout).getVisibility());

		touch(screen, R.id.Login);
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	/** A play record as Play leaves it, with the cover it caches for the lists. */
	private static void listened(String bookId, String book, String fileId, String seconds, String cover) {
		// Fields not set here stay at the record's defaults; alltime and volumenum are fixed
		// because no assertion reads them.
		TPlayRecordData r = new TPlayRecordData();
		r.bookId = bookId;
		r.bookname = book;
		r.fileId = fileId;
		// The episode number is the fileId after its four-digit book id, for example "1006002"
		// gives "002", which parses to 2, so the name is "传统相声精选 第2集".
		r.filename = book + " 第" + Integer.parseInt(fileId.substring(4)) + "集";
		r.playtime = seconds;
		r.alltime = "01:30";
		r.volumenum = "5";
		r.url = cover;
		DBAdapter.getInstance().insertPlayRecord(r);
		// Caching the cover is what lets the list rows show a BitmapDrawable.
		IconManager.getInstance().saveListenCollectDownloadImage(cover);
	}

	/** A favourite as Product leaves it, with the cover it caches for the lists. */
	private static void closeDatabase() {
		// Each name must match a static field of DaoFactory holding an open helper; a field that
		// is still null would throw on close, so all six DAOs must have been created before this
		// is called.
		for (String dao : new String[] {"versionDao", "downLoadRecordDao", "favoriteDao", "mainListDao", "playListDao", "userDao"}) {
			((SQLiteOpenHelper) ReflectionHelpers.getStaticField(DaoFactory.class, dao)).close();
			ReflectionHelpers.setStaticField(DaoFactory.class, dao, null);
		}
		// Clearing the singleton makes the next DBAdapter.getInstance() build a new adapter over
		// the reopened helpers.
		ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
	}

	private static void collected(String bookId, String book, String cover) {
		TSaveRecordData r = new TSaveRecordData();
		r.bookId = bookId;
		r.bookname = book;
		// The status is shown as the favourite row's second line.
		r.status = "已完结";
		r.url = cover;
		DBAdapter.getInstance().insertFavorite(r);
		IconManager.getInstance().saveListenCollectDownloadImage(cover);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger pressed and lifted on a row of the personal centre (its rows react to touches). */
	private static void touch(Activity screen, int id) {
		View v = screen.findViewById(id);
		// A down at time 0 and an up 10 ms later at the same point form a complete tap, so a touch
		// listener that acts on ACTION_UP fires.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
