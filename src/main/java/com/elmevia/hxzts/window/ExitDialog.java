/*
 * Exit prompt with three choices: exit the program, move the app behind the home screen, or
 * cancel. Exiting notifies the host through BackCallback with CLOSED_TIME and clears the shared
 * TData.mflag. It then sends message 1 to the play handler when one is set, asks ContainerService
 * to close online-time sending, and calls ExitManager.exit with the offLine and istime flags given
 * at construction.
 */
package com.elmevia.hxzts.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.ExitManager;
import com.elmevia.hxzts.service.ContainerService;

public class ExitDialog extends Dialog implements View.OnClickListener {
	private Activity context = null;
	private ImageView mOK = null;
	private ImageView mCancel = null;
	private ImageView mHide = null;

	private boolean offLine = false;
	private boolean istime = false;
	/**
	 * Cleared only by gotoExit and never reset, so after an exit starts this dialog ignores hide
	 * and cancel.
	 */
	private boolean isClick = true;

	private BackCallback timeback = null;

	public ExitDialog(Activity context, int theme, boolean offLine,
			boolean istime) {
		super(context, theme);
		this.context = context;
		this.offLine = offLine;
		// The Activity must also implement BackCallback, or construction throws
		// ClassCastException.
		timeback = (BackCallback) context;
		this.istime = istime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitinfo);
		mOK = (ImageView) findViewById(R.id.ExitOK);
		mCancel = (ImageView) findViewById(R.id.ExitCancel);
		mHide = (ImageView) findViewById(R.id.ExitHide);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mHide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ExitOK:
			gotoExit();
			break;
		case R.id.ExitHide:
			if (isClick) {
				gotoHide();
				this.dismiss();
			}

			break;
		case R.id.ExitCancel:
			if (isClick) {
				this.dismiss();
			}
			break;
		}
	}

	private void gotoHide() {

		// Launching the home category with a new-task flag moves the user to the launcher without
		// finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	private void gotoExit() {

		timeback.BackCallbackResponse(BackDialog.CLOSED_TIME);
		TData.mflag = false;
		// Set before the remaining exit steps so that taps on hide or cancel during the exit are
		// ignored.
		isClick = false;
		if (TData.getInstance().playHandler != null)
			TData.getInstance().playHandler.sendEmptyMessage(1);
		closeOnLineTime();
		ExitManager.exit(context, ExitManager.CODE_EXIT_PROGRAM, offLine, istime);
	}

	public void closeOnLineTime() {
		Intent in = new Intent(context, ContainerService.class);
		in.setAction("OnLineTimeSend");
		in.putExtra("KEY", "CLOSE_ONLINETIMESEND");
		context.startService(in);
	}
}
