/*
 * Topic page: onCreate loads the topic through the parent's getTopicData, then init adds a header
 * showing the brief and a "see more" footer to the list. updateTopicList installs the product
 * adapter and its click handler. Paging is driven by the scroll listener: when scrolling stops at
 * the last row it calls next(), and a false result removes the footer and shows a bottom-reached
 * toast. cancelFooterView lets the parent remove the same footer. The back button and the back key
 * leave the screen, and the options menu matches SecondClass.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.TopicFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;

public class Topic extends TopicFunc implements View.OnClickListener , BackCallback{

	private ListView mList = null;
	private TextView mTitle = null;
	private ImageButton mBack = null;
	/**
	 * Footer instance, kept so that removeFooterView can later be given the same view.
	 */
	public View mMore = null;
	public View mHeader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic);
		getWindow().setBackgroundDrawable(null);
		// The topic title and brief come from the parent, which is why getTopicData runs before
		// init reads them.
		getTopicData();
		init();
	}

	private void init() {
		Log.e("BD","topicbrief = "+mTopicBrief);
		mList = (ListView) findViewById(R.id.TopicList);
		// The footer serves as the "see more" row until paging ends.
		mList.addFooterView(initFooterView());
		mList.addHeaderView(initHeaderView());
		
		mList.setOnScrollListener(new onScollerDownList());
		mTitle = (TextView) findViewById(R.id.topbar2_tv1);
		mTitle.setText(mTopicTitle);
		mTitle.requestFocus();

		mBack = (ImageButton) findViewById(R.id.topbar2_ib1);
		mBack.setOnClickListener(this);
	}

	private View initFooterView() {
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore;
	}

	private View initHeaderView() {
		mHeader = getLayoutInflater().inflate(R.layout.topichead, null);
		TextView mText = (TextView) mHeader.findViewById(R.id.TopicBrief);
		// The brief goes through ToDBC and gets a leading tab to indent its first line.
		mText.setText("\t"+TData.getInstance().ToDBC(mTopicBrief));
		return mHeader;
	}

	@Override
	public void updateTopicList(ProductListAdapter listAdapter) {
		mList.setAdapter(listAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row ("see more") is not a product
				if(mList.getFooterViewsCount()>0){
					// While the footer is present it is the last position, so a tap on it is
					// ignored; e.g. with 11 rows, position 10 does nothing.
					if(position==mList.getCount()-1){
					}else{
						getProductInfo(position);
					}
				}else{
					getProductInfo(position);
				}
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar2_ib1:
			TData.mflag = false;
			finish();
			break;
		}
	}

	@Override
	public void cancelFooterView() {
		// Removes the footer instance stored in mMore.
		mList.removeFooterView(mMore);
	}
	class onScollerDownList implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Acts when scrolling stops with the last row in view; a false result from next()
				// ends paging, so the footer is removed and the bottom-reached toast appears.
				if(view.getLastVisiblePosition() == (view.getCount() - 1)){
					if(next() == false){
						mList.removeFooterView(mMore);
						gotoToast(Topic.this,"已加载到底部。");
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs finishActivity, and the event still goes on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			System.out.println("===Product====");
			finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.secondmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection returns true, including unmatched items.
		switch (item.getItemId()) {
		case R.id.MENU_LISTEN:
			gotoMyListen(this);
			break;
		case R.id.MENU_DOWNLOAD:
			gotoMyDownload(this);
			break;
		case R.id.MENU_TIMEEXIT:
			gotoTimeExit(this, false);
			break;
		case R.id.MENU_PLAY:
			gotoPlay(this);
			break;
		}
		return true;
	}

	@Override
	public void BackCallbackResponse(int type) {
		// Only CLOSED_TIME acts, by calling stoptime on a new MySoftSet.
		if(type == BackDialog.CLOSED_TIME){
			MySoftSet soft=new MySoftSet();
			soft.stoptime();
		}
		
	}
}
