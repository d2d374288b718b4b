/*
 * Shows one message whose content, title and time come from Intent extras. In the content, each
 * '§' is turned into a line break. A WebView is also set up with JavaScript enabled and loads the
 * message page for the given id, but it stays hidden. The back button and the slide gesture both
 * close the screen through handlers built with this activity.
 */
package com.telsario.reader.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.widget.SildingFinishLayout;

public class CustomerMsgDetailActivity extends BaseActivity {
	private String msgId;
	private LayoutInflater inflater;
	WebView webView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_detail_layout, false, false);
		inflater = LayoutInflater.from(this);
		
		msgId = getIntent().getStringExtra("msgdetailid");
		
		contentView = (TextView) findViewById(R.id.tvMsgContent);
		contentView.setVisibility(View.VISIBLE);
		String content = getIntent().getStringExtra("msgdetailcontent");
		// Each '§' becomes a newline; for example "a§b" shows as two lines. A missing content
		// extra would make this call throw.
		contentView.setText(content.replace('§', '\n'));

		TextView msgDetailTitle = (TextView) findViewById(R.id.msgDetailTitle);
		msgDetailTitle.setText(getIntent().getStringExtra("msgdetailtitle"));

		TextView msgDetailTime = (TextView) findViewById(R.id.tvMsgTime);
		msgDetailTime.setText(getIntent().getStringExtra("msgdetailtime"));

		ImageButton msgBack = (ImageButton) findViewById(R.id.imgbDelete);
		msgBack.setOnClickListener(new MsgDetailBackClickListener(this));
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new MsgDetailSlideFinishListener(this));
		
		webView = (WebView) findViewById(R.id.msgWebView);
		// The web view stays hidden while the plain-text content is shown.
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Before Android 4.2 a bridge lets the page's script reach any Java class through it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(this, "contactsAction");
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The message id from the Intent is appended to the page address as the id query value.
		webView.loadUrl("http://notice.reader.example//noticetext.aspx?id=" + msgId);
		MsgDetailWebViewClient wc = new MsgDetailWebViewClient(this);
		// The client is attached after loadUrl has already been called.
		webView.setWebViewClient(wc);
	}

	@Override
	public boolean onKeyUp(int key_code, KeyEvent event) {
		switch (key_code) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		}
		return super.onKeyUp(key_code, event);
	}

	
}
