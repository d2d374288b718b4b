/*
 * Shows a paged list of comments. onCreate builds the views and calls getDiscussData from
 * DiscussFunc, which hands the filled adapter back through updateDiscusstListData. Scrolling to
 * the bottom asks next() for another page and drops the loading footer once none is left.
 * DiscussFunc also calls back here to remove the footer, swap the comment area background and
 * reload after a result.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.DiscussFunc;
import com.elmevia.hxzts.list.CommentListAdapter;

public class Discuss extends DiscussFunc implements View.OnClickListener
{
	private ListView mList = null;
	private ImageView mBack = null;
	private ImageView mDiscuss = null;
	private TextView mTitle = null;
	
	public View mMore = null;
	public View v = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow();
		//隐藏屏幕上方的标题栏 要设置在setContentView()之前
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.discuss);
	    // With a null window background, only the layout's own views are drawn behind the content.
	    getWindow().setBackgroundDrawable(null);
		init();
		
		getDiscussData();
	}
	
	/**
	 * 
	 * function:初始化控件
	 */
	private void init()
	{
		mList = (ListView)findViewById(R.id.DiscussList);
		mList.setOnScrollListener(new onScollerDownList());
		mList.setVerticalScrollBarEnabled(false);
		// The footer goes in before any adapter is set, because older ListView versions reject
		// addFooterView after setAdapter.
		mList.addFooterView(initFooterView());
		
		mBack = (ImageView)findViewById(R.id.topbar1_ib1);
		mBack.setBackgroundResource(R.drawable.backbt);
		mBack.setOnClickListener(this);
		
		mDiscuss = (ImageView)findViewById(R.id.topbar1_ib2);
		mDiscuss.setBackgroundResource(R.drawable.pinglun11);
		mDiscuss.setOnClickListener(this);
		
		mTitle = (TextView)findViewById(R.id.topbar1_tv1);
		mTitle.setText("评论列表");
		
		// v is the comment area whose background addBackgroundImage and removeBackgoundImage
		// switch between two drawables.
		v = findViewById(R.id.comment);
		
	}
	
	private View initFooterView()
	{
		// Inflated without a parent, so the ListView supplies layout params when it attaches the
		// footer.
		mMore = getLayoutInflater().inflate(R.layout.seemore,null);
		return mMore;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.topbar1_ib1:
			this.finishActivity(Discuss.this);
			break;
		case R.id.topbar1_ib2:
			this.gotoDiscuss();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finishActivity(Discuss.this);
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void updateDiscusstResultData()
	{
		// Reruns getDiscussData, the same load that onCreate starts, so the list is refilled
		// through updateDiscusstListData.
		getDiscussData();
	}

	@Override
	public void updateDiscusstListData(CommentListAdapter adapter)
	{
		mList.setAdapter(adapter);
	}
	
	class onScollerDownList implements AbsListView.OnScrollListener
	{
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
		
		
		}
    
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
            case SCROLL_STATE_IDLE:
                // While the footer is attached, the last position is the footer itself; e.g. 10
                // comments plus the footer give a count of 11, and this fires when position 10 is
                // visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1)
                {
                	//已经到底部，要载入下一页
        			if(!next())
        			{
        				// next() returning false means there is no further page, so the footer is
        				// taken off and the user is told the end was reached.
        				mList.removeFooterView(mMore);
        				gotoToast(Discuss.this,"已加载到底部。");
        			}
                }break;
			}
		}
	}

	@Override
	public void cancelFooterView() 
	{
		mList.removeFooterView(mMore);
	}

	@Override
	public void addBackgroundImage()
	{
		v.setBackgroundResource(R.drawable.discussbg);
	}

	@Override
	public void removeBackgoundImage() 
	{
		v.setBackgroundResource(R.drawable.detailbg);
	}
}
