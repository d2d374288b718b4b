/*
 * Shows the listening history in a list and lets the user delete one entry or clear them all;
 * record loading and deletion live in MyListenFunc. Unlike the favorites screen, it calls
 * getPlayRecord on every resume, so the list is rebuilt each time the screen returns to the front.
 * The adapter comes back through updateRecordList, where a null adapter means the history is
 * empty. Row taps go to the superclass by position, and delete prompts use DelDialog with this
 * activity as its BackCallback.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MyListenFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.MyListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.DelDialog;
import com.elmevia.hxzts.window.ExitDialog;

public class MyListen extends MyListenFunc implements OnClickListener,
		BackCallback {

	private ImageView mylisten_edit = null;
	private ImageView backButton = null;
	private ListView mylisten_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mylisten);
		getWindow().setBackgroundDrawable(null);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also covers the first start, since onResume follows onCreate.
		getPlayRecord();
	}

	private void init() {
		mylisten_edit = (ImageView) findViewById(R.id.topbar1_ib2);
		mylisten_edit.setBackgroundResource(R.drawable.editbt);
		mylisten_edit.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.topbar1_ib1);
		backButton.setBackgroundResource(R.drawable.backbt);
		backButton.setOnClickListener(this);

		TextView tltileView = (TextView) findViewById(R.id.topbar1_tv1);
		tltileView.setText("我的收听");

		mylisten_list = (ListView) findViewById(R.id.mylisten_list);
		mylisten_list.setVerticalScrollBarEnabled(false);
		mylisten_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Calls the superclass's onClick(int) overload with the row position, not the View
				// handler.
				MyListen.this.onClick(position);
			}
		});

	}

	@Override
	public void updateRecordList(MyListAdapter adapter) {
		// For an empty history, the background turns to the no-play image and the edit button and
		// its parent are hidden. A later resume that finds records only sets an adapter and does
		// not show them again.
		if (adapter == null) {
			RelativeLayout mylisten = (RelativeLayout) findViewById(R.id.mylisten);
			mylisten.setBackgroundResource(R.drawable.noplayrecord);
			mylisten_edit.setVisibility(View.GONE);
			((View) mylisten_edit.getParent()).setVisibility(View.GONE);
		} else {
			mylisten_list.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar1_ib1:
			TData.mflag = false;
			finish();
			break;

		case R.id.topbar1_ib2:
			delClick();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TData.mflag = false;
			finish();
			// Returns true without calling super, so the back key is fully handled here.
			return true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void dialog(int pos, boolean flag) {
		// Asks before deleting one entry; pos and flag pass straight to DelDialog.
		new DelDialog(this, R.style.MyDialog, "是否删除该条收听记录？", pos, flag, this)
				.show();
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
			ExitDialog dialog = new ExitDialog(this, R.style.MyDialog, true,
					false);
			dialog.show();
			break;

		case R.id.MENU_CLEANLIST:// 清空列表
			// isShown turns false once updateRecordList has hidden the edit button or its parent,
			// so an empty history gives a toast instead of a dialog.
			if (mylisten_edit.isShown()) {
				new DelDialog(this, R.style.MyDialog, "是否清空列表？", -1, true, this)
						.show();
			} else {
				gotoToast(this, "暂无作品");
			}
			break;

		}
		return true;
	}

	@Override
	public void BackCallbackResponse(int response) {
		// stoptime on a new MySoftSet is enough, because the timer state it resets lives in TData.
		if (response == BackDialog.CLOSED_TIME) {
			MySoftSet soft = new MySoftSet();
			soft.stoptime();
		}
	}

}
