/*
 * Shows a list built from share and attention results, plus a header with the count from
 * getPaymentXM. init first sets up TData's payment info and then requests the list data with
 * gotoXMData. updateXMState installs an adapter built from the inherited shareResult and
 * attentionResult. The GetXiaMiCallback method maps a type code to gotoShareWeiBo or gotoPayment.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.GetXiaMIFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.GetXiaMiAdapter;
import com.elmevia.hxzts.logic.GetXiaMiCallback;
import com.elmevia.hxzts.logic.SpannableStringUtils;

/**
 * 获取虾米界面
 * 
 */
public class GetXiaMi extends GetXiaMIFunc implements GetXiaMiCallback {
	static String TAG = GetXiaMi.class.getSimpleName();
	private ListView mListView = null;
	private ImageButton mBack = null;
	private TextView mTitle = null;
	private TextView mXMNum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		// requestWindowFeature must come before setContentView, which is why it runs before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.getxiami);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the count is read again whenever the screen comes back to
		// the front.
		mXMNum.setText(SpannableStringUtils.getInstance().getBeginBlueText(
				getPaymentXM() + "虾米"));

	}

	private void initPayment() {
		TData.getInstance().paymentInfo.setAssignment();
		
	}

	private void init() {
		// Payment info is set up before the list data is requested.
		initPayment();
		mBack = (ImageButton) findViewById(R.id.topbar2_ib1);
		mBack.setOnClickListener(new myOnClickListener());
		mTitle = (TextView) findViewById(R.id.topbar2_tv1);
		mTitle.setText("获取虾米");

		mXMNum = (TextView) findViewById(R.id.xiamiNum);

		mListView = (ListView) findViewById(R.id.list);
		gotoXMData();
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
		return super.onKeyDown(keyCode, event);
	}

	// 虾米监听器
	@Override
	public void getXiaMiCallbackResponse(int type) {
		Log.e(TAG, "type = " + type);
		// Types 2 to 4 pay the amounts 0.1, 0.2 and 0.3, passed as strings. Type 1 and any other
		// unlisted code do nothing.
		switch (type) {
		case 0:
			gotoShareWeiBo();

			break;
		case 2:
			gotoPayment("0.1");
			break;
		case 3:
			gotoPayment("0.2");
			break;
		case 4:
			gotoPayment("0.3");
			break;

		default:
			break;
		}

	}

	// 界面刷新消息
	@Override
	public void updateXMState() {
		// Each update builds a new adapter and replaces the old one, rather than refreshing it.
		mListView.setAdapter(new GetXiaMiAdapter(this, shareResult,
				attentionResult));

	}

	// 按钮监听器
	class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar2_ib1: // 返回键
				finishActivity(GetXiaMi.this);
				break;
			}
		}
	}

}
