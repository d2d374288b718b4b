/*
 * Yes/no dialog for clearing everything: it shows the supplied text in the delinfo layout and, on
 * OK, dismisses itself and then calls the DelAllDialogCallback given at construction. Cancel only
 * dismisses.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;

public class DelAllDialog extends Dialog implements View.OnClickListener {
	/**
	 * Stored as passed and first used when OK is pressed, so a null callback fails only at that
	 * moment.
	 */
	private DelAllDialogCallback callback;
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;

	private String text;

	public DelAllDialog(Context context, int theme, String text,
			DelAllDialogCallback callback) {
		super(context, theme);
		this.context = context;
		this.text = text;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
			dismiss();
			// Runs after dismiss, so an exception here propagates out of the click with the dialog
			// already closed.
			callback.deleteAll();
			break;
		case R.id.DelCancel:
			dismiss();
			break;
		}
	}
}
