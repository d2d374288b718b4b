/*
 * Confirmation dialog that shows the given text using the delinfo layout and its DelOK, DelCancel
 * and DelContent ids. OK calls gotoLoadingList on the supplied callback, and Cancel just closes
 * the dialog.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;

public class LoadAudioOkDialog extends Dialog implements View.OnClickListener {
	private LoadAudioOkCallBack callback;
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;

	private String text;

	public LoadAudioOkDialog(Context context, int theme, String text,
			LoadAudioOkCallBack callback) {
		super(context, theme);
		this.context = context;
		this.text = text;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the delete dialog's layout, so any change to delinfo or its ids affects this
		// dialog too.
		setContentView(R.layout.delinfo);
		mOK = (ImageView) findViewById(R.id.DelOK);
		mCancel = (ImageView) findViewById(R.id.DelCancel);
		mContent = (TextView) findViewById(R.id.DelContent);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		mContent.setText(text);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DelOK:
			// The callback runs before dismiss, so if it throws the dialog stays on screen.
			callback.gotoLoadingList();
			dismiss();
			break;

		case R.id.DelCancel:
			dismiss();
			break;
		}
	}
}
