/*
 * Runs the audio playback screen. It shows now-playing details, transport buttons, a seek bar and
 * a three-page pager (guess list, playback info, episode list) with a sliding indicator line.
 * Playback logic lives in the PlayFunc superclass, which drives this class through overridden
 * hooks such as initPlayInfo, updatePlayType, seekBarTo, load/unLoad and updatePlayList. onCreate
 * builds the indicator, the pager and the buttons before playInit and updatePlay run, because
 * those hooks write into views found in those steps. Shared state goes through the TData
 * singleton: onResume publishes mHandler as playOnlineHandler, so a STOP_RESET message triggers
 * stopAndSaveOnPlay.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.PlayFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.ContextPagerAdapter;
import com.elmevia.hxzts.list.PlayListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.PlayMediaDialog;
import com.elmevia.hxzts.window.PlayProgress;
import com.elmevia.hxzts.window.TimeExitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：播放页面类
 */
public class Play extends PlayFunc implements View.OnClickListener, BackCallback {

    /**
     * In init its id is replaced with 1; onClick switches on these reassigned ids (1, 3, 4, 5, 6,
     * 7), not on layout ids.
     */
    private ImageView BackButton = null;

    private TextView audioName = null;

    private TextView author = null;

    private ImageView bookCover = null;

    private SeekBar mSeekBar = null;

    private ImageView previousButton = null;

    private ImageView playButton = null;

    private ImageView nextButton = null;

    private ImageView loadButton = null;

    /**
     * Title text starts as the plain label and is replaced by setOnlineText with an online or
     * local suffix.
     */
    private TextView topbar1_tv1 = null;

    private TextView currrentTime = null;

    private TextView totalTime = null;

    private ImageView mTimeExit = null;

    /**
     * Page order is fixed: 0 guess grid, 1 playback info, 2 episode list; init and initMessageView
     * look views up by these indices.
     */
    private List<View> Views = null;

    private ImageView playSwitchLine = null;
    // 底部加载更多
    public View mMore = null;
    // 播放列表
    private ListView mListView = null;

    /**
     * Pixel width of the switchlines drawable, read once in initSwicthView.
     */
    private int bmpW;// 滑动条宽度

    /**
     * Left margin that centres the indicator inside one third of the screen width.
     */
    private int offset = 0;// 动画图片偏移量

    /**
     * Starts at 1 to match setCurrentItem(1); onPageSelected uses it as the start position of the
     * indicator animation.
     */
    private int currIndex = 1;// 当前页卡编号

    /**
     * Loading indicator on the info page, shown by load and hidden by unLoad.
     */
    private PlayProgress playProgress;

    private ViewPager contextPager;

    /**
     * Message code handled by mHandler, which other code reaches through TData.playOnlineHandler.
     */
    public static final int STOP_RESET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Small displays get the play2 layout; both layouts must carry the same view ids, since
        // everything later is found by id.
        if (TData.getInstance().DisplayMetricsType == TData.getInstance().DisplayMetricsSmall) {
            setContentView(R.layout.play2);
        } else {
            setContentView(R.layout.play);
        }

        getWindow().setBackgroundDrawable(null);

        // InitViewPager must run before init, because init reads Views.get(1); playInit and
        // updatePlay come last since their callbacks write into these views.
        initSwicthView();

        InitViewPager();

        init();

        playInit(getIntent());

        updatePlay();

    }

    protected void onNewIntent(Intent intent) {
        // Only an intent naming an episode resets the player; without one (the navigation's play
        // button) the current episode plays on.
        if (intent.getStringExtra("audioId") != null)
            reSetPlayData();

        // Stored before playInit reads getIntent(); otherwise the previous intent would be read
        // again.
        setIntent(intent);

        playInit(getIntent());

        updatePlay();

        // Returns to the info page; when the page actually changes, onPageSelected moves the
        // indicator.
        contextPager.setCurrentItem(1);

        super.onNewIntent(intent);
    }

    // 初始化ViewPage
    private void InitViewPager() {
        LayoutInflater mInflater = getLayoutInflater();

        Views = new ArrayList<View>();
        // The inflation order here sets the page indices used everywhere else.
        Views.add(mInflater.inflate(R.layout.hxzlayplayguess, null));
        Views.add(mInflater.inflate(R.layout.hxzlayplaymessage, null));
        Views.add(mInflater.inflate(R.layout.hxzlayplaylist, null));

        contextPager = (ViewPager) findViewById(R.id.ContextPager);
        contextPager.setAdapter(new ContextPagerAdapter(Views));
        // The listener is attached after this call, so the initial selection animates nothing;
        // initSwicthView places the indicator instead.
        contextPager.setCurrentItem(1);
        contextPager.setOnPageChangeListener(new ContextPageChangeListener());

        initMessageView();
    }

    // 初始化主播放页面
    private void initMessageView() {
        mListView = (ListView) Views.get(2).findViewById(R.id.PlayListView);

        // Added before any adapter is set, which older ListView versions require; the adapter
        // arrives later through updatePlayList.
        mListView.addFooterView(initFooterView());

        mListView.setOnScrollListener(new onScollerDownList());

        mListView.setOnItemClickListener(new onItemClickListener());

        //初始化猜你喜欢
        mGridView=(GridView)Views.get(0).findViewById(R.id.playGuessView);
        mGuessImageView=(ImageView)Views.get(0).findViewById(R.id.guessdataexception);
    }

    public View initFooterView() {
        // The same instance is kept in mMore so later removeFooterView calls remove exactly this
        // footer.
        mMore = getLayoutInflater().inflate(R.layout.seemore, null);
        return mMore;
    }

    private void initSwicthView() {
        playSwitchLine = (ImageView) findViewById(R.id.PlaySwitchLine);

        // The bitmap is decoded only to read its width for the offset math.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.switchlines).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度

        // Example: screen 720 px, bmpW 100 gives (240 - 100) / 2 = 70, centring the line under the
        // first third.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);

        System.out.println("matrix" + matrix);

        playSwitchLine.setImageMatrix(matrix);

        // The end x, offset * 2 + bmpW (240 in the example), equals one tab step, matching the
        // initial page 1; fill-after keeps the line there.
        Animation animation = new TranslateAnimation(offset, offset * 2 + bmpW, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        playSwitchLine.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        // Marks the screen as active and publishes mHandler so STOP_RESET messages reach this
        // instance; the title is refreshed because the source may have changed while paused.
        TData.getInstance().bOffPlaying = false;
        TData.getInstance().isActive_Play = true;
        TData.getInstance().playOnlineHandler = mHandler;
        setOnlineText(ismIsOnline());
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the active flag so other code can tell the screen is gone.
        TData.getInstance().isActive_Play = false;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        BackButton = (ImageView) findViewById(R.id.topbar1_ib1);
        BackButton.setBackgroundResource(R.drawable.backbt);
        // After setId, findViewById with the layout id will no longer find this view.
        BackButton.setId(1);
        BackButton.setOnClickListener(this);

        topbar1_tv1 = (TextView) findViewById(R.id.topbar1_tv1);
        topbar1_tv1.setText("正在播放");
        topbar1_tv1.setSelected(true);

        bookCover = (ImageView) Views.get(1).findViewById(R.id.play_cover);
        audioName = (TextView) Views.get(1).findViewById(R.id.play_bookname);
        author = (TextView) Views.get(1).findViewById(R.id.playauthor);

        playProgress = (PlayProgress) Views.get(1).findViewById(R.id.playProgress);
        // The time labels come from the activity layout, not from a pager page.
        currrentTime = (TextView) findViewById(R.id.play_starttime);
        totalTime = (TextView) findViewById(R.id.play_endtime);

        LinearLayout tmpbottombar = (LinearLayout) findViewById(R.id.playbottombar);
        tmpbottombar.setBackgroundResource(R.drawable.playbottombarbg);

        mTimeExit = (ImageView) findViewById(R.id.playbottombar_stop);
        mTimeExit.setId(3);
        mTimeExit.setOnClickListener(this);

        previousButton = (ImageView) findViewById(R.id.playbottombar_previous);
        previousButton.setId(4);
        previousButton.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.playbottombar_play);
        playButton.setId(5);
        playButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.playbottombar_next);
        nextButton.setId(6);
        nextButton.setOnClickListener(this);

        loadButton = (ImageView) findViewById(R.id.playbottombar_load);
        loadButton.setId(7);
        loadButton.setOnClickListener(this);

        mSeekBar = (SeekBar) findViewById(R.id.play_pro);
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarListener());
    }

    @Override
    public void initPlayInfo() {
        // nextIsOk is a superclass flag, set again whenever a new episode's info is loaded.
        nextIsOk = true;

        audioName.setText(getAudioName());

        author.setText(getAuthor());

        currrentTime.setText("00:00");

        totalTime.setText(getTotalTime());

        bookCover.setImageBitmap(getCoverBitmap());

        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);

        playButton.setImageResource(R.drawable.pausebtx);
        System.out.println("isFrist ============" + isFrist());
        // The first check sets previous and the second sets next; where both touch the same
        // button, the later check's settings win. Example: a first item that is not last ends with
        // next clickable and showing the next image.
        if (isFrist()) {
            previousButton.setClickable(false);
            previousButton.setImageResource(R.drawable.noprevious);

            nextButton.setClickable(true);
            nextButton.setImageResource(R.drawable.nonext);
        } else {
            previousButton.setClickable(true);
            previousButton.setImageResource(R.drawable.previous);
        }
        if (isLast()) {
            previousButton.setClickable(true);
            previousButton.setImageResource(R.drawable.previous);

            nextButton.setClickable(false);
            nextButton.setImageResource(R.drawable.nonext);
        } else {
            nextButton.setClickable(true);
            nextButton.setImageResource(R.drawable.next);
        }
    }

    @Override
    public void updateProgressSecondBarAndPlayTime(int pro, String playtime) {
        // Called by the superclass during playback to update the secondary bar and the
        // elapsed-time label together.
        mSeekBar.setSecondaryProgress(pro);
        currrentTime.setText(playtime);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case 1:// 返回按钮
                back();
                break;
            case 3:// 定时退出

                new TimeExitDialog(this, R.style.MyDialog, true, false).show();
                break;
            case 4:// 上一首
                // Clicks are ignored while isDataNull reports no playback data.
                if (!isDataNull())
                    prePlayClick();
                break;

            case 5:// 播放暂停按钮
                if (!isDataNull())
                    playClick();
                break;

            case 6:// 下一首按钮
                // isWifi(this) is true on any connected network; without one it shows the
                // no-network dialog and next does not play.
                if (!isDataNull() && isWifi(this)) {
                    nextPlayClick();
                }

                break;

            case 7:// 加载按钮
                if (!isDataNull())
                    loadAudio();
                break;

            default:
                break;
        }
    }

    private void back() {
        // Both the back button and the back key reset TData.mflag here before finishing.
        TData.mflag = false;
        this.finish();
    }

    @Override
    public void updatePlayType(boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.pausebtx);
        } else {
            playButton.setImageResource(R.drawable.playbtxml);
        }
    }

    @Override
    public void seekBarTo(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void load() {
        playProgress.show();
    }

    @Override
    public void unLoad() {
        playProgress.hide();
    }

    /**
     * Seek events are forwarded to the superclass; onProgressChanged ignores fromUser, so
     * programmatic setProgress calls such as seekBarTo also reach updateProgress.
     */
    class OnSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateProgress(progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            onSeekBarhandlerDown();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekBarhandlerUp();
        }
    }

    class onItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rejects clicks made before the list data loads and any position outside the audios
            // array, such as rows past the loaded entries.
            if (aduioListData == null || aduioListData.audios == null || position >= aduioListData.audios.length)
                return;

            // When getisFee is true, the dialog opens only if isGotoPlay allows it; when it is
            // false, the user is sent to payment instead.
            if (getisFee(position)) {
                if (isGotoPlay(position))
                    new PlayMediaDialog(Play.this, R.style.MyDialog, position, false).show();
            } else {
                TData.getInstance().gotoPay(Play.this);
            }
        }

    }

    class onScollerDownList implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 当停止滚动时，并且滚动到底部时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!next()) {
                    mListView.removeFooterView(mMore);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it takes the same path as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class ContextPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Example: offset 70 and bmpW 100 give one = 240 and two = 480, the translations for
            // pages 1 and 2; page 0 sits at 0.
            int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
            int two = one * 2;// 页卡1 -> 页卡3 偏移量

            Animation animation = null;
            switch (arg0) {
                case 0:
                    // The guess list is requested every time page 0 is selected.
                    getGuessList();
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    // The episode list is requested only while aduioListData is still null, so the
                    // first visit loads it.
                    if (aduioListData == null)
                        gotoPlayList();

                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // Saved so the next selection animates from this page's position.
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            playSwitchLine.startAnimation(animation);
        }
    }

    @Override
    public void BackCallbackResponse(int type) {
        super.BackCallbackResponse(type);
    }

    @Override
    public void setOnlineText(boolean isOnline) {
        if (isOnline) {
            // The label reflects whether playback comes from the network or local storage.
            topbar1_tv1.setText("正在播放-在线");
        } else {
            topbar1_tv1.setText("正在播放-本地");
        }
        topbar1_tv1.setSelected(true);
    }

    @Override
    public void updatePlayList(PlayListAdapter adapter) {
        if (adapter != null)
            mListView.setAdapter(adapter);

        // When isMore reports nothing further to load, the footer is dropped; removeFooterView
        // just returns false if it was already removed.
        if (!isMore())
            mListView.removeFooterView(mMore);
    }

    @Override
    public void cancelFooterView() {
        mListView.removeFooterView(mMore);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread;
     * onResume registers it in TData.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_RESET:
                    stopAndSaveOnPlay();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
