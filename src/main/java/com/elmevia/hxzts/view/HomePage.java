/*
 * Home screen: a ListView whose header is a five-page auto-flipping banner, whose footer is a "see
 * more" view, and whose rows come from an adapter passed to updateReJianListData. onCreate builds
 * the views and records the online start time, while onResume loads home data only when none is
 * held yet. The banner is first filled with placeholder pages, and initHeader later replaces a
 * page in place once its bitmap arrives. Scrolling to the end asks next() for another page and
 * removes the footer once it returns false. The back key opens an exit dialog instead of closing
 * the screen.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.HomePageFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.service.ContainerService;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.ExitDialog;

import java.lang.reflect.Field;

public class HomePage extends HomePageFunc implements View.OnClickListener  ,BackCallback{

	private ViewFlipper mFlipper = null;
	private ListView mList =  null;
	private ImageView mSearch = null;
	private View mMore = null;
	private TextView mNotice = null;
	
	/**
	 * One indicator drawable per banner page, indexed by page number; its length of five matches
	 * the loop in initViewFlipper, and an initHeader index of 5 or more would throw.
	 */
	private Integer[] iconSelectArray = new Integer[] {R.drawable.d1, R.drawable.d2,R.drawable.d3, R.drawable.d4,R.drawable.d5 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage); 
		getWindow().setBackgroundDrawable(null);
		init();
		
		Log.e("TAG", "init");
	}

	@Override
	protected void onResume() {
		// Reloads only when nothing is held, so returning to this screen keeps the list already
		// shown.
		if(getData() ==null || getData().count == 0)
			getHomePageData();

		super.onResume();
	}
	


	@Override
	protected void onPause() {
		 
		super.onPause();
	}

	private void init(){
		onlinetiemsend();
		((RelativeLayout) findViewById(R.id.homepagetopbar)).setBackgroundResource(R.drawable.topbar1bg);
		mList = (ListView) findViewById(R.id.HomePageList);
		// Header and footer are added here, before updateReJianListData sets an adapter, because
		// older ListView versions reject addHeaderView after setAdapter.
		mList.addHeaderView(initViewFlipper());
		mList.addFooterView(initFooterView());
		mSearch = (ImageView) findViewById(R.id.TopSearch);
		mSearch.setOnClickListener(this);
		mNotice = (TextView) findViewById(R.id.home_notice); 
	}
	
	
	
	/**
	 * Stores the start of the online session in the shared TData singleton, then starts
	 * ContainerService with the OnLineTimeSend action.
	 */
	public void onlinetiemsend()
	{
		TData.getInstance().onlineStartTime=System.currentTimeMillis();
		
		Intent i=new Intent(HomePage.this,ContainerService.class);
		i.setAction("OnLineTimeSend");
		i.setFlags(100);
		startService(i);
	}
	//-----------------------------------初始底部“查看更多”View----------------------------------------//
	private View initFooterView(){
		mMore = getLayoutInflater().inflate(R.layout.seemore, null);
		return mMore; 
	}
	
	
	
	
	
	//--------------------------------------初始滚动信息View-----------------------------------------//
	
	private View initViewFlipper(){
		
		View mFlipperView = getLayoutInflater().inflate(R.layout.homebarheader, null);
		mFlipper = (ViewFlipper) mFlipperView.findViewById(R.id.HomePageViewFlipper);
		// Five placeholder pages (null bitmap) are appended so that later calls with a bitmap find
		// a page at each index from 0 to 4 to replace.
		for (int i = 0; i <5; i++) { 
			initHeader(null, i);
		}	
		return mFlipperView;
	}
	
	@Override
	public  void updateReJianListData(ProductListAdapter listAdapter) {
		mList.setAdapter(listAdapter);
		
		mList.setOnScrollListener(new onScollerDownList());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the banner header, so list positions are shifted down by one:
				// tapping the first product gives position 1 and index 0.
				getProductInfo(position - 1);  
			}
		});
	}

	
	
	
	
	
	/**
	 * Replaces the fast-scroll thumb with up_down by reflecting into AbsListView's private
	 * mFastScroller and its mThumbDrawable field; any reflection failure, such as a field missing
	 * on another platform version, is rethrown as an unchecked exception.
	 */
	public void setListviewThumdStyle() {
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object fastScroller = f.get(mList);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(fastScroller);
			Drawable upDownDrawable = getResources().getDrawable(R.drawable.up_down);
			f.set(fastScroller, upDownDrawable);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds one banner page from the topictitle layout with its indicator icon, and, when a
	 * bitmap is given, shows it after passing it to setBitmapBig with 1.2.
	 */
	@Override
	public void initHeader(Bitmap bitmap, int index) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.topictitle, null);
		if(bitmap != null){
			ImageView imageView = (ImageView) convertView.findViewById(R.id.topictitleimg);
			imageView.setImageBitmap(setBitmapBig(bitmap, 1.2));
		}
		ImageView pointIV = (ImageView) convertView.findViewById(R.id.topicicon);
		pointIV.setBackgroundResource(iconSelectArray[index]);
		// The index is stored as a string tag so that the click handler can read back which page
		// is shown: tag "2" leads to getTopic(2).
		convertView.setTag("" + index);
		
		// With a bitmap, the placeholder at the same index is replaced, which keeps page order;
		// without one, the page is appended, which is how initViewFlipper fills pages 0 to 4.
		if(bitmap != null){
			mFlipper.removeViewAt(index);	
			mFlipper.addView(convertView, index);
		}else
			mFlipper.addView(convertView);
				
		mFlipper.setLongClickable(true);
		// Every call resets the banner to the first page and restarts the 3000 ms flip cycle, and
		// the click listener below replaces the previous one.
		mFlipper.setDisplayedChild(0);
		mFlipper.setFlipInterval(3000);
		mFlipper.startFlipping();
		mFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(mFlipper.getCurrentView().getTag().toString());
				getTopic(index);
			}
		});
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.TopSearch:
			gotoSearch();
			break;
		default:
			break;
		}
	}
	
	 class onScollerDownList implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops; count - 1 is the last row, which is the footer while
			// it is attached, so bringing "see more" into view requests the next page.
			if (scrollState == SCROLL_STATE_IDLE) {
				// 如果显示到末尾
				if(view.getLastVisiblePosition() == view.getCount() - 1){
					// 获取更多数据
					if(!next()){
						// next() returning false means there is no further page, so the footer is
						// dropped and a toast says the bottom has been reached.
						mList.removeFooterView(mMore);
						gotoToast(HomePage.this, "已加载到底部。");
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
		// Returning true for the back key consumes it, so the exit dialog takes the place of the
		// default finish.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new ExitDialog(this, R.style.MyDialog, true, false)
					.show();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	

	@Override
	public void cancelFooterView() {
		mList.removeFooterView(mMore);
	}

	@Override
	public void updateNotice() {
		if (getBroadCount() > 0) {
			// Each title is followed by a space, so the titles "A" and "B" give "A B ".
			StringBuilder notice = new StringBuilder();
			for (int i = 0; i < getBroadCount(); i++) {
				notice.append(getBroadTitile(i) + " ");
			}
			if (mNotice == null) {
				return;
			}

			mNotice.setVisibility(View.VISIBLE);
			// An alpha of 135 out of 255 puts a roughly half-transparent black strip behind the
			// text.
			mNotice.setBackgroundColor(Color.argb(135, 0, 0, 0));
			mNotice.setText(notice.toString());
		}else
		{
			mNotice.setVisibility(View.GONE);
		}
	}

	@Override
	public void BackCallbackResponse(int type) {
		// Only the CLOSED_TIME response has an effect: a new MySoftSet is created just to call
		// stoptime.
		if(type==BackDialog.CLOSED_TIME)
		{
			MySoftSet sfset = new MySoftSet();
			sfset.stoptime();	
		}
	}
	
	

	

}
