/*
 * Shows the detail page for one content item from the "ydyd" source and starts reading, the
 * chapter directory, sharing, shelf saving and comments from it. readIntent takes the ids from the
 * intent. If the static contentInfo already holds that content it calls showBookDetail at once;
 * otherwise it requests the detail through getContentInfo and contentHandler. showBookDetail fills
 * the views from contentInfo and starts the recommend-state and recommend-list requests. onClick
 * sends each button to a chapter-list request, the shelf dialog, the share call or the comment
 * screen, and most of these paths read contentInfo, so it must be set first.
 */
package com.telsario.reader.yidong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmread.sdk.CMRead;
import com.cmread.sdk.model.ChapterInfo;
import com.cmread.sdk.model.ContentInfo;
import com.cmread.sdk.model.VolumeInfo;
import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.activity.BaseActivity;
import com.telsario.reader.android.activity.ProductCommentListActivity;
import com.telsario.reader.android.adapter.ChapterListAdapter;
import com.telsario.reader.android.adapter.RecommendAdapter;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.fragment.GuessFragment;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.ChapterListResult;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.net.api.CategoryApi;
import com.telsario.reader.android.net.api.ClassDetailRequest;
import com.telsario.reader.android.net.api.CommentApi;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.MyListView;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.yidong.util.ApiUrls;
import com.telsario.reader.yidong.util.ChapterUrlBuilder;
import com.loopj.android.myimage.SmartImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * This is static, so it is shared across instances. If it already holds the requested content
	 * when readIntent runs, the detail is shown without fetching. onDestroy clears it, when it still
	 * holds this screen's content, so the next launch fetches again.
	 */
	public static ContentInfo contentInfo;
	/**
	 * These start as empty strings, but readIntent overwrites them with intent extras, which can
	 * be null.
	 */
	String bookId = "", contentId = "";
	private String source = "" ,classId = "";
	private String coverUrl = "";
	List items = new ArrayList();

    /**
     * Read once when the activity is constructed, so later changes to the session are not seen by
     * this instance.
     */
    private String accountId = UserSession.getInstance().getAccountId();
    private String accountToken = UserSession.getInstance().getAccountToken();
    /**
     * Receives the directory page that is requested from the ivRight button.
     */
    private Handler chapterListHandler = new ChapterListHandler(this, this);
    
	Context context;
	Activity activity;
	
	private TextView bookNameView = null;
	private Button actionButton = null;
    private SmartImageView coverView = null;
    private TextView chaptersView = null, authorView = null;
    private TextView priceView = null;
    private TextView hitsView = null;
    private TextView introView = null;
    private ProgressBar downloadProgress = null,downloadProgress2 = null;
    private Button downloadButton = null,downloadButton2 = null;
    private View downloadLayout = null, downloadLayout2 = null;
	private View midBar = null;

	private TextView sourceView = null;
    private Button buyButton = null, readButton = null;
    private MyListView chapterListView = null;
    private ListView listView = null;
    private LinearLayout containerLayout = null;
	private ChapterListAdapter chapterAdapter = null;
	TextView commentView;
	private MyListView recommendListView = null;
	RecommendAdapter recommendAdapter;
	private Button sendCommentButton;
	SharedPreferences preferences;
	/**
	 * Receives the result of the agent-order check started in showSubscribeDialog.
	 */
	Handler checkOrderHandler = new AgentOrderHandler(this);
	Bundle extras ;
	PendingChapter pendingChapter = null;
	
	private void readIntent() {
		Intent intent = getIntent();
		bookId = intent.getStringExtra("bid");
		contentId = intent.getStringExtra("fid");
		source = intent.getStringExtra("src");
		classId = intent.getStringExtra("classid");
		coverUrl = intent.getStringExtra("cover");

		Log.v("BD", "bid = " + bookId);
		Log.v("BD", "contentId = " + contentId);
		Log.v("BD", "src = " + source);
		Log.v("BD", "classid = " + classId);
		Log.v("BD", "cover = " + coverUrl);
		
		// A missing or empty contentId leaves the screen through onBack. A source other than
		// "ydyd" loads nothing at all here.
		if (TextUtils.isEmpty(contentId)) {
			onBack();
		}
		// load detail
		else if (TextUtils.equals(source, "ydyd")) {
			// The cached static detail is reused only when its content ID equals the requested
			// one; otherwise a fresh request is sent.
			if (contentInfo==null || !TextUtils.equals(contentInfo.getContentID(), contentId)) {
				getContentInfo(contentId, contentHandler);
			} else {
				showBookDetail();
			}
		}
	}

	/**
	 * Always sets src to "ydyd" so readIntent takes the detail path. The book ID, class ID and
	 * cover come from pendingChapter, so it must not be null.
	 */
	public static void launch(Context context, String contentId, PendingChapter pendingChapter) {
		Intent intent = new Intent(context, ContentInfoActivity.class);
		intent.putExtra("src", "ydyd");
		intent.putExtra("bid", pendingChapter.bookId);
		intent.putExtra("fid", contentId);

		intent.putExtra("classid", pendingChapter.classId);
		intent.putExtra("cover", pendingChapter.coverUrl);
		context.startActivity(intent);
	}
	
	/**
	 * Joins the chapters of every serialized volume in data into chapters, clearing the list
	 * first. A null bundle or a missing list shows a message and leaves the list empty.
	 */
	private void loadVolumes(Bundle data){
		
		ArrayList volumes = null;
		
    	chapters.clear();
        if(data!=null)
        	volumes = (ArrayList) data.getSerializable("volumeList");
        
        if (volumes!=null) {
        	for (Iterator iterator = volumes.iterator(); iterator
    				.hasNext();) {
    				VolumeInfo volumeInfo = (VolumeInfo) iterator.next();
    				chapters.addAll(volumeInfo.getChapterList());
    			}
		}else{
        	dialogUtil.showMessage("无法获取章节列表，请重新进入阅读...");
		}
	}
	
	/**
	 * Receives the one-chapter list that the Read button requests.
	 */
	private Handler readChapterHandler = new ReadHandler(this, this);
	ArrayList chapters = new ArrayList<ChapterInfo>();
	
    /**
     * 读取章节内容
     */
    private void loadChapter(ChapterInfo chapter) {
		
    	AppUtils.showLoading(activity);
    	// The chapter request is sent only while contentInfo is set, and its reply goes to
    	// chapterContentHandler.
    	if(contentInfo!=null){
    		getChapterInfo(contentInfo.getContentID(), chapter.getChapterID(), null, null, null, chapterContentHandler);
    	}
	}
    
    private Handler chapterContentHandler = new ChapterContentHandler(this, this);  
	Handler detailHandler = new DetailHandler(this, this);
	/**
	 * Receives the delayed what=100 messages that updateProgress posts.
	 */
	Handler progressHandler = new ProgressHandler(this);
	Handler contentHandler = new ContentInfoHandler(this, this);
	
	ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ydproduct, true, false);
		context = this;
		activity = this;
		progressBar = (ProgressBar) findViewById(R.id.pb);
        
		// The layout is set first because readIntent can call showBookDetail, which looks up views
		// in it.
		readIntent();

		//快速滑动finish当前Activity
		final SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout)findViewById(R.id.pullLeftToFinish);
		// Sliding the layout away finishes this activity through SlideFinishListener.
		mSildingFinishLayout.setOnSildingFinishListener(new SlideFinishListener(this));
	}

	/**
	 * Requires contentInfo to be set. It also configures the inherited title bar, where the
	 * ivRight button, labelled with the directory text, routes to onClick.
	 */
	final void showBookDetail(){    
		
        tvTitle.setText("书籍详情");
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(this);
        
        ivRight.setText("目录");
        ivDivider.setVisibility(View.VISIBLE);
        
        	bookNameView = (TextView) findViewById(R.id.bookname);
    		bookNameView.setText(contentInfo.getContentName());
            coverView = (SmartImageView) findViewById(R.id.Cover); 		
    		
    		// A cover URL passed in the intent takes priority after being formatted; without one,
    		// the content's big logo is shown.
    		if (TextUtils.isEmpty(coverUrl)) {
    			coverView.setImageUrl(contentInfo.getBigLogo());
			}else{
				coverUrl = AppUtils.formatCoverUrl(coverUrl);
    			coverView.setImageUrl(coverUrl);
			}
            
            sourceView = (TextView) findViewById(R.id.tvFstatus);
        	sourceView.setText("来源:中国移动和阅读");

            chaptersView = (TextView) findViewById(R.id.Chapters);
            chaptersView.setVisibility(View.VISIBLE);
            
            // Only an isFinished value of "0" shows the serial label. Any other value, including
            // null, shows the finished label.
            String status = TextUtils.equals(contentInfo.getIsFinished(), "0") ? "连载中" : "完结";
            chaptersView.setText("章节:"+contentInfo.getTotalChapterCount()+"章" + "  "+ status);

            authorView = (TextView) findViewById(R.id.Status);
            authorView.setText("作者:" + contentInfo.getAuthorName());
            priceView = (TextView) findViewById(R.id.Price);
            
            String chargeDesc = contentInfo.getChargeDesc();
            // Cuts the text so it ends two characters before "订购", dropping the one character in
            // front of it. For "abc 订购" the index is 4, so substring(0, 3) gives "abc". If "订购" is
            // at index 0 or 1, Math.max keeps the end at 0 and the result is empty.
            if (chargeDesc.contains("订购")) {
            	chargeDesc = chargeDesc.substring(0,Math.max(0, chargeDesc.indexOf("订购")-1));
			}
            priceView.setText(chargeDesc);

            hitsView = (TextView) findViewById(R.id.Hits);
            hitsView.setText("人气:"+contentInfo.getClickValue());
            
            introView = (TextView) findViewById(R.id.Info);
    		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#959595"));
    		SpannableString spannableString2 = new SpannableString("内容介绍："+ contentInfo.getLongDescription().replace(" ", ""));
    		// The span starts at 5, the length of the "内容介绍：" prefix, so only the description is
    		// grey. Spaces in the description are removed first.
    		spannableString2.setSpan(redSpan, 5, spannableString2.length(), 0);
    		introView.setText(spannableString2);
            
            downloadProgress = (ProgressBar) findViewById(R.id.progressbar);
            downloadProgress2 = (ProgressBar) findViewById(R.id.progressbar2);
            
            downloadButton = (Button) findViewById(R.id.Download);
            downloadButton.setOnClickListener(this);
            downloadButton2 = (Button) findViewById(R.id.Download2);
            downloadButton2.setOnClickListener(this);
            
            // Both download areas and the buy button are hidden on this screen.
            downloadLayout = findViewById(R.id.Downloadlayout);
            downloadLayout.setVisibility(View.GONE);
            downloadLayout2 = findViewById(R.id.Downloadlayout2);
            downloadLayout2.setVisibility(View.GONE);
            
            midBar = findViewById(R.id.product_midbar);
            midBar.setVisibility(View.VISIBLE);
            
            chapterListView = (MyListView) findViewById(R.id.ListView);
            
            buyButton = (Button) findViewById(R.id.bookbuy);
            buyButton.setOnClickListener(this);
            buyButton.setVisibility(View.GONE);
            
            readButton = (Button) findViewById(R.id.Read);
            readButton.setOnClickListener(this);   
            commentView = (TextView)findViewById(R.id.tvComment);
            commentView.setOnClickListener(this);
            
            recommendListView = (MyListView) findViewById(R.id.lvRecommend);
            recommendAdapter = new RecommendAdapter(this);
            recommendListView.setAdapter(recommendAdapter);
            
            sendCommentButton = (Button) findViewById(R.id.btnSendComment);
            sendCommentButton.setOnClickListener(this);
            findViewById(R.id.tvQueryComment).setOnClickListener(this);
            // Both requests use the classId and bookId taken from the intent.
            requestRecommendState(classId, bookId);
            loadRecommendList(bookId);
            recommendListView.setOnItemClickListener(new RecommendItemClickListener(this));

            //分享&加入书架
            findViewById(R.id.tvShare).setOnClickListener(this);
            findViewById(R.id.tvAddToShelf).setOnClickListener(this);
	}
	

	
	private void requestRecommendState(String catId, String id) {
		// A null or empty classId maps to 0; any other value must parse as an integer or parseInt
		// throws.
		int recommendId = GuessFragment.toRecommendId(catId!=null&&!"".equals(catId)?Integer.parseInt(catId):0);
		preferences = getSharedPreferences("recommend_state_pre", MODE_PRIVATE);
		// The saved state is read from the "recommend_state_pre" preferences under the key built
		// from the class ID, and defaults to 1 when nothing is stored.
		recommendState = preferences.getInt(GuessFragment.recommendStateKey(catId), 1);
		
		// Sends the recommend ID, the stored state and "3", then hands the reply to VoteCallback
		// along with the book and class IDs.
		CategoryApi.getInstance().updateRecommendState(ApiUrls.getBaseUrl(activity), String.valueOf(recommendId), String.valueOf(recommendState), "3",
				new VoteCallback(this, id, catId), AppUtils.createErrorListener(this));
	}
	
	int recommendState;
	private void loadRecommendList(String id) {
		// Replies go to RecommendCallback, and failures go to the shared error listener.
		CommentApi.getInstance().fetchComments(id, "1", "3",
				new RecommendCallback(this), AppUtils.createErrorListener(this));
	}

	/**
     * 读取菜单章节内容
     */

	final void loadChapterPage() throws UnsupportedEncodingException{
    	// Works like the chapter-list screen's version, but takes the content ID from contentInfo,
    	// so both contentInfo and currentChapter must be set.
    	ProgressWebView webView = new ProgressWebView(this, null);
        webView.setVisibility(View.INVISIBLE);
        CMRead.getInstance().addJavascriptInterface(webView, new ContentJsBridge(this), new ContentWebCallback(this, this));
        addContentView(webView, new ViewGroup.LayoutParams(0, 0));

        byte[] postData = ChapterUrlBuilder.build(contentInfo.getContentID(), currentChapter.getChapterID()).getBytes("UTF-8");
        webView.postUrl(url, postData);

    }

	@Override
	protected void showSubscribeDialog() {
		super.showSubscribeDialog();
		// Checks the order only when a chapter is selected, and sends the result to
		// checkOrderHandler.
		if (currentChapter!=null) {
			CMRead.getInstance().checkAgentOrder(contentInfo.getContentID(),currentChapter.getChapterID(), checkOrderHandler);
			dialogUtil.showDialog("正在处理...");
		}
	}
	
	/**
	 * Opens SubscribeActivity for the current chapter with a fixed fee of "5"; it needs both
	 * contentInfo and currentChapter.
	 */
	final void openSubscribe(){
		dialogUtil.dismissDialog();
		Intent intent = new Intent(this, SubscribeActivity.class);
		  Bundle bundle = new Bundle();
		  
		bundle.putString("content_Id", contentInfo.getContentID());
		bundle.putString("flag", "subscribe_chapter");
		bundle.putString("chapter_Id", currentChapter.getChapterID());
		bundle.putString("fee", "5");
		
		intent.putExtras(bundle);
		ContentInfoActivity.this.startActivity(intent);
	}
	
	ChapterInfo currentChapter;

	private void showChapterList(ChapterListResult chapterListResult) {
		// Each call builds a new adapter from the first count items, so count must not exceed the
		// length of items.
		chapterAdapter = new ChapterListAdapter(this);
		
    	for(int chapterIndex = 0; chapterIndex < chapterListResult.count; chapterIndex++) {
            String volId = chapterListResult.items[chapterIndex].volumeId;
            String cptIndex = chapterListResult.items[chapterIndex].chapterIndex;
            String fizeSize = chapterListResult.items[chapterIndex].fileSize;
            chapterAdapter.addChapter(volId, cptIndex, fizeSize);
    	}
        chapterListView.setAdapter(chapterAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentInfo != null && TextUtils.equals(contentInfo.getContentID(), contentId)) {
			contentInfo = null;
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.tvAddToShelf) {
			// A missing shelf record opens the add dialog; an existing one only shows a toast.
			if (DataManager.getInstance().getRecord(contentInfo.getContentID())==null) {
				showAddShelfDialog();
			} else {
				AppUtils.showToast(context, "已经在书架中了");
			}
		} else if (viewId == R.id.tvShare) {
			String title = activity.getString(R.string.app_name);
			String content = contentInfo.getContentName();
			String description = contentInfo.getLongDescription().replace(" ", "");
			// Shares without a thumbnail.
			String thumbUrl = null;
			AppUtils.shareContent(context, title, content, description, thumbUrl);
		} else if (viewId == R.id.ivRight) {
			String id = contentInfo.getContentID();
			AppUtils.showLoading(activity);
			// Requests 20 directory entries starting at index 0.
			getChapterList(id, 0, 20, chapterListHandler);
		} else if (viewId == R.id.Read) {
			ReadRecord record = DataManager.getInstance().findRecord(contentInfo.getContentID());
			AppUtils.showLoading(activity);
			// With no record or no saved chapter index, reading starts at chapter index 0. Otherwise it starts at the
			// chapter after the saved one: saved "4" requests index 5, one chapter. The saved
			// index must parse as an integer.
			if (record == null || TextUtils.isEmpty(record.getChapterIndex())) {
				getChapterList(contentInfo.getContentID(), 0, 1, readChapterHandler);
			} else {
				getChapterList(contentInfo.getContentID(), Integer.parseInt(record.getChapterIndex())+1, 1, readChapterHandler);
			}
		} else if (viewId == R.id.tvQueryComment || viewId == R.id.tvComment || viewId == R.id.btnSendComment) {
			// An empty ID or "-" counts as missing. saveToShelf stores "-" when the global book ID
			// is empty.
			if(bookId.trim().equals("") || bookId.trim().equals("-")) {
				AppUtils.showToast(context, "参数获取失败，请稍后再试");
			} else {
				Intent it = new Intent(context, ProductCommentListActivity.class);
				it.putExtra("novelid", bookId);
				startActivity(it);
			}
		}
	}

	private void showAddShelfDialog() {
		
		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.hint_dialog_layout, null);// 引入一个自定义布局layout文件
		TextView hintTitleView = (TextView) view.findViewById(R.id.hint);
		hintTitleView.setText("加入书架");
		TextView hintTextView = (TextView) view.findViewById(R.id.tvHintMessage);
		hintTextView.setText("是否将本书添加到书架？");
		// btCancel carries the add label and uses HintCancelListener, while btOK carries the
		// decline label and uses HintOkListener.
		Button btCancel = (Button) view.findViewById(R.id.btCancel);
		btCancel.setText("添加书架");
		Button btOK = (Button) view.findViewById(R.id.btOK);
		btOK.setText("不了");
		
		btOK.setOnClickListener(new HintOkListener(this));
		btCancel.setOnClickListener(new HintCancelListener(this));
		// The dialog is kept in hintDialog so it stays reachable after this method returns.
		hintDialog = new Dialog(this, R.style.hint_dialog_style); // 创建自定义样式dialog
		hintDialog.setContentView(view);
		hintDialog.show();
	}
	Dialog hintDialog;
	
	final void saveToShelf() {
		// Writes a record only when none exists for this content, so an existing record is never
		// overwritten.
		ReadRecord record = DataManager.getInstance().getRecord(contentInfo.getContentID());
		if (record==null) {
			record = new ReadRecord();
			record.setChapterTitle("");
			// The empty chapter index makes the Read button start from chapter index 0 for a newly
			// shelved book.
			record.setChapterIndex("");
			record.setProgress("0%");
			// Book fields are copied from AppConfig's currentBook, not from contentInfo.
			record.setChargeMode(AppConfig.getInstance().currentBook.getChargeMode());
			record.setChapterId("");
			record.author = AppConfig.getInstance().currentBook.getAuthorName();
			record.lastChapter = "";
			// An empty global book ID is replaced with "-" in AppConfig itself, so the change is
			// visible outside this method.
			if (TextUtils.isEmpty(AppConfig.getInstance().bookId)) {
				AppConfig.getInstance().bookId = "-";
			}
			record.bookId = AppConfig.getInstance().bookId;
			record.commentCount = String.valueOf(AppConfig.getInstance().currentBook.getCommentValue());
			record.coverUrl = AppConfig.getInstance().currentBook.getBigLogo();
			record.clickCount = String.valueOf(AppConfig.getInstance().currentBook.getClickValue());
			record.description = AppConfig.getInstance().currentBook.getLongDescription();
			record.hits = String.valueOf(AppConfig.getInstance().currentBook.getClickValue());
			record.status = AppConfig.getInstance().currentBook.isSerial()? "连载中" : "完结";
			record.bookName = AppConfig.getInstance().currentBook.getContentName();
			record.contentId = AppConfig.getInstance().currentBook.getContentID();
			record.remark = "";
			record.source = "cmcc";
			record.downloaded = false;
			
			DataManager.getInstance().saveRecord(record);
		}
	}
	
	/**
	 * State 200 cancels any pending what=100 message. State 100 sets the bar to percent and posts
	 * a message carrying percent after 800 ms. Any other state is ignored.
	 */
	public void updateProgress(int state, int percent) {
		
		if (state==200) {
			progressHandler.removeMessages(100);
		} else if (state==100) {
			
			progressBar.setProgress(percent);
			
			Message msg = new Message();
			msg.what = 100;
			msg.obj = percent;
			progressHandler.sendMessageDelayed(msg, 800);
		}
	}
	
	protected void requestBookVote(final String contentId) {

		// The loading indicator is shown first; the reply goes to CommentCallback together with
		// contentId.
		AppUtils.showLoading(activity);
		ClassDetailRequest request = new ClassDetailRequest();
		request.execute(contentId, AppConfig.getInstance().clientId,
				AppConfig.getInstance().clientVersion, UserSession.getInstance().getAccountId(),
				new CommentCallback(this,contentId), AppUtils.createErrorListener(activity));
	
	}
}
