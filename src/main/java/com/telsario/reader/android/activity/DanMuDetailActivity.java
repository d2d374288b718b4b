/*
 * Shows one piece of text passed in through the launching intent, styled to match the reader's
 * current page background. onCreate reads the background style from the read settings and picks a
 * background drawable and font colour for it. It applies both to the comment layout and its text
 * view, then wires swipe-to-finish. The back key goes through onBack before normal key handling.
 */
package com.telsario.reader.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

public class DanMuDetailActivity extends BaseActivity {

    /**
     * These defaults match style 1, so a style outside 1 to 4 falls to the default branch and
     * keeps this drawable and the yellow font.
     */
    private int backgroundRes = R.drawable.novelread_bookbg1;
    private int fontColor = R.color.novelread_font_yellow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danmudetail, true, false);
        // 按阅读背景设置选择背景图和字体颜色
        switch (AppUtils.getReadSettings(this).getBackgroundStyle()) {
            case 1:
                backgroundRes = R.drawable.novelread_bookbg1;
                fontColor = R.color.novelread_font_yellow;
                break;
            case 2:
                backgroundRes = R.drawable.novelread_bookbg2;
                fontColor = R.color.novelread_font_brown;
                break;
            case 3:
                backgroundRes = R.drawable.novelread_bookbg3;
                fontColor = R.color.novelread_font_white;
                break;
            case 4:
                backgroundRes = R.drawable.novelread_bookbg4;
                fontColor = R.color.novelread_font_yellow;
                break;
            default:
                break;
        }
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlComment);
        rl.setBackgroundResource(backgroundRes);
        TextView tv = (TextView) findViewById(R.id.tvComment);

        tv.setTextColor(getResources().getColor(fontColor));

        tv.setText(getIntent().getStringExtra("danmudetail"));
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this.findViewById(R.id.pullLeftToFinish);
        mSildingFinishLayout.setOnSildingFinishListener(new DanMuDetailFinishListener(this));

    }

    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // After onBack runs, the event still reaches super.onKeyUp, because its result is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
           
        }
        return super.onKeyUp(keyCode, event);
    }
    
}
