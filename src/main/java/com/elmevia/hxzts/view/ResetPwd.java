/*
 * Shows a reset-password form with a new-password field and a confirmation field. On submit it
 * passes the nickname stored in TData and both entries to gotoResetPwd in the parent class. When
 * the parent reports success through updateResetPwd, a toast is shown and the screen closes. The
 * top-bar arrow only closes the screen.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ResetPwdFunc;
import com.elmevia.hxzts.data.TData;

public class ResetPwd extends ResetPwdFunc implements View.OnClickListener {
	
	//新密码
	private EditText mNewPwd = null;
	//确认密码
	private EditText mRePwd = null;
	//用户名
	private String mUserName = null;
	//标题名字
	private TextView mTitle = null;
	//小箭头图标图片按钮
	private ImageButton mBack = null;
	//提交图片按钮
	private Button mSubmit = null;
	
	/**
     * oncreate
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpwd);
		getWindow().setBackgroundDrawable(null);
		init();
	}
	
	/**
	 * 初始化函数
	 */
	private void init() {
		mNewPwd = (EditText)findViewById(R.id.reset_et11);
		mRePwd = (EditText)findViewById(R.id.reset_et12);
		
		mBack = (ImageButton)findViewById(R.id.topbar2_ib1);
		// This screen sets the arrow's backbt background itself, while Register leaves the
		// layout's background unchanged.
		mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.topbar2_tv1);
		mTitle.setText("重置密码");
		//提交按钮
		mSubmit = (Button)findViewById(R.id.reset_commit);
		mSubmit.setOnClickListener(this);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.reset_commit:
			// The account is identified by TData's NickName rather than by any field on this
			// screen, so a nickname must already be stored when submit is pressed.
			gotoResetPwd(TData.getInstance().NickName, mNewPwd.getText().toString(), mRePwd.getText().toString());
			break;
		case R.id.topbar2_ib1:
			finish();
			break;
		}
	}
	
	/**
	 * 重写按键(onKeyDown)监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The digit cases fall through to default, so every key, including back, gets the standard
		// Activity handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			default: return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 修改密码返回结果
	 */
	@Override
	public void updateResetPwd() {
		// The toast is shown before finish() closes the screen.
		gotoToast(this, "修改密码成功。");
		Intent intent = new Intent(ResetPwd.this, PersonalCenter.class);
		intent.putExtra("username", mUserName);
		finish();
	}
}
