/*
 * Displays a book one chapter at a time in a paged reader. Chapter data comes from the intent
 * extras and the shared AppConfig content info. Chapter HTML is flattened to plain text, written
 * to a per-book cache file, and handed to a PageFactory, which splits it into pages drawn as
 * ReadTextView views inside a ViewPager. Once a chapter is shown, the following chapters are
 * requested ahead through loadIfMissing, which skips indices already present in chapterCache.
 * Reading position is written to the history and shelf tables through DataManager whenever a
 * chapter is displayed and again on exit. Font, theme and brightness settings are read and saved
 * through AppUtils.
 */
package com.telsario.reader.yidong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmread.sdk.CMRead;
import com.cmread.sdk.model.ChapterInfo;
import com.cmread.sdk.model.ContentInfo;
import com.cmread.sdk.model.PageInfo;
import com.cmread.sdk.model.VolumeInfo;
import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.activity.BaseActivity;
import com.telsario.reader.android.adapter.ViewPagerAdapter;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.model.ReadSettings;
import com.telsario.reader.android.model.ScreenSize;
import com.telsario.reader.android.net.request.ChargeRequest;
import com.telsario.reader.android.net.request.ChargeRequestWithChapter;
import com.telsario.reader.android.net.request.OrderRequest;
import com.telsario.reader.android.receiver.BatteryReceiver;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.DownloadCallback;
import com.telsario.reader.android.util.FileDownloader;
import com.telsario.reader.android.util.ThemeUtils;
import com.telsario.reader.android.widget.PageFactory;
import com.telsario.reader.android.widget.PageListener;
import com.telsario.reader.android.widget.ReadTextView;
import com.telsario.reader.android.window.PopupListener;
import com.telsario.reader.android.window.ReadSettingsPopup;
import com.telsario.reader.yidong.api.ChapterUrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class YDReadOnlineActivity extends BaseActivity {

	private static String TAG = YDReadOnlineActivity.class.getSimpleName();
	Activity activity = null;
	ReadSettingsPopup fontWindow = null;
	Context context = null;
	/**
	 * Flat list of chapters from every volume, filled by loadVolumes. The chapter list popup's
	 * adapter is built from this field, not from the list passed to showChapterList.
	 */
	ArrayList chapterList = new ArrayList();
	/**
	 * Keys are boxed Integer chapter positions, offset by the index given to loadChapterMap.
	 * preloadChapters looks entries up with an int, which autoboxes to Integer, so String keys
	 * would never match here.
	 */
	HashMap chapterMap = new HashMap();
	PopupWindow chapterListPopup = null;
	private TextView chapterNameView;
	PageFactory pageFactory;
	/**
	 * Resource ids handed to every new ReadTextView in renderPages. applyTheme changes them, so a
	 * new theme only reaches the text once the pages are rebuilt.
	 */
	private int fontColor = R.color.novelread_font_yellow;
	private int backgroundRes = R.drawable.novelread_bookbg1;
	private View lineView;
	private View lineView2;

	private LinearLayout rootLayout;
	TextView percentView;
	ProgressBar batteryProgress;
	TextView batteryPercentText;
	TextView timeView;
	ViewPager viewPager;
	ListView chapterListView;
	View topBar;
	View bottomBar;
	private ImageButton toolButton;

	private View guideView;
	private List pageViews;
	private ViewPagerAdapter pagerAdapter;
	private BatteryReceiver batteryReceiver;

	private Dialog hintDialog;
	
	/**
	 * Keyed by the chapter index written as a String, unlike the Integer keys of chapterMap. Each
	 * value is a GuessItemFactory whose chapter field holds the loaded ChapterInfo.
	 * getCurrentChapterInfo, restoreChapter and loadIfMissing all build their keys with the same
	 * String conversion.
	 */
	HashMap chapterCache = new HashMap();

	/**
	 * Last battery level; applyTheme uses it to redraw the battery bar after swapping its
	 * drawables.
	 */
	protected int batteryLevel;
	String bookId;
	/**
	 * The window of chapters being read. loadChapter sets startIndex to the current chapter's
	 * order number and endIndex to startIndex + chapterLoadCount - 1, capped at the book's total.
	 * For example, order 95 with a count of 20 gives 114, which becomes 100 when the book has 100
	 * chapters.
	 */
	public int startIndex = 1;
	public int endIndex = 0;
	public int chapterLoadCount = 20;
	public ContentInfo contentInfo;
	public int pendingCount = 0;
	/**
	 * Timing marks: startTime is set in loadCurrentChapter, middleTime after text extraction, and
	 * endTime in refreshPage. The durations are only logged.
	 */
	long startTime = 0L;
	long middleTime = 0L;
	long endTime = 0L;
	long loadDuration = 0L;
	long renderDuration = 0L;
	int chapterOffset = 0;
	int pageOffset = 0;
	View seeMoreView;
	ChapterInfo currentChapter;
	
	/**
	 * Copies every extra from the bundle into the intent. loadChapter(true) later reads "bid",
	 * "cid", "tag" and a serialized "chapterInfo" from these extras, so the bundle must carry
	 * whichever of them its tag needs.
	 */
	public static void start(Context context, Bundle tBundle)
	{
        Intent tIntent = new Intent();
        tIntent.putExtras(tBundle);
        tIntent.setClass(context, YDReadOnlineActivity.class);
        context.startActivity(tIntent);
	}
	
	/**
	 * Puts only bid, cid and tag into the intent. Of the tag branches in loadChapter, only
	 * "HomeActivity" works from these three extras alone; the other branches also read a
	 * serialized chapterInfo extra.
	 */
	public static void startWithIds(Context context, String bid, String cid, String tag)
	{
        Intent tIntent = new Intent();
        tIntent.putExtra("cid", cid);
        tIntent.putExtra("bid", bid);
        tIntent.putExtra("tag", tag);
        tIntent.setClass(context, YDReadOnlineActivity.class);
        context.startActivity(tIntent);
	}
	
	/**
	 * Joins the HTML of every page when the page list is non-empty, and otherwise uses the
	 * chapter's own content. Html.fromHtml decodes entities, so escaped paragraph tags come out as
	 * literal "<p>" text and are replaced below. For example, "&lt;p&gt;Hi&lt;/p&gt;" becomes
	 * "<p>Hi</p>", then "aaaHibbb", and finally eight spaces, "Hi" and CRLF.
	 */
	private String extractText(ChapterInfo chapterInfo){
		StringBuilder html = new StringBuilder();
		if (chapterInfo.getPageList()!=null&&chapterInfo.getPageList().size()>0){
			List pages = chapterInfo.getPageList();
			for (Iterator i$ = pages.iterator(); i$.hasNext();){
				PageInfo pageInfo = (PageInfo)i$.next();
				html.append(pageInfo.getPageContent());
			}
		} else {
			html.append(chapterInfo.getPageContent());
		}
		String text = Html.fromHtml(html.toString()).toString();
		Log.v("BD", "html = "+text);
		// paragraph tags are swapped for markers so they survive text extraction
		Document document = Jsoup.parse(text.replace("<p>", "aaa").replace("</p>", "bbb").replace("<P>", "aaa").replace("</P>", "bbb"));
		// The last replace strips one fixed bracketed sentence wherever it appears in the chapter
		// text.
		return document.body().text().replace("aaa", "        ").replace("bbb", "\r\n").replace("【嘿，想免费读此书？快关注微信：和阅读】", "");

	}
	
	/**
	 * Saves reading progress, then either finishes or shows the add-to-shelf dialog; the choice is
	 * made in exitReading.
	 */
	@Override
	public void onBack() {
		exitReading(true);
	}
	
	/**
	 * Only appends to chapterList and never clears it, so a second call with the same bundle adds
	 * every chapter again. A null bundle or an empty volume list leaves the list as it was.
	 */
	private void loadVolumes(Bundle bundle){
		ArrayList volumeList = null;
		if(null != bundle){
			volumeList = (ArrayList) bundle.getSerializable("volumeList");
		}

		if (volumeList != null && volumeList.size() > 0) {
			for (Iterator i$ = volumeList.iterator(); i$.hasNext();) {
				VolumeInfo volumeInfo = (VolumeInfo) i$.next();
				chapterList.addAll(volumeInfo.getChapterList());
			}
		} else {
			return;
		}
	}
	
	/**
	 * Flattens all volumes into one list and stores chapter i under key index + i. For example,
	 * index 12 with three chapters fills keys 12, 13 and 14, replacing any entries already there.
	 * A negative index starts at 0. When the bundle has no volumes, a message is shown and the
	 * screen exits without saving progress.
	 */
	private void loadChapterMap(Bundle bundle, int index){
		if (index<0)
			index = 0;
		int i = 0;
		ArrayList volumeList = null;
		if(null != bundle){
			volumeList = (ArrayList) bundle.getSerializable("volumeList");
		}

		if (volumeList != null && volumeList.size() > 0) {
			List chapterList = new ArrayList();
			for (Iterator i$ = volumeList.iterator(); i$.hasNext();) {
				VolumeInfo volumeInfo = (VolumeInfo) i$.next();
				chapterList.addAll(volumeInfo.getChapterList());
			}
			
			if (chapterList!=null&&chapterList.size()>0){
				while (i<chapterList.size()){
					chapterMap.put(index+i, (ChapterInfo)chapterList.get(i));
					i++;
				}
			}
		} else {
			dialogUtil.showMessage("这本书被人借走了，请稍后再试");
			exitReading(false);
		}
	}

	/**
	 * Static forwarders taking the activity as an argument, so helper classes that hold a
	 * reference to it can reach these private methods.
	 */
	static void access$2300(YDReadOnlineActivity activity, Bundle bundle) {
		activity.loadVolumes(bundle);
	}

	static void access$2400(YDReadOnlineActivity activity, Bundle bundle, int index) {
		activity.loadChapterMap(bundle, index);
	}

	static void access$2800(YDReadOnlineActivity activity, File file) {
		activity.showCachedChapter(file);
	}

	static void access$2900(YDReadOnlineActivity activity, String chapterId) {
		activity.openSubscribe(chapterId);
	}

	static void access$3100(YDReadOnlineActivity activity, String contentId, ChapterInfo info, DownloadCallback callback) {
		activity.saveChapterContent(contentId, info, callback);
	}

	static void access$3200(YDReadOnlineActivity activity, String chapterId, String contentId, Handler handler) {
		activity.loadChapterContent(chapterId, contentId, handler);
	}

	static void access$3300(YDReadOnlineActivity activity, String cid, boolean online) throws UnsupportedEncodingException {
		activity.loadWebContent(cid, online);
	}

	static void access$3400(YDReadOnlineActivity activity, boolean cFlag) {
		activity.loadChapter(cFlag);
	}

	static void access$3700(YDReadOnlineActivity activity, String chapterId) {
		activity.readChapter(chapterId);
	}

	static void access$3800(YDReadOnlineActivity activity, boolean initpage) {
		activity.prepareReading(initpage);
	}
	
	/**
	 * The steps run in a fixed order: set the source file and chapter data, reset, paginate, and
	 * lay out pages before refreshPage reads getPages. Progress is saved only after the new pages
	 * exist. Any exception stops the remaining steps without a report.
	 */
	private void showCachedChapter(File cachedContent){
		try {
			pageFactory.setSourceFile(cachedContent);
			pageFactory.setTotalChapters(String.valueOf(contentInfo.getTotalChapterCount()));
			pageFactory.resetPages();
			pageFactory.setChapterOrder(currentChapter.getOrderNum());
			pageFactory.paginate();
			pageFactory.layoutPages();
			updatePercent();
			refreshPage();
			saveReadProgress();
			updateReadRecord();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Flattens the fetched chapter to text and writes it to the cache path for that book and
	 * chapter order number; callback hears the result.
	 */
	private void saveChapterContent(String contentId, ChapterInfo info, DownloadCallback callback){
		fetchChapterFile(extractText(info), chapterFilePath(contentId, info.getOrderNum()), callback);
  	}

	/**
	 * Requests the chapter through the inherited getChapterInfo, passing null for the three middle
	 * arguments; results arrive on the given handler.
	 */
	private void loadChapterContent(String chapterId, String contentId, Handler handler){
		getChapterInfo(contentId, chapterId, null, null, null, handler);
	}

	/**
	 * The overridden deleteFile creates the parent directory and removes any old file first, so
	 * FileDownloader always writes a fresh copy at filePath.
	 */
	private void fetchChapterFile(String content, String filePath, DownloadCallback callback){
    		deleteFile(filePath);
		new FileDownloader().save(content, filePath, callback);
	}
	
	/**
	 * Builds an invisible web view at zero size and attaches it to the window. The JavaScript
	 * interface gets one of two listener and callback pairs, chosen by online. The method then
	 * sends the charge request that matches the book's charge mode and posts a UTF-8 form body
	 * built from the content id and cid.
	 */
	private void loadWebContent(String cid, boolean online) throws UnsupportedEncodingException
	{
		ProgressWebView webView = new ProgressWebView(activity, null);
		webView.setVisibility(View.INVISIBLE);
		if (online){
			CMRead.getInstance().addJavascriptInterface(webView, new GuessItemClickListener(this), new WebViewCallback(this, this));
		} else {
			CMRead.getInstance().addJavascriptInterface(webView, new GuessSlideFinishListener(this), new WebViewCallbackAlt(this, this));
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
		activity.addContentView(webView, params);
		
        byte[] postData = ChapterUrlBuilder.build(contentInfo.getContentID(), cid).getBytes("UTF-8");
        // Charge mode "1" sends a request without chapter fields. Mode "2" sends one carrying cid,
        // with "-" for the order number and chapter name. Any other mode sends nothing.
        if (TextUtils.equals("1", contentInfo.getChargeMode())){
    		ChargeRequest t = new ChargeRequest();
    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), contentInfo.getContentName(), contentInfo.getChargeDesc(), AppUtils.getClientInfo(this.getApplicationContext(), false));
        }
        else if(TextUtils.equals("2", contentInfo.getChargeMode()))
        {
    		ChargeRequestWithChapter t = new ChargeRequestWithChapter();
    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), "-", "-", cid, contentInfo.getContentName(), contentInfo.getChargeDesc(), AppUtils.getClientInfo(this.getApplicationContext(), false));
        }
        webView.postUrl(url, postData);
	}
	
	/**
	 * Receives the chapter info requested by readChapter.
	 */
	private Handler chapterHandler = new ChapterContentHandler(this, this);

	/**
	 * Shows the loading indicator before the asynchronous request; the handler side is expected to
	 * take it down.
	 */
	private void readChapter(String chapterId){
		Log.v("BD", "readChapterContent : cid = "+chapterId);
		AppUtils.showLoading(activity);
		getChapterInfo(contentInfo.getContentID(), chapterId, null, null, null, chapterHandler);
	}
	
	/**
	 * Needs both currentChapter and contentInfo, otherwise it takes the back path. The page
	 * factory must exist before loadCurrentChapter, because showCachedChapter uses it. Preloading
	 * starts at the current order number itself, so order 7 covers keys 7 to 11 in chapterMap.
	 */
	private void prepareReading(boolean initpage){
		if (currentChapter==null||contentInfo==null){
			onBack();
			return;
		}
		initPageFactory(initpage);
		loadCurrentChapter();
		preloadChapters(contentInfo.getContentID(), chapterMap, currentChapter.getOrderNum(), 5);
	}

	/**
	 * Request code 100 pairs with the case handled in onActivityResult, which only acts when the
	 * result code is 20.
	 */
	private void openSubscribe(String chapterId){
		dialogUtil.dismiss();
		Intent t = new Intent(activity,ReadSubscribeActivity.class);
		Bundle tb=new Bundle();
		tb.putString("content_Id",contentInfo.getContentID());
		tb.putString("flag","subscribe_chapter");
		tb.putString("chapter_Id",chapterId);
		tb.putString("fee","5");
		t.putExtras(tb);
		startActivityForResult(t, 100);
	}

	/**
	 * Only result code 20 with request 100 is handled, and data must then be non-null. Book info
	 * is re-read from AppConfig and the chapter from the returned extras. The matching charge
	 * request is sent, and loadChapter(false) reloads that chapter by id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (20==resultCode) {
			switch (requestCode) {
				case 100:
				contentInfo = AppConfig.getInstance().contentInfo;
		    	extras = data.getExtras();
		        currentChapter = (ChapterInfo)extras.getSerializable("chapterInfo");
		        if(TextUtils.equals("1", contentInfo.getChargeMode())){
		        	ChargeRequest t = new ChargeRequest();
		    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), contentInfo.getContentName(), contentInfo.getChargeDesc(), AppUtils.getClientInfo(this.getApplicationContext(), false));
		        }else if(TextUtils.equals("2", contentInfo.getChargeMode())){
		        	ChargeRequestWithChapter t = new ChargeRequestWithChapter();
		    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), ""+currentChapter.getOrderNum(), currentChapter.getChapterName(), currentChapter.getChapterID(), contentInfo.getContentName(), contentInfo.getChargeDesc(), AppUtils.getClientInfo(this.getApplicationContext(), false));
		        }
		    	loadChapter(false);
				break;
	
				default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Creates a new PageFactory on every call. The theme is applied here so fontColor and
	 * backgroundRes are set before any page is rendered. With initpage, the saved page position is
	 * parsed as an int, which throws if it is not numeric, and the record's sourceId replaces the
	 * shared one.
	 */
	private void initPageFactory(boolean initpage){
		ReadSettings settings = AppUtils.getReadSettings(activity);
		pageFactory = new PageFactory(this, ScreenSize.screenWidth, ScreenSize.screenHeight, settings.getTextStyle());
		pageFactory.setPageListener(pageListener);
		pageFactory.setTotalChapters(String.valueOf(contentInfo.getTotalChapterCount()));
        pageFactory.setFontSize(settings.getFontSize());
        Log.e("BD", "tNovelFontData.getFontSize() = "+settings.getFontSize());
        applyTheme(settings.getBgType());
        if (initpage){
            ReadRecord record = DataManager.getInstance().getHistory(contentInfo.getContentID());
            if (record == null) {
        		pageFactory.setCurrentPage(0);
            }
            else {
        		pageFactory.setCurrentPage(Integer.parseInt(record.getPagePosition()));
        		AppConfig.getInstance().sourceId = record.sourceId;
        	}
        }
	}
	
	/**
	 * There are three cases. In system mode, the window override is reset and the system value is
	 * stored. A stored positive value is applied as is. Otherwise the system value is applied and
	 * stored, so the next launch takes the positive branch.
	 */
	private void setupBrightness() {
		ReadSettings settings = AppUtils.getReadSettings(activity);
		if(settings.isSystemBrightness())
		{
			ThemeUtils.resetBrightness(activity);
			settings.setBrightness(AppUtils.getSystemBrightness(this));
			AppUtils.saveReadSettings(activity, settings);
		}
		else
		{
			if(settings.getBrightness() > 0)
			{
				setScreenBrightness(settings.getBrightness());
			}
			else
			{
				setScreenBrightness(AppUtils.getSystemBrightness(this));
				settings.setBrightness(AppUtils.getSystemBrightness(this));
				AppUtils.saveReadSettings(activity, settings);
			}
		}
	}

    /**
     * Sets or clears FLAG_FULLSCREEN with a bitwise OR or AND-NOT on the current window flags.
     * Leaving full screen also sets FLAG_LAYOUT_IN_SCREEN.
     */
    final void setFullScreen(boolean isFullscreen) {
        if (isFullscreen) {

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        }
    }
    
    /**
     * The order request is sent first, and any failure is ignored. Extraction time is measured
     * between startTime and middleTime. A non-empty cached file for this chapter is shown at once;
     * otherwise the extracted text is written and ChapterFileCallback continues once the write
     * finishes.
     */
    final void loadCurrentChapter(){
    	try {
    		OrderRequest t = new OrderRequest();
    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), ""+currentChapter.getOrderNum(), currentChapter.getChapterName(), currentChapter.getChapterID(), contentInfo.getContentName(), AppUtils.getClientInfo(activity, false));
		} catch (Exception e) {
		}
    	
		AppUtils.showLoading(activity);
    	
		startTime = System.currentTimeMillis();
		Log.v("BD", "pretime = "+startTime);
		String content = null;
    	String currentFile = null;
    	try {
			content = extractText(currentChapter);
			currentFile = chapterFilePath(contentInfo.getContentID(), currentChapter.getOrderNum());
		} catch (Exception e) {
		}
		middleTime = System.currentTimeMillis();
		Log.v("BD", "pretime2 = "+middleTime);
    	loadDuration = middleTime - startTime;
		Log.v("BD", "dtime = "+loadDuration+"ms");
    	if (isFileReady(currentFile)){
    		showCachedChapter(new File(currentFile));
    	} else {
			fetchChapterFile(content, currentFile, new ChapterFileCallback(this));
    	}
    }
    
    /**
     * Copies the page factory's progress text into the status bar percent view.
     */
    final void updatePercent()
    {
		if (TextUtils.isEmpty(pageFactory.getProgressText()))
		{
			percentView.setText(pageFactory.getProgressText());
		}
		else
		{
			percentView.setText(pageFactory.getProgressText());
		}
    }
	
	/**
	 * The tool button is the only view given a listener here; page views get theirs in
	 * renderPages.
	 */
	private void bindListeners() {
		toolButton.setOnClickListener(new ToolClickListener(this));
    }
    
    /**
     * Must run after setContentView so the ids resolve. The inflated seeMoreView is later added as
     * the chapter list footer.
     */
    private void initViews() {
    	rootLayout = (LinearLayout)findViewById(R.id.novelread_linear);
    	percentView  = (TextView) findViewById(R.id.percent);
		timeView  = (TextView) findViewById(R.id.time);
		timeView.setText(AppUtils.getCurrentTime());
		batteryProgress = (ProgressBar) findViewById(R.id.batterypowerPercent);
		batteryPercentText = (TextView) findViewById(R.id.batterypowerPercenttext);
		viewPager = (ViewPager) findViewById(R.id.vp);
		toolButton = (ImageButton)findViewById(R.id.tool);
		chapterNameView = (TextView) findViewById(R.id.tvChapterName);
		lineView = findViewById(R.id.novelread_line);
		lineView2 = findViewById(R.id.novelread_line2);
		bottomBar = findViewById(R.id.novelread_bottombar);
		topBar = findViewById(R.id.novelread_topbar);
		guideView = findViewById(R.id.guideView);
		if (AppUtils.isShowGuide(activity)){
			guideView.setVisibility(View.VISIBLE);
		}
		seeMoreView = LayoutInflater.from(context).inflate(R.layout.seemore, null);
    }
    
	/**
	 * Registers fontHandler as the shared readHandler; onDestroy clears it again. With cFlag, the
	 * route depends on the tag extra, and an unknown tag does nothing. Every route except Home
	 * takes book data from AppConfig and the chapter from the extras. Each then requests
	 * chapterLoadCount chapters starting after the current one, with a different callback per tag.
	 */
	private void loadChapter(boolean cFlag) {
		AppConfig.getInstance().readHandler = fontHandler;
		if (cFlag){
			String bookid = getIntent().getStringExtra("bid");
			String chapterId = getIntent().getStringExtra("cid");
			String tag = getIntent().getStringExtra("tag");
			// From the home screen only the book id is known, so the content info is fetched
			// first. The chapter id and book id travel with the callback.
			if (TextUtils.equals("HomeActivity", tag)){
				if (!TextUtils.isEmpty(bookid))
				{
					AppUtils.showLoading(activity);
					getContentInfo(bookid, new ContentInfoCallback(this, this, chapterId, bookid));
				}
				else
				{
					exitReading(false);
				}
			} else if (TextUtils.equals("ChapterListActivity", tag)){
				AppUtils.showLoading(activity);
				contentInfo = AppConfig.getInstance().contentInfo;
		    	extras = getIntent().getExtras();
		        currentChapter = (ChapterInfo)extras.getSerializable("chapterInfo");
				if(contentInfo != null && currentChapter != null){
					startIndex  = currentChapter.getOrderNum();
					endIndex = (startIndex + chapterLoadCount)- 1;
					if(endIndex > contentInfo.getTotalChapterCount()){
						endIndex = contentInfo.getTotalChapterCount();
					}
					getChapterList(contentInfo.getContentID(), startIndex + 1, chapterLoadCount, new GuessAddListener(this, this));					
				}else{
					AppUtils.dismissLoading();
					AppUtils.showToast(context, "获取的书籍数据错误，请重新进入阅读");
					exitReading(false);
				}
			} else if (TextUtils.equals("ContentInfoActivity", tag)){
				contentInfo = AppConfig.getInstance().contentInfo;
		    	extras = getIntent().getExtras();
		        currentChapter = (ChapterInfo)extras.getSerializable("chapterInfo");
				if(contentInfo != null && currentChapter != null){
					Log.e("BD", "mChapterInfo.getChapterID = "+currentChapter.getChapterID());
					startIndex  = currentChapter.getOrderNum();
					endIndex = (startIndex + chapterLoadCount)- 1;
					if(endIndex > contentInfo.getTotalChapterCount()){
						endIndex = contentInfo.getTotalChapterCount();
					}
					try{
						AppUtils.showLoading(activity);
						getChapterList(contentInfo.getContentID(), startIndex + 1, chapterLoadCount, new ChapterLoadCallback(this, this));
					}catch(Exception ex){
					}
				}else{
					AppUtils.showToast(context, "获取的书籍数据错误，请重新进入阅读");
					exitReading(false);
				}
			} else if (TextUtils.equals("SubscribeActivity", tag)){
				contentInfo = AppConfig.getInstance().contentInfo;
		    	extras = getIntent().getExtras();
		        currentChapter = (ChapterInfo)extras.getSerializable("chapterInfo");
				if(contentInfo != null && currentChapter != null){
					startIndex  = currentChapter.getOrderNum();
					endIndex = (startIndex + chapterLoadCount)- 1;
					if(endIndex > contentInfo.getTotalChapterCount()){
						endIndex = contentInfo.getTotalChapterCount();
					}
			    	if(TextUtils.equals("1", contentInfo.getChargeMode())){
			    		ChargeRequest t = new ChargeRequest();
			    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), contentInfo.getContentName(), contentInfo.getChargeDesc(), AppUtils.getClientInfo(this.getApplicationContext(), false));
			        }
			        else if(TextUtils.equals("2", contentInfo.getChargeMode()))
			        {
			        	ChargeRequestWithChapter t = new ChargeRequestWithChapter();
			    		t.send(AppConfig.getInstance().sourceId, contentInfo.getContentID(), UserSession.getInstance().getUserId(), ""+currentChapter.getOrderNum(), currentChapter.getChapterName(), currentChapter.getChapterID(), contentInfo.getContentName(), contentInfo.getChargeDesc(), AppUtils.getClientInfo(this.getApplicationContext(), false));
			        }
					AppUtils.showLoading(activity);
					getChapterList(contentInfo.getContentID(), startIndex + 1, chapterLoadCount, new SubscribeChapterCallback(this, this));					
				}else{
					AppUtils.showToast(context, "获取的书籍数据错误，请重新进入阅读");
					exitReading(false);
				}
			}
		} else {
			// Reloads an already chosen chapter by its id, so currentChapter must be set
			// beforehand.
			readChapter(currentChapter.getChapterID());
		}
    }
	
	/**
	 * Visits keys from chapterId up to but not including chapterId + range, and skips missing
	 * keys. A negative start is raised to 0. The first exception stops the whole loop rather than
	 * just skipping that key. The chapterId parameter is compared against chapterMap keys, so
	 * callers pass an order number.
	 */
	public void preloadChapters(String contentID, HashMap chapterMap, int chapterId, int range) {
		Log.v("BD", "loadNext9ChapterFile : index = "+chapterId);
		Log.v("BD", "loadNext9ChapterFile : count = "+range);
		if(chapterId < 0){
			chapterId = 0;
		}
		for (int i = chapterId; i < chapterId + range; i++) {
			try {
				if(null != chapterMap.get(i)){
					preloadChapter(contentID, ((ChapterInfo)chapterMap.get(Integer.valueOf(i))).getChapterID(), i); 
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				break;
			}
		}
	}

	public void preloadChapter(String contentId, String chapterId, int chapterIndex) {
		loadIfMissing(contentId, chapterId, chapterIndex);
	}
	
	/**
	 * Besides messages from settings, this handler also runs refreshTask posted by postRefresh,
	 * and updateFontSize dispatches to it directly.
	 */
	Handler fontHandler = new FontSizeHandler(this);
	
	PageListener pageListener = new ReadPageListener(this);
	
	/**
	 * Receives the result of checkAgentOrder.
	 */
	Handler agentOrderHandler = new AgentOrderHandler(this);

	/**
	 * Looks up the cached chapter under the factory's current chapter index. When it is missing,
	 * the loading indicator is shown but nothing loads. When it is found, the chapter is displayed
	 * and three chapters from its order number are preloaded.
	 */
	protected void restoreChapter(){
		AppUtils.showLoading(activity);
		if (chapterCache.get(String.valueOf(pageFactory.getChapterIndex())) != null){
			currentChapter = ((GuessItemFactory) chapterCache.get(String.valueOf(pageFactory.getChapterIndex()))).chapter;
			loadCurrentChapter();
			preloadChapters(contentInfo.getContentID(), chapterMap, currentChapter.getOrderNum(), 3);
		}
	}

    /**
     * Does nothing until a page factory exists. The first call builds the popup with the read
     * percentage as a whole number, so 0.375 becomes 37, and later calls re-show it and resync the
     * saved settings. Every shown call refreshes chapter and book info, so currentChapter must be
     * non-null, and then leaves full screen. NumberFormatException is swallowed.
     */
    public void showFontWindow(Activity mact) {
    		 try {
    		 if (pageFactory != null){
	             if(fontWindow == null){
	     			fontWindow = new ReadSettingsPopup(mact, (int)(pageFactory.getPercentValue()*100));
	     			fontWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	     			fontWindow.setFontSize(AppUtils.getReadSettings(this.activity).getFontSize(), false); 
	     			fontWindow.setBgType(AppUtils.getReadSettings(this.activity).getBgType(), false); 
	     			fontWindow.setTextStyle(AppUtils.getReadSettings(this.activity).getTextStyle());
	     			fontWindow.setPopupListener(popupListener);
	     	    	fontWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
	     	        fontWindow.setOutsideTouchable(true);
	     	        fontWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
	     	        fontWindow.setOnDismissListener(new FontWindowDismissListener(this));
	             }else{
	     	        fontWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
	     	       Log.e(TAG, "getFontSize = " + AppUtils.getReadSettings(this.activity).getFontSize());
	     			fontWindow.setFontSize(AppUtils.getReadSettings(this.activity).getFontSize(), false); 
	     	       Log.e(TAG, "getNovelReadBgType = " + AppUtils.getReadSettings(this.activity).getBgType());
	     			fontWindow.setBgType(AppUtils.getReadSettings(this.activity).getBgType(), false); 
	     			fontWindow.setTextStyle(AppUtils.getReadSettings(this.activity).getTextStyle());
	     			fontWindow.refresh();
	             }
	             fontWindow.setContext(context);
	             fontWindow.updateState();
	             fontWindow.setReadInfo(currentChapter.getChapterName(), (AppConfig.getInstance().contentInfo != null) ? AppConfig.getInstance().contentInfo.getContentName() : "", 
	     				pageFactory.getProgressText());
	             fontWindow.showPanel();
	             setFullScreen(false);
			 }
	      } catch (NumberFormatException e) {
        }
    }
    
    PopupListener popupListener = new ReadPopupListener(this);

	/**
	 * The new size is saved before the message is sent. dispatchMessage runs the handler right
	 * away on the calling thread instead of queueing the message; the message has what 1 and the
	 * size in arg1.
	 */
	protected void updateFontSize(int fontSize) {
		ReadSettings settings = AppUtils.getReadSettings(activity);
		settings.setFontSize(fontSize);
		AppUtils.saveReadSettings(activity, settings);
        Log.e("BD", "updateFontSize_ : fontSize = "+fontSize);
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = fontSize;
		fontHandler.dispatchMessage(msg);
	}
	
	/**
	 * The popup is built once; later calls only show it again, so list matters only on the first
	 * call, and only as a null check. The footer is added before setAdapter, which older platform
	 * versions require.
	 */
	public void showChapterList(Activity mact, ArrayList list){
		if (chapterListPopup == null){
		   final View popup = LayoutInflater.from(this).inflate(R.layout.chapterlist, null);
		   chapterListPopup = new PopupWindow(popup);
		   chapterListPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		   chapterListPopup.setWidth(ScreenSize.screenWidth);
		   ImageButton cancel = (ImageButton)popup.findViewById(R.id.cancel);
		   cancel.setOnClickListener(new ChapterListCancelListener(this));
		   TextView bookName = (TextView)popup.findViewById(R.id.bookname);
		   bookName.setText(AppConfig.getInstance().contentInfo.getContentName());
		   TextView author = (TextView)popup.findViewById(R.id.author);
		   author.setText("作者："+AppConfig.getInstance().contentInfo.getAuthorName());
		   Button continueRead = (Button)popup.findViewById(R.id.continueRead);
		   continueRead.setOnClickListener(new ContinueReadListener(this));
		   Button bookDetail = (Button)popup.findViewById(R.id.bookdetail);
		   bookDetail.setOnClickListener(new BookDetailListener(this));
		   Button bookStore = (Button)popup.findViewById(R.id.bookstore);
		   bookStore.setOnClickListener(new BookStoreListener(this));
		   chapterListView = (ListView)popup.findViewById(R.id.ListView);
		   
		   if (list!=null){
				final ChapterListAdapter chapterListAdapter = new ChapterListAdapter(this, chapterList);
				chapterListView.addFooterView(seeMoreView);
				chapterListView.setAdapter(chapterListAdapter);
				chapterListView.setOnItemClickListener(new ChapterItemClickListener(this));
				chapterListView.setOnScrollListener(new ChapterListScrollListener(this, chapterListAdapter));
			}
		   chapterListPopup.setBackgroundDrawable(getResources().getDrawable(R.color.chapterlist_item2));
		   chapterListPopup.setAnimationStyle(R.style.ChapertList);
		   chapterListPopup.update();
		   chapterListPopup.setTouchable(true);
		   chapterListPopup.setFocusable(true);
		   chapterListPopup.setOutsideTouchable(true);
		   chapterListPopup.showAtLocation(rootLayout, Gravity.LEFT, 0, 0);
		}else{
			chapterListPopup.showAtLocation(rootLayout, Gravity.LEFT, 0, 0);
		}
	}

	/**
	 * Each element of pages is a Vector holding one page, and every call rebuilds all views and a
	 * new adapter. A chapter with no pages leaves the pager disabled. The pager is then moved to
	 * the factory's page index. Exceptions are swallowed.
	 */
	private void renderPages(List pages){
		try {
			if(pageViews != null){
				pageViews.clear();
			}else {
				pageViews = new ArrayList();
			}
			ReadSettings settings = AppUtils.getReadSettings(activity);
			for (int i = 0; i < pages.size(); i++) {
				ReadTextView v = new ReadTextView(context, activity, ScreenSize.screenWidth, ScreenSize.screenHeight, (Vector) pages.get(i), fontColor, backgroundRes, pageFactory.toFontSize(settings.getFontSize()), settings.getTextStyle());
				v.postInvalidate();
				v.setOnClickListener(new PageClickListener(this));
				v.setOnTouchListener(new PageTouchListener(this));
				pageViews.add(v);
			}
			
			viewPager.setBackgroundResource(backgroundRes);
			pagerAdapter = new ViewPagerAdapter();
			pagerAdapter.setViews(pageViews);
			viewPager.setAdapter(pagerAdapter);
			if (pageViews.size()<=0){
				viewPager.setEnabled(false);
			} else {
				viewPager.setEnabled(true);
			}
			viewPager.setOnPageChangeListener(new PageChangeListener(this));
			
			viewPager.setCurrentItem(pageFactory.getPageIndex());
	    } catch (Exception e) {
        }
	}
	
	/**
	 * The theme type is saved even when it matches none of the cases, in which case the views are
	 * left unchanged. Only the cases that restyle the battery bar read the bounds taken before
	 * their drawables are swapped, then set them on the new progress drawable.
	 */
	protected void applyTheme(int theme) {
		try {
			ReadSettings settings = AppUtils.getReadSettings(activity);
			settings.setBgType(theme);
			AppUtils.saveReadSettings(activity, settings);
			Rect rect = batteryProgress.getProgressDrawable().getBounds();
			switch (theme)
			{
				case 1:
				{
					lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line1));
					lineView2.setBackgroundColor(getResources().getColor(R.color.novelread_line1));
					backgroundRes = R.drawable.novelread_bookbg1;
					fontColor = R.color.novelread_font_yellow;
					toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up2));
					batteryProgress.setBackgroundDrawable(getResources().getDrawable(R.drawable.novelread_battery2));
					batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer2));
					batteryProgress.getProgressDrawable().setBounds(rect);
					// ProgressBar ignores a value equal to the current one, so setting level+1 and
					// then level-1 forces a redraw. With level 50 the bar ends at 49.
					batteryProgress.setProgress(batteryLevel+1);
					batteryProgress.setProgress(batteryLevel-1);
					chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					percentView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					batteryPercentText.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					timeView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					Drawable d = getResources().getDrawable(R.drawable.readnovel_time_img);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					timeView.setCompoundDrawables(d, null, null, null);
					break;
				}
				case 2:
				{
					lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line2));
					lineView2.setBackgroundColor(getResources().getColor(R.color.novelread_line2));
					backgroundRes = R.drawable.novelread_bookbg2;
					fontColor = R.color.novelread_font_brown;
					toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up2));
					batteryProgress.setBackgroundDrawable(getResources().getDrawable(R.drawable.novelread_battery2));
					batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer2));
					batteryProgress.getProgressDrawable().setBounds(rect);
					batteryProgress.setProgress(batteryLevel+1);
					batteryProgress.setProgress(batteryLevel-1);
					chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					percentView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					batteryPercentText.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					timeView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					Drawable d = getResources().getDrawable(R.drawable.readnovel_time_img);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					timeView.setCompoundDrawables(d, null, null, null);
					break;
				}
				case 3:
				{
					lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line3));
					lineView2.setBackgroundColor(getResources().getColor(R.color.novelread_line3));
					backgroundRes = R.drawable.novelread_bookbg3;
					fontColor = R.color.novelread_font_white;
					toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up1));
					batteryProgress.setBackgroundDrawable(getResources().getDrawable(R.drawable.novelread_battery1));
					batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer));
					batteryProgress.getProgressDrawable().setBounds(rect);
					batteryProgress.setProgress(batteryLevel+1);
					batteryProgress.setProgress(batteryLevel-1);
					batteryPercentText.setTextColor(getResources().getColor(R.color.readbartxtfordark));
					chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
					percentView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
					timeView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
					Drawable d = getResources().getDrawable(R.drawable.readnovel_time_img1);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					timeView.setCompoundDrawables(d, null, null, null);
					break;
				}
				// Type 4 leaves the battery bar's drawables alone and gives the percent text a
				// battery background instead.
				case 4:
				{
					lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line1));
					lineView2.setBackgroundColor(getResources().getColor(R.color.novelread_line1));
					backgroundRes = R.drawable.novelread_bookbg4;
					fontColor = R.color.novelread_font_yellow;
					toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up2));
					chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					percentView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					batteryPercentText.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					batteryPercentText.setBackgroundDrawable(getResources().getDrawable(R.drawable.novelread_battery2));
					timeView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
					Drawable d = getResources().getDrawable(R.drawable.readnovel_time_img);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					timeView.setCompoundDrawables(d, null, null, null);
					break;
				}
				default:
					break;
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	/**
	 * The outcome goes to agentOrderHandler.
	 */
	protected void checkAgentOrder(String chapterId) {
		CMRead.getInstance().checkAgentOrder(contentInfo.getContentID(), chapterId, agentOrderHandler);
	}

	/**
	 * Takes down the loading indicator and rebuilds the page views. The chapter title comes from
	 * currentChapter, while the settings popup, when open, takes its title from the cached chapter
	 * for the factory's index. Render time is measured from middleTime.
	 */
	public void refreshPage() {
		AppUtils.dismissLoading();
		renderPages(pageFactory.getPages());
		rootLayout.postInvalidate();
		activity.getWindow().getDecorView().postInvalidate();
		chapterNameView.setText(currentChapter.getChapterName());
		
		if (fontWindow != null && fontWindow.isShowing() && getCurrentChapterInfo() != null && getCurrentChapterInfo().chapter != null)
		{
			fontWindow.setReadInfo(getCurrentChapterInfo().chapter.getChapterName(), (AppConfig.getInstance().contentInfo != null) ? AppConfig.getInstance().contentInfo.getContentName() : "", pageFactory.getProgressText());
		}
		endTime = System.currentTimeMillis();
		Log.v("BD", "nowtime = "+endTime);
		renderDuration = endTime-middleTime;
		Log.v("BD", "dtime2 = "+renderDuration+"ms");
		Log.v("BD", "总的 = "+(endTime-startTime)/1000+"s");
	}
	
	/**
	 * Takes a full path rather than a file name. For "/c/b1/3.dat" it ensures "/c/b1/" exists,
	 * then deletes the file if present or otherwise creates it empty. Either way no content is
	 * left, and isFileReady treats the empty file as not ready. It returns true whatever happens.
	 */
	@Override
    public boolean deleteFile(String filePath)
	{
		String dirPath = filePath.substring(0,filePath.lastIndexOf("/")+1);
		File fileDir = new File(dirPath);

		if (!fileDir.exists())
		{
			fileDir.mkdirs();
		}

		File file = new File(filePath);

		if (file.exists())
		{
			file.delete();
		}
		else
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
			}
		}

		return true;

	}
    
	/**
	 * Hides the guide overlay and stores the choice so initViews does not show it again.
	 */
	public void guideListener(View v){
		AppUtils.setShowGuide(activity, Boolean.valueOf(false));
		guideView.setVisibility(View.GONE);
	}
	
	/**
	 * activity and context must be set before initViews, because they are used to inflate views.
	 * The views must exist before loadChapter, since its callbacks end up drawing pages.
	 * postRefresh starts the recurring clock task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		AppUtils.initActivity(this);
		setContentView(R.layout.novelread);
		initViews();
		bindListeners();
		setupBrightness();
		loadChapter(true);
		registerBatteryReceiver();
		
		postRefresh();
	}
	
	/**
	 * Registers at most once, guarded by the null check; unregisterBatteryReceiver resets the
	 * field.
	 */
	private void registerBatteryReceiver() {
		if(batteryReceiver == null) {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryReceiver(new BatteryCallback(this));
			registerReceiver(batteryReceiver, ifilter);
		}
	}
	
	private void unregisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}
	
	/**
	 * Returns early unless the factory, the shared book info and a cached current chapter all
	 * exist. An existing history record gets its position and chapter updated. A new one is filled
	 * with full book details, and an empty shared sourceId is first set to "-". The record is
	 * looked up by this activity's contentInfo, but its values come from the AppConfig copy.
	 */
	private void saveReadProgress() {
		Log.e("insertOrUpdateBook", "pagefactory:"+pageFactory+";getCurrReadPageData():"+getCurrentChapterInfo());
		if(null == pageFactory
				|| null == AppConfig.getInstance().contentInfo
				|| null == getCurrentChapterInfo()
				|| null == getCurrentChapterInfo().chapter){
			return;
		}
        ReadRecord record = DataManager.getInstance().getHistory(contentInfo.getContentID());
    	if (record != null){
    		record.setChapterIndex(pageFactory.getChapterIndex()+"");
    		record.setPageIndex(pageFactory.getPageIndex()+"");
    		record.setPercent(pageFactory.getStrPercent());
    		Log.v("BD", "pagefactory.getStrPercent() = "+pageFactory.getStrPercent());
			record.author = AppConfig.getInstance().contentInfo.getAuthorName();
			if (getCurrentChapterInfo() != null && getCurrentChapterInfo().chapter != null)
			{
				record.chapterName = getCurrentChapterInfo().chapter.getChapterName();
			}
			else
			{
				record.chapterName = "";
			}
    		record.setChargeMode(AppConfig.getInstance().contentInfo.getChargeMode());
    		record.setExtra("");
    		record.bookId = AppConfig.getInstance().contentInfo.getContentID();
    	    if (!TextUtils.isEmpty(AppConfig.getInstance().sourceId)){
    	    	record.sourceId = AppConfig.getInstance().sourceId;
    	    }
    	    record.chapterId=getCurrentChapterInfo().chapter.getChapterID();
    	    record.source="cmcc";
    	    record.coverUrl = AppConfig.getInstance().contentInfo.getBigLogo();
    	}else{
    		record = new ReadRecord();
    		record.setChapterIndex(pageFactory.getChapterIndex()+"");
    		record.setPageIndex(pageFactory.getPageIndex()+"");
    		record.setPercent(pageFactory.getStrPercent());
    		record.setChargeMode(AppConfig.getInstance().contentInfo.getChargeMode());
    		record.setExtra("");
    		record.author = AppConfig.getInstance().contentInfo.getAuthorName();
    		record.chapterName = getCurrentChapterInfo().chapter.getChapterName();
    	    if (TextUtils.isEmpty(AppConfig.getInstance().sourceId)){
    	    	AppConfig.getInstance().sourceId = "-";
    	    }
    	    record.sourceId = AppConfig.getInstance().sourceId;
    		record.commentCount = String.valueOf(AppConfig.getInstance().contentInfo.getCommentValue());
    		record.coverUrl = AppConfig.getInstance().contentInfo.getBigLogo();
    		record.clickCount = String.valueOf(AppConfig.getInstance().contentInfo.getClickValue());
    		record.description = AppConfig.getInstance().contentInfo.getLongDescription();
    		record.readCount = String.valueOf(AppConfig.getInstance().contentInfo.getClickValue());
    		record.status = (AppConfig.getInstance().contentInfo.isSerial()) ? "连载中" : "完结";
    		record.bookName = AppConfig.getInstance().contentInfo.getContentName();
    		record.bookId = AppConfig.getInstance().contentInfo.getContentID();
    	    record.chapterId=getCurrentChapterInfo().chapter.getChapterID();
    	    record.source="cmcc";
    	}
    	record.deleted = false;
    	DataManager.getInstance().saveHistory(record);
	}
	
	/**
	 * Updates only a book already on the shelf; for a book not on the shelf nothing is written.
	 */
	private void updateReadRecord() {
		if(null == pageFactory
				|| null == AppConfig.getInstance().contentInfo
				|| null == getCurrentChapterInfo()
				|| null == getCurrentChapterInfo().chapter){
			return;
		}
        ReadRecord record = DataManager.getInstance().getShelfBook(contentInfo.getContentID());
    	if (record != null){
    		record.setChapterIndex(pageFactory.getChapterIndex()+"");
    		record.setPageIndex(pageFactory.getPageIndex()+"");
    		record.setPercent(pageFactory.getStrPercent());
    		Log.v("BD", "pagefactory.getStrPercent() = "+pageFactory.getStrPercent());
			record.author = AppConfig.getInstance().contentInfo.getAuthorName();
			if (getCurrentChapterInfo() != null && getCurrentChapterInfo().chapter != null)
			{
				record.chapterName = getCurrentChapterInfo().chapter.getChapterName();
			}
			else
			{
				record.chapterName = "";
			}
    		record.setChargeMode(AppConfig.getInstance().contentInfo.getChargeMode());
    		record.setExtra("");
    		record.bookId = AppConfig.getInstance().contentInfo.getContentID();
    	    if (!TextUtils.isEmpty(AppConfig.getInstance().sourceId)){
    	    	record.sourceId = AppConfig.getInstance().sourceId;
    	    }
    	    record.chapterId=getCurrentChapterInfo().chapter.getChapterID();
    	    record.source="cmcc";
    	    record.coverUrl = AppConfig.getInstance().contentInfo.getBigLogo();
    	    record.deleted = false;
    		DataManager.getInstance().saveShelfBook(record);
    	}
	}
	
	/**
	 * Always builds and saves a complete new shelf record, setting an empty shared sourceId to "-"
	 * first.
	 */
	final void saveReadRecordNow(){
		if(null == pageFactory
				|| null == AppConfig.getInstance().contentInfo
				|| null == getCurrentChapterInfo()
				|| null == getCurrentChapterInfo().chapter){
			return;
		}
        ReadRecord record = new ReadRecord();
		record.setChapterIndex(pageFactory.getChapterIndex()+"");
		record.setPageIndex(pageFactory.getPageIndex()+"");
		record.setPercent(pageFactory.getStrPercent());
		record.setChargeMode(AppConfig.getInstance().contentInfo.getChargeMode());
		record.setExtra("");
		record.author = AppConfig.getInstance().contentInfo.getAuthorName();
		record.chapterName = getCurrentChapterInfo().chapter.getChapterName();
	    if (TextUtils.isEmpty(AppConfig.getInstance().sourceId)){
	    	AppConfig.getInstance().sourceId = "-";
	    }
	    record.sourceId = AppConfig.getInstance().sourceId;
		record.commentCount = String.valueOf(AppConfig.getInstance().contentInfo.getCommentValue());
		record.coverUrl = AppConfig.getInstance().contentInfo.getBigLogo();
		record.clickCount = String.valueOf(AppConfig.getInstance().contentInfo.getClickValue());
		record.description = AppConfig.getInstance().contentInfo.getLongDescription();
		record.readCount = String.valueOf(AppConfig.getInstance().contentInfo.getClickValue());
		record.status = (AppConfig.getInstance().contentInfo.isSerial()) ? "连载中" : "完结";
		record.bookName = AppConfig.getInstance().contentInfo.getContentName();
		record.bookId = AppConfig.getInstance().contentInfo.getContentID();
	    record.chapterId=getCurrentChapterInfo().chapter.getChapterID();
	    record.source="cmcc";
	    record.deleted = false;
		DataManager.getInstance().saveShelfBook(record);
    }
	
	/**
	 * The button with id btCancel carries the add label and btOK the decline label. Listeners are
	 * attached by id, so HintOkListener handles the decline button.
	 */
	private void showAddShelfDialog() {
		View view = getLayoutInflater().inflate(R.layout.hint_dialog_layout, null);
		TextView title = (TextView)view.findViewById(R.id.hint);
		title.setText("加入书架");
		TextView tvMessage = (TextView)view.findViewById(R.id.tvHintMessage);
		tvMessage.setText("是否将本书添加到书架？");
		Button btCancel = (Button)view.findViewById(R.id.btCancel);
		btCancel.setText("添加书架");
		Button btOK = (Button)view.findViewById(R.id.btOK);
		btOK.setText("不了");
		btOK.setOnClickListener(new HintOkListener(this));
		btCancel.setOnClickListener(new HintCancelListener(this));
		hintDialog = new Dialog(this, R.style.hint_dialog_style);
		hintDialog.setContentView(view);
		hintDialog.show();
	}
	
	/**
	 * If any of the needed objects is missing, the screen finishes at once. For a book not on the
	 * shelf, the dialog is shown and finishing is left to its buttons. Otherwise the shelf record
	 * is updated and saved before finish.
	 */
	protected void exitReading(boolean save) {
		if (save){
			saveReadProgress();
		}
		if(null == pageFactory
				|| null == AppConfig.getInstance().contentInfo
				|| null == getCurrentChapterInfo()
				|| null == getCurrentChapterInfo().chapter){
			finish();
			return ;
		}
		ReadRecord record = DataManager.getInstance().getShelfBook(contentInfo.getContentID());
		if (record == null){
			showAddShelfDialog();
			
		}
		else{
			if (null!=record){
	    		record.setChapterIndex(pageFactory.getChapterIndex()+"");
	    		record.setPageIndex(pageFactory.getPageIndex()+"");
	    		record.setPercent(pageFactory.getStrPercent());
	    		Log.v("BD", "pagefactory.getStrPercent() = "+pageFactory.getStrPercent());
				record.author = AppConfig.getInstance().contentInfo.getAuthorName();
				if (getCurrentChapterInfo() != null && getCurrentChapterInfo().chapter != null)
				{
					record.chapterName = getCurrentChapterInfo().chapter.getChapterName();
				}
				else
				{
					record.chapterName = "";
				}
	    		record.setChargeMode(AppConfig.getInstance().contentInfo.getChargeMode());
	    		record.setExtra("");
	    		record.bookId = AppConfig.getInstance().contentInfo.getContentID();
	    	    if (!TextUtils.isEmpty(AppConfig.getInstance().sourceId)){
	    	    	record.sourceId = AppConfig.getInstance().sourceId;
	    	    }
	    	    record.chapterId=getCurrentChapterInfo().chapter.getChapterID();
	    	    record.source="cmcc";
	    	    record.coverUrl = AppConfig.getInstance().contentInfo.getBigLogo();
			}
			record.deleted = false;
			DataManager.getInstance().saveShelfBook(record);
			finish();
		}
	}

	/**
	 * Joins the cache directory, book id and chapter order number; cid "b1" with index 3 adds
	 * "b1/3.dat".
	 */
	public String chapterFilePath(String cid, int index){
		return ScreenSize.cacheDir + cid + "/"+index+".dat";
	}
	
	/**
	 * A file only counts as ready when it exists and has at least one byte; a null or empty path
	 * gives false.
	 */
	public boolean isFileReady(String filePath) {
		boolean result = false;
		if (!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if (file.exists()&&(file.length()>0)){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Sets only this window's brightness override; system settings are untouched.
	 */
	public void setScreenBrightness(float brightness) {
		android.view.WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		activity.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Requests the chapter when its index has no cache entry, or an entry whose chapter is still
	 * null. PreloadCallback receives the result along with chapterId.
	 */
	public void loadIfMissing(String contentId, String chapterId, int chapterIndex) {
		if (chapterCache.get(String.valueOf(chapterIndex)) == null 
				|| ((GuessItemFactory)chapterCache.get(String.valueOf(chapterIndex))).chapter == null) {
			loadChapterContent(chapterId, contentId, new PreloadCallback(this, chapterId));
		}
	}
	
	/**
	 * Returns null when there is no page factory or after onDestroy has cleared chapterCache.
	 */
	public GuessItemFactory getCurrentChapterInfo()
	{
		return chapterCache != null && pageFactory != null ? (GuessItemFactory) chapterCache.get(pageFactory.getChapterIndex() + "") : null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Posts rather than runs, so the clock task starts on the handler's thread after onCreate
	 * returns.
	 */
	public void postRefresh(){
		fontHandler.post(refreshTask);
	}
	
	Runnable refreshTask = new ClockTask(this);

	/**
	 * Clears the shared readHandler before releasing the page factory, so nothing routes reader
	 * messages here once teardown starts. The maps are cleared and set to null. Any exception is
	 * only logged.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AppConfig.getInstance().readHandler = null;
        	if (null != pageFactory) {
        		pageFactory.release();
        		pageFactory = null;
        	}
            unregisterBatteryReceiver();
            if(null != fontWindow)
            	fontWindow.dismiss();
    		currentChapter = null;
    		chapterMap.clear();
    		chapterMap = null;
    		chapterCache.clear();
    		chapterCache = null;
            AppUtils.dismissLoading();
        } catch (Exception e) {
            Log.v(TAG, "it's wrong when onDestroy");
        }
    }
   
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    
	/**
	 * Back first closes an open settings popup and drops it, so showFontWindow builds a fresh one
	 * next time. Otherwise back exits. Back is always consumed; other keys go to the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fontWindow != null && fontWindow.isShowing()) {
	    		fontWindow.dismiss();
	    		fontWindow = null;
	    	} else {
	    		exitReading(true);
	    		AppUtils.dismissLoading();
	    	}
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}
    
	/**
	 * Consumes key-up events for both volume keys; their key-down events still reach the
	 * superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isVolume = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
		if (isVolume) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Does nothing without a current chapter. Otherwise it checks the order for the current
	 * chapter and shows a progress message while waiting for subscribeHandler.
	 */
	@Override
	protected void showSubscribeDialog() {
		if (currentChapter != null) {
			AppUtils.showLoading(activity);
			CMRead.getInstance().checkAgentOrder(contentInfo.getContentID(), currentChapter.getChapterID(), subscribeHandler);
			dialogUtil.showProgress("正在处理...");
		}
	}

	Handler subscribeHandler = new SubscribeResultHandler(this);
    
}
