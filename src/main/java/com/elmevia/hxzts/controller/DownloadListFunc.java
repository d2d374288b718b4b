/*
 * Base activity logic for one book's downloadable audio list. It loads the list page by page from
 * the server, puts each item's title and fee flag into a list adapter, writes selected items or
 * the whole book into the local download records, and handles buying the book. getFirstPage clears
 * data and starts from page 1. getProductAudioList keeps the first response and creates the
 * adapter, then merges later pages into it. A confirmed purchase or payment sets the pay flag,
 * adds the footer back and reloads from page 1. Subclasses supply the list hookup and the footer
 * handling.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.util.Log;

import com.elmevia.hxzpaytest.PayOverCallBack;
import com.elmevia.hxzts.data.TBuyProductData;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TProductAudioListData;
import com.elmevia.hxzts.data.TProductInfoData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.list.DownloadListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.net.protocol.BuyProductCallback;
import com.elmevia.hxzts.net.protocol.BuyProductConn;
import com.elmevia.hxzts.net.protocol.ProductAudioListCallback;
import com.elmevia.hxzts.net.protocol.ProductAudioListConn;
import com.elmevia.hxzts.service.Constant.AllState;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.window.BackDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadListFunc extends MainFunc implements
		ProductAudioListCallback, BuyProductCallback, BackCallback, PayOverCallBack {

	private static final String Tag = DownloadListFunc.class.getSimpleName();

	/** 书籍id **/
	private String bookId = "";

	/** 服务器数据 **/
	public TProductAudioListData data;

	/** 列表适配器 **/
	private DownloadListAdapter downloadListAdapter;

	/** 请求列表时传给服务器的权限参数 **/
	private int QXindex = 0;

	public int getQXindex() {
		return QXindex;
	}

	public void setQXindex(int qXindex) {
		QXindex = qXindex;
	}

	/**
	 * 获得数据
	 */
	public void getFirstPage() {
		// Clearing data makes the next getProductAudioList treat its response as a first page, so
		// it builds a new adapter instead of appending to the old list.
		if (data != null) {
			data = null;
		}

		onWaitting();

		Intent intent = this.getIntent();
		bookId = intent.getStringExtra("bookid");
		// A QXindex extra in the intent replaces the stored value; without that extra the current
		// value stays.
		setQXindex(intent.getIntExtra("QXindex", getQXindex()));
		int currentPage = 1;
		getDownloadListData(bookId, currentPage);
	}

	/**
	 * 获得下一页数据
	 */
	public void loadNextPage() {
		// Needs data from an earlier page. While nP is below sP, page nP + 1 is requested; once
		// they are equal the footer is removed instead.
		if (data.nP < data.sP) {
			getDownloadListData(bookId, data.nP + 1);
		} else {
			cancleFoot();
		}
	}

	/**
	 * 保存整本下载的数据库
	 * 
	 * @return
	 */
	public String insertDownloadRecordAll() {
		DBAdapter db = DBAdapter.getInstance();
		String name = null;

		// When a whole-book record already exists for this book, nothing is written and null is
		// returned, so a repeated tap adds no duplicate.
		if (!db.existDownLoderRecordAllBookID(TData.getInstance().productInfoData.id)) {

			TDownloadRecordData recordData = new TDownloadRecordData();

			TProductInfoData productInfoData = TData.getInstance().productInfoData;

			recordData.bookId = productInfoData.id;
			recordData.bookname = productInfoData.title;
			recordData.volumenum = productInfoData.audioCount;

			recordData.author = productInfoData.announcer;

			recordData.coverurl = productInfoData.cover;

			// The whole-book record takes its file fields from the first loaded audio, so data
			// must hold at least one audio. Float.parseFloat throws NumberFormatException if size
			// is not numeric.
			TProductAudioListData.Audio audio = data.audios[0];

			recordData.fileId = audio.id;
			recordData.filename = audio.audioName;
			recordData.filesize = Float.parseFloat(audio.size);
			recordData.alltime = audio.time;

			recordData.all = AllState.ALL;
			recordData.downsize = 0;
			recordData.status = 0;
			recordData.url = "";
			recordData.nextFileId = "null";
			Log.i(Tag, "全本插入的recordData:" + recordData);
			db.insertDownloadRecord(recordData);
			IconManager.getInstance().saveListenCollectDownloadImage(recordData.coverurl);

			// The title comes back wrapped in double quotes, so a title A gives "A".
			name = '"' + recordData.bookname + '"';

		}
		return name;
	}

	/**
	 * 保存选择的数据库
	 * 
	 * @param selectedIndexs
	 * @return
	 */
	public String insertDownloadRecordSelect(List<Integer> selectedIndexs) {

		List<String> name = new ArrayList<String>();
		String needPayName = null;
		DBAdapter db = DBAdapter.getInstance();

		// When the whole book is already recorded, no single items are written and null is
		// returned.
		if (!db.existDownLoderRecordAllBookID(TData.getInstance().productInfoData.id)) {

			for (int i = 0; i < selectedIndexs.size(); i++) {
				int index = selectedIndexs.get(i);
				// Each index must be within data.audios. Audios that already have a record are
				// skipped and are left out of the returned name.
				if (db.existDownLoderRecord(data.audios[index].id)) {
					Log.i(Tag, "Already download book id = " + data.audios[index].id);
					continue;
				}
				TDownloadRecordData recordData = new TDownloadRecordData();

				TProductInfoData productInfoData = TData.getInstance().productInfoData;

				recordData.bookId = productInfoData.id;
				recordData.bookname = productInfoData.title;
				recordData.volumenum = productInfoData.audioCount;

				recordData.author = productInfoData.author;

				recordData.coverurl = productInfoData.cover;

				TProductAudioListData.Audio audio = data.audios[index];

				recordData.fileId = audio.id;
				recordData.filename = audio.audioName;
				recordData.filesize = Float.parseFloat(audio.size);
				recordData.alltime = audio.time;

				recordData.all = AllState.SINGLE;
				recordData.downsize = 0;
				recordData.status = 0;
				recordData.url = "";

				Log.i(Tag, "单本插入的recordData:" + recordData);
				db.insertDownloadRecord(recordData);
				IconManager.getInstance().saveListenCollectDownloadImage(recordData.coverurl);

				name.add(recordData.filename);

			}
			// Returns null if every selected audio was skipped. One new audio gives its quoted
			// name, and several give the first quoted name followed by 等, so A and B give "A"等.
			if (name.size() == 0) {
				return null;
			} else if (name.size() == 1) {
				needPayName = '"' + name.get(0) + '"';
			} else {
				needPayName = '"' + name.get(0) + '"' + "等";
			}
		}

		return needPayName;
	}

	/**
	 * 跳转到下载页
	 */
	public void gotoDownLoading() {
		TData.mflag = false;
		Intent intent = new Intent(this, DownLoadView.class);
		intent.putExtra("index", 1);
		startActivity(intent);
	}

	/**
	 * 获取数据
	 * 
	 * @param bookId
	 * @param currentPage
	 */
	private void getDownloadListData(String bookId, int currentPage) {

		// While the connection is already loading, the call is dropped rather than queued, so a
		// page request made during a load is lost until the next trigger.
		if (ProductAudioListConn.getInstanct().isLoading()== false) {
			String LN = "";
			if (TData.getInstance().LoginName.equals("") == false)
				LN = TData.getInstance().LoginName;
			// Asks for pages of 30 items in down mode, passing the login name and the current
			// QXindex.
			ProductAudioListConn.getInstanct().getProductAudioList(bookId,
					Integer.toString(currentPage), Integer.toString(30), LN, "down",
					getQXindex(), this, this.isWifi(this));
		}

	}

	/**
	 * 获得数据
	 */
	public void getProductAudioList(final TProductAudioListData data, boolean isTimeOut) {
		// On a timeout or missing data, the wait indicator is cleared only if no page has loaded
		// yet; otherwise the list stays as it is.
		if (isTimeOut || data == null) {
			if (this.data == null)
				unWaitting();
			return;
		}
		if (this.data == null) {
			this.data = data;
			downloadListAdapter = new DownloadListAdapter(this);
			updateDownloadList(downloadListAdapter);
			unWaitting();
		} else {
			// Later pages are merged into the stored data by addList, while the adapter receives
			// only the new page's items in the loop below.
			this.data.addList(data);
		}
		for (int i = 0; i < data.count; i++)
			downloadListAdapter.addItem(data.audios[i].audioName, data.audios[i].isFee);
		downloadListAdapter.notifyDataSetChanged();

		// A page with fewer than 20 items removes the footer: 12 items remove it, and 25 leave it
		// in place for loadNextPage.
		if (data.count < 20)
			cancleFoot();
	}

	public abstract void updateDownloadList(DownloadListAdapter da);

	public abstract void cancleFoot();

	/**
	 * 付费回调
	 */
	@Override
	public void payOverResponce(int state, Object obj) {
		// Only state 1 with a Boolean true in obj counts as paid; an obj that is not a Boolean
		// throws ClassCastException.
		if (state == 1) {
			boolean result = (Boolean) obj;
			if (result) {
				if (data != null) {
				}
				// Marks the book as paid with "B", then reloads from page 1 so the list is rebuilt
				// under the new state.
				TData.getInstance().bPay = "B";
				addFooterView();// 更新footview
				getFirstPage();// 重新加载第一页
			}
		}
	}

	/** 付费按钮调用 **/
	public void gotoPay() {
		onWaitting();
		BuyProductConn.getInstanct().getBuyProductData(TData.getInstance().LoginName,
				TData.getInstance().productInfoData.id, this, this.isWifi(this));
	}

	/**
	 * 弹框返回
	 */
	@Override
	public void BackCallbackResponse(int index) {
		// Only the PAYXM choice starts a purchase; every other dialog result is ignored.
		if (index == BackDialog.PAYXM) {
			gotoPay();
		}

	}

	@Override
	public void buyProductResponse(TBuyProductData data, boolean isTimeOut) {
		// The wait indicator started by gotoPay is cleared first, even when data is null.
		unWaitting();
		if (data == null)
			return;
		// type must be a numeric string or parseInt throws. The server's result text is shown in
		// every case. Type 0 is handled like a confirmed payment, while 1 and any other value
		// change nothing.
		int type = Integer.parseInt(data.type);
		gotoToast(this, data.result);// 提示语句
		switch (type) {
		case 0:
			if (this.data != null) {
			}
			TData.getInstance().bPay = "B";
			addFooterView();// 更新footview

			getFirstPage();// 重新加载第一页

			break;
		case 1:
			break;
		}

	}

	public abstract void addFooterView();

}
