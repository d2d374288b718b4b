/*
 * Receiver side of the download broadcasts: AudioDownLoadBroadcast calls one of these methods per
 * action, passing positions, percentages, kinds and states taken from intent extras.
 */
package com.elmevia.hxzts.service;

import com.elmevia.hxzts.data.TDownloadRecordData;

import java.util.List;

public interface BroadCastService {
	public void castUpdate(int position, int percent);

	public void castFinish(int position, int finishKind);

	public void castPause(int position);

	public void castReplaceFirstRecord(TDownloadRecordData recordData,
			int currentLoadPosition);

	public void castInitAdapter(List<TDownloadRecordData> recordDatas);

	public void castInitState(int stateValue);

	public void castDelete(int position);

	public void castDeleteAll();

	public void castChangeIconState(int position, int iconState);
}
