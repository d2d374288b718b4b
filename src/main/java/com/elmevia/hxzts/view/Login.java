/*
 * Login screen: reads the user name and password and passes them to gotoLogin, and also offers
 * find-password, register and Sina login buttons. The two success hooks, updateLogin and
 * updateSinaLogin, each mark TData as logged in and put the display name in a PersonalCenter
 * intent. Each returns that intent as RESULT_OK to the activity that started this one for a
 * result, then finishes. The Sina path also saves the login name and nickname to the private
 * "user" preferences and clears stored payment data.
 */
package com.elmevia.hxzts.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.LoginFunc;
import com.elmevia.hxzts.data.TData;

public class Login extends LoginFunc  implements View.OnClickListener {

	private ImageView mFindPassWord = null;
	private TextView mTitle = null;
	private ImageView mBack = null;
	private EditText mUserName = null;
	private EditText mPassWord = null;
	private ImageView mLogin = null;
	private ImageView mRegister = null;	
	private String mName="";
	private ImageView mSinaLogin = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		getWindow().setBackgroundDrawable(null);
		init();
	}
	
	private void init(){
		mFindPassWord = (ImageView) findViewById(R.id.findword);
		mFindPassWord.setOnClickListener(this);
		// The generic top-bar buttons are reused here: ib2 becomes the register button and ib1 the
		// back button, which is why onClick switches on these ids.
		mRegister = (ImageView) findViewById(R.id.topbar1_ib2);mRegister.setBackgroundResource(R.drawable.registerbt);
		mRegister.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.topbar1_ib1); mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topbar1_tv1); mTitle.setText("登录");
		mUserName = (EditText) findViewById(R.id.username);
		mPassWord = (EditText) findViewById(R.id.password);
		mLogin = (ImageView) findViewById(R.id.Login);
		mLogin.setOnClickListener(this);
		
		mSinaLogin=(ImageView)findViewById(R.id.SinaLogin);
		mSinaLogin.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.findword:
        	gotoFindPassWord();
        	
        	break;
        case R.id.topbar1_ib1:
        	finishActivity(Login.this);
        	break;
        case R.id.topbar1_ib2:
        	gotoRegister();
        	break;
        case R.id.Login:
        	// Hides the keyboard, then passes both fields exactly as typed; no trimming or empty
        	// check happens in this class.
        	hideSoftInput(Login.this);
        	gotoLogin(mUserName.getText().toString(), mPassWord.getText().toString());
        	break;
        case R.id.SinaLogin:
        	gotoLoginSina();break;
        default:
            break;
		}
	}
	
	
	//监听应用程序物理按键事件  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK: 
			// finishActivity runs first, and the key event is still passed on to the default
			// handler below.
			finishActivity(Login.this);
		break;  
		default:  
			break;  
		}  
		return super.onKeyDown(keyCode, event);
	}

	
	
	
	@Override
	public void updateLogin() {
		gotoToast(Login.this, "登录成功。");
		TData.getInstance().isLogin = true;
		Intent i = new Intent(Login.this, PersonalCenter.class);
		// An empty nickname falls back to the UID, so the caller receives the UID under "username"
		// when no nickname is set.
		if(loginData.userInfo.nickName.equals(""))
			i.putExtra("username", TData.getInstance().UID);
		else
			i.putExtra("username", loginData.userInfo.nickName);
		i.putExtra("xm",TData.getInstance().XM);
		System.out.println("xm: "+TData.getInstance().XM);
		setResult(Activity.RESULT_OK, i);
		finish();
	}


	@Override
	public void updateSinaLogin() {
		 // 保存相应的登录信息
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("loginName", uid);
        editor.putString("nickName", nickName);
        editor.commit();
        TData.getInstance().LoginName=uid;
        TData.getInstance().NickName=nickName;
		
		//----------------------清除支付数据----------------//
		TData.getInstance().paymentInfo.clearData();
		
		gotoToast(Login.this, "登录成功。");
		
		TData.getInstance().isLogin = true;
		Intent i = new Intent(Login.this, PersonalCenter.class);
		i.putExtra("username", nickName);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	//隐藏软键盘    
	public void hideSoftInput(Activity context) {  
	// Uses the window token of the given activity's decor view; HIDE_NOT_ALWAYS leaves the
	// keyboard up if it was explicitly forced open.
	InputMethodManager imm = (InputMethodManager) 
	       getSystemService(Activity.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(context.getWindow().getDecorView()  
	        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}

}
