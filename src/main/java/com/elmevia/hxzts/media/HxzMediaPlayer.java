/*
 * Routes playback commands to one of two singleton engines. Radio goes to RadioPlayer, while
 * streamed audio and local files both go to StreamMediaPlayer. m_nMediaType remembers which kind
 * was started last, so each play variant can shut down the other engine before switching, and
 * seekTo can ignore non-local playback. Pause, start, position and buffer queries always go to
 * StreamMediaPlayer whatever the type.
 */
package com.elmevia.hxzts.media;

import android.content.Context;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.media.radio.RadioPlayer;
import com.elmevia.hxzts.media.radio.RadioResultPlay;

public class HxzMediaPlayer {

	/**
	 * 广播播放
	 */
	public static final int MEDIA_RADIO = 1;
	/**
	 * 音频播放
	 */
	public static final int MEDIA_AUDIO = 2;
	/**
	 * 本地播放
	 */
	public static final int MEDIA_LOCAL = 3;
	/** 记录当前播放的类型 **/
	private int m_nMediaType = 0;

	private HxzMediaPlayer() {

	}

	private static HxzMediaPlayer instance = null;

	/**
	 * 获取实例子
	 * 
	 * @return
	 */
	public static HxzMediaPlayer getInstance() {
		// Created lazily on the first call, with no locking around the check.
		if (instance == null) {
			instance = new HxzMediaPlayer();
		}
		return instance;
	}

	public int getM_nMediaType() {
		return m_nMediaType;
	}

	public void setM_nMediaType(int type) {
		this.m_nMediaType = type;
	}

	/**
	 * 电台播放
	 * 
	 * @param mediaUrl
	 * @param callBack
	 */
	public void play(Context context, String mediaUrl, boolean isWifi,
			RadioResultPlay callBack) {
		// Switching into radio closes the stream player. The start time is stored by the
		// STARTRADIOLONGTIME command that follows, after an earlier listening report.
		if (m_nMediaType != HxzMediaPlayer.MEDIA_RADIO) {
			// 关闭音频的播放
			StreamMediaPlayer.getInstance().close();
		}
		m_nMediaType = HxzMediaPlayer.MEDIA_RADIO;
		RadioPlayer.getInstance().play(context, mediaUrl, isWifi, callBack);

	}

	/**
	 * 当前是否为音频或本地播放
	 * 
	 * @return
	 */
	public boolean play() {
		if (m_nMediaType == HxzMediaPlayer.MEDIA_AUDIO
				|| m_nMediaType == HxzMediaPlayer.MEDIA_LOCAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 播放音频media
	 * 
	 * @param mediaUrl
	 */
	public void play(Context context, String mediaUrl, long pos, boolean isWifi) {
		Log.i("", "pos:" + pos);
		// Radio is stopped whenever the previous type was not streamed audio, so replaying a
		// stream restarts it without touching the radio again.
		if (m_nMediaType != HxzMediaPlayer.MEDIA_AUDIO) {
			// 关闭广播的播放
			RadioPlayer.getInstance().stop(null);
		}
		m_nMediaType = HxzMediaPlayer.MEDIA_AUDIO;
		StreamMediaPlayer.getInstance().playMedia(context, mediaUrl, pos,
				isWifi);
	}

	/**
	 * 播放本地文件
	 * 
	 * @param mediaPath
	 * @param mediaFile
	 * @param pos
	 */
	public void play(String mediaPath, String mediaFile, long pos) {
		System.out.println("本地音频播放");
		// Records the file name and the PlayDataManager product id in the shared TData as the
		// current audio and book before playback begins.
		TData.getInstance().currentPlayAudioID = mediaFile;
		TData.getInstance().currentPlayBookID = PlayDataManager.getInstance().getProductId();
		if (m_nMediaType != HxzMediaPlayer.MEDIA_LOCAL) {
			// 关闭广播的播放
			RadioPlayer.getInstance().stop(null);
		}
		m_nMediaType = HxzMediaPlayer.MEDIA_LOCAL;
		// pos is narrowed to int and treated as seconds; StreamMediaPlayer seeks to pos*1000 ms.
		StreamMediaPlayer.getInstance().playDownloadFile(mediaPath, mediaFile,
				(int) pos);

	}

	/**
	 * 拖动到特定的位置
	 * 
	 * @param pos
	 *            s 秒
	 */
	public void seekTo(int pos) {
		// Only local files are seekable here; for radio and streamed audio the call does nothing.
		if (m_nMediaType == HxzMediaPlayer.MEDIA_LOCAL) {
			StreamMediaPlayer.getInstance().seekTo(pos);
		}
	}

	/**
	 * 关闭
	 * 
	 * @param type
	 */
	public void stop(int type) {
		// The radio end time is stored before the message is sent, so it is already set when
		// RadioHandler handles message 1. Any other type, MEDIA_LOCAL included, matches neither
		// branch and stops nothing.
		if (type == HxzMediaPlayer.MEDIA_RADIO) {
			RadioPlayer.getInstance().stop();
			// 电台播放结束_，记录结束播放的时间
			TData.getInstance().radioEndTime = System.currentTimeMillis();
			// 发送广播统计
			TData.getInstance().RadioHandler.sendEmptyMessage(1);
		} else if (type == HxzMediaPlayer.MEDIA_AUDIO) {
			// 音频的播放结束
			// 发送广播、音频、本地的统计
			TData.getInstance().playHandler.sendEmptyMessage(1);
			StreamMediaPlayer.getInstance().close();
		}
	}

	/**
	 * 是否正在播放
	 * 
	 * @return
	 */

	public boolean isPlaying(int type) {
		if (type == HxzMediaPlayer.MEDIA_RADIO) {
			return RadioPlayer.getInstance().isPlaying();
		} else if (type == HxzMediaPlayer.MEDIA_AUDIO) {
			// Streamed audio and local files share StreamMediaPlayer, so both report the same
			// player state.
			return StreamMediaPlayer.getInstance().isPlaying();
		} else if (type == HxzMediaPlayer.MEDIA_LOCAL) {
			return StreamMediaPlayer.getInstance().isPlaying();
		} else {
			return false;
		}

	}

	/***
	 * 获取音频播放位置
	 */
	public int getCurrentPosition() {
		// The result is in seconds; while streaming, StreamMediaPlayer adds the durations of
		// earlier segments.
		return StreamMediaPlayer.getInstance().getCurrentPosition();
	}

	/**
	 * 获取缓冲进度
	 */
	public int getBufferPercent() {
		return StreamMediaPlayer.getInstance().getBufferPercent();

	}

	/** 暂停 */
	public void pause() {
		StreamMediaPlayer.getInstance().pause();
	}

	/** 开始 */
	public void start() {
		StreamMediaPlayer.getInstance().start();
	}
}
