/*
 * Shows the about screen: a top bar with a back button and a fixed title sits above a text view
 * whose links can be tapped. Both the back button and the hardware back key close the screen
 * through finishActivity from MainFunc.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MainFunc;

/*
 * 关于软件窗口
 */

public class About extends MainFunc implements View.OnClickListener
{
	private ImageButton mBack = null;
	private TextView mTitle = null;
	private TextView mContent = null;
	
	private String mAbout = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow();
		//隐藏屏幕上方的标题栏 要设置在setContentView()之前
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		init();
	}
	
	/**
	 * 
	 * function:初始化控件
	 */
	private void init()
	{
		mBack = (ImageButton)findViewById(R.id.topbar2_ib1);
		mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(this);
		
		mTitle = (TextView)findViewById(R.id.topbar2_tv1);
		mTitle.setText("关于软件");
		
		mContent = (TextView)findViewById(R.id.AboutContent);
		// LinkMovementMethod makes link spans in the content text respond to taps; without it they
		// are drawn but do nothing when touched.
		mContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finishActivity(About.this);
			break;
		default:
			break;
		}
		// Back is not consumed here: after finishActivity the call still falls through to super,
		// whose result is returned for every key.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.topbar2_ib1:
			finishActivity(About.this);
			break;
		default:
			break;
		}
	}
}
