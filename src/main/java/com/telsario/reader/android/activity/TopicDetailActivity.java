/*
 * Shows one topic: a description header, one featured book row and a paged book list. The list is
 * loaded from TopicDetailApi for the topic id taken from the intent. onCreate builds the headers
 * and footer, then loads page 1; the scroll, item, shrink and book-row listeners and two Handlers
 * are separate classes given this activity. handleProgress moves a progress bar by reposting a
 * delayed message while the state is 100 and cancels it on 200. loadDetail requests one book's
 * details by source id.
 */
package com.telsario.reader.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.TopicDetailAdapter;
import com.telsario.reader.android.net.api.TopicDetailApi;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.TopicInfo;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.StringUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.yidong.PendingChapter;
import com.loopj.android.myimage.SmartImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: TopicDetailActivity 
 * @Description: 专题详情 
 *
 */
public class TopicDetailActivity extends BaseActivity {

	ListView listView;
	TopicDetailAdapter adapter;
	View footer;

	TextView head;
	ProgressBar progressBar;

	List items = new ArrayList();
	/**
	 * Next page to request; onCreate starts with page 1.
	 */
	int page = 1;
	boolean hasMore = true;

	private AbsListView.OnScrollListener scrollListener = new TopicDetailScrollListener(this);

	/** 
	 * 专题中item 点击事件 
	 */
	private AdapterView.OnItemClickListener itemClickListener = new TopicDetailItemClickListener(this);

	String titleText = "";
	String introText = "";
	
	TextView cateView;
	SmartImageView coverView;
	TextView txtView;
	TextView disView;
	String topicId;
	TextView explanView;
	TextView freeView;
	TextView shrinkView;
	View line1View;

	TopicInfo topicInfo;

	/**
	 * 按说明文字的宽度截断过长的字符串
	 */
	private String ellipsize(TextView e, String s) {
		// Uses the description view's width, minus one margin1 when the free label is visible.
		int w = freeView.getVisibility() == View.GONE ? explanView.getWidth() : explanView.getWidth() - getResources().getDimensionPixelOffset(R.dimen.margin1); 
		// Width of one reference character, used to estimate how many characters fit on a line.
		float width = e.getPaint().measureText("\u8d85");
		// If more than about three lines' worth of characters would be needed, the text is cut to
		// 2.4 lines' worth plus "...". With w 600 and char width 40, the limit is 45; a
		// 60-character string becomes 36 characters plus "...". A view not yet laid out has width
		// 0, so any non-empty string becomes "...".
		return (int)(w * 3 / width) < s.length() ? s.substring(0,(int)(w * 2.4 / width)) + "..." : s;
	}
	//加载书籍列表 
	private void loadPage(final int p) {
		// Requests page p of this topic; the callback receives this activity, and the activity is
		// also passed as the last argument.
		TopicDetailApi.getInstance().request(topicId, p,
				new TopicDetailPageCallback(this),this);
	}
	/**
	 * 跳转到专题详情
	 * @param context
	 * @param topicId
	 * @param topicTitle
	 */
	public static void start(Context context, String topicId, String topicTitle) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("tid", topicId);
		intent.putExtra("title", topicTitle);
		context.startActivity(intent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list, true, false);
		tvTitle.setText("\u4e13\u9898\u8be6\u60c5");

		progressBar = (ProgressBar) findViewById(R.id.pb);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new TopicDetailAdapter(this);

		/*head 加载专题详情头部的*/
		View header = getLayoutInflater().inflate(R.layout.topic_detail_head, null);

		/*添加“一行”*/
		line1View = getLayoutInflater().inflate(R.layout.line1_item, null);
		
		freeView = (TextView) header.findViewById(R.id.free);
		explanView = (TextView) header.findViewById(R.id.explan);
		explanView.setText("");
		
		shrinkView = (TextView) header.findViewById(R.id.btShrink);
		shrinkView.setOnClickListener(new TopicDetailShrinkListener(this));
		
		coverView = (SmartImageView) line1View.findViewById(R.id.ivCover);
		head = (TextView) line1View.findViewById(R.id.head);
		head.setTextColor(Color.parseColor("#575757"));
		txtView = (TextView) line1View.findViewById(R.id.tvTxt);
		cateView = (TextView) line1View.findViewById(R.id.tvCate);
		disView = (TextView) line1View.findViewById(R.id.tvDis);
		cateView.setVisibility(View.GONE);

		// Header order sets row positions: the description header first, then the featured book
		// row, then adapter items.
		listView.addHeaderView(header);//添加 专题活动： 所有就活动内容的部分 
		listView.addHeaderView(line1View);//添加书籍详情头部 
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		//添加查看更多
		footer = getLayoutInflater().inflate(R.layout.layout_more, null);
		listView.addFooterView(footer);

		// The topic id must be read before loadPage below, which sends it with the request.
		topicId = getIntent().getStringExtra("tid");
		String title = getIntent().getStringExtra("title");
		if(!StringUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		
		// The featured row stays hidden until it is made visible again.
		line1View.setVisibility(View.GONE);
		
		line1View.setOnClickListener(new TopicDetailBookClickListener(this));

		loadPage(page);  // 加载第一页
		
		
		SildingFinishLayout slidingLayout = (SildingFinishLayout)findViewById(R.id.pullLeftToFinish);
		slidingLayout.setOnSildingFinishListener(new TopicDetailSlidingFinishListener(this));
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
        	onBack();
     }
		
		return super.onKeyUp(keyCode, event);
	}

	public void handleProgress(int state, int current) {
		// State 200 removes any pending progress message (what 100); state 100 updates the bar and
		// posts another one after 800 ms.
		if(state == 200) {
			progressHandler.removeMessages(100);
		} else if(state == 100) {
			progressBar.setProgress(current);
			Message msg = new Message();
			msg.what = 100;
			// The current value travels with the message, so the handler receives the progress
			// value last shown.
			msg.obj = current;
			progressHandler.sendMessageDelayed(msg, 800);
		}
	}

	PendingChapter pendingChapter = null;
	
	/**
	 * Both Handlers are created at construction, so they exist before any request callback uses
	 * them.
	 */
	Handler callbackHandler = new TopicDetailCallbackHandler(
			this,this);

	Handler progressHandler = new TopicDetailProgressHandler(this);

	protected void loadDetail(String src_id) {
		// Marks the start of the request before sending the source id with the app id, channel id
		// and current user id.
		AppUtils.onRequestStart(mActivity);
		new com.telsario.reader.android.net.api.ClassDetailRequest().request(src_id, AppConfig.getInstance().appId, AppConfig.getInstance().channelId, UserSession.getInstance().getUserId(), new TopicDetailBookCallback(this, src_id), AppUtils.isNetworkAvailable((Context) mActivity));
	}

}
