/*
 * Lists the downloaded files of one product and plays a file when its row is tapped; the screen
 * title comes from the "productname" intent extra. Loading and clearing live in
 * MyDownloadFileFunc, which hands back an adapter through updateRecordList and picks the
 * background through setBackGround. On each resume, mHandler is published in TData's
 * DownLoadFileListHandler and the list reloads. A message with what 1 reloads it again, so other
 * code can refresh this screen until onDestroy clears the slot.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MyDownloadFileFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.MyDownloadFileAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.ExitDialog;

public class MyDownloadFile extends MyDownloadFileFunc implements
		OnClickListener, BackCallback {

	private ListView loadedlist_list = null;
	private ImageView myloaded_edit = null;
	private ImageView myloaded_back = null;
	private TextView topic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadedlist);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered before loading and left in place while the screen is paused,
		// so refresh messages reach this screen until it is destroyed.
		TData.getInstance().DownLoadFileListHandler = mHandler;
		getDownloadFileRecord();
	}

	@Override
	protected void onDestroy() {
		// Clearing the slot stops TData from handing out this destroyed screen's handler.
		TData.getInstance().DownLoadFileListHandler = null;
		super.onDestroy();
	}

	private void init() {
		loadedlist_list = (ListView) findViewById(R.id.loadedlist_list);
		loadedlist_list.setVerticalScrollBarEnabled(false);

		myloaded_back = (ImageView) findViewById(R.id.topbar1_ib1);
		myloaded_back.setBackgroundResource(R.drawable.backbt);
		myloaded_back.setOnClickListener(this);

		topic = (TextView) findViewById(R.id.topbar1_tv1);
		String bookName = getIntent().getStringExtra("productname");
		topic.setText(bookName);

		myloaded_edit = (ImageView) findViewById(R.id.topbar1_ib2);
		myloaded_edit.setBackgroundResource(R.drawable.editbt);
		myloaded_edit.setOnClickListener(this);
	}

	@Override
	public void setBackGround(boolean flag) {
		// true shows the normal detail background; false shows the empty-list image.
		if (flag) {
			findViewById(R.id.loadedlist)
					.setBackgroundResource(R.drawable.detailbg);
		} else {
			findViewById(R.id.loadedlist).setBackgroundResource(
					R.drawable.noloadedrecord);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar1_ib1:
			TData.mflag = false;
			back();
			break;

		case R.id.topbar1_ib2:
			toogleEdit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			TData.mflag = false;
			// Unlike the other list screens, this one still passes the back key on to
			// super.onKeyDown after back().
			back();
			break;

		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	public void updateRecordList(MyDownloadFileAdapter adapter) {
		loadedlist_list.setAdapter(adapter);
		// The listener is set again with every new adapter and replaces the previous one; a tap
		// plays the file at that position.
		loadedlist_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoPlay(position);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.listmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.MENU_EXIT:
			// TData.isgohead chooses the first ExitDialog flag: false when it is set, true
			// otherwise. The second flag is true either way.
			if (TData.isgohead) {
				ExitDialog dialog0 = new ExitDialog(this, R.style.MyDialog,
						false, true);
				dialog0.show();
			} else {
				ExitDialog dialog = new ExitDialog(this, R.style.MyDialog,
						true, true);
				dialog.show();
			}
			break;

		case R.id.MENU_CLEANLIST:// 清空列表
			clearAllFile();
			break;

		}
		return true;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that creates the
	 * activity. Only what 1 is handled; other codes just reach the default handling.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				getDownloadFileRecord();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void BackCallbackResponse(int response) {
		// Only CLOSED_TIME stops the timed exit; other responses are ignored.
		if (response == BackDialog.CLOSED_TIME) {
			MySoftSet soft = new MySoftSet();
			soft.stoptime();
		}
	}

}
