/*
 * Runs a search screen that opens on a list of recommended reads, headed by a grid of hot tags,
 * and switches to a paged list of search results. onCreate builds both lists, requests
 * recommendations and categories, and wires listeners; searchBooks requests the first page of 20
 * results. loadMore then requests further pages while detailInfo.pageIndex stays within pageCount.
 * Only one of the two ListViews is visible at a time, and the back key switches from results to
 * reads before leaving the screen. handleProgress and progressHandler advance a progress bar in
 * 800 ms steps.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.BookListAdapter;
import com.telsario.reader.android.adapter.ChooseMoneyAdapter;
import com.telsario.reader.android.adapter.ReadListAdapter;
import com.telsario.reader.android.adapter.SearchKeywordItem;
import com.telsario.reader.android.net.api.BookSearchApi;
import com.telsario.reader.android.net.api.CategoryApi;
import com.telsario.reader.android.net.api.ClassDetailRequest;
import com.telsario.reader.android.net.api.RecommendApi;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.ClassDetailInfo;
import com.telsario.reader.android.model.SearchData;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.ChooseMoneyGridView;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.yidong.PendingChapter;
import com.telsario.reader.yidong.net.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends BaseActivity
{
	static final String TAG = SearchActivity.class.getSimpleName();

	Activity activity;

	private Button searchButton = null;

	/**
	 * Search results and the recommended-reads list are toggled so that only one shows at a time.
	 */
	ListView searchResultList = null;
	ListView allReadList=null;

	BookListAdapter bookListAdapter;
	
	ReadListAdapter readListAdapter=null;
	
	EditText searchInput = null;

	/**
	 * Cleared at each new search and handed to bookListAdapter with the tag "31".
	 */
	List searchResults = new ArrayList();
	
	SearchData searchData = new SearchData();

	View seeMoreView = null;
	View loadingView;
	ProgressBar progressBar;

	ClassDetailInfo classDetail;

	// 分页详情
	ClassDetailInfo detailInfo = new ClassDetailInfo();

	/**
	 * Search term that loadMore sends for each further page.
	 */
	String keyword = "";

	/**
	 * When true, the next searchBooks call adds a new footer first and then clears the flag.
	 */
	boolean loadingMore = false;
	
	/**
	 * Time of the most recent showToast call, used to throttle toasts.
	 */
	private long lastToastTime = 0l;
	
	String categoryName = "";
	String sourceName = "";
	

	PendingChapter pendingChapter = null;
	

	Handler searchHandler  = new ScrollHandler(this, SearchActivity.this);		
	Handler progressHandler = new ProgressHandler(this);	
	
	public static void launch(Context context)
	{
		Intent intent = new Intent(context, SearchActivity.class);
		
		context.startActivity(intent);
	}

	/**
	 * Hides the reads list (8 is GONE) and shows results (0 is VISIBLE). It always asks for page
	 * "1" with "20" per page, and clears searchResults before the request so the adapter starts
	 * empty until SearchListCallback answers.
	 */
	final void searchBooks(String keyWords)
	{
		allReadList.setVisibility(8);
		searchResultList.setVisibility(0);			
		if (loadingMore)
		{			
			this.searchResultList.addFooterView(createFooter());
			loadingMore = false;
		}
		
		searchResults.clear();
		BookSearchApi.getInstance().search(ApiUrls.getUrl(activity), "1", "20", keyWords, new SearchListCallback(this), AppUtils.getRequestParams(this));
		bookListAdapter.setData(searchResults,"31");
	}
	
	/**
	 * Fixed arguments "59", "1" and "10" go to CategoryApi; CategoryCallback receives the
	 * response.
	 */
	private void loadCategories() {
		CategoryApi.getInstance().request(ApiUrls.getUrl(activity), "59", "1", "10", new CategoryCallback(this),
				AppUtils.getRequestParams(this));
	}
	private void loadRecommend(){
		RecommendApi.getInstance().request("20", new RecommendCallback(this),
				AppUtils.getRequestParams(this));
	}
	
	/**
	 * The results list starts INVISIBLE (4), so it keeps its layout space. Its footer is added
	 * before setAdapter, the order older ListView versions require.
	 */
	private void initSearchViews()
	{
		bookListAdapter = new BookListAdapter(this);
		searchButton = (Button) this.findViewById(R.id.btnSearch);
		searchInput = (EditText) this.findViewById(R.id.txtSearchInput);
		searchResultList = (ListView) this.findViewById(R.id.lvSearchResult);
		searchResultList.setVisibility(4);		
		bookListAdapter = new BookListAdapter(this);
		searchResultList.addFooterView(createFooter());
		searchResultList.setAdapter(bookListAdapter);
		searchResultList.setFocusable(true);
		searchResultList.setFocusableInTouchMode(true);
		searchResultList.requestFocus();
		searchResultList.requestFocusFromTouch();
		
		searchButton.setOnClickListener(new SearchClickListener(this));
		searchResultList.setOnItemClickListener(new SearchItemClickListener(this));
	}

	/**
	 * Inflates a new see-more view on each call and stores it in seeMoreView, so that field always
	 * holds the latest footer.
	 */
	private View createFooter()
	{		
			seeMoreView = this.getLayoutInflater().inflate(
					R.layout.seemore, null);
		
		return seeMoreView;
	}

	/**
	 * Hides the keyboard now and posts DelayedKeyboardTask 100 ms later.
	 */
	final void hideKeyboardDelayed()
	{
		hideKeyboard(this);
		new Handler().postDelayed(new DelayedKeyboardTask(this), 100);
	}
	
	private View headView;
	private ChooseMoneyGridView chooseMoneyGrid;
	ChooseMoneyAdapter chooseMoneyAdapter;
	
	/**
	 * Wraps each keyword in a SearchKeywordItem bound to chooseMoneyAdapter, keeping input order;
	 * ["a","b"] becomes two items with text "a" and "b". Elements must be Strings, and
	 * requireNonNull throws if the adapter is not yet created in onCreate.
	 */
	protected List buildKeywordItems(List keywords) {
		List items = new ArrayList();
		for (int i = 0; i < keywords.size(); i++) {
			SearchKeywordItem item = new SearchKeywordItem(Objects.requireNonNull(chooseMoneyAdapter));
			item.text = (String)keywords.get(i);
			items.add(i, item);
		}
		return items;
	}
	
		/**
		 * Order matters: headView is added before allReadList gets its adapter, and
		 * initSearchViews must assign searchResultList before the scroll listener is set on it.
		 */
		@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = SearchActivity.this;
		
		setContentView(R.layout.search_layout, true, false);
		tvTitle.setText(R.string.search);
		
		loadingView=findViewById(R.id.loadingView);
		loadingView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		ivRight.setText("书城");
		ivRight.setVisibility(View.VISIBLE);
		ivDivider.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(new BackClickListener3(this));
		ivBack.setOnClickListener(new RightClickListener(this));
		
		headView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_search_head, null);
		chooseMoneyGrid = (ChooseMoneyGridView) headView.findViewById(R.id.gridview2);
		chooseMoneyAdapter = new ChooseMoneyAdapter(this);
		chooseMoneyGrid.setAdapter(chooseMoneyAdapter);
		chooseMoneyGrid.setOnItemClickListener(new HotTagClickListener(this));
		
		allReadList=(ListView)findViewById(R.id.allreadlist);
		readListAdapter=new ReadListAdapter(this);		
		allReadList.addHeaderView(headView);
		allReadList.setAdapter(readListAdapter);
		allReadList.setOnItemClickListener(new AllReadItemClickListener(this));

		
		
		loadRecommend();
		
		loadCategories();
		
		initSearchViews();
		searchResultList.setOnScrollListener(new ScrollListener(this));
		
		((SildingFinishLayout) findViewById(R.id.pullLeftToFinish)).setOnSildingFinishListener(new SearchSlideFinishListener(this));
		
		
	}

		/**
		 * Action 200 drops pending progress messages. Action 100 sets the bar and schedules a what
		 * 100 message carrying the progress for ProgressHandler after 800 ms. Other actions do
		 * nothing.
		 */
		public void handleProgress(int action, int progress)
		{
			if (action == 200)
			{
				progressHandler.removeMessages(100);
			}
			else if (action == 100)
			{
				progressBar.setProgress(progress);
				Message msg = new Message();
				msg.what = 100;
				msg.obj = progress;
				progressHandler.sendMessageDelayed(msg, 800);			
			}	
		}

	
	/**
	 * Uses this activity's input service with the window token of the given activity's focused
	 * view.
	 */
	public void hideKeyboard(Activity mContext)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		
		imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
	/**
	 * The gap is counted in whole seconds, so 1999 ms gives 1 and no toast, while 2000 ms gives 2
	 * and a toast. lastToastTime is updated on every call, including suppressed ones, so steady
	 * calls under two seconds apart stay silent.
	 */
	public void showToast(Activity context,String message)
	{
		final long curTime = System.currentTimeMillis();
		long distance = (curTime - lastToastTime) / 1000;
		if (distance > 1)
		{			
			Toast toast = Toast.makeText(getApplicationContext(), message, 500);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		lastToastTime = curTime;
		
	}

	/**
	 * Sends bookId with the configured channel, version and current user id; ClassDetailCallback
	 * keeps bookId.
	 */
	protected void loadClassDetail(String bookId)
	{
		AppUtils.prepareRequest(activity);
		new ClassDetailRequest().request(bookId, AppConfig.getInstance().channel, AppConfig.getInstance().version, UserSession.getInstance().getUserId(), new ClassDetailCallback(this, bookId),
				AppUtils.getRequestParams(activity));
	}

	

	/**
	 * Increments pageIndex before comparing. With pageIndex 2 and pageCount 3 it requests page "3"
	 * and returns true; the next call makes it 4, returns false, and leaves it at 4. The stored
	 * keyword is used, not the text field.
	 */
	public boolean loadMore()
	{
		if (++detailInfo.pageIndex <= detailInfo.pageCount)
		{
			bookListAdapter.notifyDataSetChanged();
			
			BookSearchApi.getInstance().search(ApiUrls.getUrl(activity), detailInfo.pageIndex + "", "20", keyword, new LoadMoreCallback(this), AppUtils.getRequestParams(this));
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While results are shown (reads list GONE), back restores the reads list instead of
			// leaving. Both branches return true, so super never sees back.
			if (allReadList.getVisibility() == 8)
			{
				allReadList.setVisibility(0);
				searchResultList.setVisibility(8);				
			}
			else
			{
				onBack();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
