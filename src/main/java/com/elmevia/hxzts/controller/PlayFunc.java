/*
 * Drives an audio playback screen and leaves the visible controls to subclasses through abstract
 * hooks. playInit picks the audio from the intent, from what PlayDataManager still holds, or from
 * the first play-record row. Fresh audio info is requested through a short one-shot timer and
 * myHandler, and it arrives in audioPlay, which parses the duration and calls go(). go() starts a
 * one-second tick that reads HxzMediaPlayer and pushes buffer, position and time text to the
 * hooks. Episode changes pick local or online playback from the download table and send blocked
 * episodes to a pay flow tracked by m_type. The shared state lives in the TData, PlayDataManager,
 * HxzMediaPlayer and StreamMediaPlayer singletons.
 */
package com.elmevia.hxzts.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.elmevia.hxzpaytest.PayOverCallBack;
import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TBuyProductData;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TGuseeLikeData;
import com.elmevia.hxzts.data.TPlayAudioInfoData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.data.TProductAudioListData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.list.GuessLikeAdapter;
import com.elmevia.hxzts.list.PlayListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.OkCallback;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.logic.TagUtil;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.media.ResultPlay;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.net.protocol.AudioPlayCallback;
import com.elmevia.hxzts.net.protocol.BuyProductCallback;
import com.elmevia.hxzts.net.protocol.BuyProductConn;
import com.elmevia.hxzts.net.protocol.GuessLikeCallback;
import com.elmevia.hxzts.net.protocol.GuessLikeConn;
import com.elmevia.hxzts.net.protocol.ProductAudioListCallback;
import com.elmevia.hxzts.net.protocol.ProductAudioListConn;
import com.elmevia.hxzts.service.AudioDownLoadService;
import com.elmevia.hxzts.service.Constant.AllState;
import com.elmevia.hxzts.service.ContainerService;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.LoadAudioOkCallBack;
import com.elmevia.hxzts.window.PlayEndDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class PlayFunc extends MainFunc implements AudioPlayCallback,
		LoadAudioOkCallBack, ResultPlay, OkCallback, BackCallback,
		BuyProductCallback, PayOverCallBack, ProductAudioListCallback,
		GuessLikeCallback {
	static String TAG = "PlayFunc";

	private String Tag = TagUtil.getTag(PlayFunc.class);

	// 播放音频Id
	private String audioId = "";

	// 封面URL
	private String cover = "";

	// 书籍ID
	private String productId = "";

	// 书籍名字
	private String productName = "";

	// 播放秒数
	private String seconds = "";

	// 是否本地
	private String local = "";

	// 集数
	private String volumenum = "";


	// 当前页面的Handler更新UI
	private Handler playFuncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from any component that posts to TData.playFuncHandler. Codes 1 and 2
			// both go through playClick, which pauses or resumes depending on the player's current
			// state instead of forcing either one.
			switch (msg.what) {
			case NONETWORK_TO_PAUSE:
				playClick();
				break;
			case HAVENETWORK_TO_START:
				playClick();
				break;
			// The network dialog is shown or dismissed only while TData marks the play screen
			// active, so a post that arrives while another screen is in front changes nothing.
			case NONETWORK_TO_DIALOG:
				if (TData.getInstance().isActive_Play) {
					TData.getInstance().gotoNetDialog(PlayFunc.this);
				}
				break;
			case HAVENETWORK_TO_DISDIALOG:
				if (TData.getInstance().isActive_Play) {
					TData.getInstance().DismissNetDialog();
				}
				break;
			}
		}
	};

	// 播放歌曲相关信息
	private TPlayAudioInfoData audioInfoData;

	// 待支付的集：1上一集，2下一集
	private int m_type = 0;

	// 歌曲的总时长（秒）
	private int maxSeconds;

	// 进度条
	protected int progress;

	// 是否可以跳转下一集
	protected boolean nextIsOk = true;

	// 获取音频信息
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1, posted by newTimerTask, sends the info request; the hop moves
			// getAudioInfo off the Timer thread onto this handler's thread.
			switch (msg.what) {
			case 1:
				getAudioInfo();
				break;
			default:
				break;
			}
		};
	};

	// 下载的记录表 更新播放相关信息
	private TDownloadRecordData mDownLoadRecordData;

	// 是否在线播放
	private boolean mIsOnline;

	/**
	 * 当前播放的播放列表
	 */
	public TProductAudioListData aduioListData;
	/**
	 * 播放列表播放的audiolist适配器
	 */
	public PlayListAdapter adapter = null;
	/**
	 * 播放列表播放的当前页码
	 */
	private int pageNum = 1;
	/**
	 * 当前播放的序号
	 */
	public String playingNum = null;

	// 关于书的列表
	public GridView mGridView = null;

	// 猜你喜欢为空时显示的图片
	public ImageView mGuessImageView = null;
	/**
	 * While this is non-null, getGuessList sends no request; an empty or null response sets it
	 * back to null so a later call asks again.
	 */
	public GuessLikeAdapter guessadapter = null;
	
	private DownLoader downLoader = null;

	// 播放进度定时器
	private Timer mProgressTimer = null;
	
	//权限间index
		private int QXindex = 0;
		
	/**
	 * Taken from the launching intent's QXindex extra and sent with every playlist page request.
	 */
	public int getQXindex() {
			return QXindex;
	}

	public void setQXindex(int qXindex) {
		QXindex = qXindex;
	}

	// 注册流媒体播放器，绑定相应的界面更新handler
	public PlayFunc() {
		// Registering lets StreamMediaPlayer call back into this instance, and publishing
		// playFuncHandler through TData lets other code post the NONETWORK/HAVENETWORK codes
		// declared near the end. Both handlers bind to the looper of the thread that builds the
		// activity.
		StreamMediaPlayer.getInstance().regCall(PlayFunc.this);
		TData.getInstance().playFuncHandler = playFuncHandler;
	}

	/**
	 * Plays a playlist entry by id. It closes the current listening-time span and marks the file
	 * as current in the offline download table. It then uses the downloaded copy, or online loads
	 * it when the isFee flag checked here is true and otherwise opens the pay flow with m_type 1.
	 * A new timing span starts at the end; the info itself is requested by newTimerTask.
	 */
	public void playlistcome(String fileId) {
		audioId = fileId;
		if (audioId != null || audioId != "") {
			sendPlayLongTime();
			// 更新播放列表播放的图标
			setCurrentPlayImg(productId, audioId);
			// 如果是已经下载了
			if (isDownLoaded(audioId)) {
				// From here auto-save stays off and the stored seconds are cleared until go()
				// turns auto-save back on after audioPlay runs.
				setmIsOnline(false);
				PlayDataManager.getInstance().setLocal(true);
				local = "local";
				PlayDataManager.getInstance().stopAutoSave();
				PlayDataManager.getInstance().setSeconds(null);
				newTimerTask();
			} else {
				// 否则为在线播放
				setmIsOnline(true);
				PlayDataManager.getInstance().setLocal(false);
				local = "";
				if (audioInfoData.oldPlay.isFee) {
					PlayDataManager.getInstance().stopAutoSave();
					PlayDataManager.getInstance().setSeconds(null);
					load();
					newTimerTask();
				} else {
					// 如果收费就不能直接播放
					m_type = 1;
					TData.getInstance().gotoPay(this);
				}
			}
			setPlayStartTime();
		}
	}

	/**
	 * Chooses what to play. If the intent has neither audioId nor cover, it resumes the audio
	 * PlayDataManager holds, else the first play-record row, else does nothing. If PlayDataManager
	 * reports the given audio as playing, it reuses the stored info and only restarts the tick.
	 * Otherwise it stores the new details and requests info.
	 */
	public void playInit(Intent intent) {
		audioId = intent.getStringExtra("audioId");
		cover = intent.getStringExtra("cover");
		Log.i(Tag, "cover:" + cover);
		// 获取书籍Id
		productId = intent.getStringExtra("productid");
		// 获取书籍名字
		productName = intent.getStringExtra("productname");
		// 已经播放时间
		seconds = intent.getStringExtra("seconds");
		Log.i(Tag, "Play Seconds ===" + seconds);
		// 是否本地
		local = intent.getStringExtra("type");
		// 每集集数
		volumenum = intent.getStringExtra("volumenum");
		
		//更新权限
		setQXindex(intent.getIntExtra("QXindex", 0));
		// 更新数据信息
		PlayDataManager.getInstance().setCallback(PlayFunc.this);
		if (local != null && !local.equals("")) {
			setmIsOnline(true);
			PlayDataManager.getInstance().setLocal(true);
		} else {
			setmIsOnline(false);
			PlayDataManager.getInstance().setLocal(false);
		}

		// Radio and audio both go through the HxzMediaPlayer singleton, so a playing radio stream
		// is stopped before any of the branches below.
		if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_RADIO)) {
			HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_RADIO);
		}

		// 未传入音频信息时，继续当前或最近的播放
		if (audioId == null && cover == null) {
			audioId = PlayDataManager.getInstance().getAudioId();

			System.out.println("==从首页进来  audioId==" + audioId);
			// 如果有播放
			if (audioId != null && !audioId.equals("")) {
				System.out.println("elese============" + audioId);
				cover = PlayDataManager.getInstance().getCover();
				audioInfoData = PlayDataManager.getInstance().getAudioInfoData();
				maxSeconds = PlayDataManager.getInstance().getMaxSeconds();
				productId = PlayDataManager.getInstance().getProductId();
				productName = PlayDataManager.getInstance().getProductName();
				Log.i(Tag, "### audioId:" + audioId + " cover:" + cover
						+ " maxSeconds:" + maxSeconds + " productId:"
						+ productId + " productName:" + productName
						+ " maxSeconds:" + maxSeconds + " volumenum:"
						+ volumenum);
				// The stored info already describes this audio, so the screen is rebuilt and the
				// tick restarted with no network request. updatePlayType shows whether the player
				// is really running.
				initPlayInfo();

				System.out.println("local =" + local);
				updatePlayType(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO));
				go();

				if (isDownLoaded(audioId)) {
					setmIsOnline(false);
					PlayDataManager.getInstance().setLocal(true);
					local = "local";
				} else {
					setmIsOnline(true);
					PlayDataManager.getInstance().setLocal(false);
					local = "";
				}
			} else {
				// Nothing held in memory, so row 0 of the record table is resumed. Its playtime
				// becomes the seconds handed to PlayDataManager, and auto-save is stopped before
				// the manager's fields are overwritten.
				TPlayRecordData[] recordData = DBAdapter.getInstance().selectPlayRecordRow();

				if (recordData != null && recordData.length != 0) {
					setPlayStartTime();
					audioId = recordData[0].fileId;
					cover = recordData[0].url;
					productId = recordData[0].bookId;
					productName = recordData[0].bookname;
					seconds = recordData[0].playtime;
					volumenum = recordData[0].volumenum;

					load();
					PlayDataManager.getInstance().stopAutoSave();
					PlayDataManager.getInstance().setAudioId(audioId);
					PlayDataManager.getInstance().setCover(cover);
					PlayDataManager.getInstance().setProductId(productId);
					PlayDataManager.getInstance().setProductName(productName);
					PlayDataManager.getInstance().setVolumnNum(volumenum);
					PlayDataManager.getInstance().setSeconds(seconds);
					if (isDownLoaded(audioId)) {
						setmIsOnline(false);
						PlayDataManager.getInstance().setLocal(true);
						local = "local";
					} else {
						setmIsOnline(true);
						PlayDataManager.getInstance().setLocal(false);
						local = "";
					}
					newTimerTask();
					updatePlayType(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO));
				} else {
					// No record either: the screen stays idle with no audio info, so
					// audioInfoData-dependent controls have nothing to work on.
					Log.i(Tag, "############################");
				}
			}
		} else if (PlayDataManager.getInstance().isPlaying(audioId)) {
			// 如果是正在播放的音频
			// 播放信息
			audioInfoData = PlayDataManager.getInstance().getAudioInfoData();
			// 歌曲的最大时间
			maxSeconds = PlayDataManager.getInstance().getMaxSeconds();
			Log.i(Tag, "@@@ audioId:" + audioId + " cover:" + cover
					+ " maxSeconds:" + maxSeconds + " productId:" + productId
					+ " productName:" + productName + " maxSeconds:"
					+ maxSeconds + " volumenum:" + volumenum + "seconds: "
					+ seconds);
			// 更新书籍信息
			PlayDataManager.getInstance().setAudioId(audioId);
			// The intent's book details overwrite the manager's, while maxSeconds is written back
			// as read from the manager, so the stored duration is kept.
			PlayDataManager.getInstance().setCover(cover);
			PlayDataManager.getInstance().setProductId(productId);
			PlayDataManager.getInstance().setProductName(productName);
			PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
			PlayDataManager.getInstance().setVolumnNum(volumenum);
			// 播放初始化
			initPlayInfo();
			go();

			if (isDownLoaded(audioId)) {
				setmIsOnline(false);
				PlayDataManager.getInstance().setLocal(true);
				local = "local";
			} else {
				setmIsOnline(true);
				PlayDataManager.getInstance().setLocal(false);
				local = "";
			}
		} else if (audioId != null || audioId != "") {
			// 播放新的音频，并设置播放秒数
			System.out.println("audioId != null || audioId != ");
			// The duration stored below is whatever maxSeconds holds at this point; the real value
			// is only parsed later in audioPlay.
			setPlayStartTime();
			load();
			PlayDataManager.getInstance().stopAutoSave();
			PlayDataManager.getInstance().setAudioId(audioId);
			PlayDataManager.getInstance().setCover(cover);
			PlayDataManager.getInstance().setProductId(productId);
			PlayDataManager.getInstance().setProductName(productName);
			PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
			PlayDataManager.getInstance().setSeconds(seconds);
			PlayDataManager.getInstance().setVolumnNum(volumenum);

			if (isDownLoaded(audioId)) {
				setmIsOnline(false);
				PlayDataManager.getInstance().setLocal(true);
				local = "local";
				newTimerTask();
			} else {
				setmIsOnline(true);
				PlayDataManager.getInstance().setLocal(false);
				local = "";
				newTimerTask();
			}
		}
	}

	/**
	 * Marks the audio and book as current in TData, then asks PlayDataManager for the info,
	 * passing this instance as the AudioPlayCallback together with the isWifi result.
	 */
	private void getAudioInfo() {
		Log.e("BD", "getAudioInfo : audioId = " + audioId);
		TData.getInstance().currentPlayAudioID = audioId;
		TData.getInstance().currentPlayBookID = productId;
		PlayDataManager.getInstance().getAudioInfo(PlayFunc.this, isWifi(PlayFunc.this), audioId);
	}

	// 初始化播放操作页面时调用
	public abstract void initPlayInfo();

	// 滑动进度条播放
	public abstract void seekBarTo(int p);

	// 是否在线
	public abstract void setOnlineText(boolean isOnline);

	// 显示加载中
	@Override
	public abstract void load();

	// 取消加载
	@Override
	public abstract void unLoad();

	// 更新播放类型
	public abstract void updatePlayType(boolean isPlaying);

	// 根据服务器传回的数据来更新进度条new
	public abstract void updateProgressSecondBarAndPlayTime(int totalprogress,
			String playtime);

	public abstract void cancelFooterView();

	public abstract void updatePlayList(PlayListAdapter adapter);

	@Override
	public void audioPlay(TPlayAudioInfoData data) {
		// Stores the info here and in PlayDataManager, then derives maxSeconds from the "mm:ss"
		// time. For "12:34" that is 12*60+34 = 754 seconds. A time with no colon or non-numeric
		// parts throws before maxSeconds changes, although audioInfoData has already been
		// replaced. Afterwards the online label and the screen are refreshed, and go() starts the
		// tick.
		audioInfoData = data;
		PlayDataManager.getInstance().setAudioInfoData(data);
		// 更新最大时间
		String[] time = data.nowPlay.time.split(":");
		// 把分转化为秒。然后和秒相加
		maxSeconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);

		PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
		// 更新播放列表中的当前音频
		if (TData.getInstance().isPlaylistShow == true
				&& TData.getInstance().playListAdapter != null) {
			// The playlist adapter is touched only while the list is showing and TData holds it.
			TData.getInstance().playListAdapter.setPlayAudioId(data.nowPlay.paID);
		}
		// 判断是否本地播放
		setOnlineText(ismIsOnline());
		// 初始化播放信息
		initPlayInfo();
		System.out.println("local =" + local);
		go();
	}

	public void getGuessList() {
		// 获取猜你喜欢的列表
		if (guessadapter == null) {
			GuessLikeConn.getInstanct().getGuessLikeData("6", productId,
					PlayFunc.this, isWifi(PlayFunc.this));
		}
	}

	@Override
	public void guessLikeResponse(final TGuseeLikeData data, boolean isTimeOut) {
		// 关于书籍的列表请求返回结果
		if (null != data) {
			// Each non-null response builds a new adapter and downloader. Titles take positions 0,
			// 1, 2… in the adapter, while covers are queued in the downloader at index 20+i, so
			// the first cover is 20 and the second 21. The covers then load in
			// GuessLikeDownloadTask.
			guessadapter = new GuessLikeAdapter(PlayFunc.this);
			// 向适配器中添加
			downLoader = new DownLoader(20, 0);
			if (data.count != 0) {
				for (int i = 0; i < data.count; i++) {
					guessadapter.addItem(data.guessLike[i].title);
					downLoader.addItem(data.guessLike[i].cover, 20 + i);
				}
				new GuessLikeDownloadTask(guessadapter, downLoader).execute();
				mGridView.setAdapter(guessadapter);

				mGuessImageView.setVisibility(View.GONE);
				// A tap opens the book at the same position in data.guessLike, captured from this
				// response.
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						gotoProduct(data, position);
					}
				});
			} else {
				// A zero count is handled like a null response: the grid is emptied, the
				// placeholder image is shown and both objects are dropped.
				mGridView.setAdapter(null);
				mGridView.setBackgroundDrawable(null);
				mGuessImageView.setVisibility(View.VISIBLE);
				guessadapter = null;
				downLoader = null;
			}
		} else {
			mGridView.setAdapter(null);
			mGridView.setBackgroundDrawable(null);
			mGuessImageView.setVisibility(View.VISIBLE);
			guessadapter = null;
			downLoader = null;
		}
	}

	// 去往书籍详情
	private void gotoProduct(TGuseeLikeData data, int index) {
		// The book page opens only when isWifi is true; otherwise the tap does nothing.
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Product activity forward instead of
		// stacking a new one.
		if (isWifi(PlayFunc.this)) {
			TData.mflag = false;
			Intent intent = new Intent(PlayFunc.this, Product.class);
			Log.e(Tag, "data.guessLike[index].id = "
					+ data.guessLike[index].id);
			intent.putExtra("bookid", data.guessLike[index].id);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * 下载列表封面Task
	 */
	class GuessLikeDownloadTask extends AsyncTask<Void, Photo, Void> implements
			Photo.PhotoDownloadListener {
		private GuessLikeAdapter adapter;
		private DownLoader downLoader;
		/**
		 * Holds positions that wait for their photo. Each published photo appends its position,
		 * and onProgressUpdate takes positions from the front, which keeps the pairing because
		 * publishProgress calls are delivered in order. Vector is synchronized, and removals run
		 * on the UI thread.
		 */
		private Vector<Integer> nPos; // 下载封面(图片)索引

		public GuessLikeDownloadTask(GuessLikeAdapter adapter,
				DownLoader downLoader) {
			this.adapter = adapter;
			this.downLoader = downLoader;
			nPos = new Vector<Integer>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			downLoader.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int nPosition, Photo photo) {
			// Null photos and photos arriving after cancellation queue no position, so the queue
			// stays aligned with the photos that are published.
			if (photo != null && !isCancelled()) {
				nPos.add(nPosition);
				// 此函数最后会调用onProgressUpdate
				// 更新适配器中的内容
				publishProgress(photo);
			}
		}

		@Override
		public void onProgressUpdate(Photo... progress) {
			// Each photo is paired with the oldest queued position, and that position is then
			// dropped.
			for (Photo photo : progress) {
				adapter.addPhoto(nPos.elementAt(0), photo);
				nPos.remove(0);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public String getAuthor() {
		// The three getters return "" until audio info has arrived.
		return audioInfoData != null ? audioInfoData.nowPlay.author : "";
	}

	public String getAudioName() {
		return audioInfoData != null ? audioInfoData.nowPlay.audioName : "";
	}

	public String getTotalTime() {
		return audioInfoData != null ? audioInfoData.nowPlay.time : "";
	}

	// 播放列表中获得书籍的封面
	public Bitmap getCoverBitmap() {

		Bitmap bitmap;

		// With no cover URL the bundled drawable is decoded. Otherwise the cached file that
		// IconManager reports is used, and when that name is empty the image is taken from
		// getConnimage; either result is scaled to PLAY_COVER_W by PLAY_COVER_H.
		if (cover != null) {
			String filename = IconManager.getInstance().getIcon(cover);
			if (!TextUtils.isEmpty(filename)) {
				bitmap = TData.getInstance().ScaleImageTo(
						BitmapFactory.decodeFile(filename),
						TData.PLAY_COVER_W, TData.PLAY_COVER_H);
			} else {
				bitmap = TData.getInstance().ScaleImageTo(
						IconManager.getInstance().getConnimage(cover),
						TData.PLAY_COVER_W, TData.PLAY_COVER_H);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.playingbookimg);
		}

		return bitmap;
	}

	public boolean isFrist() {
		// True only when info exists and the previous id is null, "" or "0"; with no info it
		// returns false. isLast applies the same test to the next id.
		return (audioInfoData != null)
				&& (audioInfoData.oldPlay.paID == null
						|| audioInfoData.oldPlay.paID.equals("") || audioInfoData.oldPlay.paID
						.equals("0"));
	}

	public boolean isLast() {
		return (audioInfoData != null)
				&& (audioInfoData.nextPlay.paID == null
						|| audioInfoData.nextPlay.paID.equals("") || audioInfoData.nextPlay.paID
						.equals("0"));
	}

	/**
	 * Each call replaces the previous timer with a new one that ticks every 1000 ms after a 1000 ms delay. It posts
	 * message 1 so the progress handler runs on its own thread.
	 */
	private void go() {

		// The old timer is cancelled so that only one tick posts progress; otherwise every call
		// would add another timer thread sending duplicate updates.
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 1000, 1000);

		// This turns auto-save back on after the stopAutoSave calls made before each new audio is
		// requested.
		PlayDataManager.getInstance().startAutoSave(true);
	}

	/**
	 * 点击上一集按钮的事件响应函数
	 */
	public void prePlayClick() {
		// Reads audioInfoData without a null check, so audio info must already be loaded. A
		// previous id of "0" or "" means the first episode. Otherwise it follows the same path as
		// playlistcome, and also moves the playlist highlight when a list has been loaded.
		if (audioInfoData.oldPlay.paID.equals("0")
				|| audioInfoData.oldPlay.paID.equals("")) {
			gotoToast(this, "当前已经是第一集。");
		} else {
			audioId = audioInfoData.oldPlay.paID;

			if (audioId == null && audioId == "") {
				audioId = audioInfoData.nowPlay.paID;
			} else {
				sendPlayLongTime();
				// 更新播放列表播放的图标
				setCurrentPlayImg(productId, audioId);
				// 如果是已经下载了
				if (isDownLoaded(audioId)) {
					setmIsOnline(false);
					PlayDataManager.getInstance().setLocal(true);
					local = "local";
					PlayDataManager.getInstance().stopAutoSave();
					PlayDataManager.getInstance().setSeconds(null);
					newTimerTask();
					// 更新播放列表播放的图标
					if (aduioListData != null) {
						adapter.setPlayAudioId(audioId);
					}
				} else {
					// 否则为在线播放
					setmIsOnline(true);
					PlayDataManager.getInstance().setLocal(false);
					local = "";
					if (audioInfoData.oldPlay.isFee) {
						PlayDataManager.getInstance().stopAutoSave();
						PlayDataManager.getInstance().setSeconds(null);
						load();
						newTimerTask();
						// 更新播放列表播放的图标
						if (aduioListData != null) {
							adapter.setPlayAudioId(audioId);
						}
					} else {
						// 如果收费就不能直接播放
						m_type = 1;
						TData.getInstance().gotoPay(this);
					}
				}
				setPlayStartTime();
			}
		}
	}

	// 点击播放
	public void playClick() {
		// A false play() is taken as nothing loaded, so playback starts from the info's playUrl at
		// byte 0. Audio that is playing is paused and its timing span closed; paused audio resumes
		// with a new span opened.
		if (!HxzMediaPlayer.getInstance().play()) {// 第一次点击播放
			Log.i(Tag, "没播放");
			HxzMediaPlayer.getInstance().play(this,
					audioInfoData.nowPlay.playUrl, 0L, isWifi(this));
			updatePlayType(true);
		} else if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {// 正在播放，点击暂停
			// 点击设置暂停状态
			Log.i(Tag, "在播放MEDIA_AUDIO");
			HxzMediaPlayer.getInstance().pause();
			updatePlayType(false);
			sendPlayLongTime();
		} else {// 暂停状态下，点击重新播放
			Log.i(Tag, "没播放MEDIA_AUDIO");
			setPlayStartTime();
			HxzMediaPlayer.getInstance().start();
			updatePlayType(true);
		}
	}

	/**
	 * Syncs the play/pause button with the player's real audio state.
	 */
	public void updatePlay() {
		if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {
			updatePlayType(true);
		} else {
			updatePlayType(false);
		}
	}

	/**
	 * 点击下一集按钮的事件响应函数
	 */
	public void nextPlayClick() {
		if (audioInfoData != null) {
			// A next id of "0" or "" means the last episode. The end dialog shows only when the
			// current class name is "Play". Timing ends, the record playtime for the current id is
			// updated, and the manager's audio id is cleared so that playInit later resumes from
			// the record table instead.
			if (audioInfoData.nextPlay.paID.equals("0")
					|| audioInfoData.nextPlay.paID.equals("")) {
				// 显示到最后一集
				if (TextUtils.equals(
						TData.getInstance().getCurrentClassName(this), "Play")) {
					Dialog playEndDialog = new PlayEndDialog(this,
							R.style.MyDialog, "最后一集已播放完毕");
					playEndDialog.setCancelable(false);
					playEndDialog.show();
				}
				// 结束播放时长统计
				sendPlayLongTime();
				DBAdapter.getInstance().updatePlayRecordThePlaytime(audioInfoData.nowPlay.paID);
				PlayDataManager.getInstance().setAudioId("");

			} else {

				// nextIsOk turns away repeated taps while a switch is underway. This class sets it
				// back to true only on the pay branch and in reSetPlayData; the load branches
				// leave it false, so further taps only show the wait toast.
				if (nextIsOk) {
					nextIsOk = false;
					audioId = audioInfoData.nextPlay.paID;
					Log.e("BD", "nextPlayClick : audioId = " + audioId);

					if (audioId == null && audioId == "") {
						audioId = audioInfoData.nowPlay.paID;
						nextIsOk = true;
					} else {

						sendPlayLongTime();

						// Same local/online/pay choice as prePlayClick, but it checks
						// nextPlay.isFee and records m_type 2, so a later payment marks the next
						// episode.
						if (isDownLoaded(audioId)) {
							Log.e(TAG, "本地");
							// 更新播放列表播放的图标
							setCurrentPlayImg(productId, audioId);
							setmIsOnline(false);
							PlayDataManager.getInstance().setLocal(true);
							local = "local";
							PlayDataManager.getInstance().stopAutoSave();
							PlayDataManager.getInstance().setSeconds(null);
							newTimerTask();
							// 更新播放列表播放的图标
							if (aduioListData != null) {
								adapter.setPlayAudioId(audioId);
							}
						} else {
							Log.e(TAG, "在线");
							// 否则为在线播放
							setmIsOnline(true);
							PlayDataManager.getInstance().setLocal(false);
							local = "";
							Log.e(TAG, "audioInfoData.nextPlay.isFee = "
									+ audioInfoData.nextPlay.isFee);
							if (audioInfoData.nextPlay.isFee) {
								PlayDataManager.getInstance().stopAutoSave();
								PlayDataManager.getInstance().setSeconds(null);
								load();
								newTimerTask();
								// 更新播放列表播放的图标
								if (aduioListData != null) {
									adapter.setPlayAudioId(audioId);
								}

							} else {
								// 如果收费就不能直接播放
								m_type = 2;
								TData.getInstance().gotoPay(this);
								nextIsOk = true;
							}
						}
						setPlayStartTime();
					}
				} else {
					gotoToast(this, "请稍后，正在跳转下一集...");
				}
			}
		}
	}

	/**
	 * 更新下载记录中当前播放的音频
	 */
	private void setCurrentPlayImg(String pId, String fileId) {
		DBAdapter.getInstance().updateOffLineDownLoadRecord(pId, fileId);
	}

	/**
	 * 延时后请求当前音频的播放信息
	 */
	public void newTimerTask() {
		// Each call builds its own one-shot Timer with a 10 ms delay. The task cancels that timer
		// after posting, so the timer thread ends, and getAudioInfo runs on myHandler's thread.
		final Timer mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				mTimer.cancel();
			}
		};
		// 延时访问服务器
		mTimer.schedule(mTimerTask, 10);
	}

	/**
	 * 定时更新播放进度
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs once a second while audio is playing. Example: posSeconds 90 with
				// maxSeconds 360 gives progress 0.25, so seekBarTo(25). When maxSeconds is 0 the
				// float division does not throw but gives infinity or NaN.
				if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {
					// 已经播多少秒
					int posSeconds = HxzMediaPlayer.getInstance()
							.getCurrentPosition();
					// 已经缓冲多少秒
					int bufPosSeconds = HxzMediaPlayer.getInstance()
							.getBufferPercent();
					float bufProgress;
					// A buffer reading of exactly 1 is taken as fully buffered; any other value is
					// divided by maxSeconds like a seconds count.
					if (bufPosSeconds == 1) {
						bufProgress = (float) 1.0;
					} else {
						bufProgress = (float) bufPosSeconds / maxSeconds;
					}
					// 播放完成的百分比
					float progress = (float) posSeconds / maxSeconds;
					// 计算分钟和秒
					String playtime = "";
					int min = posSeconds / 60;
					int sec = posSeconds % 60;
					// Pads to "mm:ss". For example, 125 s becomes min 2, sec 5 and "02:05", and
					// 725 s becomes "12:05". Minutes beyond 99 are printed in full.
					if (sec < 10) {
						if (min < 10) {
							playtime = "" + "0" + min + ":0" + sec;
						} else {
							playtime = min + ":0" + sec;
						}
					} else if (sec < 60) {
						if (min < 10) {
							playtime = "0" + min + ":" + sec;
						} else {
							playtime = min + ":" + sec;
						}
					}

					updateProgressSecondBarAndPlayTime(
							(int) (bufProgress * 100), playtime);
					// Every tick with audio playing hides the loading indicator, which also ends
					// the one shown by seekTo or load().
					unLoad();
					// 如果不是拖动秒数条
					if (!StreamMediaPlayer.getInstance().isHandlerSliding()) {
						seekBarTo((int) (progress * 100));
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 判断是否本地
	 * 
	 * @return
	 */
	public boolean isDownLoaded(String audioId) {
		boolean isDownLoaded = false;
		// An empty id is never treated as downloaded. Otherwise the download row is looked up and
		// kept in mDownLoadRecordData, and the audio counts as local when that row has a non-empty
		// bookId.
		if (!TextUtils.isEmpty(audioId)) {
			// 查询数据库
			mDownLoadRecordData = DBAdapter.getInstance()
					.selectDownloadedRecordByFileId(audioId);
			if (!TextUtils.isEmpty(mDownLoadRecordData.bookId)) {
				isDownLoaded = true;
			}
		}
		return isDownLoaded;
	}

	/**
	 * 播放完成的处理
	 */
	@Override
	public void resultPlayType(int nPlayType) {
		// Type 1 does nothing; type 2 moves on through nextPlayClick, including its last-episode
		// and pay handling.
		if (nPlayType == 1) {// 置顶

		} else if (nPlayType == 2) {// 百科
			// 播放完后自动跳到下一集
			nextPlayClick();
		}
	}

	/**
	 * 设置当前播放状态，及进度
	 */
	public void updateProgress(int p) {
		// The stored progress changes only while StreamMediaPlayer is in PLAYING, so values
		// reported in other states are ignored.
		if (StreamMediaPlayer.Status.PLAYING.equals(StreamMediaPlayer
				.getInstance().getState())) {
			progress = p;
		}
	}

	public void onSeekBarhandlerDown() {
		// While this flag is set, the tick stops moving the bar.
		StreamMediaPlayer.getInstance().setHandlerSliding(true);
	}

	// 是否使用流媒体来判断
	public void onSeekBarhandlerUp() {
		// 如果是wifi
		if (isWifi(this)) {
			StreamMediaPlayer.getInstance().setHandlerSliding(false);
			// While playing, the loading indicator is shown and the player seeks to the stored
			// progress; when not playing, only the bar is moved to it.
			if (StreamMediaPlayer.Status.PLAYING.equals(StreamMediaPlayer
					.getInstance().getState())) {
				load();
				Log.e("BD", "seekTo");
				seekTo(progress);
			} else {
				Log.e("BD", "seekBarTo");
				seekBarTo(progress);
			}

		}
	}

	/**
	 * Example: p 50 with maxSeconds 600 gives posSeconds 300. Local audio seeks to 300 s. Online
	 * audio restarts from byte 300/8*16000 = 600000. p 100 gives posSeconds equal to maxSeconds,
	 * so nothing happens.
	 */
	public void seekTo(int p) {
		// 进度百分比转化为秒
		int posSeconds = (int) ((float) (p / 100.0) * maxSeconds);

		if (posSeconds < maxSeconds) {
			if (local != null && !local.equals("")) {
				HxzMediaPlayer.getInstance().seekTo(posSeconds);
				updatePlayType(true);
			} else {
				// 在线播放时按字节偏移重新请求
				double nbyte = (double) posSeconds / 8.00 * 16000.00;
				long appear_byte = (long) nbyte;
				// 参数（Context，歌曲地址，断点播放的字节位置，是否wifi）
				HxzMediaPlayer.getInstance().play(this,
						audioInfoData.nowPlay.playUrl, appear_byte,
						isWifi(this));
			}
		}
	}

	/**
	 * Dropping the adapter makes the response build a new list. The request asks for page pageNum
	 * with 30 items and shows a waiting indicator until the response arrives.
	 */
	public void gotoPlayList() {
		if (adapter != null) {
			adapter = null;
		}
		onWaitting();
		String LN = "";
		if (!TData.getInstance().LoginName.equals("")) {
			LN = TData.getInstance().LoginName;
		}
		ProductAudioListConn
				.getInstanct()
				.getProductAudioList(productId, pageNum + "", "30", LN, null,getQXindex(),
						this, isWifi(PlayFunc.this));
	}

	@Override
	public void getProductAudioList(TProductAudioListData response,
			boolean isTimeOut) {
		// A successful first page creates the adapter, while later pages are appended to
		// aduioListData. nP == 1 hands the adapter to updatePlayList (otherwise null), and sP == 1
		// removes the footer. A timeout or null response sends the same page request again.
		unWaitting();
		if (!isTimeOut) {
			if (response != null) {

				if (adapter == null) {
					adapter = new PlayListAdapter(PlayFunc.this);
					adapter.setPlayAudioId(audioId);
					aduioListData = response;
				} else {
					aduioListData.addList(response);
				}

				for (int i = 0; i < response.count; i++) {
					adapter.addItem(response.audios[i].audioName,
							response.audios[i].time, response.audios[i].id);
				}

				if (response.nP == 1) {
					updatePlayList(adapter);
				} else {
					updatePlayList(null);
				}

				if (response.sP == 1) {
					cancelFooterView();
				}
				adapter.notifyDataSetChanged();

				// 提供该对象给播放页面
				TData.getInstance().playListAdapter = adapter;

				return;
			}
		}
		String LN = "";
		if (!TData.getInstance().LoginName.equals("")) {
			LN = TData.getInstance().LoginName;
		}
		ProductAudioListConn.getInstanct().getProductAudioList(
				productId, pageNum + "", "30", LN, null,getQXindex(), this,
				isWifi(PlayFunc.this));
	}

	public void playAudio(int index) {
		// Indexes past the loaded count are ignored. The chosen id is stored in TData.AllFileID
		// before playlistcome starts it.
		if (index < aduioListData.count) {
			TData.getInstance().AllFileID = aduioListData.audios[index].id;
			playlistcome(TData.getInstance().AllFileID);
			playingNum = index + "";
			adapter.setPlayAudioId(playingNum);
			adapter.notifyDataSetChanged();
		}
	}

	public boolean next() {

		System.out.println("next pageNum =" + pageNum);
		System.out.println("next aduioListData.sP =" + aduioListData.sP);
		boolean result = false;
		// Requests the next 30-item page only while pageNum is below sP, and returns whether a
		// request was sent.
		if (pageNum < aduioListData.sP) {
			pageNum += 1;
			String LN = "";
			if (!TData.getInstance().LoginName.equals("")) {
				LN = TData.getInstance().LoginName;
			}
			ProductAudioListConn.getInstanct().getProductAudioList(
					productId, pageNum + "", "30", LN, null,getQXindex(), this,
					isWifi(PlayFunc.this));
			result = true;
		}
		return result;
	}

	public boolean isGotoPlay(int index) {
		boolean isPlay = false;
		// True only for an index inside the loaded audios whose id differs from the current
		// audioId.
		if (index < aduioListData.audios.length) {
			if (!audioId.equals(aduioListData.audios[index].id)) {
				isPlay = true;
			}
		}
		return isPlay;
	}

	public boolean getisFee(int index) {
		boolean isPlay = true;
		// Indexes past the end are clamped to the last entry. The result is false only when that
		// entry's isFee is "N".
		if (index >= aduioListData.audios.length) {
			index = aduioListData.audios.length - 1;
		}
		if (aduioListData.audios[index].isFee.equals("N")) {
			isPlay = false;
		}
		return isPlay;
	}

	public boolean isMore() {
		System.out.println("pageNum =" + pageNum);
		System.out.println("aduioListData.sP =" + aduioListData.sP);
		// Returns false only when pageNum equals sP exactly.
		return pageNum == aduioListData.sP ? false : true;
	}

	/**
	 * Message codes for playFuncHandler: 1 and 2 toggle playback, 3 shows the network dialog and 4
	 * dismisses it.
	 */
	public static final int HAVENETWORK_TO_DISDIALOG = 4;
	public static final int NONETWORK_TO_DIALOG = 3;
	public static final int HAVENETWORK_TO_START = 2;
	public static final int NONETWORK_TO_PAUSE = 1;

	// 将音文下载到本地
	public void loadAudio() {
		DBAdapter db = DBAdapter.getInstance();
		// A record is added only when neither a whole-book download of this book nor a row for
		// this file exists. The size is parsed from the info's size string, the cover is cached,
		// and the download service is started.
		if (!db.existDownLoderRecordAllBookID(productId)
				&& !db.existDownLoderRecord(audioId)) {
			TDownloadRecordData _downLoadRecord = new TDownloadRecordData();
			_downLoadRecord.bookId = productId;
			_downLoadRecord.bookname = productName;
			_downLoadRecord.volumenum = volumenum;
			_downLoadRecord.author = audioInfoData.nowPlay.author;
			_downLoadRecord.fileId = audioId;
			_downLoadRecord.filename = audioInfoData.nowPlay.audioName;
			_downLoadRecord.filesize = Float
					.parseFloat(audioInfoData.nowPlay.size);
			_downLoadRecord.all = AllState.SINGLE;
			_downLoadRecord.downsize = 0;
			_downLoadRecord.status = 0;
			_downLoadRecord.url = "";
			_downLoadRecord.alltime = audioInfoData.nowPlay.time;
			_downLoadRecord.coverurl = cover;
			db.insertDownloadRecord(_downLoadRecord);
			IconManager.getInstance().saveListenCollectDownloadImage(
					_downLoadRecord.coverurl);
			startService();
			gotoToast(this, _downLoadRecord.filename + "已添加至下载列表");
		} else {
			gotoToast(this,
					getResources().getString(R.string.already_loaded));
		}
	}

	private void startService() {
		// 启动后台下载服务
		Intent tempServiceIntent = new Intent(this,
				AudioDownLoadService.class);
		startService(tempServiceIntent);
	}

	@Override
	public void gotoLoadingList() {
		Intent intentLoadingList = new Intent(PlayFunc.this, DownLoadView.class);
		intentLoadingList.putExtra("index", 1);
		this.startActivity(intentLoadingList);
	}

	@Override
	public void payOverResponce(int type, Object object) {
		// Only a type 1 result whose object is Boolean true counts as paid. It marks the episode
		// recorded in m_type as playable and sends message 1 to TData.ProductHandler.
		if (type == 1 && (Boolean) object) {
			switch (m_type) {
			case 1:
				audioInfoData.oldPlay.isFee = true;
				break;
			case 2:
				audioInfoData.nextPlay.isFee = true;
				break;
			default:
				break;
			}
			TData.getInstance().ProductHandler
					.sendEmptyMessage(1);
		}
	}

	public boolean isDataNull() {
		return audioInfoData == null ? true : false;
	}

	// 发送播放长时间
	private void sendPlayLongTime() {
		// Both helpers send STARTPLAYLONGTIME to ContainerService; this one adds KEY
		// END_PLAYLONGTIME to close the span, and setPlayStartTime sends no key to open one.
		Intent intent = new Intent(PlayFunc.this, ContainerService.class);
		intent.setAction("STARTPLAYLONGTIME");
		intent.putExtra("KEY", "END_PLAYLONGTIME");
		startService(intent);
	}

	private void setPlayStartTime() {
		Intent intent = new Intent(PlayFunc.this, ContainerService.class);
		intent.setAction("STARTPLAYLONGTIME");
		startService(intent);
	}

	@Override
	public void okResponse() {
		finish();
	}

	// ====================支付回调===================
	public void gotoPay() {
		Log.e(TAG, "gotoPay ");
		// Buys the book held in TData.productInfoData, not this class's productId. The result
		// arrives in buyProductResponse, which hides the waiting indicator.
		onWaitting();
		BuyProductConn.getInstanct().getBuyProductData(
				TData.getInstance().LoginName,
				TData.getInstance().productInfoData.id, PlayFunc.this,
				isWifi(PlayFunc.this));
	}

	@Override
	public void BackCallbackResponse(int type) {
		Log.e(TAG, "type = " + type);
		if (type == BackDialog.PAYXM) {
			gotoPay();
		}
	}

	@Override
	public void buyProductResponse(TBuyProductData response, boolean isTimeOut) {
		Log.e(TAG, "buyProductResponse ");
		unWaitting();
		if (response != null) {
			// The result text is shown in every case. response.type must be numeric or parseInt
			// throws, and type 0 is treated as a successful purchase, like payOverResponce.
			int type = Integer.parseInt(response.type);
			gotoToast(this, response.result);
			switch (type) {
			case 0:
				switch (m_type) {
				case 1:
					audioInfoData.oldPlay.isFee = true;
					break;
				case 2:
					audioInfoData.nextPlay.isFee = true;
					break;
				default:
					break;
				}
				TData.getInstance().ProductHandler
						.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	}

	public boolean ismIsOnline() {
		return mIsOnline;
	}

	public void setmIsOnline(boolean mIsOnline) {
		this.mIsOnline = mIsOnline;
	}

	public void stopAndSaveOnPlay() {
		// 如果是主播放的释放全部数据
		HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_AUDIO);
		PlayDataManager.getInstance().resetDate();
		TData.getInstance().currentPlayAudioID = "";
		TData.getInstance().currentPlayBookID = "";
	}

	/**
	 * Resets every field to its starting value, including page 1 and QXindex 0, and then stops and
	 * clears the shared player state.
	 */
	public void reSetPlayData() {
		// 播放音频Id
		audioId = "";
		// 封面URL
		cover = "";
		// 图书Id
		productId = "";
		// 图书名字
		productName = "";
		// 开始时间秒数
		seconds = "";
		// 是否来自下载,本地文件
		local = "";
		// 包含第一集第二集。。。
		volumenum = "";
		// 播放歌曲相关，操作界面信息
		audioInfoData = null;
		// 歌曲的总时长（秒）
		maxSeconds = 0;
		// 待支付的集
		m_type = 0;
		// 更新完成的百分比（没进行拖动时）
		progress = 0;
		// 下载的记录表 更新播放相关信息
		mDownLoadRecordData = null;
		// 是否可以跳转下一集
		nextIsOk = true;
		// 是否本地or在线
		mIsOnline = false;
		// 当前播放的播放列表
		adapter = null;

		pageNum = 1;

		aduioListData = null;
		playingNum = null;

		guessadapter = null;

		downLoader = null;
		
		QXindex = 0;
		// 停止播放并重置数据
		stopAndSaveOnPlay();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the progress timer stops its thread from posting ticks to this activity once
		// it is destroyed.
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}
		super.onDestroy();
	}

}
