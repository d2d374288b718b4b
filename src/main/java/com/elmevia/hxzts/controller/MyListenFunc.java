/*
 * Shows the play history and lets the user replay or delete entries. getPlayRecord loads every
 * stored record, builds a MyListAdapter row per record from its book name, file name, formatted
 * play time and cover bitmap, and gives the subclass the adapter, or null when there are none.
 * Clicks either play or ask to delete, depending on the edit flag that delClick flips. delect
 * removes one record or all of them, keeping recordDatas and the adapter rows at matching indexes
 * and deleting the cached cover icons. Playback starts only on Wi-Fi.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.DBAdapter;
import com.elmevia.hxzts.list.MyListAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.TagUtil;
import com.elmevia.hxzts.view.Play;
import com.elmevia.hxzts.window.DelDialogCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class MyListenFunc extends MainFunc implements DelDialogCallback{

	private static final String Tag = TagUtil.getTag(MyListenFunc.class);
	/**
	 * Parallels the adapter rows by index; delect and gotoPlay rely on that alignment.
	 */
	private List<TPlayRecordData> recordDatas;
	private MyListAdapter adapter;
	private boolean m_bDel;
	
	public void getPlayRecord(){
		{
			TPlayRecordData[] recordData = DBAdapter.getInstance().selectPlayRecordRow();
			if (recordData != null && recordData.length > 0) {
				recordDatas = getRecordDatas(recordData);
				adapter = new MyListAdapter(this);
				for (int i = 0; i < recordData.length; i++) {
					adapter.addItem(
							recordDatas.get(i).bookname,
							recordDatas.get(i).filename + "\n"
									+ getText(recordDatas.get(i).playtime));
					// The photo is attached by row index i, matching the item just added.
					adapter.addPhoto(i, getBitmap(recordData[i].url));
				}
				updateRecordList(adapter);
			} else {
				updateRecordList(null);
			}
		}
	}
	/**
	 * 获取bitmap
	 * 
	 */
	private Bitmap getBitmap(String url){
		// Looks first in the listen/collect/download icon cache, then in the general icon cache,
		// and returns null when neither yields a path.
		Bitmap bitmap = null;
		//请求listencollectdownload文件夹下是否有对应名称的图标
		String iconPath = IconManager.getInstance().getListenCollectDownloadIconPath(url);
		if(TextUtils.isEmpty(iconPath)){
			iconPath = IconManager.getInstance().getIcon(url);
			if(TextUtils.isEmpty(iconPath)){
			}else{
				bitmap = BitmapFactory.decodeFile(iconPath);
			}
		}else{
			bitmap = BitmapFactory.decodeFile(iconPath);
		}
		return bitmap;
	}
	/** 获取记录列表 **/
	private List<TPlayRecordData> getRecordDatas(
			TPlayRecordData[] tPlayRecordDatas) {
		// Returns null only for null input; otherwise a new list in the array's order.
		List<TPlayRecordData> datas = null;
		if (tPlayRecordDatas != null) {
			datas = new ArrayList<TPlayRecordData>();
			for (TPlayRecordData data : tPlayRecordDatas) {
				datas.add(data);
			}
		}
		return datas;
	}
	public String getText(String time) {
		StringBuilder playtime=new StringBuilder();
		// Integer.parseInt throws NumberFormatException on null or non-numeric input. Example:
		// "125" gives 2 minutes and 5 seconds, shown as "02:05"; minutes are not capped, so "3700"
		// gives "61:40".
		int playTime = Integer.parseInt(time);
		int minutes = playTime / 60;
		int seconds = playTime % 60;
		if(minutes < 10){
			playtime.append("0"+minutes);
		}else{
			playtime.append(minutes);
		}
		if(seconds < 10){
			playtime.append(":0"+seconds);
		}else{
			playtime.append(":"+seconds);
		}
		return playtime.toString();
		
	}
	/**
	 * Unpadded form: 65 gives "1:5".
	 */
	private String getTime(int time) {
		String minute = (time / 60) + "";
		String seconds = (time % 60) + "";
		return minute+":"+seconds;
	}
	
	/**
	 * 切换编辑状态,编辑状态下listview当中每一项的右侧会有一个Del图片
	 */
	public void delClick() {
		// The flag is flipped and the adapter redrawn with or without its delete markers; the
		// adapter must already exist.
		if(m_bDel){
			m_bDel=false;
		}else{
			m_bDel=true;
		}
		adapter.setDel(m_bDel);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 点击列表项：非编辑状态播放，编辑状态弹出删除框
	 */
	public void onClick(int position) {
		if(!m_bDel){
			gotoPlay(position);
		}else{
			dialog(position, false);
		}
	}

	@Override
	public void delect(int pos, boolean all) {
		// The URL is read before the record leaves the list because the icon deletion needs it.
		// The list and adapter lose the same index, so they stay aligned, and an emptied list is
		// reported to the subclass as null.
		if(!all){
			String url = recordDatas.get(pos).url;
			DBAdapter.getInstance().deletePlayRecord(recordDatas.get(pos).bookId);
			recordDatas.remove(pos);
			adapter.removeItem(pos);
			adapter.notifyDataSetChanged();
			if(adapter.getCount()==0){
				updateRecordList(null);
			}
			//清除该条播放记录对应的图标
			IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.LISTEN, url);
		}else{
			// recordDatas is left intact so its URLs can still be walked to delete every cover
			// icon after the database is cleared.
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			DBAdapter.getInstance().deletePlayRecord();
			updateRecordList(null);
			//清除播放记录对应的图标
			for (TPlayRecordData record : recordDatas) {
				IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.LISTEN, record.url);
			}
		}
		
	}
	private void gotoPlay(int position) {
		// Without Wi-Fi a click does nothing.
		if(isWifi(this)){
			TData.mflag = false;
			// 跳转到播放界面
			Intent intent = new Intent(MyListenFunc.this, Play.class);
			intent.putExtra("audioId", recordDatas.get(position).fileId);
			intent.putExtra("cover", recordDatas.get(position).url);
			intent.putExtra("productid", recordDatas.get(position).bookId);
			intent.putExtra("productname", recordDatas.get(position).bookname);
			intent.putExtra("seconds", recordDatas.get(position).playtime);
			intent.putExtra("volumenum", recordDatas.get(position).volumenum);

			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);// 启动播放界面
			System.out.println("fileId === "+recordDatas.get(position).fileId);
		}
	}

	public abstract void updateRecordList(MyListAdapter adapter);
	public abstract void dialog(int position, boolean all);
}
