/*
 * Activity that lists a radio station's programs: onCreate binds the list and back button, then
 * getProgramList in the ProgramListFunc base loads them and calls updateProgramList with the
 * adapter. The back button and the back key both run back(), which clears TData.mflag, finishes
 * the page and clears the list data.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ProgramListFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.ProgramListAdapter;

public class ProgramList extends ProgramListFunc implements View.OnClickListener {

	private ListView listView = null;
	private ImageView back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radio_todaybill);
		init();
		getProgramList();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.todaybill_list);
		listView.setVerticalScrollBarEnabled(false);
		back = (ImageView) findViewById(R.id.RadioBack);
		back.setOnClickListener(this);
	}

	@Override
	public void updateProgramList(ProgramListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RadioBack:
			back();
			break;

		default:
			break;
		}
	}

	/**
	 * 切换到前一页，按返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so super does not handle back a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public void back(){
		TData.mflag = false;
		finish();
		// finish only schedules the close, so clearing the list data after it still runs.
		clearProgramListData();
	}
}
