/*
 * Lets the user edit a nickname. The field is pre-filled from the shared TData nickname, and the
 * save button passes the typed text to the inherited gotoEditNickName. The updateEditNickName
 * override then stores the new name in TData and in the private "user" preferences, and returns it
 * to the caller. The back button and the back key both close the screen through finishActivity.
 */
package com.elmevia.hxzts.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.EditNickNameFunc;
import com.elmevia.hxzts.data.TData;

public class EditNickName extends EditNickNameFunc implements
		View.OnClickListener {
	private EditText mNikcName = null;

	private ImageView mSave = null;
	private ImageView mBack = null;
	private TextView mTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editnickname);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.topbar1_ib1);
		mBack.setBackgroundResource(R.drawable.backbt);
		mSave = (ImageView) findViewById(R.id.topbar1_ib2);
		mSave.setBackgroundResource(R.drawable.baocunbt);
		mTitle = (TextView) findViewById(R.id.topbar1_tv1);
		mTitle.setText("编辑昵称");
		mNikcName = (EditText) findViewById(R.id.personal_edit);
		mNikcName.setText(TData.getInstance().NickName);
		// Puts the cursor after the last character. This reads the length of the TData nickname,
		// so that nickname must not be null here.
		mNikcName.setSelection(TData.getInstance().NickName.length());

		// 事件注册
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar1_ib1:
			finishActivity(this);
			break;
		case R.id.topbar1_ib2:
			gotoEditNickName(mNikcName.getText().toString());
			break;
		}
	}

	/**
	 * 返回键响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity(this);
			break;
		default:
			break;
		}
		// The super result is returned even for the back key, so the platform's default back
		// handling still runs after finishActivity.
		return super.onKeyDown(keyCode, event);
	}

	private void SaveUserName() {
		
	}

	public void updateReNiceName() {
	
	}

	@Override
	public void updateEditNickName() {
		gotoToast(EditNickName.this, "修改成功。");
		TData.getInstance().NickName = mNikcName.getText().toString();
		SharedPreferences preferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("nickName", mNikcName.getText().toString());
		// commit writes synchronously, so the stored nickName is saved before the screen finishes.
		editor.commit();
		
		TData.mflag = false;
		// The name goes back under the "username" extra with RESULT_OK. Only a caller that started
		// this screen for a result receives it.
		Intent intent = new Intent(EditNickName.this, PersonalCenter.class);
		intent.putExtra("username", mNikcName.getText().toString());
		setResult(RESULT_OK, intent);
		finish();

	}
}
