/*
 * Extends the SDK web view with a horizontal progress bar 5 pixels tall that spans the full width,
 * placed by absolute layout at the top-left corner. A ProgressChromeClient built around this view
 * is installed as the chrome client.
 */
package com.telsario.reader.yidong;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.cmread.sdk.CMReadSDKWebView;

public class ProgressWebView extends CMReadSDKWebView {
	
	ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attr) {
		super(context, attr);
	
		progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		AbsoluteLayout.LayoutParams progressLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, 5, 0, 0);
		progressBar.setLayoutParams(progressLayoutParams);
		
		addView(progressBar);//添加进度条到webview上
	
		ProgressChromeClient chromeClient = new ProgressChromeClient(this);
		
		setWebChromeClient(chromeClient);
	}

	// 滚动时让进度条跟随可见区域
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// Moves the bar to the new scroll offsets so it stays at the top of the visible area
		// instead of scrolling off with the page.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);

		super.onScrollChanged(l, t, oldl, oldt);
	}
}
