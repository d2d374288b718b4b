/*
 * Shows the program schedule for the current station and keeps its now-playing mark in step with
 * ProgramLogic. getProgramList reuses the schedule cached in TData under getT(), or else requests
 * it and caches the reply in programListResponse. Either path builds a new adapter in
 * initProgramList and hands it to the subclass.
 */
package com.elmevia.hxzts.controller;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramListData;
import com.elmevia.hxzts.list.ProgramListAdapter;
import com.elmevia.hxzts.logic.ProgramCallback;
import com.elmevia.hxzts.logic.ProgramLogic;
import com.elmevia.hxzts.net.protocol.ProgramListCallback;
import com.elmevia.hxzts.net.protocol.ProgramListConn;

public abstract class ProgramListFunc extends MainFunc implements
		ProgramCallback, ProgramListCallback {

	/**
	 * Null until the first schedule is built; programNow ignores updates that come before then.
	 */
	private ProgramListAdapter adapter;

	public void getProgramList() {
		// A cached schedule skips the network request entirely.
		if (TData.getInstance().tprogramListDatas.get(TData.getInstance().getT()) != null) {
			initProgramList();
		} else {
			ProgramListConn.getInstanct().getProgramList(
					TData.getInstance().getT() + "", this, isWifi(this));
		}
	}

	private void initProgramList() {
		// 节目单
		adapter = new ProgramListAdapter(this);
		for (int i = 0; i < TData.getInstance().tprogramListDatas.get(TData
				.getInstance().getT()).count; i++) {
			adapter.addItem(TData.getInstance().tprogramListDatas
					.get(TData.getInstance().getT()).programs[i].programName,
					TData.getInstance().tprogramListDatas.get(TData
							.getInstance().getT()).programs[i].time,
					TData.getInstance().tprogramListDatas.get(TData
							.getInstance().getT()).programs[i].dj);
		}
		// Registering here sends ProgramLogic's programNow calls to this screen's adapter.
		ProgramLogic.getInstance().setCallback(this);
		updateProgramList(adapter);
		adapter.notifyDataSetChanged();

	}

	public abstract void updateProgramList(ProgramListAdapter adapter);

	@Override
	public void programListResponse(final TProgramListData data,
			boolean isTimeOut) {
		// On a timeout or null data nothing is cached, so the next getProgramList call asks the
		// server again.
		if (isTimeOut || data == null) {
			return;
		} else {
			TData.getInstance().tprogramListDatas.put(TData.getInstance()
					.getT(), data);
			ProgramLogic.getInstance().setCallback(this);
			// 节目单
			initProgramList();
		}
	}

	//更新正在播出的节目
	@Override
	public void programNow(int now) {
		if (adapter != null) {
			adapter.setNowProgram(now);
		}
	}

	public void clearProgramListData() {
		// Stops ProgramLogic's schedule timer before resetting its program data.
		ProgramLogic.getInstance().cancelGetProgramListDataTimer();
		ProgramLogic.getInstance().reSetProgramData();
	}
}
