/*
 * Shows the registration form and passes the login name, password, security question number,
 * answer and nickname to gotoRegister in the parent class. The question comes from a spinner whose
 * entries are TData's safeQuesArray. When the parent reports success through updateRegister, the
 * shared TData is marked as logged in, the nickname and password go back to the caller as a
 * RESULT_OK result, and the screen closes. Both the top-bar arrow and the back key go through
 * back(), which closes at once only if every text field is empty. Otherwise it asks for
 * confirmation in a BackDialog, whose answer returns through BackCallbackResponse.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elmevia.hxzts.controller.RegisterFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;

public class Register extends RegisterFunc implements View.OnClickListener, BackCallback {
	
	/**
	 * 定义类对象;
	 */
	private EditText mLoginName = null;
	private EditText mPassword = null;
	private EditText mNickName = null;
	private Spinner mQuestion = null;
	private EditText mAnswer = null;
	private ImageButton mBack = null;
	private TextView mTitle = null;
	private ImageView mRegister = null;
	
	// 问题编号;
	private int safeQuesIndex = 0;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		getWindow().setBackgroundDrawable(null);
		init();
	}
	
	/**
     * 初始化界面;
     */
	private void init(){
		
		mBack = (ImageButton)findViewById(R.id.topbar2_ib1);
		mBack.setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.topbar2_tv1);
		mTitle.setText("注册");
		
		mLoginName = (EditText)findViewById(R.id.UserNameET);
		mPassword = (EditText)findViewById(R.id.PassWordET);
		mAnswer = (EditText)findViewById(R.id.AnswerET);
		mNickName = (EditText)findViewById(R.id.NickNameET);
		
		mRegister = (ImageView)findViewById(R.id.Register);
		mRegister.setOnClickListener(this);
		mQuestion = (Spinner)findViewById(R.id.QuestionSpinner); 
		// Spinner positions follow the order of safeQuesArray, so the entry at position 0 is
		// question number 1.
		ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
			TData.getInstance().safeQuesArray);
		
		// 下拉列表选项样式;
		questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mQuestion.setAdapter(questionAdapter);    	
		// 设置该Spinner对象的OnItemSelectedListener事件监听器;
		mQuestion.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// Positions are zero-based while question numbers start at 1, so position 2 gives 3;
			// safeQuesIndex stays 0 until this callback has run.
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// 问题编号从1开始;
				safeQuesIndex = position+1;
			}
			@Override public void onNothingSelected(AdapterView<?> parent){}
		});
	}

	@Override public void onClick(View v) {
		
		switch (v.getId()) {
			
			// 注册;
			case R.id.Register:
				
				// The question number is sent as text, so the third entry sends "3".
				gotoRegister(mLoginName.getText().toString(), mPassword.getText().toString(), String.valueOf(safeQuesIndex), 
					mAnswer.getText().toString(), mNickName.getText().toString());
				break;
			
			// 返回;
			case R.id.topbar2_ib1:back();break;
		}
	}
	
	/**
	 * 返回;
	 */
	public void back() {

		// Only the four text fields count as entered data; a changed spinner selection alone still
		// lets the screen close without asking.
		if(TextUtils.isEmpty(mLoginName.getText().toString()) && TextUtils.isEmpty(mPassword.getText().toString()) 
			&& TextUtils.isEmpty(mAnswer.getText().toString()) && TextUtils.isEmpty(mNickName.getText().toString())) {
			this.finish();
		}else{
			
			// BackDialog.REGISTER is the flag that BackCallbackResponse later checks before
			// closing.
			BackDialog backDialog = new BackDialog(this, R.style.MyDialog, "注册信息尚未提交，确定退出?", BackDialog.REGISTER);
			backDialog.show();
		}
	}

	/**
	 * 注册成功后，修改本地用户数据，返回登录界面;
	 */
	@Override
	public void updateRegister() {

		gotoToast(this, "注册成功");
		TData.getInstance().isLogin = true;
		// The intent is only result data for setResult and does not start PersonalCenter; the
		// caller reads "username" (the nickname) and "userpwd" from it.
		Intent intent = new Intent(Register.this, PersonalCenter.class);
		intent.putExtra("username", mNickName.getText().toString());
		intent.putExtra("userpwd", mPassword.getText().toString());
		Register.this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void BackCallbackResponse(int flag) {
		// Only the REGISTER flag closes this screen; any other flag leaves it open.
		if(flag == BackDialog.REGISTER) {
			Register.this.finish();
		}
	}
	
	/**
	 * 重写按键(KEY_DOWN)监听事件;
	 */
	@Override public boolean onKeyDown(int keyCod, KeyEvent event) {

		switch (keyCod) {
		case KeyEvent.KEYCODE_BACK:
			
			back();
			break;
		}
		
		// Returning true consumes every key press, so the default back handling never runs and
		// back() alone decides whether to leave.
		return true;
	}
}
