/*
 * Activity screen that plays a local audio item: it binds the title bar, cover, text fields, seek
 * bar and bottom transport buttons, and hands playback work to methods inherited from OffPlayFunc
 * (playInit, updatePlay, prePlayClick, playClick, nextPlayClick, updateProgress). The @Override
 * methods here redraw secondary progress, elapsed time and thumb position when they are invoked.
 * The TData singleton carries shared state. onStart publishes this activity's Handler as
 * playOffHandler, onResume sets bOffPlaying, and both exit paths clear TData.mflag before
 * finishing. A STOP_RESET message sent to that handler runs stopAndSaveOffPlay on the UI thread.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.OffPlayFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.TimeExitDialog;

/**
 * 本地播放页面
 */
public class OffPlay extends OffPlayFunc implements View.OnClickListener,BackCallback
{
    static String TAG = "OffPlay";
    
    // Layout
    private ImageView playingListButton = null;
    private ImageView BackButton = null;
    private TextView audioName = null;
    private TextView author = null;
    private ImageView bookCover = null;
    private SeekBar mSeekBar = null;
    
    
    /**
     * Transport buttons. initPlayInfo greys out and disables previous or next when the current
     * item is at either end of the list.
     */
    private ImageView previousButton = null;
    private ImageView playButton = null;
    private ImageView nextButton = null;
    
    private ImageView loadButton = null;
    
    private TextView topbar1_tv1 = null;
    
    
    /**
     * currrentTime is rewritten on every call to updateProgressSecondBarAndPlayTime. totalTime is
     * set once per item in initPlayInfo.
     */
    private TextView currrentTime = null;
    private TextView totalTime = null;
    
    private ImageView mTimeExit = null;
    
    /**
     * 最外层oncreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setContentView(R.layout.offplay);
        // Drops the window background drawable so it is not painted underneath the layout.
        this.getWindow().setBackgroundDrawable(null);
        // 数据配置
        init();

        // 初始化数据
        playInit();
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the main thread's looper. A
     * STOP_RESET sent from any thread is therefore handled on the UI thread. Other message codes
     * are only logged.
     */
    Handler mHandle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.e(TAG,"msg = " + msg.what);
            switch(msg.what)
            {
                case STOP_RESET: // 停止播放
                    stopAndSaveOffPlay();
                    break;
                    
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Set in onStart, so it is reassigned each time this screen becomes visible again. TData
        // holds a single slot, so this overwrites any handler stored there earlier.
        TData.getInstance().playOffHandler = mHandle;
    }
    
    @Override
    protected void onResume()
    {
        // The flag is set before updatePlay runs, so that method already sees local playback as
        // active.
        TData.getInstance().bOffPlaying = true;
        updatePlay();
        super.onResume();
    }
    

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // After onRestart the platform still calls onStart and onResume, so updatePlay also runs
        // again from onResume.
        updatePlay();
    }
    
    /**
     * 队数据配置初始化
     */
    private void init()
    {
        // 正在播放列表按钮
        playingListButton = (ImageView) findViewById(R.id.topbar1_ib2);
        playingListButton.setBackgroundResource(R.drawable.playbillbt);
        // Replaces the layout id with a small integer that onClick switches on. Ids 1 to 6 must
        // stay distinct among these buttons. Id 2 has no case in onClick, and this button is
        // hidden on the next line.
        playingListButton.setId(2);
        playingListButton.setOnClickListener(this);
        playingListButton.setVisibility(View.GONE);
        // 返回按钮
       
        BackButton = (ImageView) findViewById(R.id.topbar1_ib1);
        BackButton.setBackgroundResource(R.drawable.backbt);
        BackButton.setId(1);
        BackButton.setOnClickListener(this);
       
        topbar1_tv1 = (TextView) findViewById(R.id.topbar1_tv1);
        topbar1_tv1.setText("\u6b63\u5728\u64ad\u653e");
        // 图书封面
        bookCover = (ImageView) findViewById(R.id.play_cover);
        // 有声读物名
        audioName = (TextView) findViewById(R.id.play_bookname);
        // 作者
        author = (TextView) findViewById(R.id.playauthor);
        // 当前播放时间
        currrentTime = (TextView) findViewById(R.id.play_starttime);
        // 结束时间
        totalTime = (TextView) findViewById(R.id.play_endtime);

        // 底部栏
        LinearLayout bottomBar = (LinearLayout) findViewById(R.id.playbottombar);
        bottomBar.setBackgroundResource(R.drawable.playbottombarbg);

        // 定时停止
        mTimeExit = (ImageView)findViewById(R.id.playbottombar_stop);
        mTimeExit.setId(3);
        mTimeExit.setOnClickListener(this);
        // 前一首
        previousButton = (ImageView) findViewById(R.id.playbottombar_previous);
        previousButton.setId(4);
        previousButton.setOnClickListener(this);
        // 播放
        playButton = (ImageView) findViewById(R.id.playbottombar_play);
        playButton.setId(5);
        playButton.setOnClickListener(this);
        // 后一首
        nextButton = (ImageView) findViewById(R.id.playbottombar_next);
        nextButton.setId(6);
        nextButton.setOnClickListener(this);
        // 本地
        loadButton = (ImageView) findViewById(R.id.playbottombar_load);
        // Only an image is set here and no listener is attached, so taps on this view do nothing
        // on this screen.
        loadButton.setImageResource(R.drawable.nodownload);
        
        mSeekBar = (SeekBar)findViewById(R.id.play_pro);
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarListener());
        

    }

    /**
     * 队单项数据配置初始化
     */
    public void initPlayInfo()
    {
        audioName.setText(getAudioName());
        Log.e(TAG,"getAuthor() = " + getAuthor());
        author.setText(getAuthor());
        totalTime.setText(getTotalTime());

        // 拿到图书封面
        bookCover.setImageBitmap(getCoverBitmap());
        // Both branches set clickability and image explicitly. Calling this again for a new item
        // therefore re-enables an arrow that was greyed out for the previous one.
        if (isFrist())
        {
            previousButton.setClickable(false);
            previousButton.setImageResource(R.drawable.previous1);
        }
        else
        {
            previousButton.setClickable(true);
            previousButton.setImageResource(R.drawable.previous);
        }
        if(isLast())
        {
            nextButton.setClickable(false);
            nextButton.setImageResource(R.drawable.next1);
        }
        else
        {
            nextButton.setClickable(true);
            nextButton.setImageResource(R.drawable.next);
        }
    }

    public void load()
    {
       
    }
    
    
    public void unLoad()
    {
        
    }

    /**
     * update playUI when play type change
     */
    public void updatePlayType(boolean isPlaying)
    {
        // true shows the pause image and false shows the play image.
        if (isPlaying)
        {
            playButton.setImageResource(R.drawable.pausebtx);
        }
        else
        {
            playButton.setImageResource(R.drawable.playbtxml);
        }
    }

    /**
     * OnClick
     */
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case 1:// 返回前页
                // Clears the shared TData.mflag before closing. onKeyDown's back path does the
                // same, so both ways out leave the flag false.
                TData.mflag = false;
                this.finish();
                break;
               
            case 3: // 定时停止
                // Opens the timed-stop dialog themed with MyDialog, passing this activity and two
                // boolean flags as given.
                new TimeExitDialog(this,R.style.MyDialog, true,false).show();
                break;
            case 4:// 上一首
                prePlayClick();
                break;
            case 5:// 播放，暂停
                playClick();
                break;
            case 6:// 播放下一首
                nextPlayClick();
                break;
            default:
                break;
        }
    }

    /**
     * 物理返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        // 4 is the platform's back key code (KeyEvent.KEYCODE_BACK). It is handled here and
        // reported as consumed, while every other key goes to the default handling.
        if (keyCode == 4)
        {
            TData.mflag = false;
            this.finish();
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    @Override
    public void updateProgressSecondBarAndPlayTime(int pro, String playtime)
    {
        // Only the secondary progress and the elapsed-time label change here. The primary thumb
        // moves only through seekBarTo.
        mSeekBar.setSecondaryProgress(pro);
        currrentTime.setText(playtime);
    }

    @Override
    public void seekBarTo(int progress)
    {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void BackCallbackResponse(int type)
    {
        
    }

    class OnSeekBarListener  implements SeekBar.OnSeekBarChangeListener
    {

        /**
         * fromUser is ignored. updateProgress therefore also runs when seekBarTo sets the progress
         * from code, not only while the user drags.
         */
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
        {
            updateProgress(progress);
        }

        /**
         * The start and end of a touch are forwarded to onSeekBarhandlerDown and
         * onSeekBarhandlerUp, and the progress changes of a drag fall between the two calls.
         */
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            onSeekBarhandlerDown();
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
            onSeekBarhandlerUp();
        }
    }
}
