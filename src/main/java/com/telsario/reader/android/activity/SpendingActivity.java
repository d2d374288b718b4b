/*
 * Shows the user's spending history in three switchable lists: per chapter, per book and monthly
 * package. Each list has its own adapter, item list, page counter and "see more" footer. onCreate
 * binds the views in initViews, then loadInitialData requests the first page of all three record
 * types at once. Scroll listeners, tab listeners and response callbacks are separate classes that
 * receive this activity. The loadMore methods advance the matching page counter and request the
 * next page of 20 while pages remain.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.BookSpendingAdapter;
import com.telsario.reader.android.adapter.ChapterSpendingAdapter;
import com.telsario.reader.android.adapter.PackageSpendingAdapter;
import com.telsario.reader.android.net.api.BookSpendingApi;
import com.telsario.reader.android.net.api.ChapterSpendingApi;
import com.telsario.reader.android.net.api.PackageSpendingApi;
import com.telsario.reader.android.model.PackagePageCounter;
import com.telsario.reader.android.model.PageCounter;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: SpendingActivity 
* @Description: 消费记录
 */
public class SpendingActivity extends BaseActivity{

	/**
	 * Tab headers; initViews binds each one and gives it a click listener that receives this
	 * activity.
	 */
	TextView bookTab = null;
	TextView chapterTab = null;
	TextView packageTab = null;
	/**
	 * One list per record type; initViews shows only the chapter list at first and hides the other
	 * two.
	 */
	ListView chapterList = null;
	ListView bookList = null;
	ListView packageList = null;
	/**
	 * Footers are kept as fields so they stay reachable after being added to their lists.
	 */
	View chapterFooter = null;
	View bookFooter = null;
	View packageFooter = null;
	
	ChapterSpendingAdapter chapterAdapter;
	BookSpendingAdapter bookAdapter;
	PackageSpendingAdapter packageAdapter;

	/**
	 * Raw lists of loaded records, one per type; loadInitialData empties packageItems before
	 * requesting.
	 */
	List chapterItems = new ArrayList();
	List bookItems = new ArrayList();
	List packageItems = new ArrayList();

	/**
	 * Page state for each list; the loadMore methods pre-increment page and compare it with
	 * pageCount.
	 */
	PageCounter chapterPages = new PageCounter();
	PackagePageCounter packagePages = new PackagePageCounter();
	PageCounter bookPages = new PageCounter();
	/**
	 * Both values come from the intent extras in initViews and go with every request, except that
	 * package requests send only ln.
	 */
	private String ln = "" ;
	private String uid = "" ;
	/**
	 * Time of the last showToast call in milliseconds; it is updated on every call, including
	 * suppressed ones.
	 */
	private long lastToastTime = 0 ;

	/**
	 * Must run after setContentView because it looks up views, and it reads the extras before
	 * loadInitialData needs ln and uid.
	 */
	private void initViews() {
		// 获取传来的参数值
		Intent intent = getIntent();
		ln = intent.getStringExtra("ln");
		uid = intent.getStringExtra("uid");
		
		packageTab = ((TextView) findViewById(R.id.bypackage));// 包月
		chapterTab = ((TextView) findViewById(R.id.bychapter));// 按章
		bookTab = ((TextView) findViewById(R.id.bybook)); // 按本
		bookList = (ListView) findViewById(R.id.spendlvbook);// 按本listview
		packageList = (ListView) findViewById(R.id.lvSpendPackage); // 包月listview
		chapterList = (ListView) findViewById(R.id.spendlvchapter); // 按章listview
		chapterAdapter = new ChapterSpendingAdapter(this);
		bookAdapter = new BookSpendingAdapter(this);
		packageAdapter = new PackageSpendingAdapter(this);
		// Each list inflates its own footer because one view instance can have only one parent.
		bookFooter = getLayoutInflater().inflate(R.layout.seemore, null);
		bookList.addFooterView(bookFooter);
		packageFooter = getLayoutInflater().inflate(R.layout.seemore, null);
		packageList.addFooterView(packageFooter);
		chapterList.addFooterView(createChapterFooter());

		// Footers are added before setAdapter, so each list shows its "see more" row from the
		// start.
		bookList.setAdapter(bookAdapter);
		packageList.setAdapter(packageAdapter);
		chapterList.setAdapter(chapterAdapter);
		chapterList.setVisibility(View.VISIBLE);
		bookList.setVisibility(View.GONE);
		packageList.setVisibility(View.GONE);
		chapterTab.setSelected(true);

		// A selector of colour 0 is fully transparent, so tapping a row shows no highlight.
		bookList.setSelector(new ColorDrawable(0));
		packageList.setSelector(new ColorDrawable(0));
		chapterList.setSelector(new ColorDrawable(0));
		bookList.setOnScrollListener(new SpendingBookScrollListener(this));

		packageList.setOnScrollListener(new SpendingPackageScrollListener(this));

		chapterList.setOnScrollListener(new SpendingChapterScrollListener(this));

		chapterTab.setOnClickListener(new SpendingChapterTabListener(this));

		bookTab.setOnClickListener(new SpendingBookTabListener(this));

		packageTab.setOnClickListener(new SpendingPackageTabListener(this));

	}

	/**
	 * 载入初始数据
	 */
	private void loadInitialData() {
		// Every request asks for page "1" with 20 items and passes the current network state so
		// the API can act on it.
		chapterList.setVisibility(View.VISIBLE);
		packageItems.clear();
		
		//按本
		BookSpendingApi.getInstance().request(ln, uid, "1", "20",
				new SpendingBookCallback(this), AppUtils.isNetworkAvailable((Context) this));
		//按章
		ChapterSpendingApi.getInstance().request(ln, uid, "1", "20",
				new SpendingChapterCallback(this), AppUtils.isNetworkAvailable((Context) this));
		//包月
		PackageSpendingApi.getInstance().request(ln,
				"1", "20", new SpendingPackageCallback(this),
				AppUtils.isNetworkAvailable((Context) this));

	}

	/**
	 * 创建按章列表尾部的视图
	 */
	private View createChapterFooter() {
		chapterFooter = getLayoutInflater().inflate(R.layout.seemore, null);
		return chapterFooter;
	}
	
	 /**
	  * Shows a centred toast only if more than one whole second has passed since the previous
	  * call. Integer division means at least 2000 ms: a call at 0 then one at 1500 ms gives
	  * 1500/1000 = 1, so the second is suppressed. A third call at 3600 ms is measured from 1500
	  * ms, giving 2100/1000 = 2, so it is shown.
	  */
	 public void showToast(Activity activity, String msg) {
	        long st = System.currentTimeMillis();
	        if ((st - lastToastTime) / 1000 > 1) {
	            Toast toast = Toast.makeText(getApplicationContext(), msg, 500);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	        }
	        lastToastTime = st;
	    }
	/**
	 * 加载更多章节消费记录
	 */
	public boolean loadMoreChapters() {
		
		boolean dbg = false;
		// The counter moves forward even when the request is not sent. With page 3 and pageCount
		// 3, page becomes 4, nothing is sent and false is returned; every later call keeps
		// incrementing.
		if (++chapterPages.page <= chapterPages.pageCount) {
			dbg = true;
			// Requests the newly incremented page, so with page 1 and pageCount 3 this fetches
			// page 2.
			ChapterSpendingApi.getInstance().request(ln, uid,
					chapterPages.page + "", "20", new SpendingChapterMoreCallback(this),
					AppUtils.isNetworkAvailable((Context) this));
		}
		// True only when a request went out, so the caller can tell whether more data is coming.
		return dbg;
	}

	/**
	 * 加载更多按本消费记录
	 */
	public boolean loadMoreBooks() { 
		boolean dbg = false;
		// Same paging rule as loadMoreChapters, applied to the book counter and book callback.
		if (++bookPages.page <= bookPages.pageCount) {
			dbg = true;
			BookSpendingApi.getInstance().request(ln, uid,
					bookPages.page + "", "20", new SpendingBookMoreCallback(this),
					AppUtils.isNetworkAvailable((Context) this));
		}
		return dbg;
	}
	/** 
	 * 加载更多包月消费记录
	 */  
	public boolean loadMorePackages() { 
		boolean dbg = false;
		// Same paging rule, using the package counter and, like the initial package request,
		// without uid.
		if (++packagePages.page <= packagePages.pageCount) {
			dbg = true;
			PackageSpendingApi.getInstance().request(ln,
					packagePages.page + "", "20", new SpendingPackageMoreCallback(this),
					AppUtils.isNetworkAvailable((Context) this));
		}
		return dbg;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spendinghistory, true, false);
		tvTitle.setText(R.string.spending_history);
		// Views must be bound before loadInitialData, because that method touches chapterList and
		// its callbacks fill the adapters.
		initViews();
		loadInitialData();
		
		// Sliding the layout to finish the screen is handled by a listener that receives this
		// activity.
		SildingFinishLayout slidingLayout = (SildingFinishLayout)findViewById(R.id.pullLeftToFinish);
		slidingLayout.setOnSildingFinishListener(new SpendingSlidingFinishListener(this));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back calls onBack and still passes the event on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
        	onBack();
     }
		return super.onKeyUp(keyCode, event);
	}
}
