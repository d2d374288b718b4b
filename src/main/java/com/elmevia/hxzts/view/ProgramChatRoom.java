/*
 * Activity for a radio program's chat room: it shows the program header and comment list, sends
 * chat replies and opens the radio note screen. onCreate binds the views, then asks the
 * ProgramChatRoomFunc base for the program info and comments, which come back through
 * updateProgramInfo and updateCommentListData. A Handler made in the constructor fetches the
 * comment list again whenever it gets message 1. Send results arrive in sendChatBack and radio
 * note results in updateSendRadioNote, and onDestroy calls stopComment.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ProgramChatRoomFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramDJBriefData;
import com.elmevia.hxzts.list.CommentListAdapter;

public class ProgramChatRoom extends ProgramChatRoomFunc implements View.OnClickListener {

    private ListView programList = null;
    private ImageView programCover = null;
    private ImageView radioNote = null;
    private TextView programName = null;
    private TextView programDJName = null;
    private TextView programPlayTime = null;
    private TextView programFlowers = null;
    private EditText content = null;
    private ImageButton back = null;
    private ImageButton send = null;

    public ProgramChatRoom() {
        // Made in the constructor so it exists before onCreate; a message with what 1 calls
        // getCommentList again, and other values are passed on unhandled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        getCommentList();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.programchatroom);
        init();
        getProgramInfo();
        // Both requests are made once here; later comment refreshes come through message 1 on the
        // handler.
        getCommentList();
    }

    private void init() {
        programCover = (ImageView) findViewById(R.id.programcover);
        programName = (TextView) findViewById(R.id.programName);
        programDJName = (TextView) findViewById(R.id.djName);
        programPlayTime = (TextView) findViewById(R.id.programPlayTime);
        programFlowers = (TextView) findViewById(R.id.programflowers);
        programList = (ListView) findViewById(R.id.programList);
        back = (ImageButton) findViewById(R.id.program_chatroom_back);
        back.setOnClickListener(this);
        send = (ImageButton) findViewById(R.id.program_chatroom_send);
        send.setOnClickListener(this);
        content = (EditText) findViewById(R.id.program_chatroom_content);
        radioNote = (ImageView) findViewById(R.id.RadioNote);
        radioNote.setOnClickListener(this);

    }

    @Override
    public void updateCommentListData(CommentListAdapter adapter) {
        programList.setAdapter(adapter);
        programList.setFocusable(true);
    }

    @Override
    public void updateProgramInfo(TProgramDJBriefData data) {
        programName.setText(data.programName);
        programName.setSelected(true);
        programDJName.setText("DJ：" + data.DJName);
        // Time range runs from this program's start time to the next program's time, so
        // data.nextProgram must be set.
        programPlayTime.setText(data.programPlayTime + " - " + data.nextProgram.nextProgramPlayTime);
        // Shows the DJ's flower count with the "朵" unit.
        programFlowers.setText(data.djInfo.DJFlower + "朵");
        programCover.setImageBitmap(getProgramCover(data));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RadioNote:
                // The keyboard is hidden before leaving for the radio note screen.
                hideSoftInput(ProgramChatRoom.this);
                gotoRadioNote();
                break;
            case R.id.program_chatroom_back:
                TData.mflag = false;
                finish();
                break;

            case R.id.program_chatroom_send:
                hideSoftInput(ProgramChatRoom.this);
                // The field is cleared right after the call, whatever the result; success or error
                // is reported later in sendChatBack.
                ToSend(content.getText().toString());
                content.setText("");
                break;
        }
    }

    /**
     * Purpose:发表聊天回复
     */
    @Override
    public void sendChatBack(boolean res, String error) {
        // Shows a success toast, or the error text from the base on failure.
        if (res == true)
            Toast.makeText(this, "发表成功！", 3000).show();
        else {
            Toast.makeText(this, error, 3000).show();
        }
    }

    @Override
    protected void onDestroy() {
        // stopComment runs before the activity is torn down by super.onDestroy.
        stopComment();
        super.onDestroy();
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

    @Override
    public void updateSendRadioNote() {
        // Result codes: "1" sent, "2" failed, "3" a note was already sent today, "4" empty
        // content; any other value shows no message.
        if (data.result.equals("1")) {
            Toast.makeText(this, "发送成功。", 0).show();
        } else if (data.result.equals("2")) {
            Toast.makeText(this, "发送失败。", 0).show();
        } else if (data.result.equals("3")) {
            Toast.makeText(this, "今天你已经发送过小纸条。", 0).show();
        } else if (data.result.equals("4")) {
            Toast.makeText(this, "小纸条内容不能为空", 0).show();
        }
    }

    @Override
    public void hideSoftInput() {
        // Forwards to the base helper with this activity.
        hideSoftInput(ProgramChatRoom.this);
    }
}
