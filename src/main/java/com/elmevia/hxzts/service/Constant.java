/*
 * Groups the shared constants of the download service: transaction codes for
 * AudioDownLoadDataBinder, action names and extra keys for the broadcasts read by
 * AudioDownLoadBroadcast, and state and kind values. Numbers repeat across groups, such as 13 for
 * both BINDER_SET_ACTIVITY_ALIVE and STATE_NORMAL, so a value only has meaning within its own
 * group.
 */
package com.elmevia.hxzts.service;

public  class Constant {

	/**
	 * Binder transaction codes matched in onTransact; custom codes must lie between
	 * IBinder.FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION, which all five do.
	 */
	public  class BinderCode {
		public static final int BINDER_TOOGLE_LOAD_STATE = 11;
		public static final int BINDER_TOOGLE_EDIT_STATE = 12;
		public static final int BINDER_SET_ACTIVITY_ALIVE = 13;
		public static final int BINDER_REMOVE_LOAD = 4;
		public static final int BINDER_REMOVE_ALL = 5;

	}

	/**
	 * Action strings compared with equals in AudioDownLoadBroadcast, so senders must use exactly
	 * the same text.
	 */
	public  class BroadCastActions {
		public static final String ACTION_UPDATE = "update";
		public static final String ACTION_FINISH = "finish";
		public static final String ACTION_PAUSE = "pause";
		public static final String ACTION_REPLACE_POSITION = "replacePosition";
		public static final String ACTION_INIT_ADAPTER = "initAdapter";
		public static final String ACTION_EDIT_STATE = "editState";
		public static final String ACTION_REMOVE_OK = "removeOk";
		public static final String ACTION_REMOVE_ALL_OK = "removeAllOk";
		public static final String ACTION_CHANGE_ICON_STATE = "changeIconState";
	}

	/**
	 * Keys for intent extras; sender and receiver must use the same key for a value to arrive,
	 * otherwise the receiver's default is used.
	 */
	public  class StringTag {
		public static final String PERCENT = "percent";
		public static final String LOAD_POSITION = "loadPosition";
		public static final String FINISH_KIND = "finishKind";
		public static final String RECORD_DATA = "recordData";
		public static final String CURRENT_LOAD_POSITION = "currentLoadPosition";
		public static final String RECORD_DATAS = "recordDatas";
		public static final String EDIT_STATE_VALUE = "editStateValue";
		public static final String REMOVE_POSITION = "removePosition";
		public static final String ICON_STATE = "iconState";
	}

	public  class IntTag {
		public static final int KIND_LOAD_NEXT = 1;
		public static final int KIND_LOAD_ALL = 2;
		public static final int PAUSE_LOAD = 3;
		public static final int SET_STATE = 7;
		public static final int FINISH_POSITION = 8;
		public static final int FINISH_ALL = 9;
		public static final int GET_RECORDS = 10;
		public static final int STATE_EDIT = 14;
		public static final int STATE_NORMAL = 13;
		public static final int START_LOAD = 70;
	}

	public class LoadIconState {
		public static final int LOADING = 1;
		public static final int PAUSE = 2;
		public static final int WAITING = 3;
		public static final int FINISH = 4;
	}

	public  class FinishState {
		public static final int FINISH = 1;
		public static final int UN_FINISH = 0;
	}

	public  class AllState {
		public static final int SINGLE = 1;
		public static final int ALL = 2;

	}
}
