/*
 * Collects feedback text and an optional contact, and shows a toast instead of sending when the
 * question is empty. Otherwise it appends the device info from TData to the question and passes
 * both fields to the inherited gotoFeedBack. The success and error update methods report the
 * outcome; only success sets bSuccess and closes the screen.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.FeedBackFunc;
import com.elmevia.hxzts.data.TData;

public class FeedBack extends FeedBackFunc implements View.OnClickListener {
	private EditText mQuestion = null;
	private EditText mContact = null;

	private ImageButton mBack = null;
	private ImageView mSubmit = null;
	private TextView mTitle = null;

	/** 创建对象 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opinion);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	/** 初始化资源 */
	private void init() {
		mBack = (ImageButton) findViewById(R.id.topbar2_ib1);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topbar2_tv1);
		mTitle.setText("意见反馈");
		mSubmit = (ImageView) findViewById(R.id.OpinionCommit);
		mSubmit.setOnClickListener(this);
		mQuestion = (EditText) findViewById(R.id.OpinionQue);
		mContact = (EditText) findViewById(R.id.OpinionContact);
	}

	/**
	 * 返回键响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean property;
		// Returning true for the back key consumes it, so finishActivity is the only close path.
		// Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity(this);
			property = true;
		} else {
			property = super.onKeyDown(keyCode, event);
		}
		return property;
	}

	/**
	 * 反馈意见成功回调
	 */
	public void updateFeedBackOK() {
		bSuccess = true;
		gotoToast(this,"您的反馈意见已提交，感谢您的支持！" +
				"反馈结果可在话匣子wap网(wap.appsite.example)" +
				"上查看。");
		finish();
	}

	/**
	 * 反馈意见失败回调
	 */
	public void updateFeedBackError() {
		gotoToast(this, "意见反馈失败。请稍候再试。");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar2_ib1:
			finishActivity(this);
			break;
		case R.id.OpinionCommit:
			String sQuestion = mQuestion.getText().toString();
			// TextUtils.isEmpty catches null and zero-length text but not whitespace, so a
			// question made only of spaces is still sent.
			if (TextUtils.isEmpty(sQuestion)) {
				gotoToast(this, "请输入您的反馈内容，以便话匣子团队更好的了解您的需求，不断优化产品");
			} else {
				// The device description follows two spaces and a label, e.g. the question "slow"
				// becomes "slow  " plus the label and the model string. The contact is sent as
				// typed, even when empty.
				gotoFeedBack(mQuestion.getText().toString() + "  "+"手机型号:"+TData.getInstance().
						gotoGetMobileInfo(this), mContact.getText().toString());
			}
			break;
		}
	}
}
