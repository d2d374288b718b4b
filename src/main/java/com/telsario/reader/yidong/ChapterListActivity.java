/*
 * Shows one flat chapter list for a book, built from the volumes passed in the launching intent.
 * onCreate calls loadVolumes, which reads the intent extras. It joins every volume's chapters into
 * one list and keeps a volume name for the title, and then initViews binds that list and the
 * paging buttons. Chapter text is fetched through getChapterInfo, whose results go to
 * chapterInfoHandler. loadChapterPage instead posts request data for currentChapter to a hidden
 * SDK web view. showSubscribeDialog and openSubscribe both use currentChapter, so it must hold a
 * chapter before they run.
 */
package com.telsario.reader.yidong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmread.sdk.CMRead;
import com.cmread.sdk.model.ChapterInfo;
import com.cmread.sdk.model.VolumeInfo;
import com.telsario.reader.android.R;
import com.telsario.reader.android.activity.BaseActivity;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.yidong.util.ChapterUrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class ChapterListActivity extends BaseActivity{
	/**
	 * Read from the "id" extra in loadVolumes and sent with every chapter and order request.
	 */
	String contentId;
	/**
	 * Taken from the "isLcoal" extra; when true, initViews hides both paging buttons.
	 */
	boolean isLocal;
	public int startIndex = 0;
	public int pageSize = 20;
	/**
	 * Holds the ChapterInfo entries of all volumes, in volume order. The same list object is
	 * handed to the adapter, and loadVolumes clears and refills it.
	 */
	private ArrayList chapters = new ArrayList();
	private ChapterAdapter adapter;

	private ArrayList volumeList;
	/**
	 * Ends up holding the name of the last volume in volumeList, because each pass of the loop
	 * overwrites it.
	 */
	private String  volumeName;
	ListView listView;

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


    /**
     * 加载章节列表
     */
    private void initViews()
    {
    	// The title depends on volumeName, so loadVolumes must run before this method.
    	TextView tvTitleView = (TextView )findViewById(R.id.tvTitle);
    	tvTitleView.setText(volumeName);
    	
    	((TextView)findViewById(R.id.author)).setVisibility(View.GONE);
    	listView = (ListView) findViewById(R.id.ListView);

        if(chapters!=null){
            adapter = new ChapterAdapter(this, chapters);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new ChapterItemClickListener(this));
        }
        // Local content hides the previous and next buttons. Other content shows the pageBtn
        // container and wires both buttons to listeners that hold this activity.
        if(isLocal){
        	findViewById(R.id.btn_pre_page).setVisibility(View.GONE);
        	findViewById(R.id.btn_next_page).setVisibility(View.GONE);
        }else{
        	((View)findViewById(R.id.pageBtn)).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_pre_page).setOnClickListener(new PrevPageClickListener(this));
            findViewById(R.id.btn_next_page).setOnClickListener(new NextPageClickListener(this));
        }
    }
	
    /**
     * Copies the caller's extras and adds contentId under "id", which is the key loadVolumes reads
     * back.
     */
    public static void launch(Context context, Bundle extras, String contentId) {
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(context, ChapterListActivity.class);
		intent.putExtras(extras);
		intent.putExtra("id", contentId);
		context.startActivity(intent);
    }

    /**
     * The chapter that loadChapterPage, showSubscribeDialog and openSubscribe act on. Only
     * showSubscribeDialog checks it for null.
     */
    protected ChapterInfo currentChapter;
	/**
     * 读取章节内容
     */
    private void loadChapter(ChapterInfo chapterInfo) {
		
		// The loading indicator is shown before the asynchronous request, and the reply is
		// delivered to chapterInfoHandler.
		AppUtils.showLoading(mActivity);
		getChapterInfo(contentId, chapterInfo.getChapterID(), null, null, null, chapterInfoHandler);
	}
	
	/**
	 * With flag true, the list is rebuilt from the intent's extras; with false, it is rebuilt from
	 * the extras field already held. Either way the adapter is then given the list again.
	 */
	private void refreshChapters(boolean flag){	
		loadVolumes(flag);
		adapter.setChapters(chapters);
	}
	
	
	Handler loadHandler = new VolumeHandler(ChapterListActivity.this, this); 
	private Handler chapterInfoHandler = new ChapterInfoHandler(ChapterListActivity.this, this); 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volumes are loaded before initViews because initViews reads volumeName, isLocal and
        // chapters.
        setContentView(R.layout.yd_chapterlist, true, false);

        loadVolumes(true);
    	initViews();
    }
    
    final void loadChapterPage() throws UnsupportedEncodingException{
    	// The web view is kept invisible and added at zero size, so it is attached to the window
    	// without taking any space. The SDK bridge and callback are installed before postUrl so
    	// they are in place when the page loads.
    	ProgressWebView webView = new ProgressWebView(this, null);
        webView.setVisibility(View.INVISIBLE);
        CMRead.getInstance().addJavascriptInterface(webView, new JsBridge(this), new WebViewCallback(ChapterListActivity.this, this));
        addContentView(webView, new ViewGroup.LayoutParams(0, 0));

        // The body is the built request string encoded as UTF-8, which is why the method declares
        // UnsupportedEncodingException.
        byte[] postData = ChapterUrlBuilder.build(contentId, currentChapter.getChapterID()).getBytes("UTF-8");
        webView.postUrl(url, postData);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    private void loadVolumes(boolean justInit){
    	if (justInit) {
    		// Only the first load re-reads the intent extras; later calls reuse the extras field.
    		extras = getIntent().getExtras();
		}
    	isLocal = extras.getBoolean("isLcoal");
		contentId = getIntent().getStringExtra("id");
    	// Clearing first keeps a reload from appending the same chapters a second time.
    	chapters.clear();
        if(extras!=null)
        	volumeList = (ArrayList) extras.getSerializable("volumeList");
        
        if(volumeList!=null){
        	// For example, volumes of 3 and 5 chapters give 8 list entries, and the title shows
        	// the second volume's name.
        	for (Iterator iterator = volumeList.iterator(); iterator
				.hasNext();) {
				VolumeInfo volumeInfo = (VolumeInfo) iterator.next();
				volumeName = volumeInfo.getVolumeName();
				chapters.addAll(volumeInfo.getChapterList());
			}
        } else {
        	// When there is no volume list, a message is shown and chapters stays empty.
        	dialogUtil.showMessage("没有数据...");	
        }
    }
    
	@Override
	protected void showSubscribeDialog() {
		super.showSubscribeDialog();
		// The order check runs only when a chapter is selected; its result goes to
		// subscribeHandler while a progress dialog is shown.
		if (currentChapter!=null) {
			CMRead.getInstance().checkAgentOrder(contentId,currentChapter.getChapterID(), subscribeHandler);
			dialogUtil.showDialog("正在处理...");
		}
	}

	Handler subscribeHandler = new SubscribeHandler(ChapterListActivity.this);
	/**
	 * Closes the progress dialog and opens SubscribeActivity for the current chapter, passing a
	 * fixed fee of "5".
	 */
	final void openSubscribe(){
		dialogUtil.dismissDialog();
		Intent intent = new Intent(this, SubscribeActivity.class);
		
		 Bundle bundle = new Bundle();
		bundle.putString("content_Id", contentId);
		bundle.putString("flag", "subscribe_chapter");
		bundle.putString("chapter_Id", currentChapter.getChapterID());
		bundle.putString("fee", "5");
		
		intent.putExtras(bundle);
		ChapterListActivity.this.startActivity(intent);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

}
