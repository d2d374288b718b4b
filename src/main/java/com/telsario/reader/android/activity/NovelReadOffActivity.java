/*
 * Shows a locally stored novel as swipeable pages in a ViewPager and keeps the reading position in
 * a record keyed by the novel id. onCreate binds the views, then initReader reads the intent
 * extras and loads the book detail, chapter names and chapter offsets. It then either starts a
 * background load when a non-empty "_dec.dat" file sits beside the book file, or keeps the book
 * path and sends message 6 to the handler. initReadView builds the PageFactory, restores chapter
 * and page, checks the text length against the last offset, applies font and theme, and rebuilds
 * the pages. Progress is written back on the back key and in onDestroy.
 */
package com.telsario.reader.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.ChapterListAdapter;
import com.telsario.reader.android.adapter.ViewPagerAdapter;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.AppConfig2;
import com.telsario.reader.android.model.BookDetail;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.model.ReadSettings;
import com.telsario.reader.android.model.ScreenSize;
import com.telsario.reader.android.receiver.BatteryReceiver;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.ThemeUtils;
import com.telsario.reader.android.widget.PageFactory;
import com.telsario.reader.android.widget.ReadTextView;
import com.telsario.reader.android.widget.ReadViewListener;
import com.telsario.reader.android.window.PopupListener;
import com.telsario.reader.android.window.ReadSettingsPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public class NovelReadOffActivity extends BaseActivity {

	
	static String TAG = NovelReadOffActivity.class.getSimpleName();
	protected int mode;
	//屏幕流量菜单的ICON布局
	@SuppressWarnings("unused")
	private LinearLayout centerLayout;
	//字体
	private int fontColorRes = R.color.novelread_font_yellow;
	//背景类型
	private int backgroundRes = R.drawable.novelread_bookbg1;
	/**
	 * chapterIndex and pageIndex stay at -1 until initReadView restores them from the read record,
	 * or sets both to 0 when there is none; a negative restored page index aborts reading.
	 */
	@SuppressWarnings("unused")
	private int chapterIndex = -1;
	@SuppressWarnings("unused")
	private int pageIndex = -1;
	/**
	 * Overwritten in readIntentExtras by the "fontType" extra, which falls back to 0 when absent;
	 * start() never puts this extra.
	 */
	private int fontType = 28;
	private AppConfig2 appConfig=AppConfig2.getInstance();
	public int fontColor=0;
	Drawable background=null;
	
	/* 头部 */
	//顶部菜单栏
	LinearLayout topBar;
	/**
	 * percentView shows the factory's percent text, timeView is set once in findViews, and
	 * applyReadTheme recolours all three to match the background.
	 */
	TextView percentView,timeView,batteryView;
	private ImageButton toolButton;
	@SuppressWarnings("unused")
	private View lineView;
	
	/* 底部 */
	//底部菜单栏布局
	RelativeLayout bottomBar;
	
	
	/* viewPager */
	ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Holds one ReadTextView per page and is replaced, along with the adapter, on every
	 * refreshPages call.
	 */
	private List pageViews;
	
	
	//电量广播接受者
	private BatteryReceiver batteryReceiver;
	/**
	 * Built lazily by showSettingsPopup and reused; the back key sets it to null after dismissing
	 * it, so the next show builds a new one.
	 */
	ReadSettingsPopup settingsPopup;


	PageFactory pageFactory;
	ReadViewListener readViewListener=new ReadViewClickListener(NovelReadOffActivity.this);
	PopupListener popupListener = new PopupDismissListener(NovelReadOffActivity.this);
	/******************数据区*************************************************************************************/
	Context context;//当前上下文对象
	/**
	 * Read from the "Novelid" extra; it is the key for both the book detail and the read record in
	 * DataManager.
	 */
	String novelId;//请求时的id
	
	
	Activity activity;
	BookDetail bookDetail;

	/**
	 * Derived from the stored font size level in initReadView (levels 1 to 4 give 16, 18, 20, 22);
	 * any other level keeps the current value.
	 */
	int fontSize = 18;
	int lineSpacing = 10;
	/**
	 * chapterNames is indexed by chapter index; siteConfig holds the chapter offsets as decimal
	 * strings, and its last entry must not exceed the loaded text length.
	 */
	@SuppressWarnings("unused")
	private String[] chapterNames,siteConfig;
	/**
	 * Passed to pageFactory.loadFile in initReadView.
	 */
	String filePath;//存放小说（txt）路径
	
	
	/**
	 * Also published through AppConfig in initReader and cleared there in onDestroy, so outside
	 * code can reach this screen's handler only while it exists.
	 */
	Handler handler = new ReaderHandler(NovelReadOffActivity.this);
	Runnable loadRunnable= new ReaderRunnable(NovelReadOffActivity.this);

	private View         guideView;
	
	private TextView chapterNameView;
	private String tag;
	/**
	 * Set when a back key-down only dismisses the settings popup, so the matching key-up does not
	 * also leave the screen.
	 */
	private boolean backKeyConsumed;

	
	/**
	 * Puts the id under "Novelid" and the tag under "tag", the same keys readIntentExtras reads
	 * back.
	 */
	public static void start(Context c, String id,String tag)
	{
		Intent i = new Intent(c,NovelReadOffActivity.class);
		i.putExtra("Novelid", id);
		i.putExtra("tag", tag);
		c.startActivity(i);
	}

	/**
	 * true adds FLAG_FULLSCREEN; false clears it and sets FLAG_LAYOUT_IN_SCREEN. showSettingsPopup
	 * calls it with false.
	 */
	private void setFullScreen(boolean bEnabled) {
		
		
		
		if(bEnabled) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
		    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		    getWindow().setAttributes(attrs);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
		    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		    getWindow().setAttributes(attrs);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);	
		}

	}
	
	/**
	 * 文件加载等
	 */
	private void initReader()
	{
		//判断加密文件是否解密成功
		AppConfig.getInstance().handler = handler;
		// Must run before loadChapterData, because novelId is the lookup key.
		readIntentExtras();
		loadChapterData();
		// loadChapterData leaves bookDetail null when the novel has no record, so setup stops
		// before any file check or receiver registration.
		if (bookDetail == null) {
			return;
		}
		// A ready decrypted copy is loaded on a worker thread that reports to this handler;
		// otherwise the stored path is kept and message 6 is sent instead.
		if (isDecryptedFileReady()) {
			loadBookAsync(handler);		
		} else {
			filePath = bookDetail.getFilePath();
			Log.v(TAG, "filepath = "+filePath);
			handler.sendEmptyMessage(6);
		}
		// Guarded inside, so repeated initReader calls register only one receiver.
		registerBatteryReceiver();
		postLoadRunnable();
	}
	
	/**
	 * Builds the decrypted path from the book file's directory plus the file name and "_dec.dat":
	 * path "/books/a.txt" with name "a" gives "/books/a_dec.dat". A path with no "/" gives
	 * lastIndexOf -1, so only "a_dec.dat" remains.
	 */
	private boolean isDecryptedFileReady() {
		if (TextUtils.isEmpty(bookDetail.getFileName()) || TextUtils.isEmpty(bookDetail.getFilePath())) {
			onBack();
		}
		String path = bookDetail.getFilePath();
		path = path.substring(0, path.lastIndexOf("/")+1);
		path += bookDetail.getFileName()+"_dec.dat";
		if (isFileReady(path)) {
			return true;
		}
		return false;
	}
	 //加载相关信息
	final void initReadView() {
		// Built with the current lineSpacing; the saved spacing is applied further down once the
		// file has loaded.
		pageFactory = new PageFactory(this,  ScreenSize.width,  ScreenSize.height, lineSpacing);
		pageFactory.setReadViewListener(readViewListener);
		// Reloads chapter data when the earlier load in initReader did not produce both arrays.
		if(chapterNames == null || siteConfig == null) { 
			loadChapterData();
		}
		// Stored indexes are strings; an empty one counts as "0" before parsing, so a record saved
		// without an index opens at the first chapter and page.
		ReadRecord r  = DataManager.getInstance().getReadRecord(novelId);;
		if(r == null) {
			chapterIndex = 0;
			pageIndex = 0;
		} else {
			if(TextUtils.isEmpty(r.getChapterIndex()))
				r.setChapterIndex("0");
			
			chapterIndex = Integer.parseInt(r.getChapterIndex());
			
			if(TextUtils.isEmpty(r.getPageIndex()))
				r.setPageIndex("0");
			pageIndex = Integer.parseInt(r.getPageIndex());
		}
		// Only a negative stored page index reaches this path, since a missing record gives 0.
		if(pageIndex < 0) {
			AppUtils.showToast(context,"文件读取失败，请删除后重新下载");
			onBack();
			return;
		}
		// An IOException from reading the book text ends the screen through onBack.
		try {
			pageFactory.loadFile(filePath);
		} catch (IOException e) {
			AppUtils.showToast(context,"该书籍不存在，请退出 重试");
			onBack();
			return;
		}
		if (siteConfig == null || chapterNames == null) {
			AppUtils.showToast(context,"文件可能被损坏，请删除后重新下载");
			onBack();		
		} else {
			Log.e("DAI", "pagefactory.getM_mbBufLen():"+pageFactory.getBufferLength());
			// The last siteConfig entry is the largest offset, so the text must be at least that
			// long: for "0/1200/5000" the buffer needs 5000 or more.
			if (pageFactory.getBufferLength() < Integer.parseInt(siteConfig[siteConfig.length - 1])) {
				AppUtils.showToast(context,"文件内容不正确，请在线查看本书");
				Log.i(TAG, "initReadView : 文件内容不正确，请在线查看本书");
				onBack();	
			} else {
				// Chapter names and offsets are set before the indexes so the factory can resolve
				// the restored chapter and page against them.
				pageFactory.setChapterNames(chapterNames);
				pageFactory.setChapterEnds(siteConfig);
				pageFactory.setChapterIndex(chapterIndex);
				pageFactory.setPageIndex(pageIndex);
				ReadSettings s = AppUtils.getReadSettings(activity); 
				lineSpacing = s.getLineSpacing();
				pageFactory.setLineSpacing(lineSpacing);
				pageFactory.setFontSize(s.getFontSize());
				// Maps the setting level to the text size used by the page views; the factory
				// receives the raw level above.
				switch (s.getFontSize()) {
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
				}
				// Must run before refreshPages, because the new page views take backgroundRes and
				// fontColorRes as they stand at build time.
				applyReadTheme(s.getBgType());
				refreshPages();
				updateProgressText();
			}
		}
	}
	
	/**
	 * Each entry of getPageLines is a Vector of lines for one page, drawn by a ReadTextView with
	 * the current colour, background, size and spacing. The adapter is replaced, not updated, and
	 * the pager then jumps to the factory's page index.
	 */
	private void loadPageViews() {
		try {
			List pages = pageFactory.getPageLines();
			pageViews = new ArrayList();
			for (int i = 0; i < pages.size(); i++) {
				ReadTextView child = new ReadTextView(context, activity, ScreenSize.width, ScreenSize.height,
						(Vector<String>) pages.get(i),fontColorRes,backgroundRes,fontSize,lineSpacing);
				child.postInvalidate();
				child.setOnClickListener(new PageClickListener(NovelReadOffActivity.this));
				child.setOnTouchListener(new PageTouchListener(NovelReadOffActivity.this));
				pageViews.add(child);
			}
			viewPager.setBackgroundResource(backgroundRes);
			pagerAdapter = new ViewPagerAdapter();
			pagerAdapter.setViews(pageViews);

			viewPager.setAdapter(pagerAdapter);
			//实现OnPageChangeListener接口的对象，当ViewPager的当前页面被滑动或是经过设置变成新的页面时会被调用，需要重写的函数
			viewPager.setOnPageChangeListener(new PageChangeListener(NovelReadOffActivity.this));
			viewPager.setCurrentItem(pageFactory.getPageIndex());//设置当前页
		} catch (Exception e) {}
	}

	/**
	 * Copies the factory's percent text into the top bar; initReadView calls it after the pages
	 * are built.
	 */
	final void updateProgressText() {
		if(TextUtils.isEmpty(pageFactory.getPercentText()))
			percentView.setText(pageFactory.getPercentText());
		else
			percentView.setText(pageFactory.getPercentText());
	}
	/**
	 * 读取书籍详情及章节名、章节偏移数据
	 */
	private void loadChapterData() {
		// Fetches the book detail by novelId and reads both side files. A missing record, an empty
		// chapter list path or site config path, or a site config that cannot be read each call
		// onBack.
		Log.i(TAG, "getChapterDetailData");
		//从数据库获取本小说及其章节数据
		BookDetail b = DataManager.getInstance().getBookDetail(novelId);
		if (b==null) {
			AppUtils.showToast(context,"无此书籍，请返回重试！");
			onBack();
			return;
		} else {
			bookDetail = b;
			if(TextUtils.isEmpty(bookDetail.getChapterListPath()) 
					|| TextUtils.isEmpty(bookDetail.getSiteConfigPath())){
				AppUtils.showToast(activity,"下载地址错误 ，请重新下载");
				Log.i(TAG, "getChapterDetailData  11111111 下载地址错误 ，请重新下载");
				onBack();
				return;
			} else {				
				//获取章节名数据
				 chapterNames =readChapterNames(bookDetail.getChapterListPath());
				 //获取章节起始文件地址的偏移字节数
				 siteConfig =  readSiteConfig(bookDetail.getSiteConfigPath());
				 if (siteConfig == null){
						onBack();	
				 }
			}
		}
		
	}
	/**
	 * getStringExtra returns null for an absent key, so novelId and tag can be null here.
	 */
	private void readIntentExtras() {
		novelId = getIntent().getStringExtra("Novelid");
		fontType = getIntent().getIntExtra("fontType", 0);
		tag = getIntent().getStringExtra("tag");
	}
	
	//点击菜单按钮
	private void bindListeners() {
		// The top bar's tool button is the only listener bound here; page clicks and touches are
		// bound per page in loadPageViews.
		toolButton.setOnClickListener(new ToolClickListener(NovelReadOffActivity.this));
		
	}
	/**
	 * Must run after setContentView and before applyReadTheme, which recolours these views. The
	 * guide overlay is shown only while AppUtils still reports it visible.
	 */
	private void findViews() {
		
		centerLayout = (LinearLayout) findViewById(R.id.novelread_linear);
		
		bottomBar = (RelativeLayout) findViewById(R.id.novelread_bottombar);
		topBar = (LinearLayout) findViewById(R.id.novelread_topbar);
		percentView = (TextView) findViewById(R.id.percent);
		timeView = (TextView) findViewById(R.id.time);
		batteryView = (TextView) findViewById(R.id.batterypowerPercenttext);
		toolButton = (ImageButton) findViewById(R.id.tool);
		viewPager = (ViewPager) findViewById(R.id.vp);
		lineView = (View)findViewById(R.id.novelread_line);
		timeView.setText(AppUtils.getCurrentTime());
		chapterNameView = (TextView)this.findViewById(R.id.tvChapterName);
        guideView = findViewById(R.id.guideView);
		if (AppUtils.isGuideVisible(activity)) {
			guideView.setVisibility(View.VISIBLE);
			
		}
	}
	
	
	
	/**
	 * Listens for ACTION_BATTERY_CHANGED; the null check prevents a second registration.
	 */
	private void registerBatteryReceiver() {
		if (batteryReceiver == null) {
			IntentFilter s = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryReceiver(
					new BatteryChangeListener(NovelReadOffActivity.this));
			registerReceiver(batteryReceiver, s);
		}
	}


	/**
	 * Clearing the field after unregistering makes a second call do nothing.
	 */
	private void unregisterBatteryReceiver() {
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}   
	
	/**
	 * Returns early while chapter data, the page factory or the book detail is missing. onDestroy
	 * calls it before it releases the factory, so the last position is still readable.
	 */
	final void saveReadProgress() {
		if (chapterNames == null 
				|| pageFactory == null 
				|| bookDetail == null)
			return;
		// An existing record only gets its position, progress text, author and chapter name
		// updated; a new one also copies the book's identity fields from bookDetail.
		ReadRecord  r = DataManager.getInstance().getReadRecord(novelId);
		if(r != null){
			// Indexes are stored as decimal strings, the form initReadView parses back.
			r.setChapterIndex(new StringBuilder(String.valueOf(pageFactory.getChapterIndex())).toString());
			r.setPageIndex("" + pageFactory.getPageIndex());
			r.setProgressText(pageFactory.getProgressText());
			r.author = bookDetail.getAuthor();
			r.chapterName =chapterNames[pageFactory.getChapterIndex()];
		} else {
			r = new ReadRecord();
			r.setChapterIndex(new StringBuilder(String.valueOf(pageFactory.getChapterIndex())).toString());
			r.setPageIndex("" + pageFactory.getPageIndex());
			r.setBookName(bookDetail.getBookName());
			r.setProgressText(pageFactory.getProgressText());
			r.setChapterName(bookDetail.getChapterName());
			r.author = bookDetail.getAuthor(); 
			r.chapterName = chapterNames[pageFactory.getChapterIndex()]; 
			r.fileName = bookDetail.getFileName(); 
			r.bookId = bookDetail.getBookId(); 
			r.updateTime = bookDetail.getUpdateTime(); 
			r.cover = bookDetail.getCover(); 
			r.bookType = bookDetail.getBookType(); 
			r.source = bookDetail.getSource();
			r.status = "已完结";
			r.title = bookDetail.getTitle();
		}
		// Every save resets the uploaded flag, then both saveReadRecord and updateReadRecord are
		// called with the same record.
		r.uploaded = false;
		DataManager.getInstance().saveReadRecord(r);
		DataManager.getInstance().updateReadRecord(r);
		
	}


	public void FullScreensListener(View v){
		
	}
	/**
	 * Posts to the main-thread handler, so loadRunnable runs after onCreate returns.
	 */
	public void postLoadRunnable(){
		handler.post(loadRunnable);

	}
	/**
	 * Sets the brightness of this window only, using the WindowManager.LayoutParams scale of 0 to
	 * 1.
	 */
	public void setScreenBrightness(float brightness_) {
		WindowManager.LayoutParams params_ = activity.getWindow().getAttributes();
		params_.screenBrightness = brightness_;
		activity.getWindow().setAttributes(params_);
	}


	
	/**
	 * Saves themeId into the read settings first, then sets the background, font colour, tool icon
	 * and bar colours for themes 1 to 4. Theme 3 uses dark bar text and the others light; an
	 * unlisted id changes no resources but is still saved and redrawn.
	 */
	@SuppressLint("NewApi")
	protected void applyReadTheme(int themeId) {
		//设置主题变量
		ReadSettings s = AppUtils.getReadSettings(activity); 
		s.setBgType(themeId);
		AppUtils.saveReadSettings(activity, s);
		switch (themeId) {
		case 1:
			lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line1));
			backgroundRes = R.drawable.novelread_bookbg1;
			fontColorRes = R.color.novelread_font_yellow;
			toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up2));
			chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			percentView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			batteryView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			timeView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			
			Drawable drawable= getResources().getDrawable(R.drawable.readnovel_time_img);  
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// clock icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			timeView.setCompoundDrawables(drawable,null, null, null);  
			break;
		case 2:
			lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line2));
			backgroundRes = R.drawable.novelread_bookbg2;
			fontColorRes = R.color.novelread_font_brown;
			toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up2));
			chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			percentView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			batteryView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			timeView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			Drawable drawable6= getResources().getDrawable(R.drawable.readnovel_time_img);  
			drawable6.setBounds(0, 0, drawable6.getMinimumWidth(), drawable6.getMinimumHeight());  
			timeView.setCompoundDrawables(drawable6,null, null, null);  
			break;
		case 3:
			lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line3));
			backgroundRes = R.drawable.novelread_bookbg3;
			fontColorRes = R.color.novelread_font_white;
			toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up1));
			batteryView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
			chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
			percentView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
			timeView.setTextColor(getResources().getColor(R.color.readbartxtfordark));
			Drawable drawable1= getResources().getDrawable(R.drawable.readnovel_time_img1);  
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());  
			timeView.setCompoundDrawables(drawable1,null, null, null);  
			break;
		case 4:
			lineView.setBackgroundColor(getResources().getColor(R.color.novelread_line1));
			backgroundRes = R.drawable.novelread_bookbg4;
			fontColorRes = R.color.novelread_font_yellow;
			toolButton.setImageDrawable(getResources().getDrawable(R.drawable.novelread_up2));
			chapterNameView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			percentView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			batteryView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			batteryView.setBackgroundDrawable(getResources().getDrawable(R.drawable.novelread_battery2));
			timeView.setTextColor(getResources().getColor(R.color.readbartxtforlight));
			
			Drawable drawable2= getResources().getDrawable(R.drawable.readnovel_time_img);  
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());  
			timeView.setCompoundDrawables(drawable2,null, null, null);  
			break;
		}

		
		
		// pageFactory must already exist; initReadView builds it before calling this method.
		pageFactory.updateTheme();
		pageFactory.redraw();
	}

	
	/**
	 * 设置
	 */
	public void showSettingsPopup(Activity activity) {
		if (settingsPopup == null){
			settingsPopup = new ReadSettingsPopup(activity,(int) (pageFactory.getScale()*100));
			settingsPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			Log.e(TAG, "getFontSize = " + AppUtils.getReadSettings(this.activity).getFontSize());
			settingsPopup.setFontSize(AppUtils.getReadSettings(this.activity).getFontSize(),false);
			Log.e(TAG, "getNovelReadBgType = " + AppUtils.getReadSettings(this.activity).getBgType());
			settingsPopup.setBgType(AppUtils.getReadSettings(this.activity).getBgType(),false);
			settingsPopup.setLineSpacing(AppUtils.getReadSettings(this.activity).getLineSpacing());
			settingsPopup.setPopupListener(popupListener);
			// Outside touches dismiss a PopupWindow on older Android versions only when it has a
			// background, hence the empty BitmapDrawable.
			settingsPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
			settingsPopup.setOutsideTouchable(true);
			settingsPopup.showAtLocation(centerLayout, Gravity.BOTTOM, 0 , 0);
			settingsPopup.setOnDismissListener(new SettingsDismissListener(this));
		} else {
			settingsPopup.showAtLocation(centerLayout, Gravity.BOTTOM, 0 , 0);
			settingsPopup.setFontSize(AppUtils.getReadSettings(this.activity).getFontSize(),false);
			settingsPopup.setBgType(AppUtils.getReadSettings(this.activity).getBgType(),false);
			settingsPopup.setLineSpacing(AppUtils.getReadSettings(this.activity).getLineSpacing());
		}		
		settingsPopup.init(context);	
		settingsPopup.initViews();
		settingsPopup.setBookInfo(
				pageFactory != null ? pageFactory.getChapterNames()[pageFactory.getChapterIndex()]:"", 
						bookDetail != null ? bookDetail.getTitle() : "",
								pageFactory.getPercentText());
		settingsPopup.bindListeners();
		settingsPopup.refresh();
		// Brings back the status bar while the popup is open.
		setFullScreen(false);
	}
	/**
	 * The loading indicator shows first; LoadBookThread then runs off the main thread and reports
	 * through the given handler.
	 */
	public void loadBookAsync(final Handler handler){
		showProgress("正在加载...", false);
		Thread t = new Thread(new LoadBookThread(NovelReadOffActivity.this, handler));
		t.start();
	}
	
	
	/**
	 * 小说加载窗口
	 * @param msg
	 * @param cancelable
	 */
	protected void showProgress(String msg, boolean cancelable) {
		AppUtils.showLoading(this);	
	}
	
	
	/**
	 * True only for a non-empty path naming an existing file longer than 0 bytes, so a zero-byte
	 * file counts as not ready.
	 */
	public boolean isFileReady(String path) {
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.exists() && f.length() > 0) {
				result = true;
			}
		}
		return result;
	}
	
	protected void refreshViews() {
		bottomBar.postInvalidate();
		centerLayout.postInvalidate();
	}	
	
	/**
	 * Saves the level first, then calls dispatchMessage, which runs handleMessage on the calling
	 * thread at once instead of queueing what=1 with the size in arg1.
	 */
	protected void saveFontSize(int size) {
		ReadSettings s = AppUtils.getReadSettings(activity);
		s.setFontSize(size);
		AppUtils.saveReadSettings(activity, s);
		Message nMsg = new Message();
		nMsg.what = 1;
		nMsg.arg1 = size;
		handler.dispatchMessage(nMsg);
	}
	
	//显示目录弹窗
	public void showChapterList(Activity activity) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.chapterlist, null);
		final PopupWindow popupWindow = new PopupWindow(popupView);
		popupWindow.setHeight(-1);
		popupWindow.setWidth(ScreenSize.width);
		Button btnBook = (Button) popupView.findViewById(R.id.bookdetail);
		Button btnStore = (Button) popupView.findViewById(R.id.bookstore);
		Button btnRead = (Button) popupView.findViewById(R.id.continueRead);
		TextView t = (TextView) popupView.findViewById(R.id.bookname);
		TextView t1 = (TextView) popupView.findViewById(R.id.author);

		
		t.setText(bookDetail.getTitle());
		t1.setText("作者：" + bookDetail.getAuthor());
		btnRead.setOnClickListener(new ContinueReadListener(NovelReadOffActivity.this, popupWindow));
		btnBook.setOnClickListener(new BookDetailClickListener(NovelReadOffActivity.this));
		btnStore.setOnClickListener(new BookStoreClickListener(NovelReadOffActivity.this));
		
		// The background and focusable flags let the panel take key input and close on an outside
		// touch.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.chapterlist_item2));
		popupWindow.setAnimationStyle(R.style.ChapertList);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);	
		popupWindow.showAtLocation(popupView, Gravity.LEFT, 0 , 0);
		

		ListView lv = (ListView) popupView.findViewById(R.id.ListView);
		ChapterListAdapter adapter = new ChapterListAdapter(this.activity, this.activity);
		adapter.setChapterNames(chapterNames);
		adapter.setCurrentChapter(pageFactory.getChapterIndex());

		
	
		lv.setAdapter(adapter);
		lv.setSelection(pageFactory.getChapterIndex());
		lv.setOnItemClickListener(new ChapterItemClickListener(NovelReadOffActivity.this, popupWindow));
	}
	//从文件读取所有章节名
	public String[] readChapterNames(String filePath) {
		String s[] = null;
		String filePathName= filePath;
		FileInputStream chapterFile = null;
		try {
			Log.i(TAG, "getChapterNameListFromPath : filePath = " + filePath);
			chapterFile = new FileInputStream(filePathName);
			int size = chapterFile.available();
			byte[] buffer = new byte[size];
			chapterFile.read(buffer);
			String ch = EncodingUtils.getString(buffer, "GBK");
			String split = "\r\n";
			s = ch.split(split);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (chapterFile != null) {
				try {
					chapterFile.close();
				} catch (IOException e) {
				}
			}
		}
		return s;
	}

	/**
	 * Rebuilds every page view, then shows the current chapter's name; pageFactory and its chapter
	 * names must be set already.
	 */
	public void refreshPages() {
		loadPageViews();
		if(centerLayout != null)
			centerLayout.postInvalidate();
		chapterNameView.setText(pageFactory != null ? pageFactory.getChapterNames()[pageFactory.getChapterIndex()]:"");
	}
    //读取章节偏移的长整型数
	public String[] readSiteConfig(String filePath) {
		String s[] = null;
		FileInputStream siteConfigFile = null;
		try {			
			Log.i(TAG, "getConfigSiteFromPath : filePath = " + filePath);
			siteConfigFile = new FileInputStream(filePath);
			int size = siteConfigFile.available();
			byte[] buffer = new byte[size];
			siteConfigFile.read(buffer);
			String cs = EncodingUtils.getString(buffer, "GBK");
			String split="/";
			s= cs.split(split);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (siteConfigFile != null) {
				try {
					siteConfigFile.close();
				} catch (IOException e) {
				}
			}
		}
		return s;
	}
	
	/**
	 * Stores the guide as no longer to be shown and hides the overlay at once.
	 */
	public void guideListener(View v){
		AppUtils.setGuideShown(activity, false);
		guideView.setVisibility(View.GONE);
	}
	
	@Override
	public void onBack() {
		super.onBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		context=this;
		AppUtils.initActivity(this);
		setContentView(R.layout.novelread);
		findViews();
		bindListeners();	
		initReader();
		ReadSettings s = AppUtils.getReadSettings(activity);
		if (s.isAutoBrightness()) {
			ThemeUtils.applyTheme(activity);
			s.setScreenBrightness(AppUtils.getSystemBrightness(this));			
			AppUtils.saveReadSettings(activity, s);

		} else {
			if (s.getScreenBrightness() > 0) {
				setScreenBrightness(s.getScreenBrightness());
			} else {
				setScreenBrightness(AppUtils.getSystemBrightness(this));
				s.setScreenBrightness(AppUtils.getSystemBrightness(this));
				AppUtils.saveReadSettings(activity, s);
			}
 		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//保存阅读记录
		saveReadProgress();
		AppConfig.getInstance().handler = null;
		if(pageFactory != null) {
			pageFactory.release();
		}
		pageFactory = null;
		background = null;
		System.gc();
		unregisterBatteryReceiver();
		Log.i(TAG, "onDestroy");
	}   
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingsPopup != null && settingsPopup.isShowing()) {
				settingsPopup.dismiss();
				settingsPopup = null;
				backKeyConsumed = true;
				return true;
			} else {
				saveReadProgress();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backKeyConsumed) {
				backKeyConsumed = false;
			} else {
				onBack();
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (settingsPopup != null && settingsPopup.isShowing()) {
			settingsPopup.dismiss();
		} else {
			showSettingsPopup(this);
		}	
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
}
