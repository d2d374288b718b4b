/*
 * Login-required prompt: it shows a fixed message that login is needed before downloading. On OK
 * it dismisses itself and starts the PersonalCenter activity from the dialog's context; Cancel
 * only dismisses.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.view.PersonalCenter;

public class LoginDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView mContent = null;

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logininfo);
		mOK = (ImageView) findViewById(R.id.LoginOK);
		mCancel = (ImageView) findViewById(R.id.LoginCancel);
		mContent = (TextView) findViewById(R.id.LoginContent);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		// The text is fixed here and the constructor takes no message, so every instance shows the
		// same download prompt.
		mContent.setText("请先登录才可进行下载。");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LoginOK:
			// Dismiss comes first so the dialog is gone before the new screen opens.
			dismiss();
			Intent in = new Intent(context, PersonalCenter.class);
			context.startActivity(in);
			break;
		case R.id.LoginCancel:
			dismiss();
			break;
		}
	}
}
