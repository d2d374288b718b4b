/*
 * Holds the state of the story now playing in one shared instance: the book and programme details
 * set by callers, a request for play info, and the saved play position. getAudioInfo sends the
 * request, and playAudioInfoResponse passes the result to the AudioPlayCallback. It then starts
 * HxzMediaPlayer on a URL or on a downloaded file, at a start offset taken from setSeconds. While
 * auto-save runs, the position is written to the database through DBAdapter on every second
 * playing tick. The constructor also publishes a Handler in TData.playHandler that turns messages
 * 1 and 2 into ContainerService starts.
 */
package com.elmevia.hxzts.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayAudioInfoData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.net.protocol.AudioPlayCallback;
import com.elmevia.hxzts.net.protocol.PlayAudioInfoCallback;
import com.elmevia.hxzts.net.protocol.PlayAudioInfoConn;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.service.ContainerService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：获取播放时需要的资料类
 */
public class PlayDataManager implements PlayAudioInfoCallback {
	private static final String Tag = TagUtil.getTag(PlayDataManager.class);
	/**
	 * Created lazily by getInstance without locking; resetDate clears it so that the next call
	 * builds a fresh object.
	 */
	private static PlayDataManager instance = null;
	private AudioPlayCallback callback; // 把下载的节目传到AudioPlay页面进行缓存的回调
	private String m_strAudioId = ""; // 音频ID
	private String m_strCover = ""; // 用于存储历史记录来调用书籍的封面

	private String m_strProductId = ""; // 故事书的ID
	private String m_strProductName = ""; // 故事书的名称
	/**
	 * Either a plain integer or a value with a colon; only the online branch of
	 * playAudioInfoResponse passes it through timeFormat.
	 */
	private String m_strSeconds = ""; // 掉线或播放上次的停止毫秒数
	private String m_strAudioName = ""; // 节目名称
	private String m_strAuthor = ""; // 播讲人

	private String m_strTime = ""; // 播放的时间
	private String m_volumnNum = "";// 播放卷数
	private TPlayAudioInfoData m_objAudioInfoData; // 配音的信息数据

	private boolean m_bLocal = false; // 判断是不是从下载列表播放的
	/**
	 * Copied from getAudioInfo and passed to the online play call.
	 */
	private boolean m_bWifi = false;
	/**
	 * Null while auto-save is off; stopAutoSave sets it to null because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer mTimer; // 存储播放到的位置

	private int m_nNowSeconds = 0; // 故事书当前正在播放的秒数
	private int m_nMaxSeconds = 0; // 故事书的最大秒数
	/**
	 * Counts ticks while the stream player is playing; it is reset to 0 at each save and by each
	 * startAutoSave.
	 */
	private int m_nTimeNum = 0;
	/**
	 * Set only by getAudioInfo; until then savePlayPos skips the image save and the PlayHandler
	 * messages do nothing.
	 */
	private Context context;

	public static PlayDataManager getInstance() {
		if (instance == null) {
			instance = new PlayDataManager();
		}
		return instance;
	}

	private PlayDataManager() {
		// The shared handler is replaced each time an instance is built, so it belongs to the
		// newest instance.
		TData.getInstance().playHandler = PlayHandler;
	}

	public void setCallback(AudioPlayCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置节目ID
	 * 
	 * @param audioId
	 */
	public void setAudioId(String audioId) {
		this.m_strAudioId = audioId;
	}

	/**
	 * 获取得到节目的Id
	 * 
	 * @return
	 */
	public String getAudioId() {
		return this.m_strAudioId;
	}

	/**
	 * 设置书的封面 用于存放在数据库中 用来显示在历史记录中
	 * 
	 * @param cover
	 */
	public void setCover(String cover) {
		this.m_strCover = cover;
	}

	/**
	 * 获取存放到数据库中的封面
	 * 
	 * @return
	 */
	public String getCover() {
		return this.m_strCover;
	}

	/**
	 * 设置最大的秒数
	 * 
	 * @param seconds
	 */
	public void setMaxSeconds(int seconds) {
		this.m_nMaxSeconds = seconds;
	}

	/**
	 * 获取最大秒数
	 * 
	 * @return
	 */
	public int getMaxSeconds() {
		return this.m_nMaxSeconds;
	}

	/**
	 * 设置产品ID
	 * 
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.m_strProductId = productId;
	}

	/**
	 * 获取产品ID
	 * 
	 * @return
	 */
	public String getProductId() {
		return this.m_strProductId;
	}

	public void setVolumnNum(String volumnNum) {
		this.m_volumnNum = volumnNum;
	}

	public String getVolumnNum() {
		return m_volumnNum;
	}

	/**
	 * 设置产品名称
	 * 
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.m_strProductName = productName;
	}

	/**
	 * 获取产品名称
	 * 
	 * @return
	 */
	public String getProductName() {
		return m_strProductName;
	}

	/**
	 * 设置配音对象
	 * 
	 * @param objData
	 *            配音的对象
	 */
	public void setAudioInfoData(TPlayAudioInfoData objData) {
		m_objAudioInfoData = objData;
	}

	/**
	 * 获取配音对象
	 * 
	 * @return
	 */
	public TPlayAudioInfoData getAudioInfoData() {
		return m_objAudioInfoData;
	}

	/**
	 * 设置是否是本地
	 * 
	 * @param bLocal
	 */
	public void setLocal(boolean bLocal) {
		this.m_bLocal = bLocal;
	}

	/**
	 * 设置节目播放的秒数，或记录的历史
	 * 
	 * @param seconds
	 */
	public void setSeconds(String seconds) {
		this.m_strSeconds = seconds;
	}

	/**
	 * 设置节目的名称
	 * 
	 * @param audioName
	 */
	public void setAudioName(String audioName) {
		this.m_strAudioName = audioName;
	}

	/**
	 * 获取节目的名称
	 * 
	 * @return
	 */
	public String getAudioName() {
		return m_strAudioName;
	}

	/**
	 * 设置故事书的作者
	 * 
	 * @param author
	 */
	public void setAuthor(String author) {
		this.m_strAuthor = author;
	}

	/**
	 * 获取故事书的作者
	 * 
	 * @return
	 */
	public String getAuthor() {
		return m_strAuthor;
	}

	/**
	 * 设置故事书的播放时间
	 * 
	 * @param time
	 */
	public void setTime(String time) {
		this.m_strTime = time;
	}

	/**
	 * 获取故事书的播放时间
	 * 
	 * @return
	 */
	public String getTime() {
		return m_strTime;
	}

	/**
	 * 判断节目是否正在播放
	 * 
	 * @param audioId
	 * @return
	 */
	public boolean isPlaying(String audioId) {
		// Compares against the stored id, so a null argument yields false.
		return this.m_strAudioId.equals(audioId);
	}

	/**
	 * 方法介绍：结束自动保存
	 */
	public void stopAutoSave() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 方法介绍：开始自动保存 开timer 每2秒自动保存一次
	 * 
	 * @param isAudioLocal
	 */
	public void startAutoSave(boolean isAudioLocal) {
		// If the timer already exists, each call adds another one-second task to it; stopAutoSave
		// cancels all of them together.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// 计数归零
		m_nTimeNum = 0;
		// The task only posts message 1, so saving runs on the handler's thread and not on the
		// Timer's thread.
		mTimer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}

	// 自动记录
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ticks while nothing is playing neither update the position nor advance the
				// count, so a pause triggers no saves.
				if (StreamMediaPlayer.getInstance().isPlaying()) {
					m_nNowSeconds = StreamMediaPlayer.getInstance().getCurrentPosition();
					m_nTimeNum++;
					// 每2秒记录一次播放位置
					if (m_nTimeNum >= 2) {
						savePlayPos();
						m_nTimeNum = 0;
					}

				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 方法介绍：保存当前播放的节目到数据库
	 */
	private void savePlayPos() {
		TPlayRecordData objPlayRecord = new TPlayRecordData();
		objPlayRecord.bookname = m_strProductName;
		objPlayRecord.bookId = m_strProductId;
		// Without play info, the name, author and time come from the setters; with it, they come
		// from nowPlay, which must then be non-null.
		if (m_objAudioInfoData == null) {
			objPlayRecord.filename = m_strAudioName;
			objPlayRecord.author = m_strAuthor;
			objPlayRecord.alltime = m_strTime;
		} else {
			objPlayRecord.filename = m_objAudioInfoData.nowPlay.audioName;
			objPlayRecord.author = m_objAudioInfoData.nowPlay.author;
			objPlayRecord.alltime = m_objAudioInfoData.nowPlay.time;
		}
		objPlayRecord.fileId = m_strAudioId;
		// Stores the decimal text of the last position read from the player.
		objPlayRecord.playtime = m_nNowSeconds + "";
		Log.e(Tag, "data.bookname =" + objPlayRecord.bookname);
		Log.e(Tag, "data.bookId =" + objPlayRecord.bookId);
		Log.e(Tag, "data.author =" + objPlayRecord.author);
		Log.i(Tag, "插入数据库中的m_strCover:" + m_strCover);
		Log.i(Tag, "插入数据库中的m_nNowSeconds:" + m_nNowSeconds);
		objPlayRecord.url = m_strCover;
		objPlayRecord.volumenum = m_volumnNum;
		DBAdapter.getInstance().insertPlayRecord(objPlayRecord);
		// 流量的情况下保存听过内容的封面图片
		if (context != null && !TData.getInstance().isNet(context)) {
			// Runs only when a context is known and TData.isNet returns false for it.
			IconManager.getInstance().saveListenCollectDownloadImage(objPlayRecord.url);
		}
	}

	// 获取资料进行播放
	public void getAudioInfo(Context context, boolean isWifi, String url) {
		this.context = context;
		m_bWifi = isWifi;
		// Passes this object as the callback, so the result arrives in playAudioInfoResponse.
		PlayAudioInfoConn.getInstanct().getPlayAudioInfo(url, "1", this, isWifi);
	}

	public String timeFormat(String mString) {
		// Only the first two colon-separated parts are used: "3:05" gives 3 * 60 + 5 = 185,
		// returned as "185". Text without a colon comes back unchanged, and a non-numeric part
		// throws NumberFormatException.
		if (mString.contains(":")) {
			String splist[] = mString.split(":");
			int d_time = Integer.valueOf(splist[0]) * 60 + Integer.valueOf(splist[1]);
			Log.e("BD", "time = " + d_time);
			mString = new StringBuilder(String.valueOf(d_time)).toString();
		}
		return mString;
	}

	// 获取播放接口的回调
	@Override
	public void playAudioInfoResponse(TPlayAudioInfoData obj, boolean isTimeOut) {
		// A null result or a timeout stops here, with no callback, no id change and no playback.
		if (obj == null || isTimeOut) {
			return;
		}
		if (callback != null) {
			callback.audioPlay(obj);
		}
		// The id from the response replaces whatever setAudioId stored, and it is the file name
		// used in the local branch.
		m_strAudioId = obj.nowPlay.paID;
		if (!m_bLocal) { // 在线
			if (m_strSeconds != null && !m_strSeconds.equals("")) {
				long seconds = 0;
				// The offset is the formatted value divided by 8, then multiplied by 16000; e.g.
				// "3:05" gives 185 / 8 = 23.125, times 16000 = 370000.
				double min = (double) Integer.parseInt(timeFormat(m_strSeconds)) / 8;
				seconds = (long) (min * 16000);
				HxzMediaPlayer.getInstance().play(context, obj.nowPlay.playUrl, seconds, m_bWifi);
			} else {
				HxzMediaPlayer.getInstance().play(context, obj.nowPlay.playUrl, 0, m_bWifi);
			}
		} else { // 本地
			Log.e("BD", this.getClass().getSimpleName() + " : playAudioInfoResponse : file =" + AudioDownLoadUtil.getDownLoaderPath() + "/" + m_strAudioId);
			if (m_strSeconds != null && !m_strSeconds.equals("")) {
				// Here the saved value is parsed directly as an integer, without timeFormat, and
				// used as the start offset.
				HxzMediaPlayer.getInstance().play(AudioDownLoadUtil.getDownLoaderPath(), m_strAudioId, (long) Integer.parseInt(m_strSeconds));
			} else {
				HxzMediaPlayer.getInstance().play(AudioDownLoadUtil.getDownLoaderPath(), m_strAudioId, 0);
			}
		}
	}

	// 重置播放数据
	public void resetDate() {
		Log.i(Tag, "$$$$$$$$$$$$$$$$$$$$$$$");
		stopAutoSave();
		// Clearing instance makes the next getInstance build a new object; callers that still hold
		// this one keep a cleared object whose timer is stopped.
		instance = null;
		callback = null;
		m_strAudioId = "";
		m_strCover = "";
		m_strProductId = "";
		m_strProductName = "";
		m_strSeconds = "";
		m_strAudioName = "";
		m_strAuthor = "";
		m_strTime = "";
		m_volumnNum = "";
		m_bLocal = false;
		m_bWifi = false;
		m_nNowSeconds = 0;
		m_nMaxSeconds = 0;
		m_objAudioInfoData = null;
		m_nTimeNum = 0;
	}

	/**
	 * Reached through TData.playHandler; message 1 starts the service with the end extra, and
	 * message 2 starts it without that extra.
	 */
	private Handler PlayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				sendPlayLongTime();
				break;
			case 2:
				setPlayStartTime();
				break;
			default:
				break;
			};
			super.handleMessage(msg);
		};
	};

	private void setPlayStartTime() {
		if (context != null) {
			Intent service = new Intent(context, ContainerService.class);
			service.setAction("STARTPLAYLONGTIME");
			context.startService(service);
		}
	}

	private void sendPlayLongTime() {
		if (context != null) {
			Intent service = new Intent(context, ContainerService.class);
			service.setAction("STARTPLAYLONGTIME");
			// Both starts use the same action, and only this KEY extra tells the end request
			// apart.
			service.putExtra("KEY", "END_PLAYLONGTIME");
			context.startService(service);
		}
	}
}
