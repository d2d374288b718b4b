/*
 * Lists the topics of a limited-time free area, under a header with an explanation and a time
 * range and above a "more" footer. launch starts it with an id extra; onCreate builds the list and
 * loads topics through TopicApi with that id only when the network is available. loadMoreTopics
 * requests further items by ctime, and updateProgress drives the progress bar through
 * progressHandler.
 */
package com.telsario.reader.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.TopicListAdapter;
import com.telsario.reader.android.net.api.ClassDetailRequest;
import com.telsario.reader.android.net.api.TopicApi;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.TopicItem;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;
import com.telsario.reader.yidong.PendingChapter;

/**
 * 限免专区
 * 
 */
public class FreeActivity extends BaseActivity {

	ListView listView;
	TopicListAdapter listAdapter;
	TextView explainView, timeView; // 限免说明和起止时间
	View footerView;
	TopicItem selectedItem = null;

	private String topicId;

	/**
	 * The string goes under the "id" extra, which onCreate reads back and passes to loadTopics as
	 * its URL argument.
	 */
	public static void launch(Context paramContext, String paramString) {
		Intent localIntent = new Intent(paramContext, FreeActivity.class);
		localIntent.putExtra("id", paramString);
		paramContext.startActivity(localIntent);
	}

	private AdapterView.OnItemClickListener itemClickListener = new TopicItemClickListener(
			this);

	String cacheKey = "";
	String cacheValue = "";
	ProgressBar progressBar;
	PendingChapter yidongClient = null;

	Handler mainHandler = new MainHandler(this, this);
	Handler progressHandler = new ProgressHandler(this);

	/*
	 * 更新读取进度条的显示
	 */
	public void updateProgress(int progress, int max) {
		// Only two codes act: 200 cancels any pending message 100, while 100 fills the bar to max
		// and posts message 100 carrying max to progressHandler after 800 ms.
		if (progress == 200) {
			progressHandler.removeMessages(100);
		} else if (progress == 100) {
			progressBar.setProgress(max);
			Message message = new Message();
			message.what = 100;
			message.obj = max;
			progressHandler.sendMessageDelayed(message, 800);
		}
	}

	public void loadTopics(String topicurl) {
		new TopicApi().request(topicurl, new TopicsCallback(this), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list, true, false);
		tvTitle.setText("限免专区");
		listView = (ListView) super.findViewById(R.id.listView);
		View header = (View) getLayoutInflater()
				.inflate(R.layout.free_head, null);
		explainView = (TextView) header.findViewById(R.id.explan);
		timeView = (TextView) header.findViewById(R.id.time);
		// The header takes list position 0, so positions given to the item click listener are one
		// higher than adapter indexes.
		listView.addHeaderView(header);

		listAdapter = new TopicListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		footerView = getLayoutInflater().inflate(R.layout.layout_more, null);
		listView.addFooterView(footerView);

		progressBar = (ProgressBar) super.findViewById(R.id.pb);

		Intent localIntent = getIntent();
		this.topicId = localIntent.getStringExtra("id");
		// Offline, no request is made and the footer is removed.
		boolean bool = AppUtils.isNetworkAvailable((Context) this);
		if (bool) {
			loadTopics(this.topicId);
		} else {
			listView.removeFooterView(footerView);
		}

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new FreeFinishListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 加载更多数据
	 */
	protected void loadMoreTopics(String ctime) {
		// Needs a non-null session user, whose login name is sent with AppConfig's channel and
		// version; LoadMoreCallback also receives ctime.
		AppUtils.showLoading(mActivity);
		new ClassDetailRequest()
		.request(ctime, AppConfig.getInstance().channel,
				AppConfig.getInstance().version, UserSession.getUser()
						.getLoginName(), new LoadMoreCallback(this, ctime),
				AppUtils.isNetworkAvailable((Context) mActivity));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back runs onBack, then still reaches super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}
}
