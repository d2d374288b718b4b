/*
 * Confirmation dialog that shows a caller's message and, when OK is pressed, reports the type code
 * it was built with to the hosting context through BackCallback. The static codes name the actions
 * a caller can ask to confirm. The dialog never branches on them, so what each code means is
 * decided entirely in the host's BackCallbackResponse.
 */
package com.elmevia.hxzts.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.logic.BackCallback;

public class BackDialog extends Dialog implements View.OnClickListener {
	public static int REGISTER = 1;// 注册
	public static int PERSONCENTER = 2;// 个人主页
	public static int TIMEEXIT = 3;// 定时自动退出
	public static int ZHUXIAO = 4;// 注销
	public static int PAYXM = 5;// 购买频道
	public static int CLEAR_CACHE = 6;// 清除缓存
	public static int CLOSED_TIME = 7;
	public static int CLOSED_APP = 8;
	public static int OPEN_TOGGLEBUTTON = 153;// 开启开关按钮
	public static int OFF_FINDNET = 10;// 断网

	private Context m_Context = null;
	private String m_Text = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private TextView m_TextView = null;
	private BackCallback m_BackCallback = null;
	private int m_Type = 0;

	private int m_Theme;

	public BackDialog(Context context, int theme, String text, int type) {
		super(context, theme);
		m_Context = context;
		// The context must implement BackCallback, otherwise this cast throws ClassCastException
		// while the dialog is being constructed.
		m_BackCallback = (BackCallback) m_Context;
		m_Theme = theme;
		m_Text = text;
		m_Type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playinfo);
		mOK = (ImageView) findViewById(R.id.PlayOK);
		mOK.setOnClickListener(this);
		mCancel = (ImageView) findViewById(R.id.PlayCancel);
		mCancel.setOnClickListener(this);
		m_TextView = (TextView) findViewById(R.id.ExitTV);
		m_TextView.setText(m_Text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.PlayOK:
			// Dismissed before the callback, so the host reacts with the dialog already gone.
			dismiss();
			m_BackCallback.BackCallbackResponse(m_Type);
			break;
		case R.id.PlayCancel:
			// cancel also fires any cancel listener before dismissing, and the host callback is
			// not made.
			cancel();
			break;
		default:
			break;
		}

	}
}
