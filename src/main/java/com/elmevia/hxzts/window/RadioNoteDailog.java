/*
 * Note entry dialog: OK passes the edit text's content to gotoSendRadioNote on the hosting context
 * and then dismisses; Cancel calls cancel.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ProgramChatRoomFunc;

public class RadioNoteDailog  extends Dialog implements View.OnClickListener{
	private EditText mEditText = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private Context context = null;


	public RadioNoteDailog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radionoteinfo);
		mOK = (ImageView)findViewById(R.id.RadioNoteOK);
		mCancel = (ImageView)findViewById(R.id.RadioNoteCancel);
		mOK.setOnClickListener( this);
		mCancel.setOnClickListener(this);	
		mEditText = (EditText)findViewById(R.id.RadioNoteEdit);	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.RadioNoteOK:
			gotoSend();
			break;
			
		case R.id.RadioNoteCancel:
			gotoCancel();
			break;
		}
	}

	private void gotoCancel() {
		// Uses cancel rather than dismiss, so any cancel listener set on the dialog also fires.
		cancel();
	}

	/**
	 * The context must be a ProgramChatRoomFunc. The text is sent as typed, even when empty, with
	 * no length check here.
	 */
	private void gotoSend() {
		((ProgramChatRoomFunc)context).gotoSendRadioNote(mEditText.getText().toString());
		dismiss();
		
	}
}
