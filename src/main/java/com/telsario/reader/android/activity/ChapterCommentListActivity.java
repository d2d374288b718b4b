/*
 * Lists the comments on one chapter of a novel, ten per request, with a footer view at the list's
 * end. The novel id, chapter id, position and title come from the Intent extras. The first request
 * asks for page "1". Scrolling, sliding to finish and the send button are handled by listener
 * classes built with this activity. requestComments sets loading, and loadMore returns early while
 * it is true.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.CommentListAdapter;
import com.telsario.reader.android.model.CommentInfo;
import com.telsario.reader.android.net.api.CommentRequest;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;

public class ChapterCommentListActivity extends BaseActivity {

	ListView listView;
	View footerView = null;
	int page = 0;
	String novelId;
	String chapterId;
	String position;
	boolean loading;
	Activity activity;
	CommentListAdapter commentAdapter;
	CommentInfo commentInfo = new CommentInfo();
	List comments = new ArrayList();
	private ImageView sendButton;
	EditText danmuInput;
	long lastTime = 0L;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_chaptercomment_layout, true, false);
		novelId = getIntent().getStringExtra("novelid");
		chapterId = getIntent().getStringExtra("chapterid");
		position = getIntent().getStringExtra("pos");
		String title = getIntent().getStringExtra("novelname");
		tvTitle.setText(title);
		activity = this;

		// The footer is added before setAdapter, because older Android releases only accept
		// footers added before the adapter is set.
		footerView = getLayoutInflater().inflate(R.layout.layout_more, null);
		listView = (ListView) findViewById(R.id.lvCommon);
		listView.addFooterView(footerView);
		commentAdapter = new CommentListAdapter(ChapterCommentListActivity.this);
		listView.setAdapter(commentAdapter);

		requestComments("1", novelId, chapterId, position);
		listView.setOnScrollListener(new CommentListScrollListener(this));

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new CommentSlideFinishListener(this));

		danmuInput = (EditText) findViewById(R.id.etDanmuInput);
		sendButton = (ImageView) findViewById(R.id.ivDanMuSend);
		sendButton.setOnClickListener(new CommentSendClickListener(this));
	}

	final void loadMore() {
		if (loading) {
			return;
		}

		// Any current footer is removed first, so the footer view is in the list only once when it
		// is added back.
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}

		listView.addFooterView(footerView);
		// Asks for the page after the current one; with page still 0 this requests "1".
		requestComments(String.valueOf(page + 1), novelId, chapterId, position);
	}

	final void requestComments(String pageNum, String novelId,
			String chapterId, String position) {
		// loading is set before the request goes out, so repeated scroll events call loadMore
		// without starting duplicate requests.
		this.loading = true;
		new CommentRequest().getComments(pageNum, novelId, chapterId, position, "10",
				new CommentListResponseHandler(this), this);
	}
}
