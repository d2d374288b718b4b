/*
 * Comment entry dialog: OK runs the typed text through discuss. That either shows a toast with the
 * reason and keeps the dialog open, or dismisses it and hands the text to the hosting Discuss
 * screen's sendChat.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.view.Discuss;

public class DiscussDialog extends Dialog implements View.OnClickListener{
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private EditText mEditText = null;
	
	public DiscussDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussinfo);
		mOK = (ImageView)findViewById(R.id.DiscussOK);
		mCancel = (ImageView)findViewById(R.id.DiscussCancel);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		
		mEditText = (EditText)findViewById(R.id.DiscussEditText);	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.DiscussOK:
			discuss(mEditText.getText().toString());
			break;
		case R.id.DiscussCancel:
			dismiss();
			break;
		}
	}
	
	public void discuss(String str)
	{
		// Only the exact empty string is caught here; text made of spaces goes on to the length
		// check.
		if(str.equals("")==true)
		{
			Toast.makeText(context, "您尚未输入评论内容。", Toast.LENGTH_SHORT).show();
		}
		else if(str.length()>100)
		{
			// The limit uses String.length, so exactly 100 characters is accepted and 101 shows
			// this toast, leaving the dialog open for editing.
			Toast.makeText(context, "评论内容请不要超过100个字。", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Dismissed first; the context is then cast to Discuss, so this dialog works only when
			// opened from that activity.
			dismiss();
			((Discuss)context).sendChat(str);
		}
	}
}
