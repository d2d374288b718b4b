/*
 * Search screen logic: getKeyword shows the waiting indicator and, one second later, requests the
 * keyword list. The response stores it in data and passes its keys to updateSearchKey, while
 * gotoSearch opens SearchResult with the typed keyword.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TSearchKeyData;
import com.elmevia.hxzts.net.protocol.SearchKeyCallback;
import com.elmevia.hxzts.net.protocol.SearchKeyConn;
import com.elmevia.hxzts.view.SearchResult;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SearchFunc extends MainFunc implements SearchKeyCallback {
	private SimpleAdapter keyAdapter;
	public TSearchKeyData data = null;
	
	
	public void getKeyword(){
		onWaitting();
	    //延时1秒后执行下面的动作
		final Timer mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				mTimer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 1000);
	}
	
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
				case 1:
					getKeywordData();
					break;
			}
		}
	};
	
	private void getKeywordData(){
		SearchKeyConn.getInstanct().getSearchKey(this, isWifi(this));
	}
	
	public void gotoSearch(String sKeyword){
		if(isWifi(this)){
			// Non-Wi-Fi sessions do nothing. sKeyword must be non-null, and a non-empty keyword is
			// stored in TData before this screen is replaced by SearchResult.
			if(sKeyword.equals("")){
				gotoToast(this, "搜索内容不能为空。请重新输入");
			}else{
				TData.mflag = false;
				TData.getInstance().SearchKeyWord = sKeyword;
				Intent intent = new Intent(this, SearchResult.class);
				startActivity(intent);
				finish();
			}
		}
	} 

	
	@Override
	public void searchKeyResponse(TSearchKeyData data, boolean isTimeOut) {
		// The indicator is dismissed on every response, but data is replaced only by a non-null
		// response that did not time out.
		unWaitting();
		if(!isTimeOut && data != null){
			this.data = data;
			updateSearchKey(data.keys);
		}
	}
	
	public abstract void updateSearchKey(String[] data);
}
