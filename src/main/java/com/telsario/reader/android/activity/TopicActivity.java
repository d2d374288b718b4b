/*
 * Lists topic, discount and free sections in one ListView with a heading row and a loading footer.
 * onCreate sizes the items from the screen width. When the network is available, loadTopics sends
 * three requests, one per section, each with its own callback class; otherwise the footer is
 * removed at once. The three loaded flags start true, and removeFooterIfDone drops the footer only
 * once all three are false.
 */
package com.telsario.reader.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.TopicListAdapter2;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: TopicActivity 
 * @Description: 专区
 *
 */
public class TopicActivity extends BaseActivity {

	private ListView listView;
	
	TopicListAdapter2 adapter;

	private View moreFooter;

	private Display display;

	private int width;

	private boolean canLoadMore = true;

	private int itemHeight;

	private int page = 1;
	
	List topics = new ArrayList();
	/**
	 * One flag per section request; removeFooterIfDone checks all three together.
	 */
	boolean topicLoaded = true;
	boolean discountLoaded = true;
	boolean freeLoaded = true;
	
	/**
	 * The three requests run independently, so their callbacks may arrive in any order.
	 */
	private void loadTopics() {
		com.telsario.reader.android.net.api.TopicApi2.getInstance().request("topic",
				new TopicListCallback(this),
				AppUtils.isNetworkAvailable((Context) this));
		
		com.telsario.reader.android.net.api.TopicApi2.getInstance().request(
				"discount", new DiscountListCallback(this),
				AppUtils.isNetworkAvailable((Context) this));
		
		com.telsario.reader.android.net.api.TopicApi2.getInstance().request(
				"free", new FreeListCallback(this),
				AppUtils.isNetworkAvailable((Context) this));
	}
	
	final void removeFooterIfDone() {
		// The footer stays until all three flags are false, whichever request finishes last.
		if(!topicLoaded && !discountLoaded && !freeLoaded) {
			listView.removeFooterView(moreFooter);
		}
	}

	/**
	 * 条目点击后动作，跳转对应的布局 
	 */
	private AdapterView.OnItemClickListener itemClickListener = new TopicItemClickListener(
			this);

	public static void start(Context context) {
		Intent intent = new Intent(context, TopicActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list, true, false);
		tvTitle.setText("\u4e13\u9898\u4e13\u533a");

		this.display = this.getWindowManager().getDefaultDisplay();
		// Usable width is the screen width minus one margin1 dimension.
		this.width = this.display.getWidth() -this.getResources().getDimensionPixelOffset(R.dimen.margin1);
		// Item height is a fixed fraction of the width: a 1000 px width gives 427 px.
		this.itemHeight = (int) (0.42727274F * this.width);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter receives the computed width and height, so it needs them before it is built.
		adapter = new TopicListAdapter2(this, width,itemHeight);
		/*加头部*/
		
		View header = getLayoutInflater().inflate(R.layout.list_head, null);
		//为字体不统一 临时减少字体
		TextView exp = (TextView) header.findViewById(R.id.exp);
		exp.setText("\u4e13\u9898\u6d3b\u52a8\uff1a");
		exp.setTextSize(16);
		TextView explan = (TextView) header.findViewById(R.id.explan);
		explan.setTextSize(16);
		
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		this.moreFooter = this.getLayoutInflater().inflate(R.layout.layout_more, null);
		this.listView.addFooterView(this.moreFooter);
		// Without a network no request is made and the footer is removed at once, so it does not
		// stay up forever.
		if(AppUtils.isNetworkAvailable((Context) this)) {
			loadTopics();
		} else {
			listView.removeFooterView(moreFooter);
		}
		// Sliding to finish is handled by a listener that receives this activity.
		SildingFinishLayout sildingFinishLayout = (SildingFinishLayout)findViewById(R.id.pullLeftToFinish);
		sildingFinishLayout.setOnSildingFinishListener(new TopicSlidingFinishListener(this));
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
        	onBack();
     }
		return super.onKeyUp(keyCode, event);
	}

}
