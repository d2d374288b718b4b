/*
 * Lists favorite books saved in the local database and supports a toggled delete mode.
 * getCollectRecord copies the rows into recordDatas and builds a MyListAdapter whose rows share
 * indexes with that list. Covers come from the collect icon folder first, then from the general
 * icon cache. delect removes one row or all rows from the database, adapter and icon folder
 * together. Subclasses supply dialog and updateRecordList, which receives null when nothing is
 * left.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TSaveRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.list.MyListAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.window.DelDialogCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class MyCollectFunc extends MainFunc implements DelDialogCallback{
	
	private static String TAG = "MyCollectFunc";
	
	private MyListAdapter adapter;
	
	/**
	 * Delete-mode flag. delClick toggles it and passes it to the adapter, and onClick uses it to
	 * choose between opening and deleting.
	 */
	private boolean m_bDel;
	
	private List<TSaveRecordData> recordDatas;

	public void getCollectRecord() {
		TSaveRecordData []recordData = DBAdapter.getInstance().selectFavoriteRow();
		Log.e(TAG,"recordData "+(recordData == null ? null : recordData.length));
		// A null or empty result sends null to the subclass for its empty view and leaves adapter
		// and recordDatas as they were.
		if (recordData == null || recordData.length <=0) {
			updateRecordList(null);
			return;
		}
		recordDatas = getRecordDatas(recordData);
		adapter = new MyListAdapter(this);
		for (int i = 0; i < recordDatas.size(); i++) {
			adapter.addItem(recordDatas.get(i).bookname, recordDatas.get(i).status);
			// Photo index i matches row i because both come from the same pass.
			adapter.addPhoto(i, getBitmap(recordDatas.get(i).url));
		}
		
		updateRecordList(adapter);
		
	}

	private Bitmap getBitmap(String url) {
		Log.e(TAG,"getBitmap url = "+url);
		Bitmap mBitmap = null;;
		// Looks in the collect download folder first and falls back to IconManager.getIcon.
		// Returns null when neither has a path; decodeFile can also yield null.
		String path = IconManager.getInstance().getListenCollectDownloadIconPath(url);
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG,"ListenCollectDownload 文件夹里的图片为空");
			path = IconManager.getInstance().getIcon(url);
			if (TextUtils.isEmpty(path)) {
				Log.e(TAG,"默认 文件夹里的图片为空");
				return null;
			} else{
				Log.e(TAG,"默认 文件夹里的图片 不 为空");
				mBitmap = BitmapFactory.decodeFile(path);
			}
		} else {
			Log.e(TAG,"ListenCollectDownload 文件夹里的图片 不 为空");
			mBitmap = BitmapFactory.decodeFile(path);
		}
		return mBitmap;
	}

	private List<TSaveRecordData> getRecordDatas(TSaveRecordData []recordData) {
		if (recordData != null) {
			List<TSaveRecordData> list = new ArrayList<TSaveRecordData>();
			for (TSaveRecordData t : recordData) {
				list.add(t);
			}
			return list;
		}
		
		return null;
	}
	
	public void delClick() {
		
		if(m_bDel)
			m_bDel = false;
		else
			m_bDel = true;
		
		adapter.setDel(m_bDel);
		adapter.notifyDataSetChanged();
	}
	
	public void onClick(int position) {
		if (!m_bDel) {
			gotoProductInfo(position);
		} else {
			dialog(position,false);	
		}
	}
	
	public void delect(int pos, boolean all) {
		if (!all) {
			// The url is read before removal so its icon can be deleted afterwards. List and
			// adapter lose the same index to stay aligned.
			String url = recordDatas.get(pos).url;
			DBAdapter.getInstance().deleteFavorite(recordDatas.get(pos).bookId);
			recordDatas.remove(pos);
			adapter.removeItem(pos);
			adapter.notifyDataSetChanged();
			// Removing the last row switches the subclass to its empty view.
			if (adapter.getCount() == 0) {
				updateRecordList(null);
			}
			IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.COLLECT, url);
		} else {
			// Deletes every favorite row and their icons; pos is not used.
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			DBAdapter.getInstance().deleteFavorite();
			updateRecordList(null);
			// recordDatas is not cleared, so every url is still available here for icon deletion.
			for (TSaveRecordData record : recordDatas) {
				IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.COLLECT, record.url);
			}
		}
	}
	
	public void gotoProductInfo(int position) {
		// Opens the product page only when isWifi passes; otherwise isWifi has already shown the
		// network dialog.
		if(isWifi(this)){
			TData.mflag = false;
			Intent intent = new Intent(this,Product.class);
			intent.putExtra("bookid", recordDatas.get(position).bookId);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	
	public abstract void dialog(int position, boolean all);
	
	public abstract void updateRecordList(MyListAdapter adapter);
}
