/*
 * Activity that shows a radio program and its DJ: cover, name and description for each. onCreate
 * binds the back button, then getProgramDJBrief in the ProgramDJBriefFunc base loads the data and
 * calls updateProgramDJInfo with it. That callback looks up each view at call time and fills it
 * from the data and from the cover and icon bitmaps the base provides. Both the back button and
 * the back key close the page.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ProgramDJBriefFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramDJBriefData;

/**
 * this activity is used to display program and its dj information.
 */
public class ProgramDJBrief extends ProgramDJBriefFunc implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.programdjbrief);
        // Removes the window's own background drawable so only the layout paints the page.
        getWindow().setBackgroundDrawable(null);
        init();
        getProgramDJBrief();
    }

    private void init() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    @Override
    public void updateProgramDJInfo(TProgramDJBriefData data) {
        ImageView programCover = (ImageView) findViewById(R.id.program_cover);
        // A null cover leaves the image set by the layout.
        if (getProgramCover() != null) {
            programCover.setImageBitmap(getProgramCover());
        }

        TextView programName = (TextView) findViewById(R.id.program_name);
        programName.setText(data.programName);
        // Selected state is what lets a marquee-ellipsized title scroll.
        programName.setSelected(true);

        TextView programBrief = (TextView) findViewById(R.id.program_brief);
        programBrief.setText(data.programBrief);

        ImageView DJCover = (ImageView) findViewById(R.id.dj_cover);
        // As with the program cover, a null DJ icon keeps the layout's image.
        if (getDJIcon() != null) {
            DJCover.setImageBitmap(getDJIcon());
        }

        TextView DJName = (TextView) findViewById(R.id.dj_name);
        DJName.setText(data.DJName);

        TextView DJBrief = (TextView) findViewById(R.id.dj_brief);
        // data.djInfo must be set, since its brief is read directly.
        DJBrief.setText(data.djInfo.DJBrief);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Clears the shared TData.mflag before closing the page.
                TData.mflag = false;
                finish();
                break;
        }
    }

    /**
     * 切换到前一页，按返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finishActivity, then the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("===Product====");
            finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

}
