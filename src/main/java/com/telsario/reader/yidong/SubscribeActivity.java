/*
 * Opens a chapter subscription page in a web view by POSTing a request built from the launch
 * intent. onCreate installs the layout and calls loadExtras, which reads flag, content id and
 * chapter id and turns the two ids into the POST body. It then calls initWebView, which configures
 * scrolling, attaches a JavaScript bridge and web callback via the CMRead SDK, and posts the body
 * to url as UTF-8. Back presses go through the web view's history first and finish the activity
 * only when it is empty.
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

public class SubscribeActivity extends BaseActivity {
    /**
     * Static and overwritten on every launch, so it holds whatever flag the latest intent carried.
     */
    public static String flag ="";  
    String contentId;
    String chapterId;
    Bundle extras;
    ProgressWebView webView;
    /**
     * Left as the empty string when the builder throws, so the page is then posted with no body.
     */
    private String postData = "";
    Handler handler = new SubscribeActivityHandler(this, this);

    private void loadExtras() {
        // Extras must be present; a missing content or chapter key yields null, which is passed to
        // the builder as is.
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
        // Registers the bridge and the callback against this view; both receive the activity so
        // page scripts and load events can act on it.
        CMRead.getInstance().addJavascriptInterface(this.webView, new SubscribeJsBridge(this), new SubscribeWebCallback(this, this));

        Log.d("SubscribeActivity", "url = " + url);
        Log.d("SubscribeActivity", "postData = " + postData);
        // Sends a POST to url whose body is postData's UTF-8 bytes.
        this.webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
    }

    @Override
    public void onBackPressed() {
        // Back steps back inside the page history while any remains and closes the activity only
        // after that.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_webview);
        // loadExtras must run before initWebView, because the post uses postData.
        loadExtras();
        initWebView();
    }
}
