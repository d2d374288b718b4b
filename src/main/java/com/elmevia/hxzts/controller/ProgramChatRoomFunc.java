/*
 * Runs the chat room screen for the current program. It posts chat comments, loads the comment
 * list and fetches data for the write-note dialog, then passes each result to abstract hooks that
 * the concrete screen implements. Every network call goes through a singleton connection with this
 * object as its callback, and the replies close the waiting indicator that onWaitting opened. The
 * first non-empty comment list starts a 20-second timer that signals the subclass's handler, and
 * stopComment ends it. Each call reads the current program from TData.getT() at the moment it
 * runs.
 */
package com.elmevia.hxzts.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TProgramCommandListData;
import com.elmevia.hxzts.data.TProgramCommandResultData;
import com.elmevia.hxzts.data.TProgramDJBriefData;
import com.elmevia.hxzts.data.TRadioNoteData;
import com.elmevia.hxzts.list.CommentListAdapter;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.net.protocol.ProgramCommandListCallback;
import com.elmevia.hxzts.net.protocol.ProgramCommandListConn;
import com.elmevia.hxzts.net.protocol.ProgramCommandResultCallback;
import com.elmevia.hxzts.net.protocol.ProgramCommandResultConn;
import com.elmevia.hxzts.net.protocol.RadioNoteCallback;
import com.elmevia.hxzts.net.protocol.RadioNoteConn;
import com.elmevia.hxzts.view.Login;
import com.elmevia.hxzts.window.RadioNoteDailog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ProgramChatRoomFunc extends MainFunc implements ProgramCommandResultCallback,
		ProgramCommandListCallback, RadioNoteCallback {

	static String TAG = "ProgramChatRoomFunc";
	/**
	 * Created when the first non-empty comment list arrives and set back to null by stopComment;
	 * null means no polling is running.
	 */
	private Timer mCommentTimer = null;
	/**
	 * Set by the subclass; the timer thread posts message 1 to it, so it must be assigned before
	 * the first tick.
	 */
	public Handler handler;

	/**
	 * Holds the last radio note reply; it is stored before choosing between the dialog and
	 * updateSendRadioNote.
	 */
	public TRadioNoteData data = null;

	public void getCommentList() {
		// The program id is the current TData.getT() value as a string; the reply arrives in
		// programCommandListResponse.
		ProgramCommandListConn.getInstanct().getProgramCommandList("40", "0",
				TData.getInstance().getT() + "", this, isWifi(this));
	}

	public void getProgramInfo() {
		// Both the program entry and its brief must exist, otherwise nothing is updated and the
		// subclass keeps what it shows.
		if (TData.getInstance().tProgramDatas.get(TData.getInstance().getT()) != null
				&& TData.getInstance().tProgramDatas.get(TData.getInstance().getT()).tProgramDJBriefData != null) {
			updateProgramInfo(TData.getInstance().tProgramDatas.get(
					TData.getInstance().getT()).tProgramDJBriefData);
		}
	}

	public abstract void updateProgramInfo(TProgramDJBriefData TProgramInfo);

	// 获取写评论所需要的数据
	public void gotoRadioNote() {
		// An empty login name clears TData.mflag and opens the Login screen instead of calling the
		// server.
		if (TextUtils.isEmpty(TData.getInstance().LoginName)) {
			TData.mflag = false;
			gotoToast(this, "请先登录。");
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			onWaitting();
			// Empty content only asks for the note data; the reply in radioNoteResponse decides
			// what to show.
			RadioNoteConn.getInstanct().getRadioNoteData(
					TData.getInstance().LoginName, TData.getInstance().NickName,
					"", this, isWifi(this));
		}
	}

	public void gotoSendRadioNote(String content) {
		hideSoftInput();
		// Length is counted in Java chars, so 100 is the most accepted; 101 shows the too-long
		// toast and sends nothing.
		if (content.equals("")) {
			Toast.makeText(this, "您尚未输入内容", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 100) {
			Toast.makeText(this, "您输入的内容过长，请不要超过100个字。", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 打开"等待"框
			onWaitting();
			// 提交写评论数据
			RadioNoteConn.getInstanct().getRadioNoteData(
					TData.getInstance().LoginName, TData.getInstance().NickName,
					content, this, isWifi(this));
		}
	}

	// 读取节目封面
	public Bitmap getProgramCover(TProgramDJBriefData TProgramInfo) {
		// A cached cover on the current program entry is used first, scaled to 55x55; otherwise
		// IconManager loads TProgramInfo.programCover with radiosmallcover as the default. The
		// current program entry is read without a null check, so it must exist.
		return TData.getInstance().tProgramDatas
				.get(TData.getInstance().getT()).programCover != null ? TData
				.getInstance().ScaleImageTo(
						TData.getInstance().tProgramDatas.get(
								TData.getInstance().getT()).programCover, 55,
						55)
				: IconManager.getInstance()
						.getCoverBitmap(this,
								TProgramInfo.programCover, 55, 55,
								R.drawable.radiosmallcover);
	}

	// 获取评论数据
	@Override
	public void programCommandListResponse(TProgramCommandListData data,
			boolean isTimeOut) {
		// A timeout, a null reply or an empty reply keeps the list already shown and does not
		// start polling.
		if (isTimeOut || data == null || data.count <= 0) {
			return;
		} else {
			// A new adapter is built for each reply, so the whole list is replaced rather than
			// added to.
			CommentListAdapter adapter = new CommentListAdapter(this);
			for (int i = 0; i < data.count; i++) {
				adapter.addItem(data.commends[i].content,
						data.commends[i].nickName, data.commends[i].time,
						data.commends[i].from);
			}
			updateCommentListData(adapter);
			adapter.notifyDataSetChanged();
			// Only the first non-empty reply starts the timer, so the refreshes that polling
			// triggers don't schedule extra tasks.
			if (mCommentTimer == null) {
				mCommentTimer = new Timer();
				getCommentListTime();
			}
		}
	}

	// 每隔20秒获取一次评论列表
	private void getCommentListTime() {
		// The first run comes 20 s after scheduling and then every 20 s; run executes on the Timer
		// thread, so it only posts message 1 and leaves UI work to the handler.
		mCommentTimer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 20 * 1000, 20 * 1000);
	}

	// 更新评论数据
	public abstract void updateCommentListData(CommentListAdapter adapter);

	public void stopComment() {
		if (mCommentTimer != null) {
			// A cancelled Timer cannot be reused, so it is nulled and the next non-empty list
			// creates a new one.
			mCommentTimer.cancel();
			mCommentTimer = null;
		}
	}

	/**
	 * Applies the same empty-text and 100-char checks as gotoSendRadioNote, then sends the text as
	 * chat.
	 */
	public void ToSend(String chatString) {
		if (chatString.equals("")) {
			Toast.makeText(this, "您尚未输入内容", Toast.LENGTH_SHORT).show();
		} else if (chatString.length() > 100) {
			Toast.makeText(this, "您输入的内容过长，请不要超过100个字。", Toast.LENGTH_SHORT)
					.show();
		} else {
			sendChat(chatString);

		}
	}

	public void sendChat(String chatString) {
		// Without a network the subclass is told of the failure directly, and no waiting indicator
		// is opened.
		if (isNet(this)) {
			onWaitting();
			// An empty nickname sends the message under the fixed guest name "游客".
			if (!TData.getInstance().NickName.equals("")) {
				ProgramCommandResultConn.getInstanct()
						.getProgramCommandResult(chatString,
								TData.getInstance().NickName,
								TData.getInstance().getT() + "", this,
								isWifi(this));
			} else {
				ProgramCommandResultConn.getInstanct()
						.getProgramCommandResult(chatString, "游客",
								TData.getInstance().getT() + "", this,
								isWifi(this));
			}
		} else {
			sendChatBack(false, "无法连接到网络，请检查网络配置");
		}
	}

	@Override
	public void programCommandResultResponse(
			TProgramCommandResultData data, boolean isTimeOut) {
		// Closes the waiting indicator that sendChat opened.
		unWaitting();
		if (isTimeOut || data == null) {
			sendChatBack(false, "超时");
		} else {
			// On success the comment list is fetched again, so the new comment shows without
			// waiting for the timer.
			if (data.result) {
				getCommentList();
			}
			// The failure text is passed even on success, so sendChatBack has to check result
			// before showing it.
			sendChatBack(data.result, "提交失败");
		}
	}

	public abstract void sendChatBack(boolean result, String message);

	@Override
	public void radioNoteResponse(final TRadioNoteData data, boolean isTimeOut) {
		unWaitting();
		if (isTimeOut || data == null) {
			// 弹出超时提示
			gotoToast(this, "连接超时。");
		} else {
			// 打开写评论界面
			this.data = data;
			// Only the string "5" opens the dialog; any other result goes to updateSendRadioNote.
			if (data.result.equals("5")) {
				Dialog radioNoteDailog = new RadioNoteDailog(this,
						R.style.MyDialog);
				radioNoteDailog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog also hides the keyboard through the
								// subclass hook.
								hideSoftInput();
							}
						});
				radioNoteDailog.show();
			} else {
				updateSendRadioNote();
			}
		}
	}

	public abstract void updateSendRadioNote();

	public abstract void hideSoftInput();

	// 隐藏输入法软键盘
	public void hideSoftInput(Activity mActivity) {
		Log.e(TAG, "hideSoftInput 隐藏软键盘");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取目标应用当前的焦点视图
		View focus = mActivity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so the call is
		// skipped.
		if (focus == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

}
