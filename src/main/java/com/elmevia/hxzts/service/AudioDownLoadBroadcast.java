/*
 * Receives download broadcasts and forwards each known action, with the positions and states read
 * from its extras, to the matching BroadCastService method. The object passed in as DownLoadFunc
 * is also used as the BroadCastService, so it must implement both types; actions not listed are
 * ignored.
 */
package com.elmevia.hxzts.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elmevia.hxzts.controller.DownLoadFunc;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.service.Constant.BroadCastActions;
import com.elmevia.hxzts.service.Constant.IntTag;
import com.elmevia.hxzts.service.Constant.StringTag;

import java.util.List;

/*
 * 广播接收类
 */
public class AudioDownLoadBroadcast extends BroadcastReceiver {

	private DownLoadFunc mContext;
	private BroadCastService castService;
	static String TAG = AudioDownLoadBroadcast.class.getSimpleName();
	public AudioDownLoadBroadcast(DownLoadFunc mContext) {
		this.mContext = mContext;
		// The cast throws ClassCastException at construction if mContext does not also implement
		// BroadCastService.
		this.castService = (BroadCastService) mContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Once isFinishing() on the owner returns true, late broadcasts are dropped instead of
		// forwarded.
		if (mContext.isFinishing())
			return;
		String action = intent.getAction();
		if (action.equals(BroadCastActions.ACTION_UPDATE)) {
			// Missing extras default to 0, so an update without a position goes to the first item
			// with 0 percent.
			int percent = intent.getIntExtra(StringTag.PERCENT, 0);
			int currentLoadPosition = intent.getIntExtra(
					StringTag.LOAD_POSITION, 0);
			castService.castUpdate(currentLoadPosition, percent);
		} else if (action.equals(BroadCastActions.ACTION_FINISH)) {
			// Without a FINISH_KIND extra the finish is treated as IntTag.FINISH_POSITION.
			int finishKind = intent.getIntExtra(StringTag.FINISH_KIND,
					IntTag.FINISH_POSITION);
			int currentLoadPosition = intent.getIntExtra(
					StringTag.LOAD_POSITION, 0);
			Log.e(TAG, "下载完成");
			castService.castFinish(currentLoadPosition, finishKind);
		} else if (action.equals(BroadCastActions.ACTION_PAUSE)) {
			int currentLoadPosition = intent.getIntExtra(
					StringTag.LOAD_POSITION, 0);
			castService.castPause(currentLoadPosition);
		} else if (action.equals(BroadCastActions.ACTION_REPLACE_POSITION)) {
			TDownloadRecordData record = (TDownloadRecordData) intent
					.getSerializableExtra(StringTag.RECORD_DATA);
			// This action carries its position under CURRENT_LOAD_POSITION, not LOAD_POSITION, so
			// senders must use that key.
			int position = intent.getIntExtra(StringTag.CURRENT_LOAD_POSITION,
					0);
			castService.castReplaceFirstRecord(record, position);
		} else if (action.equals(BroadCastActions.ACTION_INIT_ADAPTER)) {
			@SuppressWarnings("unchecked")
			List<TDownloadRecordData> recordDatas = (List<TDownloadRecordData>) intent
					.getSerializableExtra(StringTag.RECORD_DATAS);
			castService.castInitAdapter(recordDatas);
		} else if (action.equals(BroadCastActions.ACTION_EDIT_STATE)) {
			// A missing edit state falls back to STATE_NORMAL.
			int editState = intent.getIntExtra(StringTag.EDIT_STATE_VALUE,
					IntTag.STATE_NORMAL);
			castService.castInitState(editState);
		} else if (action.equals(BroadCastActions.ACTION_REMOVE_OK)) {
			int removePosition = intent.getIntExtra(StringTag.REMOVE_POSITION,
					0);
			castService.castDelete(removePosition);
		} else if (action.equals(BroadCastActions.ACTION_REMOVE_ALL_OK)) {
			castService.castDeleteAll();
		} else if (action.equals(BroadCastActions.ACTION_CHANGE_ICON_STATE)) {
			int position = intent.getIntExtra(StringTag.LOAD_POSITION, 0);
			int iconState = intent.getIntExtra(StringTag.ICON_STATE, 0);
			castService.castChangeIconState(position, iconState);
		}
	}

}
