/*
 * Drives the settings screen's cache clearing and its dialog responses. gotoClean shows a
 * BackDialog confirmation unless the icon folder size reads exactly "0.00B", in which case it only
 * shows a toast. BackCallbackResponse routes the dialog's type to clearing, open or closetime.
 * Clearing sets bCleanStart and starts IconClearService with action START; closeClearIcon resets
 * the flag and stops the service. getProgress and getPercent turn a progress pair into a truncated
 * percentage.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.service.IconClearService;
import com.elmevia.hxzts.window.BackDialog;

public abstract class MySoftSetFunc extends MainFunc implements BackCallback{

	public static String TAG = MySoftSetFunc.class.getSimpleName();

	// 其他标记的
	public boolean istouch = false;
	
	public boolean bCleanStart = false;
	
	/**
	 * 获取图标大小
	 * 
	 */
	public String getIconFolderSize(){
		return IconManager.getInstance().getIconFolderSize();
	}
	@Override
	public void BackCallbackResponse(int type) {
		if(type == BackDialog.CLEAR_CACHE){
			gotoClearCache();
		}else if(type == BackDialog.OPEN_TOGGLEBUTTON){
			open();
		}else if(type == BackDialog.CLOSED_TIME){
			closetime();
		}
	}
	public void gotoClean(){
		// Exact string match against the formatted folder size.
		if(TextUtils.equals(getIconFolderSize(), "0.00B")){
			gotoToast(this, "您已清空所有缓存");
		}else{
			BackDialog dialog = new BackDialog(this, R.style.MyDialog, getResources()
					.getString(R.string.set_clear_Prompt),BackDialog.CLEAR_CACHE);
			dialog.show();
		}
	}
	/**
	 * 开始清空缓存动作
	 */
	private void gotoClearCache(){
		Log.e(TAG, "开始清空缓存...");
		bCleanStart = true;
		
		Intent  mintent = new Intent(this,IconClearService.class);
		mintent.setAction("START");
		startService(mintent);
	}
	/**
	 * 关闭清空缓存动作
	 */
	protected void closeClearIcon(){
		bCleanStart = false;
		
		stopService(new Intent(this,IconClearService.class));
	}
	public abstract void open();
	public abstract void closetime();
	
	/**
	 * The percentage is truncated: 1 of 3 gives 33.33, returned as 33. A total of zero yields NaN
	 * or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
	 */
	public int getProgress(double pro,double total){
		double percent =( pro/total )*100;
		int persent = (int) percent;
		return persent;
	}
	public String getPercent(double pro,double total){
		double percent =( pro/total )*100;
		int persent = (int) percent;
		return persent+"%";
	}
}
