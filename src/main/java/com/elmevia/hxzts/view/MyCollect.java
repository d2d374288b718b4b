/*
 * Shows the user's favorite records in a list and lets them delete one record or clear them all;
 * loading, deletion and toasts come from MyCollectFunc. onCreate builds the view and calls
 * getCollectRecord once. The result comes back through updateRecordList, where a null adapter
 * switches the screen to its empty state. Row taps go to the superclass by position, and delete
 * prompts use DelDialog with this activity as its BackCallback. The back button and the back key
 * both clear TData.mflag before finishing.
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
import com.elmevia.hxzts.controller.MyCollectFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.MyListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.DelDialog;
import com.elmevia.hxzts.window.ExitDialog;

public class MyCollect extends MyCollectFunc implements OnClickListener,
		BackCallback {

	private ImageView mylisten_edit = null;
	private ImageView backButton = null;
	private ListView mycollect_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mylisten);
		// Removes the window background so that only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(null);
		init();
		// Records load only at creation; nothing here reloads them on resume.
		getCollectRecord();
	}

	private void init() {
		mylisten_edit = (ImageView) findViewById(R.id.topbar1_ib2);
		mylisten_edit.setBackgroundResource(R.drawable.editbt);
		mylisten_edit.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.topbar1_ib1);
		backButton.setBackgroundResource(R.drawable.backbt);
		backButton.setOnClickListener(this);

		TextView tltileView = (TextView) findViewById(R.id.topbar1_tv1);
		tltileView.setText("我的收藏");

		mycollect_list = (ListView) findViewById(R.id.mylisten_list);
		mycollect_list.setVerticalScrollBarEnabled(false);
		mycollect_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Forwards the tapped row's position to the superclass's onClick(int) overload,
				// not to the View handler below.
				MyCollect.this.onClick(position);
			}
		});
	}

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
	public void updateRecordList(MyListAdapter adapter) {
		// A null adapter means there are no records. The background becomes the empty image and
		// the edit button and its parent are hidden, which also sends the clear-list menu item to
		// its toast.
		if (adapter == null) {
			RelativeLayout mylisten = (RelativeLayout) findViewById(R.id.mylisten);
			mylisten.setBackgroundResource(R.drawable.nosaverecord);
			mylisten_edit.setVisibility(View.GONE);
			((View) mylisten_edit.getParent()).setVisibility(View.GONE);
		} else {
			mycollect_list.setAdapter(adapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TData.mflag = false;
			finish();
			return true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void dialog(int pos, boolean flag) {
		// Confirms the deletion of one row; pos and flag go to DelDialog unchanged, with this
		// activity as its callback.
		new DelDialog(this, R.style.MyDialog, "是否删除该条收藏记录？", pos, flag, this)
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
			if (mylisten_edit.isShown()) {
				// Position -1 marks the clear-all case, unlike the row position that dialog()
				// passes.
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
		// Only CLOSED_TIME is acted on. Calling stoptime on a new MySoftSet is enough, because the
		// timer state it resets lives in TData.
		if (response == BackDialog.CLOSED_TIME) {
			MySoftSet soft = new MySoftSet();
			soft.stoptime();
		}
	}

}
