/*
 * Lists the comments of one novel, whose id arrives as the "novelid" intent extra, in a ListView
 * with a loading footer, and takes input for a new comment. onCreate adds the footer and adapter,
 * then requests page 1 at once. The scroll listener, slide-to-finish layout and send button each
 * get a listener object that receives this activity. loadNextPage asks for the page after
 * currentPage, and the loading flag keeps it from starting a second request while one is marked as
 * running.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.CommentAdapter;
import com.telsario.reader.android.net.api.CommentApi;
import com.telsario.reader.android.model.ChapterListResult;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentListActivity extends BaseActivity {
	
	String novelId;
	
	ListView commentList;
	Activity activity;
	private ImageView sendButton;
	EditText commentInput;
	
	View footerView = null;
	
	boolean loading;
	
	int currentPage = 0;
	
	ChapterListResult commentPage = new ChapterListResult();
	List comments = new ArrayList();
	
	long lastId = 0;
	
	/**
	 * Read when the activity object is constructed, before onCreate, so UserSession must already
	 * hold a user at that point.
	 */
	String loginName = UserSession.getUser().getLoginName();
	String nickName = UserSession.getUser().getNickName();
	
	CommentAdapter commentAdapter = null;
	
	final void loadNextPage() {
		if (!loading) {
			// Removing before re-adding keeps a single copy of the footer at the bottom while the
			// next page loads.
			if (commentList.getFooterViewsCount() > 0) 
			{
				commentList.removeFooterView(footerView);
			}
			
			commentList.addFooterView(footerView);
			
			// e.g. currentPage 1 requests page "2"; currentPage itself is not changed here.
			loadComments((currentPage + 1) + "", novelId);
		}
	}
	
	final void loadComments(String page, String id) {
		// Set before the request so loadNextPage does nothing until loading is false again; each
		// request asks for 20 comments.
		loading = true;
		CommentApi.getInstance().getComments(novelId, page, 
				"20", new CommentsLoadCallback(this), AppUtils.createLoadingDialog((Context)this));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productcommentlist, true, false);
        
        this.novelId = this.getIntent().getStringExtra("novelid");
        
        tvTitle.setText("全部评论");
        activity = this;
        
        this.footerView = getLayoutInflater().inflate(R.layout.layout_more, null);
        
        commentList = (ListView)findViewById(R.id.lvCommon);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        commentList.addFooterView(footerView); 
        
        commentAdapter = new CommentAdapter(this); 
		commentList.setAdapter(commentAdapter);
		
		loadComments("1", novelId);
		commentList.setOnScrollListener(new CommentScrollListener(this));
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout.setOnSildingFinishListener(new CommentSlideFinishListener(this));
		
        commentInput = (EditText)this.findViewById(R.id.etCommentInput);
        sendButton = (ImageView)findViewById(R.id.ivCommentSend);
        
        sendButton.setOnClickListener(new SendCommentListener(this));
    }
}
