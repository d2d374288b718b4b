/*
 * Lists the downloaded audio files of one product and lets the user play or delete them.
 * getDownloadFileRecord reads the product id and name from the launching intent and loads the rows
 * into the shared TData.offRecordData array. It hands an adapter built on that array to the
 * subclass, or opens DownLoadView and finishes when there are none. The dialog callbacks delect
 * and deleteAll re-read the rows, skip the file that is playing, remove the file from disk and
 * database, and update the adapter. gotoPlay picks online or offline playback from the network
 * state, stopping the other player's handler first.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.list.MyDownloadFileAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.service.AudioDownLoadUtil;
import com.elmevia.hxzts.view.DownLoadView;
import com.elmevia.hxzts.view.OffPlay;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.window.DelAllDialog;
import com.elmevia.hxzts.window.DelAllDialogCallback;
import com.elmevia.hxzts.window.DelDialog;
import com.elmevia.hxzts.window.DelDialogCallback;

import java.io.File;

public abstract class MyDownloadFileFunc extends MainFunc implements DelDialogCallback,DelAllDialogCallback{
	
	static String Tag=MyDownloadFileFunc.class.getSimpleName();
	// 存储adapter
	private MyDownloadFileAdapter adapter;
	/**
	 * Filled by getDownloadFileRecord and used by delect's re-query and by the playback intents,
	 * so getDownloadFileRecord must run before those.
	 */
	private String productId = "";
	private String productName = "";
	/**
	 * Cached TData instance read by goOnlinePlay; the other methods call TData.getInstance() each
	 * time.
	 */
	private TData mTData=TData.getInstance();
	
	public void getDownloadFileRecord() {
		Intent intent = getIntent();
		productId = intent.getStringExtra("productid");
		productName = intent.getStringExtra("productname");
		// The rows are kept in TData rather than a field, and delect, gotoPlay and the play
		// methods index that array by list position.
		TData.getInstance().offRecordData = DBAdapter.getInstance().selectDownloadFileRow(productId);

		if (TData.getInstance().offRecordData != null
				&& TData.getInstance().offRecordData.length > 0) {
			// 有离线文件
			adapter = new MyDownloadFileAdapter(this,
					TData.getInstance().offRecordData);
			updateRecordList(adapter);
		} else {
			// With no downloaded rows the download view replaces this screen; finish removes this
			// activity from the back stack.
			Intent downLoadIntent = new Intent(MyDownloadFileFunc.this,
					DownLoadView.class);
			startActivity(downLoadIntent);
			finish();
		}
	}

	/** 显示左边按钮 **/
	public void toogleEdit() {
		if (adapter != null) {
			adapter.toogleEdit();
		}
	}

	/** 显示删除确认框 **/
	public void removeFile(int pos) {
		// This object is passed as the DelDialogCallback, and its delect handles the given
		// position.
		DelDialog dlg = new DelDialog(MyDownloadFileFunc.this, R.style.MyDialog,
				"是否删除该作品？", pos, false, MyDownloadFileFunc.this);
		dlg.show();
	}

	/** 清空全部 **/
	public void clearAllFile() {
		System.out.println("adapter.getCount() === "+(adapter != null ? adapter.getCount() : 0));
		// The confirmation appears only when an adapter exists and has rows; otherwise a toast
		// reports the empty list.
		if (adapter != null&&adapter.getCount()!=0) {
			DelAllDialog dlg = new DelAllDialog(MyDownloadFileFunc.this, R.style.MyDialog,
					"是否清空下载列表?",MyDownloadFileFunc.this);
			dlg.show();
		} else {
			gotoToast(MyDownloadFileFunc.this, "下载列表无数据");
		}
	}

	@Override
	public void delect(int pos, boolean all) {
		// The rows are re-read from the database before acting, so pos is matched against the
		// current stored order; deleteAll relies on this when it revisits the same index.
		TData.getInstance().offRecordData = DBAdapter.getInstance()
				.selectDownloadFileRow(productId);
		if (TData.getInstance().offRecordData != null
				&& TData.getInstance().offRecordData.length > 0
				&& pos < TData.getInstance().offRecordData.length) {
			// A row whose file is the audio currently playing is not deleted; a toast names the
			// file and the method returns.
			if (TextUtils.equals(
					TData.getInstance().currentPlayAudioID,
					TData.getInstance().offRecordData[pos].fileId)) {// 该文件正在播放
				gotoToast(
						MyDownloadFileFunc.this,
						TData.getInstance().offRecordData[pos].filename
								+ "文件正在播放，无法删除");
				return;
			}
			// 返回给adapter 刷新
			deleteSingleFile(TData.getInstance().offRecordData[pos].fileId);
			// The adapter row is removed at the same position, then the background is chosen from
			// whether any rows remain.
			adapter.deleteItem(pos);
			setBackGround(hasData());
			// The length is the count read before the delete, so a value of at most 1 means the
			// last row has just gone. Example: one row, pos 0, the file is deleted, the cover icon
			// for row 0 is removed from the download icon cache, and the shared array becomes
			// null.
			if (TData.getInstance().offRecordData.length <= 1) {
				IconManager.getInstance()
						.deleteListenCollectDownloadIcon(IconManager.DOWNLOAD,
								TData.getInstance().offRecordData[pos].coverurl);
				TData.getInstance().offRecordData = null;
			}
		}
	}

	@Override
	public void deleteAll() {
		if (TData.getInstance().offRecordData != null
				&& TData.getInstance().offRecordData.length > 0) {
			// The null check is needed because delect sets the array to null when it removes the
			// last row.
			for (int i = 0; TData.getInstance().offRecordData != null
					&& i < TData.getInstance().offRecordData.length; i++) {
				if (TextUtils.equals(
						TData.getInstance().currentPlayAudioID,
						TData.getInstance().offRecordData[i].fileId)) {// 该文件正在播放
					gotoToast(
							MyDownloadFileFunc.this,
							TData.getInstance().offRecordData[i].filename
									+ "文件正在播放，无法删除");
				} else{
					// 删除后列表重新读取，下标保持不变
					delect(i, true);
					// After a deletion the index is decremented so the same position is tried
					// again, since delect re-reads the rows.
					i--;
				}
			}
		}

	}
	/**
	 * True only when an adapter exists and holds at least one row.
	 */
	boolean hasData(){
		if(adapter != null&&adapter.getCount()!=0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Deletes the file named by fileId in the download folder if it exists, then its database row;
	 * the row is removed even when the file is missing.
	 */
	private void deleteSingleFile(String fileId) {
		File file = new File(AudioDownLoadUtil.getDownLoaderPath() + "/"
				+ fileId);
		System.out.println("deleteSinglePath==="+AudioDownLoadUtil.getDownLoaderPath() + "/"
		+ fileId);
		boolean ex=file.exists();
		if (ex) {
			file.delete();
		} 
		DBAdapter.getInstance().deleteDownLoderFile(fileId);

	}
	public void gotoPlay(int position) {
		// With a network connection, offline playback is stopped through its handler and the
		// reference dropped before the online player opens.
		if (isNet(MyDownloadFileFunc.this)) {// 有网络时点击跳转到在线播放界面
			if (TData.getInstance().playOffHandler != null) {// 暂停离线播放
				TData.getInstance().playOffHandler.sendEmptyMessage(OffPlayFunc.STOP_RESET);
				TData.getInstance().playOffHandler = null;
			}
			goOnlinePlay(position);
		} else {// 没有网络时点击跳转离线播放
			if (TData.getInstance().playOnlineHandler != null) {
				TData.getInstance().playOnlineHandler.sendEmptyMessage(Play.STOP_RESET);
				TData.getInstance().playOnlineHandler = null;
			}
			// Offline branch: if the tapped row is already the current audio and offline playback
			// is running, the player is reopened without naming an audio; otherwise that row is
			// started.
			if (TextUtils.equals(
					TData.getInstance().currentPlayAudioID,
					TData.getInstance().offRecordData[position].fileId)
					&& TData.getInstance().bOffPlaying) {
				goOffPlay();
			} else {
				goOffPlay(position);
			}
		}
	}

	public void goOffPlay() {
		TData.mflag = false;
		Intent intent = new Intent(MyDownloadFileFunc.this, OffPlay.class);
		intent.putExtra("type", "local");
		startActivity(intent);
	}
	/**
	 * Marks the row as the current audio and book in TData before launching, then passes the row's
	 * metadata.
	 */
	public void goOffPlay(int position){
		TData.mflag = false;
		TData.getInstance().currentPlayAudioID = TData.getInstance().offRecordData[position].fileId;
		TData.getInstance().currentPlayBookID = TData.getInstance().offRecordData[position].bookId;
		Intent intent = new Intent(MyDownloadFileFunc.this, OffPlay.class);
		intent.putExtra("audioId", TData.getInstance().offRecordData[position].fileId);
		intent.putExtra("audioname", TData.getInstance().offRecordData[position].filename);
		intent.putExtra("productid", productId);
		intent.putExtra("productname", productName);
		intent.putExtra("max", TData.getInstance().offRecordData[position].alltime);
		Log.e(Tag,"TData.getInstance().offRecordData[arg2].author = "+TData.getInstance().offRecordData[position].author);
		intent.putExtra("author", TData.getInstance().offRecordData[position].author);
		intent.putExtra("cover", TData.getInstance().offRecordData[position].coverurl);
		intent.putExtra("volumenum", TData.getInstance().offRecordData[position].volumenum);
		TPlayRecordData data = DBAdapter.getInstance()
				.getPlayRecordByFileId(TData.getInstance().offRecordData[position].fileId);
		// seconds is added only when the stored play record has a non-empty playtime.
		if (data.playtime != null && !data.playtime.equals("")) {
			intent.putExtra("seconds", data.playtime);
		}
		intent.putExtra("type", "local");
		// The list position travels as a string extra.
		intent.putExtra("arg", "" + position);
		startActivity(intent);
		
	}
	
	/**
	 * 点击播放
	 */
	public void goOnlinePlay(int position){
		TData.mflag = false;
		// 跳转到播放界面
		Intent intent = new Intent(MyDownloadFileFunc.this, Play.class);
		intent.putExtra("audioId", mTData.offRecordData[position].fileId);// 播放的fieId保存在intent
		intent.putExtra("cover",mTData.offRecordData[position].coverurl);
		intent.putExtra("productid", productId);
		intent.putExtra("productname",productName);
		intent.putExtra("volumenum", mTData.offRecordData[position].volumenum);

		TPlayRecordData data =DBAdapter.getInstance()
				.getPlayRecordByFileId(mTData.offRecordData[position].fileId);
		if (data.playtime != null && !data.playtime.equals("")) {
			intent.putExtra("seconds", data.playtime);// 播放的秒数保存在intent
		}
		intent.putExtra("type", "local");
		// REORDER_TO_FRONT brings an existing Play activity forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The offline download record for this product and file is updated before the player
		// starts; currentPlayAudioID is set afterwards.
		DBAdapter.getInstance()
				.updateOffLineDownLoadRecord(
						productId,
						mTData.offRecordData[position].fileId);
		startActivity(intent);// 启动播放界面
		TData.getInstance().currentPlayAudioID = mTData.offRecordData[position].fileId;
		
	}
	public void back() {
		TData.mflag = false;
		finish();
	}
	public abstract void setBackGround(boolean hasData);
	public abstract void updateRecordList(MyDownloadFileAdapter adapter);

}
