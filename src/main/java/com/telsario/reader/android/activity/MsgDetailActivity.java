package com.telsario.reader.android.activity;

import android.annotation.SuppressLint;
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

public class MsgDetailActivity extends BaseActivity {
	
	WebView webView;
	private LayoutInflater inflater;
	private String msgId;
	
	@SuppressLint("JavascriptInterface") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_layout);
		this.inflater = LayoutInflater.from(this);
		this.msgId = getIntent().getStringExtra("msgdetailid");
		findViewById(R.id.svMsgContent).setVisibility(8);
		((TextView)findViewById(R.id.msgDetailTitle)).setText(getIntent().getStringExtra("msgdetailtitle"));
		((TextView)findViewById(R.id.tvMsgTime)).setText(getIntent().getStringExtra("msgdetailtime"));
		((ImageButton)findViewById(R.id.imgbDelete)).setOnClickListener(new DetailDeleteClickListener(this));
		SildingFinishLayout mSlidingFinishLayout = ((SildingFinishLayout)findViewById(R.id.pullLeftToFinish));
		mSlidingFinishLayout.setOnSildingFinishListener(new DetailSlideFinishListener2(this));
		String navigator = "http://news.reader.example//noticetext.aspx?id=" + this.msgId;
		this.webView = ((WebView)findViewById(R.id.msgWebView));
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Before Android 4.2 a bridge lets the page's script reach any Java class through it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			this.webView.addJavascriptInterface(this, "contactsAction");
		this.webView.requestFocus();
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.loadUrl(navigator);
		DetailWebViewClient webViewClient = new DetailWebViewClient(MsgDetailActivity.this);
		webView.setWebViewClient(webViewClient);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}
}
