/*
 * Shows the download list in a grid and keeps it in step with a download service. Setup starts the
 * service, binds it through the application context and registers a receiver for a fixed set of
 * broadcast actions. The receiver and the service connection are both built with this activity,
 * and results come back through the DownloadCallback2 methods, which rebuild or edit the
 * DownloadAdapter. Commands go to the service through transact on `remote`, and each command is
 * skipped while that field is null. onDestroy sends the edit toggle if the last edit state was 14,
 * then unbinds and unregisters.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.DownloadAdapter;
import com.telsario.reader.android.data.DataManager;
import com.telsario.reader.android.download.DownloadCallback;
import com.telsario.reader.android.download.DownloadCallback2;
import com.telsario.reader.android.download.DownloadReceiver;
import com.telsario.reader.android.download.DownloadService;
import com.telsario.reader.android.model.AppConfig;
import com.telsario.reader.android.model.BookDetail;
import com.telsario.reader.android.model.ReadRecord;
import com.telsario.reader.android.util.AppUtils;

import java.util.List;

public class BookManagerActivity extends BaseActivity implements
		DownloadCallback2 {

	static String TAG = BookManagerActivity.class.getSimpleName();
	private DownloadReceiver receiver;
	Context context;
	private Activity activity;

	private GridView gridView = null;

	private LayoutInflater inflater;

	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The UserSession instance is kept so each new DownloadAdapter built in updateList can be
		// given it.
		dataManager = UserSession.getInstance();
		context = this;
		activity = this;
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.bookmanager_layout, true, false);
		progressDialog = new ProgressDialog(this);
		// Publishes this activity's handler through the shared AppConfig singleton so other code
		// can post download messages to it; a later instance of this activity overwrites it.
		AppConfig.getInstance().downloadHandler = handler;

		// gridView is found before initTitle runs, because initTitle goes on to start the service
		// and register the receiver whose callbacks end in setGridAdapter.
		findGridView();
		initExtra();
		initTitle();
	}

	private void initTitle() {
		tvTitle.setText(R.string.bookmanager);
		ivRight.setText("编辑");
		ivRight.setVisibility(View.VISIBLE);
		ivDivider.setVisibility(View.VISIBLE);
		initServices();
	}

	private void initServices() {
		startDownloadService();
		registerReceivers();
	}

	private void initExtra() {
	}

	private void findGridView() {
		gridView = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * Saves the book, and builds a ReadRecord with chapter "0", progress "0%", size "0" and state
	 * 1 only when none exists for the book id, then starts the service. An existing record is left
	 * alone, so calling this again for the same book does not reset its progress.
	 */
	public static void addDownload(Context context, BookDetail bookDetail) {
		DataManager.getInstance().saveBook(bookDetail);

		ReadRecord record = DataManager.getInstance().findRecord(bookDetail.getBookId());
		if (record == null) {
			record = new ReadRecord();
			record.bookId = bookDetail.getBookId();
			record.bookName = bookDetail.getBookName();
			record.status = "已完结";
			record.author = bookDetail.getAuthor();
			record.category = bookDetail.getCategory();
			record.intro = bookDetail.getIntro();
			record.coverUrl = bookDetail.getCoverUrl();
			record.chapterCount = bookDetail.getChapterCount();
			record.downloadUrl = bookDetail.getDownloadUrl();
			record.setCurrentChapter("0");
			record.setProgress("0%");
			record.setDownloadedSize("0");
			record.setLastChapter(bookDetail.getLastChapter());
			record.state = 1;

			DataManager.getInstance().saveRecord(record);
		}
		Intent service = new Intent(context, DownloadService.class);
		context.startService(service);
	}

	/**
	 * The label follows the adapter's selection: one or more selected items shows the finish label
	 * and none shows the edit label. It reads adapter, so it needs a non-null adapter.
	 */
	final void refreshEditTitle() {
		if (adapter.getSelectedList().size() > 0) {
			ivRight.setText("完成");
		} else {
			ivRight.setText("编辑");
		}
	}

	/**
	 * Built once per activity, because unbindService must receive the same connection instance
	 * that bindService was given.
	 */
	private ServiceConnection connection = new BookManagerServiceConnection(this);

	private boolean bound = false;
	DownloadCallback remote;

	/**
	 * The last code passed to castEditStateChanged; onDestroy reads it to decide whether to send
	 * the edit toggle.
	 */
	private int pendingState;

	private void releaseServices() {
		unbindDownloadService();
		unregisterReceivers();
	}

	public void startDownloadService() {
		// Set before binding, so unbindDownloadService unbinds once and then clears the flag to
		// prevent a second unbind.
		bound = true;
		Intent service = new Intent(context, DownloadService.class);
		// The service is both started and bound, so it keeps running as a started service after
		// this activity unbinds.
		context.getApplicationContext().startService(service);
		context.getApplicationContext().bindService(service, connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Writes the position into a Parcel and sends transaction 11 when remote is set. It then
	 * removes the item from the adapter locally in every case, even if remote was null or the call
	 * threw.
	 */
	public void removeItem(int pos) {

		Parcel request = Parcel.obtain();
		try {
			request.writeInt(pos);

			if (remote != null) {
				remote.transact(11, request, null, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			// Recycling in finally returns the Parcel to the pool even when transact throws a
			// RemoteException.
			request.recycle();
		}

		adapter.remove(pos);
	}

	public void unbindDownloadService() {
		if (bound) {
			bound = false;
			context.getApplicationContext().unbindService(connection);
		}
	}

	public void registerReceivers() {
		// The null check makes registration happen once; unregisterReceivers clears the field, so
		// a later call registers a new receiver.
		if (receiver == null) {
			receiver = new DownloadReceiver(this, context, activity);
			IntentFilter filter = new IntentFilter();

			filter.addAction("update");
			filter.addAction("checkfile");
			filter.addAction("finish");
			filter.addAction("pause");
			filter.addAction("replacePosition");
			filter.addAction("initAdapter");
			filter.addAction("editState");
			filter.addAction("removeOk");
			filter.addAction("removelistOk");
			filter.addAction("removeAllOk");
			filter.addAction("changeIconState");
			context.registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceivers() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	DownloadAdapter adapter;
	Handler handler = new BookManagerHandler(this);

	@Override
	public void updateItem(int pos, int state) {
		// Updates are dropped before any list has built an adapter, and when the position is -1.
		if (adapter == null) {
			return;
		}
		if (pos == -1) {
			return;
		}

		adapter.updateItem(pos, state);
	}

	/**
	 * The adapter may be null, as updateList passes after an empty list, which clears the grid.
	 * The click listener is set again on every call.
	 */
	public void setGridAdapter(DownloadAdapter adapter) {
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new BookGridItemClickListener(this));
	}

	@Override
	public void castReplaceFirstRecord(BookDetail bd, int pos) {
		Log.e(TAG, "castReplaceFirstRecord");
		adapter.replaceRecord(bd, pos);
	}

	protected void showProgress(String message, boolean cancelable) {

		// The dialog is only shown between onResume and onPause; a request at any other time is
		// dropped.
		if (resumed) {
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(message);
				progressDialog.setCancelable(cancelable);
				progressDialog.show();
			}
		}
	}

	@Override
	public void updateList(List list) {
		// A null or empty list sets adapter to null, shows the empty tip and clears the grid. For
		// example, an empty list leaves getCount never called, because showEmptyTip checks for
		// null first.
		if (list == null || list.size() == 0) {
			adapter = null;

			showEmptyTip();
			setGridAdapter(adapter);
			return;
		}

		adapter = new DownloadAdapter(dataManager, context, activity, list);
		adapter.setCallback(new BookManagerAdapterCallback(this));

		setGridAdapter(adapter);
	}

	@Override
	public void castItemRemoved(int pos) {
		adapter.onItemRemoved(pos);
	}

	@Override
	public void castItemStateChanged(int pos, int newState) {

		if (adapter == null) {
			return;
		}

		// Only state 8 is acted on; every other code is ignored.
		switch (newState) {
		case 8:
			adapter.markStarted(pos);
			break;
		}
	}

	@Override
	public void castEditStateChanged(int newState) {

		if (adapter == null) {
			return;
		}

		// Stored before the switch, so onDestroy sees the latest code even when it is neither 13
		// nor 14.
		pendingState = newState;

		switch (newState) {
		case 13:
			adapter.exitEditMode();
			break;
		case 14:
			adapter.enterEditMode();
			break;
		}
	}

	@Override
	public void castChangeIconState(int pos, int state) {

		Log.i(TAG, "castChangeIconState...");
		adapter.changeIconState(pos, state);
	}

	@Override
	public void castDeleteList() {

		Log.i(TAG, "castDeleteList");
		// The selected items are deleted and the selection cleared before refreshEditTitle, so the
		// title sees zero selected items and shows the edit label.
		adapter.deleteSelected();
		adapter.clearSelection();
		refreshEditTitle();
		showEmptyTip();
	}

	@Override
	public void castAllDeleted() {
		adapter.clearAll();
		showEmptyTip();
	}

	@Override
	public void castItemDeleted(int pos) {
		adapter.deleteItem(pos);
		showEmptyTip();
	}

	public void showEmptyTip() {
		// The tip appears both when no adapter exists and when deletions have left it with zero
		// items.
		if (adapter == null || adapter.getCount() == 0) {
			AppUtils.showToast(context, "暂无下载中数据");
		}
	}

	public void sendToggleEditState() {
		Log.e(TAG, "transactToogleEditState");
		try {
			// Transaction 12 carries no data and is skipped while remote is null.
			if (remote != null) {
				remote.transact(12, null, null,
						0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private UserSession dataManager;

	private boolean resumed;

	@Override
	protected void onDestroy() {

		// leave edit mode on the service side before closing
		if (pendingState == 14) {
			sendToggleEditState();
		}

		// The toggle is sent before releaseServices, while the service is still bound.
		releaseServices();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
	}
}
