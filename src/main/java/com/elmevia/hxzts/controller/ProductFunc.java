/*
 * Drives a product detail screen: it loads a product's info and its audio list page by page, opens
 * the playback, download, discussion and sharing screens, and reacts to purchases and logins.
 * Info, list-page and share requests are posted as codes to myHandler (1 info, 2 list page, 3
 * share text, 4 sharing allowed again), and the answers come back through the implemented callback
 * methods. productInfoResponse stores the info, lets the subclass redraw through
 * updateProductData, then requests page 1. getProductAudioList stores or appends each page under
 * the current tab index QXindex and fills that tab's adapter. After a purchase or login the tab's
 * adapter is dropped, pageNum returns to 1 and getProductData restarts the whole chain.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elmevia.hxzpaytest.PayOverCallBack;
import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TBuyProductData;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayAudioInfoData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.data.TPlayReportData;
import com.elmevia.hxzts.data.TProductAudioListData;
import com.elmevia.hxzts.data.TProductInfoData;
import com.elmevia.hxzts.data.TSaveRecordData;
import com.elmevia.hxzts.data.TShareMsgData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.list.AudioListAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.net.protocol.BuyProductCallback;
import com.elmevia.hxzts.net.protocol.BuyProductConn;
import com.elmevia.hxzts.net.protocol.PlayAudioInfoCallback;
import com.elmevia.hxzts.net.protocol.PlayAudioInfoConn;
import com.elmevia.hxzts.net.protocol.PlayReportCallback;
import com.elmevia.hxzts.net.protocol.ProductAudioListCallback;
import com.elmevia.hxzts.net.protocol.ProductAudioListConn;
import com.elmevia.hxzts.net.protocol.ProductInfoCallback;
import com.elmevia.hxzts.net.protocol.ProductInfoConn;
import com.elmevia.hxzts.net.protocol.ShareMsgCallback;
import com.elmevia.hxzts.net.protocol.ShareMsgConn;
import com.elmevia.hxzts.view.Discuss;
import com.elmevia.hxzts.view.DownloadList;
import com.elmevia.hxzts.view.MySoftSet;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.window.BackDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 有关产品的业务逻辑类
 */
public abstract class ProductFunc extends MainFunc implements ProductInfoCallback, ProductAudioListCallback, ShareMsgCallback
																	, PlayAudioInfoCallback, PlayReportCallback, BuyProductCallback, PayOverCallBack{
	static String TAG = "ProductFunc";
	/** 寄存的产品数据对象*/				public TProductInfoData productInfoData;
	/** 寄存的所有产品列表数据对象*/		public HashMap<Integer, TProductAudioListData> productAudioListDatas;
	
	/**
	 * The subclass must assign these views before gotoIntroduct runs, since it calls methods on
	 * them directly.
	 */
	public ImageView mIntroduct = null;
	public RelativeLayout myview_layout3 = null;
	public LinearLayout myview_layout2 = null;
	public ScrollView scrollView = null;
	
	private String bookId;
	private Boolean bDetails = true;
	/**
	 * Keyed by the same tab index as productAudioListDatas, so each tab keeps its own adapter and
	 * list data.
	 */
	private HashMap<Integer, AudioListAdapter> AudioListAdapters;
	private TPlayRecordData[] recordData;
	/**
	 * Last page requested for the current tab; it is shared by all tabs and reset to 1 whenever a
	 * list is fetched afresh.
	 */
	private int pageNum;
	/**
	 * Set by message 1 on ProductHandler or after a successful purchase; isBuy() consumes it.
	 */
	private boolean m_IsBuy;
	public boolean bIsShare;
	/**
	 * True from the moment a page request is queued until its response arrives, so next() does not
	 * queue a second page meanwhile.
	 */
	public boolean m_IsLoaging;
	
	public ProductFunc(){
		bookId = "";
		pageNum = 1;
		recordData = null;
		bIsShare = true;
		m_RecordIsFree = false;
		m_IsBuy = false;
		m_IsLoaging = false;
		if (TData.getInstance().ProductHandler != null) {
			TData.getInstance().ProductHandler = null;
		}
		// Registers this instance's handler on the shared TData singleton, replacing any earlier
		// one; ProductHandler is already built here because field initializers run before the
		// constructor body.
		TData.getInstance().ProductHandler = ProductHandler;
		productAudioListDatas = new HashMap<Integer, TProductAudioListData>();
		AudioListAdapters = new HashMap<Integer, AudioListAdapter>();
	}

	private Handler ProductHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				m_IsBuy = true;
				break;

			default:
				break;
			}
		}
	};
	
	public int getQXindex(){
		return QXindex;
	}
	
	public void setQXindex(int i){
		QXindex = i;
	}
	
	public AudioListAdapter getAudioListAdapter(){
		return AudioListAdapters.get(getQXindex());
	}
	
	/*-------------------
	 * 获取产品信息
	-------------------*/
	public void getProductData(Intent intent){
		// Drops the current tab's adapter so the reload builds a new one instead of appending to
		// stale rows.
		if(AudioListAdapters.get(getQXindex()) != null)
			AudioListAdapters.put(getQXindex(), null);
		
		bookId = intent.getStringExtra("bookid");
		Log.e(TAG, "getProductData : bookId = " + bookId);
		// With no book id nothing is requested, and the screen keeps whatever data it already had.
		if(TextUtils.isEmpty(bookId))
			return;
		
		// Only when isWifi(this) is true does the wait indicator appear and code 1 reach myHandler
		// 10 ms later; otherwise nothing is loaded.
		if(isWifi(this)){
		onWaitting();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				}
			};  
			myHandler.postDelayed(task, 10);
		}
	}
	
	/**
	 * 加载下一页音频列表
	 */
	public boolean next(){
		// Returns false when the current tab has no list yet, or when resetData has cleared the
		// maps.
		if( productAudioListDatas==null || productAudioListDatas.get(QXindex) == null)
			return false;
		
		// Returns true while a page is still loading, so the caller treats the list as having more
		// to come.
		if (m_IsLoaging)
			return true;
		else {
			// pageNum is incremented even when the check fails, so it stays past sP; e.g. with sP
			// 3 and pageNum 3 it becomes 4, the request is skipped and false is returned.
			if(++pageNum <= productAudioListDatas.get(QXindex).sP){
				// The page number is frozen in a local so the queued message carries the page
				// chosen here, even if pageNum changes before the task runs.
				final int page = pageNum;
				m_IsLoaging = true;
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 2;
						message.arg1 = page;
						myHandler.sendMessage(message);
					}
				};
				myHandler.postDelayed(task, 10);
				return true;
			} else {
				return false;
			}
		}
	}
	
	public void gotoPlay(){
		if(isWifi(this)){
		// Does nothing when there is no saved play record for this book.
		TPlayRecordData playRecord = DBAdapter.getInstance().getPlayRecord(bookId);
		if(playRecord != null){
			String audioId = playRecord.fileId;
			if(TextUtils.isEmpty(audioId)){
				// With a record but no file id, plays index 0 when the state reads "已完结" and index
				// 1 otherwise; productInfoData must be loaded for this check.
				if(TextUtils.equals(productInfoData.state, "已完结"))
					gotoListPlay(0);
				else
					gotoListPlay(0 + 1);
			} else {
				// With a saved file id, the player opens only after the server answers in
				// playAudioInfoResponse.
				isBuy(audioId, isWifi(this));
			}
		}
		}
	}
	
	private boolean m_RecordIsFree;
	private void isBuy(String audio, boolean bWifi) {
		onWaitting();
		PlayAudioInfoConn.getInstanct().getPlayAudioInfo(audio, "1", this, bWifi);
	}
	
	@Override
	public void playAudioInfoResponse(TPlayAudioInfoData data, boolean isTimeOut) {
		unWaitting();
		if (data != null && !isTimeOut) {
			// m_RecordIsFree is only ever set to true after construction, so once a response sets
			// it, later responses open the player even after a timeout.
			if (data.nowPlay.isFee) {
				m_RecordIsFree = true;
			}
		}
		
		if (m_RecordIsFree) {
			TData.mflag=false;
			Intent intent = new Intent(this, Play.class);
			// Resumes from the saved play record, reading its file id, cover, book id, name and
			// play time.
			intent.putExtra("audioId", DBAdapter.getInstance().getPlayRecord(bookId).fileId);
			intent.putExtra("cover", DBAdapter.getInstance().getPlayRecord(bookId).url);
			intent.putExtra("productid", DBAdapter.getInstance().getPlayRecord(bookId).bookId);
			intent.putExtra("productname", DBAdapter.getInstance().getPlayRecord(bookId).bookname);
			intent.putExtra("seconds", DBAdapter.getInstance().getPlayRecord(bookId).playtime);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			// Otherwise the pay flow is handed to TData.
			TData.getInstance().gotoPay(this);
		} 
	}
	
	private int QXindex;
	private int mQXindex = 0;
	public void gotoListPlay(int index){
		if(isWifi(this)){
		Log.e(TAG, "mQXindex = " + mQXindex);
		Log.e(TAG, "getQXindex = " + getQXindex());
		// If the tab changed since the last play from this screen, the audio id held by
		// PlayDataManager is cleared.
		if(mQXindex != getQXindex())
			PlayDataManager.getInstance().setAudioId("");
		
		TData.mflag=false;
		TData.getInstance().productID=productInfoData.id;
		// index must lie within the audios array of the current tab's list.
		TData.getInstance().fileID=productAudioListDatas.get(QXindex).audios[index].id;
		Intent intent = new Intent(this, Play.class);
		intent.putExtra("audioId", productAudioListDatas.get(QXindex).audios[index].id);
		intent.putExtra("cover", productInfoData.cover);
		intent.putExtra("productid", productInfoData.id);
		intent.putExtra("productname", productInfoData.title);
		
		String seconds = "";
		// Resume time is passed only when the saved record points at this same audio; otherwise
		// the player gets an empty string.
		if(TextUtils.equals(DBAdapter.getInstance().getPlayRecord(bookId).fileId, productAudioListDatas.get(QXindex).audios[index].id))
			seconds = DBAdapter.getInstance().getPlayRecord(bookId).playtime;
			
		intent.putExtra("seconds", seconds);
		intent.putExtra("volumenum", productInfoData.audiocount + "");
		intent.putExtra("QXindex", getQXindex());
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		DBAdapter.getInstance().updateOffLineDownLoadRecord(productInfoData.id, productAudioListDatas.get(QXindex).audios[index].id);
		startActivity(intent);
		// Remembered so the next call can tell whether the tab changed.
		mQXindex = getQXindex();
		}
	}
	
	/*-------------------------
	 * 获取产品信息
	-------------------------*/
	private void getProductInfoData(){
		String mEmail = "";
		// A user who is not logged in is sent as an empty login name.
		if (!TData.getInstance().LoginName.equals("")) {
			mEmail = TData.getInstance().LoginName;
		}
		ProductInfoConn.getInstanct().getProductInfo(bookId, mEmail, this,isWifi(this));
	}

	/*-------------------------------
	 * 获取所有产品音频列表
	-------------------------------*/
	private void getAudioListData(int pageData) {
		String mEmail = "";
		if (!TData.getInstance().LoginName.equals("")) {
			mEmail = TData.getInstance().LoginName;
		}
		// Requests 30 items per page and passes the current tab index along with the page number.
		ProductAudioListConn.getInstanct().getProductAudioList(bookId, pageData+ "", "30", mEmail, null, getQXindex(),this, isWifi(this));
	}
	
	/*=======================
	  获取分享数据
	=======================*/
	private void getShareMsgData(){
			TData.mflag=false;
			ShareMsgConn.getInstanct().getShareMsgData("8", bookId,this,isWifi(this));
	}
	
	public void gotoIntroduct() {
		// bDetails true means the list layout is showing; each call swaps to the other layout and
		// button image.
		if (bDetails) {
			bDetails = false;
			myview_layout2.setVisibility(View.GONE);
			myview_layout3.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			mIntroduct.setImageResource(R.drawable.fenjibt);
			findViewById(R.id.myview_bottombar).setBackgroundResource(R.drawable.bottombg);
		} else {
			bDetails = true;
			myview_layout2.setVisibility(View.VISIBLE);
			myview_layout3.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			mIntroduct.setImageResource(R.drawable.detailbt);
			findViewById(R.id.myview_bottombar).setBackgroundResource(R.drawable.bottombg);
		}
		
	}
	
	/*-------------------
	 * 收藏操作
	-------------------*/
	public void gotoCollect() {
		// A book already in favorites only triggers a toast, so no duplicate row is inserted.
		if(DBAdapter.getInstance().selectFavorite(bookId)){
			gotoToast(this,"请勿重复收藏");
		} else {
			TSaveRecordData saveData = new TSaveRecordData();
			saveData.bookId = bookId;
			saveData.bookname = productInfoData.title;
			saveData.status = productInfoData.state;
			saveData.url = productInfoData.cover;
			DBAdapter.getInstance().insertFavorite(saveData);
			// Caches the cover image for the collect/download views.
			IconManager.getInstance().saveListenCollectDownloadImage(saveData.url);
			gotoToast(this,"添加收藏成功");
		}
	}
	
	/*-----------------------------
	 * 单击下载按钮触发，进入下载列表界面
	-----------------------------*/
	public void gotoDownload() {
		// Does nothing until product info with a cover has loaded and a book id is known.
		if (productInfoData == null 
				|| TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(productInfoData.cover)) {
			return;
		}
		TData.mflag=false;
		Intent intent = new Intent(this, DownloadList.class);
		intent.putExtra("bookid",bookId);
		intent.putExtra("url", productInfoData.cover);
		intent.putExtra("QXindex", getQXindex());
		startActivity(intent);		
	}
	
	/*-------------------
	 * 跳转到分享
	-------------------*/
	public void gotoShare() {
		TimerTask task  = new TimerTask(){

			@Override
			public void run() {
				Message message=new Message();
				message.what=3;
				myHandler.sendMessage(message);
			}
			
		}; 
		// The share text is requested one second after the tap, through code 3.
		myHandler.postDelayed(task, 1*1000);	
	}
	
	public void gotoDiscuss(){
		TData.mflag=false;
		Intent intent=new Intent(this,Discuss.class);
		intent.putExtra("bookid", bookId);
		startActivity(intent);			
	}
	
	/*------------------
	  返回主页
	------------------*/
	@Override
	public void gotoHomePage(){
		TData.mflag=false;
		Intent mIntent=new Intent(this,ViewNavigarion.class);
		mIntent.putExtra("tag","HomePage");
		startActivity(mIntent);
		// Finishes this screen after starting the home navigation.
		finish();
	}
	
	public String getPlayRecord(String bookId){
		String cprecord = "";
		if(TextUtils.isEmpty(bookId))
			cprecord = "";
		else if(DBAdapter.getInstance().selectPlayRecord(bookId)){
			StringBuilder time = new StringBuilder();
			String playTime = DBAdapter.getInstance().getPlayRecord(bookId).playtime;
			// playtime is whole seconds stored as text and must parse as an int; e.g. "125" gives
			// 2 minutes 5 seconds, shown as "02:05".
			int minutes = Integer.parseInt(playTime) / 60;
			int seconds = Integer.parseInt(playTime) % 60;
			// Pads to two digits only below 10, so 6000 seconds yields "100:00".
			if(minutes < 10)
				time.append("0" + minutes);
			else
				time.append(minutes);
			if(seconds < 10)
				time.append(":0"+seconds);
			else
				time.append(":"+seconds);
			
			cprecord = DBAdapter.getInstance().getPlayRecord(bookId).filename + "  "+ time.toString();
		}
		else
			cprecord = "未收听，即将收听第一集";
		return cprecord;
	}

	/**
	 * 产品信息数据返回
	 * @param data
	 */
	@Override
	public void productInfoResponse(TProductInfoData data, boolean isTimeOut) {
		unWaitting();
		// A timeout or empty answer keeps the previous productInfoData and requests no list.
		if (isTimeOut||data==null) {
			return;
		}
		Log.e(TAG,"productInfoResponse data !=null");
		productInfoData = data;
		
		TData.getInstance().productInfoData=data;
		// The info is also published on TData so gotoPay and other screens can read the product id
		// and fee flag.
		TData.getInstance().bPay=data.isFee;
		
		updateProductData();
		// The list is requested only after the subclass has drawn the product info.
		getProductListData();
	}
	
	/**
	 * 开启连接，获取列表
	 */
	public void getProductListData() {
		// A list fetched afresh (another product or the other tab) starts at page 1.
		pageNum = 1;
		if(isWifi(this)){
		TimerTask task = new TimerTask() {
		@Override
		public void run() {
					Message message = new Message();
					message.what = 2;
					// The page is read when the task runs, not when it is posted.
					message.arg1 = pageNum;
					myHandler.sendMessage(message);
				}
			};
		myHandler.postDelayed(task, 10);
		}
	}
	
	public abstract void updateProductData();
	
	@Override
	public void getProductAudioList(final TProductAudioListData data, boolean isTimeOut) {
		unWaitting();
		// Cleared first so a failed or ignored answer never blocks later next() calls.
		m_IsLoaging = false;
		if (isTimeOut||data==null) {
			// On timeout the page counter steps back, so the next next() asks for the same page
			// again; a null answer without a timeout keeps the counter.
			if (isTimeOut && pageNum > 1)
				pageNum--;
			return;
		} else if (productAudioListDatas==null) {
			return;
		}
		
		if (data!=null) {
			// When nP is 1 the tab gets a new adapter and the stored list is replaced; otherwise
			// the page is appended to the existing entry, which must already exist.
			if (data.nP == 1) {
				AudioListAdapters.put(getQXindex(), new AudioListAdapter(this));
				// Stored under the tab index current when the answer arrives, not when it was
				// requested.
				productAudioListDatas.put(this.QXindex, data);
			} else {
				
				productAudioListDatas.get(QXindex).addList(data);
			}
			// data.count must not exceed the length of data.audios.
			for (int i = 0; i < data.count; i++) {
				AudioListAdapters.get(getQXindex()).addItem(data.audios[i].audioName, data.audios[i].time, data.audios[i].isFee);						
			}
			// Only when nP is 1 is the adapter handed to the subclass; later pages just refresh
			// the adapter it already shows.
			if (data.nP==1){
				updateAudioList(AudioListAdapters.get(getQXindex()));
			}
			
			// When sP is 1 the subclass removes the footer.
			if (data.sP == 1){
				cancelFooterView();
			}
			AudioListAdapters.get(getQXindex()).notifyDataSetChanged();
		}
	}

	public abstract void addFooterView();
	public abstract void cancelFooterView();
	public abstract void updateAudioList(AudioListAdapter adapter);

	@Override
	public void playReportResponse(TPlayReportData data,boolean isTimeOut) {}
	
	/*------------------------
	 接收分享数据
	------------------------*/
	@Override
	public void shareMsgResponse(TShareMsgData data, boolean isTimeOut) {
		// A timeout or empty answer ends here, and bIsShare is not turned back on.
		if(!isTimeOut&&data!=null){
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, data.content);
		intent.putExtra(Intent.EXTRA_SUBJECT, "有个好节目要分享给你");
		startActivity(intent);
			TimerTask task  = new TimerTask(){
	
				@Override
				public void run() {
					Message message=new Message();
					message.what=4;
					myHandler.sendMessage(message);
				}
			}; 
			// Code 4 re-enables sharing one second after the share chooser opens.
			myHandler.postDelayed(task, 1*1000);
		}
	}

	@Override
	public void payOverResponce(int errorCode, Object msg) {
		switch (errorCode) {
		case 1:
			// For code 1, msg must be a Boolean; any other code is ignored.
			boolean result = (Boolean) msg;
			if (result) {
				if(!m_IsBuy)
					m_IsBuy = true;
				if(AudioListAdapters.get(getQXindex()) != null)
					AudioListAdapters.put(getQXindex(), null);
				// Same reload as after a purchase: the tab's adapter is dropped, page 1, footer
				// back, then the whole info-and-list chain restarts.
				pageNum = 1;
				addFooterView();
				getProductData(getIntent());
			}
			break;
		}
	}

	/*********** handler实例化 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				getProductInfoData();
				break;
			case 2:
				// Set again here because getProductListData queues code 2 without setting the
				// loading flag itself.
				m_IsLoaging = true;
				getAudioListData(message.arg1);
				break;
			case 3:
				getShareMsgData();
				break;
			case 4:
				bIsShare=true;
				break;
			}
		}
	};
	
	public boolean isDataNull(){
		// True until both the product info and the current tab's list have arrived.
		return (productInfoData == null) || ((productAudioListDatas.get(QXindex) == null));
	}
	
	public void isBuy(){
		// The flag is consumed, so one purchase triggers one reload here; payOverResponce and
		// buyProductResponse leave it set after their own reload, so the next call here reloads
		// once more.
		if(m_IsBuy){
			m_IsBuy = false;
			if(AudioListAdapters.get(getQXindex()) != null)
				AudioListAdapters.put(getQXindex(), null);
			pageNum = 1;
			addFooterView();
			getProductData(getIntent());}
	}
	
	public void RefreshList(){
		Log.e(TAG, "RefreshList : TData.getInstance().isLogin = " + TData.getInstance().isLogin);
		// Acts only right after a login and clears the login flag, so one login causes one reload.
		if(TData.getInstance().isLogin){
			if(AudioListAdapters.get(getQXindex()) != null)
				AudioListAdapters.put(getQXindex(), null);
			pageNum = 1;
			addFooterView();
			getProductData(getIntent());
			TData.getInstance().isLogin = false;
		}
	}
	
	public void gotoPay(){
		onWaitting();
		// Uses the product id published on TData by productInfoResponse, so product info must have
		// loaded first.
		BuyProductConn.getInstanct().getBuyProductData(TData.getInstance().LoginName, 
						TData.getInstance().productInfoData.id, ProductFunc.this, isWifi(ProductFunc.this));
	}
	
	public void BackCallbackResponse(int type){
		// PAYXM starts a purchase; CLOSED_TIME calls stoptime on a new MySoftSet.
		if(type == BackDialog.PAYXM)
			gotoPay();
		else if(type == BackDialog.CLOSED_TIME){
		MySoftSet set = new MySoftSet();
			set.stoptime();
		}
	}
	
	@Override
	public void buyProductResponse(TBuyProductData data, boolean isTimeOut) {
		unWaitting();
		// The timeout flag is not checked; a null answer only hides the wait indicator.
		if(data!=null){
			// data.type must parse as an int; every answer shows its result as a toast, and only
			// type 0 reloads.
			int type = Integer.parseInt(data.type);
			gotoToast(this, data.result);
			switch (type) {
			case 0://购买成功
				
				if(!m_IsBuy)
					m_IsBuy = true;
				if(AudioListAdapters.get(getQXindex()) != null)
					AudioListAdapters.put(getQXindex(), null);
				
				pageNum = 1;
				addFooterView();
				getProductData(getIntent());
				
				break;
			}   
		}
	}
	
	public void resetData(){
		// Afterwards next() returns false and getProductAudioList ignores incoming pages.
		productAudioListDatas = null;
		AudioListAdapters = null;
	}
}
