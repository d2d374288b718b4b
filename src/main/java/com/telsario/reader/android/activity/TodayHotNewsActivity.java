/*
 * Displays the page named by the "url" intent extra in a WebView with JavaScript enabled. The
 * activity is also exposed to page scripts under the name "shopping". When the extra is missing or
 * empty, nothing is loaded and a failure runnable is posted to the UI thread. The back key steps
 * back through the WebView history before closing the screen.
 */
package com.telsario.reader.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.telsario.reader.android.R;

/**
 * 
 * @ClassName: TodayHotNewsActivity 
 * @Description: 资讯页面  
 *
 */
@SuppressLint("SetJavaScriptEnabled") 
public class TodayHotNewsActivity extends BaseActivity {

	WebView webView ;

	/**
	 * 跳转到当前页面
	 * @param context
	 * @param url
	 */
	public static void start(Context context ,String url) {
		Intent intent = new Intent(context, TodayHotNewsActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview,false, true);
		super.ivBack.setVisibility(View.VISIBLE); 
		webView = (WebView) findViewById(R.id.wvWebView);
		/**
		 * 页面加载并显示 
		 */
		webView.getSettings().setJavaScriptEnabled(true);
			// Page scripts can call this activity's exposed methods through the global name
			// "shopping".
			webView.addJavascriptInterface(this, "shopping");
			webView.requestFocus();
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			// Loads only a non-null, non-empty URL; any other case takes the failure branch below.
			if(getIntent() != null && getIntent().getStringExtra("url") != null && !getIntent().getStringExtra("url").toString().equals("")){
				// 赋值 url 
				String url = getIntent().getStringExtra("url").toString();
				/* webview加载url显示页面 */
				webView.loadUrl(url);
				// The client is set right after loadUrl and receives this activity.
				HotNewsWebViewClient client = new HotNewsWebViewClient(this);
	            webView.setWebViewClient(client);
			}else{
				// Runs the failure handling on the UI thread instead of loading anything.
				runOnUiThread(new HotNewsLoadFailRunnable(this));
			}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isDispatched = false ; 
		// Only the first press is handled here; key repeats and other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0 ) {
	       	// Goes back one page and hides the load-failure view, which the previous page should
	       	// not show; with no history the activity finishes.
	       	if(webView.canGoBack()){
	       		// 加载失败隐藏 
	       		findViewById(R.id.llYiyuanLoadFail).setVisibility(View.GONE);
        		webView.goBack();
        		isDispatched = true ;
	       	}else{
	       		finish(); 
	       		isDispatched = true ; 
	       	}
    	}else{
    		isDispatched = super.onKeyUp(keyCode, event);
		}
		return isDispatched;
	}
}
