/*
 * Base activity for the category screen, with three panels: channels, three rankings and topics.
 * Each get method first shows a cached adapter if one exists; otherwise it shows the waiting
 * indicator and asks the matching Conn. The reply comes back in a Response callback, which hides
 * the indicator, builds and caches an adapter and hands it to the subclass's update method. The
 * rank and topic replies also start a ClassDownloadTask to fill in cover pictures. Rankings are
 * cached by code in two four-slot arrays whose slot 0 is never used. Item clicks clear TData.mflag
 * and then open a product, topic, second-class or web page.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TChannelClassData;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TMainClassListData;
import com.elmevia.hxzts.data.TReportData;
import com.elmevia.hxzts.data.TTopicClassData;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.list.ChannelListAdapter;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.list.TopicListAdapter;
import com.elmevia.hxzts.net.protocol.ChannelClassCallback;
import com.elmevia.hxzts.net.protocol.ChannelClassConn;
import com.elmevia.hxzts.net.protocol.MainClassListCallback;
import com.elmevia.hxzts.net.protocol.MainClassListConn;
import com.elmevia.hxzts.net.protocol.ReportCallback;
import com.elmevia.hxzts.net.protocol.ReportConn;
import com.elmevia.hxzts.net.protocol.TopicClassCallback;
import com.elmevia.hxzts.net.protocol.TopicClassConn;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.view.SecondClass;
import com.elmevia.hxzts.view.Topic;

import java.util.Vector;

/**
 * 分类页面控制类：频道、排行（月1、周2、总3）、专题三个面板
 */
public abstract class MainClassFunc extends MainFunc implements
		ChannelClassCallback, MainClassListCallback, TopicClassCallback, ReportCallback {

	private TChannelClassData channelData = null;
	private ChannelListAdapter channelAdapter = null;

	private TTopicClassData topicData = null;
	private TopicListAdapter topicAdapter = null;

	// 排行数据和适配器，下标为排行代码：1月榜 2周榜 3总榜
	private TMainClassListData[] rankDatas = new TMainClassListData[4];
	private ProductListAdapter[] rankAdapters = new ProductListAdapter[4];
	// 正在请求的排行代码
	private int rankType = 0;
	// 当前显示的排行代码
	private int shownRank = 0;

	/**
	 * 频道列表，已取到时直接显示
	 */
	public void getChannel() {
		// The adapter is only created after a successful reply, so a timeout leaves it null and
		// the next call asks the server again; the rank and topic panels work the same way.
		if (channelAdapter != null) {
			updateChannelListData(channelAdapter);
		} else {
			onWaitting();
			ChannelClassConn.getInstanct().getClassifyList(this, isWifi(this));
		}
	}

	public void getMonthRank() {
		getRank(1);
	}

	public void getWeekRank() {
		getRank(2);
	}

	public void getSunRank() {
		getRank(3);
	}

	/**
	 * 排行列表，排行代码作为CID请求，已取到时直接显示
	 */
	private void getRank(int type) {
		// shownRank is set even on a cache hit, so a reply for a different rank that arrives later
		// is cached but not shown.
		shownRank = type;
		if (rankAdapters[type] != null) {
			updateRankListData(rankAdapters[type]);
		} else {
			// rankType is only the fallback slot for the reply; mainClassListResponse prefers the
			// code that comes back in data.cID.
			rankType = type;
			onWaitting();
			// The rank code goes out as text, so getWeekRank sends "2".
			MainClassListConn.getInstanct().getProductListZq(type + "", "20", "1",
					this, isWifi(this));
		}
	}

	/**
	 * 专题列表，已取到时直接显示
	 */
	public void getTopic() {
		if (topicAdapter != null) {
			updateTopcListData(topicAdapter);
		} else {
			onWaitting();
			TopicClassConn.getInstanct().getTopicList(this, isWifi(this));
		}
	}

	/**
	 * 跳转到二级分类
	 */
	public void goToSecondClass() {
		// position comes from the adapter, whose rows were added in data.types order. A position
		// at or past count opens nothing.
		int position = channelAdapter.getPosition();
		if (channelData != null && channelData.count > position) {
			TData.mflag = false;
			Intent intent = new Intent(this, SecondClass.class);
			intent.putExtra("classifyID", channelData.types[position].id);
			intent.putExtra("classname", channelData.types[position].className);
			startActivity(intent);
		}
	}

	/**
	 * 点击排行item跳转到产品详情
	 */
	public void gotoProductInfo(int type, int position) {
		TMainClassListData data = rankDatas[type];
		// Nothing opens without a network or for a position beyond the rank's item count.
		// REORDER_TO_FRONT brings back a Product page that is already open instead of stacking a
		// new one.
		if (this.isWifi(this) && data != null && data.count > position) {
			TData.mflag = false;
			Intent it = new Intent(this, Product.class);
			it.putExtra("bookid", data.books[position].id);
			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(it);
		}
	}

	/**
	 * 点击专题
	 */
	public void gotoZhuanti(int position) {
		if (this.isWifi(this) && topicData != null) {
			// The topic type chooses the target: "1" opens the Topic page and sends a click report
			// with code "3"; "4" opens a product, using the entry id as the book id; any other
			// type hands httpUrl to whatever app handles ACTION_VIEW.
			if (topicData.topicInfos[position].type.equals("1")) {
				TData.mflag = false;
				Intent intent = new Intent(this, Topic.class);
				intent.putExtra("topicid", topicData.topicInfos[position].id);
				intent.putExtra("topicname", topicData.topicInfos[position].topicName);
				intent.putExtra("topicbrief", topicData.topicInfos[position].brief);
				startActivity(intent);
				// 专题点击日志
				ReportConn.getInstance().getReportData("3", "", "", "", "", "",
						topicData.topicInfos[position].id, this, isWifi(this));
			} else if (topicData.topicInfos[position].type.equals("4")) {
				// 专题列表没有单独的产品ID，类型4的条目ID即书籍ID
				TData.mflag = false;
				Intent intent = new Intent(this, Product.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("bookid", topicData.topicInfos[position].id);
				startActivity(intent);
			} else {
				TData.mflag = false;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(topicData.topicInfos[position].httpUrl));
				startActivity(intent);
			}
		}
	}

	@Override
	public void channelClassResponse(TChannelClassData data, boolean isTimeOut) {
		unWaitting();
		// A timeout and a null reply get the same network toast, and unWaitting runs first in both
		// cases.
		if (!isTimeOut && data != null) {
			channelData = data;
			channelAdapter = new ChannelListAdapter(this);
			for (int i = 0; i < data.count; i++)
				channelAdapter.addItem(data.types[i].className);
			updateChannelListData(channelAdapter);
		} else {
			gotoToast(this, "无法连接到网络，请检查网络配置！");
		}
	}

	@Override
	public void mainClassListResponse(TMainClassListData data, boolean isTimeOut) {
		unWaitting();
		if (!isTimeOut && data != null) {
			// 响应带回排行代码，先后请求两个排行时按它存放
			int type = rankType;
			// Tries codes 1 to 3 against data.cID. If cID is "2", the reply goes to slot 2 even
			// when rankType has since become 3. A cID that matches none of them leaves the slot at
			// rankType.
			for (int i = 1; i < rankDatas.length; i++)
				if (TextUtils.equals(data.cID, i + ""))
					type = i;
			rankDatas[type] = data;
			ProductListAdapter adapter = new ProductListAdapter(this, true);
			DownLoader downLoader = new DownLoader(data.count, 0);
			// Each cover is queued with its row index i, which comes back as pos when the picture
			// is ready, so pictures land on the right row.
			for (int i = 0; i < data.count; i++) {
				// The episode label is the count followed by "集", with "全" added when the state is
				// "已完结": 30 finished episodes give "30集全".
				String items = data.books[i].count + "集";
				if (TextUtils.equals(data.books[i].state, "已完结"))
					items += "全";
				adapter.addItem(data.books[i].title,
						getResources().getString(R.string.author) + data.books[i].author,
						getResources().getString(R.string.audio) + data.books[i].announcer,
						items, TextUtils.equals(data.books[i].update, "true"));
				downLoader.addItem(data.books[i].cover, i);
			}
			rankAdapters[type] = adapter;
			// Only the rank the user is looking at is pushed to the view; other replies just fill
			// the cache for a later getRank.
			if (type == shownRank)
				updateRankListData(adapter);
			// Covers download after the adapter is stored, so rows appear first without pictures
			// and fill in as each one arrives.
			new ClassDownloadTask(adapter, downLoader).execute();
		} else {
			gotoToast(this, "无法连接到网络，请检查网络配置！");
		}
	}

	@Override
	public void topicClassResponse(TTopicClassData data, boolean isTimeOut) {
		unWaitting();
		if (!isTimeOut && data != null) {
			topicData = data;
			topicAdapter = new TopicListAdapter(this);
			DownLoader downLoader = new DownLoader(data.count, 1);
			for (int i = 0; i < data.count; i++) {
				topicAdapter.addItem(data.topicInfos[i].topicName, data.topicInfos[i].brief);
				downLoader.addItem(data.topicInfos[i].cover, i);
			}
			updateTopcListData(topicAdapter);
			new ClassDownloadTask(topicAdapter, downLoader).execute();
		} else {
			gotoToast(this, "无法连接到网络，请检查网络配置！");
		}
	}

	@Override
	public void reportResponse(TReportData data, boolean isTimeOut) {
		if (!isTimeOut && data != null) {
			System.out.println("专题点击日志===");
		}
	}

	/**
	 * 下载排行或专题列表的封面
	 */
	class ClassDownloadTask extends AsyncTask<Void, Photo, Void> implements
			Photo.PhotoDownloadListener {

		private BaseAdapter adapter;
		private DownLoader downLoader;
		/**
		 * Positions waiting to be drawn, in the same order as the photos passed to
		 * publishProgress. They are added on the background thread and taken from the front on the
		 * UI thread.
		 */
		private Vector<Integer> nPos;

		public ClassDownloadTask(BaseAdapter adapter, DownLoader downLoader) {
			this.adapter = adapter;
			this.downLoader = downLoader;
			nPos = new Vector<Integer>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			downLoader.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int pos, Photo photo) {
			// Runs on the background thread during downLoadImage. A null photo, or a task that has
			// been cancelled, adds neither a position nor a photo, so the two stay paired.
			if (photo != null && !isCancelled()) {
				nPos.add(pos);
				publishProgress(photo);
			}
		}

		@Override
		public void onProgressUpdate(Photo... photos) {
			// Each photo takes the oldest queued position. The adapter's kind decides which
			// addPhoto is called, and anything that is not a ProductListAdapter is treated as a
			// TopicListAdapter.
			for (Photo photo : photos) {
				if (adapter instanceof ProductListAdapter)
					((ProductListAdapter) adapter).addPhoto(nPos.elementAt(0), photo);
				else
					((TopicListAdapter) adapter).addPhoto(nPos.elementAt(0), photo);
				nPos.remove(0);
			}
			// The list is refreshed once per batch of photos rather than once per photo.
			adapter.notifyDataSetChanged();
		}
	}

	public abstract void updateChannelListData(ChannelListAdapter adapter);

	public abstract void updateRankListData(ProductListAdapter adapter);

	public abstract void updateTopcListData(TopicListAdapter adapter);
}
