/*
 * Shows the search screen, with a text field, a search icon and an animated KeywordsFlow cloud of
 * keywords. The keywords loaded by getKeyword arrive in updateSearchKey, which stores them in
 * mKeys and fills the cloud with up to ten distinct random picks. Tapping the icon searches the
 * typed text, and tapping a keyword searches that word; both hide the keyboard first. A swipe
 * clears the cloud and refills it with a fresh random pick. The animation mode depends on whether
 * the gesture ends nearer the screen centre than where it started.
 */
package com.elmevia.hxzts.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.SearchFunc;
import com.elmevia.hxzts.data.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import lab.sodino.searchkeywordanim.KeywordsFlow;

/**
 * 类Search  - 搜索界面
 *
 */
public class Search extends SearchFunc implements View.OnClickListener {
	
	/**
	 * 定义类对象;
	 */
	private KeywordsFlow mKeywordsFlow = null;
	// 搜索图标;
	private ImageView mSearch = null;
	// 文本编辑框;
	private EditText mEditText = null;
	// 返回;
	private ImageView mBack = null;
	// 关键字字符串数组;
	private String []mKeys = null;
	// 触摸起点;
	private float startX = 0;
	private float startY = 0;

	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		getWindow().setBackgroundDrawable(null);
		init();
		// init runs first so that mKeywordsFlow is set before any keywords reach updateSearchKey.
		getKeyword();
	}
	
	/**
	 * 初始化界面中的组件;
	 */
	private void init(){
		
		mKeywordsFlow = (KeywordsFlow)findViewById(R.id.KeywordsFlow);
		mKeywordsFlow.setDuration(800);
		// This activity is also the keyword click listener, so taps on keywords reach onClick as
		// TextView views.
		mKeywordsFlow.setOnItemClickListener(this);
		mSearch = (ImageView)findViewById(R.id.Search);
		mSearch.setOnClickListener(this);
		mEditText = (EditText)findViewById(R.id.SearchEditText);
		mBack = (ImageView)findViewById(R.id.SearchBack);
		mBack.setOnClickListener(this);
	}

	/**
	 * 点击事件监听
	 */
	@Override public void onClick(View v) {
		
		// 1.搜索图片点击;
		if(v == mSearch){
			
			// 隐藏键盘;
			hideSoftInput(this);
			gotoSearch(mEditText.getText().toString());
		
		// 返回;
		}else if(v==mBack){

			TData.mflag = false;
			finish();
			
		// 关键字文本点击;
		}else if(v instanceof TextView){
			
			// 隐藏键盘;
			hideSoftInput(this);
			// The tapped keyword's own text becomes the search term, and the edit box is left
			// unchanged.
			String keyword = ((TextView)v).getText().toString();
			gotoSearch(keyword);
		}
	}
	
	/**
	 * 隐藏软件盘的公共方法;
	 */
	public void hideSoftInput(Activity context){
		
		// The service is taken from this activity, but the focus is read from the context passed
		// in.
		InputMethodManager inout = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Without a focused view there is no keyboard to hide.
		if(context.getCurrentFocus() != null)
			inout.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Feeds at most ten distinct keywords picked at random, with min(10, number of distinct
	 * values) as the target count so that the loop can always finish. For example, {"a","a","b"}
	 * gives a count of 2; each repeated draw of "a" is retried until "b" is drawn. An empty array
	 * gives a count of 0 and never calls nextInt(0); a null array feeds nothing.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
		
		if(arr != null) {
			
			Random random = new Random();
			// 当前加载关键字;
			ArrayList<String> currentKeys = new ArrayList<String>();
			int ran = 0;
			boolean isEqual = false;
			// 每次最多显示10个不重复的关键字;
			int count = Math.min(10, new HashSet<String>(Arrays.asList(arr)).size());
			for (int i = 0; i < count; i++) {
				
				ran = random.nextInt(arr.length);
				for(int j=0;j<currentKeys.size();j++) {
					
					if(currentKeys.get(j).equals(arr[ran])) {
						isEqual = true;
						// Stepping i back repeats this slot, so duplicate draws never use up the
						// count.
						i--;
						break;
					}
				}
				
				if(!isEqual){
					currentKeys.add(arr[ran]);
					keywordsFlow.feedKeyword(arr[ran]);
				}
				// The duplicate flag is cleared after every draw so that the next draw is judged
				// on its own.
				isEqual = false;
			}
		}
	}
	
	/**
	 * 获取关键字成功更新关键字列表;
	 */
	@Override
	public void updateSearchKey(String[] keys) {
		
		this.mKeys = keys;
		// 关键字动画;
		feedKeywordsFlow(mKeywordsFlow, mKeys);
		// Mode 1 is the same mode a swipe toward the screen centre uses.
		mKeywordsFlow.go2Show(1);
	}
	
	/**
	 * 重写滑屏事件处理
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		float endX = 0;
		float endY = 0;
		Display display = getWindowManager().getDefaultDisplay();
		// Half the display width and height give the centre point that both distances below are
		// measured from.
		int width = display.getWidth() / 2;
		int height = display.getHeight() / 2;
		Log.d("db", "width:" + width + " ,height: " + height);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			endY = event.getY();
			Log.d("db", "startX:" + startX + " ,startY: " + startY);
			Log.d("db", "endX:" + endX + " ,endY: " + endY);
			// Distance of the touch-down point from the centre, and on the next line of the
			// release point. With the centre at (240,400), a start at (240,100) and an end at
			// (240,350), this gives 300 against 50, so mode 1 is chosen.
			double pointX = Math.sqrt((Math.abs((startX - width))) * (Math.abs((startX - width))) + (Math.abs((startY - height))) * (Math.abs((startY - height))));
			double pointY = Math.sqrt((Math.abs((endX - width))) * (Math.abs((endX - width))) + (Math.abs((endY - height))) * (Math.abs((endY - height))));
			Log.d("db", "pointX:" + pointX + " ,pointY: " + pointY);
			if (pointX > pointY) {
				// rubKeywords clears the old cloud before the refill, so keywords from two picks
				// never stack.
				mKeywordsFlow.rubKeywords();
				feedKeywordsFlow(mKeywordsFlow, mKeys);
				mKeywordsFlow.go2Show(1);
			} else {
				mKeywordsFlow.rubKeywords();
				feedKeywordsFlow(mKeywordsFlow, mKeys);
				mKeywordsFlow.go2Show(2);
			}
			break;
		}
		// Returning true for every action keeps this view receiving the gesture, so the ACTION_UP
		// that follows an ACTION_DOWN arrives here.
		return true;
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
