/*
 * Shows the password-change form: it finds the user-name and old/new password fields, shows the
 * session user's ID with recovery contact text, and prefills and locks the user name when the
 * session logged in by user name. The OK click and the swipe-to-finish gesture go to separate
 * listener classes that get this activity.
 */
package com.telsario.reader.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.model.UserInfo;
import com.telsario.reader.android.widget.SildingFinishLayout;

public class UpdatePWActivity extends BaseActivity {

	EditText userEdit;
	EditText oldPasswordEdit;
	EditText newPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.updatepw_layout, true,false);
		tvTitle.setText("修改密码");
		userEdit = (EditText) findViewById(R.id.etUser);
		oldPasswordEdit = (EditText) findViewById(R.id.etOldPW);
		newPasswordEdit = (EditText) findViewById(R.id.etNewPW);

		// Moving focus to the title stops any of the three EditTexts from taking focus when the
		// screen opens.
		tvTitle.setFocusable(true);
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocus();
		tvTitle.requestFocusFromTouch();

		Button ok_button;
		ok_button = (Button) findViewById(R.id.ok);
		ok_button.setOnClickListener(new UpdatePWOkClickListener(this));

		// With no session user, the info text is not set and the user-name field stays empty and
		// editable.
		UserInfo user = UserSession.getUser();
		if (user != null) {
			EditText usr = (EditText) findViewById(R.id.usr);
			usr.setText("ID:" + user.getId() + "\n如果您忘记密码,请联系微信公众号“书海小说”,或客服QQ:800000000,说明具体要求并提供需要找回密码的ID或者用户名.");
			if (UserSession.isUserNameLogin()) {
				userEdit.setText(user.getUserName());
				userEdit.setEnabled(false);// 用户名登录，名字不能改。
			}
		}

		SildingFinishLayout llRootLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		llRootLayout.setOnSildingFinishListener(new UpdatePWSildingFinishListener(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key runs onBack() and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBack();

		}

		return super.onKeyUp(keyCode, event);

	}

	@Override
	public boolean onLoadingDialogBack() {

		return false;
	}

}
