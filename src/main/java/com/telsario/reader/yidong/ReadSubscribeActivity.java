/*
 * Shows a chapter subscription page in an embedded web view, sending the request by POST. onCreate
 * sets the layout, then loadExtras reads flag, content id and chapter id from the launching intent
 * and builds the POST body from the two ids. initWebView then sets up the view, registers a
 * JavaScript bridge and web callback through the CMRead SDK, and posts the UTF-8 body to url. That
 * order matters, because the view must exist and postData must be built before the post. Back
 * presses step through the page history before closing.
 */
package com.telsario.reader.yidong;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cmread.sdk.CMRead;
import com.telsario.reader.android.R;
import com.telsario.reader.android.activity.BaseActivity;
import com.telsario.reader.yidong.util.ChapterUrlBuilder;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;

/**
 * 以 POST 方式在网页中打开章节订阅页
 */
public class ReadSubscribeActivity extends BaseActivity {

    /**
     * Static, so the flag from the latest launch stays visible class-wide after loadExtras
     * overwrites it.
     */
    public static String flag ="";  
    String contentId;
    String chapterId;
    Bundle extras;
    ProgressWebView webView;
    /**
     * Stays empty if building the body throws, in which case an empty body is posted.
     */
    private String postData = "";
    Handler handler = new ReadSubscribeHandler(this, this);

    private void loadExtras() {
        // Requires the intent to carry extras; any of the three keys below that is absent reads as
        // null.
        this.extras = getIntent().getExtras();
        this.flag = this.extras.getString("flag");
        this.contentId = this.extras.getString("content_Id");
        this.chapterId = this.extras.getString("chapter_Id");
        try {
            this.postData = ChapterUrlBuilder.build(this.contentId, this.chapterId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        ProgressWebView webview = (ProgressWebView) findViewById(R.id.webview);
        this.webView = webview;
        this.webView.requestFocus();
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setScrollBarStyle(0);
        // The bridge and the callback both receive this activity, which lets page scripts and load
        // events reach it.
        CMRead.getInstance().addJavascriptInterface(this.webView, new ReadSubscribeJsBridge(this), new ReadSubscribeWebCallback(this, this));

        Log.d("SubscribeActivity", "url = " + url);
        Log.d("SubscribeActivity", "postData = " + postData);
        // postUrl issues a POST to url with postData's UTF-8 bytes as the request body.
        this.webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
    }

    @Override
    public void onBackPressed() {
        // Back first moves through pages visited inside the web view and closes the activity only
        // when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWebView, since findViewById looks up the web view in
        // it.
        setContentView(R.layout.progress_webview);
        loadExtras();
        initWebView();
    }
}
