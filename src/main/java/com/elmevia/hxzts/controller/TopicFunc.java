/*
 * Shows a paged list of books in one topic and opens a book's detail screen. getTopicData reads
 * the topic extras, and 10 ms later the handler requests page 1 at 20 items per page; next asks
 * for later pages. The first successful response builds the adapter and downloader, and later
 * pages append to both. Each response then starts a task that places downloaded covers into rows.
 * updateTopicList runs only for page 1, and cancelFooterView runs when there is a single page.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TTopicListData;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.net.protocol.TopicListCallback;
import com.elmevia.hxzts.net.protocol.TopicListConn;
import com.elmevia.hxzts.view.Product;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class TopicFunc extends MainFunc implements TopicListCallback
{
	
	/**
	 * 专题标题
	 */
	public String mTopicTitle = null;
	
	/**
	 * 专题id
	 */
	public String mTopicID = null;
	
	/**
	 * 专题描述
	 */
	public String mTopicBrief = "";
	
	
	/**
	 * 专题数据
	 */
    public TTopicListData topicListData = null;
    
    private ProductListAdapter adapter = null;  //列表数据适配器
    
    private DownLoader downLoader = null;
    
    /**
     * The page last requested; next raises it and a timed-out response lowers it again.
     */
    private int pageNum = 1; //分页号

	/**
	 * 读取传入的专题参数，并延时请求专题列表
	 */
	public void getTopicData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			mTopicTitle = bundle.getString("topicname");
			mTopicID = bundle.getString("topicid");
			mTopicBrief = bundle.getString("topicbrief");
			
		}
    	onWaitting();  //加载指示对话框的显示
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
                timer.cancel();
            } // run()

        };// TimerTask()
        timer.schedule(task, 10);
	}

	private Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
            	getTopicListData();
                break;
            }
        }
    };


    /**
     * 从服务器获取专题列表数据
     */
	public void getTopicListData()
	{
		
		// mTopicID must hold a decimal integer. Integer.valueOf throws NumberFormatException when
		// the topicid extra is missing or not numeric.
		TopicListConn.getInstanct().getTopicListData(Integer.valueOf(mTopicID), 20, pageNum, this, isWifi(this));
	}
	
    /**
     * Before the first response there is nothing to page yet, and true keeps the footer. pageNum is
     * raised even past sP, so after the last page each call returns false and keeps raising it.
     */
    public boolean next(){
    	if(topicListData == null)
    		return true;
    	if(++pageNum  <= topicListData.sP){
    		TopicListConn.getInstanct().getTopicListData(Integer.valueOf(mTopicID), 20, pageNum, this, isWifi(this));
    	}else
    		return false;
		return true;
    	
    }
	
	/**
	 * 是否需要添加脚
	 * @param position 总页数
	 * @return 多于一页时为true
	 */
	public boolean addFooter (int position){
		// Only exactly one page hides the footer; 0 or 3 pages both give true.
		if(position == 1)
			return false;
		return true;
	}
	
	public abstract void cancelFooterView();
	
	class TopicListDownloadTask extends AsyncTask<Void,Photo,Void> implements Photo.PhotoDownloadListener
	{	
		private ProductListAdapter adapter;
		private DownLoader downLoader;
		private Vector<Integer> nPos;
		public TopicListDownloadTask(ProductListAdapter adapter, DownLoader downLoader)
		{
			this.adapter = adapter;
			this.downLoader = downLoader;
			this.nPos = new Vector<Integer>();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			downLoader.downLoadImage(this);
			return null;
		}
		@Override
		public void onPhotoDownloadListener (int nPos, Photo photo)
		{
			if (photo != null && !isCancelled())
			{
				this.nPos.add(nPos);
				publishProgress(photo);
			}
		}
		@Override
		public void onProgressUpdate (Photo...values)
		{
			int count = values.length;
			for (int i = 0; i < count; i++)
			{
				// Each photo takes the oldest queued position, which matches publish order.
				adapter.addPhoto(nPos.elementAt(0), values[i]);
				nPos.remove(0);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 跳转到产品详情
	 * @param arg2 列表位置
	 */
	public void getProductInfo(int arg2)
	{
		if (TopicFunc.this.isWifi(TopicFunc.this) == false)
		{
			return;

		}
		// Row 0 opens nothing, and row n opens books[n - 1], e.g. row 3 opens books[2].
		if (arg2 == 0)
		{
			return;
		}
		TData.mflag = false;
		Intent intent = new Intent(TopicFunc.this, Product.class);
		intent.putExtra("bookid", topicListData.books[arg2 - 1].id);
		// Brings an existing Product activity in the task to the front instead of starting
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		TopicFunc.this.startActivity(intent);
	}
	
	/**
	 * 更新界面(纯虚函数)
	 * @param adapter
	 */
	public abstract void updateTopicList(ProductListAdapter adapter);
	
	
	@Override
	public void topicListResponse(TTopicListData data, boolean bTimeOut)
	{
		unWaitting();
		// Stepping back lets the next call to next request the same page again. For example, page
		// 3 times out, pageNum drops to 2, and next asks for 3 again; page 1 is never lowered.
		if(bTimeOut && pageNum > 1)
			pageNum--;
		if(bTimeOut || data == null)
			return;
		// Later pages reuse the adapter and downloader, so rows and cover downloads accumulate
		// across pages.
		if(this.adapter == null){
			this.topicListData = data;
			this.adapter = new ProductListAdapter(this, false);
			this.downLoader = new DownLoader(20, 0);
		}else{
			this.topicListData.addList(data);
		}
			
		
		for(int i = 0; i < data.count; i++)
		{	String bookNum = data.books[i].count + "集";
			if(TextUtils.equals(data.books[i].state,"已完结"))
				bookNum += "全";
			boolean isUpdate = false;
			if(TextUtils.equals(data.books[i].update,"true"))
				isUpdate = true;
			adapter.addItem(data.books[i].title, getResources().getString(R.string.author)+data.books[i].author, getResources().getString(R.string.audio)+data.books[i].announcer,bookNum,isUpdate);
			// The download index counts books across pages at 20 per page, e.g. page 2, item 3
			// gives (2 - 1) * 20 + 3 = 23.
			downLoader.addItem(data.books[i].cover, (data.nP - 1)* 20 + i);
		}
		// Only page 1 hands the adapter to the subclass; later pages change that same adapter and
		// rely on the notify below.
		if(data.nP == 1)
				this.updateTopicList(adapter);
		if(data.sP == 1)
			cancelFooterView();
		new TopicListDownloadTask(adapter, downLoader).execute();
		adapter.notifyDataSetChanged();
	}

	
}
