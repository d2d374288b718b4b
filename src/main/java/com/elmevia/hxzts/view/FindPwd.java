/*
 * Recovers a password by security question. The user enters a name, picks a question from a
 * spinner filled with TData's safeQuesArray and types the answer; submit passes all three as
 * strings to the inherited gotoFindPwd. The updateFindPwd override stores the entered name as
 * TData's NickName and opens ResetPwd in place of this screen.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.FindPwdFunc;
import com.elmevia.hxzts.data.TData;

public class FindPwd extends FindPwdFunc implements View.OnClickListener {
	private EditText mUserName = null;
	private Spinner mQuestion = null;
	private EditText mAnswer = null;
	private ImageView mSubmit = null;
	private ImageButton backButton = null;
	private TextView mTitle=null;
	/**
	 * 声明imageview对象
	 */
	private ImageButton mBack = null;
	/**
	 * 1-based number of the chosen question, sent as text. It stays 0 until the spinner reports a
	 * selection.
	 */
	private int safeQuesIndex = 0;

	/** 创建对象 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwd);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	/** 初始化资源 */
	private void init() {
		mSubmit = (ImageView) findViewById(R.id.findps_commit);

		mBack = (ImageButton) findViewById(R.id.topbar2_ib1);
		mBack.setBackgroundResource(R.drawable.backbt);

		mTitle=(TextView)findViewById(R.id.topbar2_tv1);
		mTitle.setText("找回密码");
		mUserName = (EditText) findViewById(R.id.findps_et11);
		mAnswer = (EditText) findViewById(R.id.findps_et13);
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mQuestion = (Spinner) findViewById(R.id.findps_spinner);

		ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				TData.getInstance().safeQuesArray);
		// 设置下拉列表的风格
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		mQuestion.setAdapter(ageAdapter);
		mQuestion
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Converts the 0-based spinner position to the 1-based index, e.g. the third
					// question (position 2) is sent as "3".
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// get the index
						safeQuesIndex = arg2 + 1;
					}

					// When nothing is selected, the previous index is kept.
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	/**
	 * 返回键响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean property;
		// Returning true for back stops the default handling, leaving finishActivity as the only
		// close path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity(this);
			property = true;
		} else {
			property = super.onKeyDown(keyCode, event);
		}
		return property;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar2_ib1:
			finishActivity(this);
			break;
		case R.id.findps_commit:
			// safeQuesIndex + "" turns the int into its decimal text. The name and answer are sent
			// untrimmed and unchecked, even when empty.
			gotoFindPwd(mUserName.getText().toString(),
					safeQuesIndex + "", mAnswer.getText()
							.toString());
			break;
		}
	}

	/**
	 * 找回密码回调
	 */
	@Override
	public void updateFindPwd() {
		gotoToast(this, "回答正确。请重置密码。");
		// ResetPwd is started without extras, so the name reaches it only through the shared TData
		// NickName field set on the next line.
		Intent intent = new Intent(FindPwd.this, ResetPwd.class);
		TData.getInstance().NickName = mUserName.getText().toString();
		startActivity(intent);
		// finish removes this screen, so back from the reset screen does not return to the
		// question.
		finish();
	}
}
