/*
 * Runs an online novel reader. It works out which chapter and page to open from intent extras and
 * stored read records, reads chapter text from per-book .dat files, and has PageFactory split the
 * text into pages. Each page is shown as a ReadTextView inside a ViewPager. ChapterHolder entries
 * in chapterCache, keyed by the chapter index as a string, track download and read states; they
 * are built lazily from local files. Chapters that are not on disk are requested over the network,
 * paid chapters go through purchase or payment helpers, and the callbacks below re-request and
 * reload the chapter. pageFactory's chapter index, page index and chapter count are the shared
 * position that every path reads and moves.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.ChapterListAdapter2;
import com.telsario.reader.android.adapter.ViewPagerAdapter;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.BookInfo;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.model.ReadSettings;
import com.telsario.reader.android.model.ReturnChapterInfo;
import com.telsario.reader.android.model.ScreenSize;
import com.telsario.reader.android.net.request.BookInfoRequest;
import com.telsario.reader.android.net.request.ChapterListRequest;
import com.telsario.reader.android.net.request.ChapterRequest;
import com.telsario.reader.android.net.request.DanmuRequest;
import com.telsario.reader.android.receiver.BatteryReceiver;
import com.telsario.reader.android.ty.BackHandler;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.DownloadHelper;
import com.telsario.reader.android.util.DownloadListener;
import com.telsario.reader.android.util.FileDownloader;
import com.telsario.reader.android.util.ReaderCallback;
import com.telsario.reader.android.util.ThemeUtils;
import com.telsario.reader.android.widget.PageFactory;
import com.telsario.reader.android.widget.PageListener;
import com.telsario.reader.android.widget.ReadTextView;
import com.telsario.reader.android.window.ChapterCommentWindow;
import com.telsario.reader.android.window.PopupListener;
import com.telsario.reader.android.window.ReadSettingsPopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implements ReaderCallback so the purchase and charge helpers, which receive this activity, can
 * report back through onPurchaseResult, onChargeResult, onMonthlyChargeResult, onChargeCancelled
 * and onNoMoney.
 */
public class NovelReadOnlineActivity extends BaseActivity implements
		ReaderCallback {

	static String TAG = NovelReadOnlineActivity.class.getSimpleName();

	/**
	 * Both activity and context are set to this in onCreate before any other setup runs, so they
	 * are null only before onCreate.
	 */
	Activity activity;
	Context context;

	// 控件
	private LinearLayout contentLayout;// 布局
	private View topLine;
	private View bottomLine;
	View topBar;// 上下bar

	private ImageButton toolButton;

	ViewPager viewPager;

	private ViewPagerAdapter pagerAdapter;
	/**
	 * Holds one ReadTextView per page of the current chapter. updatePages clears and refills this
	 * list each time it runs.
	 */
	private List pageViews;

	// 最上面状态的类
	TextView percentView;
	TextView timeView;
	TextView batteryView;
	TextView danmuView;

	View bottomBar;
	private TextView chapterNameView;

	// 章节列表
	private ChapterListAdapter2 chapterListAdapter;
	private ListView chapterListView;
	/**
	 * While this is null, loadChapterList sends a request for the list; once it is set, the list
	 * is shown directly.
	 */
	List chapterList;

	// 电池
	private BatteryReceiver batteryReceiver;

	protected int batteryPercent;

	// 设置窗口实例
	ReadSettingsPopup settingsWindow = null;
	/**
	 * Created on the first showChapterList call and reused afterwards.
	 */
	PopupWindow chapterListWindow = null;

	/**
	 * The defaults match background type 1 in applyTheme. applyTheme overwrites both values, and
	 * updatePages passes them to every page view it builds.
	 */
	private int fontColorRes = R.color.novelread_font_yellow;

	private int backgroundRes = R.drawable.novelread_bookbg1;

	PageFactory pageFactory;
	/**
	 * The default of 18 is what font size type 2 maps to in loadChapter. Types outside 1 to 4
	 * leave the previous value in place.
	 */
	int fontSize = 18;

	/**
	 * Passed to the PageFactory constructor, then replaced by the stored page margin setting each
	 * time loadChapter runs.
	 */
	int pageMargin = 10;

	/**
	 * Holds -1 until readIntentExtras copies the intent extra, and stays -1 when no extra was
	 * given. Only the popupWindowList path clamps it to 0. loadDanmu, purchaseChapter and
	 * showSettingsWindow read this field rather than pageFactory's chapter index.
	 */
	int chapterIndex = -1;

	// 章节缓存
	HashMap chapterCache = new HashMap();

	// 付费失败后要恢复的章节
	ChapterHolder pendingChapter = null;
	/**
	 * The page index that restoreProgressOrExit restores together with pendingChapter.
	 */
	int pendingIndex = 0;

	// BookInfo
	BookInfo bookInfo = null;
	ReadRecord readRecord = null;

	/**
	 * Set by onNoMoney. onResume consumes it once, resets it and retries the purchase; onDestroy
	 * also clears it.
	 */
	private boolean noMoneyFlag = false;
	long lastActionTime = 0L;
	public int status = 0;

	PageListener pageListener = new ReadPageListener(this);
	PopupListener popupListener = new ReadPopupListener(this);

	/**
	 * initReader stores this handler in AppConfig so other components can reach the reader;
	 * onDestroy clears that reference.
	 */
	Handler uiHandler = new ReadHandler(this);

	Runnable refreshTask = new RefreshRunnable(this);

	/**
	 * Comes from the "Novelid" extra. It keys the chapter file paths, the read and shelf records
	 * and every chapter request.
	 */
	String novelId;
	/**
	 * Comes from the "tag" extra and selects one of the four start-up branches in initPageFactory.
	 */
	private String sourceTag;

	ChapterCommentWindow danmuWindow;
	private View guideView;

	private Dialog addShelfDialog;

	/**
	 * Builds a two-button hint dialog from a layout and sets its texts and click handlers in code.
	 * onKeyDown shows it when the back key is pressed for a book that has no shelf record, and
	 * returns true so that key press does not close the activity.
	 */
	private void showAddShelfDialog() {
		View contentView = getLayoutInflater().inflate(
				R.layout.hint_dialog_layout, null);

		((TextView) contentView.findViewById(R.id.hint)).setText("加入书架");
		((TextView) contentView.findViewById(R.id.tvHintMessage))
				.setText("是否将本书添加到书架？");

		((Button) contentView.findViewById(R.id.btCancel)).setText("不了");

		((Button) contentView.findViewById(R.id.btOK)).setText("添加书架");
		((Button) contentView.findViewById(R.id.btOK))
				.setOnClickListener(new AddShelfConfirmListener(this));

		((Button) contentView.findViewById(R.id.btCancel))
				.setOnClickListener(new AddShelfCancelListener(this));

		addShelfDialog = new Dialog(this, R.style.hint_dialog_style);
		addShelfDialog.setContentView(contentView);
		addShelfDialog.show();

	}

	final void saveReadRecord() {
		// Every later line dereferences pageFactory, the global bookInfo and the current chapter,
		// so nothing is written unless all three are present. getCurrentChapter may read a chapter
		// file from disk and add it to chapterCache as a side effect.
		if (pageFactory == null
				|| AppConfig.getInstance().bookInfo == null || getCurrentChapter() == null
				|| getCurrentChapter().chapter == null) {
			return;
		}
		ReadRecord read = DataManager.getInstance().getReadRecord(novelId);
		if (read != null) {
			// Positions are stored as strings; chapter 3, page 7 becomes "3" and "7".
			read.setChapterIndex(pageFactory.getChapterIndex() + "");
			read.setPageIndex(pageFactory.getPageIndex() + "");
			read.setPercent(pageFactory.getStrPercent());
			Log.v("BD", "pagefactory.getStrPercent() = "
					+ pageFactory.getStrPercent());
			read.author = AppConfig.getInstance().bookInfo.author;
			if (getCurrentChapter() != null
					&& getCurrentChapter().chapter != null) {
				read.chapterName = getCurrentChapter().chapter.getChapterName();
			} else {
				read.chapterName = "";
			}

			// An existing record keeps the metadata it was saved with. Only its position, author,
			// chapter name, charge type and price are refreshed from the current state.
			read.setChargeType(AppConfig.getInstance().bookInfo.chargeType);
			read.setPrice(AppConfig.getInstance().bookInfo.price);
		} else {
			// A new record copies the full book metadata from AppConfig's bookInfo, so all its
			// fields come from the currently loaded book.
			read = new ReadRecord();
			read.setChapterIndex(pageFactory.getChapterIndex() + "");
			read.setPageIndex(pageFactory.getPageIndex() + "");

			read.setChargeType(AppConfig.getInstance().bookInfo.chargeType);

			read.setPercent(pageFactory.getStrPercent());
			read.setPrice(AppConfig.getInstance().bookInfo.price);
			read.author = AppConfig.getInstance().bookInfo.author;

			read.chapterName = getCurrentChapter().chapter.getChapterName();
			read.bookId = AppConfig.getInstance().bookInfo.id;
			read.wordCount = AppConfig.getInstance().bookInfo.wordCount;
			read.coverUrl = AppConfig.getInstance().bookInfo.coverUrl;
			read.updateTime = AppConfig.getInstance().bookInfo.updateTime;
			read.status = AppConfig.getInstance().bookInfo.status;
			read.lastChapter = AppConfig.getInstance().bookInfo.lastChapter;
			read.category = AppConfig.getInstance().bookInfo.category;
			read.bookName = AppConfig.getInstance().bookInfo.name;

		}
		// The uploaded flag is reset on every save, whether the record is new or updated.
		read.uploaded = false;
		DataManager.getInstance().saveReadRecord(read);

	}

	/**
	 * Writes a shelf record filled the same way as a new read record. When a shelf record for
	 * novelId already exists, it returns without changing it.
	 */
	final void addReadRecord() {
		if (pageFactory == null
				|| AppConfig.getInstance().bookInfo == null || getCurrentChapter() == null
				|| getCurrentChapter().chapter == null) {
			return;
		}
		ReadRecord read = DataManager.getInstance().getShelfRecord(novelId);
		if (read != null) {
			return;// 已经在书架啦
		} else {
			read = new ReadRecord();
			read.setChapterIndex(pageFactory.getChapterIndex() + "");
			read.setPageIndex(pageFactory.getPageIndex() + "");

			read.setChargeType(AppConfig.getInstance().bookInfo.chargeType);

			read.setPercent(pageFactory.getStrPercent());
			read.setPrice(AppConfig.getInstance().bookInfo.price);
			read.author = AppConfig.getInstance().bookInfo.author;

			read.chapterName = getCurrentChapter().chapter.getChapterName();
			read.bookId = AppConfig.getInstance().bookInfo.id;
			read.wordCount = AppConfig.getInstance().bookInfo.wordCount;
			read.coverUrl = AppConfig.getInstance().bookInfo.coverUrl;
			read.updateTime = AppConfig.getInstance().bookInfo.updateTime;
			read.status = AppConfig.getInstance().bookInfo.status;
			read.lastChapter = AppConfig.getInstance().bookInfo.lastChapter;
			read.category = AppConfig.getInstance().bookInfo.category;
			read.bookName = AppConfig.getInstance().bookInfo.name;

		}
		read.uploaded = false;
		DataManager.getInstance().saveShelfRecord(read);

	}

	/**
	 * Refreshes the position of a shelf record that already exists. If the book is not on the
	 * shelf, nothing is saved.
	 */
	final void updateReadRecord() {
		if (pageFactory == null
				|| AppConfig.getInstance().bookInfo == null || getCurrentChapter() == null
				|| getCurrentChapter().chapter == null) {
			return;
		}
		ReadRecord read = DataManager.getInstance().getShelfRecord(novelId);
		if (read != null) {
			read.setChapterIndex(pageFactory.getChapterIndex() + "");
			read.setPageIndex(pageFactory.getPageIndex() + "");
			read.setPercent(pageFactory.getStrPercent());
			Log.v("BD", "pagefactory.getStrPercent() = "
					+ pageFactory.getStrPercent());
			read.author = AppConfig.getInstance().bookInfo.author;
			if (getCurrentChapter() != null
					&& getCurrentChapter().chapter != null) {
				read.chapterName = getCurrentChapter().chapter.getChapterName();
			} else {
				read.chapterName = "";
			}
			
			read.setChargeType(AppConfig.getInstance().bookInfo.chargeType);
			read.setPrice(AppConfig.getInstance().bookInfo.price);
			read.uploaded = false;
			DataManager.getInstance().saveShelfRecord(read);
		}

	}

	/**
	 * 更新进度
	 */
	private void updateProgressRecord() {
		// Stores pendingChapter's chapter index with the page always set to "0". For example, a
		// pending chapter index "5" gives chapter "5", page "0", and the percent comes from
		// pageFactory. Without a pending chapter, the record is reset to chapter "0", "0%" and an
		// empty name.
		if (pageFactory == null
				|| AppConfig.getInstance().bookInfo == null || getCurrentChapter() == null
				|| getCurrentChapter().chapter == null) {
			return;
		}
		// 查询是否存在相同记录
		ReadRecord record = DataManager.getInstance().getReadRecord(novelId);

		if (record != null) {
			// 当前章节
			if (pendingChapter != null && pendingChapter.chapter != null) {
				record.setChapterIndex(pendingChapter.chapter.getChapterIndex() + "");
				record.setPercent(pageFactory.getStrPercent());
				record.chapterName = pendingChapter.chapter.getChapterName();
			} else {
				record.setChapterIndex("0");
				record.setPercent("0%");
				record.chapterName = "";
			}

			record.setPageIndex("0");
			record.author = AppConfig.getInstance().bookInfo.author;
			record.setChargeType(AppConfig.getInstance().bookInfo.chargeType);
			record.setPrice(AppConfig.getInstance().bookInfo.price);

		} else {
			record = new ReadRecord();
			if (pendingChapter != null && pendingChapter.chapter != null) {
				record.setChapterIndex(pendingChapter.chapter.getChapterIndex() + "");
				record.setPercent(pageFactory.getStrPercent());
				record.chapterName = pendingChapter.chapter.getChapterName();
			} else {
				record.setChapterIndex("0");
				record.setPercent("0%");
				record.chapterName = "";
			}

			record.setPageIndex("0");
			record.author = AppConfig.getInstance().bookInfo.author;

			record.setChargeType(AppConfig.getInstance().bookInfo.chargeType);
			record.setPrice(AppConfig.getInstance().bookInfo.price);
			record.bookId = AppConfig.getInstance().bookInfo.id;
			record.wordCount = AppConfig.getInstance().bookInfo.wordCount;
			record.coverUrl = AppConfig.getInstance().bookInfo.coverUrl;
			record.updateTime = AppConfig.getInstance().bookInfo.updateTime;
			record.status = AppConfig.getInstance().bookInfo.status;
			record.lastChapter = AppConfig.getInstance().bookInfo.lastChapter;
			record.category = AppConfig.getInstance().bookInfo.category;
			record.bookName = AppConfig.getInstance().bookInfo.name;
		}
		record.uploaded = false;
		DataManager.getInstance().saveReadRecord(record);

	}

	/**
	 * 启动阅读窗口
	 * 
	 * @param context
	 * @param chapterIndex
	 * @param Novelid
	 * @param tag
	 */
	public static void launch(Context context, int chapterIndex,
			String Novelid, String tag) {

		// These extra keys must match the ones readIntentExtras reads. The tag values
		// "ProductActivity", "popupWindowList" and "HomeActivity" each select their own branch;
		// any other tag makes the reader resume from the stored read record.
		Intent starter = new Intent(context, NovelReadOnlineActivity.class);
		starter.putExtra("chapterIndex", chapterIndex);
		starter.putExtra("Novelid", Novelid);
		starter.putExtra("tag", tag);

		context.startActivity(starter);
	}

	/**
	 * The overridden deleteFile creates the parent folders and removes any old file before
	 * FileDownloader writes to the same location. The outcome is reported only through callback.
	 */
	private void redownloadFile(String url, final String cacheLocation, DownloadListener callback) {
		deleteFile(cacheLocation);
		new FileDownloader().download(url, cacheLocation, callback);
	}

	/**
	 * 加载章节文件
	 */
	private void loadChapter(String file) {
		// The parsing steps run in a fixed order: load, parse, build pages, restore position. The
		// stored margin, font size type and background are applied next, then refreshReader
		// rebuilds the page views with the new fontSize, colours and background. Any exception is
		// caught and dropped, so a failure partway keeps the steps already done.
		try {

			pageFactory.loadChapter(getCurrentChapter().chapter, file);
			pageFactory.parseContent();
			pageFactory.buildPages();
			pageFactory.restorePosition();

			ReadSettings readSettings = AppUtils.getReadSettings(activity);
			pageMargin = readSettings.getPageMargin();
			
			pageFactory.setPageMargin(pageMargin);
			pageFactory.setFontSizeType(readSettings.getFontSizeType());
		
			// Maps the stored type to a point size; for example, type 3 gives 20. The mapping must
			// run before refreshReader, because updatePages reads fontSize.
			switch(readSettings.getFontSizeType()){
			case 1:
				fontSize = 16;
				break;
			case 2:
				fontSize = 18;
				break;
			case 3:
				fontSize = 20;
				break;
			case 4:
				fontSize = 22;		
				break;
			default:
				break;
			}
			applyTheme(readSettings.getBgType());
			updatePercentText();
			refreshReader();
			loadDanmu();
		} catch (Exception e) {
		}

	}

	/**
	 * true adds FLAG_FULLSCREEN. false clears it and sets FLAG_LAYOUT_IN_SCREEN so the layout
	 * still spans the whole screen. showSettingsWindow calls this with false.
	 */
	private void setFullScreen(boolean bool) {
		if (bool) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		}
		
	}

	/**
	 * 从本地已下载的章节文件创建缓存项
	 */
	final ChapterHolder createChapterHolder(String novelId, int index) {
		// The file must exist and be non-empty (see isFileExist); otherwise there is nothing to
		// parse and null is returned.
		String file = buildChapterPath(novelId, index);

		if (!isFileExist(file)) {
			return null;
		}
		Log.v("BD", "currIndex = "+index);
		// The holder gets download state 2, the same value openChapterFile sets once a file is on
		// disk; loadCurrentChapter treats that case as ready to open.
		ReturnChapterInfo chapter = new ChapterRequest()
				.readLocalChapter(novelId, (index) + "");
		if (chapter != null) {
			ChapterHolder holder = new ChapterHolder(this);
			holder.chapter = chapter;
			holder.downloadState = 2;
			// Caching the holder means later lookups for this index skip the disk read. The key is
			// the string that readLocalChapter reports as the chapter index.
			chapterCache.put(holder.chapter.getChapterIndex(), holder);
			return holder;
		}
		return null;
	}

	/**
	 * 初始化阅读窗口
	 */
	private void initReader() {

		// readIntentExtras must run before the settings check, because the check compares the
		// stored novel id with novelId. When the book changed, the stored read position is reset
		// to 0.
		AppConfig.getInstance().handler = uiHandler;
		// 接收参数
		readIntentExtras();

		ReadSettings readSettings = AppUtils.getReadSettings(activity);
		if (!TextUtils.equals(readSettings.getNovelId(), novelId)) {
			readSettings.setNovelId(novelId);
			readSettings.setReadPosition(0);
			AppUtils.saveReadSettings(activity, readSettings);
		}
		
		
		// Builds the page factory and starts the chapter load; it needs the views from initViews
		// and the extras just read.
		initPageFactory();

		registerBatteryReceiver();

		// The refresh task runs later on uiHandler, not inside this call.
		postRefresh();

	}
	

	/**
	 * Each call starts a new thread that runs BackgroundLoadRunnable. No reference to the thread
	 * is kept.
	 */
	final void startBackgroundLoad() {
		new Thread(new BackgroundLoadRunnable(this)).start();
	}

	/**
	 * 初始化PageFactory
	 */
	private void initPageFactory() {

		// 获取屏幕宽度
		pageFactory = new PageFactory(this, ScreenSize.width, ScreenSize.height, pageMargin);
		// ScreenSize.width and ScreenSize.height must already hold the screen size, because each
		// page is laid out against them.
		pageFactory.setPageListener(pageListener);

		// Takes bookInfo from AppConfig. If a read record exists, its page and chapter override
		// the intent values; otherwise the chapter stays at the intent value, which can be -1.
		// Integer.parseInt throws NumberFormatException if the stored strings are not numeric.
		if (TextUtils.equals(sourceTag, "ProductActivity")) {
			bookInfo = AppConfig.getInstance().bookInfo;// 当前
			pageFactory.setChapterCount(bookInfo.chapterCount);//当前阅读章节总数
			startBackgroundLoad();

			readRecord = DataManager.getInstance().getReadRecord(novelId);
			if (readRecord == null) {
				pageFactory.setPageIndex(0);
			} else {
				pageFactory.setPageIndex(Integer.parseInt(readRecord.getPageIndex()));
				chapterIndex = Integer.parseInt(readRecord.getChapterIndex());
			}
			pageFactory.setChapterIndex(chapterIndex);
			loadCurrentChapter();
		}else if(TextUtils.equals(sourceTag, "popupWindowList")){
			bookInfo = AppConfig.getInstance().bookInfo;//当前
			pageFactory.setChapterCount(bookInfo.chapterCount);//当前阅读章节总数
			startBackgroundLoad();

			pageFactory.setPageIndex(0);
			if (chapterIndex < 0) {
				chapterIndex = 0;
			}
			pageFactory.setChapterIndex(chapterIndex);
			loadCurrentChapter();
		}else if (TextUtils.equals(sourceTag, "HomeActivity")) {
			showProgress("正在加载...", true);
			new BookInfoRequest().request(novelId, AppConfig.getInstance().channel,
					AppConfig.getInstance().version, UserSession.getInstance().getUserId(),
					new BookInfoCallback(this), AppUtils.isNetworkAvailable((Context) this, false));

		} 
		else {

			// This branch reads count, page and chapter only from the stored read record and calls
			// them without a null check, so the record must exist for novelId.
			bookInfo=null;
			readRecord = DataManager.getInstance().getReadRecord(novelId);

			
			pageFactory.setChapterCount(readRecord.getChapterCount());
			startBackgroundLoad();
			pageFactory.setPageIndex(Integer.parseInt(readRecord.getPageIndex()));
			chapterIndex = Integer.parseInt(readRecord.getChapterIndex());
			pageFactory.setChapterIndex(chapterIndex);
			loadCurrentChapter();

		}
	
	}

	/**
	 * 加载页面
	 */
	final void updatePages() {
		// Builds one ReadTextView per page vector from pageFactory, with the current colours,
		// background, fontSize and margin. It then installs a fresh adapter and jumps to the
		// factory's page index. With zero pages the pager is disabled. Exceptions are caught and
		// dropped.
		viewPager.setBackgroundResource(backgroundRes);
		try {
			List chapters = pageFactory.getPages();
			if (pageViews != null) {
				pageViews.clear();
			} else {
				pageViews = new ArrayList();
			}
			for (int i = 0; i < chapters.size(); i++) {
				ReadTextView txtView = new ReadTextView(context, activity,
						ScreenSize.width, ScreenSize.height,
						(Vector) chapters.get(i), fontColorRes,
						backgroundRes, fontSize, pageMargin);
				txtView.postInvalidate();
				txtView.setOnClickListener(new PageClickListener(this));

				txtView.setOnTouchListener(new PageTouchListener(this));

				pageViews.add(txtView);
			}
			viewPager.setBackgroundResource(backgroundRes);
			pagerAdapter = new ViewPagerAdapter();
			pagerAdapter.setViews(pageViews);
			viewPager.setAdapter(pagerAdapter);
			if (pageViews.size() <= 0) {
				viewPager.setEnabled(false);
			} else {
				viewPager.setEnabled(true);
			}
			viewPager.setOnPageChangeListener(new ReadPageChangeListener(this));

			// Has to come after setAdapter, so the pager can move to the restored page of the new
			// set.
			viewPager.setCurrentItem(pageFactory.getPageIndex());

		} catch (Exception e) {
		}

	}

	/**
	 * Copies pageFactory's percent text into the top bar; an empty text clears the view.
	 */
	final void updatePercentText() {
		if (TextUtils.isEmpty(pageFactory.getPercentText())) {
			percentView.setText(pageFactory.getPercentText());
		} else {
			percentView.setText(pageFactory.getPercentText());
		}
	}

	/**
	 * 读取当前使用的章节
	 */
	final void reloadCurrentChapter() {
		// Re-reads the current chapter's file at pageFactory's chapter index. Does nothing when no
		// chapter holder can be found.
		try {
			if (getCurrentChapter() == null
					|| getCurrentChapter().chapter == null)
				return;

			loadChapter(buildChapterPath(getCurrentChapter().chapter.getNovelId(),
					pageFactory.getChapterIndex()));
		} catch (Exception e) {
		}
	}

	/**
	 * 加载当前使用的章节
	 */
	final void loadCurrentChapter() {
		// This is the main dispatcher for opening the chapter at pageFactory's position. An index
		// past the end is clamped to the last chapter at page 0. With no holder, the chapter is
		// requested over the network, or nothing happens when offline. Otherwise the holder's
		// download state decides whether to open the file, only mark it, or check free or paid
		// access first.
		try {

			if (novelId == null || novelId.length() <= 0) {
				return;
			}
			// Clamping example: a chapter count of "10" with index 12 sets index 9 and page 0.
			if (pageFactory.getChapterIndex() >= Integer
					.parseInt(pageFactory.getChapterCount())) {
				pageFactory.setChapterIndex(Integer.parseInt(pageFactory
						.getChapterCount()) - 1);
				pageFactory.setPageIndex(0);
			}
			// Shows the pages pageFactory already has before the new chapter arrives.
			updatePages();
			if (getCurrentChapter() == null
					|| getCurrentChapter().chapter==null) {

				if (AppUtils.isNetworkAvailable((Context) activity, false)) {
					showProgress("正在加载...", true);

					new ChapterRequest().request(novelId,
							pageFactory.getChapterIndex() + "",
							AppConfig.getInstance().channel,
							AppConfig.getInstance().version, UserSession
									.getInstance().getUserId(), new CurrentChapterCallback(this),
							AppUtils.isNetworkAvailable(context, false));
				}
			} else {
				// Download state 2 is set once the chapter file is on disk; state 0 leads to
				// opening or downloading the file; state 1 only updates the read state.
				switch (getCurrentChapter().downloadState) {
				case 0:
					if (getCurrentChapter().readState == 0) {
						getCurrentChapter().readState = 1;
					}
					openChapterFile(getCurrentChapter().chapter.getNovelId(), pageFactory.getChapterIndex());
					loadChapterWithCheck(getCurrentChapter().chapter.getNovelId(), pageFactory.getChapterIndex());
					// After the current chapter, also checks the chapter before it and prefetches
					// up to 9 chapters after it.
					preloadChapters(getCurrentChapter().chapter.getNovelId(), pageFactory.getChapterIndex(), 9);
					break;
				case 1:
					if (getCurrentChapter().readState == 0) {
						getCurrentChapter().readState = 1;
					}
					break;
				case 2:

					AppUtils.dismissProgress();

					// A free state of 1 loads the file straight away. A free state of 0 goes
					// through payment, and any other value only shows a toast.
					if (getCurrentChapter().chapter.getFreeState() == 1) {
						loadChapter(buildChapterPath(getCurrentChapter().chapter.getNovelId(),
								pageFactory.getChapterIndex()));
						loadChapterWithCheck(getCurrentChapter().chapter.getNovelId(), pageFactory.getChapterIndex());
						preloadChapters(getCurrentChapter().chapter.getNovelId(), pageFactory.getChapterIndex(), 9);
					} else {
						if (getCurrentChapter().chapter
								.getFreeState() == 0) {
							// When chargeFlag is 1 and payMode is not 3: payMode 1 pays directly
							// if the user's charge type is "2", and otherwise opens the purchase
							// dialog; payMode 2 always pays directly. Every other combination uses
							// the purchase dialog.
							if (AppConfig.getInstance().bookInfo.chargeFlag==1&&AppConfig.getInstance().bookInfo.payMode!=3) {
								String chargeType = AppUtils.getChargeType(AppUtils.getUserId((Context) activity));
								if (AppConfig.getInstance().bookInfo.payMode == 1) {
									if ("2".equals(chargeType)) {
										// 按月购买状态
										requestPayment(
												getCurrentChapter().chapter,
												chargeType);
									} else {
										purchaseChapter(getCurrentChapter().chapter);
									}
								} else if (AppConfig.getInstance().bookInfo.payMode == 2) {
									// 按章购买状态
									requestPayment(
											getCurrentChapter().chapter,
											chargeType);
								}
							} else {
								purchaseChapter(getCurrentChapter().chapter);
							}
						} else {
							AppUtils.showToast(
									activity,
									"没有权限阅读，请返回重试");
						}
					}

					break;
				default:
					Log.v(TAG, "下载状态为默认");
				}
			}

		} catch (NumberFormatException e) {
		}

	}

	/**
	 * 获取旧数据
	 */
	private void readIntentExtras() {

		// -1 marks that no chapter index was passed; initPageFactory handles that case per source.
		chapterIndex = getIntent().getIntExtra("chapterIndex",
				-1);

		novelId = getIntent().getStringExtra("Novelid");

		sourceTag = getIntent().getStringExtra("tag");

	}

	private void setToolClickListener() {

		toolButton.setOnClickListener(new ToolClickListener(this));

	}


	/**
	 * Clears the danmu text first, so the old chapter's text never stays. A request is sent only
	 * for a logged-in user with a current chapter, and it uses the chapterIndex field rather than
	 * pageFactory's index.
	 */
	final void loadDanmu() {
		danmuView.setText("");
		if (AppUtils.isLoggedIn(activity) && getCurrentChapter() != null
				&& getCurrentChapter().chapter != null) {
			DanmuRequest danmuRequest = new DanmuRequest();
			danmuRequest.request("1", novelId, getCurrentChapter().chapter.getChapterId(),
					chapterIndex + "", "100", new DanmuCallback(this), context);
		}

	}

	/**
	 * Must run before initReader, since the theme and page code below writes to these views
	 * without null checks. The guide is made visible only when AppUtils.shouldShowGuide allows it;
	 * otherwise it keeps its layout visibility.
	 */
	private void initViews() {

		// 主窗口
		contentLayout = (LinearLayout) findViewById(R.id.novelread_linear);

		percentView = (TextView) findViewById(R.id.percent);
		timeView = (TextView) findViewById(R.id.time);
		timeView.setText(AppUtils.getCurrentTime());

		danmuView = (TextView) findViewById(R.id.tvDanMu);
		batteryView = (TextView) findViewById(R.id.batterypowerPercenttext);
		viewPager = (ViewPager) findViewById(R.id.vp);
		toolButton = (ImageButton) findViewById(R.id.tool);

		chapterNameView = (TextView) findViewById(R.id.tvChapterName);

		topLine = findViewById(R.id.novelread_line);
		bottomLine = findViewById(R.id.novelread_line2);

		bottomBar = findViewById(R.id.novelread_bottombar);
		topBar = findViewById(R.id.novelread_topbar);
		guideView = findViewById(R.id.guideView);

		if(AppUtils.shouldShowGuide(activity)){
			guideView.setVisibility(View.VISIBLE);
		}
		danmuWindow = (ChapterCommentWindow)findViewById(R.id.danmuWindow);	
	}

	/**
	 * 加载章节列表
	 */
	final void loadChapterList() {
		// Needs AppConfig's bookInfo for the chapter count. A progress indicator is shown while
		// the list is fetched.
		if (chapterList == null) {
			showProgress("正在加载...", true);
			ChapterListRequest.getInstance().request(novelId, "1", AppConfig.getInstance().bookInfo.chapterCount,
					new ChapterListCallback(this), AppUtils.checkNetwork((Context) this));
		} else {
			showChapterList(activity, chapterList);
		}
	}

	/**
	 * 注册电池接收器
	 */
	private void registerBatteryReceiver() {
		// The null check stops a second registration. Because ACTION_BATTERY_CHANGED is a sticky
		// broadcast, the receiver also gets the current battery state as soon as it is registered.
		if (batteryReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryReceiver(new ReadBatteryListener(this));

			this.registerReceiver(batteryReceiver, intentFilter);
		}
	}

	/**
	 * 反注册电池接收器
	 */
	private void unregisterBatteryReceiver() {
		// Paired with the registration in initReader and called from onDestroy.
		unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	public void FullScreensListener(View view) {
	}

	public ChapterHolder getPreviousChapter() {
		// Looks up the chapter before pageFactory's current one, first in chapterCache and then
		// from its local file. Returns null at chapter 0, where the index becomes -1, and when no
		// local file exists.
		if (chapterCache == null || pageFactory == null) {
			return null;
		}
		int chapterIndex = pageFactory.getChapterIndex() - 1;

		if (chapterIndex >= 0) {
			ChapterHolder holder = (ChapterHolder) chapterCache
					.get(chapterIndex + "");
			if (holder == null) {
				holder = createChapterHolder(novelId, chapterIndex);
				return holder;
			}
			return holder;
		}

		return null;

	}

	/**
	 * Sets a brightness override for this window only. Android reads values from 0 to 1 as a
	 * level, and a negative value as the system default.
	 */
	public void setScreenBrightness(float fbrightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = fbrightness;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 加载前一章
	 */
	public void loadNextChapter(int currIndex) {

		// Despite its name, this works on chapter currIndex - 1. In read state 1, a previous
		// chapter that has a local holder is downloaded through DownloadHelper; otherwise that
		// chapter is requested with a callback that gets its target file path. Other read states
		// always request it, using the prefetch callback. At currIndex 0 nothing happens.
		if (AppUtils.getReadSettings(this.activity).getReadState() == 1) {
			if (getPreviousChapter() != null
					&& getPreviousChapter().chapter != null) {
				new DownloadHelper().downloadChapter(this.activity, novelId,
						getPreviousChapter().chapter.getChapterId(),
						getPreviousChapter(), new PreviousChapterDownloadListener(this));
			} else {
				Log.v(TAG, "loadNextChapterFile : " + "currIndex = "
						+ currIndex);
				if (currIndex - 1 >= 0) {
					int index = currIndex - 1;
					String path = buildChapterPath(novelId,
							index);
					new ChapterRequest()
							.request(novelId,
									(index) + "",
									AppConfig.getInstance().channel,
									AppConfig.getInstance().version, UserSession.getInstance()
											.getUserId(), new PreviousChapterCallback(this, path),
									AppUtils
											.isNetworkAvailable(context,
													false));
				}
			}
		} else {
			Log.v(TAG, "loadNextChapterFile : " + "currIndex = "
					+ currIndex);
			if (currIndex - 1 >= 0) {
				int index = currIndex - 1;
				String path = buildChapterPath(novelId,
						index);
				new ChapterRequest()
						.request(novelId,
								(index) + "",
								AppConfig.getInstance().channel,
								AppConfig.getInstance().version, UserSession.getInstance()
										.getUserId(), new PreviousChapterPrefetchCallback(this, path),
								AppUtils.isNetworkAvailable(context,
										false));
			}
		}
	}

	/**
	 * If no current chapter exists, the reader falls back to pendingChapter or restores progress
	 * and exits. The popup is built once and then reused. onKeyDown sets the field to null after
	 * dismissing it, so the next call builds a new popup.
	 */
	public void showSettingsWindow(Activity activity) {
		try {
			if (getCurrentChapter() == null
					|| getCurrentChapter().chapter == null) {
				if (pendingChapter == null) {
					restoreProgressOrExit();
					return;
				}
				// Moves pageFactory to the pending chapter, so the getCurrentChapter calls below
				// can find it in the cache or on disk.
				pageFactory.setChapterIndex(Integer
						.parseInt(pendingChapter.chapter.getChapterIndex()));
			}
			if (settingsWindow == null) {
				// The progress is passed as a whole percentage; for example, 0.456 becomes 45
				// after the cast.
				settingsWindow = new ReadSettingsPopup(
						activity,
						(int) (pageFactory.getProgress() * 100.0F));
				settingsWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				settingsWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				Log.e(TAG, "getFontSize = "
						+ AppUtils.getReadSettings(this.activity)
								.getFontSizeType());
				settingsWindow.setFontSizeType(
						AppUtils
								.getReadSettings(this.activity).getFontSizeType(),
						false);
				Log.e(TAG, "getNovelReadBgType = "
						+ AppUtils.getReadSettings(this.activity)
								.getBgType());
				settingsWindow.setBgType(
						AppUtils
								.getReadSettings(this.activity)
								.getBgType(), false);
				settingsWindow.setPageMargin(AppUtils
						.getReadSettings(this.activity).getPageMargin());
				settingsWindow.setPopupListener(popupListener);
				// Gives the popup a background drawable, which PopupWindow needs on older Android
				// versions before outside touches can dismiss it.
				settingsWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources()));
				settingsWindow.setOutsideTouchable(true);
				settingsWindow.showAtLocation(contentLayout,
						Gravity.BOTTOM, 0, 0);

				settingsWindow
						.setOnDismissListener(new SettingsDismissListener(this));
			} else {
				settingsWindow.showAtLocation(contentLayout,
						Gravity.BOTTOM, 0, 0);
				Log.e(TAG, "getFontSize = "
						+ AppUtils.getReadSettings(this.activity)
								.getFontSizeType());
				settingsWindow.setFontSizeType(
						AppUtils
								.getReadSettings(this.activity).getFontSizeType(),
						false);
				Log.e(TAG, "getNovelReadBgType = "

						+ AppUtils.getReadSettings(this.activity)
								.getBgType());
				settingsWindow.setBgType(
						AppUtils
								.getReadSettings(this.activity)
								.getBgType(), false);
				settingsWindow.setPageMargin(AppUtils
						.getReadSettings(this.activity).getPageMargin());
				settingsWindow.refresh();
			}
			// Both the new and the reused popup get the login state, chapter and book names and
			// comment keys refreshed here. The status bar is then brought back with
			// setFullScreen(false).
			settingsWindow.updateLoginState(context);
			settingsWindow.updateView();
			settingsWindow.setChapterInfo(
					getCurrentChapter().chapter.getChapterName(), AppConfig.getInstance().bookInfo != null ? AppConfig.getInstance().bookInfo.name
							: "", pageFactory.getPercentText());
			settingsWindow.setCommentInfo(
					getCurrentChapter().chapter.getNovelId(),
					getCurrentChapter()
							.chapter.getChapterId(),
					chapterIndex + "");
			setFullScreen(false);
		} catch (NumberFormatException e) {
		}

	}

	public void showChapterList(Activity activity,
			List chapterList) {
		// Built and shown on the first call. Later calls only refresh the cache reference and the
		// selected row to the current chapter, then show the popup again.
		if (chapterListWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View menuView = inflater.inflate(
					R.layout.chapterlist, null);
			chapterListWindow = new PopupWindow(menuView);
			chapterListWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			chapterListWindow.setWidth(ScreenSize.width);

			ImageButton cancel = (ImageButton) menuView
					.findViewById(R.id.cancel);
			cancel.setOnClickListener(new ChapterListCancelListener(this));
			TextView bookName = (TextView) menuView
					.findViewById(R.id.bookname);
			bookName.setText(AppConfig.getInstance().bookInfo.name);
			TextView authorName = (TextView) menuView
					.findViewById(R.id.author);
			authorName.setText("作者："
					+ AppConfig.getInstance().bookInfo.author);
			Button continueRead = (Button) menuView
					.findViewById(R.id.continueRead);
			continueRead.setOnClickListener(new ContinueReadListener(this));
			Button bookDetail = (Button) menuView
					.findViewById(R.id.bookdetail);
			bookDetail.setOnClickListener(new BookDetailListener(this));

			Button bookStore = (Button) menuView
					.findViewById(R.id.bookstore);
			bookStore.setOnClickListener(new BookStoreListener(this));

			chapterListView = (ListView) menuView
					.findViewById(R.id.ListView);
			chapterListAdapter = new ChapterListAdapter2(
					this);
			chapterListView.setAdapter(chapterListAdapter);
			chapterListView.setSelection(pageFactory.getChapterIndex());
			chapterListAdapter.setSelectedIndex(pageFactory.getChapterIndex());
			chapterListAdapter.setChapters(chapterList);
			chapterListAdapter.setChapterCache(chapterCache);
			
			chapterListWindow.setBackgroundDrawable(getResources()
					.getDrawable(
							R.color.chapterlist_item2));
			chapterListWindow.setAnimationStyle(R.style.ChapertList);
			chapterListWindow.update();

			chapterListWindow.setTouchable(true);
			chapterListWindow.setFocusable(true);

			chapterListWindow.setOutsideTouchable(true);

			chapterListWindow.showAtLocation(contentLayout,
					Gravity.LEFT, 0, 0);

			// The item listener keeps the list passed on the first call; later calls do not
			// replace it.
			this.chapterListView
					.setOnItemClickListener(new ChapterItemClickListener(this, chapterList));
		} else {
			chapterListAdapter.setChapterCache(chapterCache);
			chapterListView.setSelection(pageFactory.getChapterIndex());
			chapterListAdapter.setSelectedIndex(pageFactory.getChapterIndex());
			chapterListWindow.showAtLocation(contentLayout,
					Gravity.LEFT, 0, 0);
		}
	}

	/**
	 * Keyed by the chapter's own index string, so it replaces any holder already cached for that
	 * chapter.
	 */
	public void cacheChapter(ChapterHolder holder) {
		chapterCache.put(holder.chapter.getChapterIndex(), holder);
	}

	/**
	 * 购买对话框
	 */
	protected void purchaseChapter(ReturnChapterInfo obj) {
		// Charge type "1" buys the whole book and uses the chapterIndex field; charge type "2"
		// buys the given chapter. Any other charge type does nothing.
		if(AppConfig.getInstance().bookInfo.chargeType.equals("1")){
			
			DownloadHelper
			.purchaseBook(context,
					 this,
					UserSession.getInstance().getUserId(),
					novelId,
					chapterIndex,
					this);
					
		}else if(AppConfig.getInstance().bookInfo.chargeType.equals("2")){
			
			ReadSettings readSettings = AppUtils.getReadSettings(activity);
			// A progress indicator is shown only in read states 2 and 0, and the same condition is
			// passed on to the purchase helper.
			if (readSettings.getReadState() == 2
					|| readSettings.getReadState() == 0) {
				showProgress("正在加载...", true);
			}
			
			DownloadHelper
			.purchaseChapter(context,
					 this,
					UserSession.getInstance().getUserId(),
					novelId,
					obj.getChapterId(),
					obj.getChapterName(),
					this,
					(readSettings.getReadState() == 2 || readSettings
							.getReadState() == 0),
					Integer.parseInt(obj
							.getChapterIndex()));
		}
	
	}

	/**
	 * @param obj
	 */
	protected void requestPayment(ReturnChapterInfo obj, String uid) {
		// Charge type "1" pays for the book at its price, and charge type "2" pays for the chapter
		// at chapterPrice. Both prices are parsed with Integer.parseInt, which throws on text that
		// is not numeric. The last argument is forwarded unchanged; loadCurrentChapter fills it
		// with the user's charge type string.
		if(AppConfig.getInstance().bookInfo.chargeType.equals("1")){
			BackHandler.payBook(activity,
					AppConfig.getInstance().bookInfo.id,
					AppConfig.getInstance().bookInfo.productId,
					AppConfig.getInstance().bookInfo.name,
					Integer.parseInt(AppConfig.getInstance().bookInfo.price),
					uid);
		}else if(AppConfig.getInstance().bookInfo.chargeType.equals("2")){
			BackHandler.payChapter(activity,
					AppConfig.getInstance().bookInfo.id,
					AppConfig.getInstance().bookInfo.productId,
					AppConfig.getInstance().bookInfo.name,
					obj.getChapterId(), obj.getPayCode(),
					Integer.parseInt(AppConfig.getInstance().bookInfo.chapterPrice),
					uid);
		}
		
	}

	/**
	 * Check if a file is exists.
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean isFileExist(String filePath) {
		// A file counts as present only if it exists and has at least one byte. The empty file
		// that deleteFile can create therefore still counts as missing.
		if (TextUtils.isEmpty(filePath)) {
			Log.e(TAG, "isFileExist : " + "path = " + "null");
		} else {
			File file = new File(filePath);
			if (file.exists() && file.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载章节
	 */
	public void loadChapterWithCheck(String chapter, int chapterState) {
		// The second parameter is treated as the current chapter index. The previous chapter is
		// loaded only when no holder exists for it, or when its holder has download state 0 and
		// the network is up.
		if (getPreviousChapter() != null
				&& getPreviousChapter().chapter != null) {
			switch (getPreviousChapter().downloadState) {
			case 0:
				if (AppUtils.isNetworkAvailable(
						(Context) activity, false)) {
					loadNextChapter(chapterState);
				}
				break;

			case 1:
				AppUtils.isNetworkAvailable(
						(Context) activity, false);
				break;
			default:
				break;
			}
		} else {
			loadNextChapter(chapterState);
		}
	}

	/**
	 * Example: index 5, count 9 and a chapter count of "10" prefetch chapters 6 to 9, then return
	 * once 10 is reached.
	 */
	public void preloadChapters(String novelId2, int index, int count) {
		for (int i = 0; i < count; i++) {
			if (index + 1 + i < Integer
					.parseInt(pageFactory.getChapterCount())) {
				prefetchChapter(novelId2, index + 1 + i);
			} else {
				return;
			}
		}
	}

	/**
	 * 显示进度条
	 */
	protected void showProgress(String msg, boolean flag) {
		// Shows the shared progress indicator from AppUtils, which other methods here hide with
		// dismissProgress.
		AppUtils.showProgress(this);
	}

	/**
	 * 付费失败后，恢复到上次阅读的位置
	 */
	protected void restoreProgressOrExit() {
		// First writes the pending chapter to the read record, then reopens it at pendingIndex.
		// Without a pending chapter, the activity finishes. Exceptions are caught and dropped.
		try {
			updateProgressRecord();
			if (pendingChapter != null
					&& pendingChapter.chapter != null
					&& pageFactory != null) {
				pageFactory.setChapterIndex(Integer.parseInt(pendingChapter.chapter
						.getChapterIndex()));
				pageFactory.setPageIndex(pendingIndex);
				loadCurrentChapter();

			} else {
				finish();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPurchaseResult(boolean isPurchaseSucceed) {
		// On success the current chapter is reloaded; on failure nothing changes.
		if (isPurchaseSucceed) {
			loadCurrentChapter();
		}
	}

	@Override
	public void onChargeResult(boolean isSucceed, int needGold, int remainGold) {
		// After a successful charge, the current chapter is requested again so the paid content
		// can be fetched. A failed charge only hides the progress indicator.
		if (isSucceed) {
			showProgress("正在加载...", true);
			new ChapterRequest()
					.request(novelId,
							pageFactory.getChapterIndex() + "", AppConfig.getInstance().channel, AppConfig
									.getInstance().version, UserSession.getInstance().getUserId(),
							new ChargeChapterCallback(this), AppUtils.isNetworkAvailable(context, false));
		} else {
			AppUtils.dismissProgress();
		}
	}

	@Override
	public void onMonthlyChargeResult(boolean isHideOrShow) {
		// Works the same way as onChargeResult, but the monthly result goes to its own chapter
		// callback.
		if (isHideOrShow) {
			showProgress("正在加载...", true);
			new ChapterRequest()
					.request(novelId,
							pageFactory.getChapterIndex() + "", AppConfig.getInstance().channel, AppConfig
									.getInstance().version, UserSession.getInstance().getUserId(),
							new MonthlyChargeChapterCallback(this), AppUtils.isNetworkAvailable(context, false));
		} else {
			AppUtils.dismissProgress();
		}
	}

	/**
	 * Looks up pageFactory's chapter index as a string key. On a miss it tries to build the holder
	 * from the local file, so repeated calls for a missing chapter check the disk each time.
	 * Returns null before pageFactory exists or after onDestroy.
	 */
	public ChapterHolder getCurrentChapter() {
		if (chapterCache == null || pageFactory == null) {
			return null;
		}
		ChapterHolder holder = (ChapterHolder) chapterCache
				.get(pageFactory.getChapterIndex() + "");
		return holder == null ? createChapterHolder(novelId,
				pageFactory.getChapterIndex()) : holder;
	}

	/**
	 * In read state 1, a chapter with a local holder is downloaded only when it is exactly the
	 * next one after the current chapter. A chapter without a holder is requested with its path
	 * and index. Other read states request it with the prefetch callback. An index at or beyond
	 * the chapter count is ignored.
	 */
	public void prefetchNextChapter(int currIndex) {

		if (AppUtils.getReadSettings(this.activity).getReadState() == 1) {
			if (getCachedChapter(currIndex) != null
					&& getCachedChapter(currIndex).chapter != null) {
				if (pageFactory.getChapterIndex() + 1 == currIndex) {
					new DownloadHelper().downloadChapter(this.activity, novelId,
							getCachedChapter(currIndex).chapter.getChapterId(),
							getCachedChapter(currIndex),
							new NextChapterDownloadListener(this));
				}
			} else {
				Log.v(TAG, "loadNextChapterFile : " + "index = " + currIndex);
				if (currIndex < Integer.parseInt(pageFactory.getChapterCount())) {
					String path = buildChapterPath(novelId, currIndex);
					new ChapterRequest()
							.request(novelId,
									(currIndex) + "",
									AppConfig.getInstance().channel,
									AppConfig.getInstance().version, UserSession.getInstance()
											.getUserId(), new NextChapterCallback(this, path, currIndex),
									AppUtils
											.isNetworkAvailable(context,
													false));
				}
			}
		} else {
			Log.v(TAG, "loadNextChapterFile : " + "index = " + currIndex);
			if (currIndex < Integer.parseInt(pageFactory.getChapterCount())) {
				String path = buildChapterPath(novelId,
						currIndex);
				new ChapterRequest()
						.request(novelId,
								(currIndex) + "",
								AppConfig.getInstance().channel,
								AppConfig.getInstance().version, UserSession.getInstance()
										.getUserId(), new NextChapterPrefetchCallback(this, path),
								AppUtils
										.isNetworkAvailable(context,
												false));
			}
		}
	}

	/**
	 * Works like loadChapterWithCheck in the forward direction, with the second parameter as the
	 * target index. It fetches when no holder exists, or when the holder has download state 0 and
	 * the network is up.
	 */
	public void prefetchChapter(String chapter, int chapterState) {
		if (getCachedChapter(chapterState) != null
				&& getCachedChapter(chapterState).chapter != null) {
			switch (getCachedChapter(chapterState).downloadState) {
			case 0:
				if (AppUtils.isNetworkAvailable(
						(Context) activity, false)) {
					prefetchNextChapter(chapterState);

				}
				break;

			case 1:

				AppUtils.isNetworkAvailable(
						(Context) activity, false);
				break;
			default:
				break;
			}
		} else {
			prefetchNextChapter(chapterState);
		}
	}

	/**
	 * Same lookup as getCurrentChapter, but for any index, and without its null checks on
	 * chapterCache and pageFactory.
	 */
	public ChapterHolder getCachedChapter(int chapterIndex) {
		ChapterHolder holder = (ChapterHolder) chapterCache
				.get(chapterIndex + "");
		return holder == null ? createChapterHolder(novelId,
				chapterIndex) : holder;
	}

	/**
	 * 打开章节文件，本地没有时重新下载
	 */
	public void openChapterFile(String novelId, int index) {
		// Updates the current chapter's holder no matter which index is passed. An existing file
		// marks both states as 2 and loads it; a missing file is fetched again from the chapter's
		// content URL. An index at or beyond the chapter count is ignored.
		if (index < Integer.parseInt(pageFactory.getChapterCount())) {
			String path = buildChapterPath(novelId, index);
			if (isFileExist(path)) {
				getCurrentChapter().downloadState = 2;
				getCurrentChapter().readState = 2;
				loadChapter(path);
				AppUtils.dismissProgress();
			} else {
				redownloadFile(getCurrentChapter().chapter.getContentUrl(), path,
						new ChapterFileDownloadCallback(this, path));
			}
		}
	}

	@Override
	public void onChargeCancelled() {
		// The offset is reset before returning to the pending chapter, or before exiting when
		// there is none.
		pageFactory.setOffset(0);
		restoreProgressOrExit();
	}

	@Override
	public void onNoMoney() {
		// Only records the state; the retry happens in onResume.
		noMoneyFlag = true;
	}

	public void guideListener(View view) {
		// Saves the flag so the guide stays hidden on later opens, then hides it now.
		AppUtils.setShowGuide(activity,
				Boolean.valueOf(false));
		guideView.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the page views, then invalidates the layout and window so they redraw, and updates
	 * the chapter title.
	 */
	public void refreshReader() {
		updatePages();
		contentLayout.postInvalidate();
		activity.getWindow().getDecorView().postInvalidate();
		chapterNameView
				.setText(getCurrentChapter() != null
						&& getCurrentChapter().chapter != null ? getCurrentChapter().chapter.getChapterName()
						: "");
	}

	/**
	 * Saves the background type first, so even an unknown type is stored, though it changes
	 * nothing on screen. Types 1, 2 and 4 use the light bar colours; type 3 uses the dark bar
	 * colours and white text. The new backgroundRes and fontColorRes take effect only at the next
	 * updatePages. Resources.NotFoundException is caught and dropped.
	 */
	protected void applyTheme(int bgType) {
		try {
			ReadSettings s = AppUtils
					.getReadSettings(activity);
			s.setBgType(bgType);
			AppUtils.saveReadSettings(activity, s);
			Log.e("DAI", "m_BatteryPercent=" + batteryPercent);
			switch (bgType) {
			case 1:
				topLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line1));
				bottomLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line1));
				backgroundRes = R.drawable.novelread_bookbg1;
				fontColorRes = R.color.novelread_font_yellow;
				toolButton.setImageDrawable(getResources().getDrawable(
						R.drawable.novelread_up2));
				chapterNameView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				percentView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				batteryView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				batteryView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.novelread_battery2));
				timeView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				Drawable drawable2 = getResources().getDrawable(
						R.drawable.readnovel_time_img);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
				timeView.setCompoundDrawables(drawable2, null, null, null);
				danmuView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));

				break;
			case 2:
				topLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line2));
				bottomLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line2));
				backgroundRes = R.drawable.novelread_bookbg2;
				fontColorRes = R.color.novelread_font_brown;
				toolButton.setImageDrawable(getResources().getDrawable(
						R.drawable.novelread_up2));
				chapterNameView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				percentView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				batteryView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				batteryView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.novelread_battery2));
				timeView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				Drawable drawable1 = getResources().getDrawable(
						R.drawable.readnovel_time_img);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
				timeView.setCompoundDrawables(drawable1, null, null, null);
				danmuView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));

				break;
			case 3:
				topLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line3));
				bottomLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line3));
				backgroundRes = R.drawable.novelread_bookbg3;
				fontColorRes = R.color.novelread_font_white;
				toolButton.setImageDrawable(getResources().getDrawable(
						R.drawable.novelread_up1));
				batteryView.setTextColor(getResources().getColor(
						R.color.readbartxtfordark));
				batteryView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.novelread_battery1));
				chapterNameView.setTextColor(getResources().getColor(
						R.color.readbartxtfordark));
				percentView.setTextColor(getResources().getColor(
						R.color.readbartxtfordark));
				timeView.setTextColor(getResources().getColor(
						R.color.readbartxtfordark));
				Drawable drawable = getResources().getDrawable(
						R.drawable.readnovel_time_img1);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				timeView.setCompoundDrawables(drawable, null, null, null);
				danmuView.setTextColor(getResources().getColor(
						R.color.readbartxtfordark));

				break;
			case 4:
				topLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line1));
				bottomLine.setBackgroundColor(getResources().getColor(
						R.color.novelread_line1));
				backgroundRes = R.drawable.novelread_bookbg4;
				fontColorRes = R.color.novelread_font_yellow;
				toolButton.setImageDrawable(getResources().getDrawable(
						R.drawable.novelread_up2));
				chapterNameView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				percentView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				batteryView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				batteryView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.novelread_battery2));
				timeView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));
				Drawable drawable3 = getResources().getDrawable(
						R.drawable.readnovel_time_img);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
						drawable3.getMinimumHeight());
				timeView.setCompoundDrawables(drawable3, null, null, null);
				danmuView.setTextColor(getResources().getColor(
						R.color.readbartxtforlight));

				break;
			default:
				break;
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With request code 2001, an OK result requests the current chapter again, and any other
		// result does nothing. Every other request code goes to BackHandler's payment result
		// handling.
		if (requestCode == 2001) {
			if (resultCode == Activity.RESULT_OK) {
				showProgress("正在加载...", false);
				new ChapterRequest()
						.request(novelId,
								(pageFactory.getChapterIndex()) + "", AppConfig
										.getInstance().channel, AppConfig.getInstance().version, UserSession
										.getInstance().getUserId(), new ActivityResultChapterCallback(this),
								AppUtils.isNetworkAvailable(context, false));
			}
		} else {
			BackHandler.handleActivityResult(this, requestCode, resultCode,
					data,
					new ReadPayResultListener(this));
		}

	}

	/**
	 * Saves the reading position before closing, so the next launch can resume from it.
	 */
	@Override
	public void onBack() {
		saveReadRecord();
		finish();
	}

	public void showFullView() {
		findViewById(R.id.fullview).setVisibility(View.VISIBLE);
	}

	public void hideFullView() {
		findViewById(R.id.fullview).setVisibility(View.GONE);
	}

	@Override
	public void onFullViewShow() {
		showFullView();
	}

	@Override
	public void onFullViewHide() {
		hideFullView();
	}

	/**
	 * Joins the chapter folder, novel id and index. For example, novel "123" with index 4 gives
	 * chapterDir followed by "123/4.dat".
	 */
	public String buildChapterPath(String novelId, int index) {
		StringBuilder builder = new StringBuilder(String.valueOf(ScreenSize.chapterDir));
		builder.append(novelId).append("/").append(index).append(".dat");
		return builder.toString();
	}

	/**
	 * Runs the refresh task later on uiHandler's thread instead of during this call.
	 */
	public void postRefresh() {
		uiHandler.post(refreshTask);
	}

	/**
	 * Saves the read state, then hands message 1 with the state in arg1 to uiHandler.
	 * dispatchMessage runs the handler at once on the caller's thread; it is not queued.
	 */
	protected void updateReadState(int readState) {
		ReadSettings readSettings = AppUtils.getReadSettings(activity);
		readSettings.setReadState(readState);
		AppUtils.saveReadSettings(activity, readSettings);
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = readState;
		uiHandler.dispatchMessage(msg);
	}

	/**
	 * This override takes a full path. It creates any missing parent folders, deletes the file if
	 * it exists, and otherwise creates an empty one. It always returns true, and IOException is
	 * caught and dropped.
	 */
	@Override
	public boolean deleteFile(String fullPath) {
		String dirString = fullPath
				.substring(0, fullPath.lastIndexOf("/") + 1);
		File dirFile = new File(dirString);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(fullPath);
		if (file.exists()) {
			file.delete();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * The order matters: the context fields, the layout and initViews must all be ready before
	 * initReader starts loading pages into the views. With auto brightness, the system value is
	 * saved. With manual brightness, a stored value above 0 is applied; otherwise the system value
	 * is applied and saved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		AppUtils.initActivity(this);
		setContentView(R.layout.novelread);

		initViews();

		setToolClickListener();

		initReader();
		
		
		BackHandler.setPayListener(new ReadChargeListener(this));
		
		
		ReadSettings readSettings = AppUtils.getReadSettings(activity);
		if (readSettings.isAutoBrightness()) {
			// 自动
			ThemeUtils.applyAutoBrightness(activity);
			readSettings.setBrightness(AppUtils.getSystemBrightness(this));
			AppUtils.saveReadSettings(activity, readSettings);
		} else {
			// 手动
			if (readSettings.getBrightness()>0.0F) {
				setScreenBrightness(readSettings.getBrightness());
			} else {
				setScreenBrightness(AppUtils.getSystemBrightness(this));
				readSettings.setBrightness(AppUtils.getSystemBrightness(this));
				AppUtils.saveReadSettings(activity, readSettings);
			}
		}

	}

	
	/**
	 * Clears the global handler, releases and drops the page factory, unregisters the battery
	 * receiver, and closes the settings popup and progress indicator. Once pageFactory is null,
	 * getCurrentChapter returns null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConfig.getInstance().handler = null;
		pageFactory.release();
		pageFactory = null;
		noMoneyFlag = false;
		unregisterBatteryReceiver();
		if (settingsWindow != null)
			settingsWindow.dismiss();
		AppUtils.dismissProgress();
		
		danmuWindow.release();
	}

	/**
	 * The back key first hides progress. An open settings popup is closed and dropped. Otherwise
	 * the position is saved, and for a book with no shelf record, the add-to-shelf dialog takes
	 * over the key press. Only when a shelf record exists does the default back handling close the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.dismissProgress();
			if (settingsWindow != null && settingsWindow.isShowing()) {
				settingsWindow.dismiss();
				settingsWindow = null;
				return true;
			} else {
				saveReadRecord();
				ReadRecord read = DataManager.getInstance().getShelfRecord(novelId);
				if (read == null) {
					// 加入书架
					showAddShelfDialog();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key-up events are consumed here; key-down events are not handled in this class
		// and go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Uses the options menu key as a toggle for the settings popup. Returning true lets the menu
	 * be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (settingsWindow != null && settingsWindow.isShowing()) {
			settingsWindow.dismiss();
		} else {
			showSettingsWindow(this);
		}
		return true; // return false if you don't want the menu displayed.
	}

	/**
	 * Acts only after onNoMoney set the flag, and clears it first so this runs once. A free
	 * chapter is simply redrawn. A paid chapter reopens the purchase flow for the book or the
	 * chapter, based on charge type. Any other free state shows a toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("BD", "onResume : " + "isNoMoney = " + noMoneyFlag);
		if (noMoneyFlag) {
			noMoneyFlag = false;
			AppUtils.dismissProgress();
			if (getCurrentChapter() == null
					|| getCurrentChapter().chapter == null) {
				if (pendingChapter == null) {
					restoreProgressOrExit();
					return;
				}
				this.pageFactory.setChapterIndex(Integer.parseInt(pendingChapter.chapter
						.getChapterIndex()));
			}

			if (getCurrentChapter().chapter.getFreeState() == 1) {
				updatePages();
			} else if (getCurrentChapter().chapter.getFreeState() == 0) {
				AppUtils.dismissProgress();
				if (AppConfig.getInstance().bookInfo.chargeType.equals("1")) {
					DownloadHelper
					.purchaseBook(
							context,
							this,
							UserSession.getInstance()
									.getUserId(),
							novelId,
							chapterIndex,
							this);
				} else if (AppConfig.getInstance().bookInfo.chargeType.equals("2")) {
					ReadSettings readSettings = AppUtils.getReadSettings(activity);
					DownloadHelper
					.purchaseChapter(
							context,
							this,
							UserSession.getInstance()
									.getUserId(),
							novelId,
							getCurrentChapter().chapter.getChapterId(),
							getCurrentChapter().chapter.getChapterName(),
							this,
							readSettings.getReadState() == 2 || readSettings.getReadState() == 0,
							Integer.parseInt(getCurrentChapter().chapter.getChapterIndex()));
				}
			} else {

				AppUtils.dismissProgress();
				AppUtils.showToast(activity,
						"没有权限阅读，请返回重试");
			}
		}
	}
}
