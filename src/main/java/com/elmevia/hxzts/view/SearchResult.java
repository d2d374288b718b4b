/*
 * Shows search results for the keyword held in TData.SearchKeyWord in a paged list that has a "see
 * more" footer. onCreate puts the stored keyword into the input and loads results straight away.
 * The search icon writes the edited text back to TData and reloads, but while isSearching is set a
 * further tap only shows a toast. Each page arrives through updateSearchResultList. When scrolling
 * stops on the last row, next() asks for more. addFooter and cancelFooterView put the footer back
 * or remove it, both while holding the lock on mList.
 */
package com.elmevia.hxzts.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.SearchResultFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.ProductListAdapter;

public class SearchResult extends SearchResultFunc implements View.OnClickListener {
	
	/**
     * 定义类对象;
     */
	// 小箭头图标图片按钮;
	private ImageView mBack = null;
	// 搜索文本图片按钮;
	private ImageView mSearch = null;
	// 搜索结果文本;
	private TextView mResult = null;
	// 搜索到的结果数量文本;
	private TextView mResultNum = null;
	// 输入框;
	private EditText mContent = null;
	// 标题文本;
	private TextView mTitle = null;
	// 搜索结果列表;
	private ListView mList = null;
	// 查看更多Footer;
	private View mMore = null;

	/**
	 * 监听事件
	 */
	@Override public void onClick(View v) {
		
		switch (v.getId()) {
		
			// 返回;
			case R.id.SearchBack:
				
				TData.mflag = false;
				finish();
				break;
				
			case R.id.Search:
				
				hideSoftInput(SearchResult.this);
				// 设置关键字提交后不能再次搜索的限制;
				if (!isSearching) {
					// The flag is set before the load starts, so one submit triggers only one
					// load.
					isSearching = true;
					TData.getInstance().SearchKeyWord = mContent.getText().toString();
					// getSearchResultData takes no argument, so the new keyword has to be in TData
					// before it is called.
					getSearchResultData();
				}else{
					gotoToast(this, "正在加载,请稍候...");
				}
				break;
		}
	}
	
	/**
	 * oncreate
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresult);
		getWindow().setBackgroundDrawable(null);
		init();
		// init runs first so that the input shows the keyword and the list already has its footer
		// when results arrive.
		getSearchResultData();
	}

	/**
	 * 初始化组件
	 */
	private void init(){
		
		mBack = (ImageView)findViewById(R.id.SearchBack);
		mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.SearchTitle);
		mTitle.setText("有声搜索");
		mSearch = (ImageView)findViewById(R.id.Search);
		mSearch.setOnClickListener(this);
		mResult = (TextView)findViewById(R.id.SearchResultText);
		mResultNum = (TextView)findViewById(R.id.SearchResultNum);
		mList = (ListView)findViewById(R.id.SearchResultList);
		// 添加Footer;
		mList.addFooterView(initFooterView());
		// 滚动条添加监听事件;
		mList.setOnScrollListener(new onScollerDownList());
		mContent = (EditText)findViewById(R.id.SearchResultEdit);
		mContent.setText(TData.getInstance().SearchKeyWord);
		// Moves the cursor to the end of the keyword; SearchKeyWord must not be null here, or
		// length() throws.
		mContent.setSelection(TData.getInstance().SearchKeyWord.length());
	}
	
	/**
	 * 初始化Footer;
	 * @return
	 */
	public View initFooterView() {
		
		// Each call inflates a new footer and replaces mMore, so cancelFooterView removes the
		// footer that was inflated most recently.
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore;
	}
	
	/**
	 * 添加Footer;
	 */
	@Override public void addFooter() {
		
		synchronized (mList) {
			
			// Adds a footer only when none is present, so the list never holds two. Setting the
			// adapter again afterwards lets the list wrap it with footer support.
			if (mList.getFooterViewsCount() <= 0) {
				mList.addFooterView(initFooterView());
				mList.setAdapter(adapter);
			}
		}
	}

	/**
	 * 隐藏软键盘;
	 */
	public void hideSoftInput(Activity context) {
		
		// Without a focused view there is no keyboard to hide.
		InputMethodManager inout = (InputMethodManager) getSystemService(SearchResult.INPUT_METHOD_SERVICE);
		if (context.getCurrentFocus() != null)
			inout.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 搜索结果成果更新列表;
	 */
	@Override public void updateSearchResultList(ProductListAdapter listAdapter) {
		
		// Results count as found only when both nowPage and sumPage are non-zero. If nowPage is 0,
		// the list shows recommended content under the "nothing found" text.
		if (searchResultData.nowPage != 0 && searchResultData.sumPage != 0) {
			mResult.setText("当前搜索结果为:");
			mResultNum.setText(searchResultData.sumCount + "个");
		} else {
			mResult.setText("");
			mResultNum.setText("未搜索到相关内容，为您推荐以下内容");
		}
		
		// During a search started from the icon, the footer is put back in case cancelFooterView
		// removed it on an earlier last page.
		if (isSearching) {
			addFooter();
		}	
		mList.setAdapter(listAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 隐藏键盘;
				hideSoftInput(SearchResult.this);
				// arg2 is the tapped row's position, passed to getProductInfo as is.
				getProductInfo(arg2);
			}
		});
	}
	
	/**
	 * 滚动条滚动到末尾更新列表;
	 */
	class onScollerDownList implements AbsListView.OnScrollListener {
		
		@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		
		@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			if (scrollState == SCROLL_STATE_IDLE) {
				// getCount includes the footer, so with 20 rows plus the footer the count is 21,
				// and stopping with position 20 visible calls next().
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 加载内容;
					next();
				}
			}
		}
	}
	
	/**
	 * 删除Footer;
	 */
	@Override public void cancelFooterView() {
		
		synchronized (mList) {
			if (mList.getFooterViewsCount() > 0) {
				// The footer is removed through the mMore reference, which holds the footer
				// inflated most recently.
				mList.removeFooterView(mMore);
			}
		}
	}
	
	/**
	 * 重写按键(KEY_DOWN)监听事件;
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("===Product====");
		    // After finishActivity, the back key still falls through to the default handling in
		    // super.onKeyDown.
		    finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
