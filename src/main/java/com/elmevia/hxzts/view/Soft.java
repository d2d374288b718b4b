/*
 * Recommended-apps screen: onCreate asks the parent for the soft list through getSoftList, then
 * looks up the title, back button and list views. The parent later hands a ProductListAdapter to
 * updateSoftListData. A null adapter switches the screen to an empty-state background. Otherwise
 * the list shows the adapter's rows, and tapping a row passes its position to gotoDowanlodSoft.
 * The back button clears TData.mflag and finishes.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.SoftFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.ProductListAdapter;

public class Soft extends SoftFunc implements View.OnClickListener{
	private ImageButton mBack = null;
	private TextView mTitle = null;
	private ListView mList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mysoft);
		getWindow().setBackgroundDrawable(null);
		getSoftList();
		init();
	}
	private void init(){
		mBack = (ImageButton)findViewById(R.id.topbar2_ib1);
		mBack.setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.topbar2_tv1);
		// The title text is fixed in code, not taken from resources.
		mTitle.setText("应用推荐");
		mList = (ListView)findViewById(R.id.SoftList);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar2_ib1:
			TData.mflag = false;
			finish();
			break;
		}
	}

	@Override
	public void updateSoftListData(ProductListAdapter listAdapter) {
		// A null adapter means there is nothing to show, so the layout background changes and no
		// click listener is set.
		if(listAdapter == null){
			((RelativeLayout)findViewById(R.id.MySoftRL)).setBackgroundResource(R.drawable.nosoftrecommend);
		}else{
			mList.setAdapter(listAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					gotoDowanlodSoft(position);
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs finishActivity, and the event still goes on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			System.out.println("===Product====");
			finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
