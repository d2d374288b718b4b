/*
 * Delete confirmation dialog: it shows the given text and, on OK, passes the stored position and
 * all flag to DelDialogCallback.delect, then dismisses. Unlike the delete-all dialog, the callback
 * runs before dismiss and its failures are caught.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;

public class DelDialog extends Dialog implements View.OnClickListener {
	private DelDialogCallback callback;
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;

	/**
	 * Stored untouched and handed straight to delect; the dialog neither reads nor checks them.
	 */
	private int pos;
	private boolean all;
	private String text;

	public DelDialog(Context context, int theme, String text, int pos,
			boolean all, DelDialogCallback callback) {
		super(context, theme);
		this.context = context;
		this.text = text;
		this.pos = pos;
		this.all = all;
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
			Log.e("BD", getClass().getSimpleName() + " : onClick : " + "DelOK");
			// Any exception from delect is logged under the BD tag and swallowed, so the dismiss
			// below still runs and the dialog closes even when the deletion failed.
			try {
				callback.delect(pos, all);
			} catch (Exception e) {
				Log.e("BD", getClass().getSimpleName() + " : onClick : delect failed", e);
			}
			dismiss();
			break;
		case R.id.DelCancel:
			dismiss();
			break;
		}
		return;
	}
}
