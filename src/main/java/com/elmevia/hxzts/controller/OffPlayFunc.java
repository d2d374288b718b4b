/*
 * Drives offline playback of downloaded audio for a screen whose subclass supplies the UI through
 * abstract callbacks. playInit takes the episode from the launching Intent, or from
 * PlayDataManager when the Intent has no audioId, and parses the minutes:seconds length into
 * maxSeconds. It then starts HxzMediaPlayer on the download folder and starts a one-second timer.
 * Each tick goes through the Handler to redraw progress and play time. Previous and next episode
 * are found by fileId in TData's offRecordData array, and each switch repeats the same sequence:
 * stop auto-save, copy the metadata into PlayDataManager, parse the length, call initPlayInfo,
 * play from zero and restart the timer. The StreamMediaPlayer callback registered in the
 * constructor moves on to the next episode.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayAudioInfoData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.logic.TagUtil;
import com.elmevia.hxzts.media.HxzMediaPlayer;
import com.elmevia.hxzts.media.ResultPlay;
import com.elmevia.hxzts.media.StreamMediaPlayer;
import com.elmevia.hxzts.service.AudioDownLoadUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 离线播放界面方法基类
 */
public abstract class OffPlayFunc extends MainFunc implements ResultPlay {

    static String TAG = "OffPlayFunc";
    /**
     * Built by TagUtil for this class; the audioId-restore messages in playInit use TAG instead.
     */
    private static final String Tag = TagUtil.getTag(OffPlayFunc.class);
    private String audioId = "";//专辑id
    private String cover = "";//图片
    private String productId = "";//家长id
    private String productName = "";//产品名称
    private String seconds = "";//历史秒
    /**
     * A non-empty value makes seekTo jump by seconds; an empty or null value makes it restart the
     * stream at a computed byte offset.
     */
    private String local = "";//是否是点播的数据
    private String author = "";//主播
    private String volumenum = "";//期号
    /**
     * Expected as "minutes:seconds", for example "03:25", which is parsed into maxSeconds.
     */
    private String max = "";//总时长
    private String audioname = "";//节目名称
    /**
     * 播放的信息
     */
    private TPlayAudioInfoData audioInfoData;
    /**
     * 拖动条的位置
     */
    private int progress;
    /**
     * 一集音频总时长
     */
    private int maxSeconds;
    /**
     * 刷新进度的定时器
     */
    private Timer mTimer;


    public OffPlayFunc() {
        // Registers this object so that the stream player's resultPlayType callbacks reach it;
        // code 2 advances to the next episode.
        StreamMediaPlayer.getInstance().regCall(this);
    }

    /**
     * 初始化播放
     */
    public void playInit() {
        // Intent extras overwrite every field, so an extra that is missing leaves the field null;
        // the getters below turn null into "".
        Intent intent = getIntent();
        audioId = intent.getStringExtra("audioId");
        cover = intent.getStringExtra("cover");
        productId = intent.getStringExtra("productid");
        productName = intent.getStringExtra("productname");
        seconds = intent.getStringExtra("seconds");
        local = intent.getStringExtra("type");
        max = intent.getStringExtra("max");
        author = intent.getStringExtra("author");

        Log.e(Tag, "author = " + author);
        audioname = intent.getStringExtra("audioname");
        volumenum = intent.getStringExtra("volumenum");

        System.out.println("audioId =" + audioId);
        System.out.println("cover =" + cover);
        System.out.println("local =" + local);

        //重新赋值
        if (audioId != null && !audioId.equals("")) {
            System.out.println("audioId != null || audioId != ");
            // Auto-save stops before the shared state is overwritten; go() restarts it once the
            // new episode is set.
            PlayDataManager.getInstance().stopAutoSave();
            PlayDataManager.getInstance().setAudioId(audioId);
            PlayDataManager.getInstance().setCover(cover);
            PlayDataManager.getInstance().setProductId(productId);
            PlayDataManager.getInstance().setProductName(productName);
            PlayDataManager.getInstance().setAudioName(audioname);
            PlayDataManager.getInstance().setAuthor(author);
            PlayDataManager.getInstance().setTime(max);
            PlayDataManager.getInstance().setVolumnNum(volumenum);

            if (!TextUtils.isEmpty(max)) {
                String[] time = max.split(":");
                Log.i("", "max:" + max);
                // max must have integer minute and second parts split by a colon; any other form
                // makes parseInt or time[1] throw.
                maxSeconds = (Integer.parseInt(time[0]) * 60) + Integer.parseInt(time[1]);
                PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
            }
            initPlayInfo();

            // Resumes from the saved "seconds" extra, which must be an integer string; without it
            // playback starts at 0.
            if (seconds != null) {
                HxzMediaPlayer.getInstance().play(AudioDownLoadUtil.getDownLoaderPath(), audioId, Integer.parseInt(seconds));
            } else {
                HxzMediaPlayer.getInstance().play(AudioDownLoadUtil.getDownLoaderPath(), audioId, 0L);
            }
            go();//开启定时器
        } else {
            // Restore path: fields are reloaded from PlayDataManager only when it holds an
            // audioId; otherwise they keep the Intent values.
            audioId = PlayDataManager.getInstance().getAudioId();
            if (audioId == null || audioId.equals("")) {
                Log.e(TAG, "audioId = null");
            } else {
                Log.e(TAG, "audioId = " + audioId);
                audioId = PlayDataManager.getInstance().getAudioId();
                cover = PlayDataManager.getInstance().getCover();
                productId = PlayDataManager.getInstance().getProductId();
                productName = PlayDataManager.getInstance().getProductName();
                max = PlayDataManager.getInstance().getTime();
                author = PlayDataManager.getInstance().getAuthor();
                audioname = PlayDataManager.getInstance().getAudioName();
                volumenum = PlayDataManager.getInstance().getVolumnNum();
            }
            //有总时长时才继续
            if (!TextUtils.isEmpty(max)) {
                String[] time = max.split(":");
                maxSeconds = (Integer.parseInt(time[0]) * 60) + Integer.parseInt(time[1]);
                PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
                //调用播放
                initPlayInfo();
                go();//开启定时器
            }
        }
    }

    /**
     * 初始化播放信息
     */
    abstract public void initPlayInfo();

    /**
     * 获得节目名称
     *
     * @return
     */
    public String getAudioName() {
        return audioname != null ? audioname : "";
    }

    public String getAuthor() {
        return author != null ? author : "";
    }

    /**
     * 获得播放时间
     *
     * @return
     */
    public String getTotalTime() {
        return max != null ? max : "";
    }

    /**
     * 获取图片
     *
     * @return
     */
    public Bitmap getCoverBitmap() {
        return BitmapFactory.decodeFile(IconManager.getInstance().getIcon(cover));
    }

    /**
     * 是否是第一集
     *
     * @return
     */
    public boolean isFrist() {
        // True only when playback info exists and the previous episode id is null, "" or "0".
        if (audioInfoData != null
                && (audioInfoData.oldPlay.paID == null
                || audioInfoData.oldPlay.paID.equals("")
                || audioInfoData.oldPlay.paID.equals("0"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是最后一集
     *
     * @return
     */
    public boolean isLast() {
        // Same test as isFrist, applied to the next episode's id.
        if (audioInfoData != null
                && (audioInfoData.nextPlay.paID == null
                || audioInfoData.nextPlay.paID.equals("")
                || audioInfoData.nextPlay.paID.equals("0"))) {
            return true;
        }
        return false;
    }

    /**
     * 开启每秒刷新进度的定时器
     */
    private void go() {
        // Cancelling any earlier timer keeps a single tick source when episodes change.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The task only posts a message, so the subclass's progress callbacks run on the Handler's
        // thread rather than the timer's own thread; the first tick comes after 1000 ms and the
        // rest every 1000 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(STOP_RESET);
            }
        }, 1000, 1000);
        PlayDataManager.getInstance().startAutoSave(false);
    }

    /**
     * The only message code the Handler acts on; the timer sends it every second.
     */
    public static final int STOP_RESET = 1;
    /**
     * 通知类
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_RESET:
                    // Ticks are ignored while paused, so the bar and the time label stay frozen.
                    if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {
                        int pos = HxzMediaPlayer.getInstance().getCurrentPosition();
                        int pos1 = HxzMediaPlayer.getInstance().getBufferPercent();

                        float progress1 = 0;
                        // A buffer value of exactly 1 fills the secondary bar; any other value is
                        // divided by maxSeconds before it is scaled to a percentage.
                        if (pos1 == 1) {
                            progress1 = 1.0f;
                        } else {
                            progress1 = (float) pos1 / (float) maxSeconds;
                        }

                        float progress = (float) pos / (float) maxSeconds;
                        String playtime = "";

                        // Position is treated as seconds and shown as zero-padded mm:ss, for
                        // example 125 gives min 2, sec 5 and then "02:05", and 725 gives "12:05".
                        // Minutes above 99 print in full.
                        int min = pos / 60;
                        int sec = pos % 60;
                        if (sec < 10) {
                            if (min < 10) {
                                playtime = "0" + min + ":0" + sec;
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
                        updateProgressSecondBarAndPlayTime((int) (progress1 * 100), playtime);
                        // While the user drags the handle, the primary bar is not moved, so the
                        // drag is not overwritten.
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
     * 设置拖动条
     */
    public abstract void seekBarTo(int process);

    /**
     * 显示秒表
     */
    public abstract void updateProgressSecondBarAndPlayTime(int s, String playtime);

    /**
     * 更新播放类型
     */
    public abstract void updatePlayType(boolean isPlaying);

    /**
     * 拖动条改变事件
     */
    public void updateProgress(int progess) {
        // The drag value is kept only while streaming is in the PLAYING state; otherwise progress
        // keeps its last value.
        if (StreamMediaPlayer.Status.PLAYING.equals(StreamMediaPlayer.getInstance().getState())) {
            progress = progess;
        }
    }

    /**
     * 按下拖动条
     */
    public void onSeekBarhandlerDown() {
        // Raising this flag stops the timer ticks from moving the bar during the drag.
        StreamMediaPlayer.getInstance().setHandlerSliding(true);
    }

    /**
     * 放开拖动条
     */
    public void onSeekBarhandlerUp() {
        StreamMediaPlayer.getInstance().setHandlerSliding(false);
        // When streaming is playing, the stored percentage is applied as a seek; otherwise the bar
        // is only redrawn at it.
        if (StreamMediaPlayer.Status.PLAYING.equals(StreamMediaPlayer.getInstance().getState())) {
            seekTo(progress);//播放进度
        } else {
            seekBarTo(progress);
        }
    }

    /**
     * 播放上一首
     */
    public void prePlayClick() {
        // getAudioIndex returns -1 when the id is not in the list, which becomes -2 here and shows
        // the first-episode toast.
        int playPosition = getAudioIndex(audioId);
        Log.i(Tag, "playPosition:" + playPosition);
        --playPosition;

        if (playPosition < 0) {
            gotoToast(OffPlayFunc.this, "当前已经是第一集。");
        } else {
            //播放上一首
            audioId = TData.getInstance().offRecordData[playPosition].fileId;
            audioname = TData.getInstance().offRecordData[playPosition].filename;
            max = TData.getInstance().offRecordData[playPosition].alltime;

            // Only audioId, audioname and max change; cover, product, author and issue number
            // carry over from the current episode.
            PlayDataManager.getInstance().stopAutoSave();
            PlayDataManager.getInstance().setAudioId(audioId);
            PlayDataManager.getInstance().setCover(cover);
            PlayDataManager.getInstance().setProductId(productId);
            PlayDataManager.getInstance().setProductName(productName);
            PlayDataManager.getInstance().setAudioName(audioname);
            PlayDataManager.getInstance().setAuthor(author);
            PlayDataManager.getInstance().setTime(max);
            PlayDataManager.getInstance().setVolumnNum(volumenum);

            String[] time = max.split(":");
            maxSeconds = (Integer.parseInt(time[0]) * 60) + Integer.parseInt(time[1]);
            PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
            initPlayInfo();
            PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
            HxzMediaPlayer.getInstance().play(AudioDownLoadUtil.getDownLoaderPath(), audioId, 0L);
            // Marks the new file as current in the offline download records before the timer
            // restarts.
            setCurrentPlayImg(productId, audioId);
            go();
            updatePlayType(true);
        }
    }

    /**
     * 更改显示当前播放的图片
     *
     * @param pId
     * @param fId
     */
    private void setCurrentPlayImg(String pId, String fId) {
        DBAdapter.getInstance().updateOffLineDownLoadRecord(pId, fId);
    }

    /**
     * 暂停播放
     */
    public void playClick() {
        // Toggles between pause and resume and tells the subclass which icon state to show.
        if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {
            HxzMediaPlayer.getInstance().pause();
            updatePlayType(false);
        } else {
            HxzMediaPlayer.getInstance().start();
            updatePlayType(true);
        }
    }

    /**
     * 更新播放状态
     */
    public void updatePlay() {
        if (HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)) {
            updatePlayType(true);
        } else {
            updatePlayType(false);
        }
    }

    @Override
    public void resultPlayType(int nPlayType) {
        // Only code 2, sent when an episode finishes, is handled; it moves to the next episode.
        switch (nPlayType) {
            case 2:// 播放下集
                //播放下一首
                Log.e(Tag, "播放下一集");
                nextPlayClick();
                break;
        }
    }

    /**
     * 播放下一首
     */
    public void nextPlayClick() {
        //下一首
        int playPosition = getAudioIndex(audioId);
        // An id not found in the list gives -1, which becomes 0 here, so the first episode is
        // played.
        ++playPosition;

        if (playPosition >= TData.getInstance().offRecordData.length) {
            // At the end of the list playback does not advance; updatePlay syncs the play/pause
            // state with the player.
            gotoToast(OffPlayFunc.this, "当前已经是最后一集。");
            updatePlay();
        } else {

            //播放下一首
            audioId = TData.getInstance().offRecordData[playPosition].fileId;
            audioname = TData.getInstance().offRecordData[playPosition].filename;
            max = TData.getInstance().offRecordData[playPosition].alltime;

            DBAdapter.getInstance().getPlayRecord(productId);

            PlayDataManager.getInstance().stopAutoSave();
            PlayDataManager.getInstance().setAudioId(audioId);
            PlayDataManager.getInstance().setCover(cover);
            PlayDataManager.getInstance().setProductId(productId);
            PlayDataManager.getInstance().setProductName(productName);
            PlayDataManager.getInstance().setAudioName(audioname);
            PlayDataManager.getInstance().setAuthor(author);
            PlayDataManager.getInstance().setTime(max);
            PlayDataManager.getInstance().setVolumnNum(volumenum);

            String[] time = max.split(":");
            maxSeconds = (Integer.parseInt(time[0]) * 60) + Integer.parseInt(time[1]);
            PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
            initPlayInfo();
            PlayDataManager.getInstance().setMaxSeconds(maxSeconds);
            HxzMediaPlayer.getInstance().play(AudioDownLoadUtil.getDownLoaderPath(), audioId, 0L);
            setCurrentPlayImg(productId, audioId);
            go();
            updatePlayType(true);
            // Also notifies the download-list screen so that it can show the new current item.
            reFreshLoadFileList();
        }
    }

    /**
     * 播放下一首更新列表
     */
    private void reFreshLoadFileList() {
        // The list screen's handler is only present while that screen has registered it; message
        // code 1 asks it to refresh.
        if (null != TData.getInstance().DownLoadFileListHandler) {
            TData.getInstance().DownLoadFileListHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 设置播放位置
     *
     * @param progress 位置
     */
    public void seekTo(int progress) {
        // Converts a 0–100 percentage into seconds, for example 50% of 205 gives 102. A result
        // equal to maxSeconds, as at 100%, is ignored.
        int posSeconds = (int) (((float) (progress / 100.0)) * (float) maxSeconds);
        if (posSeconds < maxSeconds) {
            if (local != null && !local.equals("")) {
                HxzMediaPlayer.getInstance().seekTo(posSeconds);
            } else {
                //按秒数换算出数据的字节位置后重新播放
                double d = posSeconds / 8.0;
                long r = (long) (16000.0 * d);
                HxzMediaPlayer.getInstance().play(this, audioInfoData.nowPlay.playUrl, r, false);
            }
        }
    }

    /**
     * 获取当前audioId在本地播放数据中的位置。
     *
     * @param audioId
     * @return
     */
    private int getAudioIndex(String audioId) {
        // Linear scan that stops at the first match. Each fileId must be non-null, because equals
        // is called on it.
        int j = -1;
        for (int i = 0; i < TData.getInstance().offRecordData.length; i++) {
            if (TData.getInstance().offRecordData[i].fileId.equals(audioId)) {
                j = i;
                break;
            }
        }
        return j;
    }

    /**
     * 结束离线播放。
     */
    public void stopAndSaveOffPlay() {
        // Full shutdown: stops audio, drops the timer, clears PlayDataManager's state and turns
        // off the offline-playing flag.
        HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_AUDIO);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        PlayDataManager.getInstance().resetDate();
        TData.getInstance().bOffPlaying = false;
    }

    @Override
    protected void onDestroy() {
        // Only the timer is stopped here, so the audio keeps playing after the screen is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
