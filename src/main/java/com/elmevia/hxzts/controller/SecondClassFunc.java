/*
 * Drives the category book screen: a set of tabs, one per key returned by the server, each with
 * its own paged book list and cover images, kept separately for each sort type. pageDatasMaps maps
 * a sort type (0, 1 or 2) to a map from tab index to PageData, which holds the merged pages, the
 * tab's adapter and its photos. Requests go through getProductList(), which drops them while the
 * list connection is busy. productListResponse() merges each page, refreshes the tab's adapter,
 * fetches the key list once and starts a cover download. The subclass supplies the views through
 * the abstract footer, list and key methods.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProductListData;
import com.elmevia.hxzts.data.TSearchKeyData;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.list.SecondClassBookListAdapter;
import com.elmevia.hxzts.net.protocol.SearchKeyCallback;
import com.elmevia.hxzts.net.protocol.SecondClassKeyConn;
import com.elmevia.hxzts.net.protocol.SecondClassListCallBack;
import com.elmevia.hxzts.net.protocol.SecondClassListConn;
import com.elmevia.hxzts.view.Product;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 此类为图书分类操作类，其主要用于操作主要界面。具体列表界面操作见SecondClassList。
 * 
 * 
 */
public abstract class SecondClassFunc extends MainFunc implements
		SearchKeyCallback, SecondClassListCallBack {
	private static final String Tag = "SecondClassFunc";
	private int currentPageIndex = 0;
	private int typeIndex = 0;// 0表示按默认排列；1表示按最新排列；2表示按最热排列
	private TSearchKeyData keysData;
	/**
	 * Category id read from the launching Intent by getClassname(); used for requests when no key
	 * list has been loaded.
	 */
	private int cId = 0;
	private String Sorder = "";
	/**
	 * Key sent in place of a tab key before the key list arrives.
	 */
	private String defaultKey = "\u5168\u90e8";

	protected static final int TUIJIAN = 0;
	protected static final int NEW = 1;
	protected static final int HOT = 2;

	private static final int LOAD_LIST_WITH_TAG = 1;
	private static final int LOAD_LIST_WITHOUT_TAG = 2;

	/**
	 * Sort type to (tab index to PageData). Only type 0 exists until searchKeyResponse() or
	 * addTypePageData() adds others.
	 */
	protected Map<Integer, Map<Integer, PageData>> pageDatasMaps = new HashMap<Integer, Map<Integer, PageData>>();

	/*
	 * constructor
	 */
	public SecondClassFunc() {
		// typeIndex and currentPageIndex are still 0 here, so this creates type 0 with tab 0 only.
		Map<Integer, PageData> pageDatas = new HashMap<Integer, PageData>();
		PageData pd0 = new PageData();

		pageDatas.put(currentPageIndex, pd0);

		pageDatasMaps.put(getTypeIndex(), pageDatas);

	}

	public String getSorder() {
		return Sorder;
	}

	public void setSorder(String sorder) {
		Sorder = sorder;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;

		// Sorder is sent only with keyed requests: type 0 sends an empty value, 1 sends "0" and 2
		// sends "1"; any other value keeps the previous order.
		switch (typeIndex) {
		case TUIJIAN:
			setSorder("");
			break;
		case NEW:
			setSorder("0");
			break;
		case HOT:
			setSorder("1");
			break;
		}
	}

	public boolean hasLoadKeys() {
		return keysData != null;
	}

	private void getSecondClassKey(int cID) {
		SecondClassKeyConn.getInstanct().getSecondClassKey(Integer.toString(cID), this,
				isWifi(this));
	}

	/**
	 * 根据cId(classID)，获取当前页的图书列表（首次加载第一页，之后加载下一页）
	 * 
	 * @param cId
	 */
	public void getListByCId(int cId) {
		int NP;
		int CP = 20;
		// Page size is fixed at 20. The first call asks for page 1; later calls ask for nP + 1
		// only while it does not pass sP. For example, nP 3 and sP 3 gives 4, so the footer is
		// removed instead. The parameter shadows the cId field.
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() == null) {
			NP = 1;
			getProductList(LOAD_LIST_WITHOUT_TAG, currentPageIndex, null, cId,
					CP, NP);
		} else {
			NP = pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().nP + 1;// 需要加载的下一页的页号
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().sP >= NP) {
				getProductList(LOAD_LIST_WITHOUT_TAG, currentPageIndex, null,
						cId, CP, NP);
			} else {
				cancelFooter(currentPageIndex);
				unWaitting();
			}
		}

	}

	/**
	 * 根据keyName（列表类目），获取图书列表 当点击现实列表中的第一条时，根据所点击的关键字，从服务器中获取其他图书时
	 * 
	 * @param currentPageIndex
	 */
	public void getListByKey(int currentPageIndex) {
		String key;
		int cId;
		int NP;
		int CP = 20; // 默认每页显示20条数据
		// With the key list loaded, the tab's key and the list's category id are sent; otherwise
		// the default key and the cId read from the Intent are sent. The parameter shadows the
		// currentPageIndex field.
		if (keysData != null) {
			key = keysData.keys[currentPageIndex];
			cId = Integer.parseInt(keysData.cid);
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData() == null) {
				NP = 1;
				getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, key, cId,
						CP, NP);
			} else {
				Log.e(Tag,
						"getListByKey pageDatasMaps.get(getTypeIndex()).get(currentPageIndex).getListData() != null");
				NP = pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().nP + 1;
				if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().sP >= NP) {
					getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, key,
							cId, CP, NP);
				} else {
					cancelFooter(currentPageIndex);
					unWaitting();
				}
			}
		} else {
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData() == null) {
				NP = 1;
				getProductList(LOAD_LIST_WITH_TAG, currentPageIndex,
						defaultKey, this.cId, CP, NP);
			} else {
				NP = pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().nP + 1;
				if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().sP >= NP) {
					getProductList(LOAD_LIST_WITH_TAG, currentPageIndex,
							defaultKey, this.cId, CP, NP);
				} else {
					cancelFooter(currentPageIndex);
					unWaitting();
				}
			}
		}
	}

	/**
	 * 根据keyName（列表类目），获取图书列表
	 */
	public void getListByType() {
		String key;
		int cId;
		int NP;
		int CP = 20; // 默认每页显示20条数据
		if (keysData != null) {
			Log.e(Tag, "currentPageIndex = " + currentPageIndex);
			key = keysData.keys[currentPageIndex];
			cId = Integer.parseInt(keysData.cid);
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData() == null) {
				NP = 1;
				getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, key, cId,
						CP, NP);
			} else {
				// Unlike getListByKey(), a tab that already has data is only redrawn for the
				// current type; no further page is requested.
				updatePageListViewByType();
			}
		} else {
			// A tab with no PageData entry for the current type is skipped.
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex) != null) {
				if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData() == null) {
					NP = 1;
					getProductList(LOAD_LIST_WITH_TAG, currentPageIndex,
							defaultKey, this.cId, CP, NP);
				} else {
					updatePageListViewByType();
				}
			}
		}
	}

	/*
	 * 获取图书封面url
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	public String getBookcoverUrl(int responsePageIndex, int itemIndex) {
		// Returns an empty string when the tab has no data or itemIndex is past the loaded books.
		if (pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
				.getListData() != null
				&& itemIndex < pageDatasMaps.get(getTypeIndex())
						.get(responsePageIndex).getListData().books.length) {
			return pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
					.getListData().books[itemIndex].cover;
		} else {
			return "";
		}

	}

	/*
	 * 获取当前页共计页数
	 * 
	 * @param 无
	 * 
	 * @return int
	 */
	public int getBookSumPage() {
		// Reads the current tab of the current type; 0 means no page has loaded yet.
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null) {
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().sP;
		} else {
			return 0;
		}
	}

	/*
	 * 获取当前页
	 * 
	 * @param 无
	 * 
	 * @return int
	 */
	public int getBookNowPage() {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null) {
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().nP;
		} else {
			return 0;
		}
	}

	/*
	 * 根据index获取作者
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	public String getBookauthor(int itemIndex) {
		// As in the other item getters, itemIndex is a position in the current tab's merged book
		// array.
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null) {
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].author;
		} else {
			return "";
		}
	}

	/*
	 * 根据index获取图书名称
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	public String getBookname(int itemIndex) {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null) {
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].title;
		} else {
			return "";
		}
	}

	/*
	 * 获取主播名
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	public String getBookannouncer(int itemIndex) {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null) {
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].announcer;
		} else {
			return "";
		}
	}

	/*
	 * 获取关键词共计条数
	 * 
	 * @param 无
	 * 
	 * @return int
	 */
	public int getKeyCount() {
		if (keysData != null) {
			return keysData.count;
		} else {
			return 0;
		}
	}

	/*
	 * 获取关键词
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	public String getKeyname(int currentPageIndex) {
		if (keysData != null) {
			return keysData.keys[currentPageIndex];
		} else {
			return "";
		}
	}
	
	/*
	 * 获取分类名，同时从Intent中读取cId
	 */
	public String getClassname()
	{
		Bundle bundle;
        String classname = null;
		bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			// Besides returning the name, this stores the category id; Integer.parseInt throws if
			// the extra is missing or not numeric.
			cId = Integer.parseInt(bundle.getString("classifyID"));
			classname = bundle.getString("classname");
		}
		return classname;
	}

	public void notifyBookListAdapter(int index) {
		pageDatasMaps.get(getTypeIndex()).get(index)
				.getSecondClassBookListAdapter().notifyDataSetChanged();
	}

	public void addBookListAdapter(int index, SecondClassBookListAdapter adapter) {
		// Adapters are stored only on tabs that already exist for the current type.
		if (pageDatasMaps.get(getTypeIndex()).get(index) != null) {
			pageDatasMaps.get(getTypeIndex()).get(index)
					.setSecondClassBookListAdapter(adapter);
		}
	}

	public SecondClassBookListAdapter getBookListAdapter(int index) {
		return pageDatasMaps.get(getTypeIndex()).get(index).secondClassBookListAdapter;
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////// 网络访问方法$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * 网络访问方法，loadKind用于区分哪种加载方式，处理范围包括是否需要进度条以及不同的回调方法
	 * 
	 * @param loadKind
	 * @param currentPageIndex
	 * @param key
	 * @param cId
	 * @param PC
	 * @param NP
	 */
	private void getProductList(int loadKind, int currentPageIndex,
			String key, int cId, int PC, int NP) {
		// A busy connection drops the request after the toast; productListResponse() later asks
		// again for the current tab if it is still empty.
		if (SecondClassListConn.getInstanct().isLoading()) {
			gotoToast(this, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e,\u8bf7\u7a0d\u540e\u91cd\u8bd5.");
		} else {
			// The waiting indicator is shown only for a first page; later pages rely on the list
			// footer.
			if (NP == 1) {
				onWaitting();
			}
			switch (loadKind) {
			case LOAD_LIST_WITH_TAG:
				getProductListWithKey(currentPageIndex, key, cId, PC, NP, this);
				break;
			case LOAD_LIST_WITHOUT_TAG:
				getProductListWithoutKey(currentPageIndex, cId, PC, NP, this);
				break;
			}
		}
	}

	/*
	 * 获取图书列表
	 * 
	 * @param int,int,int
	 */
	private void getProductListWithoutKey(int currentPageIndex, int cID,
			int PC, int NP, SecondClassListCallBack callBack) {
		SecondClassListConn.getInstanct().getProductListWithoutTag(
				currentPageIndex, cID, PC, NP, callBack, isWifi(this));
	}

	private void getProductListWithKey(int currentPageIndex, String key,
			int cID, int PC, int NP, SecondClassListCallBack callBack) {
		SecondClassListConn.getInstanct().getProductListWithTag(
				currentPageIndex, key, cID, PC, NP, getSorder(), callBack,
				isWifi(this));
	}

	/**
	 * productListResponse需要在网络访问之后回调
	 * 
	 * @param responsePageIndex
	 * @param data
	 * @param isTimeOut
	 */
	@Override
	public void productListResponse(int responsePageIndex,
			TProductListData data, boolean isTimeOut) {
		// The indicator is cleared even on a timeout or null data.
		unWaitting();
		if (isTimeOut == false) {
			if (data != null) {
				if (data.nP == 1) {
					// The tab's list view is set up before the first page is merged into its
					// PageData.
					initPageListView(responsePageIndex);
				}
				if (pageDatasMaps.get(getTypeIndex()).get(responsePageIndex) != null) {
					pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
							.addListData(data);
					// Without an adapter the data is kept but nothing is drawn, no keys are
					// fetched and no covers load.
					if (pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
							.getSecondClassBookListAdapter() != null) {
						pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
								.getSecondClassBookListAdapter()
								.setTProductListData(
										pageDatasMaps.get(getTypeIndex())
												.get(responsePageIndex)
												.getListData());
						pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
								.getSecondClassBookListAdapter().notifyDataSetChanged();
						// The key list is fetched once, using the category id from the first
						// response that reaches an adapter.
						if (!hasLoadKeys()) {
							getSecondClassKey(data.cId);
						}
						loadBookPic(responsePageIndex);
						// A response with fewer than 20 books is taken as the last page.
						if (data.count < 20) {
							cancelFooter(responsePageIndex);
						}
					}
				}
				// A tab asked for while this list was loading was dropped; it is asked for now.
				if (getPageData(currentPageIndex) != null && getPageData(currentPageIndex).getListData() == null) {
					getListByKey(currentPageIndex);
				}
			}
		}

	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////// 异步加载图片$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
	// ///////////////////////////////////////////////////////////////////////
	private void loadBookPic(int responsePageIndex) {
		// Only the covers of the newest page are queued. For example, if page 2 brings the merged
		// count to 35, startLoadIndex is 20 and 15 URLs (items 20 to 34) are added.
		DownLoader downLoader = new DownLoader(20, 1);
		TProductListData tl = pageDatasMaps.get(getTypeIndex())
				.get(responsePageIndex).getListData();
		int loadedCount = tl.count;// 已经加载的图书数目
		int currentPage = tl.nP;// 当前已经加载到的页号
		int startLoadIndex = (currentPage - 1) * 20;// 需要加载的起始index
		int loadCount = loadedCount - startLoadIndex;// 本次需要加载的图片数

		for (int j = 0; j < loadCount; j++) {
			String url = getBookcoverUrl(responsePageIndex, startLoadIndex + j);
			// Positions are passed as -1; DownloadPhotosTask assigns them itself from itemIndex.
			downLoader.addItem(url, -1);
		}
		new DownloadPhotosTask(responsePageIndex, downLoader).execute();

	}

	class DownloadPhotosTask extends AsyncTask<Void, Photo, Void> implements
			Photo.PhotoDownloadListener {
		private int responsePageIndex;// 当前页号
		private DownLoader downLoader;
		private int itemIndex;// 图片显示的位置
		/**
		 * The tab's PageData is captured when the task is made, so photos keep going to the tab
		 * and type that were current then, even if the type changes.
		 */
		private PageData pageData;

		public DownloadPhotosTask(int responsePageIndex, DownLoader downLoader2) {
			this.responsePageIndex = responsePageIndex;
			this.downLoader = downLoader2;
			this.pageData = pageDatasMaps.get(getTypeIndex()).get(responsePageIndex);
			// Starts at the first item of the newest page, e.g. nP 2 gives 20, and moves on by one
			// for each photo shown, so photos are placed in the order they arrive.
			itemIndex = (pageDatasMaps.get(getTypeIndex())
					.get(responsePageIndex).getListData().nP - 1)
					* 20;// 图片展示位置从当前加载到的最后一页开始
		}

		@Override
		protected Void doInBackground(Void... params) {
			downLoader.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int position, Photo photo) {
			if (photo != null && !isCancelled()) {

				publishProgress(photo);

			}

		}

		@Override
		public void onProgressUpdate(Photo... photo) {
			// Only the first photo of each update is used; nothing is placed when the tab has no
			// adapter, and itemIndex then stays put.
			if (pageData.getSecondClassBookListAdapter() != null) {
				pageData.addListPhoto(itemIndex, photo[0]);
				pageData.getSecondClassBookListAdapter()
						.addPhoto(itemIndex, photo[0]);

				pageData.getSecondClassBookListAdapter().notifyDataSetChanged();
				itemIndex++;
			}
		}
	}

	/**
	 * searchKeyResponse需要在网络访问之后回调
	 * 
	 * @param data
	 * @param isTimeOut
	 */
	@Override
	public void searchKeyResponse(TSearchKeyData data, boolean isTimeOut) {
		if (isTimeOut == false) {
			if (data != null) {
				// Types 1 and 2 get fresh maps with tab 0, dropping any earlier data for them;
				// type 0 keeps its tab 0 from the constructor.
				Map<Integer, PageData> pageMap = new HashMap<Integer, PageData>();
				PageData pageData = new PageData();
				pageMap.put(0, pageData);
				Map<Integer, PageData> pageMap2 = new HashMap<Integer, PageData>();
				PageData pdData = new PageData();
				pageMap2.put(0, pdData);
				pageDatasMaps.put(1, pageMap);
				pageDatasMaps.put(2, pageMap2);
				keysData = data;
				// Tab 0 already exists in every type, so the loop adds tabs 1 to count-1. For
				// example, count 4 adds tabs 1, 2 and 3 to each of the three types.
				for (int i = 1; i < keysData.count; i++) {
					PageData pageData1 = new PageData();
					PageData pageData2 = new PageData();
					PageData pageData3 = new PageData();
					pageDatasMaps.get(0).put(i, pageData1);
					pageDatasMaps.get(1).put(i, pageData2);
					pageDatasMaps.get(2).put(i, pageData3);
				}
			}
			// Called after any response that did not time out, including a null one.
			updateClassKey();
		}

	}

	/**
	 * 跳转至书籍简介界面，在List点击会触发该事件
	 */
	public void gotoProduct(int currentPageIndex) {
		// Opens the book only when isWifi() reports true; the argument is an item position in the
		// current tab and is passed to getBookid().
		if (isWifi(this)) {
			TData.mflag = false;
			Intent intent = new Intent(this, Product.class);
			intent.putExtra("bookid", getBookid(currentPageIndex));
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		}
	}

	/*
	 * 根据index获取图书Id
	 * 
	 * @param int
	 * 
	 * @return String
	 */
	private String getBookid(int itemIndex) {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null) {
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].id;
		} else {
			return "";
		}
	}

	// 我的收藏
	public void gotoMyListen() {

	}

	// 下载管理
	public void gotoMyDownload() {

	}

	// 退出
	public void gotoExit() {

	}

	// 定时退出
	public void gotoTimeExit() {

	}

	protected void addTypePageData(int typeIndex) {
		// Creates an empty tab map for a type that has none; tabs themselves are not added here.
		if (pageDatasMaps.get(typeIndex) == null) {
			Map<Integer, PageData> pageMap = new HashMap<Integer, PageData>();
			pageDatasMaps.put(typeIndex, pageMap);
		}
	}

	public void gotoPlay() {

	}

	/**
	 * 取消进度条(FooterView)<br>
	 * 需要在SecondClassList中实现
	 */
	public abstract void cancelFooter(int currentPageIndex);

	/**
	 * 初始化每个页面的列表
	 */
	public abstract void initPageListView(int currentPageIndex);

	/**
	 * 刷新classKey
	 */
	public abstract void updateClassKey();

	/**
	 * 根据类型变化更新表单
	 */
	public abstract void updatePageListViewByType();

	public class PageData {
		/**
		 * Holds all pages loaded so far for this tab: the first page is stored and later ones are
		 * merged in by addListData().
		 */
		TProductListData listData;// 当前页书籍数据
		SecondClassBookListAdapter secondClassBookListAdapter;
		/**
		 * Cover photos keyed by item position in the tab's list.
		 */
		Map<Integer, Photo> listPhotos = new Hashtable<Integer, Photo>();

		public TProductListData getListData() {
			return listData;
		}

		public void setListData(TProductListData listData) {
			this.listData = listData;
		}

		public void addListData(TProductListData listData) {
			if (this.listData == null) {
				this.listData = listData;
			} else {
				this.listData.addList(listData);
			}
		}

		public SecondClassBookListAdapter getSecondClassBookListAdapter() {
			return secondClassBookListAdapter;
		}

		public void setSecondClassBookListAdapter(
				SecondClassBookListAdapter secondClassBookListAdapter) {
			this.secondClassBookListAdapter = secondClassBookListAdapter;
		}

		public Map<Integer, Photo> getListPhotos() {
			return listPhotos;
		}

		public void setListPhotos(Map<Integer, Photo> listPhotos) {
			this.listPhotos = listPhotos;
		}

		public void addListPhoto(Integer key, Photo value) {
			if (listPhotos != null) {
				listPhotos.put(key, value);
			}

		}
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public PageData getPageData(int currentPageIndex) {
		// Looks up the tab under the current sort type; returns null when that tab has no entry.
		return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex);
	}

	public void putPageData(int currentPageIndex, PageData pageData) {
		pageDatasMaps.get(getTypeIndex()).put(currentPageIndex, pageData);
	}

}
